/*
 * Runs NetClient against a plain ServerSocket on a free local port, with a RecordingCanvas
 * collecting its events and packets. The tests check the exact bytes of outgoing frames, how
 * PacketReader decodes an incoming frame, how a stop closes the link while connected or while
 * still connecting, and how a bad frame length ends the link. setUp does not return until the
 * server has accepted the client and the canvas has seen event 2, so every test starts on a live
 * link.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game link over a local socket: PacketHandler frames what goes out, NetClient what comes in. */
@RunWith(RobolectricTestRunner.class)
public class NetClientTest {
    private ServerSocket server;
    private Socket peer;
    private RecordingCanvas canvas;
    private NetClient client;

    @Before
    public void connect() throws Exception {
        // Port 0 lets the system choose a free port.
        server = new ServerSocket(0);
        canvas = new RecordingCanvas();
        client = new NetClient(canvas);
        client.setAddress("127.0.0.1", server.getLocalPort());
        client.start2();
        // The 5 second timeouts make a stuck client fail the test instead of hanging it.
        server.setSoTimeout(5000);
        peer = server.accept();
        peer.setSoTimeout(5000);
        canvas.awaitEvent(2);
    }

    @After
    public void close() throws Exception {
        client.stop();
        peer.close();
        server.close();
    }

    @Test
    public void framesRoundTripAndStopClosesTheLinkQuietly() throws Exception {
        byte[] buffer = new byte[64];
        buffer[0] = 48;
        buffer[1] = 48;
        client.send(buffer, 2);
        Tools.writeShort(buffer, 0, 110);
        // The short -2 goes out big-endian as FF FE, while the frame header is little-endian.
        Tools.writeShort(buffer, 2, -2);
        client.dispatch(103, buffer, 4);

        DataInputStream in = new DataInputStream(peer.getInputStream());
        // The 10 bytes are 2 hello bytes, a 4 byte header and 4 payload bytes. The header's length
        // counts only the payload.
        byte[] wire = new byte[10];
        in.readFully(wire);
        // the raw hello, then [len 4][type 103] low byte first, then the payload as written
        assertArrayEquals(new byte[] {48, 48, 4, 0, 103, 0, 0, 110, (byte) 0xFF, (byte) 0xFE}, wire);

        // The payload layout is a byte at 0, a string byte length of 4 at 1, two UTF-16BE chars at
        // 3 to 6, an int at 7, a short at 11 and an int at 13, which is 17 bytes.
        byte[] payload = new byte[17];
        payload[0] = -3;
        Tools.writeShort(payload, 1, 4);
        Tools.writeStringBE(payload, 3, "\u672c\u5730");
        Tools.writeInt(payload, 7, 70000);
        Tools.writeShort(payload, 11, 40000);
        Tools.writeInt(payload, 13, -5);
        OutputStream out = peer.getOutputStream();
        // The header gives length 17 and type 2, each low byte first.
        out.write(new byte[] {17, 0, 2, 0});
        out.write(payload);
        out.flush();

        PacketReader reader = canvas.awaitPacket(2);
        assertEquals(-3, reader.readByte());
        assertEquals("\u672c\u5730", reader.readString());
        assertEquals(70000, reader.readInt());
        assertEquals(40000, reader.readUnsignedShort());
        // Rewinding to offset 11 reads the same two bytes as signed, so 40000 comes back as
        // -25536.
        reader.setPosition(11);
        assertEquals((short) 40000, reader.readShort());
        assertEquals(-5, reader.readInt());

        // stop goes through PacketHandler's 300 sentinel: nothing more is sent, the link closes,
        // and the canvas hears of no failure
        client.stop();
        // A read of -1 means the peer saw end of stream.
        assertEquals(-1, in.read());
        assertNull(canvas.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aStopWhileConnectingEndsTheLink() throws Exception {
        // A second client connects to the same server socket and is stopped before the server
        // accepts it. The accepted socket then reads end of stream at once, with no bytes sent.
        NetClient other = new NetClient(new RecordingCanvas());
        other.setAddress("127.0.0.1", server.getLocalPort());
        other.start2();
        other.stop();
        Socket link = server.accept();
        link.setSoTimeout(5000);
        assertEquals(-1, link.getInputStream().read());
        link.close();
    }

    @Test
    public void aBadFrameLengthEndsTheLinkWithEvent4() throws Exception {
        OutputStream out = peer.getOutputStream();
        // A header of length 0xFFFF with type 2 is rejected. The canvas gets "notice -1", then
        // event 4, and the socket closes.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xFF, 2, 0});
        out.flush();

        assertEquals("notice -1", canvas.next());
        canvas.awaitEvent(4);
        InputStream in = peer.getInputStream();
        assertEquals(-1, in.read());
    }
}
