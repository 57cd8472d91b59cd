package mobi.quadelia;

import android.view.View;

final class CommentLayoutClickListener implements View.OnClickListener {
	
final InstalledGameAdapter adapter;
	
	CommentLayoutClickListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Same action as CommentButtonClickListener. Runs doCommentInfo for the row's appId and clears
	 * isRefreshing.
	 */
	public void onClick(View view)
	{
		InstalledGameHolder holder = (InstalledGameHolder)view.getTag();
		adapter.activity.doCommentInfo(holder.appId);
		adapter.activity.isRefreshing = false;
	}
}
