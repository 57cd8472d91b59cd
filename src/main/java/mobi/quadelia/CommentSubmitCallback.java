/*
 * Handles the server's reply to a submitted game comment: it closes the loading dialog, marks the
 * comment list for refresh on success, and reports the outcome to GameCommentActivity as one of
 * three result codes.
 */
package mobi.quadelia;

import mobi.quadelia.net.TextLoadListener;

import org.json.JSONException;
import org.json.JSONObject;

// Referenced classes of package mobi.quadelia:
//            GameCommentActivity

final class CommentSubmitCallback
    implements TextLoadListener
{

    public final void textLoaded(String s)
    {
        // Dismissed first so the dialog closes on every path, including a null reply or bad JSON.
        activity.loadingDialog.dismiss();
        if (s != null)
        {
            try
            {
                // Only result 1 counts as success; any other value posts MSG_NONE. Malformed JSON
                // is logged and posts MSG_FAILED.
                if (new JSONObject(s).getInt("result") == 1)
                {
                    // Marked before the result is posted, so the refresh flag is already set when
                    // MSG_SUBMIT_OK is handled.
                    GameCommentActivity.markRefreshCommentList(activity);
                    activity.postResult(activity.MSG_SUBMIT_OK);
                } else
                {
                    activity.postResult(activity.MSG_NONE);
                }
            }
            catch (JSONException jsonexception)
            {
                jsonexception.printStackTrace();
                activity.postResult(activity.MSG_FAILED);
            }
        } else
        {
            // A null reply is treated like malformed JSON.
            activity.postResult(activity.MSG_FAILED);
        }
    }

    CommentSubmitCallback(GameCommentActivity gamecommentactivity)
    {
        super();
        activity = gamecommentactivity;
    }

    final GameCommentActivity activity;
}
