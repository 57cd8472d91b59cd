/*
 * Same action as OpenGameDetailsListener, attached to the row's second options layout: opens
 * GameInfoActivity with the row's id and name and clears isRefreshing.
 */
package mobi.quadelia;

import android.content.Intent;
import android.view.View;

final class OpenGameInfoListener implements View.OnClickListener {
	
	final InstalledGameAdapter adapter;
	
	OpenGameInfoListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}
	public void onClick(View view)
	{
		Intent i = new Intent(adapter.activity, GameInfoActivity.class);
		InstalledGameHolder holder = (InstalledGameHolder)view.getTag();
		i.putExtra("id", holder.appId);
		i.putExtra("name", holder.nameView.getText());
		adapter.activity.startActivity(i);
		adapter.activity.isRefreshing = false;
	}
}
