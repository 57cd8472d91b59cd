/*
 * Gives the paged article list its request URLs and parsed items for one type (1 news, 2 reviews,
 * 3 guides) and app id. The inherited ImageLoader paging keeps the loaded items and calls
 * getPageUrl and parseItems for each page.
 */
package mobi.quadelia.account;

import java.util.ArrayList;

import mobi.quadelia.ActivityArticlesList;
import mobi.quadelia.image.ImageLoader;
import mobi.quadelia.model.Article;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章列表（articleList）的分页数据：type 1 资讯, 2 评测, 3 攻略；appId 非 0 时只取该游戏的
 */
public final class ArticleDataSource extends ImageLoader {
	final ActivityArticlesList activity;
	private final int type;
	private final int appId;

	public ArticleDataSource(ActivityArticlesList activity, int type, int appId) {
		this.activity = activity;
		this.type = type;
		this.appId = appId;
	}

	public ArrayList getArticles() {
		// Returns the inherited items list itself, so changes to it are seen by the pager.
		return items;
	}

	@Override
	protected String getPageUrl(boolean firstPage) {
		// The next page is worked out from how many items are loaded, using integer division. For
		// example, with PAGE_SIZE 10, 20 items give page 3, and 25 items also give page 3.
		int pageNo = firstPage ? 1 : items.size() / PAGE_SIZE + 1;
		return AppConfig.SERVER_URL + "method=" + AppConfig.TYPE_ARTICLE_LIST + "&type=" + type
				+ "&appId=" + appId + "&pageNo=" + pageNo + "&pageSize=" + PAGE_SIZE;
	}

	@Override
	protected ArrayList parseItems(JSONArray list) throws Exception {
		ArrayList articles = new ArrayList();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			Article article = new Article();
			// id is read with getInt, which throws when it is missing. The exception leaves
			// parseItems and drops the whole page.
			article.id = item.getInt("id");
			article.title = AppUtils.getJsonString(item, "title");
			article.content = AppUtils.getJsonString(item, "content");
			article.time = AppUtils.getJsonString(item, "ctime");
			// The server sends a relative icon path, and IMG_URL is put in front of it.
			article.iconUrl = AppConfig.IMG_URL + AppUtils.getJsonString(item, "icon");
			article.attention = AppUtils.getJsonInt(item, "attention");
			articles.add(article);
		}
		return articles;
	}
}
