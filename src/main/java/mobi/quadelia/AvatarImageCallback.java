/*
 * Receives the late result of the image load started by AvatarSelectListener and puts it into the
 * editing screen's avatarView, reached through the listener's activity field; a null drawable
 * shows the placeholder.
 */
package mobi.quadelia;

import android.graphics.drawable.Drawable;

import mobi.quadelia.net.ImageLoadListener;

// Referenced classes of package mobi.quadelia:
//            AvatarSelectListener, UserDataModifyActivity

final class AvatarImageCallback
    implements ImageLoadListener
{

    /**
     * The String argument is unused here.
     */
    public final void onImageLoaded(Drawable drawable, String s)
    {
        if (drawable != null)
            select.activity.avatarView.setImageDrawable(drawable);
        else
            select.activity.avatarView.setImageResource(R.drawable.j7_holderimage_small);
    }

    AvatarImageCallback(AvatarSelectListener avatarselectlistener)
    {
        super();
        select = avatarselectlistener;
    }

    final AvatarSelectListener select;
}
