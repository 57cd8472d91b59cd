/*
 * A TextWatcher for the comment screen whose three callbacks are all empty, so attaching it has no
 * effect on the text; it keeps a reference to the activity but never reads it.
 */
package mobi.quadelia;

import android.text.Editable;
import android.text.TextWatcher;

// Referenced classes of package mobi.quadelia:
//            GameCommentActivity

final class CommentTextWatcher
    implements TextWatcher
{

    public final void afterTextChanged(Editable editable)
    {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    CommentTextWatcher(GameCommentActivity gamecommentactivity)
    {
        super();
        activity = gamecommentactivity;
    }

    final GameCommentActivity activity;
}
