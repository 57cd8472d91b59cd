package mobi.quadelia.image;

import android.content.Context;

import java.util.ArrayList;

import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.net.TextLoadListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页数据源：一页一页地向平台取列表项（回复 {"result":1,"data":{"list":[...]}}），
 * 供 ImageListAdapter 显示。少于一页的回复是最后一页。
 */
public abstract class ImageLoader {
	public static final int PAGE_SIZE = 10;

	protected final ArrayList items = new ArrayList();
	private boolean finished = false;
	private int requests = 0;

	/** 下一页的地址；firstPage 为真时是第一页 */
	protected abstract String getPageUrl(boolean firstPage);

	/** 一页回复中的列表项 */
	protected abstract ArrayList parseItems(JSONArray list) throws Exception;

	/** Gets the next page; done(true) once its items are added, done(false) on failure. */
	final void loadPage(Context context, final PageListener done) {
		final int asked = ++requests;
		HttpRequest request = HttpRequest.create(context, getPageUrl(items.isEmpty()));
		request.setShowProgress(false);
		request.send(new TextLoadListener() {
			public void textLoaded(String text) {
				// only the page asked for last counts: one asked for before a reset continues a
				// list that is gone
				if (asked != requests) {
					return;
				}
				ArrayList page = null;
				if (text != null) {
					try {
						JSONObject json = new JSONObject(text);
						if (json.getInt("result") == 1) {
							page = parseItems(json.getJSONObject("data").getJSONArray("list"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (page != null) {
					items.addAll(page);
					if (page.size() < PAGE_SIZE) {
						finished = true;
					}
				}
				done.onPageLoaded(page != null);
			}
		});
	}

	final boolean isFinished() {
		return finished;
	}

	public ArrayList getItems() {
		return items;
	}

	public int getCount() {
		return items.size();
	}

	/** 清空，下次从第一页取 */
	public void reset() {
		items.clear();
		finished = false;
	}

	interface PageListener {
		void onPageLoaded(boolean ok);
	}
}
