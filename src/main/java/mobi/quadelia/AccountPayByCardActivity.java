/*
 * A card-recharge screen: it fetches the list of recharge cards from the server, shows it, and can
 * present the card used for the last recharge at the top of the list. onCreate loads the card
 * resource arrays, starts the card-info request and shows a cancelable loading dialog, and the
 * request reports to a PayCardLoadListener. The static helpers take the activity as an argument
 * and work on its package-visible fields. They match the stored last-recharge record against the
 * card list, animate the last-recharge panel in, attach the list's click listener, and send
 * handler messages now or after a delay. The refresh button repeats the request.
 */
package mobi.quadelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.model.PayCard;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.CustomServiceBar;
import mobi.quadelia.widget.MarqueeTextView;

/**
 * Card 充值
 */
public class AccountPayByCardActivity extends Activity implements View.OnClickListener {

	private final int stateReady = 1;
	private final int stateLoading = 2;
	private final int stateSuccess = 3;
	private final int stateFailed = 4;
	private final int stateCancel = 9;
	/**
	 * Each onCreate replaces this list with a new one holding only the new activity. onDestroy
	 * removes the activity from whichever list is current at that time.
	 */
	public static List activities;
	private CustomServiceBar headerView;
	public Context context;
	private String mac;
	int cardCount;

	private AccountManager accountService;

	/**
	 * Splits a card's money-type string into amounts in findLastChargeCard.
	 */
	String separator = ",";
	String lastAmount;
	String lastChargeType = "";
	boolean hasLastCharge = false;
	RelativeLayout lastChargeLayout;
	String[] cardNames;
	int[] cardNumLimits;
	int[] cardPwdLimits;
	String[] cardNumFormats;
	String[] cardPwdFormats;
	TypedArray iconArray;
	private MarqueeTextView titleView;
	private Button backButton;
	Button refreshButton;

	List cardItems;
	ListView cardList;
	Animation lastChargeAnim;
	Animation listAnim;
	PayCard selectedCard;
	boolean hasSelectedCard = false;

	ProgressDialog loadingDialog;

	// 上次用户最近一次选中的充值卡
	int lastCardId;
	private int screenHeight = 0;

	private boolean firstLoad = true;

	long delayTime = 500L;
	int successWhat = 10;
	int failWhat = 11;
	long lastClickTime = 0L;
	Handler handler = new PayByCardHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_charge_platform_1);
		// Any list left by an earlier instance is discarded here rather than added to.
		AccountPayByCardActivity.activities = new ArrayList();
		AccountPayByCardActivity.activities.add(this);
		context = this;
		screenHeight = AppUtils.getScreenHeight(AccountPayByCardActivity.this);
		accountService = AccountManager.getInstance(context);
		mac = accountService.getMac();
		backButton = (Button) findViewById(R.id.j7_btn_back);
		backButton.setOnClickListener(this);
		titleView = (MarqueeTextView) findViewById(R.id.j7_catalog_name);
		titleView.setText(getString(R.string.j7_charge_platform));
		cardList = (ListView) findViewById(R.id.j7_listview_card);
		LinearLayout root = (LinearLayout) findViewById(R.id.j7_root);
		// The service bar is built with the screen height and added to the end of the root layout.
		headerView = new CustomServiceBar(AccountPayByCardActivity.this, screenHeight);
		root.addView(headerView.getBar());
		refreshButton = (Button) findViewById(R.id.j7_btn_refresh);
		refreshButton.setOnClickListener(this);

		cardItems = new ArrayList();
		cardNames = getResources().getStringArray(R.array.j7_paycard_names);
		cardNumLimits = getResources().getIntArray(R.array.j7_paycard_num_limits);
		cardPwdLimits = getResources().getIntArray(R.array.j7_paycard_pwd_limits);
		cardNumFormats = getResources().getStringArray(R.array.j7_paycard_num_format);
		cardPwdFormats = getResources().getStringArray(R.array.j7_paycard_pwd_format);

		iconArray = getResources().obtainTypedArray(R.array.j7_paycard_icon);

		// The request is sent before the dialog is shown. The dialog is indeterminate and can be
		// cancelled by the user.
		requestCardInfo();
		loadingDialog = ProgressDialog.show(AccountPayByCardActivity.this, getString(R.string.j7_loading), getString(R.string.j7_waiting), true, true);
	}

	private void requestCardInfo() {
		// Produces SERVER_URL followed by "method=getChargeCardInfo&batchId=<batch id>&mac=<mac>".
		// The values are appended as they are.
		StringBuilder builder = new StringBuilder(String.valueOf(AppConfig.SERVER_URL));
		builder.append("method=getChargeCardInfo&batchId=").append(AppUtils.getBatchId(context)).append("&mac=").append(mac);

		HttpRequest httpRequest = HttpRequest.create(context, builder.toString());
		httpRequest.execute(new PayCardLoadListener(this));
	}

	/**
	 * 延迟发送消息
	 */
	static void sendDelayedMessage(AccountPayByCardActivity activity, int what, long delayMillis) {
		// Builds a new Message instead of taking one from the handler, and delivers it after
		// delayMillis milliseconds.
		Message message = new Message();
		message.what = what;
		activity.handler.sendMessageDelayed(message, delayMillis);
	}

	/**
	 * 根据上次充值记录在卡列表中查找对应的充值卡
	 */
	static void findLastChargeCard(AccountPayByCardActivity activity, List list) {
		// When the last-recharge flag is false, nothing else is read and selectedCard and
		// hasSelectedCard keep their previous values. A card must match lastChargeCardId. With no
		// stored charge type, the card must also list lastAmount among its comma-separated
		// amounts: for example "10,20,50" matches "20", but " 20" would not. With a charge type
		// stored, the id alone is enough. The loop does not stop at a match, so the last matching
		// card in the list wins.
		SharedPreferences sharedPreferences = activity.context.getSharedPreferences("egame_preference", 0);
		activity.hasLastCharge = sharedPreferences.getBoolean("isLastChargeRecord", false);
		if (activity.hasLastCharge) {
			activity.lastAmount = sharedPreferences.getString("lastChargeAmount", "");
			activity.lastCardId = sharedPreferences.getInt("lastChargeCardId", 0);
			activity.lastChargeType = sharedPreferences.getString("lastChargeType", "");
			for (PayCard card : (List<PayCard>) list) {
				if (card.getCardId() == activity.lastCardId) {
					if ("".equals(activity.lastChargeType)) {
						// 没有充值类型时按金额匹配
						String[] amounts = card.getMoneyType().split(activity.separator);
						for (int i = 0; i < amounts.length; i++) {
							if (activity.lastAmount.equals(amounts[i])) {
								activity.selectedCard = card;
								activity.hasSelectedCard = true;
							}
						}
					} else {
						activity.selectedCard = card;
						activity.hasSelectedCard = true;
					}
				}
			}
		}
	}

	static void setCardItemClickListener(AccountPayByCardActivity activity) {
		activity.cardList.setOnItemClickListener(new PayCardItemClickListener(activity));
	}

	/**
	 * obtainMessage takes a message from the pool and targets this handler, so sendToTarget queues
	 * it at once.
	 */
	static void sendMessage(AccountPayByCardActivity activity, int what) {
		Message message = activity.handler.obtainMessage();
		message.what = what;
		message.sendToTarget();
	}

	/**
	 * 显示上次充值的卡并播放进入动画
	 */
	static void showLastCharge(AccountPayByCardActivity activity) {
		// Expects selectedCard to be set, as findLastChargeCard does. Both views slide down from
		// above (-200 px and -140 px on the Y axis) to their place over 500 ms.
		activity.lastChargeAnim = new TranslateAnimation(0.0F, 0.0F, -200.0F, 0.0F);
		activity.listAnim = new TranslateAnimation(0.0F, 0.0F, -140.0F, 0.0F);
		activity.lastChargeAnim.setDuration(500L);
		activity.listAnim.setDuration(500L);
		// Only the first comma-separated token decides the prompt: "AP,SMS" becomes "AP". "AP" and
		// "MO9" get the other prompt text.
		String payType = activity.selectedCard.getSpType();
		if (payType.indexOf(",") != -1) {
			payType = payType.substring(0, payType.indexOf(","));
		}
		activity.lastChargeLayout = (RelativeLayout) activity.findViewById(R.id.j7_layout_lastcharge);
		if (payType.equals("AP") || payType.equals("MO9")) {
			((TextView) activity.findViewById(R.id.j7_txt_lastcharge))
					.setText(activity.getString(R.string.j7_last_charge_prompt_other));
		}
		((TextView) activity.findViewById(R.id.j7_txt_lastcardname)).setText(activity.selectedCard.getName());
		((TextView) activity.findViewById(R.id.j7_txt_lastcardamount))
				.setText(String.format(activity.getString(R.string.j7_last_charge_amount_format), activity.lastAmount));
		((ImageView) activity.findViewById(R.id.j7_img_cards)).setImageResource(activity.selectedCard.getIcon());
		// A tap on the last-recharge panel goes to the charge listener, and the panel is then made
		// visible.
		activity.lastChargeLayout.setOnClickListener(new PayCardChargeClickListener(activity));
		activity.lastChargeLayout.setVisibility(View.VISIBLE);
		activity.lastChargeLayout.setAnimation(activity.lastChargeAnim);
		activity.cardList.setAnimation(activity.listAnim);
		// Both animations start at once so the panel and the list move together.
		activity.lastChargeAnim.startNow();
		activity.listAnim.startNow();
	}

	@Override
	protected void onDestroy() {
		// activities may still be null if onCreate failed before it was assigned.
		if (AccountPayByCardActivity.activities != null) {
			AccountPayByCardActivity.activities.remove(this);
		}
		super.onDestroy();
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.j7_btn_back) {
			this.finish();
		}else if(id == R.id.j7_btn_refresh){
			// The refresh button is hidden, and the dialog created in onCreate is shown again
			// while the list is fetched once more.
			refreshButton.setVisibility(View.GONE);
			loadingDialog.show();
			requestCardInfo();
		}
	}
}
