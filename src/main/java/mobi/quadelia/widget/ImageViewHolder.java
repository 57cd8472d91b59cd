package mobi.quadelia.widget;

import android.widget.ImageView;

/**
 * Holds the image view of one avatar cell.
 */
final class ImageViewHolder {
    final FaceIconDialog dialog;
    ImageView imageView;

    ImageViewHolder(FaceIconDialog dialog) {
        this.dialog = dialog;
    }
}
