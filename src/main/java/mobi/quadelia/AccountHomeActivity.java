/*
 * An account screen that shows either a login form or the logged-in account page, chosen in
 * onResume from the AccountManager's login state. onResume fetches the manager and registers the
 * login and balance listeners, and onStop and onDestroy remove them again, so accountService is
 * only usable after the first onResume. Clicks from both layouts go to one onClick, which tells
 * them apart by view id. Login validation errors are posted to the handler as messages. The
 * "egame_preference" preferences supply the avatar URL and the password-protection flag, and they
 * receive the "Cancel" flag when the user leaves without logging in.
 */
package mobi.quadelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.LoginListener;
import mobi.quadelia.account.PayListener;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.MarqueeTextView;
import mobi.quadelia.widget.MyAutoCompleteTextView;
import mobi.quadelia.widget.SecurityQuestionDialog;

/**
 * 服务界面：根据当前登录状态，显示登录和登录后的详情界面
 */
public class AccountHomeActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * 底部弹出的popup
	 */
	PopupWindow servicePopup;

	/**
	 * 关闭按钮
	 */
	private Button closeButton;

	/**
	 * 帐号输入框
	 */
	EditText accountInput;

	/**
	 * 密码输入框
	 */
	EditText pwdInput;

	/**
	 * 密码按钮
	 */
	ImageView clearPwdButton;

	/**
	 * 帐号按钮
	 */
	ImageView clearAccountButton;

	int messageWhat;

	/**
	 * 账户余额（乐券）
	 */
	int balance = 0;

	/**
	 * 计数器
	 */
	private int exitCount = 0;

	/**
	 * 客服按钮
	 */
	private Button customServiceButton;

	/**
	 * 忘记密码
	 */
	private TextView findPwdView;

	/**
	 * 帐号管理 service
	 */
	AccountManager accountService;

	/**
	 * context
	 */
	Context context;

	/**
	 * login dialog
	 */
	ProgressDialog loginDialog = null;

	/**
	 * 是否sdk登录
	 */
	boolean sdkLogin = false;

	private ImageLoader imageLoader = new ImageLoader();

	/**
	 * 刷新按钮
	 */
	Button refreshButton;

	/**
	 * 用户头像
	 */
	ImageView avatarView;

	private String photoUrl;

	/**
	 * 底部弹出菜单高度
	 */
	private int popupHeight = 550;

	/**
	 * 帐号或密码为空
	 */
	int accountErrorWhat = 13;

	int pwdErrorWhat = 9;

	int defaultWhat = 3;

	/**
	 * 记住帐号
	 */
	private String savedAccount = null;

	/**
	 * 记住密码
	 */
	private String savedPassword = null;

	/**
	 * accountInput 焦点改变是否显示/影藏清楚按钮
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		// Both checks run on every focus event. When the password field gains focus, the else
		// branch of the first check hides the account clear button. A clear button is shown only
		// when its own field gains focus with text in it. When the field is empty, its button
		// keeps whatever visibility it had before.
		if ((v.getId() == R.id.j7_account_input) && hasFocus) {
			if (!accountInput.getText().toString().equals("")) {
				clearAccountButton.setVisibility(View.VISIBLE);
			}
		} else {
			clearAccountButton.setVisibility(View.INVISIBLE);
		}

		if ((v.getId() == R.id.j7_pwd_input) && hasFocus) {
			if (!pwdInput.getText().toString().equals("")) {
				clearPwdButton.setVisibility(View.VISIBLE);
			}
		} else {
			clearPwdButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * show AccountView when logined
	 */
	void showLoggedInView() {
		// Swaps the whole content view, so any views from the login layout are dropped. It needs
		// accountService to be set already, which onResume does before calling this.
		setContentView(R.layout.j7_ac_account_logined);
		context = this;
		MarqueeTextView catalogView = (MarqueeTextView) findViewById(R.id.j7_catalog_name);
		catalogView.setText(context.getResources().getString(R.string.j7_account_title));

		Button logout = (Button) findViewById(R.id.j7_signoff);
		TextView account = (TextView) findViewById(R.id.j7_account);
		TextView nickname = (TextView) findViewById(R.id.j7_nickname);
		MarqueeTextView nickname1 = (MarqueeTextView) findViewById(R.id.j7_nickname_detail);
		MarqueeTextView nickname2 = (MarqueeTextView) findViewById(R.id.j7_nickname_detail2);

		String accountStr = getResources().getString(R.string.j7_account);
		String nicknameStr = getResources().getString(R.string.j7_account_nickname1);

		// login account info
		refreshButton = (Button) findViewById(R.id.j7_btn_refresh);
		refreshButton.setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.j7_photo);

		SharedPreferences saveUserSharePreferences = getSharedPreferences("egame_preference", Activity.MODE_PRIVATE);
		// The stored URL comes first. A missing key reads as "", and in that case the manager's
		// photo URL is used.
		photoUrl = saveUserSharePreferences.getString("photoUrl", "");

		if (photoUrl.equals("")) {
			photoUrl = accountService.getPhotoUrl();
		}

		// A null result leaves the placeholder image in the view; otherwise the returned drawable
		// is shown at once. The callback object is given this activity.
		Drawable avatar = imageLoader.loadDrawable(photoUrl, context, true, new AccountAvatarCallback(this));
		if (avatar == null) {
			avatarView.setImageResource(R.drawable.j7_holderimage_small);
		} else {
			avatarView.setImageDrawable(avatar);
		}
		
		Button pwdGuardButton = (Button) findViewById(R.id.j7_question);
		// Only the value 1 hides the password-guard button. Any other value, a missing key (read
		// as 0) included, shows it and sends its clicks to the j7_question branch of onClick.
		int AppGameIDPWDProtection = saveUserSharePreferences.getInt("isPWDProtection", 0);
		if (AppGameIDPWDProtection == 1) {
			pwdGuardButton.setVisibility(View.GONE);
		} else {
			pwdGuardButton.setOnClickListener(this);
			pwdGuardButton.setVisibility(View.VISIBLE);
		}

		logout.setOnClickListener(this);

		// The back button is shown and wired only in debug builds.
		if (AppConfig.isDebug()) {
			findViewById(R.id.j7_btn_back).setVisibility(View.VISIBLE);
			// 返回
			((Button)findViewById(R.id.j7_btn_back)).setOnClickListener(this);
		}
		account.setText(accountStr + "  " + accountService.getUserName());

		// account balance info
		accountService.getBalance();

		String nicknameText = accountService.getNickName();
		// A null or empty nickname shows the "no nickname" text and a prompt to add details.
		// Otherwise the nickname is written into both marquee views.
		if (nicknameText == null || nicknameText.length() == 0) {
			nickname.setText(nicknameStr + "  " + getResources().getString(R.string.j7_account_nickname_no));
			((TextView) findViewById(R.id.j7_account_alert)).setText(R.string.j7_account_info_add);
		} else {
			nickname1.setText(nicknameText);
			nickname2.setText(nicknameText);
			((TextView) findViewById(R.id.j7_account_alert)).setText(R.string.j7_account_info_text);
		}

		// 完善资料
		((Button) findViewById(R.id.j7_edit)).setOnClickListener(this);
		// 充值
		((Button) findViewById(R.id.j7_charge)).setOnClickListener(this);
	}

	/**
	 * 实现父类 OnCreate 方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A height of 0 keeps the default of 550. For example, a height of 800 gives a popup
		// height of 670. The height is read when showLoginView first builds the popup, which
		// happens after this.
		int screenHeight = AppUtils.getScreenHeight(this);
		if (screenHeight != 0) {
			popupHeight = screenHeight - 130;
		}

		Intent intent = this.getIntent();
		// Defaults to false. When it is true and the user is already logged in, onResume finishes
		// the activity instead of showing the account page.
		sdkLogin = intent.getBooleanExtra("SDKLogin", false);
	}

	/**
	 * Listener objects are built with the activity and only take effect once onResume adds them to
	 * the manager.
	 */
	LoginListener loginListener = new AccountChangeHandler(this);

	PayListener callbackListener = new BalanceListener(this);

	/**
	 * 界面消息 handler
	 */
	Handler handler = new AccountHandler(this);

	/**
	 * postResultMessage
	 * @param what message.what
	 * @param msg text stored under "msg" in the message data
	 */
	final void postResultMessage(int what, String msg) {
		// Carries the text under the key "msg" in the message's Bundle and hands it to the
		// handler, so the text is shown from the handler's code.
		Message message = new Message();
		message.what = what;
		Bundle data = new Bundle();
		data.putCharSequence("msg", msg);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * show LoginView when not logined
	 */
	private void showLoginView() {
		// Rebuilds the login layout from scratch and wires every listener again. It can run more
		// than once, for example after a logout from the account page.
		setContentView(R.layout.j7_ac_account_login);

		((MarqueeTextView)findViewById(R.id.j7_catalog_name)).setText(getResources().getString(R.string.j7_account_register_login));

		accountInput = (EditText) findViewById(R.id.j7_account_input);
		pwdInput = (EditText) findViewById(R.id.j7_pwd_input);
		clearAccountButton = (ImageView) findViewById(R.id.j7_btn_cancel_edit_content1);

		accountInput.setOnFocusChangeListener(this);
		pwdInput.setOnFocusChangeListener(this);

		accountInput.addTextChangedListener(new InputClearWatcher(this));
		clearAccountButton.setOnClickListener(new ClearFirstFieldClick(this));

		clearPwdButton = (ImageView) findViewById(R.id.j7_btn_cancel_edit_content2);
		pwdInput.addTextChangedListener(new FocusClearWatcher(this));
		clearPwdButton.setOnClickListener(new ClearSecondFieldClick(this));

		// Refills both fields with what was typed at the last login click. Until such a click has
		// happened, both saved values are null.
		accountInput.setText(this.savedAccount);
		pwdInput.setText(this.savedPassword);

		context = this;
		TextView version = (TextView) findViewById(R.id.j7_sdk_version);
		if (AppConfig.isDebug()) {
			version.setText(String.format(getString(R.string.j7_version_display), getString(R.string.j7_batch_id), "2.2.6"));
		} else {
			version.setVisibility(View.GONE);
		}

		Button backButton = (Button) findViewById(R.id.j7_btn_back);
		// When BIN_OUTPUT is 1 the back button is hidden but keeps its space in the layout, and it
		// gets no click listener.
		if (AppConfig.BIN_OUTPUT == 1) {
			backButton.setVisibility(View.INVISIBLE);
		} else {
			backButton.setOnClickListener(this);
		}

		CheckBox cb = (CheckBox) findViewById(R.id.j7_remember_pwd);
		cb.setOnCheckedChangeListener(new PasswordVisibilityToggle(this));

		findPwdView = (TextView) findViewById(R.id.j7_find_pwd); // 忘记密码
		findPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPwdView.setOnClickListener(this);

		(findViewById(R.id.j7_login)).setOnClickListener(this); // 登录

		(findViewById(R.id.j7_register)).setOnClickListener(this); // 注册

		TextView quickReg = (TextView) findViewById(R.id.j7_quick_register); // 快速注册
		quickReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		quickReg.setOnClickListener(this);

		// The account input and this auto-complete view are the same view (same id), so the saved
		// user names are offered as suggestions while the account is typed.
		ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, accountService.getUserNameList());
		MyAutoCompleteTextView autoCompleteView = (MyAutoCompleteTextView) findViewById(R.id.j7_account_input);
		autoCompleteView.setAdapter(adapter);
		autoCompleteView.setOnItemClickListener(new AccountListClickListener(this));

		// The popup is built only once. Later calls only dismiss the existing popup, so its height
		// and its two buttons stay as they were first set up.
		if (servicePopup != null) {
			servicePopup.dismiss();
		} else {
			View servicePopupView = LayoutInflater.from(this).inflate(R.layout.j7_customservice_dialog, null);
			servicePopup = new PopupWindow(servicePopupView, ViewGroup.LayoutParams.FILL_PARENT, popupHeight);
			servicePopup.setAnimationStyle(R.style.j7_popup_service_Animation);

			closeButton = (Button) servicePopupView.findViewById(R.id.j7_btn_close);
			closeButton.setOnClickListener(new DismissDialogClick(this));

			customServiceButton = (Button) servicePopupView.findViewById(R.id.j7_btn_detail_custom_service);
			customServiceButton.setOnClickListener(new DialServiceClick(this));
		}
	}

	/**
	 * 实现接口 OnClickListener
	 * @param v clicked view
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		// Some ids belong only to the logged-in layout and others only to the login layout, so
		// each branch can only be reached while its own layout is showing.
		if (viewId == R.id.j7_signoff) { // 退出登陆
			accountService.logout();
			showLoginView();
		} else if (viewId == R.id.j7_edit) { // 完善资料
			Intent intent = new Intent(this, UserDataModifyActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.j7_charge) { // 充值
			Intent intent = new Intent(this, AccountPayByCardActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.j7_question) { // 密保问题
			final SecurityQuestionDialog securityDialog = new SecurityQuestionDialog(AccountHomeActivity.this);
			securityDialog.setResultCallback(new AccountRefreshListener(this));
			securityDialog.show();
		} else if (viewId == R.id.j7_login) { // 登录
			EditText accountInputView = (EditText) findViewById(R.id.j7_account_input);
			savedAccount = accountInputView.getText().toString();
			EditText pwdInputView = (EditText) findViewById(R.id.j7_pwd_input);
			savedPassword = pwdInputView.getText().toString();
			TextView loginFail = (TextView) findViewById(R.id.j7_login_fail);
			// Text ending with the hint string counts as empty input. Both the account check and
			// the password check post accountErrorWhat, each with its own message.
			if (savedAccount.length() == 0 || savedAccount.endsWith(getResources().getString(R.string.j7_account_input_account))) {
				postResultMessage(accountErrorWhat, "" + "请输入账号!");
			} else if (savedPassword.length() == 0 || savedPassword.endsWith(getResources().getString(R.string.j7_account_input_pwd))) {
				postResultMessage(accountErrorWhat, "" + "密码不能为空!");
			} else {
				// The login request starts before the cancelable progress dialog is shown. The old
				// failure text is cleared for the new attempt.
				accountService.login(savedAccount, savedPassword);
				loginDialog = ProgressDialog.show(this, getResources().getString(R.string.j7_logining), getResources().getString(R.string.j7_waiting));
				loginDialog.setCancelable(true);
				loginFail.setText("");
			}
		} else if (viewId == R.id.j7_register) { // 注册
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.j7_find_pwd) { // 忘记密码
			LinearLayout layout = (LinearLayout) findViewById(R.id.j7_layout1);
			// Shows the customer-service popup at the bottom, anchored to j7_layout1.
			servicePopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
			servicePopup.update();
		} else if (viewId == R.id.j7_btn_back) { // 返回
			// The "Cancel" flag is written only when the user leaves without being logged in.
			if (!accountService.isLoggedIn()) {
				SharedPreferences save = getSharedPreferences("egame_preference", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = save.edit();
				editor.putBoolean("Cancel", true);
				editor.commit();
			}
			finish();
		} else if (viewId == R.id.j7_btn_refresh) { // 刷新余额
			// The button is disabled and the balance shows "----" while a new balance is
			// requested.
			refreshButton.setEnabled(false);
			TextView balance = (TextView) findViewById(R.id.j7_balance);
			balance.setText(String.format(getResources().getString(R.string.j7_account_balance_format2), "----"));
			Toast.makeText(context, R.string.j7_refresh_balance, Toast.LENGTH_SHORT).show();
			accountService.getBalance();
		} else if (viewId == R.id.j7_quick_register) {
			Intent intent = new Intent(this, RegisterActivity.class);
			// Same screen as the register button, but with the "quickReg" extra set to true.
			intent.putExtra("quickReg", true);
			startActivity(intent);
		}
	}

	/**
	 * 实现父类 onDestroy 方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the listener removal that onStop already did.
		accountService.removeLoginListener(loginListener);
		accountService.removeRegisterListener(callbackListener);
	}

	/**
	 * 对返回键进行监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a key press counts; held-key repeats are ignored. When
		// BIN_OUTPUT is 1 the first back press only shows a toast. Because exitCount is never
		// reset, every later press writes Cancel=true and finishes. In other builds the first
		// press already does that. Back presses are always consumed (true), and every other key
		// returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if ((AppConfig.BIN_OUTPUT == 1) && (exitCount == 0)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.j7_exit_alert), Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences cancel = getSharedPreferences("egame_preference", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = cancel.edit();
				editor.putBoolean("Cancel", true);
				editor.commit();
				finish();
			}
			exitCount++;
			return true;
		}
		return false;

	}

	/**
	 * 继承父类 onResume 方法
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The manager is fetched again on each resume, and the listeners removed in onStop are
		// added back before the view is chosen.
		accountService = AccountManager.getInstance(this);
		accountService.addLoginListener(loginListener);
		accountService.addRegisterListener(callbackListener);

		if (accountService.isLoggedIn()) {
			if (!sdkLogin)
				showLoggedInView();
			else
				finish();
		} else {
			showLoginView();
		}
	}

	/**
	 * 停止时关闭 popup 并移除监听
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// A popup left showing is closed when the activity stops. Removing the listeners stops
		// callbacks until the next onResume adds them again.
		if (servicePopup != null) {
			if (servicePopup.isShowing())
				servicePopup.dismiss();
		}

		accountService.removeLoginListener(loginListener);
		accountService.removeRegisterListener(callbackListener);
	}
}
