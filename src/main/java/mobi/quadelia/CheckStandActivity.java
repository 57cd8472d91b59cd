/*
 * Checkout screen that shows the account, the product and its price, fetches the user's lejuan
 * balance and lets the user pay with a pay password. onCreate reads the order from the launching
 * Intent's extras and registers accountListener with the shared AccountManager. onStart asks for a
 * pay password if none is stored, and onResume applies the loading state, which requests the
 * balance. The package-visible static helpers take the activity explicitly and set balanceEnough
 * or payInFlight, post text to uiHandler, or start PayService with the order. The listener is
 * unregistered in onDestroy.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.PayListener;
import mobi.quadelia.service.PayService;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.ChargePwdDialog;
import mobi.quadelia.widget.CustomServiceBar;
import mobi.quadelia.widget.ModifyPasswordDialog;

/**
 * All buttons registered in onCreate share this one listener, so every click is dispatched by view
 * id in onClick.
 */
public class CheckStandActivity extends Activity implements android.view.View.OnClickListener{
	
	ProgressDialog loadingDialog;//提示刷新数据
	
	Context context;//上下文对象
	
	private TextView accountDetail;//用户帐号
	
	TextView lejuanDetail;//乐券
	
	private TextView merchantDetail;//商品详情Textview或者使用EditText

	TextView payGoingText;//购买结果
	
	Button payButton;//购买
	
	Button refreshButton; //刷新乐券余额
	
	private TextView moneyDetail;//金额
	
	RelativeLayout lessLejuanLayout;// 乐券余额不足layout
	/**
	 * Filled from AppUtils in onCreate and handed to CustomServiceBar, which builds the channel
	 * bar added to the root layout.
	 */
	public int channelType = 0;
	private CustomServiceBar channelPanel;
	private Button chargeButton;//充值按钮
	
	/* 接收Intent对象的数据：订单号、商户提交计费的商品信息(名称、描述、价格) */
	String orderSerial;
	String productName;
	String productDesc;
	/**
	 * Shown in moneyDetail through the j7_amount_lejuan format and compared against the balance in
	 * updateBalanceState, so it must use the same unit as the balance.
	 */
	int productPrice;
	int productId;
	
	//支付结果状态码
	int lastStatus;
	int statusPending = 13;
	int statusProcessing = 14;
	
	int statusCancelled = 10;
	int statusFailed = 9;
	int statusTimeout = 11;
	
	/**
	 * While false, pressing back stores the "Cancel" flag in egame_preference before finishing.
	 */
	boolean cancelled = false;//支付状态
	/**
	 * Set through markPayInFlight; while true, a pay click only shows a toast and applyState hides
	 * the pay button.
	 */
	boolean payInFlight = false;	//是否正在支付
	
	boolean balanceEnough = false; //是否乐券余额足够
	
	/**
	 * Holds the last value passed to applyState; the three state constants below are the only
	 * values applyState acts on.
	 */
	private int currentState = 0;//当前状态
	
	private int stateLoading = 1; //正在获取乐券余额
	
	private int stateRefreshing = 2;//正在刷新乐券余额
	
	private int stateInsufficient = 3;//乐券金额不足
	
	//SharePreferences
	private SharedPreferences prefs;
	
	//支付密码设置的模块
	private ModifyPasswordDialog passwordDialog;
	
	//监听余额返回消息
	private AccountManager accountManager;
	
	/**
	 * Created at field initialisation with this activity, so the same instance can be registered
	 * in onCreate and removed in onDestroy.
	 */
	PayListener accountListener = new CheckStandPayCallback(this);
	
	private TextView promptText;
	
	/**
	 * Receives the messages built by sendUiMessage; its handling lives in CheckStandHandler.
	 */
	Handler uiHandler = new CheckStandHandler(this);
	
	//输入密码支付Dialog
    private ChargePwdDialog confirmDialog;
    
    private Button backButton;
    
	/**
	 * Records the state, disables the buttons for the known states, and then, whatever the state,
	 * blanks the balance text and asks AccountManager for a fresh balance. Even stateInsufficient
	 * triggers a new balance request.
	 */
	private void applyState(int state)
	{
		currentState = state;
		if (currentState == stateLoading)
		{ // 正在获取乐券余额
			payButton.setEnabled(false);
			refreshButton.setEnabled(false);
			loadingDialog.show();
		} else if (currentState == stateRefreshing)
		{ // 正在刷新乐券余额
			payButton.setEnabled(false);
			refreshButton.setEnabled(false);
			Toast.makeText(context, R.string.j7_refresh_balance, Toast.LENGTH_SHORT).show();
		} else if (currentState == stateInsufficient)
		{ // 乐券金额不足
			refreshButton.setEnabled(false);
			payButton.setEnabled(false);
		}

		// An in-flight payment keeps the pay button hidden on every state change, so the user
		// cannot start a second payment.
		if (payInFlight) {
			payButton.setVisibility(View.INVISIBLE);
		}
		// The dashes stand in the balance field until the balance reply arrives through
		// accountListener.
		lejuanDetail.setText("------");
		accountManager.getBalance();// 获取账户乐券余额
	}
	
	/* 根据余额与商品价格判断乐券是否足够 */
	static void updateBalanceState(CheckStandActivity activity, int balance, int price)
	{
		// Equality counts as enough: balance 100 with price 100 gives true, while 99 gives false
		// and routes the next pay click to the insufficient branch.
		activity.balanceEnough = balance >= price;
	}
	
	/* 通过uiHandler发送带文字的消息 */
	static void sendUiMessage(CheckStandActivity activity, int what, String text)
	{
		// obtainMessage ties the message to uiHandler, so sendToTarget delivers it on that
		// handler's thread, with the text under the key "msg".
		Message message = activity.uiHandler.obtainMessage();
		message.what = what;
		Bundle bundle = new Bundle();
		bundle.putCharSequence("msg", text);
		message.setData(bundle);
		message.sendToTarget();
	}
	
	/* 启动支付服务，传入订单信息与支付密码 */
	static void startPayService(CheckStandActivity activity, String chargePwd)
	{
		// The extra keys match the names onCreate reads from its own Intent, with the entered pay
		// password added as "chargePwd".
		Intent intent = new Intent(activity, PayService.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderSerial", activity.orderSerial);
		bundle.putString("productName", activity.productName);
		bundle.putString("productDesc", activity.productDesc);
		bundle.putInt("productId", activity.productId);
		bundle.putInt("productPrice", activity.productPrice);
		bundle.putString("chargePwd", chargePwd);
		intent.putExtras(bundle);
		activity.startService(intent);
	}
	
	/*是否已设置支付密码*/
    private boolean hasPayPassword()
    {
    	// A missing key yields the default 0, so a fresh install counts as having no pay password.
    	return prefs.getInt("isPayPwd", 0) == 1;
    }
    
	/**
	 *  弹出密码设置
	 * */
	private void showPasswordDialog(){
		// A new dialog is built on each call, and its result goes to CheckStandSwitchListener.
		passwordDialog = new ModifyPasswordDialog(CheckStandActivity.this);
		passwordDialog.setResultCallback(new CheckStandSwitchListener(this));
		passwordDialog.show();
	}
	
	/* 标记为正在支付 */
	static void markPayInFlight(CheckStandActivity activity)
	{
		activity.payInFlight = true;
	}
	
	
	/* 操作 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.j7_btn_back: {
			CheckStandActivity.this.finish();
			break;
		}
			
		case R.id.j7_btn_pay:
			// The password check comes first, so without a stored password the balance is not
			// consulted at all.
			if (!hasPayPassword())
			{
				showPasswordDialog();//No pay password-->set pay password
			} else if(balanceEnough)
			{
				// Guards against a second request while one is running; otherwise the password
				// dialog is shown and its result goes to CheckStandPayRequestListener.
				if (payInFlight) {
					Toast.makeText(context, R.string.j7_pay_request_processing, Toast.LENGTH_SHORT)
						.show();
				} else {
					confirmDialog = new ChargePwdDialog(context);
					confirmDialog.setListener(new CheckStandPayRequestListener(this));
					confirmDialog.show();
				}

			}else{//金额不足的状态
				
				// Disables both buttons and re-requests the balance before telling the user it is
				// too low.
				applyState(stateInsufficient);
				Toast.makeText(context, R.string.j7_balance_not_enough_prompt, Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.j7_btn_refresh:
			// Disables the buttons, shows a toast and re-requests the balance through applyState.
			applyState(stateRefreshing);//刷新乐券余额
			break;
			
		case R.id.j7_signoff://在此为充值按钮的id
			// Opens the card recharge screen; onResume will reload the balance when this screen
			// returns.
			startActivity(new Intent(this, AccountPayByCardActivity.class));// 充值乐券
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_checkstand);
		
		context = CheckStandActivity.this;
		
		channelType = AppUtils.getChannelType(this);
		
		//SharePreferences初始化
	    prefs = this.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
	    
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setTitle(R.string.j7_checkstand_title);
		loadingDialog.setMessage(context.getResources().getString(R.string.j7_checkstand_title));
		// The dialog can be dismissed with back; it is shown here and again by
		// applyState(stateLoading) in onResume.
		loadingDialog.setCancelable(true);
		loadingDialog.show();

		// 给AccountManager注册一个回调接口
		accountManager = AccountManager.getInstance(this);
		// Registered before onResume issues the first getBalance call, so that call's reply can
		// reach accountListener.
		accountManager.addRegisterListener(accountListener);
		
		 // 获取订单号、商品名称、商品描述、商品价格
	    Bundle extras = getIntent().getExtras();
	    // These keys are the same ones startPayService writes when it passes the order on to
	    // PayService.
	    orderSerial = extras.getString("orderSerial");
	    productName = extras.getString("productName");
	    productDesc = extras.getString("productDesc");
	    productPrice = extras.getInt("productPrice");
	    productId = extras.getInt("productId");
	    
	    //渠道栏
	    LinearLayout root =(LinearLayout)findViewById(R.id.j7_root);
	    channelPanel = new CustomServiceBar(context, channelType);
	    root.addView(channelPanel.getBar());
	    
	    //乐券余额不足Layout
	    lessLejuanLayout = (RelativeLayout)findViewById(R.id.j7_layout_less_lejuan);
	    
	    //计费页面标题
		TextView catalogName = (TextView) findViewById(R.id.j7_catalog_name);
		catalogName.setText(getString(R.string.j7_checkstand));
		
		//用户帐号
		accountDetail = (TextView)findViewById(R.id.j7_txt_account_detail);
		
		lejuanDetail = (TextView)findViewById(R.id.j7_txt_lejuan_detail);	
		
		moneyDetail = (TextView)findViewById(R.id.j7_txt_money_detail);
			
		
		//商品名称
		merchantDetail = (TextView)findViewById(R.id.j7_txt_merchant_detail);
		
		//支付结果
		payGoingText = (TextView)findViewById(R.id.j7_txt_pay_going);
	
		
		//购买按钮
		payButton = (Button)findViewById(R.id.j7_btn_pay);
		
		//刷新按钮
		refreshButton = (Button)findViewById(R.id.j7_btn_refresh);
		
		chargeButton = (Button)findViewById(R.id.j7_signoff);
		chargeButton.setText(getResources().getString(R.string.j7_charge_btn));
		chargeButton.setPadding(14, 0, 14, 0);
		chargeButton.setVisibility(View.VISIBLE);
		chargeButton.setOnClickListener(this);
		
		refreshButton.setOnClickListener(this);
		
		backButton = (Button)findViewById(R.id.j7_btn_back);
		backButton.setOnClickListener(this);
		
		payButton.setOnClickListener(this);
				
		promptText = (TextView)findViewById(R.id.j7_txt_promt);
		//使用spannable实现html分段加样式
    	String temp1 = getString(R.string.j7_lejuan_insufficient);
    	String temp2 = getString(R.string.j7_lejuan_charge);
    	String temp3 = temp1+temp2;

    	SpannableString spanText= new SpannableString(temp3);
    	// Only the second string, from temp1.length() to the end, becomes the clickable link. For
    	// example, with a 10-character prompt and a 4-character link, the span covers indices 10
    	// to 14.
    	spanText.setSpan(new CardPayLinkSpan(this), temp1.length(), temp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	promptText.setText(spanText);
    	promptText.setClickable(true);
        // LinkMovementMethod is what routes touches in the TextView to the span; without it the
        // link text would not respond.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
        
		//接收到intent设值应用详情
		accountDetail.setText(accountManager.getUserName());
		
		// The price is substituted into the j7_amount_lejuan format string.
		moneyDetail.setText(String.format(context.getResources().getString(R.string.j7_amount_lejuan),productPrice));
		merchantDetail.setText(productName);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// AccountManager comes from getInstance and outlives this screen, so the listener holding
		// this activity is removed here.
		accountManager.removeRegisterListener(accountListener);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// The first back press only closes an open channel popup; the next one leaves the
				// screen.
				if (channelPanel.isPopupShowing())
				{
					channelPanel.dismissPopup();
				}
				else
				{
					if (!cancelled) {
						// 取消标志位
						SharedPreferences prefs = this.getSharedPreferences("egame_preference",
								Context.MODE_PRIVATE);
						// commit writes the flag synchronously before finish runs.
						prefs.edit().putBoolean("Cancel", true).commit();
					}
					
					this.finish();
				}
			}
			break;
			default: {
				// Returning false lets the system handle every key except back.
				b = false;
			}
		}
		return b;
	}
	
	@Override
	protected void onResume() 
	{
		// Runs each time the screen comes to the foreground, so the balance is reloaded after
		// returning from recharge or password screens.
		applyState(stateLoading);
		super.onResume();
	}

    
    @Override
    protected void onStart()
    {   
    	// onStart runs before onResume, so the password dialog is created before the loading state
    	// shows its dialog.
    	if (!hasPayPassword())
    	{
    		showPasswordDialog();//No pay password-->set pay password
    	}
    	super.onStart();
    }
    
	@Override
	protected void onStop()
	{
		// Closes the channel popup before the activity is hidden.
		if (channelPanel.isPopupShowing())
		{
			channelPanel.dismissPopup();
		}
		super.onStop();
	}

}
