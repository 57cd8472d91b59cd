/*
 * Reports the outcome of a game comment submission as a short toast chosen by comparing what
 * against the activity's message codes. Only MSG_SUBMIT_OK also finishes the activity, and
 * unmatched codes are ignored.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CommentResultHandler extends Handler
{

    final GameCommentActivity activity;

    CommentResultHandler(GameCommentActivity gamecommentactivity)
    {
        activity = gamecommentactivity;
    }

    public final void handleMessage(Message message)
    {
        int i = message.what;
        // Codes are tested in order, so the first matching constant decides the toast.
        if (i == activity.MSG_SUBMIT_OK)
        {
            Toast.makeText(activity.context, R.string.j7_comment_ok, 0).show();
            activity.finish();
            return;
        }
        if (i == activity.MSG_NONE)
        {
            Toast.makeText(activity.context, R.string.j7_comment_error, 0).show();
            return;
        }
        if (i == activity.MSG_FAILED)
        {
            Toast.makeText(activity.context, R.string.j7_network_error, 0).show();
            return;
        }
        if (i == activity.MSG_EMPTY_COMMENT)
            Toast.makeText(activity.context, R.string.j7_comment_null, 0).show();
    }
}
