/*
 * Receives the measured line count of the description and hides the more button when the text
 * already fits.
 */
package mobi.quadelia;

import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.LineCountCallback;

// Referenced classes of package mobi.quadelia:
//            GameIntroduceActivity

final class LineCountListener
    implements LineCountCallback
{

    public final void onLineCount(int i)
    {
        (new StringBuilder("line = ")).append(i).toString();
        AppUtils.logDebug();
        // For example with collapsedLines 4, a text of 3 or 4 lines posts MSG_HIDE_MORE, while 5
        // lines keeps the button.
        if (i <= activity.collapsedLines)
            activity.postResult(activity.MSG_HIDE_MORE);
    }

    LineCountListener(GameIntroduceActivity gameintroduceactivity)
    {
        super();
        activity = gameintroduceactivity;
    }

    final GameIntroduceActivity activity;
}
