/*
 * Runs a paged game-list request whose server URL, parameters and parsing all come from handler,
 * which must be set before the first page is loaded.
 */
package mobi.quadelia.account;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

import mobi.quadelia.image.ImageLoader;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * 分页的游戏列表请求（recommendList、categoryAppList 等）：地址、参数和解析由 handler 给出
 */
public class MailView extends ImageLoader {
	final Activity activity;
	ImageListHost handler;

	public MailView(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String getPageUrl(boolean firstPage) {
		String url = handler.getServerUrl();
		for (Iterator it = handler.buildParams(firstPage).iterator(); it.hasNext();) {
			NameValuePair pair = (NameValuePair) it.next();
			// Each pair adds name=value&. For example, pageNo 2 and pageSize 10 add
			// pageNo=2&pageSize=10&, and with no pairs the server URL is returned unchanged.
			url += pair.getName() + "=" + pair.getValue() + "&";
		}
		return url;
	}

	@Override
	protected ArrayList parseItems(JSONArray list) {
		return handler.parseApps(list);
	}
}
