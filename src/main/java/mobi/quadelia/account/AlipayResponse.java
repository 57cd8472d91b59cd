/*
 * Turns a charge reply into the fields needed to start an Alipay payment. On result 1 it reads
 * orderInfo, msg and sign from data; on result 0 it reads only the top-level msg. Each non-null
 * registered listener then gets chargeResult, followed by alipay.
 */
package mobi.quadelia.account;

import mobi.quadelia.R;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analyze the response of the payment request by Alipay.
 * 
 *
 */
final class AlipayResponse implements TextLoadListener {

	final AccountManager owner;
	
	/**
	 * Passed back unchanged to each listener's alipay call.
	 */
	private final String payParam;
	
	AlipayResponse(AccountManager owner, String payParam) {
		this.owner = owner;
		this.payParam = payParam;
	}
	
	@Override
	public final void textLoaded(String text) {
		String logMsg = "accountCharge resp: " + text;
		AppUtils.logDebug();
		String msg = "";
		String orderInfo = null;
		String sign = null;
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				int r = jsonObj.getInt("result");
				if (r == 1) {
					JSONObject dataObj = jsonObj.getJSONObject("data");
					orderInfo = dataObj.getString("orderInfo");
					msg = dataObj.getString("msg");
					sign = dataObj.getString("sign");
					String orderLog = "orderInfo=" + orderInfo;
					AppUtils.logDebug();
					String msgLog = "msg=" + msg;
					AppUtils.logDebug();
				}
				else if (r == 0) {
					msg = jsonObj.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			owner.errorCode = 3;
			msg = owner.context.getResources().getString(R.string.j7_network_error);
		}
		for (int i = 0 ; i < owner.registerListeners.size() ; i++) {
			if (owner.registerListeners.get(i) != null) {
				// result is false in every case, so chargeResult carries only msg. orderInfo and
				// sign reach alipay as null unless result was 1.
				boolean result = false;
				owner.registerListeners.get(i).chargeResult(result, 0, msg);
				owner.registerListeners.get(i).alipay(msg, orderInfo, sign, payParam);
			}
		}
	}

}
