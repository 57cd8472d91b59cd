/*
 * Edits the account profile (nickname, gender and avatar) and opens the dialogs that change the
 * login password or set or change the payment password. onCreate fills the fields from
 * AccountManager and shared preferences, shows the avatar from the cache or a placeholder until
 * AvatarCallback delivers it, and then asks ModifyHandler to show the data panel. Dialog callbacks
 * and listeners update avatarId and gender. Confirm sends them with the nickname through
 * updateProfile, and editListener receives the result while the screen is resumed.
 */
package mobi.quadelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import mobi.quadelia.account.AccountListener;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.FaceIconDialog;
import mobi.quadelia.widget.ModifyPasswordDialog;
import mobi.quadelia.widget.ModifyPwdDialog;

/**
 * 完善资料：昵称、性别、头像，以及修改登录密码、设置或修改支付密码。
 */
public class UserDataModifyActivity extends Activity implements View.OnClickListener {

	Context context;
	ImageView avatarView;
	/** 1 男, 2 女 */
	int gender;
	/** 头像所在的分组（1 男, 2 女） */
	int avatarGroup;
	/**
	 * Starts as the stored photoUrl preference and falls back to the account's photo URL when that
	 * preference is empty.
	 */
	String avatarUrl;
	ImageLoader imageLoader = new ImageLoader();
	View contentView;
	View loadingView;
	ProgressDialog progressDialog;

	private int avatarId;
	private EditText nicknameInput;
	private AccountManager accountManager;
	/**
	 * Panel codes 9 and 10 sent by showPanel are handled here on the UI thread.
	 */
	private Handler handler = new ModifyHandler(this);
	private AccountListener editListener = new ModifyResultListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initActivity(this);
		setContentView(R.layout.j7_user_data_modify);
		context = this;
		accountManager = AccountManager.getInstance(this);

		((TextView) findViewById(R.id.j7_catalog_name)).setText(R.string.j7_account_title);
		contentView = findViewById(R.id.j7_linearlayout1);
		loadingView = findViewById(R.id.j7_load);
		avatarView = (ImageView) findViewById(R.id.j7_photo);
		nicknameInput = (EditText) findViewById(R.id.j7_edit_nickname);
		nicknameInput.setText(accountManager.getNickName());

		avatarId = accountManager.getPhoto();
		gender = accountManager.getPhotoType();
		avatarGroup = gender;
		// as My account: the stored "photoUrl" first, then the account's
		avatarUrl = getSharedPreferences("egame_preference", 0).getString("photoUrl", "");
		if (avatarUrl.length() == 0) {
			avatarUrl = accountManager.getPhotoUrl();
		}
		// load returns a cached drawable, or null and reports the image later to AvatarCallback,
		// so the placeholder covers the wait.
		Drawable avatar = imageLoader.load(avatarUrl, context, true, new AvatarCallback(this));
		if (avatar == null) {
			avatarView.setImageResource(R.drawable.j7_holderimage_small);
		} else {
			avatarView.setImageDrawable(avatar);
		}

		RadioGroup genderGroup = (RadioGroup) findViewById(R.id.j7_radiogroup);
		// Only gender 2 selects female. Any other value, including 0, shows male checked.
		genderGroup.check(gender == 2 ? R.id.j7_radiofemale : R.id.j7_radiomale);
		genderGroup.setOnCheckedChangeListener(new GenderCheckListener(this));

		// 未设置支付密码时显示“设置支付密码”，否则显示“修改支付密码”
		boolean hasPayPwd = getSharedPreferences("egame_preference", 0).getInt("isPayPwd", 0) == 1;
		// isPayPwd 1 shows only the modify button, and any other value or a missing key shows only
		// the set button, so exactly one of them is visible.
		findViewById(R.id.j7_btn_init_pay_pw).setVisibility(hasPayPwd ? View.GONE : View.VISIBLE);
		findViewById(R.id.j7_btn_modify_pay_pw).setVisibility(hasPayPwd ? View.VISIBLE : View.GONE);

		// Every id in this array is cast to Button, so each must be a Button in the layout.
		int[] buttons = { R.id.j7_btn_back, R.id.j7_btn_change_face, R.id.j7_btn_modify_login_pw,
				R.id.j7_btn_modify_pay_pw, R.id.j7_btn_init_pay_pw, R.id.j7_btn_confirm };
		for (int i = 0; i < buttons.length; i++) {
			((Button) findViewById(buttons[i])).setOnClickListener(this);
		}
		// The data panel (code 10) is shown straight away, while the avatar may still be loading.
		showPanel(10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added on resume and removed in onStop, so profile results are handled only while the
		// screen is on top.
		accountManager.addLogoutListener(editListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		accountManager.removeLogoutListener(editListener);
	}

	/** 选中的头像 */
	void setAvatar(int id) {
		// Only the local id changes here. The server learns of it only when Confirm sends
		// updateProfile.
		avatarId = id;
	}

	/** 9 显示加载中，10 显示资料 */
	void showPanel(int what) {
		// Handled by ModifyHandler on the UI thread: 9 shows loading and 10 shows the data.
		handler.sendEmptyMessage(what);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.j7_btn_back) {
			finish();
		} else if (id == R.id.j7_btn_change_face) {
			FaceIconDialog dialog = new FaceIconDialog(this);
			dialog.setListener(new AvatarSelectListener(this));
			dialog.show();
		} else if (id == R.id.j7_btn_modify_login_pw) {
			new ModifyPwdDialog(this, AccountManager.ACCOUNT_PWD).show();
		} else if (id == R.id.j7_btn_modify_pay_pw) {
			new ModifyPwdDialog(this, AccountManager.CHARGE_PWD).show();
		} else if (id == R.id.j7_btn_init_pay_pw) {
			new ModifyPasswordDialog(this).show();
		} else if (id == R.id.j7_btn_confirm) {
			progressDialog = ProgressDialog.show(this, getString(R.string.j7_modifying), getString(R.string.j7_waiting));
			// progressDialog stays open until the result listener closes it, and the second
			// argument is always empty.
			accountManager.updateProfile(nicknameInput.getText().toString(), "", avatarId, gender);
		}
	}
}
