/*
 * Bridges the game to the J7GameCenter SDK through static calls: init sets the orientation and
 * starts the SDK, and the login, switch-account, pay and exit entry points each hand the SDK a
 * listener. Successful logins and payments become Messages (what 23, 22 or 21) posted to EvtaRix's
 * handler, with string or int extras. setMainActivity must run before startPay, saveSerial or
 * getSerial, because each of them reaches the SDK or SharedPreferences through the stored
 * activity. Status 3 from init, login or exit always ends in MainMidlet.stopGc().
 */
package com.lorlazo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.evtaRix.EvtaRix;

import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.sdk.J7Order;
import mobi.quadelia.sdk.OnExitProcessListener;
import mobi.quadelia.sdk.OnInitProcessListener;
import mobi.quadelia.sdk.OnLoginProcessListener;
import mobi.quadelia.sdk.OnPayProcessListener;
import mobi.quadelia.sdk.OnSignoffProcessListener;

import util.MainMidlet;

/**
 * Static wrapper around the J7GameCenter singleton; SDK results reach the game as messages posted
 * to EvtaRix's handler.
 */
public class Joy7Entrance {
	public static final int JOY7_APPID = 128;
	/**
	 * Static and shared by every method here; it stays null until setMainActivity is called.
	 */
	static Activity main_activity;

	public static void setMainActivity(Activity activity) {
		main_activity = activity;
	}

	public static Activity getMainActivity() {
		return main_activity;
	}

	/** 初始化SDK */
	public static void init(Context context) {
		// 初始化SDK的屏幕方向
		J7GameCenter.getInstance().setOrientation(context, true);
		// The app id passed to initSDK comes from the SDK itself, not from JOY7_APPID, which is
		// used only for the game-introduction screens.
		int appid = J7GameCenter.getInstance().getAppId();
		// 初始化SDK
		J7GameCenter.getInstance().initSDK(context, initListener,
				signoffListener, appid, 0);
	}

	static OnInitProcessListener initListener = new OnInitProcessListener() {

		@Override
		public void finishInitProcess(int statusCode, int arg1) {

			// Only status 3 is acted on; every other init status, including 0, is ignored here.
			switch (statusCode) {
			case 3:
				MainMidlet.stopGc();
				break;

			default:
				break;
			}

		}
	};

	static OnSignoffProcessListener signoffListener = new OnSignoffProcessListener() {

		@Override
		public void finishSignoffProcess(int arg0, Object arg1) {

		}
	};

	// 登陆
	public static void startLogin(Context context) {
		J7GameCenter.getInstance().login(context, true, loginListerner);
	}


	private static OnLoginProcessListener loginListerner = new OnLoginProcessListener() {

		@Override
		public void finishLoginProcess(int statusCode, int userId,
				String userName, String sessionId) {
			// setTitle runs for every login result before the status is examined, so it also runs
			// when the login fails.
			MainMidlet.setTitle();
			switch (statusCode) {

			case 0:
				// Success posts what 23 with both ids as strings. String concatenation turns a
				// null sessionId into the text "null" and an int userId such as 1024 into "1024".
				Message msg = EvtaRix.getIns().getHandler().obtainMessage(23);
				Bundle data = new Bundle();
				data.putString("Joy7Sid", sessionId + "");
				data.putString("Joy7Uid", userId + "");
				msg.setData(data);
				EvtaRix.getIns().getHandler().sendMessage(msg);
				break;
			case 3:
				MainMidlet.stopGc();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Carries the same success payload as loginListerner but posts what 22, and has no setTitle
	 * call or stopGc branch, so a startServers login can be told apart from a startLogin or
	 * switch-account one by the message code.
	 */
	private static OnLoginProcessListener serverListerner = new OnLoginProcessListener() {

		@Override
		public void finishLoginProcess(int statusCode, int userId,
				String userName, String sessionId) {
			switch (statusCode) {

			case 0:
				Message msg = EvtaRix.getIns().getHandler().obtainMessage(22);
				Bundle data = new Bundle();
				data.putString("Joy7Sid", sessionId + "");
				data.putString("Joy7Uid", userId + "");
				msg.setData(data);
				EvtaRix.getIns().getHandler().sendMessage(msg);
				break;

			default:
				break;
			}
		}
	};
	
	// startServers：仅仅起到login的作用
	public static void startServers(Context context) {
		J7GameCenter.getInstance().login(context, true, serverListerner);
	}

	public static int startPay(Context context, J7Order order, final String serial , final int num) {
		// The payment screen opens on the stored main activity. The returned int is enterPay's
		// immediate result, while the listener reports the outcome later.
		int error = J7GameCenter.getInstance().enterPay(getMainActivity(),
				order, new OnPayProcessListener() {
					@Override
					public void finishPayProcess(int reqCode) {
						switch (reqCode) {
						case 0:
							// The serial is saved before what 21 is posted, so a handler of that
							// message can already read it back with getSerial.
							saveSerial(serial);
							Bundle data = new Bundle();
							data.putString("serial", serial);
							data.putInt("num", num);
							Message msg = EvtaRix.getIns().getHandler().obtainMessage(21);
							msg.setData(data);
							EvtaRix.getIns().getHandler().sendMessage(msg);
							break;

						default:
							break;
						}
					}
				});
		return error;
	}

	public static void saveSerial(String Serial) {
		SharedPreferences.Editor editor = getMainActivity()
				.getSharedPreferences("joy7_modao", 0).edit();
		editor.putString("serial", Serial);
		editor.commit();
	}

	public static String getSerial() {
		// Returns "" when no serial has been saved yet.
		return getMainActivity().getSharedPreferences("joy7_modao", 0)
				.getString("serial", "");
	}

	public static void goExitConfirm(Context mContext) {
		J7GameCenter.getInstance().exitGame(mContext,
				new OnExitProcessListener() {

					@Override
					public void finishExitProcess(int statusCode, int arg1) {

						switch (statusCode) {
						case 3:
							MainMidlet.stopGc();
							break;
						default:
							break;
						}

					}
				});
	}
	
	// joy7视图我的账户界面
	public static void goMyAccounts(Context mContext) {
		J7GameCenter.getInstance().enterUserAccount(mContext, 0);
	}
	
	// joy7整个游戏平台
	public static void goJoy7Center(Context mContext) {
		J7GameCenter.getInstance().enterGameIntroduce(mContext, JOY7_APPID,
				"仙魔奇侠OL", 0);
	}
	
	// 是否已经登陆过
	public static boolean isLogined(Context mContext) {
		return J7GameCenter.getInstance().isLogined(mContext);
	}
	
	// switchLogin开始
	public static void startSwitchLogin(Context mContext) {
		// Reuses loginListerner, so a successful account switch posts the same what 23 message
		// that startLogin does.
		J7GameCenter.getInstance().switchAccount(mContext, loginListerner);
	}
	
	public static J7GameCenter getJoy7Instance(){
		return J7GameCenter.getInstance();
	}

	// 登录成功后进入我的账户界面
	private OnLoginProcessListener loginToAccListerner = new OnLoginProcessListener() {

		@Override
		public void finishLoginProcess(int statusCode, int sessionId, String accountId, String accountName) {
			switch (statusCode) {
			case 0:
				J7GameCenter.getInstance().enterUserAccount(
						Joy7Entrance.getMainActivity(), 0);
				break;
			default:
				break;
			}
		}
	};

	// 登录成功后进入游戏介绍界面
	private OnLoginProcessListener loginToCenterListerner = new OnLoginProcessListener() {

		@Override
		public void finishLoginProcess(int statusCode, int sessionId, String accountId, String accountName) {
			switch (statusCode) {
			case 0:
				J7GameCenter.getInstance().enterGameIntroduce(getMainActivity(),
						JOY7_APPID, "仙侠世界OL", 0);
				break;

			default:
				break;
			}
		}
	};
}
