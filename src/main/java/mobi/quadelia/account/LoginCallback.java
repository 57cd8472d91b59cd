/*
 * Processes the server reply to a login and copies the returned profile and session onto the
 * AccountManager, persisting them in preferences. It then notifies each non-null login listener
 * and starts SyncLocalAppService. On result 1, a password staged under tempPwd is promoted to pwd
 * and also stored under the user's name, and the name moves to the end of the remembered user
 * list. The service is started for every reply, including failed or null ones.
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import mobi.quadelia.R;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.service.SyncLocalAppService;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginCallback implements TextLoadListener {
	final AccountManager owner;

	LoginCallback(AccountManager aMan) {
		owner = aMan;
	}

	@Override
	public final void textLoaded(String loadedText) {
		String logText = "login resp: " + loadedText;
		AppUtils.logDebug();
		String errorText = "";
		if (loadedText != null) {
			try {
				JSONObject jsonObject = new JSONObject(loadedText);
				int result = AppUtils.getJsonInt(jsonObject, "result");
				JSONObject dataObject;
				SharedPreferences settings;
				if (result == 1) {
					// A result other than 0 or 1 leaves loggedIn as it was from an earlier call,
					// and that value is what listeners receive.
					owner.loggedIn = true;
					dataObject = jsonObject.getJSONObject("data");
					owner.photoType = AppUtils.getJsonInt(dataObject, "sex");
					owner.photo = AppUtils.getJsonInt(dataObject, "photo");
					owner.photoUrl = AppUtils.getJsonString(dataObject, "photoUrl");
					String gName = AppUtils.getJsonString(dataObject, "nickName");
					owner.phoneNumber = AppUtils.getJsonString(dataObject, "phoneNumber");
					owner.loginType = AppUtils.getJsonInt(dataObject, "isPayPwd");
					owner.pwdProtection = AppUtils.getJsonInt(dataObject, "isPWDProtection");
					owner.salt = AppUtils.getJsonString(dataObject, "sessionId");
					owner.userName = AppUtils.getJsonString(dataObject, "userName");
					owner.userId = AppUtils.getJsonInt(dataObject, "userId");
					settings = owner.context.getSharedPreferences("egame_preference",
							Context.MODE_PRIVATE);
					settings.edit().putInt("sex", owner.photoType).commit();
					settings.edit().putInt("photo", owner.photo).commit();
					settings.edit().putString("photoUrl", owner.photoUrl).commit();
					// A nickname that is missing or sent as the text null falls back to the
					// localized guest name.
					if (gName == null || gName.equals("null")) {
						owner.nickName = owner.context.getResources().getString(R.string.j7_guest);
					} else {
						owner.nickName = gName;
					}
					settings.edit().putString("nickName", owner.nickName).commit();
					settings.edit().putString("phoneNumber", owner.phoneNumber).commit();
					settings.edit().putString("userName", owner.userName).commit();
					settings.edit().putInt("userId", owner.userId).commit();
					settings.edit().putInt("isPayPwd", owner.loginType).commit();
					settings.edit().putString("sessionId", owner.salt).commit();
					settings.edit().putInt("isPWDProtection", owner.pwdProtection).commit();
					// The password staged under tempPwd before the request becomes pwd, and the
					// temporary key is removed. If nothing was staged, an empty string is stored.
					String pwd = settings.getString("tempPwd", "");
					settings.edit().putString("pwd", pwd).commit();
					settings.edit().remove("tempPwd").commit();

					// Rebuilds the space-separated list without this user and then appends them,
					// so "a b c" for user b becomes "a c b" and earlier copies of the name are
					// dropped.
					String userNameList = settings.getString("userNameList", "");
					String[] nameList = userNameList.split(" ");
					String newList = "";
					for (int i = 0; i < nameList.length; i++) {
						if (!nameList[i].equals(owner.userName)) {
							newList += (nameList[i] + " ");
						}
					}
					newList += (owner.userName + " ");
					settings.edit().putString("userNameList", newList.trim())
							.commit();
					
					// The user name itself serves as a preference key holding that user's
					// password.
					settings.edit().putString(owner.userName, pwd).commit();
				} else if (result == 0) {
					errorText = jsonObject.getString("msg");
					owner.loggedIn = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			errorText = owner.context.getResources().getString(R.string.j7_network_error);
		}
		for (int i = 0; i < owner.loginListeners.size(); i++) {
			if (owner.loginListeners.get(i) != null) {
				owner.loginListeners.get(i).login(owner.loggedIn, errorText);
			}
		}
		Intent intent = new Intent(owner.context, SyncLocalAppService.class);
		owner.context.startService(intent);
	}
}
