/*
 * Records each callback a NetClient makes on this canvas as one queue item, so a test can wait for
 * them in order: events and notices become strings, and packets become a pair of type and
 * PacketReader. next waits up to 5 seconds for an item, and the await methods check or skip what
 * it returns.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A MainCanvas that keeps what its NetClient hands it (events, frames, notices) for a test to take. */
class RecordingCanvas extends MainCanvas {
    /**
     * A LinkedBlockingQueue, so an add never blocks and the test's timed poll can wait across
     * threads.
     */
    final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

    RecordingCanvas() {
        super(null);
    }

    @Override
    public void handleNetworkEvent(int event) {
        received.add("event " + event);
    }

    @Override
    public void notifyPlayer(int length) {
        received.add("notice " + length);
    }

    @Override
    public void onPacket(int type, byte[] data, int length) {
        received.add(new Object[] {type, new PacketReader(data, length)});
    }

    Object next() throws InterruptedException {
        Object item = received.poll(5, TimeUnit.SECONDS);
        if (item == null) {
            throw new AssertionError("nothing arrived within 5 s");
        }
        return item;
    }

    void awaitEvent(int event) throws InterruptedException {
        Object item = next();
        if (!("event " + event).equals(item)) {
            throw new AssertionError("expected event " + event + ", got " + describe(item));
        }
    }

    PacketReader awaitPacket(int type) throws InterruptedException {
        Object item = next();
        // Fails on the first item that is not this packet type, even an event; awaitType discards
        // such items instead.
        if (!(item instanceof Object[]) || (Integer) ((Object[]) item)[0] != type) {
            throw new AssertionError("expected packet " + type + ", got " + describe(item));
        }
        return (PacketReader) ((Object[]) item)[1];
    }

    /** The next packet of this type, skipping the others. */
    PacketReader awaitType(int type) throws InterruptedException {
        while (true) {
            Object item = next();
            if (item instanceof Object[] && (Integer) ((Object[]) item)[0] == type) {
                return (PacketReader) ((Object[]) item)[1];
            }
        }
    }

    private static String describe(Object item) {
        // Example: a type-53 packet shows as "packet 53".
        return item instanceof Object[] ? "packet " + ((Object[]) item)[0] : String.valueOf(item);
    }
}
