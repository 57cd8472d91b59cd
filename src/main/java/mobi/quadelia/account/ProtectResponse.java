/*
 * Maps the server's result to a localized success or failure message and passes it to the owner's
 * single resultListener rather than to a listener list.
 */
package mobi.quadelia.account;

import android.content.SharedPreferences;

import mobi.quadelia.R;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send password protection response and analyze.
 * 
 *
 */
final class ProtectResponse implements TextLoadListener {

	final AccountManager owner;
	
	ProtectResponse(AccountManager owner) {
		this.owner = owner;
	}
	@Override
	public final void textLoaded(String text) {
		boolean result = false;
		String msg = "";
		SharedPreferences sp = owner.context.getSharedPreferences("egame_preference", 0);
		if (text != null) {
			String logMsg = "protect resp: " + text;
			AppUtils.logDebug();
			try {
				JSONObject jsonObj = new JSONObject(text);
				int r = jsonObj.getInt("result");
				if (r == 1) {
					result = true;
					msg = owner.context.getResources().getString(R.string.j7_protect_ok);
					// Preferences change only on success, which stores isPWDProtection as 1.
					sp.edit().putInt("isPWDProtection", r).commit();
				}
				else {
					// Any result other than 1 gives the failure text. A parse error instead leaves
					// the message empty.
					msg = owner.context.getResources().getString(R.string.j7_protect_fail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			msg = owner.context.getResources().getString(R.string.j7_network_error);
		}
		// resultListener is called without a null check, so it must be set before the reply
		// arrives.
		owner.resultListener.onResult(result, msg);
	}

}
