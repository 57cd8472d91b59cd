/*
 * Merges the server's app list into the local AppDatabase. It adds apps that are not yet stored
 * and updates stored ones whose version changed. Each entry is read through the AppUtils JSON
 * helpers, looked up by id, and handled by one of two branches, depending on whether its version
 * string holds a '#'. A JSON error in one entry skips only that entry. The owner's actionListener
 * gets onDone even when the reply was null or could not be parsed.
 */
package mobi.quadelia.account;

import java.io.File;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppListSyncResponse implements TextLoadListener {

	final AccountManager owner;
	
	AppListSyncResponse(AccountManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void textLoaded(String text) {
		String logMsg = "syncAppList resp: " + text;
		AppUtils.logDebug();
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				if (jsonObj.getInt("result") == 1) {
					JSONObject dataObj = jsonObj.getJSONObject("data");
					JSONArray appList = dataObj.getJSONArray("list");
					AppInfo lastApp;
					// The loop bound comes from the server's size field, not appList.length(). An
					// index past the array throws JSONException, which the inner catch turns into
					// a skipped entry.
					int size = AppUtils.getJsonInt(dataObj, "size");
					AppDatabase db = AppDatabase.getInstance(owner.context);
					for (int i = 0; i < size; i++) {
						try {
						JSONObject app = appList.getJSONObject(i);
						int id = AppUtils.getJsonInt(app, "id");
						String versionRaw = AppUtils.getJsonString(app, "version");
						String game = AppUtils.getJsonString(app, "app");
						String packageName = AppUtils.getJsonString(app, "package");
						int fileSize = AppUtils.getJsonInt(app, "size");
						int heat = AppUtils.getJsonInt(app, "heat");
						String nameRaw = AppUtils.getJsonString(app, "name");
						String iconRaw = AppUtils.getJsonString(app, "icon");
						String shareContent = AppUtils.getJsonString(app, "shareContent");
						String shareLog = "shareContent=" + shareContent;
						AppUtils.logDebug();
						lastApp = db.getApp(id);
						// With a '#', version codes from parseVersionCode are compared against the
						// installed package's code; without one, versions are compared as plain
						// strings.
						if (versionRaw.indexOf("#") != -1) {
							// A stored app is refreshed only when the installed code is lower than
							// the server's. shareContent is not touched on this path.
							if (lastApp != null && AppUtils.getInstalledVersionCode(owner.context, lastApp.packageName)
									< AppUtils.parseVersionCode(versionRaw)) {// update version change
								lastApp.name = nameRaw;
								lastApp.version = AppUtils.parseVersionName(versionRaw);
								lastApp.apkUrl = AppConfig.APP_URL + game;
								lastApp.packageName = packageName;
								lastApp.size = fileSize;
								// The file name includes the version, so a newer download gets its
								// own file: name Foo with version 1.2 gives games/Foo1.2.apk.
								lastApp.apkName = gamesFilePath(lastApp.name + lastApp.version + ".apk");
								// Heat is capped at 5, so 8 is stored as 5.
								lastApp.heat = heat > 5 ? 5 : heat;
								lastApp.iconUrl = iconRaw;
								db.updateApp(lastApp);
							} else if (lastApp == null) {// new app
								lastApp = new AppInfo();
								lastApp.id = id;
								lastApp.name = nameRaw;
								// A new app is first stored with the installed version name. It is
								// updated to the server's version right away when the installed
								// code is lower.
								lastApp.version = AppUtils.getInstalledVersionName(owner.context, packageName);
								lastApp.apkUrl = AppConfig.APP_URL + game;
								lastApp.packageName = packageName;
								lastApp.size = fileSize;
								lastApp.apkName = gamesFilePath(lastApp.name + ".apk");
								lastApp.heat = heat > 5 ? 5 : heat;
								lastApp.iconUrl = iconRaw;
								lastApp.shareContent = shareContent;
								db.addApp(lastApp);
								if (AppUtils.getInstalledVersionCode(owner.context, lastApp.packageName)
										< AppUtils.parseVersionCode(versionRaw)) {
									lastApp.version = AppUtils.parseVersionName(versionRaw);
									db.updateApp(lastApp);
								}
							}
						} else {
							// Any string difference counts as a change here, whether the server's
							// version is higher or lower.
							if (lastApp != null && !lastApp.version.equals(versionRaw)) {// update version change
								lastApp.name = nameRaw;
								lastApp.version = versionRaw;
								lastApp.apkUrl = AppConfig.APP_URL + game;
								lastApp.packageName = packageName;
								lastApp.size = fileSize;
								lastApp.apkName = gamesFilePath(lastApp.name + versionRaw + ".apk");
								lastApp.heat = heat > 5 ? 5 : heat;
								lastApp.iconUrl = iconRaw;
								db.updateApp(lastApp);
							} else if (lastApp == null) {// new app
								lastApp = new AppInfo();
								lastApp.id = id;
								lastApp.name = nameRaw;
								lastApp.version = AppUtils.getInstalledVersionName(owner.context, packageName);
								lastApp.apkUrl = AppConfig.APP_URL + game;
								lastApp.packageName = packageName;
								lastApp.size = fileSize;
								lastApp.apkName = gamesFilePath(lastApp.name + ".apk");
								lastApp.heat = heat > 5 ? 5 : heat;
								lastApp.iconUrl = iconRaw;
								lastApp.shareContent = shareContent;
								db.addApp(lastApp);
								if (!lastApp.version.equals(versionRaw)) {// installed version differs
									lastApp.version = versionRaw;
									db.updateApp(lastApp);
								}
							}
						} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (owner.actionListener != null) {
			owner.actionListener.onDone();
		}
	}

	private static String gamesFilePath(String fileName) {
		// Both '/' and the platform separator become '_', so a/b.apk stays a single file, a_b.apk,
		// in games/.
		String name = fileName.replace('/', '_').replace(File.separatorChar, '_');
		return AppConfig.MEMORY + "games/" + name;
	}

}
