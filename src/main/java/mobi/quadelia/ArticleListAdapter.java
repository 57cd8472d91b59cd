/*
 * Builds article rows for a ListView, reusing inflated views through an ArticleViewHolder kept as
 * the row tag. Each row's icon is requested from the activity's image loader. A drawable that is
 * already available is shown at once. Otherwise a placeholder is shown, and ArticleImageCallback
 * later finds the row by its URL tag and swaps in the loaded image.
 */
package mobi.quadelia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import mobi.quadelia.model.Article;
import mobi.quadelia.image.ImageListAdapter;
import mobi.quadelia.image.ImageLoader;

final class ArticleListAdapter extends ImageListAdapter
{
    final ActivityArticlesList activity;
    
    /**
     * Kept so ArticleImageCallback can search this list for the icon tagged with a loaded URL.
     */
    ListView listView;
    
    public ArticleListAdapter(ActivityArticlesList activity, ListView view, Context context, int fadeInTime,
        int defaultImage, ImageLoader state)
    {
        super(view, context, fadeInTime, defaultImage, state);
        this.activity = activity;
        listView = view;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        ArticleViewHolder holder = null;
        Drawable image = null;
        
        if (convertView == null)
        {
            view = activity.getLayoutInflater().inflate(R.layout.j7_article_item, parent, false);
            holder = new ArticleViewHolder(this, view);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ArticleViewHolder) convertView.getTag();
        }
        
        Article article = (Article) getItem(position);
        
        holder.getTitle().setText(article.title);
        holder.getContent().setText(article.content);
        holder.getTime().setText(article.time);
        // The attention count is placed into the localized format string j7_attention.
        holder.getAttention().setText(String.format(activity.getString(R.string.j7_attention), article.attention));
        
        ImageView icon = holder.getIcon();
        // The tag must be set before loadImage, because the callback finds this icon by matching
        // its tag to the URL. A recycled row gets the new URL here, so results for its previous
        // article no longer match.
        icon.setTag(article.iconUrl);
        image = activity.state.loadImage(article.iconUrl, getContext(), true, new ArticleImageCallback(this));
        // Null means the icon is not available yet, so the placeholder is shown until the callback
        // delivers the image.
        if (image == null)
        {
            icon.setImageResource(R.drawable.j7_home_page_horizontal);
        }
        else
        {
            icon.setImageDrawable(image);
        }
        
        return view;
    }
}
