/*
 * Checks how the Navigator shows screens for a BaseMidlet. Midlet stubs the lifecycle and records
 * the what of each message it handles. Screen is a Form holding one TextInput and the given
 * commands, and it listens to itself, logging each fired command's label into fired. setUp links
 * the activity, its screen host and the midlet through MainActivity.setMidlet. The tests then
 * navigate, press back through activity.onKeyDown, or click a button found in the view tree.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlazo.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A form shown by the Navigator: its commands as buttons, and the back key firing its type 1 command. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
	private final List<String> fired = new ArrayList<String>();
	private MainActivity activity;
	private BaseMidlet midlet;

	/**
	 * The what values of messages delivered to the midlet, in arrival order.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();

	private class Midlet extends BaseMidlet {
		@Override
		public void onCreateGame() {
		}

		@Override
		protected void onResume() {
		}

		@Override
		protected void onPause() {
		}

		@Override
		protected void onFocusChanged(boolean unconditional) {
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	}

	private class Screen extends Form implements CommandListener {
		Screen(MenuCommand... commands) {
			super("title");
			append(new TextInput("name", "", 10, 2048));
			for (MenuCommand c : commands) {
				addCommand(c);
			}
			setCommandListener(this);
		}

		public void onCommand(MenuCommand command, CommandMenu menu) {
			fired.add(command.getLabel());
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).get();
		BaseMidlet.setActivity(activity);
		BaseMidlet.setScreenHost(activity);
		midlet = new Midlet();
		MainActivity.setMidlet(activity, midlet);
	}

	private boolean pressBack() {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Depth-first search of the view tree; returns the first Button whose text equals label, or
	 * null when none matches.
	 */
	private static Button find(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = find(((ViewGroup) view).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void backFiresTheFirstBackCommandOfTheShownScreen() {
		// Two commands have type 1; only the one added first fires on back, and the type 7 command
		// is ignored.
		Screen screen = new Screen(new MenuCommand("ok", 7, 1), new MenuCommand("back", 1, 1), new MenuCommand("back2", 1, 1));
		Navigator.getInstance(midlet).navigateTo(screen);
		assertSame(screen, Navigator.getInstance(midlet).getCurrent());
		assertTrue(pressBack());
		assertEquals("[back]", fired.toString());
	}

	@Test
	public void theFormAndItsCommandButtonsAreShown() {
		Screen screen = new Screen(new MenuCommand("ok", 7, 1));
		Navigator.getInstance(midlet).navigateTo(screen);
		// The view under the layout id "midpform" is the form's own scroll view.
		View content = activity.findViewById(activity.getResourceId("id.midpform"));
		assertSame(screen.getScrollView(), content);
		find(content, "ok").performClick();
		// Back fires nothing here, since the only command has type 7, so the log holds just the
		// clicked "ok".
		pressBack();
		assertEquals("[ok]", fired.toString());
	}

	@Test
	public void aCanvasIsShownByItsMidletOnMessageOne() {
		BaseCanvas canvas = new BaseCanvas() {
			@Override
			public void paint(Graphics g) {
			}
		};
		Navigator.getInstance(midlet).navigateTo(canvas);
		// Showing a canvas posts message 1 to the midlet; idling the main looper delivers it
		// before the checks.
		ShadowLooper.idleMainLooper();
		assertSame(canvas, Navigator.getInstance(midlet).getCurrent());
		assertEquals("[1]", messages.toString());
	}
}
