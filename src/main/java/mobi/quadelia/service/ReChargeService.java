package mobi.quadelia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mobi.quadelia.account.AccountManager;

/**
 * 充值卡充值：把卡号、卡密和金额交给平台（accountCharge），结果经 AccountManager 交给充值监听
 */
public class ReChargeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The card password travels under the blank extra key the charge form uses.
			AccountManager.getInstance(getApplicationContext()).chargeByCard(intent.getIntExtra("amount", 0),
					intent.getStringExtra("cardNum"), intent.getStringExtra(""), intent.getStringExtra("payCardType"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
