/*
 * Puts a commenter's loaded avatar into the icon of one comment row when the image loader calls
 * back.
 */
package mobi.quadelia;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.quadelia.net.ImageLoadListener;

/**
 * Puts a commenter's loaded avatar into the row's icon.
 */
final class CommentImageCallback implements ImageLoadListener {
	final CommentListAdapter adapter;
	private final ImageView icon;

	CommentImageCallback(CommentListAdapter adapter, ImageView icon) {
		this.adapter = adapter;
		this.icon = icon;
	}

	/**
	 * A null image, as from a failed load, leaves the icon's current picture in place.
	 */
	public final void onImageLoaded(Drawable image, String url) {
		if (image != null) {
			icon.setImageDrawable(image);
		}
	}
}
