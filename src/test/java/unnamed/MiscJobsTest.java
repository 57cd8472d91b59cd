package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static unnamed.GameFixture.field;
import static unnamed.GameFixture.setField;

import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import util.MainMidlet;

/**
 * Jobs 14-18 of the running game against the stand-in server: chests, activities, the daily
 * to-do and login reward, auto settings and attribute points; the panels server packets open;
 * recharge; music and the saved user; quitting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscJobsTest {
    private final GameFixture fixture = new GameFixture();
    private RecordingCanvas canvas;
    private GameEngine game;
    private MainMidlet midlet;
    private int roleId;

    @After
    public void tearDown() throws Exception {
        fixture.stop();
    }

    /** Signs in, creates a role and enters the game as EnterGameTest does; the hero stands on map 1. */
    private void enterGame(String... worldChanges) throws Exception {
        fixture.start(worldChanges);
        midlet = (MainMidlet) fixture.midlet;
        Tools.initScreenData();
        // no game loop (a MainActivity start of an earlier test) and no touch left over
        if (MainCanvas.getInstance() != null) {
            MainCanvas.getInstance().stopThread();
        }
        BaseCanvas.touchState = 0;
        BaseCanvas.touchX = BaseCanvas.touchY = -1;
        BaseCanvas.pressX = BaseCanvas.pressY = BaseCanvas.releaseX = BaseCanvas.releaseY = -1;
        login();
        roleId = fixture.createRole(fixture.link, canvas, "hero");
        enter();
    }

    /** A new link to the stand-in, signed in as tester. */
    private void login() throws Exception {
        if (fixture.link != null) {
            fixture.link.stop();
        }
        canvas = fixture.canvas = new RecordingCanvas();
        canvas.midlet = midlet;
        setField(MainMidlet.class, midlet, "game", canvas);
        fixture.link = fixture.connect(canvas);
        fixture.login(fixture.link, canvas, "tester");
    }

    /** Enters the game with the role: the loading frames until the hero stands on the map. */
    private void enter() throws Exception {
        fixture.play(fixture.enter(fixture.link, canvas, roleId));
        game = fixture.game;
    }

    /** Runs frames as MainCanvas does: the packets that came, the update with this input, the draw. */
    private void frames(int count, int eventCode) throws Exception {
        fixture.frames(count, eventCode);
    }

    private int gameState() throws Exception {
        return (Integer) field(GameEngine.class, game, "gameState");
    }

    /** 18: the back key on the map asks whether to quit; yes stops the game for the resource check. */
    @Test
    public void quittingAsksThenReturnsToTheResourceCheck() throws Exception {
        enterGame();
        frames(2, 262144);
        assertEquals("", canvas.bannerText);
        frames(2, 65536);
        assertEquals(-2, canvas.currentState);
        assertEquals("\u68c0\u67e5\u8d44\u6e90\u4e2d...", canvas.bannerText);
    }

    /** 14: the newbie chest of a new role turns into its item; key 9 opens the chest window that tells it. */
    @Test
    public void theNewbieChestTellsWhatItHeld() throws Exception {
        enterGame();
        Item held = GameEngine.player.getBagItem(4);
        assertEquals(1, held.id);
        assertEquals(10, game.chestItems[1]);
        frames(1, 512);
        assertEquals(23, gameState());
        assertEquals(held.template.name, game.battleScene.chestName);
        frames(1, 65536);
        assertEquals(0, gameState());
        assertFalse(GameEngine.player.loadReady);
    }

    /** 14: the day's chest: nine closed chests, the pick gives the row the server held back. */
    @Test
    public void theDailyChestPickGivesTheHeldBackRow() throws Exception {
        enterGame("start.bag", "0:1:5");
        assertEquals(615, GameEngine.player.getBagItem(1).id);
        frames(1, 512);
        assertEquals(23, gameState());
        assertEquals(0, game.chestIndex);
        int[] row = game.chestData[0].clone();
        frames(1, 16384);
        frames(10, 65536);
        assertEquals(1, game.chestIndex);
        assertEquals(row[1], game.battleScene.slotData[1][1]);
        if (row[0] == 1) {
            assertEquals(row[1], GameEngine.player.getBagItem(1).id);
        } else {
            assertNull(GameEngine.player.getBagItem(1));
            assertEquals(row[1], GameEngine.player.exp);
        }
        frames(1, 65536);
        assertEquals(0, gameState());
        assertFalse(GameEngine.player.loadReady);
        assertNull(game.chestData);
    }

    /** A tap on a row of a list (press: the list marks the row; release inside it) for the next frame. */
    private static void tapRow(ListBox list, int row) {
        int y = list.y + row * list.height + 1;
        list.handleClick(list.x + 1, y);
        BaseCanvas.touchState = 1;
        BaseCanvas.releaseX = list.x + 1;
        BaseCanvas.releaseY = y;
    }

    /** A tap at x, y for the next frame's hit tests. */
    private void tap(int x, int y) throws Exception {
        setField(MainCanvas.class, canvas, "lastTouchX", x);
        setField(MainCanvas.class, canvas, "hoverZone", y);
    }

    /**
     * 14: quitting from level 20 offers the day's to-do list (171 sub 1, today's activities); its
     * second tab shows the login reward (171 sub 2), whose button takes the day's gift (sub 3).
     */
    @Test
    public void theQuitQuestionLeadsToTheToDoListAndTheLoginGift() throws Exception {
        enterGame();
        GameEngine.player.level = 20;
        frames(1, 262144);
        tapRow(DialogPanel.getInstance().scrollList, 1);
        frames(1, 0);
        BaseCanvas.touchState = 0;
        frames(10, 0);
        assertEquals(37, gameState());
        ExitPanel panel = (ExitPanel) field(GameEngine.class, game, "eventScreen");
        assertEquals(2, panel.items.length);
        assertEquals(1, panel.items[0].action.waypointX);
        tap(Tools.padX, Tools.padY + Tools.lineGap);
        frames(10, 0);
        assertEquals(1, panel.selected);
        assertEquals(1, panel.currentDay);
        assertEquals(0, panel.rewardState);
        tap(Tools.buttonW, Tools.buttonX + Tools.rowSize);
        frames(10, 0);
        assertEquals(1, panel.rewardState);
        assertEquals(1, GameEngine.player.getBagItem(14).id);
    }

    /**
     * 14: the activity list of a day (152, as the HUD's activity button and the panel's day tabs
     * ask for it; the button's hit area is not drawn, so the request is sent here).
     */
    @Test
    public void activitiesOfTheDayAreListed() throws Exception {
        enterGame();
        game.sendQueryActivity(2);
        frames(10, 0);
        assertEquals(32, gameState());
        ActivityPanel panel = (ActivityPanel) field(GameEngine.class, game, "confirmDialog");
        assertEquals(2, field(ActivityPanel.class, panel, "selectedIndex"));
        assertEquals(1, ((Object[]) field(ActivityPanel.class, panel, "entries")).length);
    }

    /**
     * 16: the recharge page's confirm opens the card form (sendTick -> openModifyPage); its OK sends
     * the card's number and password (84), which the stand-in's billing refuses (84 with 0).
     */
    @Test
    public void aCardRechargeGoesOutAndIsRefused() throws Exception {
        enterGame();
        Method open = GameEngine.class.getDeclaredMethod("enterCharge");
        open.setAccessible(true);
        open.invoke(game);
        frames(1, 65536);
        RechargeDialog form = (RechargeDialog) field(MainCanvas.class, canvas, "modifyPage");
        form.cardInput.setText("1234567890");
        form.pwdInput.setText("12345678");
        form.onCommand(form.okButton, form);
        frames(10, 0);
        ChargePanel page = (ChargePanel) field(GameEngine.class, game, "chargePanel");
        assertTrue(page.dialogOpen);
        assertEquals(4, gameState());
    }

    /**
     * 14: the auto settings (state 15; no opener of the panel survives, so the test opens it): a
     * refill switch and an auto option go to the stand-in (145), which gives them back on the next
     * entry (145 -> handleSeekSettings).
     */
    @Test
    public void autoSettingsAreKeptForTheNextEntry() throws Exception {
        enterGame();
        AutoSettingPanel.playerHpLimit = 60;
        setField(GameEngine.class, game, "friendsScreen", new AutoSettingPanel(game));
        setField(GameEngine.class, game, "gameState", 15);
        tap(Tools.titleW, Tools.subX);
        frames(2, 0);
        assertTrue(AutoSettingPanel.playerHpEnabled);
        frames(1, 262144);
        assertEquals(0, gameState());
        AutoSettingPanel.playerHpEnabled = false;
        AutoSettingPanel.playerHpLimit = 0;
        login();
        enter();
        assertTrue(AutoSettingPanel.playerHpEnabled);
        assertEquals(60, AutoSettingPanel.playerHpLimit);
    }

    /**
     * 14: the level-up to 30 (a won battle: the stand-in's encounter, auto fight) offers the point
     * assignment on the map (state 24); 自动配点 and its confirmation spend the free points at the
     * stand-in (18), which answers the points left (41, 42).
     */
    @Test
    public void theLevelUpToThirtyOffersThePointAssignment() throws Exception {
        enterGame("start.level", "29", "start.exp", "2899");
        BattleScreen battle = fixture.meetMonster();
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end && gameState() == 5) {
            if (battle.battleState == 3 && (Byte) field(BattleScreen.class, battle, "menuState") == 1) {
                // the auto-fight button (index 9 of the command menu)
                int x = 9 % 2 * BattleScreen.hudOffsets[2] + BattleScreen.hudOffsets[0] + (MainCanvas.isLandscape ? MainCanvas.offsetX : 0);
                int y = 9 / 2 * BattleScreen.hudOffsets[3] + BattleScreen.hudOffsets[1] + (MainCanvas.isLandscape ? MainCanvas.offsetY : 0);
                canvas.onPointerPressed(x + 10, y + 10);
            }
            frames(1, 0);
        }
        frames(5, 0);
        assertEquals(30, GameEngine.player.level);
        assertEquals(24, gameState());
        assertEquals(5, GameEngine.player.getFreeAttributePoints());
        tapRow(DialogPanel.getInstance().scrollList, 0);
        frames(1, 0);
        BaseCanvas.touchState = 0;
        frames(1, 65536);
        frames(10, 0);
        assertEquals(0, gameState());
        assertEquals(0, GameEngine.player.getFreeAttributePoints());
        assertEquals(0, GameEngine.player.getFreeElementPoints());
    }

    /** 15: talking to the merchant (12, as a tap on an NPC sends it) opens its shop (109, state 20). */
    @Test
    public void theMerchantsShopOpens() throws Exception {
        enterGame();
        Method talk = GameEngine.class.getDeclaredMethod("sendCommand12", int.class);
        talk.setAccessible(true);
        talk.invoke(game, 1002);
        frames(10, 0);
        assertEquals(20, gameState());
        DialogScreen shop = (DialogScreen) field(GameEngine.class, game, "dialogScreen");
        assertEquals(4, shop.cells.length);
        assertEquals("10", shop.cells[0][1]);
    }
}
