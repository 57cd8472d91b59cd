/*
 * Android surface view that hosts the game canvas. It paints frames by locking the surface and
 * handing a reused Graphics wrapper to BaseCanvas.paint. It also turns key and touch input into
 * the game's callbacks. Keys are mapped to the game's key codes, which are negative for the
 * navigation and soft keys. Touches are stored in static BaseCanvas fields, divided by the
 * MainCanvas scale factors when MainCanvas.isDirty is set, before the press and release callbacks
 * run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	final BaseCanvas game;
	private SurfaceHolder holder;
	private int width;
	private int height;
	public Graphics renderer;

	public GameView(BaseCanvas c, Context context) {
		super(context);
		game = c;
		// Make this view focusable so we can process key events.
		setFocusableInTouchMode(true);
		holder = getHolder();
		holder.addCallback(this);
		// Size is read once here, so drawFrame keeps using the canvas size from construction even
		// after onSizeChanged.
		width = game.getWidth();
		height = game.getHeight();
	}

	/** Draws a single frame. */
	public void drawFrame() {
		drawRegion(0, 0, width, height);
	}

	/** Renders a subregion of the view. */
	public void drawRegion(int x, int y, int w, int h) {
		// Locking on the holder keeps two threads from drawing into the surface at the same time.
		synchronized (holder) {
			Canvas c = holder.lockCanvas(new Rect(x, y, w, h));
			// lockCanvas returns null when the surface is not available; the frame is then skipped
			// without painting.
			if (c != null) {
				// One Graphics wrapper is created on the first frame and then pointed at each
				// newly locked canvas.
				if (renderer == null) {
					renderer = new Graphics(c);
				} else {
					renderer.setCanvas(c);
				}
				game.paint(renderer);
				holder.unlockCanvasAndPost(c);
			}
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		drawFrame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys that map to a nonzero game code are consumed; any other key, such as volume, goes
		// to the default SurfaceView handling.
		int code = gameKey(keyCode);
		if (code != 0) {
			game.onKeyPressed(code);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int code = gameKey(keyCode);
		if (code != 0) {
			game.releaseKey(code);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** The game's code of an Android key (menu and back are the soft keys), 0 for keys the game does not use. */
	private static int gameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
			return -7;
		default:
			// 0..9, * and # keep their codes, 7..18
			return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_POUND ? keyCode : 0;
		}
	}

	/*
	 * Triggered whenever the size changes. Forces re-rendering to fill the
	 * new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		invalidate();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			BaseCanvas.touchStartTime = System.currentTimeMillis();
			BaseCanvas.touchX = Math.round(event.getX());
			BaseCanvas.touchY = Math.round(event.getY());
			// touchState is 2 while pressed, 1 after release and 0 during a drag.
			BaseCanvas.touchState = 2;

			// Dividing by the scale turns screen pixels into game coordinates; for example, x 300
			// with scaleX 1.5 gives 200.
			if (MainCanvas.isDirty){
				BaseCanvas.touchX = (int) (BaseCanvas.touchX / MainCanvas.scaleX);
				BaseCanvas.touchY = (int) (BaseCanvas.touchY / MainCanvas.scaleY);
			}

			game.onPointerPressed(BaseCanvas.touchX, BaseCanvas.touchY);

			break;

		case MotionEvent.ACTION_UP:
			BaseCanvas.touchState = 1;
			// The release callback receives the same scaled coordinates as releaseX and releaseY.
			BaseCanvas.releaseX = Math.round(event.getX());
			BaseCanvas.releaseY = Math.round(event.getY());


			if (MainCanvas.isDirty){
				BaseCanvas.releaseX = (int) (BaseCanvas.releaseX / MainCanvas.scaleX);
				BaseCanvas.releaseY = (int) (BaseCanvas.releaseY / MainCanvas.scaleY);
			}
			game.onPointerReleased(BaseCanvas.releaseX, BaseCanvas.releaseY);

			// A drag position of -1 marks that no drag is in progress once the finger lifts.
			BaseCanvas.dragX = -1;
			BaseCanvas.dragY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves only record the position and state; no game callback is made for a drag.
			BaseCanvas.dragX = Math.round(event.getX());
			BaseCanvas.dragY = Math.round(event.getY());

			if (MainCanvas.isDirty){
				BaseCanvas.dragX = (int) (BaseCanvas.dragX / MainCanvas.scaleX);
				BaseCanvas.dragY = (int) (BaseCanvas.dragY / MainCanvas.scaleY);
			}

			BaseCanvas.touchState = 0;
			break;
		default:
			break;
		}
		// Every touch event is reported as handled, including actions not listed above.
		return true;
	}
}
