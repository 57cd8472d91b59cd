/*
 * Negative-button handler for the dialog shown by UninstallLayoutClickListener; its onClick does
 * nothing, so cancelling only dismisses the dialog.
 */
package mobi.quadelia;

import android.content.DialogInterface;

final class UninstallLayoutCancelListener implements DialogInterface.OnClickListener {
        
        final UninstallLayoutClickListener host;

		UninstallLayoutCancelListener(UninstallLayoutClickListener host) {
			this.host = host;
		}

		public final void onClick(DialogInterface dialog, int which) {
					
		}
	}
