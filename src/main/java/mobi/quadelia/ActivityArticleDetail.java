/*
 * Shows one article in a WebView loaded from the server page for the article id. The screen title
 * is picked from the article type, and the id, type and name all come from the launching intent.
 * The comment and share buttons share one lastClickTime, so a second click on either one soon
 * after an accepted click is dropped.
 */
package mobi.quadelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.MarqueeTextView;

/**
 * 文章详情
 */
public class ActivityArticleDetail extends Activity implements View.OnClickListener {

	private Button backButton;
	private Button shareButton;
	private Button commentButton;
	private TextView articleNameView;
	private MarqueeTextView titleView;
	private int articleId;
	private String articleName;

	private long lastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.j7_ac_article_detail);

		// A missing id or type reads as 0, and a missing name is null.
		articleId = getIntent().getIntExtra("articleId", 0);
		int articleType = getIntent().getIntExtra("articleType", 0);
		articleName = getIntent().getStringExtra("articleName");

		titleView = (MarqueeTextView) findViewById(R.id.j7_catalog_name);
		// Only types 1 to 3 set a title. Any other value keeps the layout's own title text.
		switch (articleType) {
		case 1: //新闻
			titleView.setText(getResources().getString(R.string.j7_articles_news));
			break;
		case 2: //评测
			titleView.setText(getResources().getString(R.string.j7_articles_evaluation));
			break;
		case 3: //攻略
			titleView.setText(getResources().getString(R.string.j7_articles_strategy));
			break;
		}

		articleNameView = (TextView) findViewById(R.id.j7_article_name);
		articleNameView.setText(articleName);

		backButton = (Button) findViewById(R.id.j7_btn_back);
		commentButton = (Button) findViewById(R.id.j7_btn_comment_article);
		shareButton = (Button) findViewById(R.id.j7_btn_share_article);
		backButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.j7_web);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the article page. The URL is SERVER_URL followed by, for
		// example, "method=articlePage&articleId=42".
		webSettings.setJavaScriptEnabled(true);
		String url = AppConfig.SERVER_URL + "method=articlePage&articleId=" + articleId;
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.j7_btn_back) {
			finish();
		} else if (viewId == R.id.j7_btn_comment_article) {
			// lastClickTime changes only when a click is accepted, so clicks that are dropped do
			// not extend the wait.
			if (!AppUtils.isFastClick(lastClickTime, System.currentTimeMillis())) {
				lastClickTime = System.currentTimeMillis();
				
				Intent intent = new Intent();
				intent.putExtra("id", articleId);
				intent.putExtra("name", articleName);
				// The comments list gets the article id and name, with type 1.
				intent.putExtra("type", 1);
				intent.setClass(this, ActivityCommentsList.class);
				startActivity(intent);
			}
		} else if (viewId == R.id.j7_btn_share_article) {
			if(!AppUtils.isFastClick(lastClickTime, System.currentTimeMillis())){
				lastClickTime = System.currentTimeMillis();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getTitle());
				String blankSpace = getResources().getString(R.string.j7_blank);

				// The activity title, the article name, two resource strings and the article page
				// URL are joined with the blank string between each and at the end. The title is
				// also sent as the subject.
				String shareText = this.getTitle() + blankSpace + articleName + blankSpace + getResources().getString(R.string.j7_leqi) + blankSpace + getResources().getString(R.string.j7_to_detail)
						+ blankSpace + AppConfig.SERVER_URL + "method=articlePage&articleId=" + articleId + blankSpace;
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				// The share intent carries NEW_TASK and is wrapped in a chooser with the share
				// title.
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.j7_share_title)));
			}
		}
	}
}
