/*
 * Hosts three article tabs, and each tab runs ActivityArticlesList with an Intent carrying typeId
 * 1, 2 or 3. Each tab's tag is the same localized string as its label. onTabChanged maps that tag
 * back to an index, and highlightTab paints the selected background. The screen opens on the third
 * tab. When AppConfig.BIN_OUTPUT is 1, the back key needs two presses to close the screen, and the
 * first press only shows a toast.
 */
package mobi.quadelia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import mobi.quadelia.util.AppConfig;

/**
 * 文章活动类
 */
public class ActivityArticlesCenter extends TabActivity implements OnTabChangeListener
{	
    // 定义一个TabHost控件
    private TabHost tabHost;
    // 创建TabWidget对象
    private TabWidget tabWidget;
    private LayoutInflater inflater;
    /**
     * Counts back presses and is never reset, so after the first press every later back press
     * finishes the activity.
     */
    private int backPressCount = 0;
        
    /**
     * Gives the selected background to the tab at tabIndex and clears the other two. It assumes
     * the widget has exactly three children; an index outside 0 to 2 changes nothing.
     */
    private void highlightTab(int tabIndex)
    {
    	switch(tabIndex)
    	{ 
			case 0:
	    		tabWidget.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.j7_tab_bg_selected));
		    	tabWidget.getChildAt(1).setBackgroundDrawable(null);
		    	tabWidget.getChildAt(2).setBackgroundDrawable(null);
		    	
				break; 
			
			case 1:
		    	tabWidget.getChildAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.j7_tab_bg_selected));
		    	tabWidget.getChildAt(0).setBackgroundDrawable(null);
		    	tabWidget.getChildAt(2).setBackgroundDrawable(null);
				break;   
			
			case 2:
		    	tabWidget.getChildAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.j7_tab_bg_selected));
		    	tabWidget.getChildAt(1).setBackgroundDrawable(null);
		    	tabWidget.getChildAt(0).setBackgroundDrawable(null);
				break;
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
        // Tab content is given as Intents that start activities, so the TabHost needs the local
        // activity manager before any addTab call.
        tabHost.setup(this.getLocalActivityManager());
        tabWidget = tabHost.getTabWidget();
        
        inflater = LayoutInflater.from(this);
                
        // 文章Tab
		View newsTabIndicator = inflater.inflate(R.layout.j7_game_mall_tab_indicator, null);
		TextView newsTabView = (TextView) newsTabIndicator.findViewById(R.id.j7_tab_label);
		newsTabView.setText(getResources().getString(R.string.j7_articles_news));
		Intent newsIntent = new Intent(ActivityArticlesCenter.this, ActivityArticlesList.class);
		// ActivityArticlesList reads typeId to choose which articles to request and whether to
		// show its header.
		newsIntent.putExtra("typeId", 1);
		// The tag is the same string resource as the label, and onTabChanged compares against
		// these resources, so both must keep using the same string.
		TabSpec newsTabSpec = tabHost.newTabSpec(getResources().getString(R.string.j7_articles_news));
		newsTabSpec.setIndicator(newsTabIndicator);
		newsTabSpec.setContent(newsIntent);
		tabHost.addTab(newsTabSpec); // 添加第一个标签页

        // 评测Tab
		View evaluationTabIndicator = inflater.inflate(R.layout.j7_game_mall_tab_indicator, null);
		TextView evaluationTabView = (TextView) evaluationTabIndicator.findViewById(R.id.j7_tab_label);
		evaluationTabView.setText(getResources().getString(R.string.j7_articles_evaluation));
		Intent evaluationIntent = new Intent(ActivityArticlesCenter.this, ActivityArticlesList.class);
		evaluationIntent.putExtra("typeId", 2);
		TabSpec evaluationTabSpec = tabHost.newTabSpec(getResources().getString(R.string.j7_articles_evaluation));
		evaluationTabSpec.setIndicator(evaluationTabIndicator);
		evaluationTabSpec.setContent(evaluationIntent);
		tabHost.addTab(evaluationTabSpec);  // 添加第二个标签页

        // 攻略Tab
		View strategyTabIndicator = inflater.inflate(R.layout.j7_game_mall_tab_indicator, null);
		TextView strategyTabView = (TextView) strategyTabIndicator.findViewById(R.id.j7_tab_label);
		strategyTabView.setText(getResources().getString(R.string.j7_articles_strategy));
		Intent strategyIntent = new Intent(ActivityArticlesCenter.this, ActivityArticlesList.class);
		strategyIntent.putExtra("typeId", 3);
		TabSpec strategyTabSpec = tabHost.newTabSpec(getResources().getString(R.string.j7_articles_strategy));
		strategyTabSpec.setIndicator(strategyTabIndicator);
		strategyTabSpec.setContent(strategyIntent);
		tabHost.addTab(strategyTabSpec);  // 添加第三个标签页
		
        //为Tab按钮添加监听事件
        tabHost.setOnTabChangedListener(this);
        
        // After the three addTab calls tab 0 is current, so setCurrentTab(2) fires onTabChanged,
        // which calls highlightTab(2) again.
        highlightTab(2);
        tabHost.setCurrentTab(2);
    }   
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a non-repeated back press is intercepted, and only when BIN_OUTPUT is 1. Every
        // other key returns false without calling super.
        if (AppConfig.BIN_OUTPUT == 1 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// For example, the first press shows the exit alert and sets the count to 1, and the
			// second press finishes the activity.
			if(backPressCount==0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.j7_exit_alert), Toast.LENGTH_SHORT).show();
			}else{
				this.finish();
			}
			backPressCount++;
			return true;
		}else{
			return false;
		}
		
	}
		
	/**
	 * TabChangeListener
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Tags are compared case-insensitively with the label strings, and a tag that matches none
		// of them leaves the highlight unchanged.
		if(tabId.equalsIgnoreCase(getResources().getString(R.string.j7_articles_news))){
			highlightTab(0);
		}else if(tabId.equalsIgnoreCase(getResources().getString(R.string.j7_articles_evaluation))){
			highlightTab(1);
		}else if(tabId.equalsIgnoreCase(getResources().getString(R.string.j7_articles_strategy))){
			highlightTab(2);
		}
	}
}
