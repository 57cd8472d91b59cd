package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.lorlazo.MainActivity;
import gameserver.GameServer;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private final byte[] buffer = new byte[128];
    private GameServer server;
    private NetClient link;

    private int putString(int offset, String text) {
        Tools.writeShort(buffer, offset, text.length() * 2);
        Tools.writeStringBE(buffer, offset + 2, text);
        return offset + 2 + text.length() * 2;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @After
    public void tearDown() throws Exception {
        link.stop();
        server.stop();
    }

    @Test
    public void heroEntersTheMapWithItsBars() throws Exception {
        MainActivity.createMidlet(Robolectric.buildActivity(MainActivity.class).get());
        server = new GameServer(0, 0, new FileInputStream("stubs/gameserver/world.txt"), "127.0.0.1");
        server.start();
        RecordingCanvas canvas = new RecordingCanvas();
        canvas.accountSession = new AccountManager("pvpjh", canvas);
        link = new NetClient(canvas);
        link.setAddress("127.0.0.1", server.getGamePort());
        link.start2();
        canvas.awaitEvent(2);
        Field connection = MainCanvas.class.getDeclaredField("connection");
        connection.setAccessible(true);
        connection.set(canvas, link);
        buffer[0] = 0;
        buffer[1] = 1;
        link.send(buffer, 2);
        int offset = putString(putString(putString(0, "tester"), "secret"), MainCanvas.clientVersion);
        Tools.writeShort(buffer, offset, 110);
        Tools.writeShort(buffer, offset + 2, 0);
        buffer[offset + 4] = 0;
        buffer[offset + 5] = 1;
        link.dispatch(1, buffer, offset + 6);
        canvas.awaitPacket(155);
        buffer[0] = 0;
        offset = putString(1, "hero");
        buffer[offset] = 2;
        buffer[offset + 1] = 1;
        buffer[offset + 2] = 2;
        link.dispatch(3, buffer, offset + 3);
        PacketReader created = canvas.awaitPacket(103);
        created.skip(2);
        Tools.writeInt(buffer, 0, created.readShort());
        buffer[4] = 2;
        link.dispatch(4, buffer, 5);
        PacketReader enter = canvas.awaitPacket(102);
        assertEquals(1, enter.readByte());

        // MainCanvas.onLoginResponse hands the rest to the game; MainCanvas.onPacket the others
        GameEngine game = new GameEngine(canvas);
        game.init();
        game.readEnterData(enter);
        Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        for (int frame = 0; frame < 40; frame++) {
            Thread.sleep(20);
            Object item;
            while ((item = canvas.received.poll()) != null) {
                Object[] packet = (Object[]) item;
                game.handlePacket((Integer) packet[0], (PacketReader) packet[1]);
            }
            game.drawState(g);
            assertNull(field(GameEngine.class, game, "errorLog"));
        }
        assertEquals(2, field(GameEngine.class, game, "actionMode"));
        PlayerData hero = GameEngine.player;
        assertEquals(1, game.mapView.mapId);
        assertEquals(10, hero.tileX);
        assertEquals(12, hero.tileY);
        assertEquals(hero.getMaxHp(), hero.getHp());
        assertEquals(100, hero.getMaxExp());
        assertEquals(3, hero.findItemSlot(201));
    }
}
