package unnamed;

import android.content.DialogInterface;

import util.MainMidlet;

/**
 * The "exit" button of the exit question: ends the game.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
	final MainMidlet midlet;

	public ExitConfirmListener(MainMidlet midlet) {
		this.midlet = midlet;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		midlet.release();
	}
}
