/*
 * Asks before uninstalling a row's game. The dialog names the game; its OK button runs
 * UninstallConfirmListener and its cancel button does nothing.
 */
package mobi.quadelia;

import android.app.AlertDialog;
import android.view.View;

final class UninstallClickListener implements View.OnClickListener {
	
	final  InstalledGameAdapter adapter;
	UninstallClickListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}

	 public final void onClick(View v)
	    {
		 	InstalledGameHolder holder = (InstalledGameHolder)v.getTag();		 	
	    	// Stored on the activity because UninstallConfirmListener looks the app up from
	    	// selectedIndex when OK is pressed.
	    	adapter.activity.selectedIndex = holder.appId;
	    	
	    	new AlertDialog.Builder(adapter.activity.getParent()).setTitle("提示")
			.setMessage("确认要卸载“"+holder.nameView.getText()+"”吗？").setPositiveButton(
					adapter.activity.getResources().getString(R.string.j7_alert_dialog_ok),new UninstallConfirmListener(this))
			.setNegativeButton(adapter.activity.getResources()
					.getString(R.string.j7_alert_dialog_cancel),
							new UninstallCancelListener(this)).show();
	    }

}
