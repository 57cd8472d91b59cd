/*
 * Lets the user pick an amount from a list built from the "moneyType" extra and charge it through
 * the payment method in "spType". submitCharge validates the amount string and converts it with
 * rate. It then calls AccountManager.charge and saves a last-charge record in SharedPreferences.
 * startAlipay and startMokreditPay launch the payment; results return through alipayHandler or
 * onActivityResult, which reports them with sendChargeResponse. Each instance joins
 * AccountPayByCardActivity.activities so one loop can finish every charge screen. paymentCallback
 * is registered in onStart and removed in onDestroy or before Mokredit starts.
 */
package mobi.quadelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;

import java.util.ArrayList;
import java.util.List;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.PayListener;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.pay.DialogHelper;
import mobi.quadelia.pay.PluginChecker;
import mobi.quadelia.pay.SecurePayer;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.CustomServiceBar;
import mobi.quadelia.widget.MarqueeTextView;

/**
 * 此类先起始化以及处理用户点击操作
 */
public class ChargeAlipayFormByUserActivity extends Activity implements
		View.OnClickListener {
	private MarqueeTextView jutil1;
	private Button backButton;
	Context context;
	AccountManager manager;
	ProgressDialog dialog = null;
	String paymentMethod = "";
	/**
	 * Multiplier from the entered amount to the value passed to charge; for example, "20" becomes
	 * 2000.
	 */
	int rate = 100;
	private int userId;
	int cardId;
	ListView listView2;
	List data;
	private String itemTxt;
	private String[] itemTxtArrry;
	private final int TEXT_MSG_EVENT = 1;
	private final int DATA_MSG_EVENT = 2;
	private CustomServiceBar infoView;
	public int themeId = 0;
	/**
	 * Set only by submitCharge's format checks and cleared only by resetIllegalAmount, so a bad
	 * entry blocks charging until it is reset.
	 */
	boolean illegalAmount = false;// 金额格式不合法
	boolean itemSelected = false;
	boolean paymentStarted = false;
	public String amount = "";
	int index = -1;
	String note = "";
	List list = new ArrayList();
	private Handler handler = new AlipayFormHandler(this);
	Handler alipayHandler = new AlipayResultHandler(this);
	PayListener paymentCallback = new AlipayPayCallback(this);

	/**
	 * Queues the code to AlipayFormHandler: TEXT_MSG_EVENT comes from onCreate and DATA_MSG_EVENT
	 * from refreshAmountList.
	 */
	final void sendMessage(int what) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.sendToTarget();
	}

	// 关闭充值相关页面并调起支付宝支付
	static void startAlipay(ChargeAlipayFormByUserActivity activity,
			String orderInfo) {
		// This finishes every registered charge screen, including this one. finish only schedules
		// destruction, so the payment call below still runs.
		for (Activity item : (List<Activity>) AccountPayByCardActivity.activities) {
			item.finish();
		}
		if (new PluginChecker(activity).checkInstalled()) {
			try {
				// Only a true result from pay replaces the progress dialog. Any earlier dialog is
				// dismissed first so that only one is showing.
				if (new SecurePayer().pay(orderInfo, activity.alipayHandler,
						activity)) {
					try {
						if (activity.dialog != null) {
							activity.dialog.dismiss();
							activity.dialog = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					activity.dialog = DialogHelper.showProgress(activity, "");
				}
			} catch (Exception e) {
				Toast.makeText(activity, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	static void startMokreditPay(ChargeAlipayFormByUserActivity activity,
			String settingInfo, int requestCode) {
		// Unregisters the callback before Mokredit opens; onStart registers it again when this
		// activity returns. The result arrives in onActivityResult with requestCode.
		activity.manager.removeRegisterListener(activity.paymentCallback);
		MktPluginSetting setting = new MktPluginSetting(settingInfo);
		Intent intent = new Intent();
		intent.setClass(activity, MktPayment.class);
		intent.putExtra("mokredit_android", setting);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns the sign type as a key="value" field naming RSA.
	 */
	static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	// 校验金额格式，合法时提交充值并记录本次充值信息
	static void submitCharge(ChargeAlipayFormByUserActivity activity) {
		// With no payment method set, charging waits on the plugin check; any named method counts
		// as ready.
		boolean ready = activity.paymentMethod.equals("") ? new PluginChecker(
				activity).checkInstalled() : true;
		if (!activity.amount.equals("")) {
			// parseDouble throws NumberFormatException on non-numeric text. Zero or negative input
			// becomes "0", which the later check rejects with the amount toast.
			if (Double.parseDouble(activity.amount) <= 0.0) {
				activity.amount = "0";
			}
			// A whole number with a leading zero, such as "05", is illegal.
			if (activity.amount.indexOf(".") == -1
					&& activity.amount.toCharArray()[0] == '0') {
				activity.illegalAmount = true;
			}
			if (activity.amount.indexOf(".") != -1) {
				// A trailing dot, as in "12.", is illegal.
				if (activity.amount.indexOf(".") == activity.amount.length() - 1) {
					activity.illegalAmount = true;
				}
				// A leading zero before a multi-digit integer part, as in "01.5", is illegal;
				// "0.5" passes.
				if (activity.amount.substring(0, activity.amount.indexOf("."))
						.length() > 1
						&& activity.amount.toCharArray()[0] == '0') {
					activity.illegalAmount = true;
				}
			}
		}
		if (ready) {
			if (!activity.amount.equals("") && !activity.amount.equals("0")) {
				if (activity.illegalAmount) {
					Toast.makeText(activity.context,
							R.string.j7_Illegality_amount, Toast.LENGTH_SHORT)
							.show();
				} else if (!(Double.parseDouble(activity.amount) >= 100000.0)) {
					// Decimals are multiplied as doubles and then truncated, so "12.5" gives 1250.
					// Whole numbers are multiplied as ints, so "20" gives 2000.
					int money = activity.amount.indexOf(".") != -1 ? Double
							.valueOf(
									Double.parseDouble(activity.amount)
											* activity.rate).intValue()
							: Integer.valueOf(activity.amount).intValue()
									* activity.rate;
					activity.manager.charge(money, activity.paymentMethod);
					int num = activity.cardId;
					String sq = activity.amount;
					String type = activity.paymentMethod;
					// Mode 0 is MODE_PRIVATE. Each value is committed by its own editor, and these
					// keys match the ones ChargeFormByUserActivity writes.
					SharedPreferences preferences = activity.context
							.getSharedPreferences("egame_preference", 0);
					preferences.edit().putBoolean("isLastChargeRecord", true)
							.commit();
					preferences.edit().putInt("lastChargeCardId", num).commit();
					preferences.edit().putString("lastChargeAmount", sq)
							.commit();
					preferences.edit().putString("lastChargeType", type)
							.commit();
					Toast.makeText(activity.context,
							activity.getString(R.string.j7_charge_reponse),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity.context, R.string.j7_alipay_amount,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	static void resetIllegalAmount(ChargeAlipayFormByUserActivity activity) {
		activity.illegalAmount = false;
	}

	static void refreshAmountList(ChargeAlipayFormByUserActivity activity) {
		activity.sendMessage(activity.DATA_MSG_EVENT);
	}

	public final void bindItemClick() {

		listView2.setOnItemClickListener(new AmountItemClickListener(this));
	}

	/**
	 * Builds a PAY_URL query from the mac, userId, batchId, payType, result and tradeStatus. extra
	 * is appended as-is, so any further parameter must bring its own leading ampersand. Caching is
	 * off, and TextLoadCallback receives the reply.
	 */
	public final void sendChargeResponse(String tradeStatus, String result,
			String extra) {
		HttpRequest request = HttpRequest
				.create(
						this,
						AppConfig.PAY_URL + "method="
								+ "accountChargeResponse" + "&mac="
								+ this.manager.getMac()
								+ "&userId="
								+ this.userId

								+ "&batchId=" + AppUtils.getBatchId(this.context)
								+ "&payType=" + this.paymentMethod + "&result="
								+ result + "&tradeStatus=" + tradeStatus + ""
								+ extra);
		request.setCacheEnabled(false);
		request.setListener(new TextLoadCallback(this));

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Finishes all registered charge screens, including this one, before reporting the result.
		for (Activity activity : (List<Activity>) AccountPayByCardActivity.activities) {
			activity.finish();
		}
		// Result code 10 chooses the first toast; a duration of 1 is Toast.LENGTH_LONG.
		if (resultCode == 10) {
			Toast.makeText(this, "", 1).show();
		} else {
			Toast.makeText(this, "", 1).show();
		}
		// The result code is reported as tradeStatus and the request code as result.
		sendChargeResponse(resultCode + "", requestCode + "", "");

	}

	public void onClick(View v) {
		// Only the back button is handled here; other views that use this listener do nothing.
		switch (v.getId()) {
		case R.id.j7_btn_back:
			finish();
			return;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.j7_charge_platform_alipay);
		AccountPayByCardActivity.activities.add(this);

		this.context = this;

		themeId = AppUtils.getThemeId(this);

		this.backButton = (Button) this.findViewById(R.id.j7_btn_back);
		this.backButton.setOnClickListener(this);

		this.jutil1 = (MarqueeTextView) this.findViewById(R.id.j7_catalog_name);
		this.jutil1.setText(getString(R.string.j7_charge_platform));

		this.listView2 = (ListView) findViewById(R.id.j7_listview_calipay);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.j7_root);
		this.infoView = new CustomServiceBar(this.context, themeId);
		layout.addView(this.infoView.getBar());

		this.data = new ArrayList();
		Intent intent = getIntent();
		paymentMethod = intent.getExtras().getString("spType");
		// Keeps the text before the first comma, so "x,y" becomes "x".
		if (paymentMethod.indexOf(",") != -1) {
			paymentMethod = paymentMethod.substring(0,
					paymentMethod.indexOf(","));
		}
		if (paymentMethod.equals("")) {
			new PluginChecker(this).checkInstalled();
		}
		int y = intent.getExtras().getInt("cardId");

		cardId = y;
		itemTxt = intent.getExtras().getString("moneyType");
		itemTxtArrry = this.itemTxt.split(",");

		// data holds the comma-separated amounts in order, followed by the two entries "0" and
		// "button", so its size is the amount count plus two.
		for (String amount2 : this.itemTxtArrry) {
			this.data.add(amount2);
		}

		this.data.add("0");
		this.data.add("button");

		// The message is handled only after onCreate returns, because the handler belongs to the
		// main thread; by then manager and userId are set.
		this.sendMessage(TEXT_MSG_EVENT);
		manager = AccountManager.getInstance(context);
		userId = manager.getUserId();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("ChargeAlipayFormByUserActivity", "onDestroy");
		this.manager.removeRegisterListener(this.paymentCallback);
		// Dismissal errors are caught and logged, because the dialog's window may already be gone.
		try {
			if (this.dialog != null)
				this.dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	public void onStart() {
		super.onStart();
		// Runs again after Mokredit returns, which restores the registration that startMokreditPay
		// removed.
		this.manager.addRegisterListener(this.paymentCallback);

	}

}
