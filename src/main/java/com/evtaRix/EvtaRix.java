/*
 * Hosts a MIDlet-style game inside an Android activity. At creation it goes full screen, fits the
 * physical screen to a logical size and scale factors in static GameConfig fields, and loads
 * settings from an asset. On the first resume it shows a splash view, and a background thread
 * waits for layout, then builds by reflection the game object named in jad.properties and starts
 * it. Lifecycle callbacks pause, restart and destroy that object and are forwarded by name to
 * Joy7Entrance. Subclasses supply the R class and resource IDs through the abstract getters.
 */
package com.evtaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlazo.Joy7Entrance;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import unnamed.AppLog;
import unnamed.ActivityHost;
import unnamed.LogStream;
import unnamed.Command;
import unnamed.Displayable;
import unnamed.GameConfig;
import unnamed.MIDletBase;
import unnamed.MidletContext;
import unnamed.MidletLauncher;

import util.MainMidlet;

public abstract class EvtaRix extends Activity implements ActivityHost {
	/**
	 * Set by the constructor, so it points at the most recently constructed instance, even before
	 * onCreate has run; getIns returns it.
	 */
	public static EvtaRix DEFAULT_ACTIVITY;
	private static final String JAD_PROPERTIES = "jad.properties";
	private static final String MIDLET_PROPERTY = "midlet";
	private static final String SYSTEM_ERR = "System.err";
	private static final String SYSTEM_OUT = "System.out";
	private static final float TARGET_HEAP_UTILIZATION = .75f;
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;
	/**
	 * Created with the activity, so it runs on the thread that built the activity. Only plain
	 * messages reach this callback: runnables posted by invokeAndWait run directly and skip it.
	 * Messages that arrive before mainThread has assigned the midlet field are logged and dropped.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			AppLog.info("main activity ---- will call back  ");
			if (midlet != null) {
				midlet.dispatchMessage(msg);
			} else {
				AppLog.info("midlet is null , " + msg);
			}

			// Returning false lets Handler go on to its own handleMessage after the midlet has
			// seen the message.
			return false;
		}

	});

	/**
	 * Captured in onCreate. Until then it is null, so invokeAndWait posts from every thread.
	 */
	private Thread eventThread;
	/**
	 * Monitor shared by invokeAndWait and the runnable it posts, for the handoff of completion.
	 */
	Object lock = new Object();
	// 游戏入口
	MIDletBase midlet;
	/**
	 * The splash view set in onResume. mainThread polls its width to know when layout has
	 * happened.
	 */
	View defaultView;



	// 初始化游戏
	Thread mainThread = new Thread() {
		@Override
		public void run() {
			// A zero width means the splash has not been laid out yet. Polling every 500 ms delays
			// game creation until the screen has real dimensions.
			while (defaultView.getWidth() == 0) {
				try {
					Thread.sleep(500);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			MIDletBase midlet = createMIDlet();
			midlet.initialize();
			// The field is assigned only after initialize returns, so the handler and lifecycle
			// callbacks treat the game as absent until it is fully initialized.
			EvtaRix.this.midlet = midlet;
			if (midlet != null) {
				try {
					midlet.startApp();
				} catch (Exception prevent) {
					prevent.printStackTrace();
				}
			}
		}
	};

	public EvtaRix() {
		// Registered here rather than in onCreate, so the static accessors already work when
		// onCreate calls readSetting, which uses getIns().
		EvtaRix.DEFAULT_ACTIVITY = EvtaRix.this;
		MainMidlet.setActivity(EvtaRix.DEFAULT_ACTIVITY);
		Joy7Entrance.setMainActivity(DEFAULT_ACTIVITY);
	}

	final MIDletBase createMIDlet() {
		// read midlet from jad properties
		final Properties jad = new Properties();
		InputStream jadIn = null;
		try {
			// If the resource is missing, the stream is null and Properties.load throws
			// NullPointerException. That is wrapped below into a RuntimeException naming the file.
			jadIn = getClass().getResourceAsStream('/' + JAD_PROPERTIES);
			jad.load(jadIn);
		} catch (Exception ex) {
			throw new RuntimeException("error loading " + JAD_PROPERTIES, ex);
		} finally {
			if (jadIn != null) {
				try {
					jadIn.close();
				} catch (IOException ignored) {
				}
			}
		}
		// With no midlet key this is null. Class.forName then throws, and the error reads "unable
		// to load class null".
		final String midletClassName = jad.getProperty(MIDLET_PROPERTY);
		MidletLauncher.setMidletClass(midletClassName);

		// set app
		final ClassLoader appClassLoader = getClassLoader();
		// The static activity and host are set before the instance is created by reflection.
		MIDletBase.setActivity(this);
		MIDletBase.setHost(this);

		// load the class
		try {
			return ((MIDletBase) Class.forName(midletClassName).newInstance());
		} catch (Exception ex) {
			throw new RuntimeException("unable to load class " + midletClassName, ex);
		}
	}

	/**
	 * Expects a count followed by comma-terminated entries. For example, "3,10,20,30," gives menus
	 * {10,20,30}. A value after the last comma is never read, so "3,10,20,30" fills only
	 * {10,20,0}. Input of length 0 or 1, or with no comma, leaves GameConfig.menus untouched.
	 */
	private void decodeJoy7Menu(String menus) {
		if (menus.length() > 1) {
			int start = 0;
			int end = 0;
			int menuCount = 0;
			end = menus.indexOf(",");
			if (end == -1)
				return;
			menuCount = Integer.valueOf(menus.substring(start, end));
			GameConfig.menus = new int[menuCount];
			start = end + 1;
			int i = 0;
			int j = 0;
			while (i < menuCount) {
				end = menus.indexOf(",", start);
				if (end == -1)
					break;
				GameConfig.menus[j] = Integer.valueOf(menus.substring(start, end));
				start = end + 1;
				j++;
				i++;
			}
		}
	}

	/**
	 * Absolute tolerance of 0.0001. prepareScale uses it to match the minimum back to the
	 * difference it came from.
	 */
	private static boolean floatEquals(final float a, final float b) {
		return Math.abs(a - b) <= .0001;
	}

	/**
	 * Makes sure the folder exists on external storage, first deleting a plain file of the same
	 * name, then returns the path of the named .apk inside that folder. The mkdirs result is not
	 * checked.
	 */
	public static String getCompletePath() {
		final File dir = new File(Environment.getExternalStorageDirectory() + File.separator + myFolder);
		if (dir.exists() && !dir.isDirectory()) {
			dir.delete();
		}
		if (!dir.exists() && !dir.isDirectory()) {
			dir.mkdirs();
		}
		return (Environment.getExternalStorageDirectory() + File.separator + myFolder + File.separator + apkName + ".apk");
	}

	public static EvtaRix getIns() {
		return DEFAULT_ACTIVITY;
	}

	private void getScreen() {
		// 获取屏幕宽和高，转换为虚拟屏幕缩放比例
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GameConfig.screenWidth = dm.widthPixels;
		GameConfig.screenHeight = dm.heightPixels;
		AppLog.info("MainActivity SCREEN_WIDTH = " + GameConfig.screenWidth);
		AppLog.info("MainActivity SCREEN_HEIGHT = " + GameConfig.screenHeight);

		// Swaps the two sides so that width is always the longer one and the layout is treated as
		// landscape. For example, 480x800 becomes 800x480.
		int width = (GameConfig.screenWidth >= GameConfig.screenHeight) ? GameConfig.screenWidth : GameConfig.screenHeight;
		int height = (GameConfig.screenWidth <= GameConfig.screenHeight) ? GameConfig.screenWidth : GameConfig.screenHeight;
		AppLog.info("MainActivity width = " + width);

		GameConfig.screenWidth = width;
		GameConfig.screenHeight = height;

		// 普通分辨率
		if (width == 800) {
			if (height != 480) {
				prepareScale(width, height);
			} else {
				GameConfig.scaleMode = 0;
			}
		} else if (width == 480) {
			GameConfig.scaleMode = 1;
			if (height != 320) {
				prepareScale320(width, height);
			} else {
				GameConfig.scaleMode = 1;
			}
		} else if (width > 800) // 高分屏
		{
			// The three known large sizes keep their own resolution and centre an 800x480 area.
			// For 854x480 the offsets are 27 and 0, for 960x540 they are 80 and 30, and for
			// 960x640 they are 80 and 80. These cases set no scaleX or scaleY and leave useRaw
			// unchanged.
			if (width == 854 && height == 480) {
				GameConfig.scaleIndex = 0;
				GameConfig.scaled = true;
				GameConfig.offsetX = (GameConfig.screenWidth - 800) >> 1;
				GameConfig.offsetY = (GameConfig.screenHeight - 480) >> 1;
			} else if (width == 960 && height == 540) {
				GameConfig.scaleIndex = 1;
				GameConfig.scaled = true;
				GameConfig.offsetX = (GameConfig.screenWidth - 800) >> 1;
				GameConfig.offsetY = (GameConfig.screenHeight - 480) >> 1;
			} else if (width == 960 && height == 640)
			{
				GameConfig.scaleIndex = 2;
				GameConfig.scaled = true;
				GameConfig.offsetX = (GameConfig.screenWidth - 800) >> 1;
				GameConfig.offsetY = (GameConfig.screenHeight - 480) >> 1;
			} else {
				AppLog.info("width = " + width + ", height = " + height);
				prepareScale(width, height);
			}
			GameConfig.scaleMode = 0;
			AppLog.info("get screen , width = " + width + ", height = " + height);
		} else {
			GameConfig.scaleMode = 1;
			prepareScale320(width, height);
		}
	}

	/**
	 * Picks the logical size whose aspect ratio is nearest the real one, then sets scale factors
	 * from the real size. For 1280x720 (ratio 1.7778), the 960x540 difference is 0, which gives a
	 * 960x540 screen with offsets 80 and 30 and scaleX = scaleY = 1.3333. For 1024x600 (ratio
	 * 1.7067), 5:3 is nearest, which gives 800x480 with scaleX 1.28 and scaleY 1.25.
	 */
	private void prepareScale(int screenWidth, int screenHeight) {
		float resoultionRatio = (float) screenWidth / screenHeight;
		float diff_5_3 = Math.abs(resoultionRatio - 1.66666666666f);
		float diff_854_480 = Math.abs(resoultionRatio - 1.7791667f);
		float diff_960_540 = Math.abs(resoultionRatio - 1.7777778f);
		float diff_960_640 = Math.abs(resoultionRatio - 1.5f);

		float minDiff = Math.min(Math.min(diff_5_3, diff_854_480), Math.min(diff_960_540, diff_960_640));

		// minDiff equals one of the four differences exactly, so one branch always matches. On a
		// tie within 0.0001 the earlier branch wins. The 5:3 branch leaves scaleIndex and the
		// offsets as they were.
		if (floatEquals(minDiff, diff_5_3)) {
			GameConfig.screenWidth = 800;
			GameConfig.screenHeight = 480;
			GameConfig.scaled = false;

		} else if (floatEquals(minDiff, diff_854_480)) {
			GameConfig.scaleIndex = 0;
			GameConfig.screenWidth = 854;
			GameConfig.screenHeight = 480;
			GameConfig.scaled = true;
			GameConfig.offsetX = (GameConfig.screenWidth - 800) >> 1;
			GameConfig.offsetY = (GameConfig.screenHeight - 480) >> 1;
		} else if (floatEquals(minDiff, diff_960_540)) {
			GameConfig.scaleIndex = 1;
			GameConfig.screenWidth = 960;
			GameConfig.screenHeight = 540;
			GameConfig.scaled = true;
			GameConfig.offsetX = (GameConfig.screenWidth - 800) >> 1;
			GameConfig.offsetY = (GameConfig.screenHeight - 480) >> 1;
		} else if (floatEquals(minDiff, diff_960_640)) {
			GameConfig.scaleIndex = 2;
			GameConfig.screenWidth = 960;
			GameConfig.screenHeight = 640;
			GameConfig.scaled = true;
			GameConfig.offsetX = (GameConfig.screenWidth - 800) >> 1;
			GameConfig.offsetY = (GameConfig.screenHeight - 480) >> 1;
		}

		GameConfig.rawWidth = screenWidth;
		GameConfig.rawHeight = screenHeight;
		GameConfig.useRaw = true;

		GameConfig.scaleX = ((float) GameConfig.rawWidth) / (float) GameConfig.screenWidth;
		GameConfig.scaleY = ((float) GameConfig.rawHeight) / (float) GameConfig.screenHeight;

		AppLog.info("scale_x = " + GameConfig.scaleX + ", MainCanvas.scale_y = " + GameConfig.scaleY);
	}

	/**
	 * Always maps to a 480x320 logical screen, whatever the ratio. For example, 640x360 gives
	 * scaleX 1.3333 and scaleY 1.125.
	 */
	private void prepareScale320(int screenWidth, int screenHeight) {
		GameConfig.screenWidth = 480;
		GameConfig.screenHeight = 320;

		GameConfig.rawWidth = screenWidth;
		GameConfig.rawHeight = screenHeight;
		GameConfig.useRaw = true;

		GameConfig.scaleX = ((float) GameConfig.rawWidth) / (float) GameConfig.screenWidth;
		GameConfig.scaleY = ((float) GameConfig.rawHeight) / (float) GameConfig.screenHeight;

		AppLog.info("scale_x = " + GameConfig.scaleX + ", MainCanvas.scale_y = " + GameConfig.scaleY);
	}

	/**
	 * Used by getResourceId as the root class for reflective lookups.
	 */
	public abstract Class GetRClass();
	public abstract int GetR_Layout_Splash();
	public abstract int GetR_AppName();

	public abstract int[] GetSoundIdxBackGround();

	public abstract int[] GetSoundIdxEffect();

	public View getDefaultView() {
		return (defaultView);
	}

	public Handler getHandler() {
		return (handler);
	}

	public MIDletBase getMIDlet() {
		return (midlet);
	}

	/**
	 * Walks dotted names through nested classes of the R class. For "layout.splash", it finds the
	 * declared class whose name ends in "$layout", then reads its static int field "splash". Every
	 * part but the last must name a nested class, or a RuntimeException is thrown.
	 */
	public int getResourceId(final String name) {
		final String[] names = name.split("\\.");

		Class<?> clazz = GetRClass();
		for (int i = 0; i < names.length; ++i) {
			final String p = names[i];

			if (i < (names.length - 1)) {
				Class<?> s = null;
				for (final Class<?> c : clazz.getDeclaredClasses()) {
					if (c.getName().endsWith("$" + p)) {
						s = c;
						break;
					}
				}
				if (s == null) {
					throw new RuntimeException("no class " + name + "(" + p + ") in " + clazz.getName());
				}
				clazz = s;
			} else {
				try {
					// The field must be static, because getInt is called with a null instance. Any
					// failure, including an empty last part, becomes "no field".
					return (int) (clazz.getField(p).getInt(null));
				} catch (final Exception ex) {
					throw new RuntimeException("no field " + p + " in " + clazz.getName());
				}
			}
		}

		// Reached only when splitting yields no parts. For example, "." splits into an empty
		// array.
		throw new RuntimeException("no resource " + name);
	}

	/**
	 * Returns the physical size once prepareScale or prepareScale320 has set useRaw; otherwise
	 * returns the logical GameConfig size.
	 */
	public int getScreenHeight() {
		final int ret = GameConfig.useRaw ? GameConfig.rawHeight : GameConfig.screenHeight;
		return ret;
	}

	public int getScreenWidth() {
		final int ret = GameConfig.useRaw ? GameConfig.rawWidth : GameConfig.screenWidth;
		return ret;
	}

	@Override
	public View inflate(int layoutId) {
		return (getLayoutInflater().inflate(layoutId, null, false));
	}

	/**
	 * Invoke a runnable on main thread and wait for completion.
	 */
	public void invokeAndWait(final Runnable runner) {
		if (Thread.currentThread() == eventThread) {
			runner.run();
		} else {
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					// Runs on the handler's thread. It cannot enter until the caller below has
					// released the lock inside wait(), so the notify can never come before the
					// wait.
					synchronized (lock) {
						runner.run();
						lock.notify();
					}
				}
			};
			synchronized (lock) {
				handler.post(r);
				try {
					// An interrupt ends the wait early and is only logged, so the caller may
					// return before the runner has finished.
					lock.wait();
				} catch (final InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Packs the callback's arguments under fixed keys and forwards them by method name to
		// Joy7Entrance. onNewIntent below does the same with the single key "intent".
		Map<String,? extends Object> arg = null;
		Map<String,Object> m = new HashMap<String,Object>();
		m.put("requestCode", requestCode);
		m.put("resultCode", resultCode);
		m.put("data", data);
		arg = m;
		Joy7Entrance.getJoy7Instance().sendMethod(this, "onActivityResult", arg);

	}
	@Override
	public void onBackPressed() {
	}

	/**
	 * Shows an exit confirmation using the app name from GetR_AppName. Only the positive button
	 * finishes the activity; the negative one just dismisses the dialog.
	 */
	public void onClick() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(EvtaRix.this);
		dialog.setTitle("退出");
		dialog.setMessage("确认退出《" + getString(GetR_AppName()) + "》?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}
	@Override
	protected void onCreate(final Bundle icicle) {
		// Window flags and the no-title request come before setContentView, which first runs in
		// onResume.
		super.onCreate(icicle);
		AppLog.info("activity onCreate!!!");
		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// keep screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// get screen
		getScreen();
		// Runs after getScreen and depends on DEFAULT_ACTIVITY, which the constructor has already
		// set.
		readSetting();
		Joy7Entrance.init(this);
		// onCreate runs on the UI thread, so this records the thread that invokeAndWait can run on
		// directly.
		eventThread = Thread.currentThread();
		System.setOut(new PrintStream(new LogStream(SYSTEM_OUT)));
	}

	@Override
	protected void onDestroy() {
		try {
			// Clearing the field means later callbacks such as the handler see no game.
			if (midlet != null) {
				midlet.destroy(true);
				midlet = null;
			}
		} catch (final Exception ex) {
			throw new RuntimeException("unable to destroy", ex);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is always consumed while no game exists or the current screen has no commands.
		// Otherwise it is given to the first command of type 1. If no such command exists, the key
		// goes to super, and the empty onBackPressed then does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (midlet == null) {
				return (true);
			} else {
				final Displayable d = MidletContext.of(midlet).getDisplayable();
				if ((d == null) || (d.getCommands() == null)) {
					return (true);
				}
				// hand the back key to the first command of type 1
				Iterator iterator = d.getCommands().iterator();
				while (iterator.hasNext()) {
					final Command c = (Command) iterator.next();
					if (c.getCommandType() == 1) {
						d.getCommandListener().handle(c, d);
						return (true);
					}
				}
			}
		}
		return (super.onKeyDown(keyCode, event));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Map<String,? extends Object> arg = null;
		Map<String,Object> m = new HashMap<String,Object>();
		m.put("intent", intent);
		
		arg = m;
		Joy7Entrance.getJoy7Instance().sendMethod(this, "onNewIntent", arg);

	}
	@Override
	protected void onPause() {
		AppLog.info("onPause !!");
		try {
			// The game is paused before super.onPause and before the "onPause" forward. A pause
			// failure is rethrown and stops both.
			if (midlet != null) {
				midlet.pauseApp();
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("unable to freeze app", ex);
		}
		super.onPause();
		Joy7Entrance.getJoy7Instance().sendMethod(this, "onPause", null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Joy7Entrance.getJoy7Instance().sendMethod(this, "onRestart", null);
	}
	@Override
	protected void onResume() {
		AppLog.info("activity omResume!!!");
		// Locks the activity to landscape to match the landscape sizes computed in getScreen.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		Joy7Entrance.getJoy7Instance().sendMethod(this, "onResume", null);
		// On first resume a splash is shown and mainThread builds the game. The isAlive check
		// keeps a quick second resume from starting the thread twice. Later resumes restart the
		// existing game instead.
		if (midlet == null) {
			defaultView = getLayoutInflater().inflate(GetR_Layout_Splash(), null, false);
			setContentView(defaultView);
			AppLog.info("----- will create midlet!");
			if (!mainThread.isAlive()) {
				mainThread.start();
			}
		} else {
			try {
				midlet.startApp();
			} catch (final Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException("couldn't start MIDlet");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Joy7Entrance.getJoy7Instance().sendMethod(this, "onStop", null);
	}

	/**
	 * Static, so it survives activity re-creation within one process, even though readSetting runs
	 * on every onCreate.
	 */
	private static boolean appTagApplied;

	void readSetting() {
		// Reads the settings asset as properties. If w_ip or n_ip is missing, its entry is null. A
		// missing or non-numeric ip_index, ad_code or res_type throws NumberFormatException, which
		// the IOException catch does not handle. A missing debug value yields false.
		InputStream src = AppLog.readAsset("/modao.txt");
		Properties properties = new Properties();
		try {
			properties.load(src);
			GameConfig.ipAddresses = new String[2];
			GameConfig.ipAddresses[0] = properties.getProperty("w_ip");
			GameConfig.ipAddresses[1] = properties.getProperty("n_ip");

			GameConfig.ipIndex = Integer.valueOf(properties.getProperty("ip_index")).byteValue();
			GameConfig.adCode = Integer.valueOf(properties.getProperty("ad_code"));
			GameConfig.adCodeIs62 = GameConfig.adCode == 62;
			GameConfig.adCodeIs49 = GameConfig.adCode == 49;
			GameConfig.adCodeIs61 = GameConfig.adCode == 61;
			// Menus are decoded only when ad_code is 66, 116 or 177. For these codes the menus
			// property must be present.
			GameConfig.joy7Menu = (GameConfig.adCode == 66 || GameConfig.adCode == 116 || GameConfig.adCode == 177);
			AppLog.debugEnabled = Boolean.valueOf(properties.getProperty("debug"));
			AppLog.resType = Integer.valueOf(properties.getProperty("res_type")).byteValue();
			if (GameConfig.joy7Menu) {
				String menus = properties.getProperty("menus");
				decodeJoy7Menu(menus);
			}
			String appVersion = "1.0";
			int versionCode = 1;
			// If the package is not found, the defaults "1.0" and 1 are kept.
			PackageManager pm = getIns().getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(getIns().getPackageName(), 0);
				appVersion = packageInfo.versionName;
				versionCode = packageInfo.versionCode;
				AppLog.info("MainActivity , read appVersion =  " + appVersion);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			GameConfig.appVersion = appVersion;
			GameConfig.versionCode = versionCode;
			// Adds, once per process, the version name times 100, truncated, so "1.2" adds 120. A
			// non-numeric version name throws NumberFormatException.
			if (!appTagApplied) {
				GameConfig.appTag += (int) (Float.valueOf(GameConfig.appVersion) * 100);
				appTagApplied = true;
			}

			String manufacturerName = android.os.Build.MANUFACTURER.toUpperCase();
			String deviceMode = android.os.Build.MODEL.toUpperCase();
			// For example, a manufacturer "acme" with model "x1" gives "ACME-X1".
			GameConfig.deviceName = manufacturerName + "-" + deviceMode;

			// This override runs after the menu decoding and after the adCodeIs flags are
			// computed, so it changes neither. It only forces joy7Menu and adCode 116 for this one
			// package name.
			if (getPackageName().equals("com.embeded.lorlazo")) {
				GameConfig.joy7Menu = true;
				GameConfig.adCode = 116;
			}
			// Built only for the log line below; nothing else reads it.
			String phoneInfo = "Product: " + android.os.Build.PRODUCT;

			phoneInfo += "\n, CPU_ABI: " + android.os.Build.CPU_ABI;
			phoneInfo += "\n, TAGS: " + android.os.Build.TAGS;
			phoneInfo += "\n, VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;
			phoneInfo += "\n, MODEL: " + android.os.Build.MODEL;
			phoneInfo += "\n, SDK: " + android.os.Build.VERSION.SDK;
			phoneInfo += "\n, VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
			phoneInfo += "\n, DEVICE: " + android.os.Build.DEVICE;
			phoneInfo += "\n, DISPLAY: " + android.os.Build.DISPLAY;
			phoneInfo += "\n, BRAND: " + android.os.Build.BRAND;
			phoneInfo += "\n, BOARD: " + android.os.Build.BOARD;
			phoneInfo += "\n, FINGERPRINT: " + android.os.Build.FINGERPRINT;
			phoneInfo += "\n, ID: " + android.os.Build.ID;
			phoneInfo += "\n, MANUFACTURER: " + android.os.Build.MANUFACTURER;
			phoneInfo += "\n, USER: " + android.os.Build.USER;
			AppLog.info("phoneInfo : " + phoneInfo);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (src != null) {
				try {
					src.close();
				} catch (IOException ignored) {
				}
			}
		}

	}

	/**
	 * Together with myFolder, forms the path returned by getCompletePath.
	 */
	static final String apkName = "Modao_Android";
	static final String myFolder = "modao";

	/**
	 * Further resource IDs each subclass must supply from its own R class.
	 */
	public abstract int GetR_Id_Down_Pb();
	public abstract int GetR_Id_Down_Tv();
	public abstract int GetR_drawable_Icon();
	public abstract int GetR_Ensure();
	public abstract int GetR_Cancel();
	public abstract int GetR_Layout_Notification();
	public abstract int GetR_Confirm_Install();
	public abstract int GetR_Confirm_Install_Hint();
	public abstract int GetR_Check_Sign_Failed();
}
