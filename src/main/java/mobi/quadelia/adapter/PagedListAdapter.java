/*
 * Shows paged game lists with icon, name, category and size, and description. Paging and loading
 * are left to ImageListAdapter and the AppListRequest passed in. Icons come from the shared
 * ImageLoader, and each icon view is tagged with its URL so that a late callback can find the row
 * still showing that URL.
 */
package mobi.quadelia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mobi.quadelia.R;
import mobi.quadelia.account.AppListRequest;
import mobi.quadelia.image.ImageListAdapter;
import mobi.quadelia.info.AppInfo;
import mobi.quadelia.net.ImageLoadListener;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.util.AppUtils;

/**
 * 分页的游戏列表（推荐、分类…）：图标、名称、分类和大小、简介
 */
public final class PagedListAdapter extends ImageListAdapter implements ImageLoadListener {
	private final ListView listView;
	private final ImageLoader imageLoader = new ImageLoader();

	public PagedListAdapter(ListView listView, Context context, int loadingLayout, int reloadingLayout,
			AppListRequest request) {
		super(listView, context, loadingLayout, reloadingLayout, request);
		this.listView = listView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are reused, so every child is set again below to overwrite the previous game's
		// values.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.j7_app_item, parent, false);
		}
		AppInfo app = (AppInfo) getItem(position);
		((TextView) view.findViewById(R.id.j7_app_name)).setText(app.name);
		((TextView) view.findViewById(R.id.j7_app_size)).setText(
				(app.category == null ? "" : app.category + "  ") + AppUtils.formatSize(app.size));
		((TextView) view.findViewById(R.id.j7_content)).setText(app.description);
		ImageView icon = (ImageView) view.findViewById(R.id.j7_app_icon);
		// The tag is what onImageLoaded looks for, and a reused row gets its new URL here, so a
		// stale load no longer finds it.
		icon.setTag(app.iconUrl);
		Drawable image = imageLoader.load(app.iconUrl, getContext(), true, this);
		// The placeholder shows until the image is cached, and onImageLoaded then swaps it in.
		if (image == null) {
			icon.setImageResource(R.drawable.j7_holderimage_small);
		} else {
			icon.setImageDrawable(image);
		}
		return view;
	}

	public void onImageLoaded(Drawable image, String url) {
		// findViewWithTag finds the first row whose tag equals the URL. If that row has scrolled
		// away or been reused, nothing matches and the image is dropped.
		ImageView icon = (ImageView) listView.findViewWithTag(url);
		if (icon != null && image != null) {
			icon.setImageDrawable(image);
		}
	}
}
