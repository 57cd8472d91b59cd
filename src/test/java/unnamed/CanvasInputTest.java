/*
 * Checks how GameView turns Android input into game input. A Recorder canvas logs each callback it
 * receives into calls, and getCanvas() gives the view under test. Touches go through onTouchEvent
 * and keys through onKeyDown/onKeyUp. The assertions then read BaseCanvas's static touch fields
 * and compare the ordered log. setUp registers the activity as both activity and screen host
 * before the view is made.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lorlazo.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The canvas view turns touches into BaseCanvas's touch state and keys into the game's key codes. */
@RunWith(RobolectricTestRunner.class)
public class CanvasInputTest {
	/**
	 * Ordered log of every canvas callback, compared as a whole with its toString().
	 */
	private final List<String> calls = new ArrayList<String>();
	private GameView view;

	/**
	 * Paints nothing; only the pointer and key callbacks matter, and each appends one entry.
	 */
	private class Recorder extends BaseCanvas {
		@Override
		public void paint(Graphics g) {
		}

		@Override
		public void onPointerPressed(int x, int y) {
			calls.add("press " + x + "," + y);
		}

		@Override
		public void onPointerReleased(int x, int y) {
			calls.add("release " + x + "," + y);
		}

		@Override
		public void onKeyPressed(int keyCode) {
			calls.add("key " + keyCode);
		}

		@Override
		public void releaseKey(int keyCode) {
			calls.add("up " + keyCode);
		}
	}

	@Before
	public void setUp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		BaseMidlet.setActivity(activity);
		BaseMidlet.setScreenHost(activity);
		// isDirty is static and the scaling test turns it on, so it is cleared before and after
		// each test so no scaling carries over.
		MainCanvas.isDirty = false;
		view = new Recorder().getCanvas();
	}

	@After
	public void tearDown() {
		MainCanvas.isDirty = false;
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the raw x, y matter
		// here.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void touchesSetTheStateAndReachTheCanvas() {
		// A press gives touchState 2 at (30,40), which lies inside the 10×10 rect at (25,35).
		// isTouched sees it, but isTouchInRect does not yet.
		touch(MotionEvent.ACTION_DOWN, 30, 40);
		assertEquals(2, BaseCanvas.touchState);
		assertEquals(30, BaseCanvas.touchX);
		assertTrue(BaseCanvas.isTouched(25, 35, 10, 10));
		assertFalse(BaseCanvas.isTouchInRect(25, 35, 10, 10));

		// A move sets touchState 0 and records the drag point, and nothing is logged for it.
		touch(MotionEvent.ACTION_MOVE, 50, 60);
		assertEquals(0, BaseCanvas.touchState);
		assertEquals(50, BaseCanvas.dragX);

		// Release gives touchState 1 and resets dragX to -1. isTouchInRect now tests the release
		// point (32,44), inside 25..35 × 35..45, while isTouched turns false.
		touch(MotionEvent.ACTION_UP, 32, 44);
		assertEquals(1, BaseCanvas.touchState);
		assertEquals(-1, BaseCanvas.dragX);
		assertTrue(BaseCanvas.isTouchInRect(25, 35, 10, 10));
		assertFalse(BaseCanvas.isTouchInRect(0, 0, 10, 10));
		assertFalse(BaseCanvas.isTouched(25, 35, 10, 10));
		assertEquals("[press 30,40, release 32,44]", calls.toString());
	}

	@Test
	public void aScaledScreenGivesGameCoordinates() {
		// With isDirty set, raw coordinates are divided by the scale: 100/2 = 50 and 60/1.5 = 40,
		// for both the press and the release.
		MainCanvas.isDirty = true;
		MainCanvas.scaleX = 2f;
		MainCanvas.scaleY = 1.5f;
		touch(MotionEvent.ACTION_DOWN, 100, 60);
		assertEquals(50, BaseCanvas.touchX);
		assertEquals(40, BaseCanvas.touchY);
		touch(MotionEvent.ACTION_UP, 100, 60);
		assertEquals(50, BaseCanvas.releaseX);
		assertEquals("[press 50,40, release 50,40]", calls.toString());
	}

	@Test
	public void keysArriveAsGameKeyCodesAndBackIsTheRightSoftKey() {
		// Per the log, DPAD_UP arrives as -1 and KEYCODE_5 as 12, DPAD_CENTER's release as -5 and
		// BACK as -7. Volume up is not handled, so onKeyDown returns false and logs nothing.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5)));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals("[key -1, key 12, up -5, key -7]", calls.toString());
	}
}
