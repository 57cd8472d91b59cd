package unnamed;

import android.os.Message;

import com.lorlazo.MainActivity;

import mobi.quadelia.sdk.OnLoginProcessListener;

import util.MainMidlet;

/**
 * Signs in (or switches) the player's account: on success the game starts (message 23); status 3
 * ends the application.
 */
public class AccountLoginListener implements OnLoginProcessListener {
	final MainMidlet midlet;

	public AccountLoginListener(MainMidlet midlet) {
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
			Message msg = MainActivity.getInstance().getHandler().obtainMessage(23);
			MainActivity.getInstance().getHandler().sendMessage(msg);
			break;
		case 3:
			MainMidlet.stopGc();
			break;
		default:
			break;
		}
	}
}
