package unnamed;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import java.io.FileInputStream;
import java.net.BindException;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login handshake against the stand-in server (stubs/gameserver): hello and server list on the
 * account link, server choice, then on the game link login, role creation and the role list of a
 * second login. Requests are laid out as MainCanvas's senders lay them out; replies are read in the
 * order its handlers read them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHandshakeTest {
    private GameServer server;
    private final byte[] buffer = new byte[256];

    @Before
    public void startServer() throws Exception {
        // the server list carries the game port as a signed short, so it must stay below 32768
        for (int port = 20000 + new Random().nextInt(10000); server == null; port++) {
            try {
                server = new GameServer(0, port, new FileInputStream("stubs/gameserver/world.txt"), "127.0.0.1");
            } catch (BindException taken) {
                // try the next one
            }
        }
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private int putString(int offset, String text) {
        Tools.writeShort(buffer, offset, text.length() * 2);
        Tools.writeStringBE(buffer, offset + 2, text);
        return offset + 2 + text.length() * 2;
    }

    private NetClient open(RecordingCanvas canvas, String host, int port, int hello0, int hello1) throws Exception {
        NetClient client = new NetClient(canvas);
        client.setAddress(host, port);
        client.start2();
        canvas.awaitEvent(2);
        buffer[0] = (byte) hello0;
        buffer[1] = (byte) hello1;
        client.send(buffer, 2);
        return client;
    }

    private void login(NetClient game) {
        int offset = putString(0, "tester");
        offset = putString(offset, "secret");
        offset = putString(offset, MainCanvas.clientVersion);
        Tools.writeShort(buffer, offset, 110);
        Tools.writeShort(buffer, offset + 2, 0);
        buffer[offset + 4] = 0;
        buffer[offset + 5] = 1;
        game.dispatch(1, buffer, offset + 6);
    }

    @Test
    public void helloServerListChoiceLoginAndRoleList() throws Exception {
        RecordingCanvas canvas = new RecordingCanvas();
        NetClient account = open(canvas, "127.0.0.1", server.getAccountPort(), 48, 48);
        Tools.writeShort(buffer, 0, 110);
        Tools.writeShort(buffer, 2, 0);
        account.dispatch(103, buffer, 4);
        // MainCanvas.onServerListReceived: byte count, then name, host, int id, short port
        PacketReader list = canvas.awaitPacket(2);
        assertEquals(1, list.readByte());
        list.readString();
        String host = list.readString();
        int serverId = list.readInt();
        int port = list.readShort();
        assertEquals(server.getGamePort(), port);

        Tools.writeInt(buffer, 0, serverId);
        buffer[4] = 1;
        account.dispatch(173, buffer, 5);
        PacketReader choice = canvas.awaitPacket(4);
        assertEquals(serverId, choice.readInt());
        assertEquals(1, choice.readByte());
        account.stop();

        NetClient game = open(canvas, host, port, serverId >> 8, serverId);
        login(game);
        // MainCanvas.handleLoginReply: ok, 4 bytes, role count
        PacketReader first = canvas.awaitPacket(155);
        assertEquals(1, first.readByte());
        first.skip(4);
        assertEquals(0, first.readByte());

        buffer[0] = 0;
        int offset = putString(1, "\u5f20\u4e09");
        buffer[offset] = 1;
        buffer[offset + 1] = 2;
        buffer[offset + 2] = 2;
        game.dispatch(3, buffer, offset + 3);
        // MainCanvas.onCreateCharReply: ok, skip 1, short id, name
        PacketReader created = canvas.awaitPacket(103);
        assertEquals(1, created.readByte());
        created.skip(1);
        short roleId = created.readShort();
        assertEquals("\u5f20\u4e09", created.readString());
        game.stop();

        // a new game link, as after choosing a role: the role is listed
        game = open(canvas, host, port, serverId >> 8, serverId);
        login(game);
        PacketReader again = canvas.awaitPacket(155);
        assertEquals(1, again.readByte());
        again.skip(4);
        assertEquals(1, again.readByte());
        assertEquals(roleId, again.readShort());
        assertEquals("\u5f20\u4e09", again.readString());

        // enter game (cmd 4) and the heartbeat (cmd 102 -> 3)
        Tools.writeInt(buffer, 0, roleId);
        buffer[4] = 2;
        game.dispatch(4, buffer, 5);
        PacketReader enter = canvas.awaitPacket(102);
        assertEquals(1, enter.readByte());
        assertEquals(roleId, enter.readInt());
        // then hit points, mana, experience and the newbie chest's countdown as stat updates (GameEngine.handleStatUpdate)
        for (int i = 0; i < 7; i++) {
            canvas.awaitPacket(18);
        }
        // and the hero's table (141, the chat screen's friends)
        canvas.awaitPacket(141);
        game.dispatch(102, buffer, 0);
        canvas.awaitPacket(3);
        game.stop();
    }
}
