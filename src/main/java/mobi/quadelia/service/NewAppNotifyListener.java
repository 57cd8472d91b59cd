package mobi.quadelia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import mobi.quadelia.GameInfoActivity;
import mobi.quadelia.R;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送新应用信息的回调接口
 * 
 */
final class NewAppNotifyListener implements TextLoadListener {

    /**
     * Owning service; supplies the context, the notification maps and the system services.
     */
    final PushNotificationService service;

    NewAppNotifyListener(PushNotificationService service) {
        this.service = service;
    }

    /**
     * Posts one notification per pushed app. Only a nonzero "result" is processed, and null input
     * is ignored.
     */
    @Override
    public final void textLoaded(String result) {
        String logMessage = "queryNewAppNotify resp: " + result;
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
                    // throws JSONException, which ends the loop; notifications already posted
                    // stay.
                    for (int i = 0; i < size; i++) {
                        JSONObject app = list.getJSONObject(i);
                        int appId = app.getInt("appId");
                        String iconUrl = AppConfig.IMG_URL + AppUtils.getJsonString(app, "icon");
                        String appName = AppUtils.getJsonString(app, "name");
                        String msg = AppUtils.getJsonString(app, "msg");
                        Notification notification = new Notification();
                        Intent intent = new Intent();
                        intent.setClass(service.getApplicationContext(), GameInfoActivity.class);
                        intent.putExtra("id", appId);
                        intent.putExtra("name", appName);
                        if (AppConfig.shouldShowMore()) {
                            intent.putExtra("showMore", true);
                        }
                        // Request code and notification id are both 5 + i, so each entry gets its
                        // own PendingIntent and extras. FLAG_UPDATE_CURRENT refreshes the extras
                        // of a reused code. Ids stay apart from update notices (10 + i) only while
                        // size is at most 5.
                        PendingIntent contentIntent = PendingIntent.getActivity(service, 5 + i, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.icon = R.drawable.j7_icon;
                        notification.contentView = new RemoteViews(service.getPackageName(), R.layout.j7_new_app);
                        notification.contentIntent = contentIntent;
                        notification.contentView.setImageViewResource(R.id.j7_image, R.drawable.j7_icon);
                        notification.contentView.setTextViewText(R.id.j7_msg, msg);
                        // Sound only on this first post; the image listener clears defaults before
                        // it re-posts.
                        notification.defaults = Notification.DEFAULT_SOUND;
                        // Both maps must be filled before loadImage, because the image callback
                        // finds the notification by URL. Two entries with the same icon URL share
                        // one key, so the later one replaces the earlier.
                        service.pushIdMap.put(iconUrl, notification);
                        service.pushTypeMap.put(notification, Integer.valueOf(5 + i));
                        new ImageLoader().loadImage(iconUrl, service, false, new NewAppImageListener(this));
                        notificationManager.notify(5 + i, notification);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
