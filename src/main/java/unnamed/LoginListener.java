/*
 * Handles the end of an SDK login. It always calls onReservedA(1) on the midlet first, and only on
 * state 0 stores the token and uid as strings on MainCanvas and posts message 22 to the main
 * activity's handler.
 */
package unnamed;

import android.os.Message;

import com.lorlazo.MainActivity;

import mobi.quadelia.sdk.OnLoginProcessListener;

import util.MainMidlet;

public class LoginListener implements OnLoginProcessListener {

	final MainMidlet midlet;

	public LoginListener(MainMidlet midlet) {
		super();
		this.midlet = midlet;
	}

	@Override
	public void finishLoginProcess(final int loginState, final int uid,
			final String account, final String token) {
		midlet.onReservedA(1);
		switch (loginState) {
		case 0:

			// Concatenating with the empty string turns a null token into the text "null" instead
			// of leaving the field null.
			MainCanvas.joy7Id = "" + token;
			MainCanvas.joy7UserId = "" + uid;

			Message msg = MainActivity.getInstance().getHandler().obtainMessage(22);
			MainActivity.getInstance().getHandler().sendMessage(msg);
			break;
		default:
			break;
		}
	}

}
