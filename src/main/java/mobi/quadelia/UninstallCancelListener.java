/*
 * Negative-button handler for the dialog shown by UninstallClickListener; its onClick does
 * nothing, so cancelling only dismisses the dialog.
 */
package mobi.quadelia;

import android.content.DialogInterface;

	final class UninstallCancelListener implements DialogInterface.OnClickListener {

		final UninstallClickListener host;

		UninstallCancelListener(UninstallClickListener host) {
			this.host = host;
		}

		public final void onClick(DialogInterface dialog, int which) {
					
		}
	}
