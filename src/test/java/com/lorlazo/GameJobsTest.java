package com.lorlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GameEngine;
import unnamed.MainCanvas;
import unnamed.Tools;

/**
 * Issue 14's jobs, each from MainActivity through the program against the stand-ins, the way
 * Play drives it (taps and text at the same places as play.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (instrumentedPackages makes its key differ): the game keeps its state in
// statics, one process a start, so these starts neither leave it to other classes nor take theirs.
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class, instrumentedPackages = "fileserver")
public class GameJobsTest {
	MainActivity activity;
	MainCanvas game;

	@Before
	public void setUp() throws Exception {
		GameStart.start();
		activity = GameStart.activity;
		game = GameStart.game;
	}

	@After
	public void tearDown() throws Exception {
		GameStart.stop();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		GameStart.waitFor(done);
	}

	Object content() {
		return GameStart.content();
	}

	void signInToServerList() throws Exception {
		GameStart.signInToServerList("alice");
	}

	void toNameForm() throws Exception {
		GameStart.toNameForm();
	}

	void createRole(String name) throws Exception {
		GameStart.createRole(name);
	}

	@Test
	public void job1_splashThenResourceCheckThenTitle() throws Exception {
		waitFor(() -> game.currentState == 1);
		assertSame(game.getCanvas(), content());
		assertTrue("resources copied", new File(activity.getFilesDir(), "md5.txt").exists());
		Play.run(300);
		int cover = Tools.loadImage("/res/pic/cover_480.png").getBitmap().getPixel(100, 100);
		assertEquals("the title's cover is on screen", cover, Play.screen().getPixel(100, 100));
	}

	/** A title menu entry (0 = register, 1 = about): the first tap selects it, the second opens it. */
	void menu(int entry) throws Exception {
		waitFor(() -> game.currentState == 1);
		Play.run(1000);
		Play.tap(750, 283 + 46 * entry);
		Play.tap(750, 283 + 46 * entry);
	}

	@Test
	public void job3_registerThenRoleCreate() throws Exception {
		menu(0);
		waitFor(() -> content() != game.getCanvas());
		Play.tap(400, 45);
		Play.text("bobby");
		Play.tap(400, 110);
		Play.text("pw1234");
		Play.tap(400, 178);
		Play.text("pw1234");
		Play.tap(200, 228);
		waitFor(() -> game.currentState == 6);
		assertEquals("bobby", game.userName);
	}

	@Test
	public void job3_about() throws Exception {
		menu(1);
		waitFor(() -> game.currentState == 3);
	}

	@Test
	public void job4_serverListAndServerChoice() throws Exception {
		signInToServerList();
		Object servers = MainCanvas.class.getField("serverList").get(game);
		assertEquals("the stand-in's one server", 1, java.lang.reflect.Array.getLength(servers));
		Play.tap(60, 90);
		waitFor(() -> game.currentState == 10);
	}

	@Test
	public void job5_anEmptyNameIsRefusedThenTheRoleIsCreatedAndEntersTheGame() throws Exception {
		signInToServerList();
		toNameForm();
		Play.tap(200, 114);
		Play.run(500);
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertTrue("an empty name is refused", refusal != null && refusal.isShowing());
		assertEquals(6, game.currentState);
		Play.tap(560, 292); // the dialog's 确定
		waitFor(() -> !refusal.isShowing());
		Play.text("Hero");
		Play.tap(200, 114);
		waitFor(() -> game.currentState == 25);
		assertEquals("Hero", GameEngine.player.name);
	}

	@Test
	public void job6_enterGameThenWalkWithThePad() throws Exception {
		signInToServerList();
		createRole("Walker");
		waitFor(() -> game.currentState == 25 && GameEngine.player != null && GameEngine.player.tileX == 10);
		assertEquals("the map screen", 0, GameEngine.gameState);
		assertEquals("world.txt's start tile", 12, GameEngine.player.tileY);
		Play.run(3000); // the map loads
		Play.hold(129, 290, 2000); // the pad's upper half
		waitFor(() -> GameEngine.player.tileY < 12);
	}
}
