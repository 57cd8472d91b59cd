/*
 * Reacts to the description messages of GameIntroduceActivity: MSG_EXPAND removes the more button
 * and lifts the line limit of introText, while MSG_HIDE_MORE only hides the button.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;

// Referenced classes of package mobi.quadelia:
//            GameIntroduceActivity

final class IntroduceHandler extends Handler
{

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (message.what == activity.MSG_EXPAND)
        {
            activity.moreButton.setVisibility(4);
            // A very high cap, so the text is shown without the collapsed line limit.
            activity.introText.setMaxLines(0x270f);
        } else
        if (message.what == activity.MSG_HIDE_MORE)
        {
            activity.moreButton.setVisibility(4);
        }
    }

    IntroduceHandler(GameIntroduceActivity gameintroduceactivity)
    {
        super();
        activity = gameintroduceactivity;
    }

    final GameIntroduceActivity activity;
}
