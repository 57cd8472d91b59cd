package mobi.quadelia;

import android.view.View;

final class ShareLayoutClickListener implements View.OnClickListener {
	
final InstalledGameAdapter adapter;
	
	ShareLayoutClickListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Same action as ShareButtonClickListener. Runs doOptions for the row's appId and clears
	 * isRefreshing.
	 */
	public void onClick(View view)
	{
		InstalledGameHolder holder = (InstalledGameHolder)view.getTag();
		adapter.activity.doOptions(holder.appId);
		adapter.activity.isRefreshing = false;
	}
}
