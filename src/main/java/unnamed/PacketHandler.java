package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Sends on one link from a thread of its own, so no caller waits on the socket. dispatch frames a
 * command the way NetClient reads a frame: short length, short type (both low byte first), then
 * the payload; write sends raw bytes (the hello). Type 300, which NetClient.stop dispatches, is
 * not sent: the thread closes the stream when it gets there, after what was queued before it.
 * A failed write closes the stream too; NetClient's reader then ends the link and tells the canvas.
 */
public class PacketHandler implements Runnable
{
    private static final byte[] CLOSE = new byte[0];
    private OutputStream output;
    private Vector<byte[]> queue;
    private boolean closed;
    
    public PacketHandler(final OutputStream output, final MainCanvas client) {
        this.output = output;
        this.queue = new Vector<byte[]>();
        new Thread(this).start();
    }
    
    public void dispatch(final int type, final byte[] data, final int length) {
        if (type == 300) {
            this.enqueue(CLOSE);
            return;
        }
        final byte[] frame = new byte[length + 4];
        frame[0] = (byte)length;
        frame[1] = (byte)(length >> 8);
        frame[2] = (byte)type;
        frame[3] = (byte)(type >> 8);
        // commands without a payload (80, 74, ...) come with a null buffer and length 0
        if (length > 0) {
            System.arraycopy(data, 0, frame, 4, length);
        }
        this.enqueue(frame);
    }
    
    public void write(final byte[] data, final int length) {
        final byte[] raw = new byte[length];
        System.arraycopy(data, 0, raw, 0, length);
        this.enqueue(raw);
    }
    
    private void enqueue(final byte[] bytes) {
        synchronized (this.queue) {
            this.queue.addElement(bytes);
            this.queue.notify();
        }
    }
    
    public void close() {
        synchronized (this.queue) {
            this.closed = true;
            this.queue.notify();
        }
        try {
            this.output.close();
        }
        catch (IOException e) {
            Tools.debugLog("packet handler close error " + e);
        }
    }
    
    @Override
    public void run() {
        try {
            while (true) {
                byte[] next;
                synchronized (this.queue) {
                    while (this.queue.isEmpty() && !this.closed) {
                        this.queue.wait();
                    }
                    if (this.closed) {
                        break;
                    }
                    next = this.queue.elementAt(0);
                    this.queue.removeElementAt(0);
                }
                if (next == CLOSE) {
                    break;
                }
                this.output.write(next);
                this.output.flush();
            }
        }
        catch (InterruptedException e) {
            Tools.debugLog("packet handler interrupted");
        }
        catch (IOException e) {
            Tools.debugLog("packet handler write error " + e);
        }
        this.close();
    }
}
