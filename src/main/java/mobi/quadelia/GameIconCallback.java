/*
 * Delivers a late-loaded game icon, found again by the j7_imgIcon id on the loader's activity, and
 * shows the small placeholder when no drawable arrived.
 */
package mobi.quadelia;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.quadelia.net.ImageLoadListener;

// Referenced classes of package mobi.quadelia:
//            GameDetailLoader, GameIntroduceActivity

final class GameIconCallback
    implements ImageLoadListener
{

    public final void onImageLoaded(Drawable drawable, String s)
    {
        // The view is looked up at callback time through loader.activity, so the callback needs
        // only the GameDetailLoader that created it.
        ImageView imageview = (ImageView)loader.activity.findViewById(R.id.j7_imgIcon);
        if (drawable != null)
            imageview.setImageDrawable(drawable);
        else
            imageview.setImageResource(R.drawable.j7_holderimage_small);
    }

    GameIconCallback(GameDetailLoader gamedetailloader)
    {
        super();
        loader = gamedetailloader;
    }

    final GameDetailLoader loader;
}
