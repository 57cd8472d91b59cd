/*
 * Drives the SDK's payment screens end to end under Robolectric against a PlatformServer that each
 * test starts fresh. Every test logs an account in through the real login screen, opens a pay or
 * recharge flow through J7GameCenter, clicks through the activities and dialogs, then checks the
 * server-side account, the intents of started services, toasts and the statuses sent to the
 * listener. The helpers chain together: loggedIn, then dummy and follow to reach each next
 * activity, and waitFor so background requests and posted main-looper work can finish. Services
 * are not run by the framework, so a test pulls the intent with started and runs the service
 * itself, and the server request happens only then.
 */
package mobi.quadelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mobi.quadelia.SdkSteps.follow;
import static mobi.quadelia.SdkSteps.idle;
import static mobi.quadelia.SdkSteps.restartSdk;
import static mobi.quadelia.SdkSteps.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.sdk.J7Order;
import mobi.quadelia.sdk.OnPayProcessListener;
import mobi.quadelia.service.PayService;
import mobi.quadelia.service.ReChargeService;
import mobi.quadelia.widget.ChargePwdDialog;
import mobi.quadelia.widget.ModifyPasswordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/**
 * The SDK's payment jobs against the stand-in platform server, which answers unpaid unless a test
 * sets it paid: buying with vouchers through J7GameCenter.enterPay as MainMidlet.startPay calls it,
 * recharging with a prepaid card or through Alipay/MO9, and the payment records.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * Replaced in every setUp and stopped in tearDown; tests change its accounts and pay flag
	 * directly to steer what it answers.
	 */
	PlatformServer server;
	Activity game;
	/**
	 * Each finishPayProcess call is appended in order, so index 0 is the first report and a later
	 * index is a later one, such as the cancel sent after backing out.
	 */
	final List<Integer> payStatus = new ArrayList<Integer>();
	final OnPayProcessListener listener = new OnPayProcessListener() {
		public void finishPayProcess(int status) {
			payStatus.add(status);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer(0);
		server.start();
		// Granted before restartSdk, so the permission is already in place for anything the SDK
		// does when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// restartSdk points AppConfig.SERVER_URL and PAY_URL at server.baseUrl(), so it must run
		// after server.start().
		restartSdk(server);
		// A plain host activity: SDK entry points started from it land in its shadow's queue of
		// started activities, where follow picks them up.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * SDK entry points open DummyActivity first; idle runs its posted work so that it can ask for
	 * the next activity.
	 */
	ActivityController<DummyActivity> dummy() {
		ActivityController<DummyActivity> c = follow(game, DummyActivity.class);
		idle();
		return c;
	}

	/** A server account with the given pay password ("" = none) and vouchers, logged in by hand. */
	PlatformServer.Account loggedIn(String payPassword, int balance) throws Exception {
		PlatformServer.Account a = server.addAccount("payer", "payerpw");
		// The password is stored as its MD5, in the same form the checkout's set-password step
		// writes; an empty value means the account has none, which makes the checkout ask for one
		// first.
		a.payPassword = payPassword.length() > 0 ? PlatformServer.md5(payPassword) : "";
		a.balance = balance;
		// A one-element array, because the lambda cannot assign a local variable; the wait below
		// ends once the callback stores SUCCESS.
		int[] status = { 1 };
		J7GameCenter.getInstance().switchAccount(game, (s, id, name, session) -> status[0] = s);
		DummyActivity d = dummy().get();
		// DummyActivity may start the login screen only after background work, so the test polls
		// instead of following at once.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		AccountHomeActivity home = follow(d, AccountHomeActivity.class).get();
		((EditText) home.findViewById(R.id.j7_account_input)).setText("payer");
		((EditText) home.findViewById(R.id.j7_pwd_input)).setText("payerpw");
		home.findViewById(R.id.j7_login).performClick();
		waitFor(() -> status[0] == J7ErrorCode.SUCCESS);
		return a;
	}

	/** The order MainMidlet.startPay builds for num vouchers. */
	static J7Order order(int num) {
		J7Order order = new J7Order();
		// A random serial makes each order distinct, even when two orders have the same price.
		order.setSerial(UUID.randomUUID().toString());
		order.setProductId(128);
		order.setProductName("通宝");
		// The price is the number of vouchers: order(10) makes the checkout show 10 followed by
		// its unit text.
		order.setProductPrice(num);
		order.setDescription("1乐券 = 1通宝");
		return order;
	}

	/** The checkout screen once its balance has arrived. */
	static CheckStandActivity balanceShown(CheckStandActivity stand) throws Exception {
		TextView balance = (TextView) stand.findViewById(R.id.j7_txt_lejuan_detail);
		// The balance field holds "------" until the server's answer arrives, so the wait ends
		// when any other text replaces it.
		waitFor(() -> !balance.getText().toString().equals("------"));
		return stand;
	}

	static <T extends Dialog> T shown(Class<T> type) {
		// Scans every dialog shown so far and returns the first of the given type that is still
		// showing, which skips dismissed instances; it fails the test when none matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/** The next service of that type the app started (the login also starts a sync service). */
	static Intent started(Class<?> type) {
		Intent intent;
		// Drains the application's started-service queue: intents for other services, such as the
		// sync started at login, are thrown away, and null comes back once the queue is empty. A
		// skipped intent can't be read again later.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	/** Types the pay password into the checkout's password dialog and runs the PayService it starts. */
	static void payWith(CheckStandActivity stand, String pwd) {
		stand.findViewById(R.id.j7_btn_pay).performClick();
		ChargePwdDialog dialog = shown(ChargePwdDialog.class);
		((EditText) dialog.findViewById(R.id.j7_edit_input_charge_pw)).setText(pwd);
		dialog.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		// startCommand(0, 1) calls the service's onStartCommand; the pay request to the server is
		// only sent at this step.
		Robolectric.buildService(PayService.class, started(PayService.class)).create().startCommand(0, 1);
	}

	static void back(Activity a) {
		// Only the ACTION_DOWN event is sent; the assertion checks that the activity finishes
		// itself on it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null while there is no dialog or it has no detail view, so a waitFor polling
		// this text keeps going.
		TextView detail = d == null ? null : (TextView) d.findViewById(R.id.j7_txt_detail);
		return detail == null ? null : detail.getText().toString();
	}

	// ---- job 1: buy with vouchers ---------------------------------------------------------------

	@Test
	public void buyWithVouchers_setsThePayPasswordFirst_unpaidServerRefuses_backReportsCancel() throws Exception {
		PlatformServer.Account a = loggedIn("", 100);
		// A SUCCESS return only means the order was accepted; the payment's outcome reaches the
		// listener later.
		assertEquals(J7ErrorCode.SUCCESS, J7GameCenter.getInstance().enterPay(game, order(10), listener));
		ActivityController<DummyActivity> d = dummy();
		CheckStandActivity stand = follow(d.get(), CheckStandActivity.class).get();
		// The dummy is stopped because the checkout covers it; resuming it after the checkout
		// closes is what makes it send a follow-up report, if any.
		d.pause().stop();
		assertEquals("10乐券", ((TextView) stand.findViewById(R.id.j7_txt_money_detail)).getText().toString());

		// The dialog appears because the account was created with no pay password; both fields get
		// the same new value.
		ModifyPasswordDialog setPwd = shown(ModifyPasswordDialog.class);
		((EditText) setPwd.findViewById(R.id.j7_edit_login_old_pw)).setText("pay8888");
		((EditText) setPwd.findViewById(R.id.j7_edit_login_new_pw)).setText("pay8888");
		setPwd.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		waitFor(() -> !setPwd.isShowing());
		assertEquals(PlatformServer.md5("pay8888"), a.payPassword);
		balanceShown(stand);
		assertEquals("100", ((TextView) stand.findViewById(R.id.j7_txt_lejuan_detail)).getText().toString());

		payWith(stand, "pay8888");
		waitFor(() -> !payStatus.isEmpty());
		// While the server is left unpaid, the pay job reports ERROR_PAY_FAIL, and the balance
		// stays at 100.
		assertEquals(J7ErrorCode.ERROR_PAY_FAIL, payStatus.get(0).intValue());
		waitFor(() -> "暂不受理乐券支付，未扣除乐券".equals(dialogText()));
		assertEquals(100, a.balance);

		back(stand);
		d.restart().start().resume();
		// A second report after the failure: the dummy resuming after back sends ERROR_CANCEL.
		assertEquals(J7ErrorCode.ERROR_CANCEL, payStatus.get(1).intValue());
	}

	@Test
	public void buyWithVouchers_paidServerTakesTheVouchers() throws Exception {
		// With the pay flag set, the server accepts the payment and deducts the price.
		server.pay.paid = true;
		PlatformServer.Account a = loggedIn("pay8888", 100);
		J7GameCenter.getInstance().enterPay(game, order(30), listener);
		ActivityController<DummyActivity> d = dummy();
		CheckStandActivity stand = balanceShown(follow(d.get(), CheckStandActivity.class).get());
		d.pause().stop();
		payWith(stand, "pay8888");
		waitFor(() -> !payStatus.isEmpty());
		assertEquals(J7ErrorCode.SUCCESS, payStatus.get(0).intValue());
		// 100 vouchers minus an order of 30 leaves 70.
		assertEquals(70, a.balance);
		waitFor(() -> ((TextView) stand.findViewById(R.id.j7_txt_lejuan_detail)).getText().toString().equals("70"));

		back(stand);
		d.restart().start().resume();
		// After a success, closing the checkout adds no cancel report, so the list still holds
		// only SUCCESS.
		assertEquals(1, payStatus.size());
	}

	@Test
	public void payRules_zeroPrice_balanceAgainstPrice_payPasswordLength() throws Exception {
		// A price of 0 is refused at once: the same code comes back as the return value and as the
		// listener's first status, and no activity is started.
		assertEquals(J7ErrorCode.ERROR_PAY_PRICE_INVALID, J7GameCenter.getInstance().enterPay(game, order(0), listener));
		assertEquals(J7ErrorCode.ERROR_PAY_PRICE_INVALID, payStatus.get(0).intValue());
		assertNull(shadowOf(game).getNextStartedActivity());

		// A balance of 9 against a price of 10 is too little, so the checkout shows the
		// low-balance panel instead of the pay button.
		PlatformServer.Account a = loggedIn("pay8888", 9);
		J7GameCenter.getInstance().enterPay(game, order(10), listener);
		CheckStandActivity stand = balanceShown(follow(dummy().get(), CheckStandActivity.class).get());
		assertEquals(View.VISIBLE, stand.findViewById(R.id.j7_layout_less_lejuan).getVisibility());
		assertEquals(View.GONE, stand.findViewById(R.id.j7_btn_pay).getVisibility());
		// From the low-balance panel, the sign-off button leads to the card recharge screen.
		stand.findViewById(R.id.j7_signoff).performClick();
		assertEquals(AccountPayByCardActivity.class.getName(),
				shadowOf(stand).getNextStartedActivity().getComponent().getClassName());

		// Raising the balance to exactly the price, 10 against 10, is enough once the refresh
		// button fetches it again.
		a.balance = 10;
		stand.findViewById(R.id.j7_btn_refresh).performClick();
		balanceShown(stand);
		assertEquals(View.VISIBLE, stand.findViewById(R.id.j7_btn_pay).getVisibility());
		assertEquals(View.GONE, stand.findViewById(R.id.j7_layout_less_lejuan).getVisibility());

		stand.findViewById(R.id.j7_btn_pay).performClick();
		ChargePwdDialog dialog = shown(ChargePwdDialog.class);
		EditText pwd = (EditText) dialog.findViewById(R.id.j7_edit_input_charge_pw);
		// Only three lengths are checked: 5 characters are too short, 15 too long, and 6 are
		// accepted.
		pwd.setText("12345");
		dialog.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		assertEquals(stand.getString(R.string.j7_hint_inpud_pwd), ShadowToast.getTextOfLatestToast());
		pwd.setText("123456789012345");
		dialog.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		assertEquals(stand.getString(R.string.j7_hint_inpud_pwd_over), ShadowToast.getTextOfLatestToast());
		// Neither refused attempt started a PayService; the call also drains the queue, so the
		// next call sees only later starts.
		assertNull(started(PayService.class));
		pwd.setText("123456");
		dialog.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		// The typed password travels unchanged in the chargePwd extra; the service itself is not
		// run in this test.
		assertEquals("123456", started(PayService.class).getStringExtra("chargePwd"));
	}

	// ---- job 2: recharge with a prepaid card ----------------------------------------------------

	/** The account screen of the logged-in account. */
	ActivityController<AccountHomeActivity> accountScreen() {
		J7GameCenter.getInstance().enterUserAccount(game, 0);
		return follow(dummy().get(), AccountHomeActivity.class);
	}

	/** The recharge screen opened from the given one, with its card list loaded. */
	static AccountPayByCardActivity cardList(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		// The click asks for the recharge activity, and follow checks that it really is that class
		// before launching it.
		AccountPayByCardActivity list = follow(from, AccountPayByCardActivity.class).get();
		ListView cards = (ListView) list.findViewById(R.id.j7_listview_card);
		// The card list gets its adapter only once its entries are loaded, so an adapter being
		// present means loading is done.
		waitFor(() -> cards.getAdapter() != null);
		return list;
	}

	static <T extends Activity> T pick(AccountPayByCardActivity list, int position, Class<T> form) {
		ListView cards = (ListView) list.findViewById(R.id.j7_listview_card);
		// Clicks with a null view and uses the position as the id; the picked entry decides which
		// form activity follow must find.
		cards.performItemClick(null, position, position);
		return follow(list, form).get();
	}

	static void type(ChargeFormByUserActivity form, int field, String text) {
		((EditText) form.findViewById(field).findViewById(R.id.j7_et)).setText(text);
	}

	@Test
	public void rechargeByCard_unpaidServerRefuses_thenTheLastRechargeCanBeRepeated() throws Exception {
		PlatformServer.Account a = loggedIn("", 0);
		ActivityController<AccountHomeActivity> home = accountScreen();
		AccountPayByCardActivity list = cardList(home.get(), R.id.j7_charge);
		ListView cards = (ListView) list.findViewById(R.id.j7_listview_card);
		// Four entries: the tests open positions 0 and 1 as card forms and positions 2 and 3 as
		// Alipay/MO9 forms.
		assertEquals(4, cards.getAdapter().getCount());
		// The account screen is stopped while the forms cover it and restarted once they finish.
		home.pause().stop();

		ChargeFormByUserActivity form = pick(list, 0, ChargeFormByUserActivity.class);
		assertEquals("手机充值卡", ((TextView) form.findViewById(R.id.j7_catalog_name)).getText().toString());
		form.findViewById(R.id.j7_btn_select_amounts).performClick();
		AlertDialog amounts = ShadowAlertDialog.getLatestAlertDialog();
		// The second amount in the list is picked; the button then shows ￥30, and the service
		// intent carries 3000, that is 30 × 100.
		amounts.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals("￥30", ((Button) form.findViewById(R.id.j7_btn_select_amounts)).getText().toString());
		type(form, R.id.j7_myedittext_1, "123456789012");
		type(form, R.id.j7_myedittext_2, "1234567890123456");
		form.findViewById(R.id.j7_btn_confirm_charge).performClick();
		// Confirming finishes both the form and the card list, which brings the account screen
		// back to the front.
		assertTrue(form.isFinishing());
		assertTrue(list.isFinishing());
		home.restart().start().resume();

		Intent charge = started(ReChargeService.class);
		assertEquals("123456789012", charge.getStringExtra("cardNum"));
		assertEquals("1234567890123456", charge.getStringExtra(""));
		assertEquals(3000, charge.getIntExtra("amount", 0));
		assertEquals("PC", charge.getStringExtra("payCardType"));
		// Running the service sends the recharge; the unpaid server refuses it, a dialog shows the
		// refusal text, and the balance stays 0.
		Robolectric.buildService(ReChargeService.class, charge).create().startCommand(0, 1);
		waitFor(() -> "暂不受理充值，未扣费".equals(dialogText()));
		assertEquals(0, a.balance);

		// the recharge screen now offers the last recharge again
		AccountPayByCardActivity again = cardList(home.get(), R.id.j7_charge);
		// Moves the main looper's clock forward 500 ms so that delayed work posted by the list
		// runs; the last-recharge panel is only filled after that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View last = again.findViewById(R.id.j7_layout_lastcharge);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals("手机充值卡", ((TextView) again.findViewById(R.id.j7_txt_lastcardname)).getText().toString());
		assertEquals("金额：30元", ((TextView) again.findViewById(R.id.j7_txt_lastcardamount)).getText().toString());
		// Tapping the last-recharge panel opens the card form with the earlier amount already
		// chosen.
		last.performClick();
		ChargeFormByUserActivity repeat = follow(again, ChargeFormByUserActivity.class).get();
		idle();
		assertEquals("￥30", ((Button) repeat.findViewById(R.id.j7_btn_select_amounts)).getText().toString());
	}

	@Test
	public void cardForm_refusesMissingAmountAndWrongCardLengthsBeforeAnyRequest() throws Exception {
		loggedIn("", 0);
		AccountPayByCardActivity list = cardList(accountScreen().get(), R.id.j7_charge);
		ChargeFormByUserActivity form = pick(list, 1, ChargeFormByUserActivity.class);
		View confirm = form.findViewById(R.id.j7_btn_confirm_charge);
		// Confirming before any amount is picked only shows the amount toast.
		confirm.performClick();
		assertEquals(form.getString(R.string.j7_pls_amount), ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.j7_btn_select_amounts).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// For this entry the card number needs 16 digits and the password 12, so 15 and 11 digits
		// are refused with a toast each.
		type(form, R.id.j7_myedittext_1, "123456789012345");
		confirm.performClick();
		assertEquals("游戏点卡的卡号应为16位", ShadowToast.getTextOfLatestToast());
		type(form, R.id.j7_myedittext_1, "1234567890123456");
		type(form, R.id.j7_myedittext_2, "12345678901");
		confirm.performClick();
		assertEquals("游戏点卡的密码应为12位", ShadowToast.getTextOfLatestToast());
		// None of the refused confirms started a ReChargeService, and the form stays open.
		assertNull(started(ReChargeService.class));
		assertFalse(form.isFinishing());
	}

	// ---- job 3: recharge by Alipay / MO9 ---------------------------------------------------------

	/** Row `position` of the Alipay form's amount list, as the list shows it. */
	static View row(ChargeAlipayFormByUserActivity form, int position) {
		ListView rows = (ListView) form.findViewById(R.id.j7_listview_calipay);
		// getView with a null convertView builds a fresh row from the adapter rather than the one
		// on screen; clicks on it reach whatever listeners the adapter attaches.
		return rows.getAdapter().getView(position, null, rows);
	}

	@Test
	public void rechargeByAlipay_takesAnAmount_andIsOfferedAgainAsTheLastRecharge() throws Exception {
		PlatformServer.Account a = loggedIn("", 0);
		ActivityController<AccountHomeActivity> home = accountScreen();
		ChargeAlipayFormByUserActivity form = pick(cardList(home.get(), R.id.j7_charge), 2,
				ChargeAlipayFormByUserActivity.class);
		ListView rows = (ListView) form.findViewById(R.id.j7_listview_calipay);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(5, rows.getAdapter().getCount());

		// Clicking row 1 sets the form's amount to "50".
		rows.performItemClick(row(form, 1), 1, 1);
		assertEquals("50", form.amount);
		// The recharge button in row 4 submits the chosen amount; a toast follows, the balance is
		// unchanged, and the preferences record the last charge type and amount.
		row(form, 4).findViewById(R.id.j7_recharge_amount).performClick();
		assertEquals(form.getString(R.string.j7_charge_reponse), ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(0, a.balance);
		// Mode 0 is Context.MODE_PRIVATE; the name must match the file the SDK writes its
		// last-recharge data to.
		SharedPreferences prefs = form.getSharedPreferences("egame_preference", 0);
		assertEquals("AP", prefs.getString("lastChargeType", ""));
		assertEquals("50", prefs.getString("lastChargeAmount", ""));
		// Closing the form lets the account screen open the recharge list again.
		form.finish();

		AccountPayByCardActivity again = cardList(home.get(), R.id.j7_charge);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// For an Alipay last recharge the panel shows the other prompt text, not the one used for
		// cards.
		assertEquals(again.getString(R.string.j7_last_charge_prompt_other),
				((TextView) again.findViewById(R.id.j7_txt_lastcharge)).getText().toString());
		assertEquals("支付宝", ((TextView) again.findViewById(R.id.j7_txt_lastcardname)).getText().toString());
		again.findViewById(R.id.j7_layout_lastcharge).performClick();
		// follow asserts that tapping the panel started the Alipay form.
		follow(again, ChargeAlipayFormByUserActivity.class);
	}

	@Test
	public void alipayAmountRules_leadingZeroIsIllegal_aboveTheMaximumIsDropped() throws Exception {
		loggedIn("", 0);
		ChargeAlipayFormByUserActivity form = pick(cardList(accountScreen().get(), R.id.j7_charge), 3,
				ChargeAlipayFormByUserActivity.class);
		ListView rows = (ListView) form.findViewById(R.id.j7_listview_calipay);
		waitFor(() -> rows.getAdapter() != null);
		View own = row(form, 2);
		View recharge = row(form, 3).findViewById(R.id.j7_recharge_amount);
		// Row 2 is the row for typing your own amount; its image is clicked before its edit field
		// is used.
		own.findViewById(R.id.j7_image1).performClick();
		EditText amount = (EditText) own.findViewById(R.id.j7_editText);
		// An amount with a leading zero is refused as illegal when recharge is pressed.
		amount.setText("05");
		recharge.performClick();
		assertEquals(form.getString(R.string.j7_Illegality_amount), ShadowToast.getTextOfLatestToast());

		amount.setText("100000");
		// Typing an amount over the maximum shows the max-money marker right away, before any
		// submit.
		assertEquals(View.VISIBLE, own.findViewById(R.id.j7_max_money).getVisibility());
		recharge.performClick();
		assertEquals(form.getString(R.string.j7_alipay_amount), ShadowToast.getTextOfLatestToast());
		// The refused amounts left no last-recharge record in the preferences.
		assertFalse(form.getSharedPreferences("egame_preference", 0).getBoolean("isLastChargeRecord", false));
	}

	// ---- job 4: payment records -----------------------------------------------------------------

	@Test
	public void paymentRecords_listTheRefusedAttempts() throws Exception {
		loggedIn("", 0);
		ActivityController<AccountHomeActivity> home = accountScreen();
		TextView balance = (TextView) home.get().findViewById(R.id.j7_balance);
		// The wait ends once the account screen has loaded the zero balance from the server.
		waitFor(() -> balance.getText().toString().equals("乐券余额：0"));
		// a recharge refused by the server, as ReChargeService asks for it
		AccountManager.getInstance(game).chargeByCard(5000, "123456789012", "1234567890123456", "PC");
		// The server keeps one record per request, so a count of 1 means the refused recharge was
		// logged.
		waitFor(() -> server.pay.records.size() == 1);
		AccountPayByCardActivity list = cardList(home.get(), R.id.j7_charge);
		list.findViewById(R.id.j7_consume_records).performClick();
		PayHistoryActivity records = follow(list, PayHistoryActivity.class).get();
		ListView rows = (ListView) records.findViewById(R.id.j7_list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		String row = (String) rows.getAdapter().getItem(0);
		// The row ends with the amount 50 and the failure status text; the row itself is the
		// assertion message if the check fails.
		assertTrue(row, row.endsWith("  50  充值失败"));
		// With one record present, the empty-list notice stays hidden.
		assertEquals(View.GONE, records.findViewById(R.id.j7_txt_no_record).getVisibility());
	}
}
