/*
 * Receives account-change results for a ModifyPwdDialog. For either password-change result it
 * closes the dialog's progress spinner. On success it toasts a fixed message and closes the
 * dialog, and on failure it toasts the message carried by the result. Edit and registration
 * results are ignored.
 */
package mobi.quadelia.widget;

import android.widget.Toast;

import mobi.quadelia.R;
import mobi.quadelia.account.AccountListener;

final class ModifyPwdCallback implements AccountListener {

    final ModifyPwdDialog dialog;

    ModifyPwdCallback(ModifyPwdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onEdited(boolean succ) {
    }

    @Override
    public final void onRegistered(boolean succ, String Msg) {
    }

    @Override
    public final void onPasswordChanged(boolean succ, String Msg) {
        // The spinner was shown by the confirm listener once changePassword accepted the request,
        // so it is dismissed before either outcome is reported.
        dialog.progressDialog.dismiss();
        if (succ) {
            Toast.makeText(dialog.context, R.string.j7_modify_ok, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } else {
            Toast.makeText(dialog.context, Msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onPayPasswordChanged(boolean succ, String Msg) {
        dialog.progressDialog.dismiss();
        if (succ) {
            Toast.makeText(dialog.context, R.string.j7_modify_ok, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } else {
            Toast.makeText(dialog.context, Msg, Toast.LENGTH_SHORT).show();

        }
    }
}
