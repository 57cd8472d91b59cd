/*
 * Reads startup switches from app info properties and keeps one shared instance that holds a
 * context and a screen orientation flag. Static checks turn property strings into booleans or an
 * environment code. Instance methods take a channel tag from the batch id and apply the stored
 * orientation to an activity. The flag is written with setOrientation and later applied by
 * isOrientation(Activity), both through the shared instance.
 */
package mobi.quadelia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.util.AppUtils;

/**
 * 
 * 负责 应用启动时 的初始数据
 * 
 * 
 */
public class J7Control {
	/**
	 * Shared instance, created on the first getIntence call and reused after that.
	 */
	private static J7Control j7Control;
	private Context context;
	// orientation == false 表示 横屏 =true 表示竖屏
	private boolean orientation = false;

	public J7Control(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Every call replaces the stored context, so the instance holds the application context of the
	 * latest caller, not the context passed at creation.
	 */
	public static J7Control getIntence(Context context) {
		if (j7Control == null) {
			j7Control = new J7Control(context);
		}
		j7Control.setContext(context);
		return j7Control;
	}

	public void setContext(Context context) {
		// A null context is kept as null; otherwise only the application context is stored, so no
		// activity is referenced.
		this.context = context == null ? null : context.getApplicationContext();
	}

	/**
	 * 调用提示框
	 * 
	 * @return promptId 不为 "0" 时返回 true
	 */
	public boolean isPrompt() {
		String promptId = AppUtils.getAppInfoProperty("promptId");
		// Only the exact string "0" turns the prompt off; a null or any other value returns true.
		if ("0".equals(promptId)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 配置允许时获取用户名
	 * 
	 * @return isGetName 为 "1" 时返回用户名，否则返回 null
	 */
	public static String isGetName(AccountManager accountMng) {
		String userName = null;
		String isGetName = AppUtils.getAppInfoProperty("isGetName");
		// The account manager is read only when the flag is "1", so it is never touched otherwise.
		if ("1".equals(isGetName)) {
			userName = accountMng.getUserName();
		}
		return userName;
	}

	/**
	 * 
	 * 获取渠道标识（批次号最后一个 "_" 之后的部分）
	 * 
	 * @return 渠道标识
	 */
	public String isLoginChannel() {
		String channelStr = "";
		String batchId = AppUtils.getBatchId(context);
		// Example: in batch id "abc_x_42" the last underscore is at index 5, giving "42"; with no
		// underscore lastIndexOf gives -1, so the whole id is returned.
		channelStr = batchId.substring(batchId.lastIndexOf("_") + 1,
				batchId.length());

		return channelStr;
	}

	/**
	 * 判断横竖屏幕
	 * 
	 * @param context
	 * @param flag
	 */
	public void setOrientation(Context context, boolean flag) {
		// Writes the flag on the shared instance from getIntence, which need not be this object,
		// and also resets that instance's context.
		getIntence(context).setOrientation(flag);
	}

	public void setOrientation(boolean flag) {
		this.orientation = flag;
	}

	public boolean isOrientation() {
		return orientation;
	}

	/**
	 * 设置是否竖屏 false 横屏 true 竖屏
	 * 
	 * @param activity
	 */
	public void isOrientation(Activity activity) {
		try {
			// Full screen is requested before the orientation is chosen; any exception is printed
			// and swallowed so the caller carries on.
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Reads the flag from the shared instance: true gives portrait, false (the default)
			// gives landscape.
			if (getIntence(activity).isOrientation()) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 线上 1 测试环境 2 研发环境
	 * 
	 * @return 环境标识
	 */
	public static int isTest() {
		int flag = 0;
		String isTest = AppUtils.getAppInfoProperty("isTest");
		// Any value other than "1" or "2", including null, leaves the result at 0.
		if ("1".equals(isTest)) {
			flag = 1;
		} else if ("2".equals(isTest)) {
			flag = 2;
		}
		return flag;
	}

	/**
	 * 是否需要打log
	 * 
	 * @return isOutPut 为 "1" 时返回 true
	 */
	public static boolean isOutPut() {
		String isOutPut = AppUtils.getAppInfoProperty("isOutPut");
		boolean flag = false;
		if ("1".equals(isOutPut)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 是否需要打更新测试
	 * 
	 * @return isUpdateTest 为 "1" 时返回 true
	 */
	public static boolean isUpdateTest() {
		String isUpdateTest = AppUtils.getAppInfoProperty("isUpdateTest");
		boolean flag = false;
		if ("1".equals(isUpdateTest)) {
			flag = true;
		}
		return flag;
	}

}
