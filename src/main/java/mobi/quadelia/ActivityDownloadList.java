/*
 * Shows the user's downloads in an expandable list built from AppDatabase. Group type 1 holds apps
 * in state 1 (finished) and group type 2 holds apps in state 2 (downloading). The activity
 * registers with DownloadReceiver in onCreate and unregisters in onDestroy. Between those calls,
 * onProgress updates the matching row's progress bar or rebuilds the list. refreshList runs on
 * every resume and rebuilds the adapter from scratch.
 */
package mobi.quadelia;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.service.DownloadListener;
import mobi.quadelia.service.DownloadReceiver;
import mobi.quadelia.util.AppUtils;

/**
 * 我的游戏下载列表
 */

public class ActivityDownloadList extends Activity implements DownloadListener
{
	
	private ExpandableListView downloadList;
	private RelativeLayout emptyView;
	int pendingCount = 0;

	/**
	 * groupTypes and childLists are parallel lists: index i holds a group's type and its list of
	 * AppInfo rows.
	 */
	private ArrayList groupTypes = new ArrayList();
	ArrayList childLists = new ArrayList();

	private boolean noDowned = true;
	private boolean noDowning = true;
	
	ImageLoader state = new ImageLoader();

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
		setContentView(R.layout.j7_ac_download_list);
		emptyView = (RelativeLayout)findViewById(R.id.j7_no_mission);
		
		DownloadReceiver.addListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		DownloadReceiver.removeListener(this);
	}

	final void refreshList()
	{
		LinearLayout loadView = (LinearLayout) findViewById(R.id.j7_load);
		loadView.setVisibility(LinearLayout.GONE);
		
		AppDatabase database = AppDatabase.getInstance(this);

		// Both lists are emptied so that each refresh starts from the current database state.
		groupTypes.clear();
		childLists.clear();
		
		// 已下载完成
		Cursor downedCursor = database.getAppsByState(1);
		if (downedCursor != null && downedCursor.getCount() > 0) {
			noDowned = false;
			groupTypes.add(new Integer(1));
			ArrayList childList = new ArrayList();
			AppInfo appInfo = null;
			
			// moveToFirst reads the first row, and the moveToNext loop reads the rest, so each
			// row's appId is looked up once with getApp.
			if (downedCursor.moveToFirst()) {
				appInfo = database.getApp(downedCursor.getInt(downedCursor.getColumnIndex("appId")));
				childList.add(appInfo);
			}
			
			while (downedCursor.moveToNext()) {
				appInfo = database.getApp(downedCursor.getInt(downedCursor.getColumnIndex("appId")));
				childList.add(appInfo);
			}
			
			childLists.add(childList);
		}
		else {
			noDowned = true;
		}
		downedCursor.close();
		
		// 正在下载
		Cursor downloadingCursor = database.getAppsByState(2);
		if (downloadingCursor != null && downloadingCursor.getCount() > 0) {
			noDowning = false;
			
			// If nothing is finished, an empty type 1 group is inserted first so that downloading
			// items always sit at group index 1. For example, with 0 finished and 2 downloading,
			// groupTypes becomes [1, 2] and childLists becomes [[], [a, b]].
			if (groupTypes.size() == 0) {
				groupTypes.add(new Integer(1));
				ArrayList childList = new ArrayList();
				childLists.add(childList);
			}
			groupTypes.add(new Integer(2));
			
			ArrayList childList = new ArrayList();
			AppInfo appInfo = null;
			
			if (downloadingCursor.moveToFirst()) {
				appInfo = database.getApp(downloadingCursor.getInt(downloadingCursor.getColumnIndex("appId")));
				childList.add(appInfo);
			}
			while (downloadingCursor.moveToNext()) {
				appInfo = database.getApp(downloadingCursor.getInt(downloadingCursor.getColumnIndex("appId")));
				childList.add(appInfo);
			}
			childLists.add(childList);			
		}
		else {
			noDowning = true;
		}
		downloadingCursor.close();
		

		String message = "isDownedNull = " + noDowned + " isDowningNull = " + noDowning;
        AppUtils.debugLog();
        
		// The empty-state view is shown only when both groups are empty; otherwise it is hidden.
		if(noDowned && noDowning){
			if(emptyView.getVisibility() != RelativeLayout.VISIBLE){
				emptyView.setVisibility(RelativeLayout.VISIBLE);
			}
		}else if(!noDowned || !noDowning){
			emptyView.setVisibility(RelativeLayout.GONE);
		}

		downloadList = (ExpandableListView) findViewById(R.id.j7_download_list);
		downloadList.setSelector(R.drawable.j7_listview_item_select);
		downloadList.setVisibility(LinearLayout.VISIBLE);
		downloadList.setGroupIndicator(null);
		downloadList.setDivider(null);
		
		DownloadListAdapter downloadListAdapter = new DownloadListAdapter(
				this, downloadList, getParent(), groupTypes, childLists);
		downloadList.setAdapter(downloadListAdapter);
		
		downloadList.setOnChildClickListener(new DownloadChildClickListener(this));
		downloadList.setOnItemLongClickListener(new DownloadLongClickListener(this));
		
		// The first group is always expanded, and the second only when it exists.
		downloadList.expandGroup(0);
		if(groupTypes.size() == 2){
			downloadList.expandGroup(1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		refreshList();
	}

	@Override
	public final void onProgress(int appId, int progress)
	{
		// Progress updates for app id 1 are ignored.
		if (appId == 1) {
			return;
		}
		
		AppDatabase database = AppDatabase.getInstance(this);
		AppInfo appInfo = database.getApp(appId);
		// An app missing from the database makes the list rebuild, so the list drops rows that no
		// longer exist.
		if(appInfo == null){
			refreshList();
			return;
		}

		
		// Rows are found by tag: the bar is tagged with the app name and its text with the name
		// plus "text". The adapter must set these same tags.
		ProgressBar progressBar = (ProgressBar) downloadList.findViewWithTag(appInfo.name);
		TextView displayText = (TextView) downloadList.findViewWithTag(appInfo.name + "text");
		
		// If the row is not currently shown, there is nothing to update.
		if (progressBar == null) {
			return;
		}
		
		// A finished app (state 1) makes the list rebuild, so the app moves into the finished
		// group.
		if(appInfo.state == 1){
			refreshList();
			return;
		}else {
			// A progress of 0 is replaced by a value computed from the bytes saved so far. For
			// example, 2500000 of 10000000 bytes gives (int)(100 * 0.25) = 25.
			if (progress == 0) {
				float fProgress = database.getDownloadedSize(appId);
				progress = (int)(100 * fProgress / appInfo.size);
			}

			progressBar.setProgress(progress);
			displayText.setText(progress + "%");
		}
	}
	
}
