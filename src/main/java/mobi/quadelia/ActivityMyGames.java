/*
 * Hosts three tabs that show installed games, updatable games and the download list, each run as
 * its own activity. switchTab paints the highlight and the indicator under the chosen tab and
 * records it in currentTab, which onResume uses to select the tab again. The download tab's
 * indicator has a badge showing the pending count from AppUtils; opening that tab hides the badge
 * and clears the count. Back either shows an exit toast first or finishes at once, depending on
 * AppConfig.isExitConfirmEnabled.
 */
package mobi.quadelia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.MarqueeTextView;

/**
 * 我的游戏Activity类
 */
public class ActivityMyGames extends TabActivity implements OnTabChangeListener
{
	private TabHost tabHost;
	private TabWidget tabWidget;
	private LayoutInflater inflater;
	private Button backButton;
	private TextView badgeView;
    /**
     * These are three views under the tabs, and only the selected tab's view is visible.
     */
    private View indicators[];
    /**
     * Never reset, so once one back press has been counted, every later back press finishes the
     * activity.
     */
    private int exitPressCount = 0;
    /**
     * Remembers the last selected tab so that onResume can restore it.
     */
    private int currentTab = 0; 

	/**
	 * Loops over exactly three tabs. The selected tab gets the white selected background and a
	 * visible indicator. The others get the unselected background and an INVISIBLE indicator,
	 * which keeps its layout space.
	 */
	private void highlightTab(int tabIndex)
	{
		for(int idx=0; idx<3; idx++)
		{
			if(idx == tabIndex){
				tabWidget.getChildAt(idx).setBackgroundDrawable(getResources().getDrawable(R.drawable.j7_tab_bg_selected_white));
				indicators[idx].setVisibility(View.VISIBLE);
			}else{
				tabWidget.getChildAt(idx).setBackgroundDrawable(getResources().getDrawable(R.drawable.j7_tab_bg_unselected_white));
				indicators[idx].setVisibility(View.INVISIBLE);
			}			
		}
	}
	
	private void switchTab(int tabIndex)
	{
		switch(tabIndex)
		{	
    		case 0:
    			highlightTab(tabIndex);
    			break;
    			
    		case 1:
		    	highlightTab(tabIndex);
				break;
				
    		case 2:
    			// Opening the download tab hides the badge and clears the stored pending count.
    			badgeView.setVisibility(View.GONE);
                AppUtils.clearPendingCount(this);
		    	highlightTab(tabIndex);
				break;
		}
		
		currentTab = tabIndex;
	}
	
    /**
     * Shows the badge when the stored count is positive or update is true. Here update adds one
     * only to the displayed number, and any count above 9 shows as "N". For example, a stored 9
     * with update true gives 10, which shows "N". A count of 0 with update false leaves the badge
     * as it is.
     */
    public final void updateBadge(boolean update)
    {
		int pendingCount = AppUtils.getPendingCount(this);
		if((pendingCount > 0) || update){
			if(update){
				pendingCount++;
			}
			
			badgeView.setVisibility(View.VISIBLE);
			if(pendingCount > 9){
				badgeView.setText("N");
			}else{
				badgeView.setText(pendingCount+"");
			}
		}  
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置Activity的布局管理器
		this.setContentView(R.layout.j7_ac_game_mall);
		// 获取TabHost对象
        tabHost = this.getTabHost();
        tabHost.setup(this.getLocalActivityManager());
		tabWidget = tabHost.getTabWidget();

		inflater = LayoutInflater.from(this);
		MarqueeTextView titleView = ((MarqueeTextView) findViewById(R.id.j7_catalog_name));
		titleView.setText(getResources().getString(R.string.j7_title_my_games));
		
        backButton = ((Button) findViewById(R.id.j7_btn_back));
        backButton.setOnClickListener(new CloseMyGamesListener(this));
        indicators = new View[3];
        indicators[0] = findViewById(R.id.j7_indicator1);
        indicators[1] = findViewById(R.id.j7_indicator2);
        indicators[2] = findViewById(R.id.j7_indicator3);

        // 已装游戏
		View installedTabIndicator = inflater.inflate(
				R.layout.j7_game_mall_tab_indicator, null);
		TextView installedTabView = (TextView) installedTabIndicator
				.findViewById(R.id.j7_tab_label);
		installedTabView.setText(getResources().getString(
				R.string.j7_tab_my_game_installed));
		Intent installedIntent = new Intent(ActivityMyGames.this,
				ActivityMyGameList.class);
		TabSpec installedTabSpec = tabHost.newTabSpec(getResources().getString(
				R.string.j7_tab_my_game_installed));
		installedTabSpec.setIndicator(installedTabIndicator);
		installedTabSpec.setContent(installedIntent);
		tabHost.addTab(installedTabSpec); // 添加第一个标签页

		// 可以更新
		View updatableTabIndicator = inflater.inflate(
				R.layout.j7_game_mall_tab_indicator, null);
		TextView updatableTabView = (TextView) updatableTabIndicator
				.findViewById(R.id.j7_tab_label);
		updatableTabView.setText(getResources().getString(
				R.string.j7_tab_my_game_updatable));
		Intent updatableIntent = new Intent(ActivityMyGames.this,
				ActivityUpdatableList.class);
		TabSpec updatableTabSpec = tabHost.newTabSpec(getResources().getString(
				R.string.j7_tab_my_game_updatable));
		updatableTabSpec.setIndicator(updatableTabIndicator);
		updatableTabSpec.setContent(updatableIntent);
		tabHost.addTab(updatableTabSpec); // 添加第二个标签页

		// 下载管理Tab
		View downloadListTabIndicator = inflater.inflate(
				R.layout.j7_game_mall_tab_indicator, null);
		TextView downloadListTabView = (TextView) downloadListTabIndicator
				.findViewById(R.id.j7_tab_label);
		downloadListTabView.setText(getResources().getString(
				R.string.j7_tab_my_game_download));
        // badgeView must be found before updateBadge runs, because updateBadge uses it directly.
        badgeView = (TextView) downloadListTabIndicator.findViewById(R.id.j7_tab_label_num);
		updateBadge(false);		

		Intent downloadListIntent = new Intent(this,ActivityDownloadList.class);
		TabSpec downloadListTabSpec = tabHost.newTabSpec(getResources().getString(
				R.string.j7_tab_my_game_download));
		downloadListTabSpec.setIndicator(downloadListTabIndicator);
		downloadListTabSpec.setContent(downloadListIntent);
		tabHost.addTab(downloadListTabSpec); // 添加第三个标签页

		tabHost.setOnTabChangedListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit=false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// With exit confirmation on, the first press only shows a toast and a later press
			// finishes. With it off, the first press finishes.
			if (AppConfig.isExitConfirmEnabled() && exitPressCount == 0  ) {
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.j7_exit_alert), Toast.LENGTH_SHORT).show();
			}else{
				this.finish();
			}			
			exitPressCount++;
			isExit = true;
		}
		
		// True only for a non-repeated back press. Other keys return false without calling super.
		return isExit;
	}

    @Override
    public void onResume()
    {
        super.onResume();
        
        // setCurrentTab on the tab that is already current fires no onTabChanged. So on the first
        // resume (tab 0) only this explicit switchTab paints the highlight.
        switchTab(currentTab);
        this.tabHost.setCurrentTab(currentTab);
    }
	
	@Override
	public void onTabChanged(String tabId)
	{
		// Tags are matched to the label strings case-insensitively, and an unknown tag changes
		// nothing.
		if (tabId.equalsIgnoreCase(getResources().getString(R.string.j7_tab_my_game_installed))) {
			switchTab(0);
		} else if (tabId.equalsIgnoreCase(getResources().getString(R.string.j7_tab_my_game_updatable))) {
			switchTab(1);
		} else if (tabId.equalsIgnoreCase(getResources().getString(R.string.j7_tab_my_game_download))) {
			switchTab(2);
		}
	}
}
