/*
 * Puts a loaded drawable on the ImageView at this callback's index in the ViewFlipperLayout's
 * images list, or puts j7_home_page_horizontal there when the drawable is null.
 */
package mobi.quadelia.widget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.quadelia.R;
import mobi.quadelia.net.ImageLoadListener;

final class FlipperThumbCallback implements ImageLoadListener {
    final ViewFlipperLayout layout;
    private final int viewIndex;

    FlipperThumbCallback(ViewFlipperLayout viewFlipperLayout, int i) {
        this.layout = viewFlipperLayout;
        this.viewIndex = i;
    }

    @Override // mobi.quadelia.net.ImageLoadListener
    public final void onImageLoaded(Drawable drawable, String str) {
        // The string argument is ignored; only a null drawable selects the fallback resource.
        if (drawable != null) {
            ((ImageView) this.layout.images.get(this.viewIndex)).setImageDrawable(drawable);
        } else {
            ((ImageView) this.layout.images.get(this.viewIndex)).setImageResource(R.drawable.j7_home_page_horizontal);
        }
    }
}
