package com.lorlazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.Toast;

import fileserver.FileServer;
import gameserver.GameServer;
import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.util.AppConfig;
import platform.PlatformServer;
import mobi.quadelia.account.AccountManager;
import unnamed.BaseCanvas;
import unnamed.GameEngine;
import unnamed.MainCanvas;
import unnamed.NetClient;
import util.MainMidlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the game as a user would, for a person to watch: the stand-ins of stubs/ on the ports the
 * settings name (modao.txt w_ip and update_url, appInfo.properties serverDomain), MainActivity in
 * Robolectric with the main looper idled in real time while the game's threads and the services it
 * starts run, taps and keys from a script, and screen shots under target/play/. Surefire runs it only when asked:
 *
 *   mvn -q test -Dtest=Play -Dplay.script=play.txt       or      -Dplay="wait 4000; shot title"
 *
 * Script, one command a line or ';' between them ('#' starts a comment):
 *   wait MS | tap X Y | hold X Y MS | drag X1 Y1 X2 Y2 | key CODE (number or name: 4, BACK, DPAD_CENTER)
 *   | text STRING (typed into the focused field) | shot NAME (target/play/NAME.png)
 *   | restart (the app ends, if it runs, and starts again on the same data and stand-ins)
 * -Dplay.log=true shows the app's log on stderr. -Dplay.ad_code=N starts it as channel N (modao.txt's
 * ad_code; 66: the game-center title).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = { Play.Surface.class, Play.Tabs.class, Play.TabsHost.class,
		Play.TabsSpec.class, Play.TabsContent.class, Play.Popup.class, Play.ListPopup.class })
public class Play {

	/** A SurfaceView's surface: the frames its holder posts, which the screen shows in its place. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			holder.view = realView;
			return holder;
		}
	}

	/*
	 * A tab page (TabActivity) as Android runs it: Robolectric's own TabActivity, TabHost and TabSpec
	 * keep tabs aside and show none, so these leave the real ones in place, and the activities the
	 * tabs start run embedded in their page.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class TabsHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabsSpec {
	}

	/**
	 * The activities a page's tabs start, as its LocalActivityManager runs them: each created once, the one
	 * shown resumed while its page is (the one shown before paused), paused, stopped and destroyed with it.
	 */
	@Implements(LocalActivityManager.class)
	public static class TabsContent {
		@RealObject
		LocalActivityManager real;
		final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		ActivityController<? extends Activity> shown;
		boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = started.get(id);
			if (c == null) {
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
				started.put(id, c.create().start().postCreate(null));
			}
			if (shown != c) {
				if (shown != null && resumed) {
					shown.pause();
				}
				shown = c;
				if (resumed) {
					c.resume();
				}
			}
			return c.get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (shown != null) {
				shown.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (shown != null && resumed) {
				shown.pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			started.values().forEach(ActivityController::stop);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			started.values().forEach(ActivityController::destroy);
		}
	}

	/*
	 * Popup windows (PopupWindow, a dropdown's list) as Android shows them: Robolectric's own only
	 * note the last one and add no window, so these leave the real ones in place.
	 */
	@Implements(PopupWindow.class)
	public static class Popup {
	}

	@Implements(ListPopupWindow.class)
	public static class ListPopup {
	}

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		View view;
		private Bitmap back;
		Bitmap shown;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			int w = view.getWidth(), h = view.getHeight();
			if (w <= 0 || h <= 0) {
				return null; // no surface before the view is laid out
			}
			if (back == null || back.getWidth() != w || back.getHeight() != h) {
				back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			Canvas c = new Canvas(back);
			if (dirty != null) {
				c.clipRect(dirty);
			}
			return c;
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas c) {
			shown = back.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}

	static final int STEP = 10;
	static GameServer gameServer;
	static PlatformServer platformServer;
	static FileServer fileServer;
	/** The activities on screen, the top one last. */
	static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	static final List<Intent> intents = new ArrayList<>();
	/** The started services that run, by class, with the id of their last start. */
	static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	static final Map<String, Integer> lastStart = new HashMap<>();
	private static int startId;
	/** How many of the toasts the app showed have come on screen; the last of them stays until toastEnd (uptime). */
	private static int toastsOn;
	private static long toastEnd;
	private static long clock;
	private static boolean freePorts;

	@Test
	public void play() throws Exception {
		String script = System.getProperty("play");
		if (System.getProperty("play.script") != null) {
			script = new String(Files.readAllBytes(new File(System.getProperty("play.script")).toPath()), "UTF-8");
		}
		if (script == null) {
			script = "wait 8000; shot start";
		}
		if (Boolean.getBoolean("play.log")) {
			ShadowLog.stream = System.err;
		}
		start();
		for (String line : script.replaceAll("#.*", "").split("[;\n]")) {
			line = line.trim();
			if (!line.isEmpty()) {
				System.err.println("[play] " + line);
				command(line);
			}
		}
	}

	@After
	public void stop() throws Exception {
		stopStandIns();
	}

	/** Starts the stand-ins on the ports the settings point the app at, then MainActivity. */
	static MainActivity start() throws Exception {
		return start(false);
	}

	/**
	 * With freePorts (tests, which may run beside another run on this machine) the stand-ins take
	 * free ports, and the settings MainActivity.onCreate read from modao.txt are pointed at them
	 * before onResume starts the midlet.
	 */
	static MainActivity start(boolean freePorts) throws Exception {
		return start(freePorts, System.getProperty("play.ad_code"));
	}

	/**
	 * adCode, when given, is the channel the app starts as: modao.txt with that ad_code, put where
	 * the app keeps a downloaded modao.txt (Tools.openCommonAsset reads it before the APK's), so
	 * MainActivity.loadConfig takes it as its own.
	 */
	static MainActivity start(boolean freePorts, String adCode) throws Exception {
		Properties modao = load("src/main/assets/modao.txt");
		if (adCode != null) {
			modao.setProperty("ad_code", adCode);
			try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(String.valueOf("/modao.txt".hashCode()), 0)) {
				modao.store(out, null);
			}
		}
		String wip = modao.getProperty("w_ip");
		int accountPort = Integer.parseInt(wip.substring(wip.indexOf(':') + 1));
		for (int i = 0; gameServer == null; i++) {
			try {
				// the game port travels as a signed short in the server list: below 32768
				int port = freePorts ? 20000 + new java.util.Random().nextInt(12000) : accountPort;
				gameServer = new GameServer(port, port + 1, new FileInputStream("stubs/gameserver/world.txt"), "127.0.0.1");
			} catch (java.net.BindException e) {
				if (!freePorts || i > 50) throw e;
			}
		}
		gameServer.start();
		if (platformServer == null) { // else one a test keeps across a restart
			platformServer = new PlatformServer(freePorts ? 0 : new URL(load("src/main/assets/appInfo.properties").getProperty("serverDomain")).getPort());
			platformServer.start();
		}
		fileServer = new FileServer("127.0.0.1", freePorts ? 0 : new URL(modao.getProperty("update_url")).getPort(),
				new File("stubs/fileserver/www"));
		Play.freePorts = freePorts;
		knowSounds();
		return launch();
	}

	/**
	 * MainActivity as the launcher starts it (with the package manager's launch intent), the app's data as
	 * it is (with free ports, the settings its onCreate read from modao.txt pointed at the stand-ins before
	 * onResume starts the midlet). Its windows are drawn as their view roots draw them: a frame whenever a
	 * view changes, with the views' animations at the frame's time.
	 */
	static MainActivity launch() throws Exception {
		newProcess();
		stack.clear();
		intents.clear();
		services.clear();
		// the ended process's toasts go with it
		toastsOn = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		toastEnd = 0;
		ShadowView.setUseRealDrawTraversals(true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorlazo")).create();
		if (freePorts) {
			String address = "127.0.0.1:" + gameServer.getAccountPort();
			MainCanvas.labelStrings = new String[] { address, address };
			MainMidlet.updateUrl = "http://127.0.0.1:" + fileServer.getPort() + "/";
			J7GameCenter.getInstance(); // the SDK reads serverDomain from appInfo.properties
			String domain = load("src/main/assets/appInfo.properties").getProperty("serverDomain");
			AppConfig.SERVER_URL = AppConfig.SERVER_URL.replace(domain, platformServer.baseUrl());
			AppConfig.PAY_URL = AppConfig.PAY_URL.replace(domain, platformServer.baseUrl());
		}
		main.start().postCreate(null).resume().visible();
		stack.add(main);
		intents.add(main.getIntent());
		clock = System.nanoTime();
		return main.get();
	}

	/**
	 * What a new process has fresh and a test's sandbox keeps from the start before (the tests' one
	 * place for it): the sound setting comes from the saved user, the midlet's pause leaves
	 * inBackground set, the SDK's singletons hold the last session (and AccountManager's
	 * constructor alone writes its key to the preferences), the canvas's input keeps the last touch
	 * (a release on the title's start would start the next title), the main-task reminders shown
	 * are counted (at 3 none comes).
	 */
	public static void newProcess() {
		GameEngine.autoPathStep = 0;
		BaseCanvas.touchState = BaseCanvas.touchX = BaseCanvas.touchY = BaseCanvas.releaseX = BaseCanvas.releaseY = 0;
		MainCanvas.debugFlag = false;
		ReflectionHelpers.setStaticField(MainMidlet.class, "inBackground", false);
		ReflectionHelpers.setStaticField(J7GameCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
	}

	/**
	 * A second start: the app ends as Android ends it (its activities from the top and its services
	 * destroyed, then its process: the game's loop and link stop), and MainActivity starts again in a
	 * new process on the same app data (preferences, files, databases) and stand-ins.
	 */
	static MainActivity restart() throws Exception {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> a = stack.get(i);
			if (i == stack.size() - 1) {
				a.pause();
			}
			destroy(a);
		}
		stopServices();
		MainCanvas game = MainCanvas.getInstance();
		if (game != null) {
			game.stopThread();
			NetClient link = ReflectionHelpers.getField(game, "connection");
			if (link != null) {
				link.stop();
			}
		}
		return launch();
	}

	/**
	 * The app's sound files (res/raw) as the device's media player knows them, so that
	 * MediaPlayer.create(context, id) plays them. Each is given an hour: Robolectric's player posts a
	 * looping tune's next turn twice at each end, so the files' own 0.1 s would swamp the looper.
	 */
	static void knowSounds() throws Exception {
		for (java.lang.reflect.Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ RuntimeEnvironment.getApplication().getPackageName() + "/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(3600000, 0));
		}
	}

	/**
	 * Stops the app's services and the stand-ins, then lets the game's threads see their links end
	 * and finish (up to 10 s).
	 */
	static void stopStandIns() throws Exception {
		stopServices();
		if (gameServer != null) gameServer.stop();
		if (platformServer != null) platformServer.stop();
		if (fileServer != null) fileServer.stop();
		gameServer = null;
		platformServer = null;
		fileServer = null;
		for (int i = 0; i < 100 && gameThreadsAlive(); i++) {
			run(100);
		}
	}

	static boolean gameThreadsAlive() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() != Thread.currentThread()) {
				for (StackTraceElement f : e.getValue()) {
					if (f.getClassName().startsWith("unnamed.") || f.getClassName().startsWith("util.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static Properties load(String path) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(path)) {
			p.load(in);
		}
		return p;
	}

	static void command(String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
		switch (w[0]) {
		case "wait":
			run(Long.parseLong(a[0]));
			break;
		case "tap":
			tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
			break;
		case "hold":
			hold(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Long.parseLong(a[2]));
			break;
		case "drag":
			drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
			break;
		case "key":
			key(a[0]);
			break;
		case "text":
			text(w[1]);
			break;
		case "shot":
			shot(a[0]);
			break;
		case "restart":
			restart();
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + line);
		}
	}

	/** Lets ms of real time pass: the main looper runs what falls due while the game's threads run. */
	static void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			long now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
			clock = now;
			follow();
			Thread.sleep(STEP);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * As the activity manager does for started services: the first start creates one, each start
	 * hands its intent to onStartCommand, and stopService, stopSelf() or stopSelf(the last start's
	 * id) destroys it (its threads run on).
	 */
	static void runServices() throws ClassNotFoundException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent next; (next = app.getNextStartedService()) != null;) {
			String name = next.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) {
				s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
				services.put(name, s);
			}
			lastStart.put(name, ++startId);
			s.withIntent(next).startCommand(0, startId);
		}
		for (Intent stopped; (stopped = app.getNextStoppedService()) != null;) {
			stopService(stopped.getComponent().getClassName());
		}
		for (String name : new ArrayList<>(services.keySet())) {
			ShadowService s = shadowOf(services.get(name).get());
			if (s.isStoppedBySelf() && (s.getStopSelfId() == 0 || s.getStopSelfId() == lastStart.get(name))) {
				stopService(name);
			}
		}
	}

	static void stopServices() {
		for (String name : new ArrayList<>(services.keySet())) {
			stopService(name);
		}
	}

	static void stopService(String name) {
		ServiceController<? extends Service> s = services.remove(name);
		if (s != null) {
			s.destroy();
		}
	}

	/**
	 * As the activity manager: starts what was asked for on top (a new task's start with the app's task's
	 * own first intent, as 启动 gives it, brings that running task forward instead), and drops the finished.
	 */
	static void follow() throws ClassNotFoundException {
		runServices();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		if (toastsOn < toasts.size() && toast() == null) { // as the notification manager: one at a time
			toastEnd = SystemClock.uptimeMillis() + (toasts.get(toastsOn++).getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
		}
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			if (next.getComponent() == null) {
				System.err.println("[play] nothing here handles " + next);
			} else if ((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && next.filterEquals(intents.get(0))) {
				System.err.println("[play] " + next + " brings the app's running task forward: no second " + next.getComponent().getShortClassName());
			} else {
				try {
					Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					top().pause();
					stack.add(Robolectric.buildActivity(type, next).setup());
					intents.add(next);
				} catch (ClassNotFoundException e) {
					System.err.println("[play] no activity " + next.getComponent());
				}
			}
		}
		while (stack.size() > 1 && finishing(top().get())) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			Intent intent = intents.remove(intents.size() - 1);
			destroy(done.pause());
			try {
				shadowOf(top().get()).receiveResult(intent, shadowOf(done.get()).getResultCode(),
						shadowOf(done.get()).getResultIntent());
			} catch (RuntimeException notForResult) {
			}
			top().resume();
		}
	}

	/** A stopped activity destroyed; the window manager takes down the windows it leaves. */
	static void destroy(ActivityController<? extends Activity> a) {
		a.stop().destroy();
		for (View w : windows(a.get())) {
			WindowManagerGlobal.getInstance().removeView(w, true);
		}
	}

	/** Whether an activity finishes: as on Android, one that a tab of it runs finishes it too. */
	static boolean finishing(Activity a) {
		Object tabs = a instanceof ActivityGroup ? Shadow.extract(((ActivityGroup) a).getLocalActivityManager()) : null;
		if (tabs instanceof TabsContent) {
			for (ActivityController<? extends Activity> child : ((TabsContent) tabs).started.values()) {
				if (child.get().isFinishing()) {
					return true;
				}
			}
		}
		return a.isFinishing();
	}

	static ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** Whether a window (a dialog's, a popup's) belongs to the activity or to one embedded in it (a tab's). */
	static boolean ownedBy(View window, Activity activity) {
		Context c = window.getContext();
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		for (Activity a = c instanceof Activity ? (Activity) c : null; a != null; a = a.getParent()) {
			if (a == activity) {
				return true;
			}
		}
		return false;
	}

	/** The windows showing over an activity's own, from the bottom, as the window manager added them. */
	static List<View> windows(Activity activity) {
		List<View> over = new ArrayList<>();
		for (View w : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
			if (w.getVisibility() == View.VISIBLE && ownedBy(w, activity)) {
				over.add(w);
			}
		}
		return over;
	}

	/**
	 * The window a touch at (x, y) goes to, as the window manager picks it among the top activity's:
	 * from the top, one that takes every touch (focusable and touch-modal, as a dialog or a dropdown's
	 * list) or that the point falls in (a popup that takes no focus), else the activity's. Keys (and
	 * typed text) go where a touch at (-1, -1) goes: to the top window that takes focus.
	 */
	static View window(int x, int y) {
		List<View> over = windows(top().get());
		for (int i = over.size() - 1; i >= 0; i--) {
			View w = over.get(i);
			int flags = ((WindowManager.LayoutParams) w.getLayoutParams()).flags;
			int[] o = origin(w);
			if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
					&& ((flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0
							|| new Rect(o[0], o[1], o[0] + w.getWidth(), o[1] + w.getHeight()).contains(x, y))) {
				return w;
			}
		}
		return top().get().getWindow().getDecorView();
	}

	/**
	 * Where a window stands on the screen, as the window manager places it: the activity's fills it,
	 * others by their gravity and offsets, in the screen or (a popup) in the window they are attached to.
	 */
	static int[] origin(View window) {
		View screen = top().get().getWindow().getDecorView();
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
		if (window == screen) {
			return new int[2];
		}
		View parent = p.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && p.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
				? WindowManagerGlobal.getInstance().getWindowView(p.token) : null;
		int[] o = parent == null ? new int[2] : origin(parent);
		View in = parent == null ? screen : parent;
		Rect frame = new Rect();
		Gravity.apply(p.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, in.getWidth(), in.getHeight()), p.x, p.y, frame);
		return new int[] { o[0] + frame.left, o[1] + frame.top };
	}

	static void touch(View decor, int action, long down, int x, int y) {
		int[] o = origin(decor);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - o[0], y - o[1], 0);
		decor.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(int x, int y) throws Exception {
		hold(x, y, 150);
	}

	/** A press held ms long. */
	static void hold(int x, int y, long ms) throws Exception {
		View decor = window(x, y);
		long down = SystemClock.uptimeMillis();
		touch(decor, MotionEvent.ACTION_DOWN, down, x, y);
		run(ms);
		touch(decor, MotionEvent.ACTION_UP, down, x, y);
		run(150);
	}

	static void drag(int x1, int y1, int x2, int y2) throws Exception {
		View decor = window(x1, y1);
		long down = SystemClock.uptimeMillis();
		touch(decor, MotionEvent.ACTION_DOWN, down, x1, y1);
		for (int i = 1; i <= 10; i++) {
			run(30);
			touch(decor, MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(decor, MotionEvent.ACTION_UP, down, x2, y2);
		run(150);
	}

	static void key(String name) throws Exception {
		int code = name.matches("\\d+") ? Integer.parseInt(name)
				: KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
		View decor = window(-1, -1);
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(150);
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(150);
	}

	/** Types text as the input method does: committed to the focused view's input connection. */
	static void text(String s) throws Exception {
		View focus = window(-1, -1).findFocus();
		InputConnection ic = focus == null ? null : focus.onCreateInputConnection(new EditorInfo());
		if (ic == null) {
			throw new IllegalStateException("no text field has the focus");
		}
		ic.commitText(s, 1);
		run(150);
	}

	/** What the screen shows: the top activity's window with its surfaces, its dialogs and popups over it, and a toast while it lasts. */
	static Bitmap screen() {
		View decor = top().get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		draw(canvas, decor, 0, 0);
		for (View w : windows(top().get())) {
			int[] o = origin(w);
			if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(0x99000000);
			}
			draw(canvas, w, o[0], o[1]);
		}
		if (toast() != null) {
			drawToast(canvas, toast());
		}
		return bitmap;
	}

	/** The text of the toast on screen (shown, its time not over, not cancelled), or null. */
	static String toast() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		Toast t = toastsOn == 0 || SystemClock.uptimeMillis() >= toastEnd ? null : toasts.get(toastsOn - 1);
		return t == null || shadowOf(t).isCancelled() ? null : ReflectionHelpers.getField(shadowOf(t), "text");
	}

	/**
	 * A toast as Android draws it over the screen: its text view, at the default gravity and offset, in the
	 * system's dark theme (the app's light one gives it the SDK screens' own background).
	 */
	static void drawToast(Canvas canvas, String text) {
		android.content.res.Resources res = android.content.res.Resources.getSystem();
		View v = ReflectionHelpers.callStaticMethod(android.widget.ToastPresenter.class, "getTextToastView",
				ClassParameter.from(Context.class, new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(),
						android.R.style.Theme_DeviceDefault)), ClassParameter.from(CharSequence.class, text));
		v.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Rect frame = new Rect();
		Gravity.apply(res.getInteger(res.getIdentifier("config_toastDefaultGravity", "integer", "android")), v.getWidth(), v.getHeight(),
				new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), 0, res.getDimensionPixelSize(res.getIdentifier("toast_y_offset", "dimen", "android")), frame);
		draw(canvas, v, frame.left, frame.top);
	}

	static void draw(Canvas canvas, View decor, int x, int y) {
		canvas.save();
		canvas.translate(x, y);
		decor.draw(canvas);
		canvas.restore();
		drawSurfaces(canvas, decor, x, y);
	}

	static void drawSurfaces(Canvas canvas, View v, int x, int y) {
		if (v instanceof SurfaceView) {
			Holder h = (Holder) ((SurfaceView) v).getHolder();
			synchronized (h) {
				if (h.shown != null) {
					int[] at = new int[2];
					v.getLocationInWindow(at);
					canvas.drawBitmap(h.shown, x + at[0], y + at[1], null);
				}
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				drawSurfaces(canvas, g.getChildAt(i), x, y);
			}
		}
	}

	static File shot(String name) throws Exception {
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.err.println("[play] saved " + file);
		return file;
	}
}
