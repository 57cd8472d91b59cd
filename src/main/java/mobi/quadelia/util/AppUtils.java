/*
 * Static helpers for the platform screens. They read the bundled appInfo.properties, query
 * installed packages and their versions, read device and SIM identifiers, check network state,
 * measure the screen and keep the pending download count in the preferences file named by
 * AppConfig.PREFERENCE_NAME. Several lookups catch their checked exceptions, print the stack trace
 * and return a default ("" or 0) instead of throwing. AppConfig calls getAppInfoProperty and
 * getSdCardPath during its own class initialization. A run of short methods near the end forwards
 * to the earlier helpers under other names. The static state shared between calls is the cached
 * resolution string and one reused DisplayMetrics object.
 */
package mobi.quadelia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import mobi.quadelia.R;
import mobi.quadelia.sdk.J7Control;
import mobi.quadelia.net.NetworkType;
import mobi.quadelia.model.LocalApp;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	
	/**
	 * Reused by getScreenHeight. Each call refills it from the display before reading
	 * heightPixels.
	 */
	private static  DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Empty until getScreenResolution first runs. After that it holds the first width*height
	 * string computed.
	 */
	private static String screenResolution="";

	/**
	 * AppConfig.MEMORY calls this during class initialization to build its directory path.
	 */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 格式化字节为含单位的字符串
	 * @param size 以byte为单位的字节数
	 * @return 带单位的格式化字符串
	 */
	public static String formatSize(int size) {
		String fileSizeString = "";
		// Below 1 MiB, integer division truncates to whole KB. For example, 1536 gives "1KB" and
		// 1023 gives "0KB".
		if (size < 1024 * 1024) {
			fileSizeString = new Integer(size / 1024).toString() + "KB";
		} else {
			// The float quotient is rounded half-up to two decimals. Float.toString drops trailing
			// zeros, so 1572864 gives "1.5MB" and 1048576 gives "1.0MB".
			BigDecimal decimal = new BigDecimal(size / (1024 * 1024f));
			float f1 = decimal.setScale(2, BigDecimal.ROUND_HALF_UP)
					.floatValue();
			fileSizeString = new Float(f1).toString() + "MB";
		}
		return fileSizeString;
	}

	/**
	 * 去掉最后一个#及其后的内容
	 */
	public static String parseVersionName(String stringVersion) {
		// For example, "2.1#35" gives "2.1". A string with no # is returned unchanged.
		if (stringVersion.lastIndexOf("#") != -1) {
			stringVersion = stringVersion.substring(0,
					stringVersion.lastIndexOf("#"));
		}
		return stringVersion;
	}

	/**
	 * 安装apk
	 * 
	 * @param ctx
	 * @param f
	 */
	public static void install(Context ctx, File f) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a Context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * 启动应用程序
	 * 
	 * @param ctx
	 * @param pkgName
	 */
	public static void launchApp(Context ctx, String pkgName) {
		PackageManager pm = ctx.getPackageManager();
		Intent intent = new Intent();
		try {
			// Any exception from the lookup or from startActivity is printed and swallowed, so the
			// caller gets no signal that the launch failed.
			intent = pm.getLaunchIntentForPackage(pkgName);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断两个毫秒值差是否为0到1秒
	 * 
	 * @param date1
	 *            毫秒值1
	 * @param date2
	 *            毫秒值2
	 * @return true:0到1秒,false:other
	 */
	public static boolean isFastClick(long date1, long date2) {
		long diff = date2 - date1;
		// Both bounds are strict. With date1 1000: date2 1500 gives true, while 1000 (diff 0),
		// 2000 (diff 1000) and 900 (negative) give false.
		if (0 < diff && diff < 1000) {
			return true;
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which is reported as unavailable.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		} else {
			// Checks availability, not connection. isWifiConnected below also requires isConnected
			// and the Wi-Fi type.
			return networkInfo.isAvailable();
		}
	}

	/**
	 * 同步服务器过来的versionCode转int版本信息
	 * 
	 * @param stringVersion
	 *            最后一个#之后为版本号
	 * @return
	 */
	public static int parseVersionCode(String stringVersion) {
		int intVerCode = 0;
		try {
			// Parses the text after the last #. For example, "2.1#35" gives 35. With no #,
			// lastIndexOf is -1, so the whole string is parsed. Unparsable or null input falls
			// into the catch, and the result stays 0.
			intVerCode = Integer
					.valueOf(stringVersion.substring(
							stringVersion.lastIndexOf("#") + 1,
							stringVersion.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intVerCode;
	}

	/**
	 * 获取手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getJsonString(JSONObject json, String index) {
		String result = "";
		try {
			// A missing key gives "". A JSONException while reading also leaves "".
			if (json.has(index)) {
				result = json.getString(index);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public static int getJsonInt(JSONObject json, String index) {
		int result = 0;
		try {
			// A missing key, or a value getInt cannot turn into a number, leaves the result at 0.
			if (json.has(index)) {
				result = json.getInt(index);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 卸载程序
	 * 
	 * @param ctx
	 * @param pkgName
	 */
	public static void uninstallApp(Context ctx, String pkgName) {
		// ACTION_DELETE needs the package: scheme URI to identify which app the system uninstall
		// screen should show.
		Uri packageUri = Uri.parse("package:" + pkgName);
		ctx.startActivity(new Intent(Intent.ACTION_DELETE, packageUri));
	}

	public static boolean isNetType6(Context context) {
		return NetworkType.getNetworkType(context) == 6;
	}

	public static void debugLog() {
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @return
	 */
	public static String getSdkVersion() {
		return Build.VERSION.SDK;
	}

	/**
	 * 获取应用程序版本
	 * 
	 * @param packageName
	 * @return
	 */
	public static String getInstalledVersionName(Context ctx, String packageName) {
		String version = "";
		PackageInfo packageInfo = null;
		PackageManager packageManager = ctx.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays "" when the package is not installed, because NameNotFoundException left
		// packageInfo null.
		if (packageInfo != null) {
			version = packageInfo.versionName;
		}
		return version;
	}

	public static int getInstalledVersionCode(Context ctx, String packageName) {
		int code = 0;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_CONFIGURATIONS);
			// Skipped when the package is not found, so the result is 0.
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 读取Assets中appInfo.properties配置信息
	 * 
	 * @param key
	 * @return
	 */
	public static String getAppInfoProperty(String key) {
		// A new Properties object is loaded on every call. Nothing is cached, so each AppConfig
		// URL rebuild reads the file again.
		Properties properties = new Properties();
		String value = "";
		// Loaded as a classpath resource through this class's loader, not through an Android
		// AssetManager.
		InputStream inputStream = AppUtils.class
				.getResourceAsStream("/assets/appInfo.properties");
		// A missing file gives "". A file without the key gives null from getProperty below.
		// Callers such as AppConfig.init test for both.
		if (inputStream == null) {
			return value;
		}
		try {
			properties.load(inputStream);
			value = properties.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closed in finally, so the stream is released even when load throws.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	/**
	 * 获取通用设备标识
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getDeviceId(Context ctx) {
		TelephonyManager manager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	/**
	 * 获取批次号
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getBatchId(Context ctx) {
		// Read from the app's string resources, so the value can differ per build.
		return ctx.getResources().getString(R.string.j7_batch_id);
	}
	
	/**
	 * 获取试玩乐券游戏
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getGameLejuan(Context ctx) {
		return ctx.getResources().getString(R.string.j7_game_lejuan);
	}

	public static String getAndroidId(Context ctx) {
		String id = Settings.System.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id;
	}

	/**
	 * 获取Sim卡Id
	 * 
	 * @param ctx
	 * @return simId,simId2
	 */
	public static Map getSimSerialInfo(Context ctx) {
		Map map = new HashMap();
		TelephonyManager manager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simId = manager.getSimSerialNumber();

		String simId2 = "";
		try {
			// 通过反射获取第二张卡的信息,不支持时为空
			Method method = TelephonyManager.class.getMethod("getSimSerialNumberGemini", int.class);
			simId2 = (String)method.invoke(manager, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The map always has both keys, simId and simId2. Either value may be null when the
		// telephony call returns none.
		map.put("simId", simId);
		map.put("simId2", simId2);
		return map;
	}

	/**
	 * 获取Sim卡imsi
	 * 
	 * @param ctx
	 * @return imsi,imsi2
	 */
	public static Map getSimInfo(Context ctx) {
		Map map = new HashMap();
		TelephonyManager manager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi1 = manager.getSubscriberId();

		String imsi2 = "";
		try {
			// 通过反射获取第二张卡的信息,不支持时为空
			Method method = TelephonyManager.class.getMethod("getSubscriberIdGemini", int.class);
			imsi2 = (String)method.invoke(manager, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("imsi", imsi1);
		map.put("imsi2", imsi2);
		return map;
	}

	/**
	 * 获取分辨率
	 */
	public static String getScreenResolution(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;// 宽度
		int screenHeight = metrics.heightPixels;
		// The string is built on the first call and reused afterwards. Later calls return the
		// first width*height even if the metrics change.
		if (screenResolution.length() == 0)
			screenResolution = screenWidth + "*" + screenHeight;

		return screenResolution;
	}
	public static int getScreenHeight(Activity ctx){
		int heightPixels = 0;
		// A null activity gives 0 without touching the shared displayMetrics.
		if(ctx!=null){
			ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			heightPixels = displayMetrics.heightPixels;
		}
		return heightPixels;
	}

	/**
	 * 获取新下载数量
	 * 
	 * @param ctx
	 * @return
	 */
	public static int getPendingCount(Context ctx) {
		SharedPreferences preference = ctx.getSharedPreferences(
				AppConfig.PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Defaults to 0 when nothing has been stored under newDownloadNum yet.
		return preference.getInt("newDownloadNum", 0);
	}

	/**
	 * 重置新下载数量
	 * 
	 * @param ctx
	 */
	public static void clearPendingCount(Context ctx) {
		SharedPreferences preference = ctx.getSharedPreferences(
				AppConfig.PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the count is persisted before this method returns.
		preference.edit().putInt("newDownloadNum", 0).commit();
	}

	/**
	 * 获取已安装应用列表
	 * 
	 * @param ctx
	 * @return
	 */
	public static List getInstalledApps(Context ctx) {
		List dataList = new ArrayList();
		PackageManager pm = ctx.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			LocalApp localApp = new LocalApp();
			localApp.packageName = packageInfo.packageName;
			localApp.versionName = packageInfo.versionName;
			localApp.versionCode = packageInfo.versionCode;
			// A zero FLAG_SYSTEM bit marks a user-installed app. Every package is still added,
			// with userApp telling the two kinds apart.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// 非系统应用
				localApp.userApp = true;
			} else {
				localApp.userApp = false;
			}
			// 加入到数组
			dataList.add(localApp);
		}
		return dataList;
	}


	public static void logDebug() {
	}

	public static void logError() {
	}

	public static void logClick() {
	}

	public static boolean isQuickClick(long date1, long date2) {
		// Same result as isFastClick.
		return isFastClick(date1, date2);
	}

	public static int getInt(JSONObject json, String index) {
		return getJsonInt(json, index);
	}

	public static String getString(JSONObject json, String index) {
		// Same result as getJsonString.
		return getJsonString(json, index);
	}

	/**
	 * 读取 appInfo.properties 中的文字
	 */
	public static String getString(String key) {
		// Same lookup as getAppInfoProperty, so it can return "" or null.
		return getAppInfoProperty(key);
	}

	public static String formatVersion(String stringVersion) {
		return parseVersionName(stringVersion);
	}

	public static void launchGame(Context ctx, String pkgName) {
		launchApp(ctx, pkgName);
	}

	public static String getImei(Context ctx) {
		return getDeviceId(ctx);
	}

	public static int getTaskCount(Context ctx) {
		return getPendingCount(ctx);
	}

	public static int getThemeId(Activity ctx) {
		return getScreenHeight(ctx);
	}

	public static int getChannelType(Activity ctx) {
		return getScreenHeight(ctx);
	}

	public static int getPageIndex(Activity ctx) {
		return getScreenHeight(ctx);
	}

	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// All three conditions must hold. A connected mobile network, or Wi-Fi that is only
		// available, gives false.
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 只在 Wi-Fi 下自动下载更新
	 */
	public static boolean isAutoDownloadAllowed(Context ctx) {
		// Auto-download follows isWifiConnected exactly.
		return isWifiConnected(ctx);
	}

	/**
	 * 充值订单的商品名称：应用名称
	 */
	public static String getPaySubject(Context ctx) {
		// Null when appName is absent from appInfo.properties.
		return getAppInfoProperty("appName");
	}

	/**
	 * 每个平台界面创建时调用：按 J7GameCenter.setOrientation 的设置全屏并设定横竖屏
	 */
	public static void initActivity(Activity activity) {
		J7Control.getIntence(activity).isOrientation(activity);
	}

	/**
	 * 接口调用结束时调用
	 */
	public static void onApiFinished() {
		debugLog();
	}
}
