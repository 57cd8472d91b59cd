package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One entry of a Form: an optional label above a control. The views are built anew each time the
 * form is shown (attach) and dropped when it is hidden (release); the item keeps its value.
 */
public abstract class FormItem {
	private final String label;
	private Form owner;
	private View view;

	protected FormItem(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setOwner(Form owner) {
		this.owner = owner;
	}

	public void attach(BaseMidlet midlet, ScrollView scrollView) {
		Context context = BaseMidlet.getContext();
		View control = createControl(context);
		if (label == null || label.length() == 0) {
			view = control;
			return;
		}
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		TextView labelView = new TextView(context);
		labelView.setTextColor(0xff000000);
		labelView.setText(label);
		box.addView(labelView);
		box.addView(control);
		view = box;
	}

	public View getView() {
		return view;
	}

	public void release() {
		view = null;
	}

	/** Builds the control that shows the item's value. */
	protected abstract View createControl(Context context);

	/** Tells the owning form that the user changed the item. */
	protected void changed() {
		if (owner != null) {
			owner.handleInput(this);
		}
	}
}
