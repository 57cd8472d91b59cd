package com.lorlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.media.MediaPlayer;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import mobi.quadelia.AccountHomeActivity;
import mobi.quadelia.CheckStandActivity;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.widget.ChargePwdDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import platform.PlatformServer;
import unnamed.MainCanvas;
import util.MainMidlet;

/**
 * From MainActivity's start: job 16's purchase through the game center, and job 17 (music follows the
 * sound setting; the saved user and its setting come back on the next start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class, instrumentedPackages = "fileserver")
public class MiscStartTest {

    /** The started game's loop ends with the test, and the stand-ins stop. */
    @After
    public void stopGame() throws Exception {
        if (MainCanvas.getInstance() != null) {
            MainCanvas.getInstance().stopThread();
        }
        Play.stopStandIns();
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The midlet's background tune. */
    private static MediaPlayer tune() throws Exception {
        return (MediaPlayer) field(MainMidlet.class, MainActivity.getMidlet(GameStart.activity), "bgMusicPlayer");
    }

    /**
     * 17: the title's sound icon turns the music on; the login reply saves the user with that
     * setting (AccountManager.saveAccount), and on the next start both come back; a scene's tune
     * follows the setting.
     */
    @Test
    public void theSavedUserAndItsSoundComeBackAndMusicFollowsTheSetting() throws Exception {
        GameStart.start();
        GameStart.waitFor(() -> GameStart.game.currentState == 1);
        Play.run(1000);
        int off = Play.screen().getPixel(776, 38);
        Play.tap(776, 38); // the sound icon: on, the title's tune plays, the icon's other half shows
        GameStart.waitFor(() -> tune().isPlaying() && Play.screen().getPixel(776, 38) != off);
        GameStart.signInToServerList("tester");
        Play.tap(60, 90); // a server: the login reply saves the account
        GameStart.waitFor(() -> GameStart.game.currentState == 10);

        GameStart.restart();
        GameStart.waitFor(() -> GameStart.game.currentState == 1);
        assertEquals("tester", field(MainCanvas.class, GameStart.game, "userName"));
        assertTrue(MainCanvas.debugFlag);

        // sound off: a scene's tune is not started
        MediaPlayer playing = tune();
        MainCanvas.debugFlag = false;
        MainMidlet.playBgSound(3);
        Play.run(200);
        assertSame(playing, tune());
        // sound on: it is
        MainCanvas.debugFlag = true;
        MainMidlet.playBgSound(3);
        Play.run(200);
        assertNotSame(playing, tune());
    }

    /** Idles the main looper until done holds (5 s at most). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** The activity that one started, built as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * 16: buying through the game center: message 20 (MainMidlet.sendPayNum) opens the checkout
     * (J7GameCenter.enterPay); the stand-in platform answers the payment unpaid, and the game's
     * PayProcessListener reports the failure.
     */
    @Test
    public void aGameCenterPurchaseIsAnsweredUnpaidAndReported() throws Exception {
        PlatformServer server = new PlatformServer(0);
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            PlatformServer.Account account = server.addAccount("payer", "payerpw");
            account.payPassword = PlatformServer.md5("pay8888");
            account.balance = 100;
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the SDK's server: this stand-in on its free port (the SDK read appInfo.properties)
            J7GameCenter.getInstance();
            AppConfig.SERVER_URL = server.baseUrl() + "/egameapi?ver=2.2.6&sdkAppId=128&";
            AppConfig.PAY_URL = AppConfig.SERVER_URL;
            // signed in to the game center
            int[] status = { 1 };
            J7GameCenter.getInstance().switchAccount(activity, (s, id, name, session) -> status[0] = s);
            shadowOf(Looper.getMainLooper()).idle();
            DummyActivity dummy = follow(activity, DummyActivity.class);
            waitFor(() -> shadowOf(dummy).peekNextStartedActivity() != null);
            AccountHomeActivity home = follow(dummy, AccountHomeActivity.class);
            ((EditText) home.findViewById(R.id.j7_account_input)).setText("payer");
            ((EditText) home.findViewById(R.id.j7_pwd_input)).setText("payerpw");
            home.findViewById(R.id.j7_login).performClick();
            waitFor(() -> status[0] == J7ErrorCode.SUCCESS);

            MainMidlet.sendPayNum(10);
            shadowOf(Looper.getMainLooper()).idle();
            CheckStandActivity stand = follow(follow(activity, DummyActivity.class), CheckStandActivity.class);
            stand.findViewById(R.id.j7_btn_pay).performClick();
            ChargePwdDialog dialog = (ChargePwdDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.j7_edit_input_charge_pw)).setText("pay8888");
            dialog.findViewById(R.id.j7_btn_confirm_dialog).performClick();
            Play.runServices(); // the PayService the dialog started (and the sync the sign-in did)
            waitFor(() -> ShadowToast.showedToast("\u8d2d\u4e70\u5931\u8d25!"));
            assertEquals(100, account.balance);
        } finally {
            server.stop();
        }
    }
}
