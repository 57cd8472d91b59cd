/*
 * Stops the running game whenever the dialog this listener is attached to is cancelled, through
 * the canvas that MainMidlet.getGame returns for the stored midlet.
 */
package unnamed;

import android.content.DialogInterface;

import util.MainMidlet;

public class CancelDialogListener implements
		android.content.DialogInterface.OnCancelListener {

	final MainMidlet midlet;

	public CancelDialogListener(MainMidlet mainMidlet) {
		super();
		midlet = mainMidlet;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		MainCanvas canvas = MainMidlet.getGame(midlet);
		canvas.stopGame();
	}

}
