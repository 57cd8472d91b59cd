/*
 * Parses the reply to an account payment and reports it to every non-null listener in the owner's
 * registerListeners through payResult(result, balance, msg). A reply that fails to parse leaves
 * the defaults false, 0 and an empty message.
 */
package mobi.quadelia.account;

import mobi.quadelia.R;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountPayResponse implements TextLoadListener {

	final AccountManager owner;
	
	AccountPayResponse(AccountManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void textLoaded(String text) {
		String logMsg = "accountPay resp: " + text;
		AppUtils.logDebug();
		boolean result = false;
		String msg = "";
		int balance = 0;
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				// Only result 1 reads the balance from data; any other value takes the top-level
				// msg instead.
				if (jsonObj.getInt("result") == 1) {
					result = true;
					JSONObject dataObj = jsonObj.getJSONObject("data");
					balance = dataObj.getInt("balance");
				}
				else {
					result = false;
					msg = jsonObj.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			// Code 3 is set only when no reply text arrived, and the localized network-error
			// string becomes the message.
			owner.errorCode = 3;
			msg = owner.context.getResources().getString(R.string.j7_network_error);
		}
		for (int i = 0 ; i < owner.registerListeners.size() ; i++) {
			if (owner.registerListeners.get(i) != null) {
				owner.registerListeners.get(i).payResult(result, balance, msg);
			}
		}
	}

}
