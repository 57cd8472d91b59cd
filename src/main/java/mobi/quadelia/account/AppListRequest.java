/*
 * Holds the query state for a paged app list: method name, an id, a search keyword and the current
 * page, with an AppListRequestHandler bound as its handler.
 */
package mobi.quadelia.account;

import android.app.Activity;
import android.content.Context;

public final class AppListRequest extends MailView {
	public String method;
	public Context context;
	public int categoryId;
	public int pageNo = 0;
	public String keyword;

	public AppListRequest(Activity activity, String method, Context context) {
		super(activity);
		this.method = method;
		this.categoryId = 0;
		this.context = context;
		this.handler = new AppListRequestHandler(this);
	}
}
