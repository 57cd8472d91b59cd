package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameFixture.field;

import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The social jobs on the map against the stand-in server, with a second player (a bare link) on
 * the same map: the nearby players and their actions, another player's details and the team
 * (job 11); the tasks, accepted and on offer, their detail and the walk to them (job 12); the
 * chat: incoming channel text, the battle phrases, mail to a player and to the GM (job 13).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest {
    private static final int OK = 65536;
    private static final int UP = 4096;
    private static final int DOWN = 32768;
    private static final int RIGHT = 16384;
    private static final int MENU = 131072;

    private final GameFixture fixture = new GameFixture();
    private final byte[] buffer = fixture.buffer;
    private NetClient otherLink;
    private RecordingCanvas canvas;
    private RecordingCanvas other;
    private GameEngine game;

    /** The next packet of this type to the bare link, skipping the others. */
    private static PacketReader awaitType(RecordingCanvas on, int type) throws Exception {
        while (true) {
            Object item = on.next();
            if (item instanceof Object[] && (Integer) ((Object[]) item)[0] == type) {
                return (PacketReader) ((Object[]) item)[1];
            }
        }
    }

    /** The next channel line (26) of this channel to the bare link, its channel byte read. */
    private static PacketReader awaitChannel(RecordingCanvas on, int channel) throws Exception {
        while (true) {
            PacketReader line = awaitType(on, 26);
            if (line.readByte() == channel) {
                return line;
            }
        }
    }

    /** Frames of the game: the packets that came, the input (event for the first frame), the drawing. */
    private void frames(int count, int event) throws Exception {
        fixture.frames(count, event);
    }

    @Before
    public void setUp() throws Exception {
        if (PlayerManager.instance != null) {
            PlayerManager.instance.release();
        }
        fixture.start();
        // the panel geometry MainCanvas.initCanvas sets up at start
        Tools.initScreenData();
        other = new RecordingCanvas();
        canvas = fixture.canvas = new RecordingCanvas();
        // the forms (chat, mail) are shown through the midlet, as MainMidlet's canvas is
        canvas.midlet = (util.MainMidlet) fixture.midlet;
        // the other player stands on map 1 first
        fixture.signUpAndEnter(other, "friend", "buddy");
        otherLink = (NetClient) field(MainCanvas.class, other, "connection");
        otherLink.dispatch(80, buffer, 0);
        awaitType(other, 10);
        // the canvas's game, as MainCanvas.onLoginResponse makes it
        fixture.play(fixture.signUpAndEnter(canvas, "tester", "hero"));
        game = fixture.game;
    }

    @After
    public void tearDown() throws Exception {
        if (PlayerManager.instance != null) {
            PlayerManager.instance.release();
        }
        otherLink.stop();
        fixture.stop();
    }

    @Test
    public void nearbyPlayerIsAskedAndLookedUpAndTheyTeamUp() throws Exception {
        // the player met on the map is asked for (34) and stands loaded with its name
        int buddyId = buddy().playerId;

        // OK with no NPC beside the hero: the nearby players (35), then 切磋武功 (the first
        // action): the other player is asked to a duel (33)
        frames(3, OK);
        assertEquals(10, GameEngine.gameState);
        frames(1, OK);
        frames(3, OK);
        assertEquals(0, GameEngine.gameState);
        PacketReader duel = awaitType(other, 33);
        assertEquals(1, duel.readByte());
        assertEquals(GameEngine.getPlayer().playerId, duel.readInt());

        // again, then 信息查询 (the last action): the player's details (201, state 18)
        frames(3, OK);
        frames(1, OK);
        frames(1, UP);
        frames(5, OK);
        assertEquals(18, GameEngine.gameState);
        PlayerInfoPanel info = (PlayerInfoPanel) field(GameEngine.class, game, "chatPanel");
        assertEquals("buddy", field(PlayerInfoPanel.class, info, "name"));
        assertEquals(buddyId, info.getPlayerId());
        frames(3, 262144);
        assertEquals(0, GameEngine.gameState);

        // the main menu's team cell: the hero's team (29 action 8, state 7)
        frames(1, MENU);
        assertEquals(33, GameEngine.gameState);
        frames(1, DOWN);
        frames(5, OK);
        assertEquals(7, GameEngine.gameState);
        // its invite tab (the third, a touch): the players here without a team (29 action 7);
        // the first one's first option, 邀请加入, invites it (the other player gets 29 action 6)
        touch(Tools.padX + 1, Tools.padY + Tools.lineGap * 2 + 1);
        frames(5, 0);
        frames(1, OK);
        frames(3, OK);
        assertEquals(0, GameEngine.gameState);
        PacketReader invite = awaitType(other, 29);
        assertEquals(6, invite.readByte());
        assertEquals(GameEngine.getPlayer().playerId, invite.readInt());
        assertEquals("hero", invite.readString());

        // the other player invites the hero back (29 action 6): yes to the prompt makes the team,
        // which the team panel reads (29 action 8)
        buffer[0] = 5;
        Tools.writeInt(buffer, 1, GameEngine.getPlayer().playerId);
        otherLink.dispatch(29, buffer, 5);
        frames(5, 0);
        frames(5, OK);
        TeamMember[] team = (TeamMember[]) field(TeamPanel.class, field(GameEngine.class, game, "bagPanel"), "members");
        assertEquals(2, team.length);
        assertEquals("buddy", team[0].name);
        assertEquals("hero", team[1].name);
    }

    /** The other player as the hero sees it on the map, once its look (34) has come. */
    private CharSlot buddy() throws Exception {
        for (int wait = 0; wait < 20; wait++) {
            frames(5, 0);
            for (java.util.Enumeration<?> e = PlayerManager.getInstance(game).players.elements(); e.hasMoreElements();) {
                CharSlot slot = (CharSlot) e.nextElement();
                if (slot.loaded && "buddy".equals(slot.name)) {
                    return slot;
                }
            }
        }
        throw new AssertionError("the other player never loaded");
    }

    /** A touch at (x, y), where the panels' hit-tests (MainCanvas.isTouchInside) look for it. */
    private void touch(int x, int y) throws Exception {
        Field touchX = MainCanvas.class.getDeclaredField("lastTouchX");
        Field touchY = MainCanvas.class.getDeclaredField("hoverZone");
        touchX.setAccessible(true);
        touchY.setAccessible(true);
        touchX.set(canvas, x);
        touchY.set(canvas, y);
    }

    /** Types text into a form's text field and presses one of its commands. */
    private static void fillAndPress(Object form, Class<?> type, String input, String text, String command) throws Exception {
        ((TextInput) field(type, form, input)).setText(text);
        ((CommandListener) form).onCommand((MenuCommand) field(type, form, command), (CommandMenu) form);
    }

    /** The main menu (left soft key) and its tasks cell (12: column 3, row 0): the task panel. */
    private void openTasks() throws Exception {
        frames(1, MENU);
        frames(1, RIGHT);
        frames(1, RIGHT);
        frames(1, RIGHT);
        frames(3, OK);
        assertEquals(11, GameEngine.gameState);
    }

    @Test
    public void tasksAcceptedAndOnOfferLeadTheHeroToThem() throws Exception {
        PlayerData hero = GameEngine.getPlayer();
        assertEquals(1, hero.getTaskCount());

        // the accepted task's detail (38), then OK walks to its target, [n1,12,10]
        openTasks();
        frames(5, OK);
        assertTrue(hero.getTask(0).isLoaded());
        assertEquals("\u6751\u957f\u5728\u6751\u53e3\u7b49\u4f60", hero.getTask(0).getDesc());
        frames(3, OK);
        assertEquals(0, GameEngine.gameState);
        assertEquals(1, field(GameEngine.class, game, "targetX"));
        assertEquals(12, field(GameEngine.class, game, "savedX"));
        assertEquals(10, field(GameEngine.class, game, "savedY"));

        // the second tab (a touch): the tasks on offer (89); OK walks to where the first is taken
        openTasks();
        touch(Tools.padX + 1, Tools.padY + Tools.lineGap + 1);
        frames(5, 0);
        TaskMenu tasks = (TaskMenu) field(GameEngine.class, game, "taskPanel");
        assertEquals(1, tasks.tabIndex);
        assertEquals(6, field(TaskMenu.class, tasks, "state"));
        frames(3, OK);
        assertEquals(0, GameEngine.gameState);
        assertEquals(2, field(GameEngine.class, game, "targetX"));
        assertEquals(5, field(GameEngine.class, game, "savedX"));
        assertEquals(5, field(GameEngine.class, game, "savedY"));
    }

    @Test
    public void channelTextPhrasesAndMailGoThroughTheStandIn() throws Exception {
        CharSlot buddy = buddy();
        int heroId = GameEngine.getPlayer().playerId;

        // the other player speaks in the scene (26, channel 2): a line in the log, a bubble over it
        buffer[0] = 2;
        otherLink.dispatch(26, buffer, fixture.putString(1, "hello"));
        frames(5, 0);
        assertEquals("hello", buddy.chatText);
        Inventory log = (Inventory) field(GameEngine.class, game, "battleHandler");
        assertTrue(((java.util.Vector<?>) field(Inventory.class, log, "lines")).contains("[buddy]hello"));

        // 发送信件 (the 7th action of a nearby player) opens the mail form; sent, it reaches them
        frames(3, OK);
        frames(1, OK);
        frames(1, UP);
        frames(1, UP);
        frames(3, OK);
        Navigator screens = Navigator.getInstance(canvas.midlet);
        MailWindow mail = (MailWindow) screens.getCurrent();
        assertEquals(buddy.playerId, mail.getRecipientId());
        fillAndPress(mail, MailWindow.class, "recipientInput", "see you", "sendButton");
        assertEquals(canvas, screens.getCurrent());
        PacketReader line = awaitChannel(other, 3);
        assertEquals(heroId, line.readInt());
        assertEquals("hero", line.readString());
        assertEquals("see you", line.readString());

        // the battle's mail button (GameEngine.openMail) is the form to the GM: the stand-in keeps it
        GameEngine.paused = true;
        game.openMail();
        fillAndPress(screens.getCurrent(), MailWindow.class, "recipientInput", "help", "sendButton");
        for (int wait = 0; wait < 50 && fixture.server.getFeedback().isEmpty(); wait++) {
            Thread.sleep(20);
        }
        assertTrue(fixture.server.getFeedback().get(0).endsWith("$$$help"));
        GameEngine.paused = false;

        // in a battle the chat button opens the phrases; the one picked goes out on channel 5
        BattleScreen battle = fixture.meetMonster();
        for (int wait = 0; wait < 200 && !(battle.battleState == 3 && (Byte) field(BattleScreen.class, battle, "menuState") == 1); wait++) {
            frames(1, 0);
        }
        // the chat button (command button 10), where BattleScreen.isButtonPressed looks for it
        canvas.onPointerPressed(10 % 2 * BattleScreen.hudOffsets[2] + BattleScreen.hudOffsets[0] + 10,
                10 / 2 * BattleScreen.hudOffsets[3] + BattleScreen.hudOffsets[1] + 10);
        frames(1, 0);
        ChatPanel phrases = (ChatPanel) screens.getCurrent();
        fillAndPress(phrases, ChatPanel.class, "inputField", "", "sendButton");
        PacketReader said = awaitChannel(other, 5);
        assertEquals(heroId, said.readInt());
        said.readString();
        assertEquals("\u5feb\u70b9", said.readString());
    }
}
