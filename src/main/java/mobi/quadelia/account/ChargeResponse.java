/*
 * Reports a charge outcome to every non-null registered listener via chargeResult, always with an
 * amount of 0. On result 1 the message comes from data.msg, and on result 0 from the top-level
 * msg.
 */
package mobi.quadelia.account;

import mobi.quadelia.R;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ChargeResponse implements TextLoadListener {

	final AccountManager owner;
	
	ChargeResponse(AccountManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void textLoaded(String text) {
		String logMsg = "accountCharge resp: " + text;
		AppUtils.logDebug();
		boolean result = false;
		String msg = "";
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				int r = jsonObj.getInt("result");
				if (r == 1) {
					JSONObject dataObj = jsonObj.getJSONObject("data");
					msg = dataObj.getString("msg");
					result = true;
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
			// A null reply sets error code 3 and uses the localized network-error text as the
			// message.
			msg = owner.context.getResources().getString(R.string.j7_network_error);
		}
		for (int i = 0 ; i < owner.registerListeners.size() ; i++) {
			if (owner.registerListeners.get(i) != null) {
				owner.registerListeners.get(i).chargeResult(result, 0, msg);
			}
		}
	}

}
