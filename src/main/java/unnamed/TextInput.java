/*
 * Keeps the field's text in its own string, cut to maxSize, and mirrors it into an EditText once
 * createControl builds one. Typing flows back through the watcher into text and calls changed().
 * setText and insertText change the string first, then post the value and caret to the UI thread
 * through showText. After release there is no field, so the methods work on the string alone and
 * getCaretPos reports its end.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A one-line text field holding at most maxSize characters.
 */
public class TextInput extends FormTextField {
	private final int maxSize;
	private String text;
	private EditText editText;

	/** constraints: the game always passes 2048 (plain text). */
	public TextInput(String label, String text, int maxSize, int constraints) {
		super(label);
		this.maxSize = maxSize;
		this.text = text == null ? "" : text;
		if (this.text.length() > maxSize) {
			this.text = this.text.substring(0, maxSize);
		}
	}

	@Override
	protected View createControl(Context context) {
		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		editText.setText(text);
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The check keeps showText's own setText, which echoes the stored value back, from
				// calling changed().
				if (!s.toString().equals(text)) {
					text = s.toString();
					changed();
				}
			}
		});
		return editText;
	}

	@Override
	public TextView getTextView() {
		return editText;
	}

	@Override
	public void release() {
		super.release();
		editText = null;
	}

	public String getText() {
		return text;
	}

	public void setText(String newText) {
		text = newText == null ? "" : newText;
		if (text.length() > maxSize) {
			text = text.substring(0, maxSize);
		}
		showText(text.length());
	}

	/** Inserts s at position, as far as maxSize allows. */
	public void insertText(String s, int position) {
		// Only the free room is inserted: with maxSize 10, text of 8 characters and s "abcd", room
		// is 2 and "ab" goes in.
		int room = maxSize - text.length();
		if (room <= 0) {
			return;
		}
		if (s.length() > room) {
			s = s.substring(0, room);
		}
		// An out-of-range position is clamped into 0..length.
		position = Math.max(0, Math.min(position, text.length()));
		text = text.substring(0, position) + s + text.substring(position);
		showText(position + s.length());
	}

	public int getCaretPos() {
		EditText field = editText;
		return field != null ? field.getSelectionStart() : text.length();
	}

	/** The soft keyboard picks the input mode. */
	public void setInputMode(int mode) {
	}

	private void showText(final int caret) {
		// The field is held in a local so a later release, which nulls editText, cannot affect the
		// posted runnable.
		final EditText field = editText;
		if (field == null) {
			return;
		}
		final String shown = text;
		BaseMidlet.getScreenHost().runOnUiThread(new Runnable() {
			public void run() {
				field.setText(shown);
				field.setSelection(Math.min(caret, shown.length()));
			}
		});
	}
}
