/*
 * Runs one socket connection on its own thread. start2 launches run, which opens the socket,
 * creates a PacketHandler for outgoing data and reports event 2 to the canvas. It then reads
 * length-prefixed frames and passes each type and payload to client.onPacket. Failures are
 * reported through handleNetworkEvent: 0 when the connection fails, 3 on a SecurityException, and
 * 4 for other errors unless the client was stopped. cleanup always runs at the end of run, closing
 * every stream and clearing references.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetClient implements Runnable
{
    public long startTime;
    /**
     * Volatile because stop writes it from another thread while run reads it on the reader thread.
     */
    private volatile boolean stopped;
    private String host;
    private int port;
    private InputStream input;
    private OutputStream output;
    private SocketConnection connection;
    private PacketHandler packetHandler;
    private int state;
    private MainCanvas client;
    private byte[] readBuffer;
    private byte[] payloadBuffer;
    /**
     * Number of bytes in readBuffer; every frame header is read from index 0.
     */
    private int bufferedLength;
    
    public NetClient(final MainCanvas client) {
        this.client = client;
        this.readBuffer = new byte[60000];
        this.payloadBuffer = new byte[60000];
        this.bufferedLength = 0;
    }
    
    public void start2() {
        this.stopped = false;
        new Thread(this).start();
    }
    
    public void dispatch(final int type, final byte[] data, final int length) {
        if (this.packetHandler != null) {
            this.packetHandler.dispatch(type, data, length);
        }
    }
    
    public void parseAddress(final String s) {
        // Expects "host:port". Without a colon, substring(0, -1) throws
        // StringIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
        final int index = s.indexOf(':');
        this.host = s.substring(0, index);
        this.port = Integer.valueOf(s.substring(index + 1));
    }
    
    public void setAddress(final String host, final int port) {
        this.host = host;
        this.port = port;
    }
    
    public void send(final byte[] data, final int length) {
        if (this.packetHandler != null) {
            this.packetHandler.write(data, length);
        }
    }
    
    public void cleanup() {
        Tools.debugLog("finally destroy net client !" + (System.currentTimeMillis() - this.startTime));
        try {
            if (this.packetHandler != null) {
                this.packetHandler.close();
            }
            if (this.connection != null) {
                this.connection.close();
            }
            if (this.input != null) {
                this.input.close();
            }
            if (this.output != null) {
                this.output.close();
            }
        }
        catch (IOException e) {
            // Close failures are reported as event 4 only when the client was not stopped on
            // purpose.
            if (!this.stopped) {
                Tools.debugLog("------ net stop error !!!");
                this.client.handleNetworkEvent(4);
            }
        }
        finally {
            this.packetHandler = null;
            this.connection = null;
            this.input = null;
            this.output = null;
        }
        this.stopped = true;
        // With client null, this instance can no longer report events, so it cannot be reused
        // after cleanup.
        this.client = null;
    }
    
    public void stop() {
        this.startTime = System.currentTimeMillis();
        this.stopped = true;
        // Type 300 goes to the packet handler if one exists. The read loop only sees the flag
        // after its current blocking read returns.
        this.dispatch(300, null, 0);
        Tools.debugLog("net client--- stop");
    }
    
    @Override
    public void run() {
        try {
            this.state = 1;
            this.connection = (SocketConnection)Connector.openConnection("socket://" + this.host + ":" + this.port, 3, true);
            this.connection.configure((byte)0, 0);
            this.input = this.connection.openInputStream();
            this.output = this.connection.openOutputStream();
            this.packetHandler = new PacketHandler(this.output, this.client);
            this.client.handleNetworkEvent(2);
            while (!this.stopped) {
                // A frame is a two-byte little-endian payload length, a two-byte type, then the
                // payload. Both length bytes are read singly, so end of stream after either one
                // ends the loop with event 4.
                int read = this.input.read();
                if (read == -1) {
                    if (!this.stopped) {
                        Tools.debugLog("netclient run throw error----");
                        this.stopped = true;
                        this.client.handleNetworkEvent(4);
                    }
                    break;
                }
                this.readBuffer[this.bufferedLength] = (byte)read;
                ++this.bufferedLength;
                final int secondByte = this.input.read();
                if (secondByte == -1) {
                    if (!this.stopped) {
                        Tools.debugLog("netclient run throw error2----");
                        this.stopped = true;
                        this.client.handleNetworkEvent(4);
                    }
                    break;
                }
                this.readBuffer[this.bufferedLength] = (byte)secondByte;
                ++this.bufferedLength;
                final short length = Tools.readShortLE(this.readBuffer, 0);
                // A negative length, or one not smaller than the 60000-byte buffers, calls
                // notifyPlayer and ends the connection with event 4.
                if (length >= 60000 || length < 0) {
                    this.client.notifyPlayer(length);
                    if (!this.stopped) {
                        this.stopped = true;
                        this.client.handleNetworkEvent(4);
                    }
                    break;
                }
                int nextByte = 0;
                // Reads the type plus payload, length+2 bytes; e.g. length 10 reads 12 more,
                // leaving 14 bytes buffered, which is exactly length+4.
                for (int i = 0; i < length + 2; ++i) {
                    nextByte = this.input.read();
                    if (nextByte == -1) {
                        break;
                    }
                    this.readBuffer[this.bufferedLength] = (byte)nextByte;
                    ++this.bufferedLength;
                }
                // A stream that ends mid-frame ends the connection.
                if (nextByte == -1) {
                    if (!this.stopped) {
                        this.client.handleNetworkEvent(4);
                    }
                    break;
                }
                if (this.bufferedLength >= 4) {
                    short maxHeight = Tools.readShortLE(this.readBuffer, 0);
                    if (this.bufferedLength >= maxHeight + 4) {
                        int offset = 0;
                        if (maxHeight >= 60000 || maxHeight < 0) {
                            this.client.notifyPlayer(maxHeight);
                        }
                        // Each payload is copied to index 0 of payloadBuffer before onPacket. That
                        // buffer is reused, so its contents are overwritten by the next frame.
                        while (this.bufferedLength - offset >= maxHeight + 4) {
                            final short packetType = Tools.readShortLE(this.readBuffer, offset + 2);
                            System.arraycopy(this.readBuffer, offset + 4, this.payloadBuffer, 0, maxHeight);
                            this.client.onPacket(packetType, this.payloadBuffer, maxHeight);
                            offset += maxHeight + 4;
                            // The next frame's length is read only when two more bytes are
                            // buffered.
                            if (offset + 2 <= this.bufferedLength) {
                                maxHeight = Tools.readShortLE(this.readBuffer, offset);
                            }
                            if (maxHeight < 60000 && maxHeight >= 0) {
                                continue;
                            }
                            this.client.notifyPlayer(maxHeight);
                        }
                        // Consumed bytes are subtracted; after one complete frame this returns the
                        // count to 0 for the next header.
                        this.bufferedLength -= offset;
                    }
                }
            }
            Tools.debugLog("NetClient will go destroy ---- ");
        }
        catch (ConnectionFailedException e) {
            Tools.debugLog("ConnectionNotFoundException");
            this.client.handleNetworkEvent(0);
        }
        catch (SecurityException e) {
            Tools.debugLog("SecurityException");
            this.client.handleNetworkEvent(3);
        }
        catch (Exception e) {
            Tools.debugLog("netclient catch  Exception" + e);
            if (!this.stopped) {
                Tools.debugLog("netclient catch  Exception" + e);
                this.client.handleNetworkEvent(4);
            }
            e.printStackTrace();
        }
        finally {
            // Runs on every exit path, including a failed connection.
            this.cleanup();
        }
    }
}
