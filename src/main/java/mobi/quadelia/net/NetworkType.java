/*
 * Reads the active network from the system connectivity service. Type and subtype numbers overlap,
 * e.g. Wi-Fi type 1 equals the GPRS subtype 1, so callers cannot tell them apart.
 */
package mobi.quadelia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型：无网络为 -1，否则为 NetworkInfo 的类型（移动网络为其子类型）。
 */
public class NetworkType {

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return info.getSubtype();
		}
		return info.getType();
	}
}
