/*
 * Puts a loaded drawable into the image view of a FaceGridAdapter item's view holder, or shows the
 * small placeholder j7_holderimage_small when the drawable is null.
 */
package mobi.quadelia.widget;

import android.graphics.drawable.Drawable;

import mobi.quadelia.R;
import mobi.quadelia.net.ImageLoadListener;

final class ImageViewCallback implements ImageLoadListener {
    final FaceGridAdapter adapter;
    private final ImageViewHolder viewHolder;

    ImageViewCallback(FaceGridAdapter faceGridAdapter, ImageViewHolder imageViewHolder) {
        this.adapter = faceGridAdapter;
        this.viewHolder = imageViewHolder;
    }

    @Override // mobi.quadelia.net.ImageLoadListener
    public final void onImageLoaded(Drawable drawable, String str) {
        // The string argument is not used; only the drawable decides which branch runs.
        if (drawable != null) {
            this.viewHolder.imageView.setImageDrawable(drawable);
        } else {
            this.viewHolder.imageView.setImageResource(R.drawable.j7_holderimage_small);
        }
    }
}
