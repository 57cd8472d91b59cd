/*
 * Click listener holding one ToastDialog and dismissing it on any click of its view.
 */
package mobi.quadelia.widget;

import android.view.View;

/**
 * Closes the message box.
 */
final class MailView implements View.OnClickListener {
	final ToastDialog dialog;

	MailView(ToastDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
