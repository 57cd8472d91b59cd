/*
 * Feeds avatar image URLs into a grid of image cells for FaceIconDialog. Cell views are reused
 * through a holder stored as the view tag, and each picture is loaded through the dialog's
 * ImageLoader. getItem returns null and getItemId returns the position, so click handling gets
 * only an index into the dialog's URL and id arrays.
 */
package mobi.quadelia.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import mobi.quadelia.R;

final class FaceGridAdapter extends BaseAdapter {
	final FaceIconDialog dialog;
	private String[] urls;

	public FaceGridAdapter(FaceIconDialog dialog, String[] paths) {
		super();
		this.dialog = dialog;
		this.urls = paths;
	}

	@Override
	public final int getCount() {
		return urls.length;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;

		// A recycled cell already carries its holder as the tag, so only a new cell is inflated
		// and tagged.
		if (convertView == null) {
			convertView = this.dialog.getLayoutInflater().inflate(
					R.layout.j7_face_detail, null);
			holder = new ImageViewHolder(this.dialog);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.j7_face);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}

		// A null result from the loader shows the small placeholder. The callback is built with
		// this adapter and the cell's holder.
		Drawable img = this.dialog.imageLoader.load(urls[position],
				this.dialog.context, true, new ImageViewCallback(this, holder));
		if (img == null) {
			holder.imageView
					.setImageResource(R.drawable.j7_holderimage_small);
		} else {
			holder.imageView.setImageDrawable(img);
		}
		return convertView;
	}
}
