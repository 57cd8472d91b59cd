package mobi.quadelia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import mobi.quadelia.GameInfoActivity;
import mobi.quadelia.R;
import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送应用更新信息的回调接口
 * 
 */
final class AppUpdateNotifyListener implements TextLoadListener {

    /**
     * Owning service; supplies the context, the notification maps and the system services.
     */
    final PushNotificationService service;

    AppUpdateNotifyListener(PushNotificationService service) {
        this.service = service;
    }

    /**
     * Posts one update notice per pushed app. Only a nonzero "result" is processed, and null input
     * is ignored.
     */
    @Override
    public final void textLoaded(String result) {
        String logMessage = "queryAppUpdateNotify resp: " + result;
        AppUtils.logDebug();
        try {
            if (result != null) {
                JSONObject root = new JSONObject(result);
                int resultCode = root.getInt("result");
                if (resultCode != 0) {
                    JSONObject data = root.getJSONObject("data");
                    int size = data.getInt("size");
                    JSONArray list = data.getJSONArray("list");
                    NotificationManager notificationManager = (NotificationManager) service
                            .getSystemService("notification");
                    // The loop runs to "size", not to the array length. An entry past the end
                    // throws JSONException, which ends the loop; notices already posted stay.
                    for (int i = 0; i < size; i++) {
                        JSONObject app = list.getJSONObject(i);
                        int appId = app.getInt("appId");
                        String iconUrl = AppConfig.IMG_URL + AppUtils.getJsonString(app, "icon");
                        String appName = AppUtils.getJsonString(app, "name");
                        String msg = AppUtils.getJsonString(app, "msg");
                        String force = AppUtils.getJsonString(app, "force");
                        // Forced update only for exactly "Y" (case-sensitive), only when
                        // auto-download is allowed, and only for an app already in AppDatabase.
                        // The notice below is posted either way.
                        if (force != null && force.equals("Y")) {
                            if (AppUtils.isAutoDownloadAllowed(service)) {
                                AppDatabase db = AppDatabase.getInstance(service);
                                AppInfo downloadedApp = db.getApp(appId);
                                if (downloadedApp != null) {
                                    // The stored row is deleted before the download service is
                                    // started for the same app.
                                    db.deleteApp(downloadedApp.id);
                                    Intent intent = new Intent(service, DownloadService.class);
                                    intent.putExtra("apkUrl", downloadedApp.apkUrl);
                                    intent.putExtra("appId", downloadedApp.id);
                                    intent.putExtra("name", downloadedApp.name);
                                    intent.putExtra("apkName", downloadedApp.apkName);
                                    intent.putExtra("hideProgress", true);
                                    service.startService(intent);
                                }
                            }
                        }
                        Notification notification = new Notification();
                        Intent intent = new Intent();
                        intent.setClass(service.getApplicationContext(), GameInfoActivity.class);
                        intent.putExtra("id", appId);
                        intent.putExtra("name", appName);
                        if (AppConfig.shouldShowMore()) {
                            intent.putExtra("showMore", true);
                        }
                        // Request code and notification id are both 10 + i, one per entry. A
                        // new-app batch of more than 5 reaches id 10 and shares these ids.
                        PendingIntent contentIntent = PendingIntent.getActivity(service, 10 + i, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.icon = R.drawable.j7_icon;
                        notification.contentView = new RemoteViews(service.getPackageName(), R.layout.j7_new_app);
                        notification.contentIntent = contentIntent;
                        notification.contentView.setImageViewResource(R.id.j7_image, R.drawable.j7_icon);
                        // Unlike new-app notices, the title is set to the updatable text.
                        notification.contentView.setTextViewText(R.id.j7_title,
                                service.getResources().getString(R.string.j7_app_updatable));
                        notification.contentView.setTextViewText(R.id.j7_msg, msg);
                        // Sound only on this first post; the image listener clears defaults before
                        // it re-posts.
                        notification.defaults = Notification.DEFAULT_SOUND;
                        // Both maps must be filled before loadImage, because the image callback
                        // finds the notice by URL. A repeated icon URL replaces the earlier entry.
                        service.pushIdMap.put(iconUrl, notification);
                        service.pushTypeMap.put(notification, Integer.valueOf(10 + i));
                        new ImageLoader().loadImage(iconUrl, service, false, new AppUpdateImageListener(this));
                        notificationManager.notify(10 + i, notification);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
