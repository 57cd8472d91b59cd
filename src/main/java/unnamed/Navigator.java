package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one screen of a midlet at a time. A canvas is shown by the midlet itself, on message 1;
 * any other screen is built here on the UI thread, with a row of buttons for its commands.
 */
public class Navigator {
	/** Held while a form's item listener runs. */
	public static final Object LOCK_HIDE = new Object();
	private static final Map<BaseMidlet, Navigator> instances = new HashMap<BaseMidlet, Navigator>();

	private final BaseMidlet midlet;
	private CommandMenu current;

	private Navigator(BaseMidlet midlet) {
		this.midlet = midlet;
	}

	public static synchronized Navigator getInstance(BaseMidlet midlet) {
		Navigator navigator = instances.get(midlet);
		if (navigator == null) {
			navigator = new Navigator(midlet);
			instances.put(midlet, navigator);
		}
		return navigator;
	}

	public CommandMenu getCurrent() {
		return current;
	}

	public void navigateTo(final CommandMenu next) {
		final CommandMenu previous = current;
		current = next;
		if (next instanceof BaseCanvas) {
			if (previous != null && previous != next) {
				BaseMidlet.getScreenHost().runOnUiThread(new Runnable() {
					public void run() {
						previous.release();
					}
				});
			}
			midlet.getHandler().sendEmptyMessage(1);
			return;
		}
		BaseMidlet.getScreenHost().runOnUiThread(new Runnable() {
			public void run() {
				if (previous != null && previous != next) {
					previous.release();
				}
				next.initDisplay(midlet);
				addCommandButtons(next);
				((Activity) BaseMidlet.getContext()).setContentView(next.getScrollView());
				next.requestFocusView();
			}
		});
	}

	/** Shows the dialog over the screen, with next shown under it. */
	public void showDialog(final MessageDialog dialog, CommandMenu next) {
		navigateTo(next);
		BaseMidlet.getScreenHost().runOnUiThread(new Runnable() {
			public void run() {
				dialog.buildDialog(midlet);
				AlertDialog.Builder builder = dialog.getBuilder();
				builder.create().show();
			}
		});
	}

	private void addCommandButtons(final CommandMenu menu) {
		ViewGroup root = menu.getRootLayout();
		if (root == null || menu.getItems().isEmpty()) {
			return;
		}
		LinearLayout row = new LinearLayout(BaseMidlet.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (final MenuCommand command : menu.getItems()) {
			Button button = new Button(BaseMidlet.getContext());
			button.setText(command.getLabel());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (menu.getCommandListener() != null) {
						menu.getCommandListener().onCommand(command, menu);
					}
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(row);
	}
}
