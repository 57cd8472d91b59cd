/*
 * Receives the result of an asynchronous icon load and shows it in the article row whose icon view
 * carries the same URL as its tag; a null image gets the placeholder drawable instead.
 */
package mobi.quadelia;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.quadelia.net.ImageLoadListener;

final class ArticleImageCallback implements ImageLoadListener
{
    final ArticleListAdapter adapter;
    
    ArticleImageCallback(ArticleListAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    public void onImageLoaded(Drawable image, String url)
    {
        // The view is found by tag, not held directly, because rows are recycled: once a row is
        // retagged with a new URL, a late result for the old URL finds no view and is dropped.
        ImageView imageView = (ImageView) adapter.listView.findViewWithTag(url);
        
        if (imageView != null)
        {
            if (image != null)
            {
                imageView.setImageDrawable(image);
            }
            else
            {
                imageView.setImageResource(R.drawable.j7_home_page_horizontal);
            }
        }
    }
}
