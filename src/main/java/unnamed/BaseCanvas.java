package unnamed;

/**
 * A screen the game paints itself. Its view is a GameView, which paints through paint(Graphics)
 * and keeps the touch state below (in game coordinates); keys arrive as onKeyPressed/releaseKey
 * with the game's key codes (7..18 keypad, -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7
 * the soft keys).
 */
public abstract class BaseCanvas extends CommandMenu {
	/** 2 after a press, 1 after a release, 0 while dragging. */
	public static int touchState;
	public static long touchStartTime;
	public static int touchX;
	public static int touchY;
	public static int releaseX;
	public static int releaseY;
	/** -1 while no drag is in progress. */
	public static int dragX = -1;
	public static int dragY = -1;
	public static int pressX;
	public static int pressY;
	/** Set to -1000 by the game to consume the touch it just handled. */
	public static int keyState;
	public static int lastKeyCode;
	public static int pendingTimeout;

	private GameView view;

	/** True while the pointer is down inside the rectangle. */
	public static boolean isTouched(int x, int y, int width, int height) {
		return touchState != 1 && touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height;
	}

	/** True once the pointer has been released inside the rectangle. */
	public static boolean isTouchInRect(int x, int y, int width, int height) {
		return touchState == 1 && releaseX >= x && releaseX <= x + width && releaseY >= y && releaseY <= y + height;
	}

	/** The view that shows this canvas; made on first use, on the UI thread. */
	public GameView getCanvas() {
		if (view == null) {
			view = new GameView(this, BaseMidlet.getContext());
		}
		return view;
	}

	/** Paints one frame now, if the view is showing; the game loop calls it every frame. */
	public void updateFrame() {
		GameView v = view;
		if (v != null) {
			v.drawFrame();
		}
	}

	/** Width in pixels of the view. */
	public int getWidth() {
		return BaseMidlet.getScreenHost().getScreenWidth();
	}

	public int getHeight() {
		return BaseMidlet.getScreenHost().getScreenHeight();
	}

	/** The activity is always full screen. */
	public void setFullScreenMode(boolean fullScreen) {
	}

	public abstract void paint(Graphics g);

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onKeyPressed(int keyCode) {
	}

	public void releaseKey(int keyCode) {
	}
}
