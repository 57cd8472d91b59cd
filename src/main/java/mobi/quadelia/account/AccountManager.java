/*
 * Keeps one process-wide account state: identity fields loaded from a private SharedPreferences
 * file, a device-local AES key used to store passwords in that file, and lists and slots of
 * callbacks. Each account or payment action builds a query URL on AppConfig's server or pay base,
 * sends it through HttpRequest with the progress display off, and hands the reply to a callback
 * object that receives this manager. Results therefore arrive asynchronously; the listener lists,
 * errorCode and the preference keys are the state that callers and those callbacks share. Every
 * caller gets the instance through getInstance, whose first call creates the AES key that later
 * encrypt and decrypt steps read back.
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import mobi.quadelia.R;
import mobi.quadelia.model.LocalApp;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.CryptoUtil;
import mobi.quadelia.util.HexCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the constructor is private, so every instance comes from getInstance.
 */
public final class AccountManager {
	/**
	 * Type codes for changePassword; only ACCOUNT_PWD triggers the local check against the stored
	 * encrypted "pwd" before the server request.
	 */
	public static final int ACCOUNT_PWD = 0;
	public static final int CHARGE_PWD = 1;
	/**
	 * Created lazily on the first getInstance call and then held in this static field for the rest
	 * of the process.
	 */
	private static AccountManager instance = null;
	Context context;
	/**
	 * Sent as the device identifier in most request URLs; empty until the constructor reads the
	 * "mac" preference.
	 */
	String mac = "";
	String userName = null;
	String nickName = null;
	String phoneNumber = null;
	/**
	 * Not loaded by the constructor, so it stays null until something assigns it; payToApp,
	 * changePassword and setPayPassword append its digest to a password digest.
	 */
	String salt = null;
	String photoUrl = null;
	int photo = 0;
	int photoType = 0;
	int userId = 0;
	/**
	 * Starts false for each new instance; logout clears it, and login skips the request when it is
	 * true.
	 */
	boolean loggedIn = false;
	int loginType = 0;
	int pwdProtection = 0;
	/**
	 * Registration methods check contains() first, so each list holds a listener at most once.
	 */
	List<VersionCheckListener> accountListeners = new ArrayList<VersionCheckListener>();
	List<LoginListener> loginListeners = new ArrayList<LoginListener>();
	List<AccountListener> logoutListeners = new ArrayList<AccountListener>();
	List<PayListener> registerListeners = new ArrayList<PayListener>();
	/**
	 * Single-slot callbacks: each setter replaces the previous one rather than adding to a list.
	 */
	TextListener textListener = null;
	ResultListener resultListener = null;
	ActionListener actionListener = null;
	/**
	 * Last local failure reason, read through getErrorCode: 9 empty user name, 8 missing password
	 * or stored key, 7 wrong old password, 6 password change locked.
	 */
	int errorCode = 0;
	
	/**
	 * The context argument only reaches the constructor on the first call; later calls just rebind
	 * it.
	 */
	public static AccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountManager(context);
		}
		// Rebinding on every call makes later preference reads and requests use the most recent
		// caller's Context.
		instance.context = context;
		return instance;
	}
	
	/**
	 * Ensures a stored AES key exists and restores the cached identity fields; anything missing
	 * falls back to empty strings, zero or the guest name.
	 */
	private AccountManager(Context context) {
		this.context = context;
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		String akey = preferences.getString("akey", "");
		// First run only: a fresh 128-bit key is hex-encoded into "akey" and committed
		// synchronously, so each later encrypt and decrypt in this class uses the same key across
		// app restarts.
		if (akey.length() == 0) {
			Key key;
			try {
				KeyGenerator kgen = KeyGenerator.getInstance("AES");
				kgen.init(128);
				key = kgen.generateKey();
				akey = HexCodec.encode(key.getEncoded());
				preferences.edit().putString("akey", akey).commit();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		mac = preferences.getString("mac", "");
		userName = preferences.getString("userName", "");
		userId = preferences.getInt("userId", 0);
		// The photo type is stored under the "sex" preference key.
		photoType = preferences.getInt("sex", 0);
		photo = preferences.getInt("photo", 0);
		photoUrl = preferences.getString("photoUrl", "");
		// Without a stored nickname the localized guest string is used.
		nickName = preferences.getString("nickName", this.context.getResources().getString(R.string.j7_guest));
		phoneNumber = preferences.getString("phoneNumber", "");
		pwdProtection = preferences.getInt("isPWDProtection", 0);
	}
	
	// Registers a quick account bound to this device's MAC address.
	static void quickRegister(AccountManager manager) {
		// Static helper that reads mac and context from the given manager; the reply goes to
		// QuickRegisterCallback.
		String url = AppConfig.SERVER_URL + "method=" + "accountQuickRegister" +
				"&mac=" + manager.mac +
				"&batchId=" + AppUtils.getBatchId(manager.context);
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(manager.context, url);
		request.setShowProgress(false);
		request.send(new QuickRegisterCallback(manager));
	}
	
	/**
	 * contains() and remove() use equals(), so an equal listener counts as already registered.
	 */
	public void addAccountListener(VersionCheckListener listener) {
		if (!accountListeners.contains(listener)) {
			accountListeners.add(listener);
		}
	}
	
	public void removeAccountListener(VersionCheckListener listener) {
		if (accountListeners.contains(listener)) {
			accountListeners.remove(listener);
		}
	}
	
	public void addLoginListener(LoginListener listener) {
		if (!loginListeners.contains(listener)) {
			loginListeners.add(listener);
		}
	}
	
	public void removeLoginListener(LoginListener listener) {
		if (loginListeners.contains(listener)) {
			loginListeners.remove(listener);
		}
	}
	
	public void addLogoutListener(AccountListener listener) {
		if (!logoutListeners.contains(listener)) {
			logoutListeners.add(listener);
		}
	}
	
	public void removeLogoutListener(AccountListener listener) {
		if (logoutListeners.contains(listener)) {
			logoutListeners.remove(listener);
		}
	}
	
	public void addRegisterListener(PayListener listener) {
		if (!registerListeners.contains(listener)) {
			registerListeners.add(listener);
		}
	}
	
	public void removeRegisterListener(PayListener listener) {
		if (registerListeners.contains(listener)) {
			registerListeners.remove(listener);
		}
	}
	
	public void setTextListener(TextListener callback) {
		textListener = callback;
	}
	
	public void setResultListener(ResultListener callback) {
		resultListener = callback;
	}
	
	public void setActionListener(ActionListener callback) {
		actionListener = callback;
	}
	
	public void clearActionListener() {
		actionListener = null;
	}
	
	
		
	/**
	 * Returns true when a request is sent or the user is already logged in; the real outcome
	 * arrives later through LoginCallback. Local failures return false, set errorCode and call
	 * each non-null login listener with false.
	 */
	public boolean login(String userName, String password) {
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		// Already logged in: listeners are told of success at once and no request is made.
		if (loggedIn) {
			// Login already
			for (int i= 0; i < loginListeners.size(); i++) {
				if (loginListeners.get(i) != null) {
					loginListeners.get(i).login(true, "");
				}
			}
			return true;
		}
		
		if (userName.length() == 0) {
			// User name must not be empty
			errorCode = 9;
			for (int i = 0; i < loginListeners.size(); i++) {
				if (loginListeners.get(i) != null) {
					loginListeners.get(i).login(false, "");
				}
			}
			return false;
		}
		
		// A stored quick-register user logs in with their user name as password, e.g. quickUser
		// "abc" and login("abc", "") continue with password "abc".
		if (userName.equals(preferences.getString("quickUser", "")) && password.length() == 0) {
			password = userName;
		}
		
		if (password.length() == 0) {
			errorCode = 8;
			for (int i = 0; i < loginListeners.size(); i++) {
				if (loginListeners.get(i) != null) {
					loginListeners.get(i).login(false, "");
				}
			}
			return false;
		}
		
		// getBytes uses the platform default charset, matching the new String(...) decoding in
		// readEncrypted and getPayPassword on the same device.
		byte[] asrc = password.getBytes();
		try {
			// Encrypts the plain password with the stored key and keeps its hex under "tempPwd",
			// where readEncrypted("tempPwd") can recover it; any crypto exception is only printed
			// and the login request still goes out.
			Cipher cipher = Cipher.getInstance("AES");
			String encodedKey = preferences.getString("akey", "");
			byte[] rawKey = HexCodec.decode(encodedKey);
			SecretKeySpec key = new SecretKeySpec(rawKey, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(asrc);
			String pwd = HexCodec.encode(encrypted);
			preferences.edit().putString("tempPwd", pwd).commit();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		try {
			String a = password;
			// The request carries the CryptoUtil digest of the password; if digesting throws, the
			// value is left as it was.
			password = CryptoUtil.digest(a.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		String url = AppConfig.SERVER_URL + "method=" + "accountLogin" +
				"&mac=" + mac +
				"&userName=" + userName +
				"" + password +
				"&batchId=" + AppUtils.getBatchId(context);
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new LoginCallback(this));
		return true;
	}
	
	/**
	 * An empty stored quickUser always gives false, even when userName is also empty.
	 */
	public boolean isQuickLogin() {
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		String quickUser = preferences.getString("quickUser", "");
		return quickUser.length() > 0 && quickUser.equals(userName);
	}
	
	/**
	 * loggedIn is cleared right after sending, without waiting for LogoutCallback, so isLoggedIn
	 * reports false even if the server call fails.
	 */
	public void logout() {
		String url = AppConfig.SERVER_URL + "method=" + "accountLogout" +
				"&userId=" + userId;
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new LogoutCallback(this));
		loggedIn = false;
	}
	
	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}
	
	public int getPhoto() {
		return photo;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getSalt() {
		return salt;
	}
	
	public String getMac() {
		return mac;
	}
	
	/**
	 * Decrypts the hex value stored under the given key with the "akey" key; a missing or empty
	 * value, or any crypto exception, gives "".
	 */
	public String readEncrypted(String key) {
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		String pwd = preferences.getString(key, "");
		String akey = preferences.getString("akey", "");
		if (pwd.length() > 0) {
			try {
				Cipher cipher = Cipher.getInstance("AES");
				byte[] rawKey = HexCodec.decode(akey);
				SecretKeySpec spec = new SecretKeySpec(rawKey, "AES");
				cipher.init(Cipher.DECRYPT_MODE, spec);
				byte[] encrypted = HexCodec.decode(pwd);
				byte[] result = cipher.doFinal(encrypted);
				return new String(result);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Names are split on single spaces and reversed, so "a b c" gives [c, b, a]; an empty stored
	 * value gives a list holding one empty string.
	 */
	public List getUserNameList() {
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		String[] userNames = preferences.getString("userNameList", "").split(" ");
		List nameLists = new ArrayList();
		for (int i = userNames.length - 1; i >= 0; i--) {
			nameLists.add(userNames[i]);
		}
		return nameLists;
	}
	
	/**
	 * Reads the "isPayPwd" preference, defaulting to 1; the loginType field is not consulted.
	 */
	public int getLoginType() {
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		return preferences.getInt("isPayPwd", 1);
	}
	
	/**
	 * Same decryption as readEncrypted("pwd"); autoLogin uses the result as the login password.
	 */
	public String getPayPassword() {
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		String akey = preferences.getString("akey", "");
		String pwd = preferences.getString("pwd", "");
		if (pwd.length() > 0) {
			try {
				Cipher cipher = Cipher.getInstance("AES");
				byte[] rawKey = HexCodec.decode(akey);
				SecretKeySpec spec = new SecretKeySpec(rawKey, "AES");
				cipher.init(Cipher.DECRYPT_MODE, spec);
				byte[] encrypted = HexCodec.decode(pwd);
				byte[] result = cipher.doFinal(encrypted);
				return new String(result);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public int getPhotoType() {
		return photoType;
	}
	
	/**
	 * The local fields change before the request is sent, so the getters show the new values
	 * whatever AccountEditCallback later receives; nothing is written to preferences here.
	 */
	public void updateProfile(String nickName, String email, int photo, int photoType) {
		this.nickName = nickName;
		this.photo = photo;
		this.photoType = photoType;
		String nick = "";
		try {
			// The nickname is URL-encoded as UTF-8; if encoding fails, an empty nickname is sent.
			nick = URLEncoder.encode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			AppUtils.debugLog();
			e.printStackTrace();
		}
		String url = AppConfig.SERVER_URL + "method=" + "accountEdit" +
				"&userId=" + userId +
				"&photo=" + photo +
				""+ photoType +
				"&nickName=" + nick +
				"&email=" + email;
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new AccountEditCallback(this));
	}	
	
	public void checkVersion() {
		String url = "" + AppConfig.SERVER_URL;
		AppUtils.debugLog();
		url = AppConfig.SERVER_URL + "method=" + "eGameVersionCheck" +
				"&mac=" + mac +
				"&androidId=" + AppUtils.getAndroidId(context) +
				"&deviceId=" + AppUtils.getDeviceId(context) +
				"&batchId=" + AppUtils.getBatchId(context);
		
		// Adds embededType=1 only when the running package name equals the fixed package name
		// checked here.
		if (AppUtils.getPackageName(context).equals("com.embeded.lorlazo")) {
			url += "&embededType=" + 1;
		}
		
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new VersionCheckResponse(this));
	}

	/**
	 * The reply goes to RegisterCheckResponse.
	 */
	public void checkRegister() {
		AppUtils.debugLog();
		String url = AppConfig.SERVER_URL + "method=" + "accountCheckRegister" +
				"&mac=" + mac;
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new RegisterCheckResponse(this));
	}

	/**
	 * 为快速注册取得本机绑定的用户名（结果交给 setTextListener 设置的监听）
	 */
	public void getQuickRegisterUserName() {
		// Same accountCheckRegister query as checkRegister; only the response handler differs.
		String url = AppConfig.SERVER_URL + "method=" + "accountCheckRegister" +
				"&mac=" + mac;
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new QuickUserNameResponse(this));
	}

	/**
	 * With no known account (userName null or userId 0) it asks the server for the name bound to
	 * this mac; otherwise it logs in with the decrypted stored "pwd". The constructor defaults
	 * userName to "", so a fresh install reaches the first branch through userId 0.
	 */
	public void autoLogin() {
		AppUtils.debugLog();
		if (userName == null || userId == 0) {
			String url = AppConfig.SERVER_URL + "method=" + "accountCheckRegister" +
					"&mac=" + mac;
			HttpRequest request = HttpRequest.create(context, url);
			request.setShowProgress(false);
			request.send(new QuickUserNameResponse(this));
		} else {
			login(userName, getPayPassword());
		}	
	}
	
	public void register(String userName, String password, String email,
			int photo, int photoType) {
		String pwd = "";
		// This local shadows the field: registration always sends the guest string as nickname.
		String nickName = context.getResources().getString(R.string.j7_guest);
		// As in login, the plain password is encrypted into "tempPwd" before it is replaced by its
		// digest; if digesting fails, pwd keeps the hex ciphertext, or "" if encryption also
		// failed.
		byte[] asrc = password.getBytes();
		try {
			Cipher cipher = Cipher.getInstance("AES");
			SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
			String encodedKey = preferences.getString("akey", "");			
			byte[] rawKey = HexCodec.decode(encodedKey);
			SecretKeySpec key = new SecretKeySpec(rawKey, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(asrc);
			pwd = HexCodec.encode(encrypted);
			preferences.edit().putString("tempPwd", pwd).commit();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		
		try {
			String a = password;
			pwd = CryptoUtil.digest(a.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		String url = AppConfig.SERVER_URL + "method=" + "accountRegister" +
				"&mac=" + mac +
				"&userName=" + userName +
				"" + pwd +
				"&photo=" + photo +
				"" + photoType +
				"&nickName=" + nickName +
				"&email=" + email +
				"&batchId=" + AppUtils.getBatchId(context);
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new AccountRegisterCallback(this));
	}
	
	/**
	 * Always returns false; the payment result arrives through AccountPayResponse.
	 */
	public boolean payToApp(int appId, String gameId, int amount, String remark, String merRemark) {
		String pwd = "";
		String encodedRemark = "";
		try {
			// If UTF-8 encoding fails, an empty merRemark is sent.
			encodedRemark = URLEncoder.encode(merRemark, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			String a = gameId;
			// The value is digest(gameId) followed by digest(salt); if salt is null the second
			// digest throws, the exception is caught, and only the first part is sent.
			pwd = CryptoUtil.digest(a.getBytes());
			pwd += CryptoUtil.digest(salt.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = AppConfig.PAY_URL + "method=" + "payToApp" +
				"&appId=" + appId +
				"&userId=" + userId +
				"" + pwd +
				"&amount=" + amount +
				"" + remark +
				"&merRemark=" + encodedRemark +
				"&mac=" + mac +
				"&batchId=" + AppUtils.getBatchId(context);
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new AccountPayResponse(this));
		return false;
	}
	
	/**
	 * Posts the installed apps as JSON, e.g.
	 * {"list":[{"package":"p","version":"1.2#5","embeded":2}],"size":1}, where "embeded" is 2 for
	 * user apps and 1 otherwise. An empty app list posts "{}".
	 */
	public void syncInstalledApps() {
		List appList = AppUtils.getInstalledApps(context);
		JSONObject message = new JSONObject();
		JSONArray jList = new JSONArray();
		for (Iterator iterator = appList.iterator(); iterator.hasNext();) {
			JSONObject jApp = new JSONObject();
			LocalApp app = (LocalApp) iterator.next();
			try {
				jApp.put("package", app.packageName);
				jApp.put("version", app.versionName + "#" + app.versionCode);
				jApp.put("embeded", app.userApp ? 2 : 1);
				String log = "" + app.packageName + " version: " + app.versionName;
				AppUtils.debugLog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An entry whose put() failed is still added, holding only the fields set before the
			// exception.
			jList.put(jApp);
		}
		if (appList.size() > 0) {
			try {
				message.put("list", jList);
				message.put("size", appList.size());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String data = message.toString();

		String url = AppConfig.SERVER_URL + "method=" + "appInstalledListSync" +
				"&mac=" + mac;
		// Same embededType flag rule as checkVersion.
		if (AppUtils.getPackageName(context).equals("com.embeded.lorlazo")) {
			url += "&embededType=" + 1;
		}
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.setPostData(data);
		request.send(new AppListSyncResponse(this));
	}
	
	/**
	 * Always returns -1 at once; the real balance reaches BalanceResponse asynchronously.
	 */
	public int getBalance() {
		String url = AppConfig.PAY_URL + "method=" + "accountBalance" +
				"&userId=" + userId;
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new BalanceResponse(this));
		return -1;
	}
	
	/**
	 * Returns false on a local rejection with errorCode set, or true once the server request is
	 * sent; the server's answer goes to PwdChangeResponse.
	 */
	public boolean changePassword(String oldPwd, String newPwd, int type) {
		String oldPassword = "";
		String newPassword = "";
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		long lockTime = preferences.getLong("pwdLockTime", 0);
		// Seconds since the lock was set; 43200 seconds is 12 hours. Without a stored lock the
		// default 0 makes the gap huge, so the call proceeds and the stale key is removed.
		if (new Date().getTime() / 1000 - lockTime < 43200) {
			errorCode = 6;
			return false;
		} else {
			preferences.edit().remove("pwdLockTime").commit();
		}
		
		if (type == ACCOUNT_PWD) {
			String akey = preferences.getString("akey", "");
			String pwd = preferences.getString("pwd", "");
			// Both the key and the stored password must exist for a local check; otherwise
			// errorCode 8.
			if (akey.length() != 0 && pwd.length() != 0) {
				try {
					Cipher cipher = Cipher.getInstance("AES");
					byte[] rawKey = HexCodec.decode(akey);
					SecretKeySpec spec = new SecretKeySpec(rawKey, "AES");
					cipher.init(Cipher.ENCRYPT_MODE, spec);
					byte[] result = cipher.doFinal(oldPwd.getBytes());
					oldPassword = HexCodec.encode(result);
					// Compares hex ciphertexts: with the same key and transformation, the right
					// old password encrypts to the stored "pwd" value.
					if (!oldPassword.equals(pwd)) {
						// Each mismatch increments PWDFailed; the fifth sets pwdLockTime to now
						// and clears the counter, so for example a call one hour later sees 3600 <
						// 43200 and fails with 6.
						int errorCount = preferences.getInt("PWDFailed", 0);
						preferences.edit().putInt("PWDFailed", ++errorCount).commit();
						if (errorCount >= 5) {
							preferences.edit().putLong("pwdLockTime", new Date().getTime() / 1000).commit();
							preferences.edit().remove("PWDFailed").commit();
						}
						errorCode = 7;
						return false;
					} else {
						// On a match the new password is stored and the counter reset before the
						// server has replied.
						result = cipher.doFinal(newPwd.getBytes());
						newPassword = HexCodec.encode(result);
						preferences.edit().putString("pwd", newPassword).commit();
						preferences.edit().putInt("PWDFailed", 0).commit();
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					return false;
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
					return false;
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					return false;
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
					return false;
				} catch (BadPaddingException e) {
					e.printStackTrace();
					return false;
				}		
			} else {
				errorCode = 8;
				return false;
			}
		}
		// Both passwords are sent as digest(password) plus digest(salt); CHARGE_PWD calls reach
		// this step directly, with no local check.
		try {
			String a = oldPwd;
			oldPassword = CryptoUtil.digest(a.getBytes());
			oldPassword += CryptoUtil.digest(salt.getBytes());
			
			a = newPwd;
			newPassword = CryptoUtil.digest(a.getBytes());
			newPassword += CryptoUtil.digest(salt.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = AppConfig.SERVER_URL + "method=" + "accountPwdChange" +
				"&mac=" + mac +
				"&userId=" + userId +
				"&type=" + type +
				"" + oldPassword +
				"" + newPassword;
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new PwdChangeResponse(this));
		
		return true;
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	/**
	 * Returns true once sent; the outcome arrives through ChargeResponse.
	 */
	public boolean chargeByCard(int orderAmount, String cardNumber, String cardPwd, String payType) {
		
		String log = "accountCharge:" + orderAmount;
		AppUtils.debugLog();
		
		String url = AppConfig.PAY_URL + "method=" + "accountCharge" +
				"&userId=" + userId +
				"&orderAmount=" + orderAmount +
				"&cardNumber=" + cardNumber +
				"" + cardPwd +
				"&mac=" + mac +
				"&batchId=" + AppUtils.getBatchId(context) +
				"&payType=" + payType;
		log = "accountCharge = " + url;
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new ChargeResponse(this));
		return true;
	}
	
	/**
	 * Returns true once sent; payType is passed to AlipayResponse along with this manager.
	 */
	public Boolean charge(int orderAmount, String payType) {
		
		String log = "" + payType;
		AppUtils.debugLog();
		
		String url = null;
		if (payType.equals("")) {
			// When payType is empty the URL also carries a subject from AppUtils.getPaySubject and
			// body=game.
			url = AppConfig.PAY_URL + "method=" + "accountCharge" +
					"&userId=" + userId +
					"&orderAmount=" + orderAmount +
					"&mac=" + mac +
					"&subject=" + AppUtils.getPaySubject(context) +
					"&body=game" +
					"&batchId=" + AppUtils.getBatchId(context) +
					"&payType=" + payType;
		} else if (payType.equals("")) {
			url = AppConfig.PAY_URL + "method=" + "accountCharge" +
					"&userId=" + userId +
					"&orderAmount=" + orderAmount +
					"&mac=" + mac +
					"&batchId=" + AppUtils.getBatchId(context) +
					"&payType=" + payType;
		}
		
		log = "accountCharge = " + url;
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new AlipayResponse(this, payType));
		return true;
	}
	

	public boolean setPwdProtection(String question, String answer) {
		String encodedQuestion = "";
		String encodedAnswer = "";
		try {
			// Encoding turns any '?' inside the question into %3F, so the literal '?' joining
			// question and answer in PWDProtection stays unambiguous; on encoding failure both are
			// sent empty.
			encodedQuestion = URLEncoder.encode(question, "UTF-8");
			encodedAnswer = URLEncoder.encode(answer, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			AppUtils.debugLog();
			e1.printStackTrace();
		}

		String url = AppConfig.SERVER_URL + "method=" + "accountPwdProtect" +
				"&userId=" + userId +
				"&PWDProtection=" + encodedQuestion +
				"?" + encodedAnswer;
		AppUtils.debugLog();
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new ProtectResponse(this));
		// Always returns false; the result reaches ProtectResponse.
		return false;
		
	}
	
	public boolean setPayPassword(String pwd) {
		String password = "";
		SharedPreferences preferences = this.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
		
		try {
			String a = pwd;
			// As in changePassword, the value sent is digest(pwd) plus digest(salt); the method
			// returns true once ChargePwdResponse is registered and the request sent.
			password = CryptoUtil.digest(a.getBytes());
			password += CryptoUtil.digest(salt.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = AppConfig.SERVER_URL + "method=" + "accountPayPwd" +
				"&mac=" + mac +
				"&userId=" + userId +
				"" + password;
		
		HttpRequest request = HttpRequest.create(context, url);
		request.setShowProgress(false);
		request.send(new ChargePwdResponse(this));
		return true;	
	}

}
