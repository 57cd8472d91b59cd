/*
 * Fetches images on a new thread per call, decodes each body into a BitmapDrawable, and keeps
 * decoded drawables in one static map shared by all instances. When caching is asked for and the
 * URL is cached, load returns the drawable at once and never calls the listener. Otherwise it
 * returns null and later hands the result, or null, to the listener on the main thread.
 * loadDrawable and loadImage are aliases for load.
 */
package mobi.quadelia.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：已缓存时直接返回 Drawable，否则返回 null，
 * 加载完成后在主线程回调 ImageLoadListener（得到 BitmapDrawable，失败为 null）。
 */
public class ImageLoader {

	private static final Map cache = new HashMap();

	public Drawable load(final String url, final Context context, final boolean useCache,
			final ImageLoadListener listener) {
		// A null or empty URL returns null and the listener is never called.
		if (url == null || url.length() == 0) {
			return null;
		}
		synchronized (cache) {
			Drawable cached = (Drawable) cache.get(url);
			// With useCache false a cached entry is ignored, and the fresh result is not stored
			// either.
			if (useCache && cached != null) {
				return cached;
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Drawable drawable = fetch(url, context);
				if (drawable != null && useCache) {
					synchronized (cache) {
						cache.put(url, drawable);
					}
				}
				handler.post(new Runnable() {
					public void run() {
						// The url goes back with the result, letting one listener tell apart
						// several requests.
						listener.onImageLoaded(drawable, url);
					}
				});
			}
		}).start();
		return null;
	}

	public Drawable loadDrawable(String url, Context context, boolean useCache,
			ImageLoadListener listener) {
		return load(url, context, useCache, listener);
	}

	public Drawable loadImage(String url, Context context, boolean useCache,
			ImageLoadListener listener) {
		return load(url, context, useCache, listener);
	}

	private static Drawable fetch(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = HttpRequest.readAll(conn.getInputStream());
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
