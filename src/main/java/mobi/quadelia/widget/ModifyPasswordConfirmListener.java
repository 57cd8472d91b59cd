/*
 * Checks the two password fields of ModifyPasswordDialog when confirm is tapped. It first reduces
 * the input to one of the dialog's status codes, then either shows a short toast for that code or
 * asks the session manager to set the pay password.
 */
package mobi.quadelia.widget;

import android.view.View;
import android.widget.Toast;

import mobi.quadelia.R;

final class ModifyPasswordConfirmListener implements View.OnClickListener {
    final ModifyPasswordDialog dialog;

    ModifyPasswordConfirmListener(ModifyPasswordDialog modifyPasswordDialog) {
        this.dialog = modifyPasswordDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i;
        String password = this.dialog.oldPassword.getText().toString();
        String newPassword = this.dialog.getNewPassword();
        // The checks run in a fixed order, first entry before confirmation: "abc" gives
        // statusTooShort whatever the second field holds, while "abc123" and "abc124" pass the
        // length checks and end as statusUnequal.
        if (password.equals("")) {
            i = this.dialog.statusEmpty;
        } else if (password.length() < 6) {
            i = this.dialog.statusTooShort;
        } else if (newPassword.equals("")) {
            i = this.dialog.statusConfirmEmpty;
        } else if (newPassword.length() < 6) {
            i = this.dialog.statusConfirmTooShort;
        } else if (password.equals(newPassword)) {
            i = this.dialog.statusOk;
        } else {
            i = this.dialog.statusUnequal;
        }
        // The codes are compared by value, so the dialog's status fields must stay distinct, or an
        // earlier branch would catch a later code.
        if (i == this.dialog.statusEmpty) {
            Toast.makeText(this.dialog.context, this.dialog.context.getResources().getString(R.string.j7_new_pwd_null), 0).show();
        } else if (i == this.dialog.statusTooShort) {
            Toast.makeText(this.dialog.context, this.dialog.context.getResources().getString(R.string.j7_new_pwd_less), 0).show();
        } else if (i == this.dialog.statusConfirmEmpty) {
            Toast.makeText(this.dialog.context, this.dialog.context.getResources().getString(R.string.j7_confirm_pwd_null), 0).show();
        } else if (i == this.dialog.statusConfirmTooShort) {
            Toast.makeText(this.dialog.context, this.dialog.context.getResources().getString(R.string.j7_confirm_pwd_less), 0).show();
        } else if (i == this.dialog.statusUnequal) {
            Toast.makeText(this.dialog.context, this.dialog.context.getResources().getString(R.string.j7_pwd_unequal), 0).show();
        } else if (i == this.dialog.statusOk) {
            // Both fields hold the same text at this point, so either one could be sent.
            this.dialog.sessionManager.setPayPassword(this.dialog.getNewPassword());
        }
    }
}
