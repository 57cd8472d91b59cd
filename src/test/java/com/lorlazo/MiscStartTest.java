package com.lorlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.MainCanvas;
import util.MainMidlet;

/**
 * From MainActivity's start: job 17 (music follows the sound setting; the saved user and its setting
 * come back on the next start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class, instrumentedPackages = "fileserver")
public class MiscStartTest {

    @After
    public void stopGame() throws Exception {
        GameStart.stop();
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

    /** A second activity in the same process (as the switch to landscape makes) keeps the client version. */
    @Test
    public void aRecreatedActivityKeepsTheClientVersion() throws Exception {
        Robolectric.buildActivity(MainActivity.class).get().loadConfig();
        String version = MainCanvas.clientVersion;
        Robolectric.buildActivity(MainActivity.class).get().loadConfig();
        assertEquals(version, MainCanvas.clientVersion);
    }
}
