/*
 * Same confirmation as UninstallClickListener, attached to the row's fifth options layout: it
 * stores the row's appId in selectedIndex, then shows a dialog naming the game.
 */
package mobi.quadelia;

import android.app.AlertDialog;
import android.view.View;

final  class UninstallLayoutClickListener implements View.OnClickListener {
	final InstalledGameAdapter adapter;
	UninstallLayoutClickListener(InstalledGameAdapter adapter)
	{
		this.adapter = adapter;
	}
	public void onClick(View view)
	{
		InstalledGameHolder holder = (InstalledGameHolder)view.getTag();
		 // UninstallLayoutConfirmListener reads this value when OK is pressed, so it must be set
		 // before the dialog shows.
		 adapter.activity.selectedIndex = holder.appId;
	    	new AlertDialog.Builder(adapter.activity.getParent()).setTitle("提示")
			.setMessage("确认要卸载“"+holder.nameView.getText()+"”吗？").setPositiveButton(
					adapter.activity.getResources().getString(R.string.j7_alert_dialog_ok), new UninstallLayoutConfirmListener(this))
			.setNegativeButton(adapter.activity.getResources()
					                   .getString(R.string.j7_alert_dialog_cancel), new UninstallLayoutCancelListener(this)).show();
	    }
}
