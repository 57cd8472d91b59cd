/*
 * Started service that, on each start request, asks the account manager to sync installed apps,
 * then stops that start; binding is refused.
 */
package mobi.quadelia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mobi.quadelia.account.AccountManager;

/**
 * 登录后同步本机已装游戏到平台（appInstalledListSync），结果写入下载数据库
 */
public class SyncLocalAppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AccountManager.getInstance(this).syncInstalledApps();
		stopSelf(startId);
		// Not sticky, so a killed process does not rerun the sync until a new start request
		// arrives.
		return START_NOT_STICKY;
	}
}
