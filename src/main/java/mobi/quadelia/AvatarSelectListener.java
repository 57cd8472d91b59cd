/*
 * Applies an avatar picked from the chooser: shows its image at once if the loader already returns
 * it, otherwise the placeholder until AvatarImageCallback delivers it, and records the avatar
 * index, group and URL on the activity.
 */
package mobi.quadelia;

import android.graphics.drawable.Drawable;

import mobi.quadelia.widget.AvatarSelectCallback;

// Referenced classes of package mobi.quadelia:
//            UserDataModifyActivity

final class AvatarSelectListener
    implements AvatarSelectCallback
{

    public final void onSelected(String s, int i, int j)
    {
        Drawable drawable = activity.imageLoader.load(s, activity.context, true, new AvatarImageCallback(this));
        if (drawable == null)
            activity.avatarView.setImageResource(R.drawable.j7_holderimage_small);
        else
            activity.avatarView.setImageDrawable(drawable);
        // The stored avatarUrl is what ModifyResultListener writes to preferences after a
        // successful save.
        activity.setAvatar(i);
        activity.avatarGroup = j;
        // The avatar's group (1 male, 2 female) becomes the profile's gender.
        activity.gender = j;
        activity.avatarUrl = s;
    }

    AvatarSelectListener(UserDataModifyActivity userdatamodifyactivity)
    {
        super();
        activity = userdatamodifyactivity;
    }

    final UserDataModifyActivity activity;
}
