/*
 * Exercises the SDK's content screens under Robolectric, each test against its own PlatformServer:
 * the game page and sharing, articles, comments and their paging, recommended games, downloads,
 * and My games with updates. useServer points AppConfig's static URLs at the server, and tests run
 * it again whenever the server or the SDK is restarted. Screens are built directly or from the
 * intent an earlier screen started, and waitFor polls until background loads land. Downloads pass
 * from DownloadButton through AppDatabase to DownloadService, which the tests run by hand;
 * installed games are registered on Robolectric's package manager.
 */
package mobi.quadelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mobi.quadelia.SdkSteps.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.service.DownloadService;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.model.Comment;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.widget.DownloadButton;
import mobi.quadelia.widget.ViewFlipperLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platform.ContentHandlers;
import platform.PlatformServer;

/**
 * The SDK's content jobs (game page, articles, comments, recommended games, downloads, my games)
 * against the stand-in platform server on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

	PlatformServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer(0);
		server.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Runs after the server has started, once its port and baseUrl are known.
		useServer();
	}

	/**
	 * SERVER_URL ends in & so request parameters can be appended; PAY_URL shares it, and APP_URL
	 * appends method=downloadApp&fileName=, so APP_URL + 202.apk asks this server for that file.
	 * The URLs carry the port, so a new server needs this to run again.
	 */
	void useServer() {
		AppConfig.SERVER_URL = server.baseUrl() + "/egameapi?ver=2.2.6&sdkAppId=128&";
		AppConfig.PAY_URL = AppConfig.SERVER_URL;
		AppConfig.APP_URL = AppConfig.SERVER_URL + "method=downloadApp&fileName=";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Takes the next queued started intent, which removes it from the queue, asserts its target
	 * class and returns it for its extras or to build the next screen.
	 */
	static Intent next(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** An activity of the given type started with intent, with parent as its tab host (as a TabActivity would). */
	static <T extends Activity> T inTab(Class<T> type, Intent intent, Activity parent) {
		// The parent is set on the shadow before setup(), so it is already in place when onCreate
		// runs.
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		shadowOf(c.get()).setParent(parent);
		return c.setup().get();
	}

	// ---- job 1: game page ------------------------------------------------------------------------

	@Test
	public void gamePage_openedFromTheGameShowsTheGame_andTheShareButtonSharesItsLink() throws Exception {
		// as MainMidlet.openGameIntroduce: the SDK signs in first (a fresh install: quick account), then opens the page
		SdkSteps.restartSdk(server);
		useServer();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// enterGameIntroduce returns SUCCESS at once and starts DummyActivity; the game page
		// starts only after that DummyActivity runs and the sign-in ends, hence building it and
		// waiting for the game's next intent.
		assertEquals(J7ErrorCode.SUCCESS, J7GameCenter.getInstance().enterGameIntroduce(game, 201, "星海远征", 0));
		Robolectric.buildActivity(DummyActivity.class, next(game, DummyActivity.class)).setup();
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = next(game, GameInfoActivity.class);
		assertEquals(201, intent.getIntExtra("id", 0));
		assertTrue(intent.getBooleanExtra("showMore", false));

		// its first tab (TabActivity's tabs are out of Robolectric's reach, so the tab is started by hand)
		GameInfoActivity page = Robolectric.buildActivity(GameInfoActivity.class, intent).get();
		// The page is only constructed, never created, so it serves as tab parent and onClick
		// target without loading a layout.
		GameIntroduceActivity intro = inTab(GameIntroduceActivity.class,
				new Intent(app, GameIntroduceActivity.class).putExtra("id", 201), page);
		// The tab fetches game 201 in the background and shows contentLayout once it is filled;
		// title, version and button label are checked only after that.
		waitFor(() -> intro.contentLayout.getVisibility() == View.VISIBLE);
		assertEquals("星海远征", intro.titleView.getText().toString());
		assertEquals("版本：2.1", intro.versionView.getText().toString());
		assertEquals("下载", intro.downloadButton.getText().toString());

		View share = new View(page);
		share.setId(R.id.j7_btn_share);
		page.onClick(share);
		// Sharing starts a chooser whose EXTRA_INTENT holds the text: the game name, a space,
		// AppConfig.PRODUCT and /s/201/, followed by more.
		Intent sent = (Intent) shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("星海远征 " + AppConfig.PRODUCT + "/s/201/"));
	}

	// ---- job 2: articles ---------------------------------------------------------------------------

	@Test
	public void articles_newsListHasBannerAndArticles_andOpensAnArticle() throws Exception {
		ActivityController<ActivityArticlesList> c = Robolectric.buildActivity(ActivityArticlesList.class,
				new Intent(app, ActivityArticlesList.class).putExtra("typeId", 1)).setup();
		ActivityArticlesList list = c.get();
		// dataSource fills in the background with the server's 3 articles; the banner's titles
		// arrive separately and are read by reflection once set.
		waitFor(() -> list.dataSource.getArticles().size() == 3);
		ViewFlipperLayout banner = (ViewFlipperLayout) list.headerView.findViewById(R.id.j7_recommend_viewflipper);
		waitFor(() -> ReflectionHelpers.getField(banner, "titles") != null);
		assertEquals("新版本\"云海\"今日上线", ((String[]) ReflectionHelpers.getField(banner, "titles"))[0]);

		ListView view = (ListView) list.findViewById(R.id.j7_list);
		// the banner is row 0, so row 1 is the first article
		view.performItemClick(null, 1, 0);
		Intent detail = next(list, ActivityArticleDetail.class);
		assertEquals(501, detail.getIntExtra("articleId", 0));

		// back on the list (onRestart and onResume) it is rebuilt, not refused by Android
		c.pause().stop().restart().start().resume();
		waitFor(() -> list.dataSource.getArticles().size() == 3);
	}

	// ---- job 3: comments ---------------------------------------------------------------------------

	@Test
	public void comments_readTheGamesComments_thenRateAndCommentIt() throws Exception {
		ActivityController<ActivityCommentsList> lc = Robolectric.buildActivity(ActivityCommentsList.class,
				new Intent(app, ActivityCommentsList.class).putExtra("id", 128).putExtra("type", 0)).setup();
		ActivityCommentsList list = lc.get();
		waitFor(() -> list.commentSource.getCount() == 10); // the first page of content.txt's 11
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse("only back closes the list", list.isFinishing());

		GameCommentActivity write = Robolectric.buildActivity(GameCommentActivity.class,
				new Intent(app, GameCommentActivity.class).putExtra("id", 128).putExtra("name", "Lorlazo").putExtra("type", 0))
				.setup().get();
		((RatingBar) write.findViewById(R.id.j7_ratingBar1)).setRating(4);
		((EditText) write.findViewById(R.id.j7_edittext_comment)).setText("新副本很好玩");
		// Send posts the rating and the text and finishes the screen once the server accepts; the
		// last entry in server.content.comments must carry that text, grade 4 and targetId 128.
		write.findViewById(R.id.j7_btn_send).performClick();
		waitFor(() -> write.isFinishing());
		ContentHandlers.Comment posted = server.content.comments.get(server.content.comments.size() - 1);
		assertEquals("新副本很好玩", posted.text);
		assertEquals(4, posted.grade);
		assertEquals(128, posted.targetId);

		// back on the list: it reloads and shows the new comment on top
		lc.pause().resume();
		// Still 10 rows, one page, but with the new comment first, so the list was reloaded from
		// page 1 rather than appended to.
		waitFor(() -> list.commentSource.getCount() == 10
				&& "新副本很好玩".equals(((Comment) list.commentSource.getItems().get(0)).content));
	}

	@Test
	public void comments_anEmptyCommentIsNotSent() throws Exception {
		GameCommentActivity write = Robolectric.buildActivity(GameCommentActivity.class,
				new Intent(app, GameCommentActivity.class).putExtra("id", 128).putExtra("name", "Lorlazo").putExtra("type", 0))
				.setup().get();
		int before = server.content.comments.size();
		// Send with no text shows the j7_comment_null toast once the looper idles, keeps the
		// screen open and adds nothing on the server.
		write.findViewById(R.id.j7_btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.j7_comment_null), ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		assertEquals(before, server.content.comments.size());
	}

	@Test
	public void comments_aPageThatFailedWaitsForTheReloadTap() throws Exception {
		ActivityCommentsList comments = Robolectric.buildActivity(ActivityCommentsList.class,
				new Intent(app, ActivityCommentsList.class).putExtra("id", 128).putExtra("type", 0)).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.j7_list);
		waitFor(() -> comments.commentSource.getCount() == 10);
		// off the network, page 2 fails: the list ends in its reload row, and scrolling asks no more
		server.stop();
		// The first scroll to the end asks for page 2, which fails; the last row then becomes a
		// reload row with a click listener.
		scrollToEnd(list);
		waitFor(() -> lastRow(list).hasOnClickListeners());
		// A second scroll must not ask again: after a 300 ms pause and an idle there is still
		// exactly one footer row.
		scrollToEnd(list);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getFooterViewsCount());
		// back on it, the reload row's tap gets page 2
		server = new PlatformServer(0);
		server.start();
		// The new server listens on another port, so useServer must run before the tap or the
		// request would go to the stopped one.
		useServer();
		lastRow(list).performClick();
		// 11 is the 10 comments from page 1 plus the one comment on page 2.
		waitFor(() -> comments.commentSource.getCount() == 11);
	}

	@Test
	public void comments_aRefreshWhileAPageLoadsStartsAgainAtPage1() throws Exception {
		ActivityController<ActivityCommentsList> screen = Robolectric.buildActivity(ActivityCommentsList.class,
				new Intent(app, ActivityCommentsList.class).putExtra("id", 128).putExtra("type", 0)).setup();
		ActivityCommentsList comments = screen.get();
		waitFor(() -> comments.commentSource.getCount() == 10);
		String newest = ((Comment) comments.commentSource.getItems().get(0)).content;
		// page 2 is asked for, and before it comes the screen is back from writing a comment
		scrollToEnd((ListView) comments.findViewById(R.id.j7_list));
		// With refreshCommentList set, pause and resume reload from page 1 while page 2 is still
		// outstanding: the list ends at 10 rows with the same first comment, not 11 with a late
		// page 2 added on.
		app.getSharedPreferences("egame_preference", 0).edit().putBoolean("refreshCommentList", true).commit();
		screen.pause().resume();
		waitFor(() -> comments.commentSource.getCount() == 10);
		assertEquals(newest, ((Comment) comments.commentSource.getItems().get(0)).content);
	}

	static View lastRow(ListView list) {
		// Asks the list's adapter, footer included, for its last position's view with no view to
		// reuse; call it again after a state change to see the new row.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/**
	 * Calls the adapter's own OnScrollListener instead of moving the view: the adapter wrapped in
	 * the list's HeaderViewListAdapter is the listener, so the cast needs a list with a header or
	 * footer. It reports five visible rows ending at the last one; for a total of 11 that is first
	 * 6, count 5.
	 */
	static void scrollToEnd(ListView list) {
		int total = list.getAdapter().getCount();
		((AbsListView.OnScrollListener) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.onScroll(list, total - 5, 5, total);
	}

	// ---- job 4: recommended games, paged ----------------------------------------------------------

	@Test
	public void recommends_carouselAndAPagedListThatLoadsTheNextPageAtTheEnd() throws Exception {
		ActivityRecommendsList rec = Robolectric.buildActivity(ActivityRecommendsList.class).setup().get();
		ListView list = (ListView) rec.findViewById(R.id.j7_list);
		// The paged loader and the carousel's viewFlow load separately, so each gets its own wait.
		waitFor(() -> rec.loader.getItems().size() == 10);
		waitFor(() -> rec.viewFlow != null && rec.viewFlow.getAdapter() != null);

		// the user scrolls to the end of the first page: page 2 holds the last of content.txt's 11
		scrollToEnd(list);
		waitFor(() -> rec.loader.getItems().size() == 11);
		// the last page was short: scrolling on asks for nothing more
		scrollToEnd(list);
		// The sleep and idle give any extra request time to land; the count staying at 11 shows
		// that none was made after the short page.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, rec.loader.getItems().size());

		list.performItemClick(null, 1, 0);
		Intent game = next(rec, GameInfoActivity.class);
		assertEquals(128, game.getIntExtra("id", 0));

		// the SDK build's list stands alone: its title bar opens My games, and its back button closes it
		rec.findViewById(R.id.j7_signoff).performClick();
		next(rec, ActivityMyGames.class);
		rec.findViewById(R.id.j7_btn_back).performClick();
		assertTrue(rec.isFinishing());
	}

	// ---- job 5: download, pause, resume, install ---------------------------------------------------

	/** Runs the DownloadService for the intent the button (or list) started last. */
	static void runService(Activity from) {
		// Robolectric only records startService, so after checking that the intent targets
		// DownloadService the test creates the service and calls startCommand(0, 1) itself.
		Intent intent = shadowOf(from).getNextStartedService();
		assertNotNull("no download started", intent);
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Version 1.3#13 pairs the name 1.3 with the code 13, as installed() uses later; the APK of
	 * 24000 bytes is fetched from APP_URL + 202.apk into games/202.apk under the app's files dir.
	 */
	AppInfo game202() {
		AppInfo info = new AppInfo();
		info.id = 202;
		info.name = "方块消消乐";
		info.version = "1.3#13";
		info.size = 24000;
		info.apkUrl = AppConfig.APP_URL + "202.apk";
		info.apkName = new File(app.getFilesDir(), "games/202.apk").getPath();
		info.packageName = "com.example.blocks";
		return info;
	}

	@Test
	public void download_theButtonDownloadsTheGame_thenOffersToInstallIt() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		DownloadButton button = new DownloadButton(screen, null);
		AppInfo info = game202();
		button.bindApp(info);
		assertEquals("下载", button.getText().toString());

		// The click records the app in AppDatabase and starts DownloadService, but nothing
		// downloads until runService drives the service.
		button.performClick();
		AppDatabase db = AppDatabase.getInstance(app);
		// listed, but not downloading before the service takes it: reopened, the page offers 下载
		assertEquals(0, db.getStatus(202));
		runService(screen);
		waitFor(() -> db.getApp(202).state == AppDatabase.STATE_DOWNLOADED);
		assertEquals(24000, new File(info.apkName).length());
		waitFor(() -> "安装".equals(button.getText().toString()));

		button.performClick();
		// The second click starts the installer with the APK mime type.
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// installed (version name 1.3 of the platform's "1.3#13"): the page reopened offers to play it
		installed("com.example.blocks", "1.3", 13);
		// Rebinding after the install: version name 1.3 matches, so the button offers launch and
		// the database now holds 1.3 as the version.
		button.bindApp(info);
		assertEquals("启动", button.getText().toString());
		assertEquals("1.3", db.getApp(202).version);
		// listed anew while installed at the platform's version: installed, not to update
		db.deleteApp(202);
		db.addApp(info);
		assertEquals(AppDatabase.STATE_INSTALLED, db.getApp(202).state);
	}

	@Test
	public void download_aPausedDownloadGoesOnWhereItStopped() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AppDatabase db = AppDatabase.getInstance(app);
		AppInfo info = game202();
		db.addApp(info);
		// 10000 bytes arrived before the pause
		File file = new File(info.apkName);
		file.getParentFile().mkdirs();
		byte[] first = new byte[10000];
		for (int i = 0; i < first.length; i++) {
			// Byte i is (byte)(202 + i), so a byte out of place shows up: byte 0 is (byte)202, and
			// byte 54 wraps to 0.
			first[i] = (byte) (202 + i);
		}
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		out.write(first);
		out.close();
		// The paused row records 10000 bytes read and status 1; bindPausedApp reads both back
		// through getApp.
		db.setReadLength(202, 10000);
		db.updateStatus(202, 1);

		DownloadButton button = new DownloadButton(screen, null);
		button.bindPausedApp(db.getApp(202));
		assertEquals("继续", button.getText().toString());
		button.performClick();
		assertEquals(0, db.getState(202));
		runService(screen);
		waitFor(() -> db.getApp(202).state == AppDatabase.STATE_DOWNLOADED);

		// The finished file must be 24000 bytes with the pattern unbroken across byte 10000, so
		// the resumed part lines up with the bytes kept on disk.
		byte[] all = java.nio.file.Files.readAllBytes(file.toPath());
		assertEquals(24000, all.length);
		for (int i = 0; i < all.length; i++) {
			assertEquals("byte " + i, (byte) (202 + i), all[i]);
		}
	}

	@Test
	public void downloads_theListShowsFinishedAndRunningDownloads_andALongPressDeletesOne() throws Exception {
		AppDatabase db = AppDatabase.getInstance(app);
		AppInfo done = game202();
		db.addApp(done);
		db.setState(202, AppDatabase.STATE_DOWNLOADED);
		AppInfo running = game202();
		running.id = 201;
		running.name = "星海远征";
		running.size = 36000;
		running.apkName = new File(app.getFilesDir(), "games/201.apk").getPath();
		db.addApp(running);
		db.setState(201, AppDatabase.STATE_DOWNLOADING);
		// 201 is running with 9000 of 36000 bytes read, shown below as 25.0%; 202 is finished and
		// shows 100%.
		db.setReadLength(201, 9000);

		Activity myGames = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityDownloadList downloads = inTab(ActivityDownloadList.class, new Intent(app, ActivityDownloadList.class), myGames);
		ExpandableListView list = (ExpandableListView) downloads.findViewById(R.id.j7_download_list);
		android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Finished downloads form group 0 and running ones group 1, each with one child here.
		assertEquals(2, adapter.getGroupCount());
		View finished = adapter.getChildView(0, 0, false, null, list);
		assertEquals("100%", ((TextView) finished.findViewById(R.id.j7_tv_percentage)).getText().toString());
		View going = adapter.getChildView(1, 0, false, null, list);
		assertEquals("25.0%", ((TextView) going.findViewById(R.id.j7_tv_percentage)).getText().toString());

		// long press on the finished one (flat position 1: group 0 is at 0) and confirm
		list.getOnItemLongClickListener().onItemLongClick(list, finished, 1, 0);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the delete: 202 leaves the database and the list is rebuilt from it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(db.getApp(202));
		// rebuilt: the finished group is empty, the running download stays
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
	}

	// ---- job 6: my games, updatable games (installed games synced with the server) -----------------

	void installed(String packageName, String versionName, int versionCode) {
		// Registers the package with Robolectric's package manager under the given name and
		// version so the SDK finds it installed; applicationInfo carries the same package name.
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.versionName = versionName;
		p.versionCode = versionCode;
		p.applicationInfo = new android.content.pm.ApplicationInfo();
		p.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	@Test
	public void myGames_syncFindsInstalledGamesAndOlderOnes_andUpdatesAllOfThem() throws Exception {
		// Game 203 joins the server's games at 3.0#30, newer than the 2.9 with code 29 installed
		// below.
		ContentHandlers.Game g = new ContentHandlers.Game();
		g.id = 203;
		g.name = "赛车";
		g.packageName = "com.example.racing";
		g.version = "3.0#30";
		g.size = 2000;
		g.category = "竞速";
		g.description = "";
		server.content.games.add(g);
		installed("com.example.blocks", "1.3", 13);
		installed("com.example.starsea", "2.0", 20);
		installed("com.example.racing", "2.9", 29);
		SdkSteps.restartSdk(server);
		useServer();
		// syncInstalledApps matches installed packages against the server's games and fills
		// AppDatabase in the background, hence the wait for all three ids.
		AccountManager.getInstance(app).syncInstalledApps();
		AppDatabase db = AppDatabase.getInstance(app);
		waitFor(() -> db.getApp(201) != null && db.getApp(202) != null && db.getApp(203) != null);
		// Blocks at 1.3 equals the server's 1.3 and counts as installed; starsea at 2.0 is behind
		// the server's 2.1 and counts as updatable, with the database storing the newer 2.1.
		assertEquals(AppDatabase.STATE_INSTALLED, db.getApp(202).state);
		assertEquals(AppDatabase.STATE_UPDATABLE, db.getApp(201).state);
		assertEquals("2.1", db.getApp(201).version);

		ActivityMyGameList mine = Robolectric.buildActivity(ActivityMyGameList.class).setup().get();
		ListView installedList = (ListView) mine.findViewById(R.id.j7_list);
		// this game itself (com.lorlazo 1.0, the server's 1.0#1) and the blocks game
		assertEquals(2, installedList.getAdapter().getCount());
		// the first row's options open; its view, bound to the next game as the list scrolls, shows them no more
		View first = installedList.getAdapter().getView(0, null, installedList);
		// Clicking row 0 with its own view opens that row's j7_linearLayout options panel.
		installedList.performItemClick(first, 0, 0);
		View options = first.findViewById(R.id.j7_linearLayout);
		assertEquals(View.VISIBLE, options.getVisibility());
		// Reusing the view for row 1 hides the panel, and binding it back to row 0 shows it again,
		// so the open state belongs to the position and not to the view.
		installedList.getAdapter().getView(1, first, installedList);
		assertEquals(View.GONE, options.getVisibility());
		installedList.getAdapter().getView(0, first, installedList);
		assertEquals(View.VISIBLE, options.getVisibility());

		ActivityUpdatableList updatable = Robolectric.buildActivity(ActivityUpdatableList.class).setup().get();
		ListView updates = (ListView) updatable.findViewById(R.id.j7_list);
		assertEquals(2, updates.getAdapter().getCount());
		View row = updates.getAdapter().getView(0, null, updates);
		// Row 0 is starsea: installed 2.0, server 2.1, with the update label.
		assertEquals("2.0", ((TextView) row.findViewById(R.id.j7_app_cur_version)).getText().toString());
		assertEquals("2.1", ((TextView) row.findViewById(R.id.j7_app_new_version)).getText().toString());
		assertEquals("更新", ((TextView) row.findViewById(R.id.j7_action)).getText().toString());

		// Update all marks 201 and 203 DOWNLOADING and queues two DownloadService intents in that
		// order, each with its own game's apkUrl.
		updatable.findViewById(R.id.j7_update_all).performClick();
		assertEquals(AppDatabase.STATE_DOWNLOADING, db.getApp(201).state);
		assertEquals(AppDatabase.STATE_DOWNLOADING, db.getApp(203).state);
		assertEquals(AppConfig.APP_URL + "201.apk", shadowOf(updatable).getNextStartedService().getStringExtra("apkUrl"));
		assertEquals(AppConfig.APP_URL + "203.apk", shadowOf(updatable).getNextStartedService().getStringExtra("apkUrl"));
	}
}
