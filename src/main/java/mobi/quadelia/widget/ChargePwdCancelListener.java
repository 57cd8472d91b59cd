/*
 * Holds the dialog given to its constructor and dismisses it on any click of the view it is set
 * on.
 */
package mobi.quadelia.widget;

import android.view.View;

/**
 * Closes the pay password dialog.
 */
final class ChargePwdCancelListener implements View.OnClickListener {
	final ChargePwdDialog dialog;

	ChargePwdCancelListener(ChargePwdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
