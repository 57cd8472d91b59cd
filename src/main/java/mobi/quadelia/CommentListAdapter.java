/*
 * Builds comment rows for a ListView, reusing inflated views through a CommentViewHolder stored as
 * the row tag. Each bind fills in the user name, content, floor label and time. It then requests
 * the avatar from the activity's image loader, passing a CommentImageCallback bound to this row's
 * icon, and draws a five-star rating from the comment grade.
 */
package mobi.quadelia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import mobi.quadelia.model.Comment;
import mobi.quadelia.image.ImageListAdapter;
import mobi.quadelia.image.ImageLoader;

final class CommentListAdapter extends ImageListAdapter
{
    final ActivityCommentsList activity;
    
    public CommentListAdapter(ActivityCommentsList activity, ListView view, Context context, int fadeInTime,
        int defaultImage, ImageLoader state)
    {
        super(view, context, fadeInTime, defaultImage, state);
        this.activity = activity;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        CommentViewHolder holder = null;
        Drawable image = null;
        
        if (convertView == null)
        {
            view = activity.getLayoutInflater().inflate(R.layout.j7_comment_item, parent, false);
            holder = new CommentViewHolder(this, view);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (CommentViewHolder) convertView.getTag();
        }
        
        Comment comment = (Comment) getItem(position);
        
        holder.getUserName().setText(comment.userName);
        holder.getContent().setText(comment.content);
        // Floor numbers count down from the comment source's total: with 20 comments, position 0
        // is labeled 20楼 and position 19 is labeled 1楼.
        holder.getFloor().setText(new Integer(activity.commentSource.getCount() - position).toString() + "楼");
        holder.getTime().setText(comment.time);
        
        // 头像
        ImageView icon = holder.getIcon();
        image = activity.state.loadImage(comment.imageUrl, activity.context, true, new CommentImageCallback(this, icon));
        // Null means the avatar is not available yet, so the small placeholder is shown in the
        // meantime.
        if (image == null)
        {
            icon.setImageResource(R.drawable.j7_holderimage_small);
        }
        else
        {
            icon.setImageDrawable(image);
        }
        
        // 显示评分星级
        LinearLayout starLayout = holder.getStarLayout();
        ((ImageView)starLayout.findViewById(R.id.j7_star4)).setImageResource(R.drawable.j7_star3);
        ((ImageView)starLayout.findViewById(R.id.j7_star3)).setImageResource(R.drawable.j7_star3);
        ((ImageView)starLayout.findViewById(R.id.j7_star2)).setImageResource(R.drawable.j7_star3);
        ((ImageView)starLayout.findViewById(R.id.j7_star1)).setImageResource(R.drawable.j7_star3);
        ((ImageView)starLayout.findViewById(R.id.j7_star0)).setImageResource(R.drawable.j7_star3);
        // All five stars are first reset to the empty drawable, because a recycled row may still
        // show a higher rating. The cases then fall through on purpose: grade 3 enters at case 3
        // and fills star2, star1 and star0, leaving star3 and star4 empty. A grade outside 1 to 5
        // leaves all five stars empty.
        switch(comment.grade)
        {
        case 5:
        	((ImageView)starLayout.findViewById(R.id.j7_star4)).setImageResource(R.drawable.j7_star_all3);
        case 4:
        	((ImageView)starLayout.findViewById(R.id.j7_star3)).setImageResource(R.drawable.j7_star_all3);
        case 3:
        	((ImageView)starLayout.findViewById(R.id.j7_star2)).setImageResource(R.drawable.j7_star_all3);
        case 2:
        	((ImageView)starLayout.findViewById(R.id.j7_star1)).setImageResource(R.drawable.j7_star_all3);
        case 1:
        	((ImageView)starLayout.findViewById(R.id.j7_star0)).setImageResource(R.drawable.j7_star_all3);
        	break;
        }
        return view;
    }
}
