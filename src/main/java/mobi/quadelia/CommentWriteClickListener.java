/*
 * Opens the comment writing screen for the activity's current catalog, passing its id and name
 * with a type value of 1. Taps that fall within the fast-click window of the previous accepted tap
 * are ignored.
 */
package mobi.quadelia;

import android.content.Intent;
import android.view.View;

import mobi.quadelia.util.AppUtils;

/**
 * 写评论
 * 
 * 
 */
final class CommentWriteClickListener implements View.OnClickListener
{
    final ActivityCommentsList activity;
    
    CommentWriteClickListener(ActivityCommentsList activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View v)
    {
        if (!AppUtils.isFastClick(activity.lastClickTime, System.currentTimeMillis()))
        {
            // Only accepted taps update lastClickTime, so the window is measured from the last tap
            // that opened the screen.
            activity.lastClickTime = System.currentTimeMillis();
            
            Intent intent = new Intent(activity, GameCommentActivity.class);
            intent.putExtra("id", activity.catalogId);
            intent.putExtra("name", activity.catalogName);
            intent.putExtra("type", 1);
            activity.startActivity(intent);
        }
    }
}
