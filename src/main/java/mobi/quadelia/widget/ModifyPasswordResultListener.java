/*
 * Handles the pay password outcome for ModifyPasswordDialog. It unregisters itself, passes the
 * success flag to the dialog's resultCallback if one is set, shows a long toast and dismisses the
 * dialog; the other AccountListener callbacks do nothing.
 */
package mobi.quadelia.widget;

import android.widget.Toast;

import mobi.quadelia.R;
import mobi.quadelia.account.AccountListener;

final class ModifyPasswordResultListener implements AccountListener {
    final ModifyPasswordDialog dialog;

    ModifyPasswordResultListener(ModifyPasswordDialog modifyPasswordDialog) {
        this.dialog = modifyPasswordDialog;
    }

    @Override // mobi.quadelia.account.AccountListener
    public final void onPayPasswordChanged(boolean z, String str) {
        // Because it removes itself first, each registration handles one result.
        this.dialog.sessionManager.removeLogoutListener(this.dialog.payCallback);
        if (z) {
            if (this.dialog.resultCallback != null) {
                this.dialog.resultCallback.onSwitched(true);
            }
            Toast.makeText(this.dialog.context, R.string.j7_pay_pwd_set_ok, 1).show();
        } else {
            if (this.dialog.resultCallback != null) {
                this.dialog.resultCallback.onSwitched(false);
            }
            Toast.makeText(this.dialog.context, R.string.j7_pay_pwd_set_fail, 1).show();
        }
        // The dialog is dismissed on both success and failure, so a failed attempt means opening
        // the dialog again.
        this.dialog.dismiss();
    }

    @Override // mobi.quadelia.account.AccountListener
    public final void onRegistered(boolean z, String str) {
    }

    @Override // mobi.quadelia.account.AccountListener
    public final void onPasswordChanged(boolean z, String str) {
    }

    @Override // mobi.quadelia.account.AccountListener
    public final void onEdited(boolean z) {
    }
}
