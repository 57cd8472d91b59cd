package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.lorlazo.MainActivity;
import gameserver.GameServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.Properties;
import org.robolectric.Robolectric;

/**
 * The set-up the game's job tests share: the stand-in game server on world.txt, links to it for
 * RecordingCanvases, the sign-up, role and enter steps (1 -> 155, 3 -> 103, 4 -> 102), and the
 * game of the hero's canvas run frame by frame as MainCanvas runs it.
 */
class GameFixture {
    final byte[] buffer = new byte[128];
    final Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    BaseMidlet midlet;
    GameServer server;
    RecordingCanvas canvas;
    NetClient link;
    GameEngine game;

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    int putString(int offset, String text) {
        Tools.writeShort(buffer, offset, text.length() * 2);
        Tools.writeStringBE(buffer, offset + 2, text);
        return offset + 2 + text.length() * 2;
    }

    /** The midlet as MainActivity makes it, and the stand-in on world.txt with these keys and values changed. */
    void start(String... worldChanges) throws Exception {
        midlet = MainActivity.createMidlet(Robolectric.buildActivity(MainActivity.class).get());
        InputStream data = new FileInputStream("stubs/gameserver/world.txt");
        if (worldChanges.length > 0) {
            Properties world = new Properties();
            world.load(new InputStreamReader(data, "UTF-8"));
            for (int i = 0; i < worldChanges.length; i += 2) {
                world.setProperty(worldChanges[i], worldChanges[i + 1]);
            }
            ByteArrayOutputStream changed = new ByteArrayOutputStream();
            world.store(new OutputStreamWriter(changed, "UTF-8"), null);
            data = new ByteArrayInputStream(changed.toByteArray());
        }
        server = new GameServer(0, 0, data, "127.0.0.1");
        server.start();
    }

    /** A new link of this canvas to the stand-in, connected (event 2), as the canvas's connection. */
    NetClient connect(RecordingCanvas on) throws Exception {
        on.accountSession = new AccountManager("pvpjh", on);
        NetClient client = new NetClient(on);
        client.setAddress("127.0.0.1", server.getGamePort());
        client.start2();
        on.awaitEvent(2);
        setField(MainCanvas.class, on, "connection", client);
        return client;
    }

    /** The hello, then the sign-in of this user (1), answered with the role list (155). */
    void login(NetClient client, RecordingCanvas on, String user) throws Exception {
        buffer[0] = 0;
        buffer[1] = 1;
        client.send(buffer, 2);
        int offset = putString(putString(putString(0, user), "secret"), MainCanvas.clientVersion);
        Tools.writeShort(buffer, offset, 110);
        Tools.writeShort(buffer, offset + 2, 0);
        buffer[offset + 4] = 0;
        buffer[offset + 5] = 1;
        client.dispatch(1, buffer, offset + 6);
        on.awaitPacket(155);
    }

    /** Creates a role of this name (3 -> 103): its id. */
    int createRole(NetClient client, RecordingCanvas on, String role) throws Exception {
        buffer[0] = 0;
        int offset = putString(1, role);
        buffer[offset] = 2;
        buffer[offset + 1] = 1;
        buffer[offset + 2] = 2;
        client.dispatch(3, buffer, offset + 3);
        PacketReader created = on.awaitPacket(103);
        created.skip(2);
        return created.readShort();
    }

    /** Enters the game with the role (4): the rest of the 102 reply, its first byte (1, entered) read. */
    PacketReader enter(NetClient client, RecordingCanvas on, int roleId) throws Exception {
        Tools.writeInt(buffer, 0, roleId);
        buffer[4] = 2;
        client.dispatch(4, buffer, 5);
        PacketReader enter = on.awaitPacket(102);
        assertEquals(1, enter.readByte());
        return enter;
    }

    /** Connects a new link, signs up, creates the role and enters: the rest of the 102 reply. */
    PacketReader signUpAndEnter(RecordingCanvas on, String user, String role) throws Exception {
        NetClient client = connect(on);
        if (on == canvas) {
            link = client;
        }
        login(client, on, user);
        return enter(client, on, createRole(client, on, role));
    }

    /** The game of the hero's canvas, as MainCanvas.onLoginResponse makes it: the loading frames until the hero stands on the map. */
    void play(PacketReader enter) throws Exception {
        game = new GameEngine(canvas);
        setField(MainCanvas.class, canvas, "gameContext", game);
        game.init();
        game.readEnterData(enter);
        frames(40, 0);
        assertEquals(2, field(GameEngine.class, game, "actionMode"));
    }

    /** Frames of the running game: the packets that came, the input (key in the first frame), the drawing. */
    void frames(int count, int key) throws Exception {
        for (int frame = 0; frame < count; frame++) {
            Thread.sleep(20);
            Object item;
            while ((item = canvas.received.poll()) != null) {
                Object[] packet = (Object[]) item;
                game.handlePacket((Integer) packet[0], (PacketReader) packet[1]);
            }
            canvas.eventCode = frame == 0 ? key : 0;
            game.dispatchAction();
            canvas.eventCode = 0;
            game.drawState(g);
            assertNull(field(GameEngine.class, game, "errorLog"));
        }
    }

    void stop() throws Exception {
        if (link != null) {
            link.stop();
        }
        if (server != null) {
            server.stop();
        }
    }
}
