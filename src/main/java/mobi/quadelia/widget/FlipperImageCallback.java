/*
 * Sets a loaded image on the ImageView at a fixed index of the ViewFlipperLayout's images list,
 * and uses the j7_home_page_horizontal drawable when the load yields no drawable.
 */
package mobi.quadelia.widget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.quadelia.R;
import mobi.quadelia.net.ImageLoadListener;

final class FlipperImageCallback implements ImageLoadListener {
    final ViewFlipperLayout layout;
    private final int viewIndex;

    FlipperImageCallback(ViewFlipperLayout viewFlipperLayout, int i) {
        this.layout = viewFlipperLayout;
        this.viewIndex = i;
    }

    @Override // mobi.quadelia.net.ImageLoadListener
    public final void onImageLoaded(Drawable drawable, String str) {
        // The index is fixed at construction, so the images list must keep its order until the
        // load finishes.
        if (drawable != null) {
            ((ImageView) this.layout.images.get(this.viewIndex)).setImageDrawable(drawable);
        } else {
            ((ImageView) this.layout.images.get(this.viewIndex)).setImageResource(R.drawable.j7_home_page_horizontal);
        }
    }
}
