package com.lorlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
 * The README's jobs, each from MainActivity through the program against the stand-ins, the way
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

	/** The title menu's register form, filled in and confirmed (password pw1234). */
	void register(String name) throws Exception {
		menu(0);
		waitFor(() -> content() != game.getCanvas());
		Play.tap(400, 45);
		Play.text(name);
		Play.tap(400, 110);
		Play.text("pw1234");
		Play.tap(400, 178);
		Play.text("pw1234");
		Play.tap(200, 228);
	}

	@Test
	public void job3_registerThenRoleCreate() throws Exception {
		register("bobby");
		waitFor(() -> game.currentState == 6);
		assertEquals("bobby", game.userName);
	}

	/** A name taken already is refused (注册失败) in a dialog that covers the title, not in the version line's strip. */
	@Test
	public void job3_aTakenNameIsRefusedInADialogOverTheTitle() throws Exception {
		roleMadeBefore("erin", "Erin");
		register("erin");
		waitFor(() -> content() == game.getCanvas() && (Integer) field(game, "errorCode") > 0);
		Play.run(300);
		int cover = Tools.loadImage("/res/pic/cover_480.png").getBitmap().getPixel(100, 100);
		assertNotEquals(cover, Play.screen().getPixel(100, 100));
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

	/** A wrong password: the stand-in refuses the login (155, code 2) in its own words, shown in the 失败 dialog. */
	@Test
	public void job4_aWrongPasswordIsRefusedInTheServersWords() throws Exception {
		roleMadeBefore("dave", "Dave");
		org.robolectric.util.ReflectionHelpers.setField(((java.util.Map<?, ?>) field(Play.gameServer, "accounts")).get("dave"), "password", "other1");
		GameStart.signInToServerList("dave");
		Play.tap(60, 90);
		waitFor(() -> (Integer) field(game, "errorCode") == 4);
		assertTrue(GameStart.frameTexts().contains("\u5bc6\u7801\u9519\u8bef 0"));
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

	/** A role the player made on an earlier start, kept by the stand-in: login (1), create (3) on its game port. */
	static void roleMadeBefore(String user, String role) throws Exception {
		try (java.net.Socket link = new java.net.Socket("127.0.0.1", Play.gameServer.getGamePort())) {
			java.io.OutputStream out = link.getOutputStream();
			out.write(new byte[2]); // the hello
			packetFrame(out, 1, packetText(user), packetText("secret1"));
			packetFrame(out, 3, new byte[] {0}, packetText(role), new byte[] {1, 1});
			java.io.DataInputStream in = new java.io.DataInputStream(link.getInputStream());
			for (int type = 0; type != 103; ) { // until the role is made
				byte[] header = new byte[4];
				in.readFully(header);
				in.skipBytes((header[0] & 255) | (header[1] & 255) << 8);
				type = (header[2] & 255) | (header[3] & 255) << 8;
			}
		}
	}

	/** A string as the game's packets carry it: its byte length (u16), then UTF-16BE. */
	static byte[] packetText(String s) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.DataOutputStream(bytes).writeShort(s.length() * 2);
		new java.io.DataOutputStream(bytes).writeChars(s);
		return bytes.toByteArray();
	}

	/** A frame: u16 length and u16 type, low byte first, then the payload. */
	static void packetFrame(java.io.OutputStream out, int type, byte[]... parts) throws Exception {
		java.io.ByteArrayOutputStream payload = new java.io.ByteArrayOutputStream();
		for (byte[] part : parts) {
			payload.write(part);
		}
		out.write(new byte[] {(byte) payload.size(), (byte) (payload.size() >> 8), (byte) type, 0});
		payload.writeTo(out);
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The stand-in's mark on the user's first role: 1 = to be deleted. */
	static int standInRoleState(String user) throws Exception {
		Object account = ((java.util.Map<?, ?>) field(Play.gameServer, "accounts")).get(user);
		return (Byte) field(((java.util.List<?>) field(account, "roles")).get(0), "state");
	}

	@Test
	public void job5_aRoleIsDeletedThenUndeletedFromTheRoleList() throws Exception {
		roleMadeBefore("carol", "Old");
		GameStart.signInToServerList("carol");
		Play.tap(60, 90);
		waitFor(() -> game.currentState == 10 && (Integer) field(game, "roleCount") == 1);
		Play.run(300);
		// the slots are outlined, not filled over the role's name: inside the first, the panel as beside it,
		// but for the role's figure (its body, as the hero's on the map) standing in the slot's middle
		android.graphics.Bitmap screen = Play.screen();
		assertEquals(screen.getPixel(60, 240), screen.getPixel(130, 240));
		assertNotEquals(screen.getPixel(130, 240), screen.getPixel(201, 210));
		Object slot = ((Object[]) field(game, "cachedIcons"))[0];
		Play.tap(745, 446); // the right soft key: the role's menu
		Play.tap(740, 370); // its first entry, 删除角色
		waitFor(() -> (Integer) field(game, "errorCode") == 12); // the stand-in's answer in a dialog
		assertEquals(1, standInRoleState("carol"));
		assertEquals((byte) 1, field(slot, "state"));
		Play.tap(190, 386); // the dialog's 确定
		waitFor(() -> (Integer) field(game, "errorCode") <= 0);
		Play.tap(745, 446);
		Play.tap(740, 370); // now 取消删除
		waitFor(() -> standInRoleState("carol") == 0);
		assertEquals((byte) 0, field(slot, "state"));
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

	/** The role made, in the game: it stands on its start tile (10, 12), the map loaded. */
	void onTheMap(String role) throws Exception {
		signInToServerList();
		createRole(role);
		waitFor(() -> game.currentState == 25 && GameEngine.player != null && GameEngine.player.tileX == 10);
		Play.run(3000);
	}

	@Test
	public void job6_aTapWalksATapOnAnNpcTalksToItAndTheHudHidesTheOthers() throws Exception {
		onTheMap("Walker");
		// no monster on the way
		((java.util.Properties) field(Play.gameServer, "world")).setProperty("battle.steps", "1000");
		GameEngine engine = (GameEngine) field(game, "gameContext");
		GameStart.tapTile(12, 12); // (400, 240) while the view shows tiles from (0, 5)
		waitFor(() -> GameEngine.player.tileX == 12 && GameEngine.player.tileY == 12);
		GameStart.tapTile(12, 10); // world.txt's 村长: the hero walks up to it and talks (12)
		waitFor(() -> GameEngine.player.tileY == 11);
		Object elder = ((Object[]) field(engine, "gridEntries"))[0];
		assertEquals(1001, field(elder, "id"));
		waitFor(() -> field(elder, "speech") != null);
		assertEquals("\u5e74\u8f7b\u4eba\uff0c\u6751\u53e3\u7684\u91ce\u72fc\u53c8\u51fa\u6765\u4f24\u4eba\u4e86\u3002", field(elder, "speech"));
		// the HUD's button on the right (frame 20): the other players are hidden, the stand-in keeps it (82)
		Play.tap(775, 295);
		waitFor(() -> engine.active && Integer.valueOf(3).equals(standInSetting(82)));
		waitFor(() -> !(Boolean) field(engine, "fullStateFlagB")); // its sweep has come round
		Play.tap(775, 295);
		waitFor(() -> !engine.active && Integer.valueOf(0).equals(standInSetting(82)));
	}

	/** A setting the stand-in keeps for the first role of alice (145: type, value). */
	static Object standInSetting(int type) throws Exception {
		Object account = ((java.util.Map<?, ?>) field(Play.gameServer, "accounts")).get("alice");
		return ((java.util.Map<?, ?>) field(((java.util.List<?>) field(account, "roles")).get(0), "settings")).get(type);
	}

	/**
	 * The main menu's auto settings: 自动寻怪 is kept at the stand-in (145: 25, 1), and outside the village the hero patrols;
	 * the settings reopened and closed (返回) while a step of the hero is under way, the patrol goes on at its pace.
	 */
	@Test
	public void job6_theAutoSeekPatrolsTheMap() throws Exception {
		// new roles start outside the village (map 2): the auto seek does not run in the village, map 1
		((java.util.Properties) field(Play.gameServer, "world")).setProperty("start.map", "2");
		((java.util.Properties) field(Play.gameServer, "world")).setProperty("battle.steps", "1000");
		onTheMap("Patrol");
		GameEngine engine = (GameEngine) field(game, "gameContext");
		// the auto settings (state 15): the main menu's cell 3 (column 0, row 3), marked, then opened
		Play.tap(645, 445);
		waitFor(() -> GameEngine.gameState == 33);
		Play.tap(133, 360);
		Play.tap(133, 360);
		waitFor(() -> GameEngine.gameState == 15);
		Play.tap(Tools.padX + 1, Tools.padY + Tools.lineGap + 1); // its second tab
		Play.tap(Tools.titleW + 1, Tools.subX + Tools.rowSize + 1); // 自动寻怪
		Play.tap(54, 446); // 确定 (its key MENU): asks the stand-in (154), which agrees
		waitFor(() -> engine.autoSeekOn && GameEngine.gameState == 0);
		waitFor(() -> GameEngine.player.tileX != 10 || GameEngine.player.tileY != 12 || GameEngine.gameState == 5);
		assertEquals(Integer.valueOf(1), standInSetting(25));
		// the open panels hold the hero's step; 返回 sends the auto seek again (sendToggle(true))
		boolean midStep;
		do {
			GameStart.answerReminder();
			Play.hold(645, 445, 500); // held: the map reads a touch only in the frames between the hero's steps
			waitFor(() -> GameEngine.gameState == 33);
			Play.tap(133, 360);
			Play.tap(133, 360);
			waitFor(() -> GameEngine.gameState == 15);
			midStep = GameEngine.player.moveSteps > 0;
			Play.tap(745, 446);
			waitFor(() -> GameEngine.gameState == 0);
		} while (!midStep);
		// that step ends, then the hero is a tile on within the frames a tile takes (12 at 8 pixels each 3)
		waitFor(() -> GameEngine.player.moveSteps == 0);
		int frame = engine.frame, x = GameEngine.player.tileX, y = GameEngine.player.tileY;
		waitFor(() -> GameEngine.player.tileX != x || GameEngine.player.tileY != y);
		assertTrue(engine.frame - frame < 30);
	}
}
