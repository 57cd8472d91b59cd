/*
 * Opens GameInfoActivity from a row's details button, with the holder's appId as "id" and its
 * shown name as "name". It then clears isRefreshing so that bindView no longer shows that row's
 * panel as open.
 */
package mobi.quadelia;

import android.content.Intent;
import android.view.View;

final class OpenGameDetailsListener implements View.OnClickListener {
	
	final InstalledGameAdapter adapter;
	
	OpenGameDetailsListener(InstalledGameAdapter adapter) {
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
