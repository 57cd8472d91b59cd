/*
 * Reads the server's logout reply and passes the outcome to each non-null login listener. Logout
 * counts as done only when data.success equals the string Y. A null reply, a missing field or
 * malformed JSON all report false.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class LogoutCallback implements TextLoadListener {
	final AccountManager owner;

	LogoutCallback(AccountManager aMan) {
		owner = aMan;
	}

	@Override
	public final void textLoaded(String loadedText) {
		String logText = "logout resp: " + loadedText;
		AppUtils.logDebug();
		String success = null;
		if (loadedText != null) {
			try {
				JSONObject jsonObject = new JSONObject(loadedText);
				success = jsonObject.getJSONObject("data").getString("success");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		boolean gLoggedOut = (success != null && success.equals("Y"));
		for (int i = 0; i < owner.loginListeners.size(); i++) {
			if (owner.loginListeners.get(i) != null) {
				owner.loginListeners.get(i).logout(gLoggedOut);
			}
		}
	}
}
