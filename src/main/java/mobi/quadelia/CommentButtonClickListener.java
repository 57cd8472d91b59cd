package mobi.quadelia;

import android.view.View;

final class CommentButtonClickListener implements View.OnClickListener {
	
final InstalledGameAdapter adapter;
	
	CommentButtonClickListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}
	/**
	 * Same action as CommentLayoutClickListener. Runs doCommentInfo for the row's appId and clears
	 * isRefreshing.
	 */
	public void onClick(View view)
	{
		InstalledGameHolder holder = (InstalledGameHolder)view.getTag();
		adapter.activity.doCommentInfo(holder.appId);
		adapter.activity.isRefreshing = false;
	}
}
