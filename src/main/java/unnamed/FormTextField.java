package unnamed;

import android.widget.TextView;

/**
 * A form item the user types into; the form gives focus to one of these when it is shown.
 */
public abstract class FormTextField extends FormItem {

	protected FormTextField(String label) {
		super(label);
	}

	public abstract TextView getTextView();
}
