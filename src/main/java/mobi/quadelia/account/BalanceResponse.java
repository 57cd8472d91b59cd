/*
 * Reports the account balance to every non-null registered listener via balanceGot. The balance is
 * read from data whatever the result value. A missing field leaves it at 0.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class BalanceResponse implements TextLoadListener {

	final AccountManager owner;
	
	BalanceResponse(AccountManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void textLoaded(String text) {
		String logMsg = "getAccountBalance resp: " + text;
		AppUtils.logDebug();
		boolean result = false;
		int balance = 0;
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				int r = jsonObj.getInt("result");
				if (r == 1) {
					result = true;
				}
				JSONObject dataObj = jsonObj.getJSONObject("data");
				balance = dataObj.getInt("balance");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			// Only a null reply sets error code 3.
			owner.errorCode = 3;
		}
		for (int i = 0 ; i < owner.registerListeners.size() ; i++) {
			if (owner.registerListeners.get(i) != null) {
				owner.registerListeners.get(i).balanceGot(result, balance);
			}
		}
	}

}
