/*
 * On OK, fetches the app whose id is in selectedIndex from AppDatabase and passes its package name
 * to AppUtils.uninstallApp, using the activity's parent; same action as UninstallConfirmListener.
 */
package mobi.quadelia;

import android.content.DialogInterface;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.util.AppUtils;

final  class UninstallLayoutConfirmListener implements DialogInterface.OnClickListener {
	
	final UninstallLayoutClickListener host;

	UninstallLayoutConfirmListener(UninstallLayoutClickListener host)
	{
		this.host = host;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		AppDatabase db = AppDatabase.getInstance(host.adapter.activity);
		AppUtils.uninstallApp( host.adapter.activity.getParent(), db.getApp(host.adapter.activity.selectedIndex).packageName);
		
	}
}
