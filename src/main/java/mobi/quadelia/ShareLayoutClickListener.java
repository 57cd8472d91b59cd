package mobi.quadelia;

import android.view.View;

final class ShareLayoutClickListener implements View.OnClickListener {
	
final InstalledGameAdapter adapter;
	
	ShareLayoutClickListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Same action as ShareButtonClickListener. Runs shareGame for the row's appId and clears
	 * isRefreshing.
	 */
	public void onClick(View view)
	{
		InstalledGameHolder holder = (InstalledGameHolder)view.getTag();
		ActivityMyGameList.shareGame(adapter.activity, holder.appId);
		adapter.activity.isRefreshing = false;
	}
}
