package mobi.quadelia.widget;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the password dialogs: closes the dialog.
 */
final class ModifyPwdCancelListener implements View.OnClickListener {
    final Dialog dialog;

    ModifyPwdCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
