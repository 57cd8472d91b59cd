/*
 * Stops the running game on a click of the dialog button it is attached to; which button was
 * pressed is ignored, so every attached button acts the same.
 */
package unnamed;

import android.content.DialogInterface;

import util.MainMidlet;

public class ExitDialogClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MainMidlet midlet;

	public ExitDialogClickListener(MainMidlet mainMidlet) {
		super();
		midlet = mainMidlet;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainCanvas canvas = MainMidlet.getGame(midlet);
		canvas.stopGame();
	}

}
