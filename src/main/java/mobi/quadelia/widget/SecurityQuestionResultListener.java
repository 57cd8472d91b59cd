/*
 * Ends a security question request: hides the progress dialog, shows the received message as a
 * short toast and passes the success flag to the dialog's resultCallback.
 */
package mobi.quadelia.widget;

import android.widget.Toast;

import mobi.quadelia.account.ResultListener;

final class SecurityQuestionResultListener implements ResultListener {
    final SecurityQuestionDialog dialog;

    SecurityQuestionResultListener(SecurityQuestionDialog securityQuestionDialog) {
        this.dialog = securityQuestionDialog;
    }

    @Override // mobi.quadelia.account.ResultListener
    public final void onResult(boolean z, String str) {
        this.dialog.progressDialog.dismiss();
        if (z) {
            Toast.makeText(this.dialog.context, str, 0).show();
            this.dialog.resultCallback.onConfirmed(true);
            this.dialog.dismiss();
            return;
        }
        // On failure the dialog stays open so the user can try again.
        this.dialog.resultCallback.onConfirmed(false);
        Toast.makeText(this.dialog.context, str, 0).show();
    }
}
