/*
 * Holds the build mode, the server URLs, cache lifetimes in seconds, the method names sent to the
 * server, status and download codes, and input length limits that the rest of the program reads.
 * The URL fields are mutable. At class load they are built from DOMAIN, BIN_VERSION and the appId
 * read through AppUtils.getAppInfoProperty. init() lets a serverDomain property replace both the
 * API host and the pay host. useMobileNetwork() moves the API host only when no such override is
 * in place. Both then rebuild the derived URLs through resetUrls(). BIN_OUTPUT selects which of
 * the feature switches isStandalone, shouldShowMore and isExitConfirmEnabled are on.
 */
package mobi.quadelia.util;

/**
 * 应用程序常量类
 * 
 */
public final class AppConfig {
	/** 程序对外开放的版本 1(平台), 2(sdk) sdk_lite(3）初始化 */

	public static int BIN_OUTPUT = AppConfig.OUTPUT_SDK_LITE;

	/** 1(平台) */
	public static final int OUTPUT_PLATFORM = 1;
	/** 2(sdk) */
	public static final int OUTPUT_SDK = 2;

	/** 3(sdk_lite) */
	public static final int OUTPUT_SDK_LITE = 3;



	/**
	 * useMobileNetwork compares PRODUCT against this value to decide whether the API host may
	 * still be switched.
	 */
	public static final String DOMAIN = "http://www.gameportal.example";

	/**
	 * This holds the same text as DOMAIN. Switching to it leaves the host text unchanged, and
	 * PRODUCT.equals(DOMAIN) stays true afterwards.
	 */
	public static final String TELCOM_DOMAIN = "http://www.gameportal.example";

	/**
	 * AppUtils uses this name to read and reset the pending download count in the shared
	 * preferences.
	 */
	public final static String PREFERENCE_NAME = "egame_preference";
	/**
	 * Goes into the ver= parameter of both SERVER_URL and PAY_URL.
	 */
	public static final String BIN_VERSION = "2.2.6";
	/** 最大显示条数 */
	public final static int MAX_SIZE_PER_PAGE = 10;
	

	/** 发布时间 */
	public static final String BUILD = "sdk20130509re2681";

	/**
	 * Every member is static, so an instance carries no state.
	 */
	public AppConfig() {}

	/** 服务器地址 */
	public static String PRODUCT = DOMAIN;

	/**
	 * Puts PRODUCT back to DOMAIN and rebuilds SERVER_URL only. APP_URL, EGMAE_URL and PAY_URL
	 * keep whatever host they were last built with. A serverDomain applied by init is dropped from
	 * PRODUCT.
	 */
	public static void resetServerUrl() {
		PRODUCT = DOMAIN;
		// With appId 123 the result is PRODUCT followed by /egameapi?ver=2.2.6&sdkAppId=123&. The
		// trailing & lets callers append method=... directly, as APP_URL does.
		SERVER_URL = PRODUCT + "/egameapi?ver=" + BIN_VERSION + "&sdkAppId="
				+ AppUtils.getAppInfoProperty("appId") + "&";
	}

	/**
	 * PRODUCT is declared above, so static initialization has already set it when this line runs.
	 * The appId is read once, at class load.
	 */
	public static String SERVER_URL = PRODUCT + "/egameapi?ver=" + BIN_VERSION
			+ "&sdkAppId=" + AppUtils.getAppInfoProperty("appId") + "&";

	/** 图片地址 */
	public static String IMG_URL = "";

	/** 应用程序下载地址 */
	public static String APP_URL = SERVER_URL + "method=downloadApp&fileName=";

	/** 平台下载地址 */
	public static String EGMAE_URL = SERVER_URL
			+ "method=downloadPlatform&fileName=";

	/** 充值域名 */
	public static String PAY_DOMAIN = "http://pay.gameportal.example";
	/* 充值地址 */
	public static String PAY_URL = PAY_DOMAIN + "/egameapi?ver=" + BIN_VERSION
			+ "&sdkAppId=" + AppUtils.getAppInfoProperty("appId") + "&";

	/**
	 * 游戏论坛
	 */
	public static String BBS_DOMAIN = "http://bbs.gameportal.example";
	/**
	 * This is a format pattern with one positional argument. For example, String.format(BBS_URL,
	 * "88") gives BBS_DOMAIN followed by /forum-app88-1.html. resetUrls does not rebuild it.
	 */
	public static String BBS_URL = BBS_DOMAIN + "/forum-app%1$s-1.html";

	/* ---- 返回码组start ----- */
	/** 网络连接超时 */
	public final static int ERROR_NET_CONNECTION_TIMEOUT = 1;
	/** 服务器异常 */
	public final static int ERROR_SERVER_EXCEPTION = 2;
	/** 数据异常 */
	public final static int ERROR_SERVER_DATA_EXCEPTION = 3;
	/** 客户端请求数据加密异常 */
	public final static int ERROR_DATA_DECODE_EXCEPTION = 4;
	/** 用户名或密码错误 */
	public final static int ERROR_PWD_ERROR = 5;
	/** 尝试次数过多 */
	public final static int ERROR_PWD_LIMIT_TIMES = 6;
	/** 两次密码不一致 */
	public final static int ERROR_PWD_NOT_EQUAL = 7;
	/** 密码不存在 */
	public final static int ERROR_PWD_NOT_EXIST = 8;
	/** 用户名为空 */
	public final static int ERROR_USERNAME_EMPTY = 9;
	/* ---- 返回码组end ----- */

	/* ---- 广告图片缓存时间组start ----- */
	/** 首页广告图片缓存时间(单位秒) */
	public final static int HOME_GALLARY_CACHE_SECONDS = 86400;

	/** 专题详细缓存时间(单位秒) */
	public final static int SUBJECT_DETAIL_CACHE_SECONDS = 86400;
	/** 推荐广告图片缓存时间(单位秒) */
	public final static int RECOMMEND_GALLARY_CACHE_SECONDS = 3600;
	/** 文章广告图片缓存时间(单位秒) */
	public final static int ARTICLE_GALLARY_CACHE_SECONDS = 3600;

	/* ---- 广告图片缓存时间组end ----- */

	/* ---- 缓存时间组start ----- */
	/** 图片缓存时间(单位秒) */
	public final static int IMG_CACHE_SECONDS = 86400;
	/** 应用详情缓存时间(单位秒) */
	public final static int APP_DETAIL_CACHE_SECONDS = 259200;
	/** 应用列表缓存时间(单位秒) */
	public final static int APP_LIST_CACHE_SECONDS = 180;
	/** 专题列表缓存时间(单位秒) */
	public final static int SUBJECT_LIST_CACHE_SECONDS = 86400;
	/** 搜索关键字缓存时间(单位秒) */
	public final static int SEARCH_KEYWORDS_LIST_CACHE_SECONDS = 3600;
	/** 评论缓存时间(单位秒) */
	public final static int COMMENT_CACHE_SECONDS = 180;
	/** 文章列表缓存时间(单位秒) */
	public final static int ARTICLE_LIST_CACHE_SECONDS = 3600;
	/** 游戏目录缓存时间(单位秒) */
	public final static int CATELOGUE_CACHE_SECONDS = 604800;
	/* ---- 缓存时间组end ----- */

	/* ---- 请求客户端数据类型组start ------ */
	/** 注册验证码 */
	public static final String TYPE_ACCOUNT_GET_VERIFY_CODE = "accountGetVerifyCode";

	/** 注册 */
	public static final String TYPE_ACCOUNT_BIND = "accountRegister";
	/** 注册检查 */
	public static final String TYPE_ACCOUNT_REG_CHECK = "accountCheckRegister";

	/** 登录 */
	public static final String TYPE_ACCOUNT_LOGIN = "accountLogin";

	/** 注销 */
	public static final String TYPE_ACCOUNT_LOGOUT = "accountLogout";
	/** 修改账户信息 */
	public static final String TYPE_ACCOUNT_EDIT = "accountEdit";
	/** 账户余额 */
	public static final String TYPE_ACCOUNT_BALANCE = "accountBalance";
	/** 角色充值返回 */
	public static final String TYPE_ACCOUNT_CHARGE_RESPONSE = "accountChargeResponse";
	/** 修改密码保护 */
	public static final String TYPE_ACCOUNT_PWD_PROTECT = "accountPwdProtect";
	/** 修改密码 */
	public static final String TYPE_ACCOUNT_PWD_CHANGE = "accountPwdChange";
	/** 角色充值 */
	public static final String TYPE_ACCOUNT_CHARGE = "accountCharge";
	/** 充值密码 */
	public static final String TYPE_ACCOUNT_CHARGE_PWD = "accountPayPwd";

	/** 快速注册 */
	public static final String TYPE_ACCOUNT_QUICK_REGISTER = "accountQuickRegister";

	/** 获取手机号 */
	public static final String TYPE_ACCOUNT_GET_PHONE_NUM = "accountGetPhoneNumber";
	public static final String TYPE_APP_DETAIL = "appDetail";
	public static final String TYPE_APP_STATE_SYNC = "appStateSync";
	public static final String TYPE_PUT_DEVICE_INFO = "putDeviceInfo";
	/** 获取360Token */
	public static final String TYPE_GET_360_TOKEN_INFO = "get360TokenInfo";
	/** 获取充值卡信息 */
	public static final String TYPE_CHARGECARD_INFO = "getChargeCardInfo";
	/**
	 * Carries the same method name as TYPE_PAY_TO_APP, so both constants request the same server
	 * method.
	 */
	public static final String TYPE_GET_CHARGE_HISTOTY = "payToApp";
	public static final String TYPE_GET_SMS_FEE_CUSTOM = "getSmsFeeCustom";

	/** 获取支付记录 */
	public static final String TYPE_GET_PAY_HISTOTY = "queryUsertTrans";

	public static final String TYPE_COMMENT_LIST = "appCommentList";
	
	public static final String TYPE_RECOMMEND_GALLARY_LIST = "recommendTopList";
	
	public static final String TYPE_HOME_RECOMMEND_GALLARY_LIST = "homeRecommendTopList";
	
	public static final String TYPE_ARTICLE_GALLARY_LIST = "articleTopList";
	
	public static final String TYPE_SUBJECT_APP_LIST = "subjectAppList";
	public static final String TYPE_SUBJECT_LIST = "subjectList";
	
	public static final String TYPE_SEARCH_KEYWORDS_LIST = "searchKeywordList";
	
	public static final String TYPE_SEARCH = "searchAppList";
	
	public static final String TYPE_COMMENT_ADD = "addAppComment";
	/** 文章评论列表 */
	public static final String TYPE_ARTICLE_COMMENT_LIST = "articleCommentList";
	
	
	
	public static final String TYPE_ARTICLE_COMMENT_ADD = "addArticleComment";
	public static final String TYPE_ARTICLE_LIST = "articleList";
	
	
	public static final String TYPE_UPDATABLE_LIST = "appUpdateList";
	public static final String TYPE_SYNC_APP_LIST = "appInstalledListSync";
	public static final String TYPE_GET_FILE = "getFile";

	public static final String TYPE_CATALOG_LIST = "categoryList";
	
	/** 应用排行榜 */
	public static final String TYPE_RANK_LIST = "rankList";
	public static final String TYPE_RANK_APP_LIST = "rankAppList";
	/** 游戏分区下应用列表 */
	public static final String TYPE_CATALOG_APP_LIST = "categoryAppList";

	/** 推荐列表 */
	public static final String TYPE_RECOMMEND_LIST = "recommendList";

	public static final String TYPE_HOME_RECOMMEND_LIST = "homeRecommendList";

	public static final String TYPE_ACTIVITY_PUSH = "activityPushMessage";
	
	public static final String TYPE_NEED_LOGIN_PUSH = "needLoginPushMessage";
	
	public static final String TYPE_VERSION_CHECK = "eGameVersionCheck";
	public static final String TYPE_USER_ADVICE = "userAdvice";
	public static final String TYPE_NEW_APP_PUSH = "needAppPushMessage";
	
	/**
	 * Same value as TYPE_GET_CHARGE_HISTOTY.
	 */
	public static final String TYPE_PAY_TO_APP = "payToApp";
	
	public static final String TYPE_GET_PUSH_PERIOD = "getPushPeriod";
	
	public static final String TYPE_NEED_UPDATE_PUSH = "needUpdatePushMessage";
	
	public static final String TYPE_GET_DOWN_URL_LIST = "getDownUrlList";
	
	/* ---- 请求客户端数据类型组end ------- */
	/** 目录类型:新闻 */
	public final static int TYPE_CATALOG_TOP_NEWS = 1;
	/** 目录类型:评测 */
	public final static int TYPE_CATALOG_TOP_EVALUATION = 2;
	/** 目录类型:攻略 */
	public final static int TYPE_CATALOG_TOP_STRATEGY = 3;

	/** 下载状态:开始 */
	public static final int DOWNLOAD_STARTED = 1;
	/** 下载状态:正在下载 */
	public static final int DOWNLOAD_INPROGRESS = 2;
	/** 下载状态:暂停 */
	public static final int DOWNLOAD_PAUSED = 3;
	/** 下载状态:继续 */
	public static final int DOWNLOAD_CONTINUED = 4;
	/** 下载状态:取消 */
	public static final int DOWNLOAD_CANCELLED = 5;
	/** 下载状态:错误 */
	public static final int DOWNLOAD_ERROR = 6;
	/** 下载状态:完成 */
	public static final int DOWNLOAD_FINISHED = 7;
	/** 下载状态: 服务器出错 */
	public static final int DOWNLOAD_SERVER_ERROR = 8;

	/** 发送支付结果信息动作 */
	public static final String TYPE_SEND_PAY_RESULT_ACTION = " mobi.quadelia.action.pay.result";

	/** 发送充值结果信息动作 */
	public static final String TYPE_SEND_CHARGE_RESULT_ACTION = " mobi.quadelia.action.recharge.result";

	/** 男 */
	public static final int MALE = 1;
	/** 女 */
	public static final int FEMALE = 2;

	/** 账号充值 */
	public static final int CHARGE_CARD_PLATFORM = 1;
	/** 角色充值 */
	public static final int CHARGE_CARD_GAME = 2;

	/**
	 * 读取 appInfo.properties：serverDomain 设定时，平台与充值请求都发往该地址。
	 */
	public static void init() {
		// getAppInfoProperty returns "" when the properties file is missing and null when the key
		// is absent. Both cases fail the check below and keep the current hosts.
		String domain = AppUtils.getAppInfoProperty("serverDomain");
		if (domain != null && domain.length() > 0) {
			// The API host and the pay host receive the same override.
			PRODUCT = domain;
			// Changing PAY_DOMAIN alone would not change PAY_URL. PAY_URL only picks it up when
			// resetUrls rebuilds it.
			PAY_DOMAIN = domain;
		}
		// Runs even without an override. The URLs are then rebuilt from the current PRODUCT, which
		// may already be TELCOM_DOMAIN if useMobileNetwork ran first.
		resetUrls();
	}

	/**
	 * The order matters. SERVER_URL must be rebuilt before APP_URL and EGMAE_URL, because both are
	 * built by appending to it. Rebuilding them first would leave them on the old host.
	 */
	private static void resetUrls() {
		SERVER_URL = PRODUCT + "/egameapi?ver=" + BIN_VERSION + "&sdkAppId="
				+ AppUtils.getAppInfoProperty("appId") + "&";
		APP_URL = SERVER_URL + "method=downloadApp&fileName=";
		EGMAE_URL = SERVER_URL + "method=downloadPlatform&fileName=";
		PAY_URL = PAY_DOMAIN + "/egameapi?ver=" + BIN_VERSION + "&sdkAppId="
				+ AppUtils.getAppInfoProperty("appId") + "&";
	}

	/**
	 * 非 Wi-Fi 网络走电信域名（本机设定的 serverDomain 优先）
	 */
	public static void useMobileNetwork() {
		// A serverDomain set by init has different text from DOMAIN, so this check keeps that
		// override. Because TELCOM_DOMAIN equals DOMAIN in text, the check stays true after a
		// switch, and every later call rebuilds the URLs again.
		if (PRODUCT.equals(DOMAIN)) {
			PRODUCT = TELCOM_DOMAIN;
			resetUrls();
		}
	}

	/** appInfo.properties 中 isDebug=1 时显示调试信息 */
	public static boolean isDebug() {
		// Calling equals on the literal gives false, not an exception, when the key is missing and
		// the value is null. Any value other than exactly 1, such as true, also gives false.
		return "1".equals(AppUtils.getAppInfoProperty("isDebug"));
	}

	/** SDK-lite 版：推荐列表单独打开（只推荐），自带标题栏与“我的游戏” */
	public static boolean isStandalone() {
		// True only when BIN_OUTPUT is OUTPUT_SDK_LITE, which is its default value of 3.
		return isBinOutputSdkLite();
	}

	/** 推送打开的游戏页显示“更多游戏” */
	public static boolean shouldShowMore() {
		// True for both SDK outputs (2 and 3) and false only for the platform output (1).
		return !isBinOutputPlatform();
	}

	/** 独立平台版退出前提示 */
	public static boolean isExitConfirmEnabled() {
		// The opposite of shouldShowMore: on only for the platform output.
		return isBinOutputPlatform();
	}

	public static boolean isBinOutputPlatform() {
		return BIN_OUTPUT == OUTPUT_PLATFORM;
	}
	public static boolean isBinOutputSdkLite() {
		return BIN_OUTPUT == OUTPUT_SDK_LITE;
	}
	public static void resetBinOutput() {
		// Restores the same default that BIN_OUTPUT starts with at class load.
		BIN_OUTPUT = OUTPUT_SDK_LITE;
	}

	/** SD卡上的程序目录 */
	public static final String MEMORY = AppUtils.getSdCardPath() + "/.egame/";

	/** 数据库文件名称 */
	public static final String DATABASE_NAME = "egame.db";

	/** 密码加密key */
	public static final String MD5_KEY = "MD5_KEY_PLACEHOLDER";
	/** 游戏登录密码最大密码长度 */
	public static final int USER_PASSWORD_MAX_LENGTH = 14;
	/** 游戏登录密码最小密码长度 */
	public static final int USER_PASSWORD_MIN_LENGTH = 6;
	/** 用户名最大长度 */
	public static final int USER_NAME_MAX_LENGTH = 18;
	/** 用户名最小长度 */
	public static final int USER_NAME_MIN_LENGTH = 1;

	/** 广告位显示数量 */
	public static final int GALLERY_SIZE = 5;

}
