/*
 * Passes the order in the intent, with the current app id, to AccountManager.payToApp, then stops
 * itself for this startId as soon as the call returns. A null intent skips the payment but still
 * stops the service.
 */
package mobi.quadelia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.J7GameCenter;

/**
 * 收银台的支付：用乐券为订单付款（payToApp），结果经 AccountManager 交给支付监听
 */
public class PayService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			AccountManager.getInstance(getApplicationContext()).payToApp(J7GameCenter.getInstance().getAppId(),
					intent.getStringExtra("chargePwd"), intent.getIntExtra("productPrice", 0),
					intent.getStringExtra("orderSerial"), intent.getStringExtra("productName"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
