package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlazo.GameStart;
import com.lorlazo.Play;

import gameserver.GameServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 14's job 15 from MainActivity (GameStart.toTheMap): the panels the stand-in's packets open.
 * A new role's first entry brings the newbie guide and the ticker's notice; a tap on world.txt's
 * NPCs in a row right of the village elder (14..17, 10) opens the guild, the auction house, the ranking
 * and the stalls; another player (a bare link) asks for a trade.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class, instrumentedPackages = "fileserver")
public class ServerPanelsStartTest {
    GameEngine game;

    @After
    public void tearDown() throws Exception {
        GameStart.stop();
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        GameStart.waitFor(done);
    }

    static GameServer server() throws Exception {
        return (GameServer) field(Play.class, null, "gameServer");
    }

    /** A setting the stand-in keeps for the role (145: type, value). */
    static Object standInSetting(String user, int type) throws Exception {
        Object account = ((java.util.Map<?, ?>) field(GameServer.class, server(), "accounts")).get(user);
        Object role = ((java.util.List<?>) field(account.getClass(), account, "roles")).get(0);
        return ((java.util.Map<?, ?>) field(role.getClass(), role, "settings")).get(type);
    }

    /** A tap on the NPC standing on tile (x, 10) (32 pixels a tile from the view's first): the hero walks up to it and talks (12). */
    void talkTo(int x, int state) throws Exception {
        GameStart.tap((x - game.mapView.getTileX()) * 32 + 16, (10 - game.mapView.getTileY()) * 32 + 16);
        waitFor(() -> GameEngine.gameState == state);
    }

    /** The right soft button: back, the panel closes. */
    static void back() throws Exception {
        GameStart.tap(745, 446);
        waitFor(() -> GameEngine.gameState == 0);
    }

    @Test
    public void theGuideTheTickerTheNpcPanelsAndATradeAsked() throws Exception {
        GameStart.toTheMap("panels", "hero");
        game = (GameEngine) field(MainCanvas.class, GameStart.game, "gameContext");
        // the first entry's newbie guide (40, 1): the bag's 14 items pointed at, the quick slots set and kept (145, 57..72)
        waitFor(() -> Integer.valueOf(8).equals(standInSetting("panels", 57)));
        assertEquals(14, BackPackWidget.quickItemIds.length);
        assertEquals(1, BackPackWidget.quickItemIds[0]);
        assertEquals(16, GameStart.game.pressedKeys[9]);
        // the notice (44) runs in the ticker from the right edge
        assertEquals("\u6b22\u8fce\u6765\u5230\u672c\u5730\u670d", field(GameEngine.class, game, "ticker"));
        assertTrue((Integer) field(TickerPanel.class, field(GameEngine.class, game, "tickerPanel"), "offset") < MainCanvas.screenWidth);

        ((Properties) field(GameServer.class, server(), "world")).setProperty("battle.steps", "1000");
        talkTo(14, 16); // 帮派使者: its guild (54, 2)
        assertEquals("\u9752\u9f99\u5e2e", field(GuildPanel.class, field(GameEngine.class, game, "guildPanel"), "name"));
        back();
        talkTo(15, 35); // 拍卖师: the lots (117, 1)
        RowPanel auction = (RowPanel) field(GameEngine.class, game, "auctionScreen");
        assertEquals(2, auction.cells.length);
        assertEquals("\u5f20\u4e09", auction.cells[0][2]);
        back();
        talkTo(16, 26); // 榜单官: the roles by level (119)
        assertEquals("1. hero", ((RowPanel) field(GameEngine.class, game, "dialogScreen")).cells[0][0]);
        back();
        talkTo(17, 21); // 摊主: the stalls (108)
        assertEquals("\u738b\u4e94", ((RowPanel) field(GameEngine.class, game, "dialogScreen")).cells[0][2]);
        back();

        // another player asks for a trade (53, 1); the prompt's 确定 answers (53, 2): the trade opens with its name
        try (Link other = new Link(server().getGamePort())) {
            other.send(1, new Out().str("trader").str("secret1"));
            other.send(3, new Out().b(0).str("Trader").b(1).b(1));
            DataInputStream created = other.await(103);
            created.readShort();
            other.send(4, new Out().i(created.readShort()));
            other.await(102);
            other.send(53, new Out().b(1).i(GameEngine.player.playerId));
            waitFor(() -> field(GameEngine.class, game, "battle") != null);
            GameStart.tap(193, 387);
            waitFor(() -> "Trader".equals(field(GameEngine.class, game, "nameText")));
            assertEquals(4, other.await(53).readByte());
        }
    }

    /** A payload as the stand-in reads it (big-endian; a string is its byte length and UTF-16 chars). */
    static class Out {
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(bytes);

        Out b(int v) throws IOException { data.writeByte(v); return this; }
        Out i(int v) throws IOException { data.writeInt(v); return this; }
        Out str(String s) throws IOException { data.writeShort(s.length() * 2); data.writeChars(s); return this; }
    }

    /** A second player on a bare game link: the hello (2 bytes), then frames of short length and short type (low byte first) and the payload. */
    static class Link implements AutoCloseable {
        final Socket socket;
        final DataInputStream in;

        Link(int port) throws IOException {
            socket = new Socket("127.0.0.1", port);
            socket.setSoTimeout(30000);
            in = new DataInputStream(socket.getInputStream());
            socket.getOutputStream().write(new byte[2]); // the hello
        }

        void send(int type, Out out) throws IOException {
            byte[] payload = out.bytes.toByteArray();
            byte[] frame = new byte[payload.length + 4];
            frame[0] = (byte) payload.length;
            frame[1] = (byte) (payload.length >> 8);
            frame[2] = (byte) type;
            frame[3] = (byte) (type >> 8);
            System.arraycopy(payload, 0, frame, 4, payload.length);
            socket.getOutputStream().write(frame);
        }

        /** The payload of the next frame of this type, skipping the others. */
        DataInputStream await(int type) throws IOException {
            while (true) {
                int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                int got = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (got == type) {
                    return new DataInputStream(new java.io.ByteArrayInputStream(payload));
                }
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
