/*
 * Keeps one SQLite row per game, with its details, install state (1 downloaded, 2 downloading, 3
 * installed, 4 updatable, 0 none), download status and bytes read. getInstance shares one helper
 * per application context. Reads go through getApp and readInt, which both close their cursors.
 * Installed state is worked out by comparing the version name installed on the device with the
 * stored one. A static listener list, separate from the database, lets download buttons hear
 * status changes, which are always delivered on the main thread.
 */
package mobi.quadelia.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

/**
 * 游戏下载与安装记录（SQLite）。
 * state: 1 已下载, 2 下载中, 3 已安装, 4 可更新; status: 0 下载进行, 1 下载暂停。
 */
public final class AppDatabase extends SQLiteOpenHelper {
	public static final int STATE_DOWNLOADED = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_INSTALLED = 3;
	public static final int STATE_UPDATABLE = 4;

	private static final String TABLE = "apps";
	/**
	 * A single helper is shared, so all callers use the same SQLiteOpenHelper connection.
	 */
	private static AppDatabase instance;
	/**
	 * Static and guarded by its own lock, because registration and notifications can come from
	 * different threads.
	 */
	private static final ArrayList listeners = new ArrayList();

	private final Context context;

	private AppDatabase(Context context) {
		// Schema version 1, with onUpgrade left empty.
		super(context, AppConfig.DATABASE_NAME, null, 1);
		this.context = context;
	}

	public static synchronized AppDatabase getInstance(Context context) {
		// a new application (as after a restart) opens the database afresh
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// appId is the primary key, so each game has at most one row. status and readLen default
		// to 0.
		db.execSQL("CREATE TABLE " + TABLE + " (appId INTEGER PRIMARY KEY, name TEXT, version TEXT,"
				+ " size INTEGER, state INTEGER, status INTEGER DEFAULT 0, readLen INTEGER DEFAULT 0,"
				+ " grade INTEGER, heat INTEGER, iconUrl TEXT, apkUrl TEXT, apkName TEXT, _package TEXT,"
				+ " shareContent TEXT, shareUrl TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void registerListener(DownloadListener listener) {
		synchronized (listeners) {
			// The contains check keeps a listener from being added twice and then notified twice.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void unregisterListener(DownloadListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Tells every registered button, on the main thread, the new face of a game. */
	public static void notifyStatus(final int appId, final int status) {
		// The post runs on the main looper, so listeners can update views whichever thread
		// reported the change.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Object[] all;
				synchronized (listeners) {
					// A copy of the list is taken under the lock and iterated outside it, so a
					// listener can register or unregister during its callback.
					all = listeners.toArray();
				}
				for (int i = 0; i < all.length; i++) {
					((DownloadListener) all[i]).onStatusChanged(appId, status);
				}
			}
		});
	}

	/**
	 * Selection arguments for appId=? and state=?, which take text values.
	 */
	private static String[] args(int appId) {
		return new String[] { String.valueOf(appId) };
	}

	/** 某一状态的游戏列表: appId, name, size, version, _package, iconUrl */
	public Cursor getAppsByState(int state) {
		// appId is also returned as _id, which CursorAdapter needs. The caller owns the cursor and
		// must close it.
		return getReadableDatabase().query(TABLE,
				new String[] { "appId AS _id", "appId", "name", "size", "version", "_package", "iconUrl" },
				"state=?", args(state), null, null, "appId");
	}

	/**
	 * status and readLen are not copied, so an AppInfo read here never carries download progress.
	 */
	private AppInfo read(Cursor c) {
		AppInfo app = new AppInfo();
		app.id = c.getInt(c.getColumnIndex("appId"));
		app.name = c.getString(c.getColumnIndex("name"));
		app.version = c.getString(c.getColumnIndex("version"));
		app.size = c.getInt(c.getColumnIndex("size"));
		app.state = c.getInt(c.getColumnIndex("state"));
		app.grade = c.getInt(c.getColumnIndex("grade"));
		app.heat = c.getInt(c.getColumnIndex("heat"));
		app.iconUrl = c.getString(c.getColumnIndex("iconUrl"));
		app.apkUrl = c.getString(c.getColumnIndex("apkUrl"));
		app.apkName = c.getString(c.getColumnIndex("apkName"));
		app.packageName = c.getString(c.getColumnIndex("_package"));
		app.shareContent = c.getString(c.getColumnIndex("shareContent"));
		app.shareUrl = c.getString(c.getColumnIndex("shareUrl"));
		return app;
	}

	/** 记录，无则 null */
	public AppInfo getApp(int appId) {
		Cursor c = getReadableDatabase().query(TABLE, null, "appId=?", args(appId), null, null, null);
		try {
			// An empty result gives null, and the finally block closes the cursor on either path.
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	/** 安装包已下载完(1)或已装旧版可更新(4)的记录，否则 null；下载的版本已装上的记为已安装(3) */
	public AppInfo getCompletedApp(int appId) {
		// A row in state 1 or 4 whose version is now installed is changed to state 3 here, so this
		// read can also write.
		AppInfo app = getApp(appId);
		if (app != null && (app.state == STATE_DOWNLOADED || app.state == STATE_UPDATABLE)) {
			if (installedState(app) != STATE_INSTALLED) {
				return app;
			}
			setState(appId, STATE_INSTALLED);
		}
		return null;
	}

	/** 已安装游戏的本机版本（version 为本机所装的版本名） */
	public AppInfo getInstalledApp(int appId) {
		AppInfo app = getApp(appId);
		// With no package name, the stored version is left as it is.
		if (app != null && app.packageName != null) {
			app.version = AppUtils.getInstalledVersionName(
					context, app.packageName);
		}
		return app;
	}

	private ContentValues values(AppInfo app) {
		ContentValues v = new ContentValues();
		v.put("appId", app.id);
		v.put("name", app.name);
		// state, status and readLen are left out of values, so updateApp keeps the download
		// progress. A non-null version is reduced with parseVersionName before it is stored.
		v.put("version", app.version == null ? null : AppUtils.parseVersionName(app.version)); // the name of "name#code"
		v.put("size", app.size);
		v.put("grade", app.grade);
		v.put("heat", app.heat);
		v.put("iconUrl", app.iconUrl);
		v.put("apkUrl", app.apkUrl);
		v.put("apkName", app.apkName);
		v.put("_package", app.packageName);
		v.put("shareContent", app.shareContent);
		v.put("shareUrl", app.shareUrl);
		return v;
	}

	/**
	 * Adds a game not yet known: installed on this device → 3 (4 at another version), otherwise
	 * 0 until DownloadService starts its download (2). Returns false when the game is already in the list.
	 */
	public boolean addApp(AppInfo app) {
		// Any existing row, whatever its state, counts as already listed, so the insert is
		// skipped.
		if (isActive(app.id)) {
			return false;
		}
		ContentValues v = values(app);
		// This gives 3, 4 or 0, the last meaning not installed and not yet queued.
		v.put("state", installedState(app));
		v.put("status", 0);
		v.put("readLen", 0);
		// insert returns -1 on failure, which is turned into false.
		return getWritableDatabase().insert(TABLE, null, v) != -1;
	}

	/**
	 * Stores new details of a known game. An installed game whose installed version differs
	 * from the stored one becomes updatable (4), and one that matches again is installed (3).
	 */
	public void updateApp(AppInfo app) {
		ContentValues v = values(app);
		AppInfo stored = getApp(app.id);
		// Only rows already installed or updatable are compared again. Rows downloading or
		// downloaded keep their state.
		if (stored != null && (stored.state == STATE_INSTALLED || stored.state == STATE_UPDATABLE)) {
			v.put("state", installedState(app));
		}
		getWritableDatabase().update(TABLE, v, "appId=?", args(app.id));
	}

	private int installedState(AppInfo app) {
		String installed = app.packageName == null ? null
				: AppUtils.getInstalledVersionName(context, app.packageName);
		// A missing package or an empty installed version means not installed (0).
		if (installed == null || installed.length() == 0) {
			return 0;
		}
		// the platform's version is "name#code"
		return installed.equals(AppUtils.parseVersionName(String.valueOf(app.version))) ? STATE_INSTALLED : STATE_UPDATABLE;
	}

	/** 删除记录及已下载的安装包 */
	public void deleteApp(int appId) {
		// The file goes first because removeApp reads apkName from the row, which the delete then
		// removes.
		removeApp(appId);
		getWritableDatabase().delete(TABLE, "appId=?", args(appId));
	}

	/** 删除已下载的安装包（记录保留），以便重新下载 */
	public void removeApp(int appId) {
		AppInfo app = getApp(appId);
		if (app != null && app.apkName != null) {
			// A missing file simply leaves delete returning false.
			new File(app.apkName).delete();
		}
		// Resetting readLen makes the next download start from byte 0 instead of resuming.
		setReadLength(appId, 0);
	}

	/** 排入下载：状态 2，从头开始 */
	public void markQueued(int appId) {
		// State, status and progress are set in one update, so a queued game never shows as paused
		// or half read.
		ContentValues v = new ContentValues();
		v.put("state", STATE_DOWNLOADING);
		v.put("status", 0);
		v.put("readLen", 0);
		getWritableDatabase().update(TABLE, v, "appId=?", args(appId));
	}

	/** 下载进行(0)或暂停(1) */
	public void updateStatus(int appId, int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		getWritableDatabase().update(TABLE, v, "appId=?", args(appId));
	}

	/** 下载进行(0)或暂停(1) */
	public int getState(int appId) {
		// Reads the status column, not state. A missing row also gives 0.
		return readInt(appId, "status");
	}

	/** 按钮状态: 1 安装, 2 下载中, 3 启动, 4 更新, 其他 0 下载 */
	public int getStatus(int appId) {
		int state = readInt(appId, "state");
		// Only states 1 to 4 pass through unchanged. 0, a missing row or any other value give 0,
		// the download face.
		return state >= STATE_DOWNLOADED && state <= STATE_UPDATABLE ? state : 0;
	}

	public void setState(int appId, int state) {
		ContentValues v = new ContentValues();
		v.put("state", state);
		getWritableDatabase().update(TABLE, v, "appId=?", args(appId));
	}

	/** 已在列表中（下载中、已下载、已安装或可更新） */
	public boolean isActive(int appId) {
		return getApp(appId) != null;
	}

	/** 已下载的安装包仍是最新版（文件还在） */
	public boolean isLatest(int appId) {
		AppInfo app = getApp(appId);
		// File.length is 0 for a missing file, so a deleted package no longer counts even while
		// the row says state 1.
		return app != null && app.state == STATE_DOWNLOADED && app.apkName != null
				&& new File(app.apkName).length() > 0;
	}

	public int getReadLength(int appId) {
		return readInt(appId, "readLen");
	}

	public long getDownloadedSize(int appId) {
		// The same readLen value as getReadLength, widened to long.
		return readInt(appId, "readLen");
	}

	public void setReadLength(int appId, int readLen) {
		ContentValues v = new ContentValues();
		v.put("readLen", readLen);
		getWritableDatabase().update(TABLE, v, "appId=?", args(appId));
	}

	private int readInt(int appId, String column) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { column }, "appId=?", args(appId),
				null, null, null);
		try {
			// A missing row gives 0, the same as a stored 0, so callers cannot tell the two apart.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
