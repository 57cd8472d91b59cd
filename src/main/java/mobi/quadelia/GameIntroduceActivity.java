/*
 * Shows the introduction tab of a game page and fills it from an appDetail request for the game id
 * passed in the intent. onCreate looks up all the views, limits the description to collapsedLines
 * lines and sends the request with no progress dialog. GameDetailLoader receives the reply. The
 * static helpers show the description or hide the loading view on failure. IntroduceHandler, which
 * gets messages through postResult, handles the more button.
 */
package mobi.quadelia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.quadelia.download.AppInfo;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.widget.DownloadButton;
import mobi.quadelia.widget.ViewFlipperLayout;

/**
 * 游戏介绍（游戏主页的第一个标签）：图标、名称、版本、大小、热度、截图、简介和下载按钮，
 * 数据来自 appDetail
 */
public class GameIntroduceActivity extends Activity implements View.OnClickListener {
	int resultCode;
	final int RESULT_OK = 1;
	/**
	 * Message codes that postResult sends to IntroduceHandler.
	 */
	final int MSG_EXPAND = 1;
	final int MSG_HIDE_MORE = 2;
	/** 简介收起时显示的行数 */
	final int collapsedLines = 4;

	final GameInfo gameInfo = new GameInfo();
	final AppInfo downloadInfo = new AppInfo();
	final ImageLoader imageLoader = new ImageLoader();
	ViewFlipperLayout screenshots;
	GameInfoActivity shareUrlHelper;
	TelephonyManager deviceInfo;
	DownloadButton downloadButton;

	ImageView iconView;
	TextView titleView;
	TextView versionView;
	TextView sizeView;
	LinearLayout starLayout;
	View contentLayout;
	View loadingView;
	TextView moreButton;
	TextView introText;

	/**
	 * The handler is created while the activity is being built on the main thread, so the messages
	 * it handles run on the UI thread.
	 */
	private final Handler handler = new IntroduceHandler(this);

	/** 游戏详情（appDetail 的 data） */
	static final class GameInfo {
		String name;
		String description;
		int appSize;
		String iconPath;
		int heat;
		String version;
		String shareContent;
	}

	final void postResult(int what) {
		// Only the what code is sent, so the message carries no data.
		handler.sendEmptyMessage(what);
	}

	/** 显示简介，排版后按行数决定是否要"展开"按钮 */
	static void access$200(final GameIntroduceActivity activity, String description) {
		activity.introText.setText(description);
		// getLineCount is only valid after layout, so the count is read in a Runnable posted to
		// the view, which runs after the new text has been laid out.
		activity.introText.post(new Runnable() {
			public void run() {
				new LineCountListener(activity).onLineCount(activity.introText.getLineCount());
			}
		});
	}

	/** 详情取不到 */
	static void access$900(GameIntroduceActivity activity) {
		// Hides the spinner so the empty page does not look as if it is still loading, then shows
		// a short network-error toast.
		activity.loadingView.setVisibility(View.GONE);
		Toast.makeText(activity, R.string.j7_network_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_game_introduce);
		// The parent must be a GameInfoActivity, or the cast throws ClassCastException.
		shareUrlHelper = (GameInfoActivity) getParent();
		deviceInfo = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		loadingView = findViewById(R.id.j7_progress_game_introduce);
		contentLayout = findViewById(R.id.j7_ScrollView01);
		iconView = (ImageView) findViewById(R.id.j7_imgIcon);
		titleView = (TextView) findViewById(R.id.j7_tv_game_name);
		starLayout = (LinearLayout) findViewById(R.id.j7_linearlayout_stars);
		sizeView = (TextView) findViewById(R.id.j7_tv_game_size);
		versionView = (TextView) findViewById(R.id.j7_tv_game_version);
		screenshots = (ViewFlipperLayout) findViewById(R.id.j7_viewflipper_3);
		introText = (TextView) findViewById(R.id.j7_tv_desc);
		// The text starts collapsed at four lines, and the more button is there to lift this
		// limit.
		introText.setMaxLines(collapsedLines);
		moreButton = (TextView) findViewById(R.id.j7_tv_expand);
		moreButton.setOnClickListener(this);

		// A missing id extra falls back to 0, which is then sent as appId=0.
		String url = AppConfig.SERVER_URL + "method=" + AppConfig.TYPE_APP_DETAIL + "&appId="
				+ getIntent().getIntExtra("id", 0);
		HttpRequest request = HttpRequest.create(this, url);
		request.setShowProgress(false);
		// GameDetailLoader receives the response and holds this activity to fill its views.
		request.send(new GameDetailLoader(this));
	}

	public void onClick(View v) {
		// Every click, from the more button only, posts MSG_EXPAND, and IntroduceHandler acts on
		// it.
		postResult(MSG_EXPAND);
	}
}
