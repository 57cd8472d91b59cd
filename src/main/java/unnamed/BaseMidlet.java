package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * The midlet: one per application, created by the host activity once the splash is laid out.
 * init creates the game (onCreateGame), start and resume show it (onResume), pause hides it
 * (onPause), destroy ends it (onFocusChanged with the unconditional flag).
 */
public abstract class BaseMidlet {
	private static Activity activity;
	private static ScreenHost screenHost;
	/** The running midlet, whose font size Graphics uses. */
	static BaseMidlet current;

	public BaseMidlet() {
		current = this;
	}

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void setScreenHost(ScreenHost host) {
		screenHost = host;
	}

	public static ScreenHost getScreenHost() {
		return screenHost;
	}

	public static Context getContext() {
		return activity;
	}

	public Handler getHandler() {
		return screenHost.getHandler();
	}

	public void init() {
		onCreateGame();
	}

	public void start() {
		onResume();
	}

	public void resume() {
		onResume();
	}

	public void pause() {
		onPause();
	}

	public void destroy(boolean unconditional) {
		onFocusChanged(unconditional);
	}

	/** Ends the application: the activity finishes, and its onDestroy destroys the midlet. */
	public void exitGame() {
		if (activity != null) {
			activity.finish();
		}
	}

	/** Messages posted to the host's handler arrive here on the UI thread. */
	public void handleMessage(Message msg) {
	}

	public abstract void onCreateGame();

	protected abstract void onResume();

	protected abstract void onPause();

	protected abstract void onFocusChanged(boolean unconditional);

	/** Text size, in pixels, of everything Graphics and Tools draw and measure. */
	public float getFontSize() {
		return 16;
	}
}
