/*
 * Turns the server reply to an account registration into an onRegistered call on each non-null
 * entry of the owner's logoutListeners. On result 1 it stores the returned user id and name on the
 * owner and saves the name to preferences. On result 0 the server's msg becomes the error text,
 * and a null reply yields the localized network-error string.
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.quadelia.R;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountRegisterCallback implements TextLoadListener {
	final AccountManager owner;

	AccountRegisterCallback(AccountManager aMan) {
		owner = aMan;
	}

	@Override
	public final void textLoaded(String loadedText) {
		String logText = "accountRegister resp: " + loadedText;
		AppUtils.logDebug();
		// Stays empty on success, on a result other than 0 or 1, and on a JSON failure.
		String errorText = "";
		boolean gRegistered = false;
		if (loadedText != null) {
			try {
				JSONObject jsonObject = new JSONObject(loadedText);
				int result = jsonObject.getInt("result");
				JSONObject dataObject;
				SharedPreferences settings;
				if (result == 1) {
					gRegistered = true;
					dataObject = jsonObject.getJSONObject("data");
					owner.userId = AppUtils.getJsonInt(dataObject, "userId");
					owner.userName = AppUtils.getJsonString(dataObject, "userName");
					settings = owner.context.getSharedPreferences("egame_preference",
							Context.MODE_PRIVATE);
					settings.edit().putString("userName", owner.userName).commit();
				} else if (result == 0) {
					errorText = jsonObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			errorText = owner.context.getResources().getString(R.string.j7_network_error);
		}
		for (int i = 0; i < owner.logoutListeners.size(); i++) {
			if (owner.logoutListeners.get(i) != null) {
				owner.logoutListeners.get(i).onRegistered(gRegistered, errorText);
			}
		}
	}
}
