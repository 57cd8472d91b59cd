package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Something the Navigator can show: a canvas, a form or a dialog. Keeps the screen's commands and
 * the listener they go to; the hooks below are what the Navigator calls to build and drop the
 * screen's views.
 */
public abstract class CommandMenu {
	/** 1 for forms. */
	protected int screenType;
	private final List<MenuCommand> items = new ArrayList<MenuCommand>();
	private CommandListener commandListener;

	public void addCommand(MenuCommand command) {
		if (!items.contains(command)) {
			items.add(command);
		}
	}

	public List<MenuCommand> getItems() {
		return items;
	}

	public void setCommandListener(CommandListener listener) {
		commandListener = listener;
	}

	public CommandListener getCommandListener() {
		return commandListener;
	}

	/** An item of this screen changed. */
	protected void handleInput(FormItem item) {
	}

	/** Builds the screen's views; runs on the UI thread before it is shown. */
	public void initDisplay(BaseMidlet midlet) {
	}

	/** Builds a dialog screen; runs on the UI thread before it is shown. */
	public void buildDialog(BaseMidlet midlet) {
	}

	/** Drops the views built for the screen once another one is shown. */
	public void release() {
	}

	/** The view that fills the activity while the screen is shown. */
	public View getScrollView() {
		return null;
	}

	/** The layout the command buttons go into. */
	public ViewGroup getRootLayout() {
		return null;
	}

	public void requestFocusView() {
	}

	public ViewGroup createViewGroup() {
		return null;
	}

	public View createView() {
		return null;
	}

	public void onBack() {
	}
}
