/*
 * Sends one platform request per instance. send either answers from a shared in-memory cache or
 * starts a background thread that fetches the body. It then posts that body, or null on failure,
 * to the listener through a main-thread handler. Only GET requests without post data touch the
 * cache, and entries expire after the per-request timeout. Setters must be called before send,
 * because the worker thread reads the fields. Several setters and sending methods are plain
 * aliases.
 */
package mobi.quadelia.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import mobi.quadelia.R;

/**
 * 平台接口的异步 HTTP 请求：GET（有 setPostData 时 POST）, 在后台线程读取正文，
 * 在主线程把正文交给 TextLoadListener；网络或服务器错误时交 null。
 */
public class HttpRequest {

	/**
	 * Connect and read timeouts in milliseconds, 30 seconds each.
	 */
	private static final int TIMEOUT = 30000;
	/** 缓存：url -> {正文, 到期时间} */
	private static final Map cache = new HashMap();

	private Context context;
	private String url;
	private String postData = null;
	private boolean showProgress = true;
	private boolean useCache = false;
	/**
	 * Defaults to 0, so a caching request with no timeout set stores entries that already count as
	 * expired at the next lookup.
	 */
	private long cacheSeconds = 0;
	/**
	 * Set only when send shows a dialog; dismissed on the main thread just before the listener
	 * runs.
	 */
	private ProgressDialog progressDialog;

	private HttpRequest(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public static HttpRequest create(Context context, String url) {
		return new HttpRequest(context, url);
	}

	public void setShowProgress(boolean show) {
		showProgress = show;
	}

	public void setShowLoading(boolean show) {
		setShowProgress(show);
	}

	public void setShowDialog(boolean show) {
		setShowProgress(show);
	}

	public void setUseCache(boolean use) {
		useCache = use;
	}

	public void setCacheEnabled(boolean use) {
		setUseCache(use);
	}

	/** 缓存有效时间（秒） */
	public void setCacheTimeout(long seconds) {
		cacheSeconds = seconds;
	}

	public void setCacheTime(long seconds) {
		setCacheTimeout(seconds);
	}

	/** 以 POST 方式发送的正文 */
	public void setPostData(String data) {
		postData = data;
	}

	public void execute(TextLoadListener listener) {
		send(listener);
	}

	public void loadText(TextLoadListener listener) {
		send(listener);
	}

	public void setListener(TextLoadListener listener) {
		send(listener);
	}

	/**
	 * 发出请求；结果在主线程交给 listener。
	 */
	public void send(final TextLoadListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// A POST never reads or writes the cache, whose key is the URL string alone.
		if (useCache && postData == null) {
			final String cached = getCached(url);
			if (cached != null) {
				// Like a network reply, a cached one arrives after the caller has returned.
				handler.post(new Runnable() {
					public void run() {
						listener.textLoaded(cached);
					}
				});
				return;
			}
		}
		// The dialog needs a live Activity window, so any other context, or a finishing Activity,
		// sends without one.
		if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
			progressDialog = ProgressDialog.show(context, null,
					context.getString(R.string.j7_loading), true, true);
		}
		new Thread(new Runnable() {
			public void run() {
				final String text = fetch();
				handler.post(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						listener.textLoaded(text);
					}
				});
			}
		}).start();
	}

	private String fetch() {
		HttpURLConnection conn = null;
		try {
			// The connection uses the escaped URL, while the cache below is keyed by the unescaped
			// string.
			conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (postData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(postData.getBytes("UTF-8"));
				out.close();
			}
			// Any final status other than 200 gives null, so a 204 or 206 reply is treated as a
			// failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String text = new String(readAll(conn.getInputStream()), "UTF-8");
			if (useCache && postData == null) {
				synchronized (cache) {
					// Example: with cacheSeconds 60 the stored expiry is the current time plus
					// 60000 ms.
					cache.put(url, new Object[] { text,
							Long.valueOf(System.currentTimeMillis() + cacheSeconds * 1000) });
				}
			}
			return text;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 地址中的空格和非 ASCII 字符（如未编码的中文昵称）按 UTF-8 百分号编码
	 */
	static String escape(String url) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII from '!' to '~' passes unchanged, so an existing %20 stays as it is;
			// a raw space, control characters and everything above 0x7e get encoded.
			if (c > 0x20 && c < 0x7f) {
				sb.append(c);
			} else {
				// Each char is encoded on its own, for example '中' gives three bytes, %E4%B8%AD.
				byte[] bytes = String.valueOf(c).getBytes("UTF-8");
				for (int j = 0; j < bytes.length; j++) {
					// OR-ing 0x100 yields three hex digits and substring(1) drops the leading 1,
					// so byte 0x0A becomes "0A", not "a".
					sb.append('%').append(Integer.toHexString(0x100 | (bytes[j] & 0xff)).substring(1).toUpperCase());
				}
			}
		}
		return sb.toString();
	}

	private static String getCached(String url) {
		synchronized (cache) {
			Object[] entry = (Object[]) cache.get(url);
			// Expired and missing entries are removed here, the only place entries ever leave the
			// map.
			if (entry != null && ((Long) entry[1]).longValue() > System.currentTimeMillis()) {
				return (String) entry[0];
			}
			cache.remove(url);
			return null;
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
