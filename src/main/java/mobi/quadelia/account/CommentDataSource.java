/*
 * Gives the paged comment list its request URLs and parsed Comment items for either a game or an
 * article, chosen by type. The inherited ImageLoader paging calls getPageUrl for each page and
 * parseItems on the returned list.
 */
package mobi.quadelia.account;

import java.util.ArrayList;

import mobi.quadelia.ActivityCommentsList;
import mobi.quadelia.image.ImageLoader;
import mobi.quadelia.model.Comment;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表的分页数据：type 0 游戏评论（appCommentList）, 1 文章评论（articleCommentList）
 */
public final class CommentDataSource extends ImageLoader {
	final ActivityCommentsList activity;
	private final int type;
	private final int id;

	public CommentDataSource(ActivityCommentsList activity, int type, int id) {
		this.activity = activity;
		this.type = type;
		this.id = id;
	}

	@Override
	protected String getPageUrl(boolean firstPage) {
		int pageNo = firstPage ? 1 : items.size() / PAGE_SIZE + 1;
		// Only type 1 asks for article comments. Every other value, 0 included, asks for game
		// comments, and id is put after articleId= or appId= to match.
		String target = type == 1 ? "method=" + AppConfig.TYPE_ARTICLE_COMMENT_LIST + "&articleId="
				: "method=" + AppConfig.TYPE_COMMENT_LIST + "&appId=";
		return AppConfig.SERVER_URL + target + id + "&pageNo=" + pageNo + "&pageSize=" + PAGE_SIZE;
	}

	@Override
	protected ArrayList parseItems(JSONArray list) throws Exception {
		ArrayList comments = new ArrayList();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			Comment comment = new Comment();
			comment.userName = AppUtils.getJsonString(item, "userName");
			comment.content = AppUtils.getJsonString(item, "content");
			comment.time = AppUtils.getJsonString(item, "ctime");
			// Avatar paths are relative, so IMG_URL is put in front of them. A missing icon leaves
			// just IMG_URL followed by whatever getJsonString returns for it.
			comment.imageUrl = AppConfig.IMG_URL + AppUtils.getJsonString(item, "icon");
			comment.grade = AppUtils.getJsonInt(item, "grade");
			comments.add(comment);
		}
		return comments;
	}
}
