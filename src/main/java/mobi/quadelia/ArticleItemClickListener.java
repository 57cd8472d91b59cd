/*
 * Opens the article detail screen for a tapped row. It maps the list position to an index in the
 * activity's article data and passes the article's id and title, plus the activity's article type,
 * as intent extras.
 */
package mobi.quadelia;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import mobi.quadelia.model.Article;

final class ArticleItemClickListener implements AdapterView.OnItemClickListener
{
    final ActivityArticlesList activity;
    
    ArticleItemClickListener(ActivityArticlesList activity)
    {
        this.activity = activity;
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ArrayList<Article> articles = activity.dataSource.getArticles();
        
        Article item = null;
        
        // When a header view is present it takes position 0, so taps on it are ignored and later
        // positions shift down by one; for example, position 3 selects articles.get(2).
        if (activity.hasHeader)
        {
            if (position == 0)
            {
                return;
            }
            else
            {
                item = articles.get(position - 1);
            }
        }
        else
        {
            item = articles.get(position);
        }
        
        Intent intent = new Intent(activity, ActivityArticleDetail.class);
        intent.putExtra("articleId", item.id);
        intent.putExtra("articleType", activity.articleType);
        intent.putExtra("articleName", item.title);
        activity.startActivity(intent);
    }
}
