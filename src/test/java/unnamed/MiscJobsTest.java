package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
 * The parts of jobs 14 and 16 that SocialAndMiscStartTest does not run from MainActivity's start,
 * from the game's entry against the stand-in server: activities, auto settings and the card
 * recharge (no tap or key opens them).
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

    /** A tap at x, y for the next frame's hit tests. */
    private void tap(int x, int y) throws Exception {
        setField(MainCanvas.class, canvas, "lastTouchX", x);
        setField(MainCanvas.class, canvas, "hoverZone", y);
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
}
