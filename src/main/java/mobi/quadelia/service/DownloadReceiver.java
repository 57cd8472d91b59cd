/*
 * Keeps a static, duplicate-free list of progress listeners for the whole process. post moves to
 * the main thread and calls every listener from a snapshot copy.
 */
package mobi.quadelia.service;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 下载进度的接收者列表：DownloadService 在主线程上把进度转给每个监听者
 */
public final class DownloadReceiver {
	private static final ArrayList listeners = new ArrayList();

	public static void addListener(DownloadListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeListener(DownloadListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	static void post(final int appId, final int percent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Object[] all;
				synchronized (listeners) {
					// Copying under the lock lets listeners add or remove themselves during the
					// callback without disturbing the loop.
					all = listeners.toArray();
				}
				for (int i = 0; i < all.length; i++) {
					((DownloadListener) all[i]).onProgress(appId, percent);
				}
			}
		});
	}
}
