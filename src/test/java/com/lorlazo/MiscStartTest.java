package com.lorlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.media.MediaPlayer;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import mobi.quadelia.AccountHomeActivity;
import mobi.quadelia.CheckStandActivity;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.service.PayService;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import platform.PlatformServer;
import unnamed.MainCanvas;
import util.MainMidlet;

/**
 * From MainActivity's start: job 16's purchase through the game center, and job 17 (the saved user
 * and its sound setting come back; music follows the setting).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class)
public class MiscStartTest {

    /** The started game's loop ends with the test. */
    @After
    public void stopGame() {
        if (MainCanvas.getInstance() != null) {
            MainCanvas.getInstance().stopThread();
        }
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theSavedUserAndItsSoundComeBackAndMusicFollowsTheSetting() throws Exception {
        // what MainCanvas's login reply saved on an earlier start (AccountManager.saveAccount)
        RuntimeEnvironment.getApplication().getSharedPreferences("pvpjh", Context.MODE_PRIVATE).edit()
                .putString("user", "tester").putString("pass", "secret").putString("role", "hero")
                .putInt("debug", 1).putInt("drag", 2).commit();
        MainCanvas before = MainCanvas.getInstance();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 500 && (MainCanvas.getInstance() == before
                || "".equals(field(MainCanvas.class, MainCanvas.getInstance(), "userName"))); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        MainCanvas game = MainCanvas.getInstance();
        assertEquals("tester", field(MainCanvas.class, game, "userName"));
        assertTrue(MainCanvas.debugFlag);
        MainMidlet midlet = (MainMidlet) field(MainCanvas.class, game, "midlet");

        // the host plays any tune (Robolectric's player needs to know its length)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the title's tune (MainCanvas.initTitle) with the sound on
        MainMidlet.playBgSound(0);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer playing = (MediaPlayer) field(MainMidlet.class, midlet, "bgMusicPlayer");
        assertTrue(playing.isPlaying());

        // sound off: a scene's tune is not started
        MainCanvas.debugFlag = false;
        MainMidlet.playBgSound(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(playing, field(MainMidlet.class, midlet, "bgMusicPlayer"));
        // sound on: it is
        MainCanvas.debugFlag = true;
        MainMidlet.playBgSound(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(playing, field(MainMidlet.class, midlet, "bgMusicPlayer"));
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
            Intent service;
            do {
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (!PayService.class.getName().equals(service.getComponent().getClassName()));
            Robolectric.buildService(PayService.class, service).create().startCommand(0, 1);
            waitFor(() -> ShadowToast.showedToast("\u8d2d\u4e70\u5931\u8d25!"));
            assertEquals(100, account.balance);
        } finally {
            server.stop();
        }
    }
}
