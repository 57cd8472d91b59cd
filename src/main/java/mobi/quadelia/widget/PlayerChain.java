/*
 * Click listener bound to one SecurityQuestionDialog; any click dismisses that dialog and does
 * nothing else.
 */
package mobi.quadelia.widget;

import android.view.View;

/**
 * Cancel button of SecurityQuestionDialog: closes it.
 */
final class PlayerChain implements View.OnClickListener {
    final SecurityQuestionDialog dialog;

    PlayerChain(SecurityQuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
