package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server packets the game's dispatcher hands on: the map the server puts the hero on (10) while
 * the loading runs, the hero's stats (18), and a reply that only the fallback dispatcher takes
 * (87, the activity list).
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineDispatchTest {
    private final byte[] buffer = new byte[64];

    private GameEngine enterGame() {
        GameEngine game = new GameEngine(new RecordingCanvas());
        game.init();
        GameEngine.player = new PlayerData(game, 7, "hero");
        return game;
    }

    @Test
    public void mapChangeDuringLoadingIsKeptForTheLoader() {
        GameEngine game = enterGame();
        // short map, name, byte x, byte y, byte part (the stand-in server's 10)
        Tools.writeShort(buffer, 0, 12);
        Tools.writeShort(buffer, 2, 8);
        Tools.writeStringBE(buffer, 4, "town");
        buffer[12] = 5;
        buffer[13] = 6;
        buffer[14] = 2;
        game.handlePacket(10, new PacketReader(buffer, 15));
        assertEquals(12, GameEngine.player.mapId);
        assertEquals(5, GameEngine.player.posX);
        assertEquals(6, GameEngine.player.posY);
        // the hero stands on that tile (what enterScene places the camera on)
        assertEquals(5, GameEngine.player.tileX);
        assertEquals(6, GameEngine.player.tileY);
    }

    @Test
    public void statUpdatesGiveTheHudItsExperienceBar() {
        GameEngine game = enterGame();
        // byte action, byte stat, int value: 3 = experience for the next level, 2 = experience
        buffer[0] = 0;
        buffer[1] = 3;
        Tools.writeInt(buffer, 2, 100);
        game.handlePacket(18, new PacketReader(buffer, 6));
        buffer[1] = 2;
        Tools.writeInt(buffer, 2, 40);
        game.handlePacket(18, new PacketReader(buffer, 6));
        assertEquals(100, GameEngine.player.getMaxExp());
        assertEquals(40, GameEngine.player.getExp());
    }

    @Test
    public void activityListOpensTheActivityPanel() {
        GameEngine game = enterGame();
        // byte selected, byte count (ActivityPanel.readData)
        buffer[0] = 0;
        buffer[1] = 0;
        game.handlePacket(87, new PacketReader(buffer, 2));
        assertEquals(32, GameEngine.gameState);
    }
}
