/*
 * Feeds the home-page banner gallery from parallel arrays of icon URLs, game ids and names, using
 * a near-endless count so that scrolling wraps around the games. Each call builds a new ImageView
 * that loads its banner and opens the game's page when clicked.
 */
package mobi.quadelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import mobi.quadelia.GameInfoActivity;
import mobi.quadelia.R;
import mobi.quadelia.net.ImageLoadListener;
import mobi.quadelia.net.ImageLoader;

/**
 * 推荐轮播图的适配器：位置无限循环（位置 i 对应第 i % n 款游戏），点击进入游戏主页
 */
public final class RecommendsAdapter extends BaseAdapter {
	private final Context context;
	private final String[] iconUrls;
	private final int[] ids;
	private final String[] names;
	private final ImageLoader imageLoader = new ImageLoader();

	public RecommendsAdapter(Context context, String[] iconUrls, int[] ids, String[] names) {
		this.context = context;
		this.iconUrls = iconUrls;
		this.ids = ids;
		this.names = names;
	}

	public int getCount() {
		// The near-endless count lets the gallery keep scrolling, and every position maps back to
		// a game with position % ids.length.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// ids must not be empty, or % throws ArithmeticException. For example, with 3 games,
		// position 7 maps to 1.
		return Integer.valueOf(position % ids.length);
	}

	public long getItemId(int position) {
		return position % ids.length;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int index = position % ids.length;
		// convertView is ignored and a fresh view is built every time, so the load callback below
		// can hold this one view directly.
		final ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// iconUrls and names must be at least as long as ids, because the same index reads all
		// three arrays.
		Drawable d = imageLoader.load(iconUrls[index], context, true, new ImageLoadListener() {
			public void onImageLoaded(Drawable drawable, String url) {
				if (drawable != null) {
					image.setImageDrawable(drawable);
				}
			}
		});
		if (d == null) {
			image.setImageResource(R.drawable.j7_home_page_horizontal);
		} else {
			image.setImageDrawable(d);
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// index is final and captured, so the click opens the game whose banner this is,
				// whatever the position later becomes.
				Intent intent = new Intent(context, GameInfoActivity.class);
				intent.putExtra("id", ids[index]);
				intent.putExtra("name", names[index]);
				context.startActivity(intent);
			}
		});
		return image;
	}
}
