/*
 * On any click, empties the text of the input field held by the MyEditText given to its
 * constructor.
 */
package mobi.quadelia.widget;

import android.view.View;

/**
 * Empties the box.
 */
final class ClearClickListener implements View.OnClickListener {
	final MyEditText editText;

	ClearClickListener(MyEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void onClick(View v) {
		editText.input.setText("");
	}
}
