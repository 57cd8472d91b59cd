/*
 * Parses the recommended-article response and hands its first three entries to the header's
 * ViewFlipperLayout as a banner. Each icon path is prefixed with AppConfig.IMG_URL. The URLs, ids
 * and titles are then copied into parallel arrays in the same order, and setBanner is called with
 * them and the activity's article type.
 */
package mobi.quadelia;

import mobi.quadelia.model.Article;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.widget.ViewFlipperLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecommendLoadListener implements TextLoadListener
{
    final ActivityArticlesList activity;
    
    RecommendLoadListener(ActivityArticlesList activity)
    {
        this.activity = activity;
    }
    
    public void textLoaded(String text)
    {
        // A null text is ignored entirely, so the header keeps whatever it showed before.
        if (text != null)
        {
            // Any exception while parsing or updating the header, such as a list with fewer than
            // three entries or a missing header view, is caught and only logged; setBanner is then
            // not called.
            try
            {
                // Exactly three slots are filled: getJSONObject throws if the list has fewer
                // entries, and entries past the third are ignored.
                Article[] recomms = new Article[3];
                JSONObject json = new JSONObject(text);
                JSONObject data = json.getJSONObject("data");
                
                JSONArray list = data.getJSONArray("list");
                JSONObject item = null;
                for (int i = 0, length = recomms.length; i < length; i++)
                {
                    item = list.getJSONObject(i);
                    
                    recomms[i] = new Article();
                    recomms[i].iconUrl = AppConfig.IMG_URL + item.getString("icon");
                    recomms[i].title = item.getString("title");
                    recomms[i].id = item.getInt("id");
                }
                
                // These are parallel arrays: index i of iconUrl, id and title describes the same
                // article, so setBanner can pair them by position.
                String iconUrl[] = new String[recomms.length];
                int id[] = new int[recomms.length];
                String title[] = new String[recomms.length];
                
                for (int i = 0, length = iconUrl.length; i < length; i++)
                {
                    iconUrl[i] = recomms[i].iconUrl;
                    id[i] = recomms[i].id;
                    title[i] = recomms[i].title;
                }
                
                ViewFlipperLayout header = (ViewFlipperLayout) activity.headerView.findViewById(R.id.j7_recommend_viewflipper);
                header.setBanner(iconUrl, id, activity.articleType, title);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
        }
    }
}
