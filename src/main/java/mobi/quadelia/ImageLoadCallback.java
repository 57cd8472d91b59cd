/*
 * Finishes an icon load started by UpdatableListAdapter. The loaded drawable, or the placeholder
 * when none came back, goes into the list's ImageView tagged with the URL.
 */
package mobi.quadelia;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.quadelia.net.ImageLoadListener;

final class ImageLoadCallback implements ImageLoadListener {
    ImageLoadCallback(UpdatableListAdapter adapter) {
        this.adapter = adapter;
    }

    final UpdatableListAdapter adapter;
    public final void onImageLoaded(Drawable d, String url) {
        // If no current row carries this URL tag, the result is dropped.
        ImageView iconView = (ImageView) adapter.listView.findViewWithTag(url);
        if (iconView != null) {
            if (d != null) {
                iconView.setImageDrawable(d);
            } else {
                iconView.setImageResource(R.drawable.j7_holderimage_small);
            }
        }
    }
}
