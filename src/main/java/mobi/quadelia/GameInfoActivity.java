/*
 * Tabbed game page that hosts four child activities (introduction, strategy, assessment and user
 * comments) inside a TabHost. Each tab gets its own inflated indicator view. The label, background
 * and underline views of each tab are kept in parallel arrays indexed 0 to 3, and drawTabs
 * restyles all of them for the selected index. onTabChanged maps the tab tag back to an index by
 * comparing it with the string resources used as tags. Header buttons open the comment screen, a
 * share chooser, a forum URL or a recommendations list. The comment, share and "more" buttons
 * share one lastClickTime to ignore rapid repeat taps.
 */
package mobi.quadelia;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

/**
 * 主页面，组合了游戏介绍、攻略、测评、评论，通过tab形式来切换
 */
public class GameInfoActivity extends TabActivity implements
		OnClickListener, OnTabChangeListener {

	private LayoutInflater		inflater;			// 用于布局Tab

	private View[]				tabIndicators;		// 用于Tab中新建按钮的视图
	private TextView[]			tabLabels;			// 用于Tab中的文字显示
	private View[]				tabBackgrounds;		// 用于Tab中的背景状态

	/**
	 * Obtained from the parent TabActivity with getTabHost rather than created here.
	 */
	private TabHost				tabHost;			// 布局从父类中取出，可以直接使用
	private TabWidget			tabWidget;			// 相似于listView中的ListView内部管理器

	/**
	 * Passed as "type" to GameCommentActivity; 0 makes that screen post an app comment.
	 */
	private int					sourceType = 0;		// 传给评论页的类型
	private int					pendingTab = 1;

	private TextView			titleText;			// 激活页面名称
	private Button				backButton;			// 返回按钮
	private Button				commentButton;		// 评论按钮
	private Button				shareButton;		// 分享按钮
	private Button				bbsButton;			// 论坛按钮

	/**
	 * Until this is called with text, the share button only shows a "please wait" toast.
	 */
	public final void setShareText(String shareText) {
		this.shareText = shareText;
	}

	private String				shareText	= null;

	private String				bbsUrl		= null;

	/**
	 * Sizes the three view arrays and bounds the loop in drawTabs, so it must match the number of
	 * tabs added in onCreate.
	 */
	private int					tabTotal	= 4;	// 一个游戏包含的子模块有四个,

	private int					gameId;				// 游戏或者游戏攻略的ID
	private String				gameName;			// 游戏或者游戏攻略的名称

	/**
	 * Taken from the "showMore" extra; it decides whether the "more games" button is visible.
	 */
	private boolean				showMore	= false;
	

	/**
	 * Indices outside 0 to 3 fall through the switch and leave the tab styling unchanged.
	 */
	private void selectTab(int which) {
		switch (which) {
			case 0:
				drawTabs(0);
				break;
			case 1:
				drawTabs(1);
				break;
			case 2:
				drawTabs(2);
				break;
			case 3:
				drawTabs(3);
				break;
		}
	}

	/**
	 * The selected tab gets the highlight colour, the selected background and a visible underline,
	 * and every other tab is reset. Each array slot must therefore be filled before this is
	 * called.
	 */
	private void drawTabs(int index) {
		for (int i = 0; i < tabTotal; i++) {
			if (i == index) {
				tabLabels[i].setTextColor(Color.argb(255, 69, 139, 0));
				tabBackgrounds[i].setBackgroundDrawable(getResources().getDrawable(
						R.drawable.j7_tab_bg_selected_white));
				tabIndicators[i].setVisibility(View.VISIBLE);
			} else {
				tabLabels[i].setTextColor(Color.BLACK);
				tabBackgrounds[i].setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.j7_tab_bg_unselected_white));
				tabIndicators[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.j7_btn_back:
			finish();
			break;
		case R.id.j7_btn_comment:
			// 防止快速点击多次进入评论页面
			if (AppUtils.isFastClick(lastClickTime, System.currentTimeMillis())) {
				// A tap that AppUtils.isFastClick judges too close to the last accepted tap is
				// dropped without updating lastClickTime.
				break;
			}
			lastClickTime = System.currentTimeMillis();
			Intent i = new Intent();
			i.putExtra("id", gameId);
			i.putExtra("name", gameName);
			i.putExtra("type", sourceType);
			i.setClass(GameInfoActivity.this, GameCommentActivity.class);
			startActivity(i);
			break;
		case R.id.j7_btn_share:
			// shareText stays null until setShareText supplies it, so an early tap only shows a
			// toast.
			if (shareText != null) {
				if (AppUtils.isFastClick(lastClickTime, System.currentTimeMillis())) {
					break;
				}
				lastClickTime = System.currentTimeMillis();
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				// The chooser wraps this intent, and the subject is the activity title.
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(sendIntent,
						getResources().getString(R.string.j7_share_title)));
			} else {
				Toast.makeText(GameInfoActivity.this, R.string.j7_pls_wait, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.j7_signoff:
			// The same lastClickTime guards the comment, share and more buttons, so a quick tap on
			// one can block another.
			if (AppUtils.isFastClick(lastClickTime, System.currentTimeMillis())) {
				break;
			}
			lastClickTime = System.currentTimeMillis();
			Intent i2 = new Intent(this, ActivityRecommendsList.class);
			startActivity(i2);
			break;
		case R.id.j7_btn_bbs:
			// bbsUrl comes from AppConfig.BBS_URL formatted with the game id; this button has no
			// fast-click guard.
			Intent i3 = new Intent(Intent.ACTION_VIEW, Uri.parse(bbsUrl));
			startActivity(i3);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.j7_game_info);

		tabHost = getTabHost();
		// Tabs whose content is an Intent need the local activity manager, which is passed to
		// setup here.
		tabHost.setup(this.getLocalActivityManager());
		tabWidget = tabHost.getTabWidget();

		inflater = LayoutInflater.from(this);

		Intent intent = getIntent();

		gameId = intent.getIntExtra("id", 0);
		gameName = intent.getStringExtra("name");
		showMore = intent.getBooleanExtra("showMore", false);
		// 设置论坛地址
		bbsUrl = String.format(AppConfig.BBS_URL, gameId + "");

		backButton = (Button) findViewById(R.id.j7_btn_back);
		titleText = (TextView) findViewById(R.id.j7_catalog_name);
		commentButton = (Button) findViewById(R.id.j7_btn_comment);
		shareButton = (Button) findViewById(R.id.j7_btn_share);
		bbsButton = (Button) findViewById(R.id.j7_btn_bbs);

		commentButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		bbsButton.setOnClickListener(this);

		titleText.setText(gameName);

		/**
		 * 隐藏指示条，点击时显示 标题：游戏介绍 游戏攻略 游戏测评 用户评论
		 */
		tabIndicators = new View[tabTotal];
		tabLabels = new TextView[tabTotal];
		tabBackgrounds = new View[tabTotal];

		// Each tab inflates its own copy of the indicator layout, because a view can have only one
		// parent.
		View tabView = inflater.inflate(R.layout.j7_gameinfo_tab_indicator,
				null);
		tabLabels[0] = (TextView) tabView.findViewById(R.id.j7_tab_label);
		tabLabels[0].setText(getString(R.string.j7_game_introduce));

		Intent intent1 = new Intent(this, GameIntroduceActivity.class);
		intent1.putExtra("id", gameId);
		TabSpec desSpec = tabHost.newTabSpec(getResources().getString(
				R.string.j7_game_introduce));
		desSpec.setIndicator(tabView);
		desSpec.setContent(intent1);
		tabHost.addTab(desSpec);

		View tabView2 = inflater.inflate(R.layout.j7_gameinfo_tab_indicator,
				null);
		tabLabels[1] = (TextView) tabView2.findViewById(R.id.j7_tab_label);
		tabLabels[1].setText(getString(R.string.j7_game_strategy));

		Intent gCIntent = new Intent(this, ActivityArticlesList.class);
		gCIntent.putExtra("appId", gameId);
		// The strategy and assessment tabs open the same list activity and differ only in typeId.
		gCIntent.putExtra("typeId", 3);
		gCIntent.putExtra("isFromGame", true);
		
		TabSpec scSpec = tabHost.newTabSpec(getResources().getString(
				R.string.j7_game_strategy));
		scSpec.setIndicator(tabView2);
		scSpec.setContent(gCIntent);
		tabHost.addTab(scSpec);

		View tabView3 = inflater.inflate(R.layout.j7_gameinfo_tab_indicator,
				null);
		tabLabels[2] = (TextView) tabView3.findViewById(R.id.j7_tab_label);
		tabLabels[2].setText(getString(R.string.j7_game_assessment));

		Intent gAssessment = new Intent(this, ActivityArticlesList.class);
		gAssessment.putExtra("appId", gameId);
		gAssessment.putExtra("typeId", 2);
		gAssessment.putExtra("isFromGame", true);

		TabSpec gameAssessmentSpec = tabHost.newTabSpec(getResources()
				.getString(R.string.j7_game_assessment));
		gameAssessmentSpec.setIndicator(tabView3);
		gameAssessmentSpec.setContent(gAssessment);
		tabHost.addTab(gameAssessmentSpec);

		View tabView4 = inflater.inflate(R.layout.j7_gameinfo_tab_indicator,
				null);
		tabLabels[3] = (TextView) tabView4.findViewById(R.id.j7_tab_label);
		tabLabels[3].setText(getString(R.string.j7_comment));

		Intent gcIntent = new Intent(this, ActivityCommentsList.class);
		gcIntent.putExtra("id", gameId);
		gcIntent.putExtra("type", 0);

		// The tag is j7_game_comment while the label shows j7_comment; onTabChanged matches on the
		// tag, so the two must stay consistent.
		TabSpec commentsSpec = tabHost.newTabSpec(getResources().getString(
				R.string.j7_game_comment));
		commentsSpec.setIndicator(tabView4);
		commentsSpec.setContent(gcIntent);
		tabHost.addTab(commentsSpec);

		// The TabWidget children follow the order of the addTab calls, so child i is the
		// background of tab i.
		tabBackgrounds[0] = tabWidget.getChildAt(0);
		tabBackgrounds[1] = tabWidget.getChildAt(1);
		tabBackgrounds[2] = tabWidget.getChildAt(2);
		tabBackgrounds[3] = tabWidget.getChildAt(3);

		tabIndicators[0] = findViewById(R.id.j7_indicator1);
		tabIndicators[1] = findViewById(R.id.j7_indicator2);
		tabIndicators[2] = findViewById(R.id.j7_indicator3);
		tabIndicators[3] = findViewById(R.id.j7_indicator4);

		Button moreBtn = (Button)findViewById(R.id.j7_signoff);
		moreBtn.setText(getResources().getString(R.string.j7_more_game));
		moreBtn.setOnClickListener(this);
		
		if(showMore)
			moreBtn.setVisibility(View.VISIBLE);
		else
			moreBtn.setVisibility(View.GONE);
		
		// The listener is set only after all tabs are added, so adding the first tab does not
		// trigger onTabChanged; selectTab(0) then draws the initial styling directly.
		tabHost.setOnTabChangedListener(this);
		selectTab(0);

	}

	@Override
	public void onTabChanged(String title) {
		// Tags are the localized strings themselves, so a tag matching none of the four strings
		// leaves the styling unchanged.
		if (title.equalsIgnoreCase(getResources().getString(
				R.string.j7_game_introduce))) {
			selectTab(0);
		} else if (title.equalsIgnoreCase(getResources().getString(
				R.string.j7_game_strategy))) {
			selectTab(1);
		} else if (title.equalsIgnoreCase(getResources().getString(
				R.string.j7_game_assessment))) {
			selectTab(2);
		} else if (title.equalsIgnoreCase(getResources().getString(
				R.string.j7_game_comment))) {
			selectTab(3);
		}
	}

	// 防止快速点击
	private long	lastClickTime	= 0L;
}
