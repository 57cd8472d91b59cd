/*
 * Runs each download on its own DownloadTask thread, mapped by appId. A repeated start keeps the
 * running transfer, while a pause or cancel can stop it. onStartCommand records the game in
 * AppDatabase, marks it downloading and notifies status listeners. The task writes the body to the
 * file, stores bytes read and posts percentages, then reports to finished, which sets the final
 * state and stops the service once no task remains.
 */
package mobi.quadelia.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

/**
 * 游戏下载服务。extras: apkUrl, appId, name, apkName（本机路径）, readLen（续传起点）,
 * status（3 暂停, 4 继续, 5 取消）。appId 1 是平台自身的更新包，不进下载列表。
 */
public class DownloadService extends Service {
	/**
	 * appId to running DownloadTask; every access locks the map, as tasks finish on their own
	 * threads.
	 */
	private final HashMap tasks = new HashMap();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		int appId = intent.getIntExtra("appId", 0);
		int status = intent.getIntExtra("status", 0);
		String apkName = intent.getStringExtra("apkName");
		AppDatabase db = AppDatabase.getInstance(this);
		DownloadTask running;
		synchronized (tasks) {
			// Removing first means a pause or cancel unmaps the task before stopping it; a plain
			// start puts it back below.
			running = (DownloadTask) tasks.remove(Integer.valueOf(appId));
		}
		if (status == AppConfig.DOWNLOAD_PAUSED || status == AppConfig.DOWNLOAD_CANCELLED) {
			if (running != null) {
				// The flag ends the read loop after the current block; finished then changes no
				// state, because stopped is set.
				running.stopped = true;
			}
			if (status == AppConfig.DOWNLOAD_CANCELLED) {
				// Only appId 1 has no database row, so its cancel deletes the partial file by
				// path, while other games have their row deleted.
				if (appId != 1) {
					db.deleteApp(appId);
				} else if (apkName != null) {
					new File(apkName).delete();
				}
			} else if (appId != 1) {
				// A pause gives the same status 1 and resume code -2 that finished gives a broken
				// transfer.
				db.updateStatus(appId, 1);
				AppDatabase.notifyStatus(appId, -2);
			}
			stopIfIdle();
			return START_NOT_STICKY;
		}
		if (running != null) {
			// already downloading: keep the running transfer
			synchronized (tasks) {
				tasks.put(Integer.valueOf(appId), running);
			}
			return START_NOT_STICKY;
		}
		if (appId != 1) {
			if (!db.isActive(appId)) {
				AppInfo app = new AppInfo();
				app.id = appId;
				app.name = intent.getStringExtra("name");
				app.apkUrl = intent.getStringExtra("apkUrl");
				app.apkName = apkName;
				db.addApp(app);
			}
			if (status != AppConfig.DOWNLOAD_CONTINUED) {
				// a new download: one more for the badge of the download tab
				SharedPreferences prefs = getSharedPreferences(AppConfig.PREFERENCE_NAME, MODE_PRIVATE);
				prefs.edit().putInt("newDownloadNum", prefs.getInt("newDownloadNum", 0) + 1).commit();
			}
			db.setState(appId, AppDatabase.STATE_DOWNLOADING);
			db.updateStatus(appId, 0);
			AppDatabase.notifyStatus(appId, 2);
		}
		DownloadTask task = new DownloadTask(appId, intent.getStringExtra("apkUrl"), apkName,
				intent.getIntExtra("readLen", 0));
		synchronized (tasks) {
			tasks.put(Integer.valueOf(appId), task);
		}
		task.start();
		return START_NOT_STICKY;
	}

	private void stopIfIdle() {
		synchronized (tasks) {
			if (tasks.isEmpty()) {
				stopSelf();
			}
		}
	}

	final void finished(DownloadTask task, boolean ok) {
		synchronized (tasks) {
			// A paused, cancelled or replaced task is no longer mapped to itself and must not
			// unmap the task that replaced it.
			if (tasks.get(Integer.valueOf(task.appId)) == task) {
				tasks.remove(Integer.valueOf(task.appId));
			}
		}
		AppDatabase db = AppDatabase.getInstance(this);
		if (ok) {
			if (task.appId != 1) {
				db.setState(task.appId, AppDatabase.STATE_DOWNLOADED);
				AppDatabase.notifyStatus(task.appId, 1);
			} else {
				AppUtils.install(this, new File(task.apkName));
			}
			// 100 is posted only here, after success, because the read loop holds back 100.
			DownloadReceiver.post(task.appId, 100);
		} else if (!task.stopped && task.appId != 1) {
			// a broken transfer stays in the list as paused, to be resumed
			db.updateStatus(task.appId, 1);
			AppDatabase.notifyStatus(task.appId, -2);
		}
		stopIfIdle();
	}

	/**
	 * One transfer: continues at readLen with a Range request, appends to the file and stores
	 * how far it got.
	 */
	final class DownloadTask extends Thread {
		final int appId;
		final String url;
		final String apkName;
		int readLen;
		volatile boolean stopped = false;

		DownloadTask(int appId, String url, String apkName, int readLen) {
			this.appId = appId;
			this.url = url;
			this.apkName = apkName;
			this.readLen = readLen;
		}

		@Override
		public void run() {
			boolean ok = false;
			AppDatabase db = AppDatabase.getInstance(DownloadService.this);
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				if (readLen > 0) {
					conn.setRequestProperty("Range", "bytes=" + readLen + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new java.io.IOException("HTTP " + code);
				}
				// A 200 means the Range was ignored, so the file is rewritten from byte 0 instead
				// of appended to.
				if (code == HttpURLConnection.HTTP_OK) {
					readLen = 0;
				}
				// getContentLength is -1 when unknown; for a fresh download total is then -1 and
				// every percent is 0.
				long total = readLen + conn.getContentLength();
				File file = new File(apkName);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = conn.getInputStream();
				OutputStream out;
				try {
					out = new FileOutputStream(file, readLen > 0);
				} catch (java.io.IOException e) {
					in.close();
					throw e;
				}
				try {
					byte[] buf = new byte[8192];
					int lastPercent = -1;
					int n;
					while (!stopped && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						readLen += n;
						// Example: resuming at 500000 of a 1000000-byte file, total is 1000000;
						// after 8192 more bytes percent is 508192*100/1000000 = 50. The 100L keeps
						// the product in long range.
						int percent = total > 0 ? (int) (readLen * 100L / total) : 0;
						// The row and listeners are updated once per whole-percent step, not on
						// every 8 KB block.
						if (percent != lastPercent) {
							lastPercent = percent;
							if (appId != 1) {
								db.setReadLength(appId, readLen);
							}
							if (percent < 100) {
								DownloadReceiver.post(appId, percent);
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (appId != 1) {
					db.setReadLength(appId, readLen);
				}
				// A stop set during the transfer counts as failure, even if the last block had
				// arrived.
				ok = !stopped;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			finished(this, ok);
		}
	}
}
