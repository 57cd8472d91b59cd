package mobi.quadelia;

import android.view.View;

final class CommentButtonClickListener implements View.OnClickListener {
	
final InstalledGameAdapter adapter;
	
	CommentButtonClickListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}
	/**
	 * Same action as CommentLayoutClickListener. Runs showComments for the row's appId and clears
	 * isRefreshing.
	 */
	public void onClick(View view)
	{
		InstalledGameHolder holder = (InstalledGameHolder)view.getTag();
		ActivityMyGameList.showComments(adapter.activity, holder.appId);
		adapter.activity.isRefreshing = false;
	}
}
