/*
 * Alongside the result, it counts server-rejected attempts and chooses the owner's error code.
 * After five rejections it stores a lockout time and resets the count.
 */
package mobi.quadelia.account;

import android.content.SharedPreferences;

import java.util.Date;

import mobi.quadelia.R;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analyze the modify/reset password response. 
 * Store the password into SharedPreferences and call the related listeners.
 *
 */
final class PwdChangeResponse implements TextLoadListener {

	final AccountManager owner;
	
	PwdChangeResponse(AccountManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void textLoaded(String text) {
		String logMsg = "accountPWDChange resp: " + text;
		AppUtils.logDebug();
		boolean result = false;
		String msg = "";
		String newPwd = "";
		int pwdType = -1;
		// answered tells a server rejection apart from a network or parse failure.
		boolean answered = false;
		SharedPreferences sp = owner.context.getSharedPreferences("egame_preference", 0);
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				int r = jsonObj.getInt("result");
				answered = true;
				if (r == 1) {
					result = true;
				}
				else if (r == 0) {
					result = false;
					msg = jsonObj.getString("msg");
				}
				// the pending new password is consumed whatever the result
				pwdType = sp.getInt("pwdType", -1);
				// Only pwdType 0 has a staged newPwd. Both keys are removed on any parsed answer.
				if (pwdType == 0) {
					newPwd = sp.getString("newPwd", "");
					sp.edit().remove("newPwd").commit();
					sp.edit().remove("pwdType").commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			msg = owner.context.getString(R.string.j7_network_error);
		}
		if (!result) {
			// With PWDFailed at 4, a fifth rejection makes it 5. The current time in seconds is
			// then stored as PWDTime, the count is cleared, and code 6 is set. Below five, code 5
			// is set. Without an answer, the count stays unchanged and code 3 is set.
			int failedTimes = sp.getInt("PWDFailed", 0);
			if (answered) {
				sp.edit().putInt("PWDFailed", ++failedTimes).commit();
			}
			if (answered && failedTimes >= 5) {
				sp.edit().putLong("PWDTime", new Date().getTime() / 1000).commit();
				sp.edit().remove("PWDFailed").commit();
				owner.errorCode = 6;
			}
			else if (answered && failedTimes < 5) {
				owner.errorCode = 5;
			}
			else {
				owner.errorCode = 3;
			}
		} else {
			// For pwdType 0, success saves the staged password both as pwd and under the user's
			// name.
			sp.edit().remove("PWDFailed").commit();
			sp.edit().remove("PWDTime").commit();
			if (pwdType == 0) {
				sp.edit().putString("pwd", newPwd).commit();
				sp.edit().putString(owner.userName, newPwd).commit();
			}
		}
		for (int i = 0 ; i < owner.logoutListeners.size() ; i++) {
			if (owner.logoutListeners.get(i) != null) {
				owner.logoutListeners.get(i).onPasswordChanged(result, msg);
			}
		}
	}

}
