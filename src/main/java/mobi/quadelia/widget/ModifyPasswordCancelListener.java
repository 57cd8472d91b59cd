/*
 * Keeps the ModifyPasswordDialog passed to its constructor and dismisses it whenever the view it
 * listens to is clicked.
 */
package mobi.quadelia.widget;

import android.view.View;

/**
 * Cancel button of ModifyPasswordDialog: closes it.
 */
final class ModifyPasswordCancelListener implements View.OnClickListener {
    final ModifyPasswordDialog dialog;

    ModifyPasswordCancelListener(ModifyPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
