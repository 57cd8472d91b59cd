/*
 * Registers a new account and then logs in with it. Two text watchers set usernameValid and
 * passwordValid. Next refuses until both are true and otherwise starts registration behind a
 * progress dialog. registerListener and loginListener receive the results while the screen is
 * resumed, and a successful registration leads to access$300, which logs in with the same field
 * values. With quickReg the account manager is first asked for a suggested username.
 */
package mobi.quadelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mobi.quadelia.account.AccountListener;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.LoginListener;
import mobi.quadelia.util.AppUtils;

/**
 * 注册界面：输入用户名（1-18 字节）和密码（6-14 字节）注册，成功后用新账号登录。
 * quickReg 为 true 时先取本机绑定的用户名，填好用户名和默认密码。
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	Context context;
	/**
	 * The what code used for every hint and error message sent to the handler.
	 */
	int errorWhat = 1;
	ProgressDialog loginDialog;
	ProgressDialog progressDialog;
	ProgressDialog quickRegDialog;
	EditText usernameInput;
	EditText passwordInput;
	TextView usernameHint;
	TextView passwordHint;
	/**
	 * Both flags start false, so Next shows a hint until the watchers have accepted the input.
	 */
	boolean usernameValid = false;
	boolean passwordValid = false;

	private AccountManager accountManager;
	/**
	 * Messages built by access$100 reach this handler, which shows them on the UI thread.
	 */
	private Handler handler = new RegisterHandler(this);
	private AccountListener registerListener = new RegisterResultListener(this);
	private LoginListener loginListener = new RegisterLoginListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initActivity(this);
		setContentView(R.layout.j7_register);
		context = this;
		accountManager = AccountManager.getInstance(this);

		((TextView) findViewById(R.id.j7_catalog_name)).setText(R.string.j7_account_register_login);
		usernameInput = (EditText) findViewById(R.id.j7_account_input);
		passwordInput = (EditText) findViewById(R.id.j7_pwd_input);
		usernameHint = (TextView) findViewById(R.id.j7_text_userinput_hint);
		passwordHint = (TextView) findViewById(R.id.j7_text_pwdinput_hint);
		usernameInput.addTextChangedListener(new UsernameWatcher(this));
		passwordInput.addTextChangedListener(new PasswordWatcher(this));
		((Button) findViewById(R.id.j7_btn_next_step)).setOnClickListener(this);
		((Button) findViewById(R.id.j7_btn_back)).setOnClickListener(this);

		// Quick registration shows a waiting dialog, which quickRegDialog keeps so it can be
		// closed when the username arrives.
		if (getIntent().getBooleanExtra("quickReg", false)) {
			quickRegDialog = ProgressDialog.show(this, getString(R.string.j7_prompt), getString(R.string.j7_waiting));
			// The text listener is set before the request so the reply has somewhere to go.
			accountManager.setTextListener(new QuickRegListener(this));
			accountManager.getQuickRegisterUserName();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are added on each resume and removed in onStop, so results arrive only while
		// the screen is on top, and repeated resumes do not stack up stale registrations.
		accountManager.addLogoutListener(registerListener);
		accountManager.addLoginListener(loginListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		accountManager.removeLogoutListener(registerListener);
		accountManager.removeLoginListener(loginListener);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.j7_btn_back) {
			finish();
		} else if (v.getId() == R.id.j7_btn_next_step) {
			// The username is checked before the password, so when both are invalid only the
			// username hint is shown.
			if (!usernameValid) {
				access$100(this, errorWhat, getString(R.string.j7_userinput_hint));
			} else if (!passwordValid) {
				access$100(this, errorWhat, getString(R.string.j7_pwdinput_hint));
			} else {
				progressDialog = ProgressDialog.show(this, getString(R.string.j7_prompt), getString(R.string.j7_waiting));
				// The last three arguments are fixed as an empty string and two zeros, and
				// progressDialog stays open until a listener closes it.
				accountManager.register(usernameInput.getText().toString(), passwordInput.getText().toString(), "", 0, 0);
			}
		}
	}

	/**
	 * 把提示文字交给 handler 显示
	 */
	static void access$100(RegisterActivity activity, int what, String msg) {
		// obtainMessage ties the message to this handler, and the text travels in its Bundle under
		// the key msg.
		Message message = activity.handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("msg", msg);
		message.setData(data);
		activity.handler.sendMessage(message);
	}

	/**
	 * 注册成功：用刚注册的账号登录
	 */
	static void access$300(RegisterActivity activity) {
		activity.loginDialog = ProgressDialog.show(activity, activity.getString(R.string.j7_logining), activity.getString(R.string.j7_waiting));
		// The username and password are read from the fields again, so they must still hold what
		// was registered.
		activity.accountManager.login(activity.usernameInput.getText().toString(), activity.passwordInput.getText().toString());
	}
}
