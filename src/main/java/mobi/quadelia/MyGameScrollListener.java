/*
 * Stores the list's total item count in activity.loadedCount on each scroll callback;
 * MyGameItemClickListener uses it to decide when to scroll. Scroll state changes are ignored.
 */
package mobi.quadelia;

import android.widget.AbsListView;

final class MyGameScrollListener implements AbsListView.OnScrollListener {

	final ActivityMyGameList activity;

	MyGameScrollListener(ActivityMyGameList activity) {
		this.activity = activity;
	}

	public final void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		
		activity.loadedCount = totalItemCount;		
	}

	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
		
	}
}
