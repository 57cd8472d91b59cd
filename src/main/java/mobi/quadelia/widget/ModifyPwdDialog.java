/*
 * Presents a dialog for changing either the login password (type 0) or the pay password (type 1).
 * It has old and new password fields, a show-password checkbox, and confirm and cancel buttons.
 * Helper listeners in the same package read its package-private fields: the confirm listener
 * validates input and calls the account manager, and ModifyPwdCallback reports the result. That
 * callback is added to the account manager in onCreate and removed in onStop, so it is attached
 * only while the dialog is between those two calls.
 */
package mobi.quadelia.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mobi.quadelia.R;
import mobi.quadelia.account.AccountListener;
import mobi.quadelia.account.AccountManager;

public final class ModifyPwdDialog extends Dialog {

    private Button confirmButton;
    private Button cancelButton;
    private TextView titleText;
    EditText newPwdInput;
    EditText oldPwdInput;
    CheckBox showPwdCheck;
    Context context;
    AccountManager pwdManager;
    /**
     * 0 selects the login password and 1 the pay password; the title is set only for these two
     * values, and the value is passed on to changePassword.
     */
    int type;
    ProgressDialog progressDialog;

    /**
     * Status codes produced by the confirm listener's input checks, where validCode means every
     * check passed; they are only compared with one another, so they just need to differ.
     */
    int oldEmptyCode = 0;
    int oldTooShortCode = 1;
    int newEmptyCode = 2;
    int newTooShortCode = 3;
    int equalCode = 4;
    int validCode = 10;

    AccountListener pwdCallback;

    public ModifyPwdDialog(Context context, int type) {
        super(context, R.style.j7_UpdateDialog);
        // Created once in the constructor so the same instance is both added in onCreate and
        // removed in onStop.
        pwdCallback = new ModifyPwdCallback(this);
        this.context = context;
        this.type = type;
    }

    final String getOldPwd() {
        return oldPwdInput.getText().toString();
    }

    final void showToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    final String getNewPwd() {
        return newPwdInput.getText().toString();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j7_modify_login_password);
        // Fetched here rather than in the constructor, so pwdManager stays null until onCreate
        // runs.
        pwdManager = AccountManager.getInstance(context);
        titleText = (TextView) findViewById(R.id.j7_txt_title);
        if (type == 0) {
            titleText.setText(context.getResources().getString(R.string.j7_modify_login_pw));
        } else if (type == 1) {
            titleText.setText(context.getResources().getString(R.string.j7_modify_pay_pw));
        }

        newPwdInput = (EditText) findViewById(R.id.j7_edit_login_new_pw);
        oldPwdInput = (EditText) findViewById(R.id.j7_edit_login_old_pw);
        // For a quick-login account, the old-password field is prefilled with the value from
        // getPayPassword unless the pay password is the one being changed.
        if (pwdManager.isQuickLogin()) {
            // type 为 1 是支付密码
            if (type != 1) {
                oldPwdInput.setText(pwdManager.getPayPassword());
            }
        }
        showPwdCheck = (CheckBox) findViewById(R.id.j7_checkbox_pw_show);
        confirmButton = (Button) findViewById(R.id.j7_btn_confirm_dialog);
        cancelButton = (Button) findViewById(R.id.j7_btn_cancel_dialog);
        confirmButton.setOnClickListener(new ModifyPwdConfirmListener(this));
        cancelButton.setOnClickListener(new ModifyPwdCancelListener(this));
        showPwdCheck.setOnCheckedChangeListener(new ModifyPwdToggleListener(this));
        progressDialog = new ProgressDialog(context);
        // Made cancelable so the back key can close it while a change is pending.
        progressDialog.setCancelable(true);
        progressDialog.setTitle(R.string.j7_modifying);
        progressDialog.setMessage(context.getResources().getString(R.string.j7_waiting));
        pwdManager.addLogoutListener(pwdCallback);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back during a pending change cancels the spinner and still lets the dialog handle the
        // key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {

            progressDialog.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Matches the addLogoutListener call in onCreate, so the account manager no longer holds
        // this dialog's callback once it stops.
        pwdManager.removeLogoutListener(pwdCallback);
    }

}
