/*
 * Handles the end of an SDK login. It always calls onReservedA(1) first. On state 0 it stores the
 * token and uid as strings on MainCanvas, logs the uid, then opens the SDK game center's
 * user-account screen with the application context.
 */
package unnamed;

import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.sdk.OnLoginProcessListener;

import util.MainMidlet;

public class UserAccountLoginListener implements OnLoginProcessListener {

	final MainMidlet midlet;

	public UserAccountLoginListener(MainMidlet midlet) {
		super();
		this.midlet = midlet;
	}

	@Override
	public void finishLoginProcess(final int loginState, final int uid,
			final String account, final String token) {

		midlet.onReservedA(1);
		switch (loginState) {
		case 0:

			MainCanvas.joy7Id = "" + token;
			MainCanvas.joy7UserId = "" + uid;

			Tools.debugLog("midle uid = " + uid);

			J7GameCenter.getInstance().enterUserAccount(MainMidlet.getContext(), 0);
			break;
		default:
			break;
		}
	}

}
