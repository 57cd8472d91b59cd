package unnamed;

import mobi.quadelia.sdk.OnLoginProcessListener;

import util.MainMidlet;

/**
 * Signs in for the game center: on success the game's page in the center opens.
 */
public class GameCenterLoginListener implements OnLoginProcessListener {
	final MainMidlet midlet;

	public GameCenterLoginListener(MainMidlet midlet) {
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
			midlet.openGameIntroduce();
			break;
		default:
			break;
		}
	}
}
