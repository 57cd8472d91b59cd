package com.lorlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import mobi.quadelia.AccountHomeActivity;
import mobi.quadelia.AccountPayByCardActivity;
import mobi.quadelia.ChargeFormByUserActivity;
import mobi.quadelia.CheckStandActivity;
import mobi.quadelia.GameCommentActivity;
import mobi.quadelia.GameInfoActivity;
import mobi.quadelia.account.CommentDataSource;
import mobi.quadelia.model.Comment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;
import unnamed.GameEngine;
import unnamed.MainCanvas;

/**
 * Job 2 from MainActivity, started as the game-center channel (ad_code 66): the title signs in
 * through the game center's SDK against the stand-in platform server, and its menu opens the SDK's
 * account screen (with the recharge center's popup, a refused card recharge, and the center again) and the game's
 * page (its 启动, a comment on it); a second start signs the
 * stored account in; in the game, a recharge goes to the SDK's checkout, which the stand-in answers
 * unpaid (job 16's purchase through the game center).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = { Play.Surface.class, Play.Tabs.class, Play.TabsHost.class,
		Play.TabsSpec.class, Play.TabsContent.class, Play.Popup.class, Play.ListPopup.class }, instrumentedPackages = "platform")
public class GameCenterStartTest {

	@After
	public void tearDown() throws Exception {
		GameStart.stop();
	}

	static MainCanvas title() throws Exception {
		GameStart.start("66");
		GameStart.waitFor(() -> GameStart.game.currentState == 1);
		Play.run(1000);
		return GameStart.game;
	}

	@Test
	public void job2_gameCenterSignInFreshThenReturning_andTheTitlesAccountAndGamePage() throws Exception {
		MainCanvas game = title();
		Play.tap(400, 303); // start: a fresh install, so the SDK registers the device's account
		GameStart.waitFor(() -> game.currentState == 7);
		PlatformServer.Account user = Play.platformServer.accountById(MainCanvas.joy7UserId);
		assertNotNull("the signed-in user reaches the server list", user);
		assertEquals(user.sessionId, MainCanvas.joy7Id);

		Play.tap(750, 454); // back to the title; its menu: a tap selects, a second opens
		GameStart.waitFor(() -> game.currentState == 1);
		Play.tap(750, 329);
		Play.tap(750, 329);
		GameStart.waitFor(() -> Play.top().get() instanceof AccountHomeActivity);
		Play.tap(400, 262); // 充值: the recharge center, once its channels have come
		GameStart.waitFor(() -> Play.top().get() instanceof AccountPayByCardActivity && Play.windows(Play.top().get()).isEmpty());
		Play.tap(36, 446); // the bar's 客服: its popup window shows over the screen and takes the taps on it
		assertNotNull(Play.window(400, 201).findViewById(R.id.j7_btn_close));
		Play.tap(400, 201); // its 关闭
		assertEquals(0, Play.windows(Play.top().get()).size());
		// 手机充值卡 for ￥30 with a card the stand-in refuses; 充值 again: the center's 上次充值 panel and list
		// slide in over 500 ms, and the screen shows them in their places
		Play.tap(300, 80);
		GameStart.waitFor(() -> Play.top().get() instanceof ChargeFormByUserActivity);
		Play.tap(400, 112);
		GameStart.waitFor(() -> !Play.windows(Play.top().get()).isEmpty());
		Play.tap(97, 240);
		Play.tap(400, 192);
		Play.text("123456789012");
		Play.tap(400, 240);
		Play.text("1234567890123456");
		Play.tap(400, 288);
		GameStart.waitFor(() -> Play.top().get() instanceof AccountHomeActivity && !Play.windows(Play.top().get()).isEmpty());
		Play.tap(400, 263); // the refusal's OK
		Play.tap(400, 262);
		GameStart.waitFor(() -> Play.top().get() instanceof AccountPayByCardActivity
				&& Play.top().get().findViewById(R.id.j7_layout_lastcharge).isShown());
		Play.run(1000);
		assertEquals("the 上次充值 panel in its place", 0xFFFFF3E0, Play.screen().getPixel(400, 60));
		Play.key("BACK");
		GameStart.waitFor(() -> Play.top().get() instanceof AccountHomeActivity);
		Play.key("BACK");
		GameStart.waitFor(() -> Play.top().get() == GameStart.activity);
		Play.tap(750, 375);
		Play.tap(750, 375);
		GameStart.waitFor(() -> Play.top().get() instanceof GameInfoActivity);
		assertEquals(128, Play.top().get().getIntent().getIntExtra("id", 0));
		// its 启动 (the game is installed): the launcher's intent for the game, whose running task comes forward
		// with no second start
		TextView play = ((Play.TabsContent) Shadow.extract(((GameInfoActivity) Play.top().get()).getLocalActivityManager()))
				.shown.get().findViewById(R.id.j7_action);
		GameStart.waitFor(() -> "启动".equals(play.getText().toString()));
		play.performClick();
		assertTrue(Play.intents.get(0).filterEquals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()));
		Play.run(500);
		assertTrue("no second MainActivity", Play.top().get() instanceof GameInfoActivity);
		// its 评论 tab; the comment form refuses an empty comment in a toast; 发表: the tab, resumed with its page, reloads
		Play.tap(700, 68);
		CommentDataSource comments = ReflectionHelpers.getField(((Play.TabsContent) Shadow.extract(
				((GameInfoActivity) Play.top().get()).getLocalActivityManager())).shown.get(), "commentSource");
		GameStart.waitFor(() -> comments.getCount() == 10); // its first page
		Play.tap(133, 457);
		GameStart.waitFor(() -> Play.top().get() instanceof GameCommentActivity);
		Play.tap(200, 274);
		assertEquals("评论内容不能为空", Play.toast());
		assertTrue("the toast is drawn near the bottom", Color.luminance(Play.screen().getPixel(400, 450)) < 0.2f);
		Play.tap(400, 190);
		Play.text("新副本很好玩");
		Play.tap(200, 274);
		GameStart.waitFor(() -> Play.top().get() instanceof GameInfoActivity && comments.getCount() == 10
				&& "新副本很好玩".equals(((Comment) comments.getItems().get(0)).content));
		Play.tap(48, 24); // the page's back button
		GameStart.waitFor(() -> Play.top().get() == GameStart.activity);

		// the next start (the stand-ins keep their state; the SDK starts anew from what it stored):
		// the title's other button signs the same account in, with no login screen to fill in; the
		// account has been given a pay password and vouchers meanwhile (the login's reply says so)
		user.payPassword = PlatformServer.md5("pay8888");
		user.balance = 100;
		GameStart.restart();
		MainCanvas again = GameStart.game;
		GameStart.waitFor(() -> again.currentState == 1);
		Play.run(1000);
		Play.tap(537, 220);
		GameStart.waitFor(() -> again.currentState == 7);
		assertEquals(String.valueOf(user.userId), MainCanvas.joy7UserId);
		Play.tap(60, 90); // the game server takes the user and its session: role select
		GameStart.waitFor(() -> again.currentState == 10);
		Object account = ((Map<?, ?>) ReflectionHelpers.getField(Play.gameServer, "accounts")).get(MainCanvas.joy7UserId);
		assertEquals(MainCanvas.joy7Id, ReflectionHelpers.getField(account, "password"));

		// in the game, the main menu's recharge (cell 13): its page shows the signed-in account; the
		// amount is typed in the number form, then the card form's request (84) carries it: the
		// stand-in places the order, which the game hands to the SDK's checkout (message 20,
		// J7GameCenter.enterPay) for that amount
		GameStart.createRole("payer");
		GameStart.waitFor(() -> again.currentState == 25 && GameEngine.player != null && GameEngine.player.tileX == 10);
		Play.run(3000);
		Play.tap(129, 337);
		Play.tap(645, 445);
		GameStart.waitFor(() -> GameEngine.gameState == 33);
		Play.tap(667, 210);
		Play.tap(667, 210);
		GameStart.waitFor(() -> GameEngine.gameState == 4);
		assertEquals(1, GameStart.timesDrawn(GameStart.frameTexts(), MainCanvas.joy7UserId));
		Play.tap(60, 446); // 确定: no amount yet, the number form
		GameStart.waitFor(() -> GameStart.content() != again.getCanvas());
		Play.text("10");
		Play.tap(200, 93);
		GameStart.waitFor(() -> GameStart.content() == again.getCanvas());
		Play.tap(60, 446); // 确定: the card form
		GameStart.waitFor(() -> GameStart.content() != again.getCanvas());
		Play.tap(200, 205);
		GameStart.waitFor(() -> Play.top().get() instanceof CheckStandActivity && Play.windows(Play.top().get()).isEmpty());
		assertEquals(10, Play.top().get().getIntent().getIntExtra("productPrice", 0));
		// 支付 with the pay password: the stand-in answers unpaid, takes nothing, and the game's
		// PayProcessListener reports the failure
		Play.top().get().findViewById(R.id.j7_btn_pay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.j7_edit_input_charge_pw)).setText("pay8888");
		dialog.findViewById(R.id.j7_btn_confirm_dialog).performClick();
		GameStart.waitFor(() -> ShadowToast.showedToast("\u8d2d\u4e70\u5931\u8d25!"));
		assertEquals(100, user.balance);
	}
}
