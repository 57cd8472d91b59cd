package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Adds the view of an item appended to a form that is already shown; runs on the UI thread.
 */
public class AppendItemTask implements Runnable {
	private final Form form;
	private final FormItem item;

	public AppendItemTask(Form form, FormItem item) {
		this.form = form;
		this.item = item;
	}

	public void run() {
		LinearLayout content = form.contentLayout;
		if (content == null) {
			return;
		}
		item.attach(form.host, form.scrollView);
		View view = item.getView();
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content.addView(view);
	}
}
