/*
 * Checks the old and new passwords of a ModifyPwdDialog on confirm. It first maps the inputs to
 * one of the dialog's status codes, then turns that code into a toast or a change request. A
 * request the account manager accepts shows the progress dialog, which ModifyPwdCallback later
 * dismisses when the result arrives.
 */
package mobi.quadelia.widget;

import android.view.View;

import mobi.quadelia.R;

final class ModifyPwdConfirmListener implements View.OnClickListener {

    final ModifyPwdDialog dialog;

    ModifyPwdConfirmListener(ModifyPwdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String oldPwd = dialog.getOldPwd();
        String newPwd = dialog.getNewPwd();
        int errorCode;
        // The checks run in order, so only the first failing rule is reported; for example, an
        // empty old password with a short new one yields oldEmptyCode.
        if (oldPwd.equals("")) {
            errorCode = dialog.oldEmptyCode;
        } else if (oldPwd.length() < 6) {
            errorCode = dialog.oldTooShortCode;
        } else if (newPwd.equals("")) {
            errorCode = dialog.newEmptyCode;
        } else if (newPwd.length() < 6) {
            errorCode = dialog.newTooShortCode;
        } else if (oldPwd.equals(newPwd)) {
            errorCode = dialog.equalCode;
        } else {
            errorCode = dialog.validCode;
        }
        if (errorCode == dialog.oldEmptyCode) {
            dialog.showToast(dialog.context.getResources().getString(
                    R.string.j7_old_pwd_null));
        } else if (errorCode == dialog.oldTooShortCode) {
            dialog.showToast(dialog.context.getResources().getString(
                    R.string.j7_old_pwd_less));
        } else if (errorCode == dialog.newEmptyCode) {
            dialog.showToast(dialog.context.getResources().getString(
                    R.string.j7_new_pwd_null));
        } else if (errorCode == dialog.newTooShortCode) {
            dialog.showToast(dialog.context.getResources().getString(
                    R.string.j7_new_pwd_less));
        } else if (errorCode == dialog.equalCode) {
            dialog.showToast(dialog.context.getResources().getString(
                    R.string.j7_pwd_equal));
        } else if (errorCode == dialog.validCode) {

            // A false return means the request was refused at once, and the reason is then read
            // from getErrorCode.
            if (!dialog.pwdManager.changePassword(dialog.getOldPwd(), dialog
                    .getNewPwd(), dialog.type)) {
                int error = dialog.pwdManager.getErrorCode();
                // Only codes 6, 8 and 7 map to messages; for any other code nothing is shown.
                if (error == 6) {
                    dialog.showToast(dialog.context.getResources().getString(
                            R.string.j7_error_code_pwd_limit_times));
                } else if (error == 8) {
                    dialog.showToast(dialog.context.getResources().getString(
                            R.string.j7_error_code_pwd_not_exist));
                } else if (error == 7) {
                    dialog.showToast(dialog.context.getResources().getString(
                            R.string.j7_error_code_pwd_not_equal));
                }
            } else {
                // Shown only after an accepted request; it stays up until ModifyPwdCallback
                // dismisses it or the back key cancels it.
                dialog.progressDialog.show();
            }
        }
    }
}
