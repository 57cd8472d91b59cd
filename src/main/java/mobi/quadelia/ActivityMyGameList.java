/*
 * Lists installed games, which are apps in state 3 in AppDatabase. onCreate sets up the list and
 * hides the loading view. Each onResume builds a new adapter from a fresh cursor and attaches
 * item-click, scroll and long-click listeners. Two static helpers take this activity and an app
 * id: one sends a share chooser, and one opens the comment screen for that app.
 */
package mobi.quadelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

/**
 * 已安装游戏列表
 */
public class ActivityMyGameList extends Activity
{
    ListView listView;
    AccountManager accountManager;
    int selectedIndex = 0;
    int checkedIndex = -1;

    Boolean isRefreshing = false;
    int loadedCount = 0;

    LinearLayout loadingView = null;

	int pageIndex=0;
    ImageLoader state = new ImageLoader();

    // 分享游戏
    static void shareGame(ActivityMyGameList activity, int appId)
    {
        // The shared text is shareContent + PRODUCT + "/s/" + app id + "/" + user id. For example,
        // app 12 and user 7 end in "/s/12/7". A null shareContent becomes the text "null" through
        // String.valueOf.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getTitle());
        AppInfo appInfo = AppDatabase.getInstance(activity).getApp(appId);
        String message = "share=" + appInfo.shareContent;
        AppUtils.debugLog();
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(appInfo.shareContent) + AppConfig.PRODUCT + "/s/"
                + appInfo.id + "/" + activity.accountManager.getUserId());
        // NEW_TASK is set on the share Intent before it is wrapped in the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.j7_share_title)));
    }

    // 打开游戏评论
    static void showComments(ActivityMyGameList activity, int appId)
    {
        AppInfo appInfo = AppDatabase.getInstance(activity).getApp(appId);
        Intent intent = new Intent();
        // Passes the app id, the app name and type 0 to GameCommentActivity.
        intent.putExtra("id", appId);
        intent.putExtra("name", appInfo.name);
        intent.putExtra("type", 0);
        intent.setClass(activity, GameCommentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
      
        setContentView(R.layout.j7_ac_catalog_list);

        listView = (ListView) findViewById(R.id.j7_list);
        listView.setSelector(R.drawable.j7_listview_item_select);
        listView.setVisibility(LinearLayout.VISIBLE);
        
        LinearLayout loadView = (LinearLayout) findViewById(R.id.j7_load);
        loadView.setVisibility(LinearLayout.GONE);
      
        accountManager = AccountManager.getInstance(this);
        pageIndex = AppUtils.getPageIndex(this);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key without calling super, so no key is consumed here.
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
				
		AppDatabase database = AppDatabase.getInstance(this);
		// A new cursor and adapter on each resume make installs and removals show up when the user
		// returns to this tab.
		InstalledGameAdapter installedAdapter = new InstalledGameAdapter(ActivityMyGameList.this, listView, ActivityMyGameList.this, database.getAppsByState(3));

		listView.setAdapter(installedAdapter);
		listView.setBackgroundDrawable(null);
		
		listView.setOnItemClickListener(new MyGameItemClickListener(this));		
		listView.setOnScrollListener(new MyGameScrollListener(this));		
		listView.setOnItemLongClickListener(new MyGameItemLongClickListener(this));		
	}
}
