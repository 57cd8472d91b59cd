/*
 * Shows the avatar image delivered by the image loader in the profile editing screen's avatarView,
 * falling back to the small placeholder when the drawable is null.
 */
package mobi.quadelia;

import android.graphics.drawable.Drawable;

import mobi.quadelia.net.ImageLoadListener;

// Referenced classes of package mobi.quadelia:
//            UserDataModifyActivity

final class AvatarCallback
    implements ImageLoadListener
{

    /**
     * Only the null check on the drawable matters; the String argument is not used.
     */
    public final void onImageLoaded(Drawable drawable, String s)
    {
        if (drawable != null)
            activity.avatarView.setImageDrawable(drawable);
        else
            activity.avatarView.setImageResource(R.drawable.j7_holderimage_small);
    }

    AvatarCallback(UserDataModifyActivity userdatamodifyactivity)
    {
        super();
        activity = userdatamodifyactivity;
    }

    final UserDataModifyActivity activity;
}
