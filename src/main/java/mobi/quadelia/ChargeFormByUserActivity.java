/*
 * A recharge-card form: the user picks a denomination and enters the card number and password in
 * MyEditText fields shaped by patterns from the intent. On confirm it checks that an amount is
 * chosen and that both fields are filled and complete. It then starts ReChargeService with the
 * amount times value and the product id sp, saves the last-charge record and finishes every
 * registered charge screen. Denominations and product ids come from the comma-separated
 * "moneyType" and "spType" extras, matched by index. In last-charge mode the saved amount is
 * preset through BalanceHandler.
 */
package mobi.quadelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import mobi.quadelia.util.AppUtils;
import mobi.quadelia.service.ReChargeService;
import mobi.quadelia.widget.CustomServiceBar;
import mobi.quadelia.widget.MarqueeTextView;
import mobi.quadelia.widget.MyEditText;

/**
 * 完成用户选择充值后的文本框以及各种说明选项和一些表单
 */
public class ChargeFormByUserActivity extends Activity implements
		View.OnClickListener {

	public Context context;
	/**卡号*/
	private MyEditText yueHaoTxt;
	private MyEditText midHaoTxt;
	private ImageView img2;

	private String moneyType;
	private String sp2;
	private String cardName;
	private int cardImageId;
	private int cardId;
	private String ordinalFormat;
	private String encryptSignatureFormat;
	private int cardOrdinalLength;
	private int cardSignatureLength;
	String[] tmputil;
	/**
	 * Parallel to tmputil: the id at index i belongs to the amount at index i.
	 */
	String[] spTypes;// 产品id跟充值面额对应
	Button amountButton;
	private Button confirmButton;
	private Button backButton;
	private MarqueeTextView jutil1;
	private CustomServiceBar infoView;

	AlertDialog.Builder amountDialog;
	String sp;

	/**
	 * The separator used to split both moneyType and spType.
	 */
	private String dRateLinstener = ",";
	String amount = "";
	private int cardType = 0;
	private int ordinalType = 1;
	/**
	 * Message code sent to BalanceHandler with the preset amount.
	 */
	int func = 3;
	/**
	 * Multiplier applied to the whole-number amount, so "50" is sent as 5000.
	 */
	private int value = 100;
	/**
	 * The denomination checked when the amount dialog opens.
	 */
	int index = 0;

	public int themeId = 0;

	private Handler handler = new BalanceHandler(this);

	/**
	 * Puts the amount in the message's bundle under "amount" and queues it to BalanceHandler.
	 */
	final void sendAmountMessage(int what, String amount) {
		Message message = handler.obtainMessage();
		message.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("amount", amount);
		message.setData(bundle);
		message.sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.j7_btn_back:
			finish();
			return;
		case R.id.j7_btn_confirm_charge:

			// Checks run in order, and the first failure shows its toast and stops: amount, card
			// number present, card number complete, password present, password complete.
			if (this.amount.equals("")) {
				Toast.makeText(context, R.string.j7_pls_amount, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (this.yueHaoTxt.getText().equals("")) {
				Toast.makeText(this, R.string.j7_chargecard_num_null,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!this.yueHaoTxt.isComplete()) {
				// The warning is filled with the card name and the expected length limit from the
				// intent.
				String info = String.format(
						getString(R.string.j7_warning_card_account_num_wrong),
						new Object[] { this.cardName, cardOrdinalLength });
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				return;
			} else if (midHaoTxt.getText().equals("")) {
				Toast.makeText(this, R.string.j7_chargecard_pwd_null,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!midHaoTxt.isComplete()) {
				String info = String.format(
						getString(R.string.j7_warning_card_psd_num_wrong),
						new Object[] { this.cardName, cardSignatureLength });

				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				return;
			}

			String ordinalNumber = this.yueHaoTxt.getText();
			String encryptSignatureNumber = this.midHaoTxt.getText();

			// Integer.valueOf throws NumberFormatException for a non-integer amount.
			int amount2 = Integer.valueOf(this.amount).intValue() * this.value;

			Intent intent6 = new Intent(ChargeFormByUserActivity.this,
					ReChargeService.class);
			Bundle paramBundle = new Bundle();
			paramBundle.putString("cardNum", ordinalNumber);
			paramBundle.putString("", encryptSignatureNumber);
			paramBundle.putInt("amount", amount2);
			paramBundle.putString("payCardType", this.sp);

			intent6.putExtras(paramBundle);
			startService(intent6);

			int num = this.cardId;
			String sq = this.amount;
			// Mode 0 is MODE_PRIVATE; these keys match the ones the Alipay form writes for its
			// last charge.
			SharedPreferences preferences = context.getSharedPreferences(
					"egame_preference", 0);

			preferences.edit().putBoolean("isLastChargeRecord", true)
					.commit();
			preferences.edit().putInt("lastChargeCardId", num).commit();

			preferences.edit().putString("lastChargeAmount", sq)
					.commit();

			preferences.edit().putString("lastChargeType", "").commit();

			// Finishes every registered charge screen, this one included, once the service has
			// been started.
			for (Activity activity : (List<Activity>) AccountPayByCardActivity.activities) {
				activity.finish();
			}

			return;
		case R.id.j7_btn_select_amounts:// 选择面额按钮
			// The dialog opens with the current index checked, and ChannelChoiceListener handles
			// the new choice.
			int select = this.index;
			amountDialog = new AlertDialog.Builder(this);
			amountDialog
					.setTitle(getString(R.string.j7_chose_paycard_amount));
			amountDialog.setSingleChoiceItems(tmputil, select,
					new ChannelChoiceListener(this));

			amountDialog.show();

			return;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_charge_platform_2);// 充值卡充值页面布局
		// Registering here is what lets the confirm handler and the other charge screens finish
		// this one.
		AccountPayByCardActivity.activities.add(this);
		this.context = this;
		themeId = AppUtils.getThemeId(this);
		Intent intent = getIntent();

		this.moneyType = intent.getExtras().getString("moneyType");

		this.sp2 = intent.getExtras().getString("spType");
		this.cardName = intent.getExtras().getString("name");
		this.cardImageId = intent.getExtras().getInt("imgIcon");

		this.cardId = intent.getExtras().getInt("cardId");

		this.ordinalFormat = intent.getExtras().getString("cardNoFormat");
		this.encryptSignatureFormat = intent.getExtras()
				.getString("cardPwdFormat");

		this.cardOrdinalLength = intent.getExtras().getInt("cardNoLimit");

		this.cardSignatureLength = intent.getExtras().getInt("cardPwdLimit");
		// Both splits use the same separator, so moneyType "10,20" with spType "x,y" pairs 20 with
		// "y".
		this.tmputil = this.moneyType.split(this.dRateLinstener);
		this.spTypes = this.sp2.split(this.dRateLinstener);

		boolean lastCharge = intent.getExtras().getBoolean("isLastChargemode",
				false);
		// sp is set only when the saved amount matches a denomination; otherwise it keeps its
		// earlier value.
		if (lastCharge) {
			this.amount = intent.getExtras().getString("lastChargeAmount");
			this.sendAmountMessage(this.func, this.amount);
			for (int i = 0; i < this.tmputil.length; i++) {
				if (this.amount.equals(this.tmputil[i])) {
					this.sp = this.spTypes[i];
				}

			}

		}

		this.yueHaoTxt = (MyEditText) findViewById(R.id.j7_myedittext_1);
		this.midHaoTxt = (MyEditText) findViewById(R.id.j7_myedittext_2);
		confirmButton = (Button) findViewById(R.id.j7_btn_confirm_charge);// 确认充值按钮
		amountButton = (Button) findViewById(R.id.j7_btn_select_amounts);// 选择按钮
		this.backButton = ((Button) findViewById(R.id.j7_btn_back));// 返回按钮
		this.img2 = ((ImageView) findViewById(R.id.j7_img_card));// 充值卡图片
		this.jutil1 = ((MarqueeTextView) findViewById(R.id.j7_catalog_name));
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.j7_root);
		this.infoView = new CustomServiceBar(this.context, themeId);
		layout.addView(this.infoView.getBar());
		this.jutil1.setText(this.cardName);// 充值卡名

		this.img2.setImageResource(this.cardImageId);// 充值卡图标

		this.confirmButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);

		// Each field takes its grouping pattern and length limit from the intent, and isComplete
		// is checked against these in onClick.
		this.yueHaoTxt.setGroupPattern(this.ordinalFormat);
		this.yueHaoTxt.setHintForType(this.cardOrdinalLength, this.cardType);
		this.midHaoTxt.setGroupPattern(this.encryptSignatureFormat);
		this.midHaoTxt.setHintForType(this.cardSignatureLength,
				this.ordinalType);

		// The keyboard action moves from the number field to the password field, then ends on the
		// password field.
		this.yueHaoTxt.setImeOption(EditorInfo.IME_ACTION_NEXT);
		this.midHaoTxt.setImeOption(EditorInfo.IME_ACTION_DONE);

		this.amountButton.setOnClickListener(this);
	}
}
