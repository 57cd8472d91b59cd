/*
 * Passes version, build, url and updesc from data to every non-null account listener via
 * versionChecked. On a null or unparsable reply the listeners are still called, with null for any
 * field not yet read.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the version check response, store the mac and notify the listeners of the result.
 *
 */
final class VersionCheckResponse implements TextLoadListener {

	final AccountManager owner;
	
	VersionCheckResponse(AccountManager owner) {
		this.owner = owner;
	}
	@Override
	public final void textLoaded(String text) {
		String logMsg = "versionCheck resp: " + text;
		AppUtils.logDebug();
		String versionName = null;
		String build = null;
		String url = null;
		String updesc = null;
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				JSONObject dataObj = jsonObj.getJSONObject("data");
				// owner.mac takes the returned value as it is. It is saved to preferences only
				// when non-empty, so an earlier stored mac survives an empty one.
				owner.mac = AppUtils.getJsonString(dataObj, "mac");
				if (owner.mac != null && owner.mac.length() != 0) {
					owner.context.getSharedPreferences(
							"egame_preference", 0).edit()
							.putString("mac", owner.mac)
							.commit();
				}
				versionName = dataObj.getString("version");
				build = dataObj.getString("build");
				url = dataObj.getString("url");
				updesc = dataObj.getString("updesc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0 ; i < owner.accountListeners.size() ; i++) {
			if (owner.accountListeners.get(i) != null) {
				owner.accountListeners.get(i).versionChecked(versionName, build, url, updesc);
			}
		}
	}

}
