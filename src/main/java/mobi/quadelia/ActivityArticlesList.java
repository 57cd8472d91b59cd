/*
 * Shows one type of article, taken from Intent extras. Each onRestart and onResume rebuilds the
 * whole screen through setupList. setupList requests a cached top list of three articles and
 * attaches an ArticleListAdapter backed by ArticleDataSource. The adapter also listens to
 * scrolling. Type 1 always gets the header view; types 2 and 3 get it only when not opened from a
 * game.
 */
package mobi.quadelia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.quadelia.account.ArticleDataSource;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.util.AppConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityArticlesList extends Activity
{
	
	LinearLayout headerView;
	private HttpRequest request;
	
	private Context context;

	ImageLoader state = new ImageLoader();

	// 文章的类型
	int articleType;

	private int appId = 0;  
	
	ArticleDataSource dataSource;
	
	boolean hasHeader = false;
	private boolean fromGame = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key without calling super, so this activity consumes no key
		// events.
		return false;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		// Android follows onRestart with onStart and onResume, so a restarted activity reaches
		// setupList from both callbacks.
		setupList();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setupList();
	}

	private void setupList()
	{
		// With no typeId the value is 0, so no branch below matches and there is no request and no
		// header.
		articleType = getIntent().getIntExtra("typeId", 0);
		appId = getIntent().getIntExtra("appId", 0);
		fromGame = getIntent().getBooleanExtra("isFromGame", false);
		
		// Setting the content again creates a new ListView, so the header is added to a fresh list
		// each time instead of piling up on an old one.
		setContentView(R.layout.j7_ac_article_list);
		// context must be set before loadArticles, because that method passes it to
		// HttpRequest.create.
		context = this;
		ListView articleList = (ListView) findViewById(R.id.j7_list);
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.j7_recommend_viewflipper, null, false);
	
		if(articleType == 1){			
			loadArticles(1);
			hasHeader = true;
			// The header is added before setAdapter, which ListView requires on older platform
			// versions.
			articleList.addHeaderView(headerView);
		}else if (articleType == 2){
			loadArticles(2);

			if (!fromGame) {
				hasHeader = true;
				articleList.addHeaderView(headerView);
			}
			
		}else if (articleType == 3){
			loadArticles(3);

			if (!fromGame) {
				hasHeader = true;
				articleList.addHeaderView(headerView);
			}
			
		}

		dataSource = new ArticleDataSource(ActivityArticlesList.this, articleType, appId);
		
		ArticleListAdapter articleListAdapter = new ArticleListAdapter(this, articleList, this, R.layout.j7_loading, R.layout.j7_reloading, dataSource);
		articleList.setSelector(R.drawable.j7_articlelist_selector_background);
		articleList.setAdapter(articleListAdapter);
		articleList.setOnScrollListener(articleListAdapter);
		articleList.setOnItemClickListener(new ArticleItemClickListener(this));
	}
	
	/**
	 * Builds a GET URL by appending name=value& for each parameter to SERVER_URL, with no encoding
	 * and a trailing ampersand. For example, type 2 gives SERVER_URL +
	 * "method=articleTopList&type=2&pageSize=3&pageNo=1&". It also overwrites articleType with the
	 * given type.
	 */
	private void loadArticles(int type)
	{
    	articleType = type;
    	
    	String url = AppConfig.SERVER_URL;
		List<NameValuePair> nps = new ArrayList<NameValuePair>();
		nps.add(new BasicNameValuePair("method", "articleTopList"));
		nps.add(new BasicNameValuePair("type", type + ""));
		nps.add(new BasicNameValuePair("pageSize", "3"));
		nps.add(new BasicNameValuePair("pageNo", "1"));
		
		// This check always passes, because four parameters are added just above.
		if (nps.size() > 0) {
			Iterator<NameValuePair> iter = nps.iterator();
			while (iter.hasNext()) {
				NameValuePair p = iter.next();
				url += p.getName() + "=" + p.getValue() + "&";
			}
		}
		request = HttpRequest.create(context, url);
		// A cached response is reused within the timeout instead of sending the request again.
		request.setUseCache(true);
		request.setCacheTimeout(3600L);
		request.send(new RecommendLoadListener(ActivityArticlesList.this));
	}

}
