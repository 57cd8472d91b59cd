/*
 * Connects the game to the Downjoy client for login, member center, payment and lifecycle events,
 * and records each action through the account manager. init must run first, because it loads four
 * per-app credentials from string resources and creates both the account manager and the client.
 * Payment takes two steps: payToDL asks the server for an order and registers this object as the
 * order callback, then PureOrderInfo opens the payment dialog. The dialog's result goes to the pay
 * listener and the action record, and on success or cancel it is also reported to the server.
 */
package mobi.quadelia.sdk.dl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.InitListener;
import com.downjoy.LoginInfo;
import com.downjoy.util.Util;

import mobi.quadelia.galhttprequest.GalHttpRequest;
import mobi.quadelia.protocal.AccountManager;
import mobi.quadelia.protocal.dl.PureAccountManager;
import mobi.quadelia.sdk.J7Order;
import mobi.quadelia.sdk.OnPayProcessListener;
import mobi.quadelia.sdk.PureOrder;
import mobi.quadelia.util.EGameConstants;
import mobi.quadelia.util.EGameUtils;

/**
 * dl 渠道登录与支付
 * 
 * 
 */
public class DLUtils implements AccountManager.OrderInfoCallback {
	/**
	 * Shared instance; getIntence replaces its context on each call and stores it as given, unlike
	 * J7Control, which keeps the application context.
	 */
	private static DLUtils dlUtils = null;
	// 游戏dl 客户端
	private Downjoy downjoy;
	// 上下文
	private Context context;
	private PureAccountManager accountMng;
	// 支付监听
	private OnPayProcessListener payListener;
	// 下单加载提示
	private ProgressDialog payDialog = null;
	private String appOrderId = "";
	private String privateData = "";
	private String merchantId = "";
	private String appId = "";
	private String serverSeqNum = "";
	private String appKey = "";
	@SuppressWarnings("unused")
	private String productCurrency = "";

	public DLUtils(Context context) {
		super();
		this.context = context;
	}

	public static DLUtils getIntence(Context context) {
		if (dlUtils == null) {
			dlUtils = new DLUtils(context);
		}
		dlUtils.setContext(context);
		return dlUtils;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Each credential comes from a string resource named by a prefix followed by the app id
		// from app info, so every app id needs its own four entries.
		accountMng = PureAccountManager.getInstance(context
				.getApplicationContext());
		merchantId = context.getResources().getString(
				EGameUtils.findId(context, "j7_dl_merchant_Id_"
						+ EGameUtils.getAppInfo("appId"), "string"));
		appId = context.getResources().getString(
				EGameUtils.findId(context, "j7_dl_app_id_"
						+ EGameUtils.getAppInfo("appId"), "string"));
		serverSeqNum = context.getResources().getString(
				EGameUtils.findId(context, "j7_dl_server_seq_num_"
						+ EGameUtils.getAppInfo("appId"), "string"));
		appKey = context.getResources().getString(
				EGameUtils.findId(context, "j7_dl_app_key_"
						+ EGameUtils.getAppInfo("appId"), "string"));
		// 初始化

		downjoy = Downjoy.getInstance(context, merchantId, appId, serverSeqNum,
				appKey, new InitListener() {
					@Override
					public void onInitComplete() {
					}
				});

		// 登录状态设置是否允许显示dl客户端图标
		downjoy.showDownjoyIconAfterLogined(true);

	}

	/**
	 * 登录
	 */
	public void loginDL() {
		// 点登录，先统计
		accountMng.SDKActionRecord(1002);

		// The stored context is cast to Activity here, so the last getIntence call must have
		// passed an activity.
		downjoy.openLoginDialog((Activity) context,
				new CallbackListener<LoginInfo>() {

					@Override
					public void callback(int status,
							LoginInfo data) {
						// 2000 成功 2002 取消 2001 失败
						if (status == 2000 && (data != null)) {
							String umid = data.getUmid();// 用户ID
							String token = data.getToken();// 用户token

							// 登陆成功，发送umid+token到服务器
							// 再次统计开始验证
							accountMng.SDKActionRecord(1003);
							accountMng.sendDLToken(umid, token);

						} else if (status == 2002) {
							// 登陆取消
							accountMng.loginCancel();
							// 主动关闭登录
							accountMng.SDKActionRecord(1005);
						} else if (status == 2001) {
							// 登陆失败
							accountMng.loginFail();
							// 登录失败
							accountMng.SDKActionRecord(1004);
						}
					}

				});

	}

	/**
	 * 进入会员中心
	 */
	public void enterDLUserCenter() {
		accountMng.SDKActionRecord(1010);
		downjoy.openMemberCenterDialog(context);
	}

	/**
	 * 退出登录状态
	 */
	public void DLlogout() {
		downjoy.logout(context);
	}

	/**
	 * 支付
	 */
	public void payToDL(J7Order order, OnPayProcessListener requestTaskTemp) {
		// The listener and the order callback are stored before the request so that PureOrderInfo
		// can reach them when the order arrives.
		payListener = requestTaskTemp;
		accountMng.setOrderInfoCallback(this);
		productCurrency = order.getProductCurrency();
		// The dialog cannot be cancelled and stays up until PureOrderInfo dismisses it.
		payDialog = ProgressDialog.show(context, "", "请稍后...");
		payDialog.setCancelable(false);
		accountMng.getDLOrder(order.getProductId(),
				order.getProductPrice(), order.getSerial(),
				order.getDescription(), order.getProductCurrency());

	}

	/**
	 * 用于渠道支付
	 */
	public void payToDLDialog(DLOrder dlOrder) {
		if (Util.isLogined(context)) {
			// The amount arrives in hundredths: 650 becomes 6.5 for the payment dialog.
			float amount = dlOrder.getAmount() / 100.0f;
			// The private data serves as both the order id and the private data passed to the
			// dialog, and is kept for the later server report.
			String orderId = dlOrder.getPrivateData();
			privateData = dlOrder.getPrivateData();
			String productName = dlOrder.getProductName();
			// 统计打开支付
			accountMng.SDKActionRecord(1006);
			downjoy.openPaymentDialog(context, amount, productName,
					privateData, orderId, new CallbackListener<String>() {

						@Override
						public void callback(int state, String data) {
							// 2000 成功 2002 取消 2001 失败
							if (state == 2000) {
								// 支付成功
								if (payListener != null) {
									payListener.finishPayProcess(-10);
								}
								// 支付成功统计
								accountMng.SDKActionRecord(1007);
								appOrderId = data;
								String code = "0";
								String errorMsg = "";
								payToAppByDLCallBack(code, errorMsg);
							} else if (state == 2002) {
								if (payListener != null) {
									payListener.finishPayProcess(-1);
								}
								accountMng.SDKActionRecord(1009);
								appOrderId = data;
								String code = new StringBuilder(
										String.valueOf(1)).toString();
								String errorMsg = "";
								payToAppByDLCallBack(code, errorMsg);
							} else if (state == 2001) {
								if (payListener != null) {
									payListener.finishPayProcess(-3);
								}
								accountMng.SDKActionRecord(1008);
							}
						}
					});
		} else {
			// When the user is not logged in, no payment dialog opens and the listener gets -3,
			// the same code as a failure.
			Util.showToast(context, "您还没有登录...");
			if (payListener != null) {
				payListener.finishPayProcess(-3);
			}
		}

	}

	/**
	 * 将支付结果通知服务器
	 */
	public void payToAppByDLCallBack(String errorCode, String errorMsg) {
		// The query is appended to PAY_URL, which already ends with "&", and the custom type is
		// set to the dl tag.
		String paramUrl = EGameConstants.PAY_URL + "method="
				+ "payToAppByQihooCallBack" + "&errorCode=" + errorCode
				+ "&errorMsg=" + errorMsg + "&orderId=" + appOrderId
				+ "&privateData=" + privateData + "&customType="
				+ DLCustom.DL;

		GalHttpRequest request = GalHttpRequest.requestWithURL(context,
				paramUrl);
		// Caching is off, so every report goes out over the network; the reply text is only
		// logged.
		request.setCacheEnable(false);
		request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				Log.e("text", text);
			}
		});
	}

	/**
	 * 获取订单号回调
	 * 
	 * @param isSuccess
	 * @param pureOrder
	 * @param out
	 */
	@Override
	public void PureOrderInfo(boolean isSuccess, PureOrder pureOrder, String out) {
		// The dialog is dismissed first whatever the outcome; a failed order gives the listener -3
		// and opens no payment dialog.
		if (payDialog != null && payDialog.isShowing() == true) {
			payDialog.dismiss();
		}
		if (isSuccess) {
			// A successful order must be a DLOrder, or this cast throws.
			payToDLDialog((DLOrder) pureOrder);
		} else {
			if (payListener != null) {
				payListener.finishPayProcess(-3);
			}
		}
	}

	/**
	 * 客户端恢复时调用
	 */
	public void sendResume() {
		// The lifecycle hooks do nothing until init has created the client; resume also needs an
		// activity context.
		if (downjoy != null) {
			downjoy.resume((Activity) context);
		}
	}

	/**
	 * 客户端暂停时调用
	 */
	public void sendPause() {
		if (downjoy != null) {
			downjoy.pause();
		}
	}

	/**
	 * 客户端退出时调用
	 */
	public void sendExit() {
		if (downjoy != null) {
			// Exit logs out before it destroys the client.
			downjoy.logout(context);
			downjoy.destroy();
		}
	}
}
