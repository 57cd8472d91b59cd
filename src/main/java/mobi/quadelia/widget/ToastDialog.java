/*
 * Dialog that shows a title and a detail text with a close button, whose click listener is a
 * MailView built on this dialog. The texts come only from the constructor and are applied in
 * onCreate.
 */
package mobi.quadelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import mobi.quadelia.R;

public final class ToastDialog extends Dialog {
	private String detail;
	private String title;

	public ToastDialog(Context context, String title, String detail) {
		super(context, R.style.j7_UpdateDialog);
		this.title = title;
		this.detail = detail;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_toast_dialog);

		((TextView) findViewById(R.id.j7_txt_title)).setText(this.title);
		((TextView) findViewById(R.id.j7_txt_detail)).setText(this.detail);
		((Button) findViewById(R.id.j7_btn_close))
				.setOnClickListener(new MailView(this));
	}
}
