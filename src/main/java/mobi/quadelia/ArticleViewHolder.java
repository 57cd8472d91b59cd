/*
 * Caches the child views of one inflated article row so the adapter does not search the row on
 * every bind. The getters look up views by id within the row when their field is unset and keep
 * the reference afterwards. The adapter attaches the holder to the row as its tag and reuses it
 * when the row is recycled.
 */
package mobi.quadelia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 资讯列表Item卡片风格的View
 * 
 * 
 */
public final class ArticleViewHolder
{
    final ArticleListAdapter adapter;
    
    /**
     * The inflated row root; every lookup is scoped to this row rather than the whole list.
     */
    private View itemView;
    
    private ImageView iconView;
    
    private TextView titleView;
    
    private TextView contentView;
    
    private TextView timeView;
    
    private TextView attentionView;
    
    /**
     * Views are not resolved here; they are looked up lazily by the getters.
     */
    public ArticleViewHolder(ArticleListAdapter adapter, View view)
    {
        super();
        this.adapter = adapter;
        itemView = view;
    }
    
    public ImageView getIcon()
    {
        if (iconView == null)
        {
            iconView = (ImageView) itemView.findViewById(R.id.j7_icon);
        }
        
        return iconView;
    }
    
    public TextView getTitle()
    {
        if (iconView == null)
        {
            titleView = (TextView) itemView.findViewById(R.id.j7_title);
        }
        
        return titleView;
    }
    
    public TextView getContent()
    {
        if (contentView == null)
        {
            contentView = (TextView) itemView.findViewById(R.id.j7_content);
        }
        
        return contentView;
    }
    
    public TextView getTime()
    {
        if (timeView == null)
        {
            timeView = (TextView) itemView.findViewById(R.id.j7_ctime);
        }
        
        return timeView;
    }
    
    public TextView getAttention()
    {
        if (attentionView == null)
        {
            attentionView = (TextView) itemView.findViewById(R.id.j7_attention);
        }
        
        return attentionView;
    }
}
