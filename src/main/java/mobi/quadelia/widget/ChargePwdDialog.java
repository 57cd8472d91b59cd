/*
 * Shows a charge-password entry dialog and wires its three controls to helper listeners that read
 * this dialog's package-private fields. The confirm button validates the password and forwards it,
 * the cancel button has its own listener, and the checkbox toggles masking. setListener should be
 * called before the user can confirm, because the confirm listener hands the password to that
 * listener.
 */
package mobi.quadelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import mobi.quadelia.R;

public final class ChargePwdDialog extends Dialog {

	Context context;
	EditText input;
	private Button confirmButton;
	private Button cancelButton;
	CheckBox showPwdCheck;
	/**
	 * Receives the validated password; it is set through setListener.
	 */
	PayRequestListener listener;

	public ChargePwdDialog(Context context) {
		super(context, R.style.j7_UpdateDialog);

		this.context = context;

	}

	public final void setListener(PayRequestListener listener) {
		this.listener = listener;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_input_chargepwd_dialog);
		showPwdCheck = (CheckBox) findViewById(R.id.j7_checkbox_pwd);
		input = (EditText) findViewById(R.id.j7_edit_input_charge_pw);

		confirmButton = (Button) findViewById(R.id.j7_btn_confirm_dialog);
		cancelButton = (Button) findViewById(R.id.j7_btn_cancel_dialog);
		// Listeners are attached only after the views are looked up, because they read input and
		// showPwdCheck through this dialog.
		confirmButton.setOnClickListener(new ChargePwdConfirmListener(this));
		cancelButton.setOnClickListener(new ChargePwdCancelListener(this));
		showPwdCheck.setOnCheckedChangeListener(new ChargePwdToggleListener(
				this));
	}

	@Override
	protected final void onStop() {
		super.onStop();
	}
}
