/*
 * Drives a paged list. The adapter reads its rows from the page source and asks for the next page
 * once the last row scrolls into view. While a page loads, a non-clickable loading footer is
 * shown; if the page fails, a clickable retry footer replaces it. The loading flag keeps one
 * request in flight at a time. The failed flag stops scroll-triggered loading until the retry
 * footer is tapped or the list is reset. Subclasses still supply getView.
 */
package mobi.quadelia.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 分页列表的适配器：列表滚到底时向数据源取下一页，取时列表底部显示"加载中"，
 * 失败时显示"重新加载"（点击重试）。
 */
public abstract class ImageListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		ImageLoader.PageListener {
	private final ListView listView;
	private final Context context;
	private final View loadingView;
	private final View reloadingView;
	private final ImageLoader source;
	private boolean loading = false;
	private boolean failed = false;

	public ImageListAdapter(ListView listView, Context context, int loadingLayout, int reloadingLayout,
			ImageLoader source) {
		this.listView = listView;
		this.context = context;
		this.source = source;
		LayoutInflater inflater = LayoutInflater.from(context);
		loadingView = inflater.inflate(loadingLayout, null);
		reloadingView = inflater.inflate(reloadingLayout, null);
		reloadingView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing the retry footer first lets loadMore add the loading footer back, since
				// it adds one only when no footer is left.
				ImageListAdapter.this.listView.removeFooterView(reloadingView);
				loadMore();
			}
		});
		listView.addFooterView(loadingView, null, false);
		loadMore();
	}

	private void loadMore() {
		if (loading || source.isFinished()) {
			return;
		}
		loading = true;
		failed = false;
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingView, null, false);
		}
		source.loadPage(context, this);
	}

	public void onPageLoaded(boolean ok) {
		loading = false;
		listView.removeFooterView(loadingView);
		if (!ok) {
			failed = true;
			listView.addFooterView(reloadingView, null, true);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return source.getCount();
	}

	public Object getItem(int position) {
		return source.getItems().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public Context getContext() {
		return context;
	}

	/** 从第一页重新取 */
	public void resetList() {
		listView.removeFooterView(reloadingView);
		source.reset();
		notifyDataSetChanged();
		loading = false;
		loadMore();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires only when the last row is visible and at least one item exists, so the first page
		// comes only from the constructor or resetList.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& source.getCount() > 0 && !failed) {
			loadMore();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
