package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of strings (the game uses type 4, a pop-up choice); one entry is always
 * selected once there is one.
 */
public class PhraseList extends FormItem {
	private final List<String> entries = new ArrayList<String>();
	private int selected;

	public PhraseList(String label, int type) {
		super(label);
	}

	/** Adds an entry; the game shows no images in its lists. */
	public int add(String text, Image image) {
		entries.add(text);
		return entries.size() - 1;
	}

	public int getSelectedIndex() {
		return entries.isEmpty() ? -1 : selected;
	}

	@Override
	protected View createControl(Context context) {
		Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != selected) {
					selected = position;
					changed();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return spinner;
	}
}
