/*
 * Handles the server reply to a profile edit and tells listeners whether it worked. The edit
 * counts as done only when the reply parses as JSON with result equal to 1. On a null reply, a
 * parse failure or any other result, the owner's in-memory profile fields are reset from the saved
 * preferences before onEdited is sent.
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountEditCallback implements TextLoadListener {
	final AccountManager owner;

	AccountEditCallback(AccountManager aMan) {
		owner = aMan;
	}

	@Override
	public final void textLoaded(String loadedText) {
		String logText = "accountEdit resp: " + loadedText;
		AppUtils.logDebug();
		boolean edited = false;
		if (loadedText != null) {
			try {
				JSONObject jsonObject = new JSONObject(loadedText);
				int result = jsonObject.getInt("result");
				if (result == 1) {
					edited = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!edited) {
			// Roll back to the stored profile values
			SharedPreferences settings = owner.context.getSharedPreferences("egame_preference",
					Context.MODE_PRIVATE);
			owner.photoType = settings.getInt("sex", 0);
			owner.photo = settings.getInt("photo", 0);
			owner.nickName = settings.getString("nickName", "");
			owner.photoUrl = settings.getString("photoUrl", "");
		}
		// Listeners come from logoutListeners. Null entries are skipped, and every other entry
		// gets the same flag.
		for (int i = 0; i < owner.logoutListeners.size(); i++) {
			if (owner.logoutListeners.get(i) != null) {
				owner.logoutListeners.get(i).onEdited(edited);
			}
		}
	}
}
