package mobi.quadelia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import mobi.quadelia.R;
import mobi.quadelia.net.ImageLoadListener;

/**
 * Swaps the placeholder icon for the loaded image and re-posts under the same id.
 */
final class AppUpdateImageListener implements ImageLoadListener {
    final AppUpdateNotifyListener parent;

    AppUpdateImageListener(AppUpdateNotifyListener result) {
        parent = result;
    }

    @Override
    public final void onImageLoaded(Drawable image, String imageUrl) {
        Notification notification = (Notification) parent.service.pushIdMap.get(imageUrl);
        if (notification != null) {
            if (image != null) {
                // Assumes the loader always returns a BitmapDrawable; any other type throws
                // ClassCastException.
                Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                notification.contentView.setImageViewBitmap(R.id.j7_image, bitmap);
                // Cleared so the re-post makes no second sound.
                notification.defaults = 0;
                NotificationManager nm = (NotificationManager) parent.service.getSystemService("notification");
                nm.notify(((Integer) parent.service.pushTypeMap.get(notification)), notification);
            }
            // Entries are removed even when loading failed, so a later callback for the same URL
            // is ignored.
            parent.service.pushTypeMap.remove(notification);
            parent.service.pushIdMap.remove(imageUrl);
        }
    }
}
