/*
 * Drives the SDK's account flows through J7GameCenter under Robolectric, each test against its own
 * PlatformServer: start-up login, login by hand, registration, switching and signing off, My
 * account and profile editing, password and security-question changes, and the forgotten-password
 * popup. Most tests run from a plain game Activity, through a J7GameCenter call, to DummyActivity
 * and then AccountHomeActivity or another SDK screen. Each started activity is followed by hand
 * through SdkSteps.follow. The shared state is the Result listener: status is null until the SDK
 * reports, tests block on it with waitFor, and they clear it between steps.
 */
package mobi.quadelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mobi.quadelia.SdkSteps.follow;
import static mobi.quadelia.SdkSteps.restartSdk;
import static mobi.quadelia.SdkSteps.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;


import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.sdk.OnLoginProcessListener;
import mobi.quadelia.sdk.OnSignoffProcessListener;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.widget.FaceIconDialog;
import mobi.quadelia.widget.ModifyPasswordDialog;
import mobi.quadelia.widget.ModifyPwdDialog;
import mobi.quadelia.widget.SecurityQuestionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;

/**
 * The SDK's sign-in and account jobs, started the way MainMidlet starts them (J7GameCenter.login,
 * switchAccount, enterUserAccount), against the stand-in platform server on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Keeps the arguments of the last finishLoginProcess call, except the user name, so a test can
	 * check the outcome once the asynchronous login flow ends.
	 */
	static class Result implements OnLoginProcessListener {
		/**
		 * A boxed Integer, so null can mean that no report has come yet; tests wait for it to turn
		 * non-null and set it back to null to await a later report.
		 */
		Integer status;
		int userId;
		String sessionId;

		public void finishLoginProcess(int status, int userId, String userName, String sessionId) {
			this.status = status;
			this.userId = userId;
			this.sessionId = sessionId;
		}
	}

	/**
	 * Created and started anew in setUp for every test, so accounts one test adds are not seen by
	 * another; some tests stop it to make requests fail.
	 */
	PlatformServer server;
	Activity game;
	/**
	 * Passed to login and switchAccount; after restartSdk a test swaps in a new Result so the
	 * earlier report cannot satisfy the next wait.
	 */
	Result result = new Result();

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer(0);
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before the SDK is restarted, so the SDK starts with
		// phone-state access already held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		restartSdk(server);
		// A plain Activity acts as the game that calls the SDK; setup() takes it through create,
		// start and resume.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds the DummyActivity the game started last, then idles the main looper so the work it
	 * posted while being set up runs before the caller inspects it.
	 */
	ActivityController<DummyActivity> dummy() throws Exception {
		ActivityController<DummyActivity> c = follow(game, DummyActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/**
	 * The changePassword tests call this AccountManager directly instead of going through the
	 * dialogs.
	 */
	AccountManager accounts() {
		return AccountManager.getInstance(game.getApplicationContext());
	}

	/** Logs in on the SDK's login screen (switchAccount) as a server account. */
	AccountHomeActivity loginScreen() throws Exception {
		// switchAccount goes through DummyActivity, which starts AccountHomeActivity only after
		// some work, so the test waits until an intent is queued; peekNextStartedActivity leaves
		// that intent in place for follow to take.
		J7GameCenter.getInstance().switchAccount(game, result);
		DummyActivity d = dummy().get();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		return follow(d, AccountHomeActivity.class).get();
	}

	/**
	 * The outcome arrives later, so callers wait on result.status or on the failure text.
	 */
	void typeAndLogin(AccountHomeActivity home, String name, String pwd) {
		((EditText) home.findViewById(R.id.j7_account_input)).setText(name);
		((EditText) home.findViewById(R.id.j7_pwd_input)).setText(pwd);
		home.findViewById(R.id.j7_login).performClick();
	}

	/**
	 * Creates the account on the server, logs in through the login screen, waits for a report and
	 * clears status, so the test's own waits see only later reports.
	 */
	void loggedInAs(String name, String pwd) throws Exception {
		server.addAccount(name, pwd);
		typeAndLogin(loginScreen(), name, pwd);
		waitFor(() -> result.status != null);
		result.status = null;
	}

	// ---- job 1: log in on game start ------------------------------------------------------------

	@Test
	public void loginOnStart_freshInstallRegistersTheDevice_thenReturningAccountLogsInAgain() throws Exception {
		// With nothing stored, login(game, true, result) must end in SUCCESS for an account the
		// server now holds, found below by the reported userId.
		J7GameCenter.getInstance().login(game, true, result);
		dummy();
		waitFor(() -> result.status != null);
		assertEquals(J7ErrorCode.SUCCESS, result.status.intValue());
		PlatformServer.Account quick = server.accountById(String.valueOf(result.userId));
		assertNotNull(quick);
		assertEquals(quick.sessionId, result.sessionId);
		assertTrue(J7GameCenter.getInstance().isLogined(game));

		// A restart with the account still stored: the same user logs in again with the same
		// session id.
		restartSdk(server);
		result = new Result();
		J7GameCenter.getInstance().login(game, true, result);
		dummy();
		waitFor(() -> result.status != null);
		assertEquals(J7ErrorCode.SUCCESS, result.status.intValue());
		assertEquals(quick.userId, result.userId);
		assertEquals(quick.sessionId, result.sessionId);

		// reinstalled: no stored account, but the server knows the device
		game.getSharedPreferences("egame_preference", 0).edit().clear().commit();
		restartSdk(server);
		result = new Result();
		J7GameCenter.getInstance().login(game, true, result);
		dummy();
		waitFor(() -> result.status != null);
		assertEquals(J7ErrorCode.SUCCESS, result.status.intValue());
		// The same userId as the first run shows that the account was found again rather than
		// created anew.
		assertEquals(quick.userId, result.userId);
	}

	@Test
	public void loginOnStart_withTheServerDown_opensTheLoginScreen() throws Exception {
		// With the server stopped before login, the automatic sign-in fails and the SDK opens
		// AccountHomeActivity with SDKLogin=true; the game's listener has heard nothing yet.
		server.stop();
		J7GameCenter.getInstance().login(game, true, result);
		DummyActivity d = dummy().get();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(AccountHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("SDKLogin", false));
		assertNull(result.status);
	}

	// ---- job 2: log in by hand; wrong password; back --------------------------------------------

	@Test
	public void loginByHand_wrongPasswordShowsServerMessage_rightOneReportsTheUser() throws Exception {
		PlatformServer.Account alice = server.addAccount("alice", "secret1");
		AccountHomeActivity home = loginScreen();
		// the screen's own title bar, with the SDK's word on its button; the window has none
		assertNull(home.getActionBar());
		assertEquals(home.getString(R.string.j7_cancel), ((TextView) home.findViewById(R.id.j7_btn_back)).getText().toString());
		// A wrong password keeps the screen open: the server's refusal text lands in j7_login_fail
		// and no status reaches the game.
		typeAndLogin(home, "alice", "wrong99");
		TextView fail = (TextView) home.findViewById(R.id.j7_login_fail);
		waitFor(() -> fail.getText().length() > 0);
		assertEquals("用户名或密码错误", fail.getText().toString());
		assertNull(result.status);

		// The right password in the same screen reports SUCCESS with the account's userId and
		// finishes the screen.
		typeAndLogin(home, "alice", "secret1");
		waitFor(() -> result.status != null);
		assertEquals(J7ErrorCode.SUCCESS, result.status.intValue());
		assertEquals(alice.userId, result.userId);
		assertTrue(home.isFinishing());
	}

	@Test
	public void myAccount_aLoginThereStaysOnIt_andIsNotTheGames() throws Exception {
		J7GameCenter.getInstance().login(game, true, result); // the start's sign-in
		dummy();
		waitFor(() -> result.status != null);
		// Cleared so the final assert sees only reports made after the start-up sign-in.
		result.status = null;
		server.addAccount("frank", "frankpw");
		// enterUserAccount also opens AccountHomeActivity through DummyActivity, here as the
		// signed-in account page; after j7_signoff the same instance takes the login inputs.
		J7GameCenter.getInstance().enterUserAccount(game, 0);
		DummyActivity d = dummy().get();
		AccountHomeActivity home = follow(d, AccountHomeActivity.class).get();
		home.findViewById(R.id.j7_signoff).performClick();
		typeAndLogin(home, "frank", "wrong99");
		TextView fail = (TextView) home.findViewById(R.id.j7_login_fail);
		waitFor(() -> fail.getText().length() > 0);
		// DummyActivity started nothing after the home screen, so the failed login was handled
		// inside the screen already open.
		assertNull("no second login form", shadowOf(d).getNextStartedActivity());
		typeAndLogin(home, "frank", "frankpw");
		// A good login brings back the account view, whose j7_account field then exists; status
		// staying null shows that this login is not reported to the game.
		waitFor(() -> home.findViewById(R.id.j7_account) != null);
		assertNull(result.status);
	}

	@Test
	public void loginScreen_leftWithBack_reportsCancel() throws Exception {
		J7GameCenter.getInstance().switchAccount(game, result);
		ActivityController<DummyActivity> d = dummy();
		AccountHomeActivity home = follow(d.get(), AccountHomeActivity.class).get();
		// DummyActivity is paused and stopped behind the login screen, as Android does with a
		// covered activity; Back finishes the login screen, and once DummyActivity is restarted
		// and resumed the listener must hold ERROR_CANCEL.
		d.pause().stop();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		d.restart().start().resume();
		assertEquals(J7ErrorCode.ERROR_CANCEL, result.status.intValue());
	}

	// ---- job 3: register, quick register --------------------------------------------------------

	@Test
	public void register_createsTheAccountAndLogsIn() throws Exception {
		AccountHomeActivity home = loginScreen();
		home.findViewById(R.id.j7_register).performClick();
		RegisterActivity reg = follow(home, RegisterActivity.class).get();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				((EditText) reg.findViewById(R.id.j7_pwd_input)).getInputType());
		((EditText) reg.findViewById(R.id.j7_account_input)).setText("newbie");
		((EditText) reg.findViewById(R.id.j7_pwd_input)).setText("pass123");
		// Next step both creates the account and logs in: the server stores the md5 of the
		// password, the reported userId is the new account's, and the form finishes.
		reg.findViewById(R.id.j7_btn_next_step).performClick();
		waitFor(() -> result.status != null);
		PlatformServer.Account a = server.account("newbie");
		assertEquals(PlatformServer.md5("pass123"), a.password);
		assertEquals(a.userId, result.userId);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void quickRegister_fillsTheDeviceNameAndDefaultPassword() throws Exception {
		AccountHomeActivity home = loginScreen();
		home.findViewById(R.id.j7_quick_register).performClick();
		RegisterActivity reg = follow(home, RegisterActivity.class).get();
		EditText name = (EditText) reg.findViewById(R.id.j7_account_input);
		// The account name is filled in asynchronously, so the test waits for it; the password
		// field already holds the default 123456.
		waitFor(() -> name.getText().length() > 0);
		assertEquals("123456", ((EditText) reg.findViewById(R.id.j7_pwd_input)).getText().toString());
		reg.findViewById(R.id.j7_btn_next_step).performClick();
		waitFor(() -> result.status != null);
		assertEquals(PlatformServer.md5("123456"), server.account(name.getText().toString()).password);
	}

	@Test
	public void register_refusesBadPasswordsBeforeAnyRequest_andShowsTheServersRefusal() throws Exception {
		// Built on its own rather than from the login screen; this test checks only refusals, so
		// no login is reported.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.j7_account_input)).setText("shorty");
		((EditText) reg.findViewById(R.id.j7_pwd_input)).setText("12345");
		// passwordValid follows each setText: a 5-character password is refused here, and a
		// 15-character one is refused below.
		assertFalse(reg.passwordValid);
		((EditText) reg.findViewById(R.id.j7_pwd_input)).setText("1234567");
		((EditText) reg.findViewById(R.id.j7_pwd_input)).setText("123456789012345");
		assertFalse(reg.passwordValid);
		// Tapping next with the refused password shows a dialog and sends no request, so no shorty
		// account exists.
		reg.findViewById(R.id.j7_btn_next_step).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.account("shorty"));
		assertNotNull(ShadowDialog.getLatestDialog());

		// A name already on the server: the refusal shows in a dialog, taken's stored password
		// stays the md5 of takenpw, and the form stays open.
		server.addAccount("taken", "takenpw");
		((EditText) reg.findViewById(R.id.j7_account_input)).setText("taken");
		((EditText) reg.findViewById(R.id.j7_pwd_input)).setText("other123");
		reg.findViewById(R.id.j7_btn_next_step).performClick();
		// Fetches the newest dialog on each poll, since the earlier validation dialog can still be
		// the latest one when polling starts.
		waitFor(() -> {
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			TextView detail = d == null ? null : (TextView) d.findViewById(R.id.j7_txt_detail);
			return detail != null && "用户名已存在".equals(detail.getText().toString());
		});
		assertEquals(PlatformServer.md5("takenpw"), server.account("taken").password);
		assertFalse(reg.isFinishing());
	}

	// ---- job 4: switch account, log out ---------------------------------------------------------

	@Test
	public void switchAccount_logsOutThenLogsInTheOtherAccount() throws Exception {
		// Holds -99 until the sign-off listener writes a status into it.
		int[] signoff = { -99 };
		J7GameCenter.getInstance().initSDK(game, null, new OnSignoffProcessListener() {
			public void finishSignoffProcess(int status, Object arg) {
				signoff[0] = status;
			}
		}, 128, 0);
		loggedInAs("first", "firstpw");
		PlatformServer.Account bob = server.addAccount("bob", "bobpass");

		J7GameCenter.getInstance().switchAccount(game, result);
		DummyActivity d = dummy().get();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		// Before the login screen appears, the sign-off has reported SUCCESS and the server has
		// emptied first's session id.
		assertEquals(J7ErrorCode.SUCCESS, signoff[0]);
		assertEquals("", server.account("first").sessionId);
		typeAndLogin(follow(d, AccountHomeActivity.class).get(), "bob", "bobpass");
		waitFor(() -> result.status != null);
		assertEquals(bob.userId, result.userId);
	}

	// ---- job 5: my account, edit profile --------------------------------------------------------

	@Test
	public void myAccount_showsTheAccountAndBalance_andEditProfileSavesIt() throws Exception {
		loggedInAs("carol", "carolpw");
		// The balance is set on the server after login, so the page must fetch it when it opens.
		server.account("carol").balance = 25;
		J7GameCenter.getInstance().enterUserAccount(game, 0);
		DummyActivity d = dummy().get();
		AccountHomeActivity home = follow(d, AccountHomeActivity.class).get();
		assertTrue(((TextView) home.findViewById(R.id.j7_account)).getText().toString().endsWith("carol"));
		TextView balance = (TextView) home.findViewById(R.id.j7_balance);
		// The balance label fills in asynchronously, so the test waits for its exact text with the
		// value 25.
		waitFor(() -> balance.getText().toString().equals("乐券余额：25"));

		home.findViewById(R.id.j7_edit).performClick();
		UserDataModifyActivity edit = follow(home, UserDataModifyActivity.class).get();
		edit.findViewById(R.id.j7_btn_change_face).performClick();
		// The face dialog's grid gets its adapter asynchronously and starts on the male set of
		// MALE_AVATARS entries.
		FaceIconDialog faces = (FaceIconDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) faces.findViewById(R.id.j7_gridview_face);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(PlatformServer.MALE_AVATARS, grid.getAdapter().getCount());
		int label = ((TextView) faces.findViewById(R.id.j7_radiofemale)).getCurrentTextColor();
		// A sum of red, green and blue under 384, about half of white's 765, marks dark text;
		// black sums to 0.
		assertTrue("dark on light", Color.red(label) + Color.green(label) + Color.blue(label) < 384);
		faces.findViewById(R.id.j7_radiofemale).performClick();
		// Picking position 1 of the female set is expected to store photo MALE_AVATARS + 2 and sex
		// 2 on the server once the form is confirmed.
		grid.performItemClick(null, 1, 1);
		((EditText) edit.findViewById(R.id.j7_edit_nickname)).setText("Carol");
		edit.findViewById(R.id.j7_btn_confirm).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("Carol", server.account("carol").nickName);
		assertEquals(PlatformServer.MALE_AVATARS + 2, server.account("carol").photo);
		assertEquals(2, server.account("carol").sex);

		// opened again, My account (the nickname once) and the form show the new avatar
		AccountHomeActivity again = Robolectric.buildActivity(AccountHomeActivity.class).setup().get();
		// photoUrl is read by reflection; a newly built account page and a newly built edit form
		// must both carry the avatarUrl the edit ended with.
		assertEquals(edit.avatarUrl, ReflectionHelpers.getField(again, "photoUrl"));
		assertEquals(View.GONE, again.findViewById(R.id.j7_nickname_detail2).getVisibility());
		assertEquals(edit.avatarUrl, Robolectric.buildActivity(UserDataModifyActivity.class).setup().get().avatarUrl);
	}

	// ---- job 6: passwords, security question ----------------------------------------------------

	@Test
	public void passwords_changeLogin_setPay_andSecurityQuestion() throws Exception {
		loggedInAs("dave", "davepw1");
		// ACCOUNT_PWD selects the login-password form.
		ModifyPwdDialog change = new ModifyPwdDialog(game, AccountManager.ACCOUNT_PWD);
		change.show();
		assertEquals(View.GONE, change.findViewById(R.id.txt_chargepwd_notice).getVisibility()); // the pay-password notice
		((EditText) change.findViewById(R.id.j7_edit_login_old_pw)).setText("davepw1");
		((EditText) change.findViewById(R.id.j7_edit_login_new_pw)).setText("davepw2");
		change.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		// The server stores the md5 of the new password; waiting on it proves that the request
		// went through.
		waitFor(() -> PlatformServer.md5("davepw2").equals(server.account("dave").password));

		// ModifyPasswordDialog sets the pay password; with the same value in both fields, the
		// server ends with the md5 of pay8888 as payPassword.
		ModifyPasswordDialog pay = new ModifyPasswordDialog(game);
		pay.show();
		((EditText) pay.findViewById(R.id.j7_edit_login_old_pw)).setText("pay8888");
		((EditText) pay.findViewById(R.id.j7_edit_login_new_pw)).setText("pay8888");
		pay.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		waitFor(() -> PlatformServer.md5("pay8888").equals(server.account("dave").payPassword));

		SecurityQuestionDialog question = new SecurityQuestionDialog(game);
		boolean[] confirmed = { false };
		question.setResultCallback(ok -> confirmed[0] = ok);
		question.show();
		Spinner spinner = (Spinner) question.findViewById(R.id.j7_spinner_question);
		// A touch-down reaches the Spinner before setSelection(1), and idling the main looper
		// delivers the selection before the answer is typed.
		spinner.dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) question.findViewById(R.id.j7_edit_answer)).setText("Paris");
		question.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		waitFor(() -> confirmed[0]);
		// The server keeps the question and the answer joined by a question mark: entry 1 of
		// j7_users_question, then ?Paris.
		assertEquals(home0Question(1) + "?Paris", server.account("dave").protection);
	}

	@Test
	public void changePassword_wrongOldPasswordIsRefusedOnTheDevice_fiveTimesLocksIt() throws Exception {
		loggedInAs("erin", "erinpw1");
		// A wrong old password is refused by AccountManager with ERROR_PWD_NOT_EQUAL, and the
		// server's password stays unchanged.
		assertFalse(accounts().changePassword("notmine", "erinpw2", AccountManager.ACCOUNT_PWD));
		assertEquals(AppConfig.ERROR_PWD_NOT_EQUAL, accounts().getErrorCode());
		// Four more wrong tries make five in all; after that even the right old password is
		// refused, with ERROR_PWD_LIMIT_TIMES.
		for (int i = 0; i < 4; i++) {
			accounts().changePassword("notmine", "erinpw2", AccountManager.ACCOUNT_PWD);
		}
		assertFalse(accounts().changePassword("erinpw1", "erinpw2", AccountManager.ACCOUNT_PWD));
		assertEquals(AppConfig.ERROR_PWD_LIMIT_TIMES, accounts().getErrorCode());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlatformServer.md5("erinpw1"), server.account("erin").password);
	}

	@Test
	public void changePassword_withTheServerDown_isNoWrongPassword() throws Exception {
		loggedInAs("fay", "faypw11");
		server.stop();
		// errorCode is zeroed by reflection so the wait below sees only the code this call sets.
		ReflectionHelpers.setField(accounts(), "errorCode", 0);
		// With the server stopped, changePassword still returns true; the failure comes later as
		// ERROR_SERVER_DATA_EXCEPTION, not as a wrong-password code.
		assertTrue(accounts().changePassword("faypw11", "faypw22", AccountManager.ACCOUNT_PWD));
		waitFor(() -> accounts().getErrorCode() != 0);
		assertEquals(AppConfig.ERROR_SERVER_DATA_EXCEPTION, accounts().getErrorCode());
	}

	/**
	 * The question text comes from resources, so the expected protection value follows whatever
	 * j7_users_question holds.
	 */
	String home0Question(int i) {
		return game.getResources().getStringArray(R.array.j7_users_question)[i];
	}

	// ---- job 7: forgot password -> customer service ---------------------------------------------

	@Test
	public void forgotPassword_opensTheServicePopupAndDialsTheServiceNumber() throws Exception {
		AccountHomeActivity home = loginScreen();
		// j7_find_pwd shows servicePopup; its service button starts ACTION_DIAL with tel: and
		// j7_service_phone_number, which opens the dialler without placing a call.
		home.findViewById(R.id.j7_find_pwd).performClick();
		assertTrue(home.servicePopup.isShowing());
		home.servicePopup.getContentView().findViewById(R.id.j7_btn_detail_custom_service).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + home.getString(R.string.j7_service_phone_number), dial.getData().toString());
	}

	// ---- job 8: version check, orientation ------------------------------------------------------

	@Test
	public void versionCheckStoresTheServersDeviceMark_andSdkScreensTakeTheOrientation() throws Exception {
		// setOrientation(game, true) must make DummyActivity request portrait from the moment it
		// is built.
		J7GameCenter.getInstance().setOrientation(game, true);
		J7GameCenter.getInstance().login(game, true, result);
		DummyActivity d = dummy().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
		waitFor(() -> result.status != null);
		// The version check stores a 12-character device mark under mac in egame_preference, and
		// it must equal the mac the server holds for the account that logged in.
		String mac = game.getSharedPreferences("egame_preference", 0).getString("mac", "");
		assertEquals(12, mac.length());
		assertEquals(mac, server.accountById(String.valueOf(result.userId)).mac);
	}
}
