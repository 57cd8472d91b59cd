/*
 * Shows the comments for one catalog id taken from the Intent. With type 1 it shows a comment bar
 * that holds a write button, a back button and the catalog name; any other type hides the title
 * bar. A CommentListAdapter over CommentDataSource fills the list and also listens to scrolling.
 * On each resume, a shared-preference flag can force the list to reload.
 */
package mobi.quadelia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import mobi.quadelia.account.CommentDataSource;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.widget.MarqueeTextView;

/**
 * 评论列表Activity
 */
public class ActivityCommentsList extends Activity implements View.OnClickListener
{	
	private CommentListAdapter adapter;
	CommentDataSource commentSource;
	Context context;
	int catalogId;	
	String catalogName;
	ImageLoader state = new ImageLoader();
	private int titleVisibility = View.GONE;
	long lastClickTime = 0;
	
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.j7_btn_back) {
			this.finish();
		}
	}	

	/**
	 * Only back finishes the screen; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.j7_ac_comment_list);
		
		context = this;
		
		// A missing type gives 0, which takes the else branch and hides the title bar.
		int type = getIntent().getIntExtra("type", 0);
		catalogId = getIntent().getIntExtra("id", 0);
		
		if(type==1){
			((RelativeLayout)findViewById(R.id.j7_comment)).setVisibility(View.VISIBLE);
			
			catalogName = getIntent().getStringExtra("name");
			
			((Button) findViewById(R.id.j7_btn_comment)).setOnClickListener(new CommentWriteClickListener(ActivityCommentsList.this));
			((Button) findViewById(R.id.j7_btn_back)).setOnClickListener(ActivityCommentsList.this);
			((MarqueeTextView) findViewById(R.id.j7_catalog_name)).setText(catalogName);	
		}else{
			((RelativeLayout)findViewById(R.id.j7_title)).setVisibility(View.GONE);
		}

		ListView detailList = (ListView) findViewById(R.id.j7_list);
				
		commentSource = new CommentDataSource(ActivityCommentsList.this, type, catalogId);
		
		adapter = new CommentListAdapter(this, detailList, this, R.layout.j7_loading, R.layout.j7_reloading, commentSource);
				
		detailList.setSelected(false);
		detailList.setDividerHeight(5);
		detailList.setAdapter(adapter);
		detailList.setOnScrollListener(adapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Mode 0 is MODE_PRIVATE for the "egame_preference" file.
		SharedPreferences settings = this.getSharedPreferences("egame_preference", 0);

		if (settings.getBoolean("refreshCommentList", false)) {
			// The flag is cleared before the reset, so one set flag causes only one reload.
			settings.edit().putBoolean("refreshCommentList", false).commit();
			
			// The adapter's rows are cleared first, and then the data source starts over.
			adapter.resetList();
			commentSource.reset();
		}
	}
}
