package mobi.quadelia.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Writes the regrouped text into the box and puts the cursor at its end.
 */
final class TextHandler extends Handler {
	final MyEditText editText;

	TextHandler(MyEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == editText.textWhat) {
			String text = msg.getData().getString("text");
			editText.input.setText(text);
			editText.input.setSelection(text.length());
		}
	}
}
