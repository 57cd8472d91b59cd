package com.lorlazo;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import gameserver.GameServer;

import org.robolectric.util.ReflectionHelpers;

import unnamed.Camera;
import unnamed.GameEngine;
import unnamed.GameView;
import unnamed.Graphics;
import unnamed.MainCanvas;
import unnamed.Navigator;

/**
 * The start the job tests share, as Play drives it: the stand-ins on free ports, MainActivity, and
 * the taps and text of play.txt from the title to the map. A test class using it runs in a sandbox of
 * its own, with Play's screen: @GraphicsMode(NATIVE) and
 * {@code @Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class, instrumentedPackages = "fileserver")};
 * a class that opens a tab page (the SDK's game page) adds Play.Tabs, TabsHost, TabsSpec and TabsContent to the shadows,
 * one that opens a popup window Play.Popup and ListPopup.
 */
public class GameStart {
	public static MainActivity activity;
	/** The game's canvas, on screen once the splash is gone. */
	public static MainCanvas game;

	/** The stand-ins, then MainActivity, until the midlet shows its canvas. */
	public static void start() throws Exception {
		start(null);
	}

	/** As start(), as channel adCode (modao.txt's ad_code) when it isn't null. */
	public static void start(String adCode) throws Exception {
		started(Play.start(true, adCode));
	}

	/** A second start (Play's restart): the app ends, and MainActivity starts again on the same data and stand-ins. */
	public static void restart() throws Exception {
		started(Play.restart());
	}

	static void started(MainActivity main) throws Exception {
		activity = main;
		assertTrue("the splash shows first", content() instanceof ImageView);
		// until StartupThread has made the midlet, the activity's handler drops what is sent to it (MainMidlet.sendPayNum's 20)
		waitFor(() -> MainActivity.getMidlet(activity) != null
				&& Navigator.getInstance(MainActivity.getMidlet(activity)).getCurrent() != null);
		game = (MainCanvas) Navigator.getInstance(MainActivity.getMidlet(activity)).getCurrent();
	}

	public static void stop() throws Exception {
		if (game != null) game.stopThread();
		game = null;
		Play.stopStandIns();
	}

	/** Lets the game run until done holds (up to 30 s). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			Play.run(50);
		}
		assertTrue("timed out", done.call());
	}

	public static Object content() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The title's account box, the sign-in form, start: the server list. */
	public static void signInToServerList(String user) throws Exception {
		waitFor(() -> game.currentState == 1);
		Play.run(1000);
		Play.tap(400, 197);
		waitFor(() -> content() != game.getCanvas());
		Play.text(user);
		Play.tap(400, 130);
		Play.text("secret1");
		Play.tap(200, 182);
		waitFor(() -> content() == game.getCanvas() && user.equals(game.userName));
		Play.tap(400, 329);
		waitFor(() -> game.currentState == 7);
	}

	/** From the server list: the first server, role create, 创建: the name form. */
	public static void toNameForm() throws Exception {
		Play.tap(60, 90);
		waitFor(() -> game.currentState == 10);
		Play.tap(60, 443);
		waitFor(() -> game.currentState == 6);
		Play.tap(60, 443);
		waitFor(() -> content() != game.getCanvas());
	}

	public static void createRole(String name) throws Exception {
		toNameForm();
		Play.text(name);
		Play.tap(200, 114);
	}

	/**
	 * Start (the stand-in's world.txt changed by these keys and values), sign in, create the role:
	 * it stands on world.txt's start tile, the map loaded; then a tap on the pad's centre, which
	 * moves nothing, ends the touch the name form took over from the map.
	 */
	public static void toTheMap(String user, String role, String... worldChanges) throws Exception {
		start();
		java.lang.reflect.Field field = GameServer.class.getDeclaredField("world");
		field.setAccessible(true);
		Properties world = (Properties) field.get(Play.gameServer);
		for (int i = 0; i < worldChanges.length; i += 2) {
			world.setProperty(worldChanges[i], worldChanges[i + 1]);
		}
		signInToServerList(user);
		createRole(role);
		waitFor(() -> game.currentState == 25 && GameEngine.player != null && GameEngine.player.tileX == 10);
		Play.run(3000);
		Play.tap(129, 337);
	}

	/** A tap on the map's tile (x, y), where the view (32 pixels a tile) shows it now. */
	public static void tapTile(int x, int y) throws Exception {
		Camera view = (Camera) ReflectionHelpers.getField(ReflectionHelpers.getField(game, "gameContext"), "mapView");
		Play.tap((x - view.getTileX()) * 32 + 16, (y - view.getTileY()) * 32 + 16);
	}

	/** The main task's reminder (after 30 s on the map with a task) holds the input: 再等等, when it is up. */
	public static void answerReminder() throws Exception {
		if (((Number) ReflectionHelpers.getField(ReflectionHelpers.getField(game, "gameContext"), "pendingAction")).intValue() == 2) {
			Play.tap(606, 386);
		}
	}

	/**
	 * Walks up and down with the pad until the stand-in's monsters meet the hero (state 5, every battle.steps tiles):
	 * up from the start row (12) or below it, else down, clear of the map's top row. A pad held past half a second
	 * walks on toward where the last touch was let go, so a tap at the same point comes first.
	 */
	public static void meetMonster() throws Exception {
		for (int i = 0; i < 20 && GameEngine.gameState != 5; i++) {
			answerReminder();
			int y = GameEngine.player.tileY >= 12 ? 290 : 385;
			Play.tap(129, y);
			Play.hold(129, y, 1500);
		}
		waitFor(() -> GameEngine.gameState == 5);
	}

	public static void run(long ms) throws Exception {
		Play.run(ms);
	}

	public static void tap(int x, int y) throws Exception {
		Play.tap(x, y);
	}

	public static void hold(int x, int y, long ms) throws Exception {
		Play.hold(x, y, ms);
	}

	public static void key(String name) throws Exception {
		Play.key(name);
	}

	public static void text(String s) throws Exception {
		Play.text(s);
	}

	/** The running stand-in game server. */
	public static GameServer server() {
		return Play.gameServer;
	}

	private static List<String> drawing;
	private static volatile List<String> lastFrame;

	/**
	 * The texts of the last whole frame on screen, each as "text colour" (hex rgb; a bordered text
	 * is its colour once and black four times): the screen's Graphics records them from the first call.
	 */
	public static List<String> frameTexts() throws Exception {
		GameView view = (GameView) game.getCanvas();
		if (!(view.renderer instanceof Recorder)) {
			drawing = null;
			view.renderer = new Recorder();
		}
		// a frame begun after the call
		for (int i = 0; i < 2; i++) {
			lastFrame = null;
			waitFor(() -> lastFrame != null);
		}
		return lastFrame;
	}

	/** How many times a frame (frameTexts) drew this text in a colour, not black (a bordered text once). */
	public static int timesDrawn(List<String> frame, String text) {
		int times = 0;
		for (String drawn : frame) {
			if (drawn.startsWith(text + " ") && !drawn.endsWith(" 0")) {
				times++;
			}
		}
		return times;
	}

	private static class Recorder extends Graphics {
		Recorder() {
			super(new Canvas());
		}

		@Override
		public void setCanvas(Canvas canvas) {
			// a frame begins: the one before is whole
			if (drawing != null) {
				lastFrame = drawing;
			}
			drawing = new ArrayList<String>();
			super.setCanvas(canvas);
		}

		@Override
		public void drawString(String text, int x, int y, int anchor) {
			drawing.add(text + " " + Integer.toHexString(getColor()));
			super.drawString(text, x, y, anchor);
		}
	}

	/** What the screen shows. */
	public static Bitmap screen() {
		return Play.screen();
	}
}
