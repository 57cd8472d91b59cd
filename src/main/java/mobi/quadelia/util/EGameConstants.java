/*
 * Holds the SDK's server addresses, its error, download and cache constants, its request type
 * names and its build output mode. Class loading runs in textual order. First the three domain
 * fields get their defaults, then the static block replaces them based on J7Control.isTest, and
 * only after that are the request URLs built from them, each carrying the SDK version and the app
 * id. switchDomain rebuilds some of those URLs from the current domains at run time, and the
 * isPlatform, isSdk, isLiteSdk and setSdk methods read or change the output mode.
 */
package mobi.quadelia.util;

import mobi.quadelia.sdk.J7Control;

/**
 * 此处为常量设置
 * 
 * 
 */
public class EGameConstants {
	// 注此处为定的SDK版本号,和游戏版本没有关系
	public static final String BIN_VERSION = "2.3.5";
	public static final String BUILD = "sdk20140711re6615";

	/**
	 * The static block below assigns all three domains again in every branch, the default branch
	 * with these same values.
	 */
	public static String PRODUCT = "http://www.sdkvendor.example";
	public static String PUSH_PRODUCT = "http://p.sdkvendor.example";
	public static String PAY_DOMAIN = "http://pay.sdkvendor.example";
	static {
		// Environment 1 picks the test servers, 2 the development servers, and any other value the
		// production ones; this is read once when the class loads, so later property changes do
		// not move these fields.
		switch (J7Control.isTest()) {
		case 1:
			PRODUCT = "http://ttt.sdkvendor.example";
			PAY_DOMAIN = "http://tpay.sdkvendor.example";
			PUSH_PRODUCT = "http://ttt.sdkvendor.example";
			break;
		case 2:
			PRODUCT = "http://172.16.3.189:8082/EGameServer/";
			PAY_DOMAIN = "http://172.16.3.189:8081/EGameServer/";
			PUSH_PRODUCT = "http://172.16.3.189:8082/EGameServer/";
			break;
		default:
			PRODUCT = "http://www.sdkvendor.example";
			PAY_DOMAIN = "http://pay.sdkvendor.example";
			PUSH_PRODUCT = "http://p.sdkvendor.example";
			break;
		}
	}

	/**
	 * Built after the static block, so it uses the switched domain; placing these fields above the
	 * block would freeze them to the defaults. Example: with app id 7 the result is the domain,
	 * then "/egameapi?ver=", the version, and "&sdkAppId=7&".
	 */
	public static String SERVER_URL = PRODUCT + "/egameapi?ver="
			+ EGameConstants.BIN_VERSION + "&sdkAppId="
			+ EGameUtils.getAppInfo("appId") + "&";

	/**
	 * Same pattern as SERVER_URL, but on the push domain.
	 */
	public static String PUSH_SERVER_URL = PUSH_PRODUCT + "/egameapi?ver="
			+ EGameConstants.BIN_VERSION + "&sdkAppId="
			+ EGameUtils.getAppInfo("appId") + "&";

	public static String IMG_URL = "";
	/**
	 * The download URLs end with an empty fileName parameter, ready for a file name to be
	 * appended.
	 */
	public static String APP_URL = SERVER_URL + "method=downloadApp&fileName=";
	public static String EGMAE_URL = SERVER_URL
			+ "method=downloadPlatform&fileName=";
	/**
	 * PAY_URL also fixes the pay type and ends with "&" so that parameters can be added directly;
	 * switchDomain does not rebuild it, so it keeps the value built at class load.
	 */
	public static String PAY_URL = PAY_DOMAIN + "/egameapi?ver="
			+ EGameConstants.BIN_VERSION + "&sdkAppId="
			+ EGameUtils.getAppInfo("appId") + "&joy7PayType=easyPay" + "&";
	public static String BBS_DOMAIN = "http://bbs.sdkvendor.example";
	/**
	 * The %1$s placeholder is filled by a String.format argument.
	 */
	public static String BBS_URL = BBS_DOMAIN + "/forum-app%1$s-1.html";

	/**
	 * Resolved once at class load from the storage directory.
	 */
	public static final String MEMORY = EGameUtils.getStorageDirectory()
			+ "/.egame/";
	public static final int ERROR_NET_CONNECTION_TIMEOUT = 1;
	public static final int ERROR_SERVER_EXCEPTION = 2;
	public static final int ERROR_SERVER_DATA_EXCEPTION = 3;
	public static final int ERROR_DATA_DECODE_EXCEPTION = 4;
	public static final int ERROR_PWD_ERROR = 5; // 密码错误
	public static final int ERROR_PWD_LIMIT_TIMES = 6; // 密码错误已经达到限定次数
	public static final int ERROR_PWD_NOT_EQUAL = 7; // 两次输入的密码不一致
	public static final int ERROR_PWD_NOT_EXIST = 8; // 账号不存在
	public static final int ERROR_USERNAME_EMPTY = 9;

	public static final int DOWNLOAD_STARTED = 1;
	/**
	 * Download states count up by one from DOWNLOAD_STARTED, giving 1 through 8 for started, in
	 * progress, paused, continued, cancelled, error, finished and server error.
	 */
	public static final int DOWNLOAD_INPROGRESS = DOWNLOAD_STARTED + 1;
	public static final int DOWNLOAD_PAUSED = DOWNLOAD_INPROGRESS + 1;
	public static final int DOWNLOAD_CONTINUED = DOWNLOAD_PAUSED + 1;
	public static final int DOWNLOAD_CANCELLED = DOWNLOAD_CONTINUED + 1;
	public static final int DOWNLOAD_ERROR = DOWNLOAD_CANCELLED + 1;
	public static final int DOWNLOAD_FINISHED = DOWNLOAD_ERROR + 1;
	public static final int DOWNLOAD_SERVER_ERROR = DOWNLOAD_FINISHED + 1;

	public static final int GALLERY_SIZE = 5;

	public static final int MAX_SIZE_PER_PAGE = 10;

	/**
	 * Cache lifetimes in seconds: 180 is three minutes, 3600 one hour, 86400 one day, 259200 three
	 * days and 604800 seven days.
	 */
	public static final int APP_LIST_CACHE_SECONDS = 180;
	public static final int APP_DETAIL_CACHE_SECONDS = 259200;
	public static final int ARTICLE_LIST_CACHE_SECONDS = 3600;
	public static final int ARTICLE_GALLARY_CACHE_SECONDS = 3600;
	public static final int IMG_CACHE_SECONDS = 86400;
	public static final int SUBJECT_LIST_CACHE_SECONDS = 86400;
	public static final int SUBJECT_DETAIL_CACHE_SECONDS = 86400;
	public static final int CATELOGUE_CACHE_SECONDS = 604800;
	public static final int COMMENT_CACHE_SECONDS = 180;
	public static final int HOME_GALLARY_CACHE_SECONDS = 86400;
	public static final int RECOMMEND_GALLARY_CACHE_SECONDS = 3600;
	public static final int SEARCH_KEYWORDS_LIST_CACHE_SECONDS = 3600;
	public static final int MALE = 1;
	public static final int FEMALE = 2;
	public static final int TYPE_CATALOG_TOP_NEWS = 1;
	public static final int TYPE_CATALOG_TOP_EVALUATION = 2;
	public static final int TYPE_CATALOG_TOP_STRATEGY = 3;
	public static final String PREFERENCE_NAME = "egame_preference";
	public static final String TYPE_UPDATABLE_LIST = "appUpdateList";
	public static final String TYPE_APP_STATE_SYNC = "appStateSync";
	public static final String TYPE_CATALOG_LIST = "categoryList";
	public static final String TYPE_CATALOG_APP_LIST = "categoryAppList";
	public static final String TYPE_SUBJECT_LIST = "subjectList";
	public static final String TYPE_SUBJECT_APP_LIST = "subjectAppList";
	public static final String TYPE_ARTICLE_LIST = "articleList";
	public static final String TYPE_APP_DETAIL = "appDetail";
	public static final String TYPE_COMMENT_ADD = "addAppComment";
	public static final String TYPE_COMMENT_LIST = "appCommentList";
	public static final String TYPE_ARTICLE_COMMENT_ADD = "addArticleComment";
	public static final String TYPE_ARTICLE_COMMENT_LIST = "articleCommentList";
	public static final String TYPE_RECOMMEND_LIST = "recommendList";
	public static final String TYPE_RECOMMEND_GALLARY_LIST = "recommendTopList";
	public static final String TYPE_HOME_RECOMMEND_LIST = "homeRecommendList";
	public static final String TYPE_HOME_RECOMMEND_GALLARY_LIST = "homeRecommendTopList";
	public static final String TYPE_ARTICLE_GALLARY_LIST = "articleTopList";
	public static final String TYPE_RANK_APP_LIST = "rankAppList";
	public static final String TYPE_RANK_LIST = "rankList";
	public static final String TYPE_SEARCH = "searchAppList";
	public static final String TYPE_SEARCH_KEYWORDS_LIST = "searchKeywordList";
	public static final String TYPE_ACCOUNT_BIND = "accountRegister";
	public static final String TYPE_ACCOUNT_LOGIN = "accountLogin";
	public static final String TYPE_ACCOUNT_LOGOUT = "accountLogout";
	public static final String TYPE_ACCOUNT_EDIT = "accountEdit";
	public static final String TYPE_ACCOUNT_QUICK_REGISTER = "accountQuickRegister";
	public static final String TYPE_ACCOUNT_REG_CHECK = "accountCheckRegister";

	public static final String TYPE_ACCOUNT_GET_PHONE_NUM = "accountGetPhoneNumber";
	public static final String TYPE_ACCOUNT_GET_VERIFY_CODE = "accountGetVerifyCode";
	public static final String TYPE_ACCOUNT_BALANCE = "accountBalance";
	public static final String TYPE_ACCOUNT_CHARGE = "accountCharge";
	public static final String TYPE_ACCOUNT_CHARGE_RESPONSE = "accountChargeResponse";
	public static final String TYPE_ACCOUNT_PWD_PROTECT = "accountPwdProtect";
	public static final String TYPE_ACCOUNT_PWD_CHANGE = "accountPwdChange";
	public static final String TYPE_NEED_UPDATE_PUSH = "needUpdatePushMessage";
	public static final String TYPE_NEED_LOGIN_PUSH = "needLoginPushMessage";
	public static final String TYPE_NEW_APP_PUSH = "needAppPushMessage";
	public static final String TYPE_ACTIVITY_PUSH = "activityPushMessage";

	public static final String TYPE_USER_BIND_PHONE = "userBindPhone";

	public static final String TYPE_PAY_TO_APP = "payToApp";
	public static final String TYPE_GET_CHARGE_HISTOTY = "payToApp";
	public static final String TYPE_GET_PAY_HISTOTY = "queryUsertTrans";
	public static final String TYPE_USER_ADVICE = "userAdvice";
	public static final String TYPE_CHARGECARD_INFO = "getChargeCardInfo";

	public static final String TYPE_USER_PWD_BIND_VALID = "userPwdBindValid";
	public static final String TYPE_GET_USER_PWD_UPDATE_VALID = "getUserPwdUpdateValid";
	public static final String TYPE_ACCOUNT_CHARGE_PWD = "accountPayPwd";
	public static final String TYPE_GET_USER_BIND_PHONE = "getUserBindPhone";
	public static final String TYPE_GET_PHONE_VALID_CODE = "getPhoneValidCode";
	public static final String TYPE_VERSION_CHECK = "eGameVersionCheck";
	public static final String TYPE_GET_PUSH_PERIOD = "getPushPeriod";

	public static final String DATABASE_NAME = "egame.db";
	public static final String MD5_KEY = "egame";
	/**
	 * 最长用户名长度
	 */
	public static final int USER_NAME_MAX_LENGTH = 18;

	/**
	 * 最短用户名长度
	 */
	public static final int USER_NAME_MIN_LENGTH = 1;

	/**
	 * 登陆/注册 密码最长长度
	 */
	public static final int USER_PASSWORD_MAX_LENGTH = 18;

	/**
	 * 登陆/注册 密码最短长度
	 */
	public static final int USER_PASSWORD_MIN_LENGTH = 6;

	public static final String TYPE_SEND_CHARGE_RESULT_ACTION = " mobi.quadelia.action.recharge.result";
	public static final String TYPE_SEND_PAY_RESULT_ACTION = " mobi.quadelia.action.pay.result";
	public static final int CHARGE_CARD_PLATFORM = 1;
	public static final int CHARGE_CARD_GAME = 2;

	public static final String TYPE_PAY_TO_APP_BY_QIHOO = "payToAppByQihoo";

	public static final String TYPE_PAY_TO_APP_BY_QIHOO_CALL_BACK = "payToAppByQihooCallBack";

	public static final String TYPE_GET_360_USER_BIND = "get360UserBind";

	public static final String TYPE_GET_FILE = "getFile";

	public static final String TYPE_GET_DOWN_URL_LIST = "getDownUrlList";
	public static final String TYPE_PUT_DEVICE_INFO = "putDeviceInfo";

	public static final String TYPE_GAME_START_NOTIFY = "gameStartNotify";
	public static final String TYPE_GAME_EN_FORCE_UPDATE_URL = "gameEnforceUpdateUrl";

	public static final String TYPE_SYNC_APP_LIST = "appInstalledListSync";

	public static final String TYPE_PUT_XG_PUSH_TOKEN = "putXgPushToken";
	public static final String TYPE_GET_SMS_FEE_CUSTOM = "getSmsFeeCustom";

	/**
	 * Output modes that the is* methods compare against BIN_OUTPUT.
	 */
	public static final int OUTPUT_PLATFORM = 1;
	public static final int OUTPUT_SDK = 2;
	public static final int OUTPUT_SDK_LITE = 3;

	/**
	 * Mutable and starts in lite SDK mode; setSdk chooses only between the two SDK modes and never
	 * selects platform mode.
	 */
	public static int BIN_OUTPUT = OUTPUT_SDK_LITE;

	public static void switchDomain() {
		// Rebuilds the server, push and download URLs from the current PRODUCT and PUSH_PRODUCT,
		// so those domains must be changed before the call; the download URLs depend on SERVER_URL
		// and must be rebuilt after it, as done here.
		SERVER_URL = PRODUCT + "/egameapi?ver=" + EGameConstants.BIN_VERSION
				+ "&sdkAppId=" + EGameUtils.getAppInfo("appId") + "&";
		PUSH_SERVER_URL = PUSH_PRODUCT + "/egameapi?ver="
				+ EGameConstants.BIN_VERSION + "&sdkAppId="
				+ EGameUtils.getAppInfo("appId") + "&";
		APP_URL = SERVER_URL + "method=downloadApp&fileName=";
		EGMAE_URL = SERVER_URL + "method=downloadPlatform&fileName=";
	}

	public static boolean isPlatform() {
		return BIN_OUTPUT == EGameConstants.OUTPUT_PLATFORM;
	}

	public static boolean isSdk() {
		return BIN_OUTPUT == EGameConstants.OUTPUT_SDK;
	}

	public static boolean isLiteSdk() {
		return BIN_OUTPUT == EGameConstants.OUTPUT_SDK_LITE;
	}

	/**
	 * true selects lite mode and false selects full SDK mode.
	 */
	public static void setSdk(boolean liteFlag) {
		if (liteFlag) {
			BIN_OUTPUT = EGameConstants.OUTPUT_SDK_LITE;
		} else {
			BIN_OUTPUT = EGameConstants.OUTPUT_SDK;
		}
	}

}
