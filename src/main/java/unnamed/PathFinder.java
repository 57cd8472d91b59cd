package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Routes between maps. load reads /res/dat/link.dat (little-endian like the other .dat files): a
 * u16 count, then per link a u16 map, the u16 map it leads to, and the byte column and row of the
 * exit tile on the first map. findRoute searches the fewest map changes and keeps the route;
 * nextMap is its first hop, and each getTargetId on arrival in the next map gives the hop after
 * that, 0 once the route's last map is reached.
 */
public class PathFinder {
    private int[] fromMaps = new int[0];
    private int[] toMaps = new int[0];
    private byte[] exitX = new byte[0];
    private byte[] exitY = new byte[0];
    private int[] route = new int[0];
    private int position;

    public void load() {
        InputStream in = Tools.openCommonAsset("/res/dat/link.dat");
        if (in == null) {
            return;
        }
        try {
            byte[] head = new byte[2];
            readFully(in, head, 2);
            int count = Tools.readShortLE(head, 0) & 0xffff;
            byte[] data = new byte[count * 6];
            readFully(in, data, data.length);
            fromMaps = new int[count];
            toMaps = new int[count];
            exitX = new byte[count];
            exitY = new byte[count];
            for (int i = 0; i < count; i++) {
                fromMaps[i] = Tools.readShortLE(data, i * 6) & 0xffff;
                toMaps[i] = Tools.readShortLE(data, i * 6 + 2) & 0xffff;
                exitX[i] = data[i * 6 + 4];
                exitY[i] = data[i * 6 + 5];
            }
        } catch (IOException e) {
            Tools.debugLog("link.dat unreadable: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // already read
            }
        }
    }

    private static void readFully(InputStream in, byte[] buf, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0) {
                throw new IOException("link.dat ends early");
            }
            off += n;
        }
    }

    /** Searches the route with the fewest map changes; false when there is none. */
    public boolean findRoute(int from, int to) {
        route = new int[0];
        position = 0;
        if (from == to) {
            return false;
        }
        int n = fromMaps.length;
        // breadth-first over the links; the maps seen are kept with the link that reached them
        int[] maps = new int[n + 1];
        int[] parent = new int[n + 1];
        int count = 0;
        maps[count] = from;
        parent[count] = -1;
        count++;
        for (int head = 0; head < count; head++) {
            for (int i = 0; i < n; i++) {
                if (fromMaps[i] != maps[head] || indexOf(maps, count, toMaps[i]) >= 0) {
                    continue;
                }
                maps[count] = toMaps[i];
                parent[count] = head;
                count++;
                if (toMaps[i] == to) {
                    int length = 0;
                    for (int at = count - 1; at >= 0; at = parent[at]) {
                        length++;
                    }
                    route = new int[length];
                    for (int at = count - 1; at >= 0; at = parent[at]) {
                        route[--length] = maps[at];
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static int indexOf(int[] values, int count, int value) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** The first map to go to on the route found last, or 0 without one. */
    public int nextMap() {
        return route.length > 1 ? route[1] : 0;
    }

    /** On arrival in the next map of the route: the map after it, 0 when this is the last. */
    public int getTargetId() {
        position++;
        return position + 1 < route.length ? route[position + 1] : 0;
    }

    /** The exit tile on map from that leads to map to, or null. */
    public ScenePoint exitPoint(int from, int to) {
        for (int i = 0; i < fromMaps.length; i++) {
            if (fromMaps[i] == from && toMaps[i] == to) {
                return new ScenePoint(exitX[i], exitY[i]);
            }
        }
        return null;
    }

    public void clear() {
        route = new int[0];
        position = 0;
    }
}
