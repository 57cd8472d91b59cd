/*
 * Queues every app the database returns for state 4. For each cursor row it loads the app record,
 * marks it queued and starts DownloadService with the APK URL, id, name and APK name. It then
 * closes the cursor and shows a toast.
 */
package mobi.quadelia;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.service.DownloadService;

/*
 * 下载所有游戏的回调方法
 */
final class DownloadAllListener implements View.OnClickListener
{
    DownloadAllListener(ActivityUpdatableList activity)
    {
        this.activity = activity;
    }
    final ActivityUpdatableList activity;
    public final void onClick(View v)
    {
        AppDatabase db = AppDatabase.getInstance(activity);
        Cursor cursor = db.getAppsByState(4);
        // moveToFirst handles the first row and the loop continues after it, so each row is queued
        // once. An empty cursor skips both, and only the toast appears.
        if (cursor.moveToFirst()) {
            int appId = cursor.getInt(cursor.getColumnIndex("appId"));
            AppInfo appInfo = db.getApp(appId);
            db.markQueued(appId);
            Intent service = new Intent(activity.getBaseContext(), DownloadService.class);
            service.putExtra("apkUrl", appInfo.apkUrl);
            service.putExtra("appId", appInfo.id);
            service.putExtra("name", appInfo.name);
            service.putExtra("apkName", appInfo.apkName);
            // Each app gets its own startService call, so DownloadService receives one intent per
            // app.
            activity.startService(service);
        }

        while (cursor.moveToNext()) {
            int appId = cursor.getInt(cursor.getColumnIndex("appId"));
            AppInfo appInfo = db.getApp(appId);
            db.markQueued(appId);
            Intent service = new Intent(activity.getBaseContext(), DownloadService.class);
            service.putExtra("apkUrl", appInfo.apkUrl);
            service.putExtra("appId", appInfo.id);
            service.putExtra("name", appInfo.name);
            service.putExtra("apkName", appInfo.apkName);
            activity.startService(service);
        }
        // The cursor is closed only after every row has been read.
        cursor.close();
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.j7_insert_download_list), Toast.LENGTH_SHORT).show();
    }
}
