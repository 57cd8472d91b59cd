/*
 * Reports a quick-registered user name to the owner's textListener. It sends the name when
 * data.isRegister is "Y", and an empty string otherwise, including for null or unparsable replies.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class QuickUserNameResponse implements TextLoadListener {

	final AccountManager owner;
	
	QuickUserNameResponse(AccountManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void textLoaded(String text) {
		String logMsg = "getQuickRegisterUserName resp: " + text;
		AppUtils.logDebug();
		String quickRegUserName = null;
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				JSONObject dataObj = jsonObj.getJSONObject("data");
				String isRegister = dataObj.getString("isRegister");
				if (isRegister != null && isRegister.equals("Y")) {
					quickRegUserName = dataObj.getString("userName");
					if (owner.textListener != null) {
						owner.textListener.onText(quickRegUserName);
					}
					// Returning here keeps the empty-string callback below from firing after the
					// name was delivered.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (owner.textListener != null) {
			owner.textListener.onText("");
		}
	}

}
