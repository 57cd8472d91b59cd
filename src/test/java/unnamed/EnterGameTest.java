package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Entering the game against the stand-in server: the enter-game body (102) read by readPlayer, the
 * hero's stats, the requests readPlayer sends and their answers (equipment, bag, pets, the map and
 * who is on it), then the loading frames until the hero stands on the map with its bars.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterGameTest {
    private final GameFixture fixture = new GameFixture();

    @After
    public void tearDown() throws Exception {
        fixture.stop();
    }

    @Test
    public void heroEntersTheMapWithItsBars() throws Exception {
        fixture.start();
        fixture.canvas = new RecordingCanvas();
        // MainCanvas.onLoginResponse hands the rest to the game; MainCanvas.onPacket the others;
        // each frame checks that the game logged no error
        fixture.play(fixture.signUpAndEnter(fixture.canvas, "tester", "hero"));
        GameEngine game = fixture.game;
        PlayerData hero = GameEngine.player;
        assertEquals(1, game.mapView.mapId);
        assertEquals(10, hero.tileX);
        assertEquals(12, hero.tileY);
        assertEquals(hero.getMaxHp(), hero.getHp());
        assertEquals(100, hero.getMaxExp());
        assertEquals(3, hero.findItemSlot(201));
    }
}
