/*
 * Supplies the server URL, request parameters, timeout and response parser for an AppListRequest.
 * buildParams reads and advances the owner's page counter and picks the id parameter by method
 * name. parseApps turns the JSON array from the server into AppInfo objects. The page counter is
 * the state shared with the owner, and each buildParams call moves it forward by one page.
 */
package mobi.quadelia.account;

import java.util.ArrayList;

import mobi.quadelia.info.AppInfo;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class AppListRequestHandler implements ImageListHost {
	final AppListRequest owner;

	AppListRequestHandler(AppListRequest mailView) {
		owner = mailView;
	}

	@Override
	public final String getServerUrl() {
		return AppConfig.SERVER_URL;
	}

	/**
	 * Missing optional keys leave AppInfo fields at their defaults, while id, name and icon are
	 * required. Any exception drops the whole page by returning null.
	 */
	@Override
	public final ArrayList parseApps(JSONArray completeResult) {
		try {
			int appCount = completeResult.length();
			ArrayList appsInfo = new ArrayList(appCount);
			for (int i = 0; i < appCount; i++) {
				JSONObject appObject = completeResult.getJSONObject(i);
				AppInfo appInfo = new AppInfo();
				appInfo.id = appObject.getInt("id");
				appInfo.name = appObject.getString("name");
				// Relative image paths are made absolute by prefixing the image host, as mainpic
				// is below; app paths get the app host instead.
				appInfo.iconUrl = AppConfig.IMG_URL + appObject.getString("icon");
				if (appObject.has("develope")) {
					appInfo.developer = appObject.getString("develope");
				}
				if (appObject.has("heat")) {
					appInfo.heat = appObject.getInt("heat");
					// Heat is capped at 5, so 8 becomes 5, while values of 5 or less are kept.
					appInfo.heat = appInfo.heat > 5 ? 5 : appInfo.heat;
				}
				if (appObject.has("category")) {
					appInfo.category = appObject.getString("category");
				}
				if (appObject.has("mainpic")) {
					appInfo.mainPicUrl = AppConfig.IMG_URL + appObject.getString("mainpic");
				}
				if (appObject.has("app")) {
					appInfo.appUrl = AppConfig.APP_URL + appObject.getString("app");
				}
				if (appObject.has("ctime")) {
					appInfo.createTime = appObject.getString("ctime");
				}
				if (appObject.has("size")) {
					appInfo.size = appObject.getInt("size");
				}
				if (appObject.has("desc")) {
					appInfo.description = appObject.getString("desc");
				}
				if (appObject.has("players")) {
					appInfo.players = AppUtils.getJsonInt(appObject, "players");
				}
				if (appObject.has("version")) {
					appInfo.version = appObject.getString("version");
				}
				if (appObject.has("package")) {
					appInfo.packageName = appObject.getString("package");
				}
				if (appObject.has("size")) {
					appInfo.size = appObject.getInt("size");
				}
				if (appObject.has("shareContent")) {
					appInfo.shareContent = appObject.getString("shareContent");
				}
				appsInfo.add(appInfo);
			}
			return appsInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public final ArrayList buildParams(boolean more) {
		// A true flag restarts paging, so the increment below sends pageNo 1. A false flag moves
		// to the next page, for example from 1 to 2.
		if (more) {
			owner.pageNo = 0;
		}
		owner.pageNo++;
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("method", owner.method));
		// categoryId is sent under a parameter name chosen by method. searchAppList sends the
		// keyword instead, and other methods send neither.
		if (owner.method.equals("categoryAppList")) {
			nameValuePairs.add(new BasicNameValuePair("categoryId", String
					.valueOf(owner.categoryId)));
		} else if (owner.method.equals("subjectAppList")) {
			nameValuePairs.add(new BasicNameValuePair("subjectId", String
					.valueOf(owner.categoryId)));
		} else if (owner.method.equals("rankAppList")) {
			nameValuePairs.add(new BasicNameValuePair("rankId", String
					.valueOf(owner.categoryId)));
		} else if (owner.method.equals("searchAppList")) {
			nameValuePairs.add(new BasicNameValuePair("keyword", owner.keyword));
		}
		// The extra embededType flag is added only when the running package name equals this one
		// value.
		if (AppUtils.getPackageName(owner.context).equals("com.embeded.lorlazo")) {
			nameValuePairs.add(new BasicNameValuePair("embededType", "1"));
		}
		nameValuePairs.add(new BasicNameValuePair("pageNo", String
				.valueOf(owner.pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String
				.valueOf(10)));
		return nameValuePairs;
	}
	@Override
	public final Integer getTimeout() {
		return 180;
	}
}
