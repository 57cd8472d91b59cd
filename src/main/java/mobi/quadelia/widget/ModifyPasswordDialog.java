/*
 * A dialog that collects a pay password twice and submits it through AccountManager. onCreate
 * fills the j7_modify_login_password layout, retitles it for the charge password, and wires
 * ModifyPasswordConfirmListener, ModifyPasswordCancelListener and PasswordToggleListener.
 * payCallback, a ModifyPasswordResultListener, is added to the session manager in onCreate. It is
 * removed in onStop or when its result arrives, and it reports the outcome to resultCallback.
 */
package mobi.quadelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import mobi.quadelia.R;
import mobi.quadelia.account.AccountListener;
import mobi.quadelia.account.AccountManager;

public final class ModifyPasswordDialog extends Dialog {
    AccountListener payCallback;
    SwitchListener resultCallback;
    CheckBox showPasswordCheck;
    AccountManager sessionManager;
    /**
     * Result codes shared with ModifyPasswordConfirmListener, which compares them by value; in
     * that listener only 10 leads to a password update.
     */
    int statusEmpty = 0;
    int statusTooShort = 1;
    int statusConfirmEmpty = 2;
    int statusConfirmTooShort = 3;
    int statusUnequal = 4;
    int statusOk = 10;
    Context context;
    private TextView titleView;
    private TextView oldPasswordLabel;
    private TextView newPasswordLabel;
    private TextView chargeNoticeView;
    /**
     * Confirmation entry; onCreate labels it with j7_confirm_password.
     */
    EditText newPassword;
    /**
     * First entry; onCreate labels it with j7_new_password_blank, and the confirm listener checks
     * it before the confirmation.
     */
    EditText oldPassword;
    private Button confirmButton;
    private Button cancelButton;

    public ModifyPasswordDialog(Context context) {
        super(context, R.style.j7_UpdateDialog);
        this.payCallback = new ModifyPasswordResultListener(this);
        this.context = context;
    }

    final String getNewPassword() {
        return this.newPassword.getText().toString();
    }

    public final void setResultCallback(SwitchListener switchListener) {
        this.resultCallback = switchListener;
    }

    @Override // android.app.Dialog
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.j7_modify_login_password);
        // sessionManager is assigned only here, so onStop and both listeners that use it depend on
        // onCreate having run.
        this.sessionManager = AccountManager.getInstance(this.context);
        this.chargeNoticeView = (TextView) findViewById(R.id.txt_chargepwd_notice);
        this.chargeNoticeView.setVisibility(0);
        this.titleView = (TextView) findViewById(R.id.j7_txt_title);
        this.titleView.setText(this.context.getResources().getString(R.string.j7_init_charge_password));
        this.oldPasswordLabel = (TextView) findViewById(R.id.j7_txt_modify_login_old_pw);
        this.oldPasswordLabel.setText(this.context.getResources().getString(R.string.j7_new_password_blank));
        this.newPasswordLabel = (TextView) findViewById(R.id.j7_txt_modify_login_new_pw);
        this.newPasswordLabel.setText(this.context.getResources().getString(R.string.j7_confirm_password));
        this.newPassword = (EditText) findViewById(R.id.j7_edit_login_new_pw);
        this.newPassword.setHint(this.context.getResources().getString(R.string.j7_hint_inpud_pwd));
        this.oldPassword = (EditText) findViewById(R.id.j7_edit_login_old_pw);
        this.oldPassword.setHint(this.context.getResources().getString(R.string.j7_hint_inpud_pwd));
        this.showPasswordCheck = (CheckBox) findViewById(R.id.j7_checkbox_pw_show);
        this.confirmButton = (Button) findViewById(R.id.j7_btn_confirm_dialog);
        this.cancelButton = (Button) findViewById(R.id.j7_btn_cancel_dialog);
        this.confirmButton.setOnClickListener(new ModifyPasswordConfirmListener(this));
        this.cancelButton.setOnClickListener(new ModifyPasswordCancelListener(this));
        // payCallback acts only on onPayPasswordChanged; its other AccountListener methods are
        // empty.
        this.sessionManager.addLogoutListener(this.payCallback);
        this.showPasswordCheck.setOnCheckedChangeListener(new PasswordToggleListener(this));
    }

    @Override // android.app.Dialog, android.view.KeyEvent.Callback
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        return super.onKeyDown(i, keyEvent);
    }

    @Override // android.app.Dialog
    protected final void onStop() {
        super.onStop();
        // Unregisters payCallback so that a result arriving after the dialog stops no longer
        // reaches it.
        this.sessionManager.removeLogoutListener(this.payCallback);
    }
}
