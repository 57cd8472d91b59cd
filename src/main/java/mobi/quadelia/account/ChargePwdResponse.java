/*
 * On result 1 it records isPayPwd as 1; on result 0 it takes the server's message. Every non-null
 * logout listener then gets onPayPasswordChanged. A null reply sets error code 3 and reports false
 * with an empty message.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apply Payment password response.
 * 
 *
 */
final class ChargePwdResponse implements TextLoadListener {

	final AccountManager owner;
	
	ChargePwdResponse(AccountManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void textLoaded(String text) {
		String logMsg = "accountChargePWD resp: " + text;
		AppUtils.logDebug();
		boolean result = false;
		String msg = "";
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				int r = jsonObj.getInt("result");
				if (r == 1) {
					result = true;
					// Mode 0 is the private mode. commit writes synchronously, so the flag is
					// stored before the listeners run.
					owner.context.getSharedPreferences("egame_preference",
							0)
							.edit().putInt("isPayPwd", r).commit();
				}
				else if (r == 0) {
					result = false;
					msg = jsonObj.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			owner.errorCode = 3;
		}
		for (int i = 0 ; i < owner.logoutListeners.size() ; i++) {
			if (owner.logoutListeners.get(i) != null) {
				owner.logoutListeners.get(i).onPayPasswordChanged(result, msg);
			}
		}
	}

}
