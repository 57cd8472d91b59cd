/*
 * Shows a fixed string as black text in a TextView, under the label that FormItem handles; the
 * string is set only once, at construction.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Read-only text under an optional label.
 */
public class TextLabel extends FormItem {
	private final String text;

	public TextLabel(String label, String text) {
		super(label);
		this.text = text;
	}

	@Override
	protected View createControl(Context context) {
		TextView view = new TextView(context);
		view.setTextColor(0xff000000);
		view.setText(text);
		return view;
	}
}
