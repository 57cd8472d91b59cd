/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, under a title
 * taken from the "name" extra. The back button finishes the screen.
 */
package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import mobi.quadelia.widget.MarqueeTextView;

public class ActivityPushDetail extends Activity implements View.OnClickListener  {
	
	private Button backButton;
	private MarqueeTextView titleView;
	
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.j7_btn_back) {
			ActivityPushDetail.this.finish();
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.j7_ac_push_detail);
		
		String data = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("name");
		
		titleView = (MarqueeTextView) findViewById(R.id.j7_catalog_name);
		titleView.setText(title);
		
		backButton = ((Button) findViewById(R.id.j7_btn_back));
		backButton.setOnClickListener(ActivityPushDetail.this);
		
		WebView  webView = (WebView)findViewById(R.id.j7_web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// Only http and https URLs are loaded. Null or any other scheme leaves the WebView blank.
		if (URLUtil.isNetworkUrl(data)) {
			webView.loadUrl(data);
		}
	}
}
