/*
 * Sets up a full-screen landscape activity that hosts a midlet and gives it screen, resource,
 * view-inflation and UI-thread services. onCreate measures the display into a logical resolution
 * and scale factors on MainCanvas, then loads the bundled config into static MainCanvas, Tools and
 * MainMidlet fields. The first onResume shows a splash layout and starts the startup thread; once
 * a midlet has been set, later lifecycle calls and the back key are forwarded to it. Static
 * accessors expose the midlet, splash view, lock and midlet creation to code outside the class,
 * and runAndWait uses the handler and lock to run work on the UI thread.
 */
package com.lorlazo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import dalvik.system.VMRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;

import unnamed.ActivityMessageHandler;
import unnamed.BaseMidlet;
import unnamed.CommandMenu;
import unnamed.LogStream;
import unnamed.MainCanvas;
import unnamed.MenuCommand;
import unnamed.MidletLoader;
import unnamed.Navigator;
import unnamed.ScreenHost;
import unnamed.StartupThread;
import unnamed.SyncRunnable;
import unnamed.Tools;

import util.MainMidlet;

public class MainActivity extends Activity implements ScreenHost {
	private BaseMidlet midlet;
	private View splashView;
	/**
	 * Assigned in the constructor, so it holds the most recently constructed activity and is null
	 * before any is built.
	 */
	public static MainActivity instance;
	/**
	 * Built during construction with no explicit Looper, so it binds to the constructing thread's
	 * looper, and runAndWait's posts run there.
	 */
	private final Handler handler = new Handler(new ActivityMessageHandler(this));
	/**
	 * Recorded in onCreate; while it is still null, every runAndWait call takes the post-and-wait
	 * path.
	 */
	private Thread uiThread;
	
	/**
	 * The monitor runAndWait waits on; getLock exposes it so code outside the class can notify the
	 * waiter.
	 */
	private Object lock = new Object();
	
	/**
	 * Holds MainCanvas.clientVersion as it was before loadConfig first appended to it, so each
	 * later activity appends to the same base.
	 */
	private static String baseClientVersion;
	
	/**
	 * Started from onResume only while no midlet exists and the thread is not already running.
	 */
	Thread midletThread = new StartupThread(MainActivity.this);
	
	public MainActivity() {
		MainActivity.instance = this;
		MainMidlet.setActivity(instance);
	}
	
	public static MainActivity getInstance() {
		return instance;
	}
	
	public static BaseMidlet getMidlet(MainActivity activity) {
		return activity.midlet;
	}
	
	public static void setMidlet(MainActivity activity, BaseMidlet midlet) {
		activity.midlet = midlet;
	}
	
	public static View getSplashView(MainActivity activity) {
		return activity.splashView;
	}
	
	/**
	 * Lets code outside the class run the private loadMidlet, which throws RuntimeException if the
	 * class cannot be read or created.
	 */
	public static BaseMidlet createMidlet(MainActivity instance) {
		return instance.loadMidlet();
	}
	
	public static Object getLock(MainActivity o) {
		return o.lock;
	}
	
	/**
	 * 设置固定的屏幕的分辨率
	 */
	private void applyFixedResolution(int width, int height){
		// Logical size is fixed at 480x320 and the scale maps it to the physical size, e.g.
		// 320x240 gives scaleX 320/480 = 0.667 and scaleY 240/320 = 0.75.
		MainCanvas.screenWidth = 480;
		MainCanvas.screenHeight = 320;
		MainCanvas.scrollX = width;
		MainCanvas.scrollY = height;
		// With isDirty set, getScreenWidth and getScreenHeight report the physical scrollX and
		// scrollY instead of the logical size.
		MainCanvas.isDirty = true;
		MainCanvas.scaleX =  (float) MainCanvas.scrollX / MainCanvas.screenWidth;
		MainCanvas.scaleY =  (float) MainCanvas.scrollY / MainCanvas.screenHeight;
		
		Tools.debugLog("scale_x = " + MainCanvas.scaleX + ", MainCanvas.scale_y = " + MainCanvas.scaleY);
	}
	
	/**
	 * 判断两个浮点数值是否近似，要求这两个浮点数值的差的绝对值不超过一个阈值。 
	 */
	private static boolean isApproxEqual(float value1, float value2){
		double precision = 0.0001;
		return Math.abs(value1-value2) <= precision;
	}
	
	private void applyAspectResolution(int width, int height){
		// Picks the candidate whose aspect ratio is nearest, e.g. 1280x720 gives 1.7778, which
		// differs from the four candidates by 0.111, 0.0014, 0 and 0.278, so 960x540 wins.
		float realRatio = (float) width / height;
		float ratio1 = (float) (800*1.0 / 480);
		float ratio2 = (float) (854*1.0 / 480);
		float ratio3 = (float) (960*1.0 / 540);
		float ratio4 = (float) (960*1.0 / 640);
		
		float realRotio_1 = Math.abs(1.0f*realRatio - ratio1);
		float realRotio_2 = Math.abs(1.0f*realRatio - ratio2);
		float realRotio_3 = Math.abs(1.0f*realRatio - ratio3);
		float realRotio_4 = Math.abs(1.0f*realRatio - ratio4);
		
		float minAbs = Math.min(realRotio_1, realRotio_2);
		minAbs = Math.min(minAbs, realRotio_3);
		minAbs = Math.min(minAbs, realRotio_4);
		
		
		// minAbs is exactly one of the four differences, so one branch always runs; a tie within
		// 0.0001 goes to the earlier candidate.
		if(isApproxEqual(minAbs, realRotio_1)){
			// 按照ratio尺寸设置SCREEN，800X480
			MainCanvas.screenWidth = 800;
			MainCanvas.screenHeight = 480;
			// This branch leaves offsetX, offsetY and pageIndex2 as they were.
			MainCanvas.isLandscape = false;
		}else if(isApproxEqual(minAbs, realRotio_2)){
			MainCanvas.pageIndex2 = 0;
			// 按照ratio2尺寸设置SCREEN，854X480
			MainCanvas.screenWidth = 854;
			MainCanvas.screenHeight = 480;
			MainCanvas.isLandscape = true;
			// The offsets centre an 800x480 area in the logical screen, e.g. 854x480 gives (54>>1,
			// 0) = (27, 0) and 960x540 gives (80, 30).
			MainCanvas.offsetX = (MainCanvas.screenWidth - 800)>>1;
			MainCanvas.offsetY = (MainCanvas.screenHeight - 480)>>1;
		}else if(isApproxEqual(minAbs, realRotio_3)){
			MainCanvas.pageIndex2 = 1;
			// 按照ratio3尺寸设置SCREEN，960X540
			MainCanvas.screenWidth = 960;
			MainCanvas.screenHeight = 540;
			MainCanvas.isLandscape = true;
			MainCanvas.offsetX = (MainCanvas.screenWidth - 800)>>1;
			MainCanvas.offsetY = (MainCanvas.screenHeight - 480)>>1;
		}else if(isApproxEqual(minAbs, realRotio_4)){
			MainCanvas.pageIndex2 = 2;
			// 按照ratio4尺寸设置SCREEN，960X640
			MainCanvas.screenWidth = 960;
			MainCanvas.screenHeight = 640;
			MainCanvas.isLandscape = true;
			MainCanvas.offsetX = (MainCanvas.screenWidth - 800)>>1;
			MainCanvas.offsetY = (MainCanvas.screenHeight - 480)>>1;
		}
		
		MainCanvas.scrollX = width;
		MainCanvas.scrollY = height;
		MainCanvas.isDirty = true;
		// Scale is physical over logical, so the 1280x720 example gets 1280/960 = 1.333 on both
		// axes.
		MainCanvas.scaleX =  (float) MainCanvas.scrollX / MainCanvas.screenWidth;
		MainCanvas.scaleY =  (float) MainCanvas.scrollY / MainCanvas.screenHeight;
		Tools.debugLog("scale_x = " + MainCanvas.scaleX + ", MainCanvas.scale_y = " + MainCanvas.scaleY);
	}
	
	/**
	 * 手机屏幕尺寸
	 */
	private void detectScreenSize(){
		// Metrics follow the current orientation, so the swap below makes width the longer side,
		// e.g. portrait 480x800 becomes 800x480.
		DisplayMetrics dm = new DisplayMetrics();  
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        MainCanvas.screenWidth = dm.widthPixels;  
        MainCanvas.screenHeight = dm.heightPixels;  
        
        Tools.debugLog("MainActivity SCREEN_WIDTH = " + MainCanvas.screenWidth);
        Tools.debugLog("MainActivity SCREEN_HEIGHT = " + MainCanvas.screenHeight);
        
        int width = MainCanvas.screenWidth < MainCanvas.screenHeight ? MainCanvas.screenHeight : MainCanvas.screenWidth;
        int height = MainCanvas.screenWidth > MainCanvas.screenHeight ? MainCanvas.screenHeight : MainCanvas.screenWidth;
        
        Tools.debugLog("MainActivity width = " + width);
        
        MainCanvas.screenWidth = width;
        MainCanvas.screenHeight = height;
        
        // An exact 800x480 display uses the screen as is and computes no scale factors here.
        if(width == 800){
        	if (height == 480) {
        		MainCanvas.layoutMode = 0;
        	} else {
        		// Other heights at width 800 keep layoutMode unchanged, e.g. 800x600 has ratio
        		// 1.333, nearest to 1.5, so it becomes 960x640.
        		applyAspectResolution(width, height);
        	}
        }else if(width == 480){ //HVGA的分辨率
        	// Both HVGA cases use layoutMode 1; only exact 480x320 skips scaling.
        	if(height == 320){
        		MainCanvas.layoutMode = 1;
        	}else{
        		MainCanvas.layoutMode = 1;
        		applyFixedResolution(width, height);
        	}
        }else if(width > 800){
        	if (width == 854 && height == 480) {
        		MainCanvas.pageIndex2 = 0;
        		MainCanvas.isLandscape = true;
    			MainCanvas.offsetX = (MainCanvas.screenWidth - 800)>>1;
    			MainCanvas.offsetY = (MainCanvas.screenHeight - 480)>>1;
        	} else if (width == 960 && height == 540) {
        		MainCanvas.pageIndex2 = 1;
        		MainCanvas.isLandscape = true;
    			MainCanvas.offsetX = (MainCanvas.screenWidth - 800)>>1;
    			MainCanvas.offsetY = (MainCanvas.screenHeight - 480)>>1;
        	} else if (width == 960 && height == 640) {
        		MainCanvas.pageIndex2 = 2;
        		MainCanvas.isLandscape = true;
    			MainCanvas.offsetX = (MainCanvas.screenWidth - 800)>>1;
    			MainCanvas.offsetY = (MainCanvas.screenHeight - 480)>>1;
        	} else {
        		Tools.debugLog("width = " + width + ", height = " + height);
        		applyAspectResolution(width, height);
        	}
    		MainCanvas.layoutMode = 0;
        	Tools.debugLog("get screen , width = " + width + ", height = " + height);
        }else{
        	// Widths below 800 other than 480, e.g. 320x240, fall back to the fixed 480x320
        	// layout.
        	MainCanvas.layoutMode = 1;
        	applyFixedResolution(width, height);
        }
	}
	
	/**
	 * Reads the class name from the midlet key of /jad.properties on the classpath and creates it
	 * with its no-argument constructor. The activity is registered on BaseMidlet as both activity
	 * and screen host before the instance exists, and any load failure is wrapped in a
	 * RuntimeException.
	 */
	private BaseMidlet loadMidlet() {
		String midletClass;
		Properties props = new Properties();
		InputStream jad = null;
		try {
			jad = getClass().getResourceAsStream("/jad.properties");
			props.load(jad);
			midletClass = props.getProperty("midlet");
		} catch (Exception e) {
			throw new RuntimeException("error loading jad.properties", e);
		} finally {
			Tools.closeQuietly(jad);
		}
		MidletLoader.load(midletClass);
		getClassLoader();
		BaseMidlet.setActivity(this);
		BaseMidlet.setScreenHost(this);
		try {
			Class<?> c = Class.forName(midletClass);
			BaseMidlet midlet = (BaseMidlet) c.newInstance();
			return midlet;
		} catch (Exception e) {
			throw new RuntimeException("unable to load class " + midletClass, e);
		}
	}
	
	@Override
	public int getResourceId(String name) {
		// Resolves a dotted name against nested classes of R, e.g. "layout.splash" first finds the
		// declared class ending in "$layout", then reads its static int field splash. A missing
		// class or field throws.
		Class<?> klass = R.class;
		String[] parts = name.split("\\.");
		for (int i = 0; i < parts.length; ++i) {
			String part = parts[i];
			if (i == parts.length - 1) {
				try {
					return klass.getField(part).getInt(null);
				} catch (Exception e) {
					throw new RuntimeException("no field " + part + " in "
							+ klass.getName());
				}
			} else {
				Class<?> newKlass = null;
				Class<?>[] classes = klass.getDeclaredClasses();
				for (Class<?> k : classes) {
					if (k.getName().endsWith("$" + part)) {
						newKlass = k;
						break;
					}
				}
				if (newKlass == null) {
					throw new RuntimeException("no class " + name + "(" + part + ") in "
							+ klass.getName());
				}
				klass = newKlass;
			}
		}
		// Reached only when splitting yields no parts, e.g. the name "."; an empty name gives one
		// empty part and fails in getField instead.
		throw new RuntimeException("no resource " + name);
	}
	
	@Override
	public View inflateView(int id) {
		// Inflated with no parent and not attached; the caller decides where the view goes.
		return getLayoutInflater().inflate(id, null, false);
	}
	
	@Override
	public void runAndWait(Runnable runnable) {
		// On the UI thread the runnable runs inline, because posting to the handler and then
		// waiting on the same thread would block the very looper that has to run it.
		if (Thread.currentThread() == uiThread) {
			runnable.run();
			return;
		}
		
		SyncRunnable sr = new SyncRunnable(MainActivity.this, runnable);
		// Posting while holding lock means any code that must take this monitor to notify cannot
		// do so until wait() releases it. An interrupt ends the wait early, and the method then
		// returns whether or not the runnable has run.
		synchronized(lock) {
			handler.post(sr);
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * Loads /modao.txt into static fields. Only IOException is caught, so a missing or non-numeric
	 * ip_index, ad_code or res_type throws out of onCreate.
	 */
	void loadConfig() {
		InputStream in = Tools.openCommonAsset("/modao.txt");
		Properties props = new Properties();
		
		try {
			props.load(in);
			MainCanvas.labelStrings = new String[2];
			MainCanvas.labelStrings[0] = props.getProperty("w_ip");
			MainCanvas.labelStrings[1] = props.getProperty("n_ip");
			// The byte casts truncate, e.g. an ip_index of 300 is stored as 44.
			MainCanvas.currentPage = (byte) Integer.valueOf(props.getProperty("ip_index")).intValue();
			MainCanvas.clientChannel = (byte) Integer.valueOf(props.getProperty("ad_code")).intValue();
			
			// Channel flags: 62, 49, 61, and 66 or 116 for altWorldMode.
			MainCanvas.isChannel62 = MainCanvas.clientChannel == 62;
			MainCanvas.isChannel49 = MainCanvas.clientChannel == 49;
			MainCanvas.hasFlagF = MainCanvas.clientChannel == 61 ? true : false;
			MainCanvas.altWorldMode = MainCanvas.clientChannel == 66 || MainCanvas.clientChannel == 116
					? true : false;
			// Boolean.valueOf gives true only for "true" in any case; a missing key gives false.
			Tools.debugEnabled = Boolean.valueOf(props.getProperty("debug"));
			Tools.sizeTier = (byte) Integer.valueOf(props.getProperty("res_type")).intValue();
			MainMidlet.updateUrl = props.getProperty("update_url");
			
			// If the package lookup fails, version name "1.0" and code 1 are used.
			PackageManager packageManager = getInstance().getPackageManager();
			String appVersion = "1.0";
			int channel = 1;
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						getInstance().getPackageName(), 0);
				appVersion = packageInfo.versionName;
				channel = packageInfo.versionCode;
				Tools.debugLog("MainActivity , read appVersion =  " + appVersion);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			MainCanvas.clientVersion2 = appVersion;
			MainCanvas.channelId = channel;
			
			// This appends to the base clientVersion, replacing what an earlier activity in the
			// same process appended. versionName "1.2" appends 120, and a non-numeric versionName throws.
			if (baseClientVersion == null) {
				baseClientVersion = MainCanvas.clientVersion;
			}
			MainCanvas.clientVersion = baseClientVersion + (int)(100*Float.valueOf(MainCanvas.clientVersion2));
			// Upper-cased manufacturer and model joined by a hyphen.
			MainCanvas.deviceId = Build.MANUFACTURER.toUpperCase() + "-" + Build.MODEL.toUpperCase();
			
			// Overrides altWorldMode and the channel after the flags have been derived from
			// ad_code; isChannel62, isChannel49 and hasFlagF are not recomputed.
			if (getPackageName().equals("com.embeded.lorlazo")) {
				MainCanvas.altWorldMode = true;
				MainCanvas.clientChannel = 116;
			}		
			
			String phoneInfo = "Product: " + Build.PRODUCT;
			phoneInfo += "\n, CPU_ABI: " + Build.CPU_ABI;
			phoneInfo += "\n, TAGS: " + Build.TAGS;
			phoneInfo += "\n, VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
			phoneInfo += "\n, MODEL: " + Build.MODEL;
			phoneInfo += "\n, SDK: " + Build.VERSION.SDK;
			phoneInfo += "\n, VERSION.RELEASE: " + Build.VERSION.RELEASE;
			phoneInfo += "\n, DEVICE: " + Build.DEVICE;
			phoneInfo += "\n, DISPLAY: " + Build.DISPLAY;
			phoneInfo += "\n, BRAND: " + Build.BRAND;
			phoneInfo += "\n, BOARD: " + Build.BOARD;
			phoneInfo += "\n, FINGERPRINT: " + Build.FINGERPRINT;
			phoneInfo += "\n, ID: " + Build.ID;
			phoneInfo += "\n, MANUFACTURER: " + Build.MANUFACTURER;
			phoneInfo += "\n, USER: " + Build.USER;
			Tools.debugLog("phoneInfo : " + phoneInfo);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Tools.closeQuietly(in);
		}
	}

	@Override
	public int getScreenHeight() {
		// Physical height after a scaling path has set isDirty; otherwise the logical height,
		// which then equals the measured height.
		if(MainCanvas.isDirty)
			return MainCanvas.scrollY;
		else
			return MainCanvas.screenHeight;
	}

	@Override
	public int getScreenWidth() {
		if(MainCanvas.isDirty)
			return MainCanvas.scrollX;
		else
			return MainCanvas.screenWidth;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Left empty so that back presses reaching the default handling do not finish the activity;
	 * onKeyDown handles the back key.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.debugLog("activity onCreate!!!");
		// The window feature and flags are requested here, before onResume calls setContentView,
		// as requestWindowFeature requires.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//得到屏幕尺寸
		detectScreenSize();
		
		//读配置
		loadConfig();
		// Heap hints: target utilization 0.75 and a minimum of 6 * 1024 * 1024 = 6291456 bytes.
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);
		// From here on, runAndWait calls made on this thread run inline.
		uiThread = Thread.currentThread();
		PrintStream printStream = new PrintStream(new LogStream("System.out"));
		System.setOut(printStream);
		if (Tools.sizeTier == (byte)0) {
			boolean debug = Tools.debugEnabled;
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// The midlet is destroyed with true and cleared, and any failure is rethrown before
			// super.onDestroy runs.
			if (midlet != null) {
				midlet.destroy(true);
				midlet = null;
			}
		} catch (Exception e) {
			throw new RuntimeException("unable to destroy", e);
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when there is no midlet, no current menu or no items; otherwise the
		// first command of type 1 goes to the menu's listener, and only if none exists is default
		// handling used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (midlet == null) {
				return true;
			}
			
			Navigator navigator = Navigator.getInstance(midlet);
			final CommandMenu menu = navigator.getCurrent();

			if (menu == null) {
				return true;
			}
			
			if (menu.getItems() == null) {
				return true;
			}
			
			// a command of type 1 handles the back key
			Iterator iterator = menu.getItems().iterator();
			while (iterator.hasNext()) {
				MenuCommand item = (MenuCommand) iterator.next();
				if (item.getType() == 1) {
					menu.getCommandListener().onCommand(item, menu);
					return true;
				}
			}

			return super.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		Tools.debugLog("onPause !!");
		try {
			if (midlet != null) {
				// The pause reaches the midlet before super.onPause, and a failure here aborts the
				// activity with a RuntimeException.
				midlet.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("unable to freeze app", e);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Tools.debugLog("activity omResume!!!");
		int requestedOrientation = getRequestedOrientation();
		// Landscape is forced on every resume.
		if(requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		
		// Until a midlet has been set through setMidlet, each resume shows the splash layout
		// again.
		if (midlet == null) {
			splashView = getLayoutInflater().inflate(R.layout.splash, null, false);
			setContentView(splashView);
			Tools.debugLog("----- will create midlet!");
			if (!midletThread.isAlive()) {
				midletThread.start();
			}
		} else {
			try {
				// After the first start, a resume is forwarded to the existing midlet instead of
				// creating a new one.
				midlet.resume();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("couldn't start MIDlet");
			}
		}
	}
	
	@Override
	protected void onStop() {
		Tools.debugLog("onStop !!");
		super.onStop();
	}
}
