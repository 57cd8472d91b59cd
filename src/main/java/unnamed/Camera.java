package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The map the hero is on and the view onto it. loadMap reads /res/map/<id>.dat (little-endian like
 * the other .dat files): u16 width, u16 height, one attribute byte per tile row by row (0 free,
 * 1 blocked, 2 portal), then a byte count of exits, each u16 target map, byte x, byte y.
 * Tiles are 32 pixels. The view keeps the hero near the middle of the screen without leaving the
 * map; findPath searches a shortest 4-way route over free tiles and queues its tiles for the
 * engine, which walks them through peekX/peekY/advance while it counts remaining pixels in the
 * current direction (2 up, 8 down, 4 left, 6 right).
 */
public class Camera {
    static final int TILE = 32;
    static final byte FREE = 0;
    static final byte BLOCKED = 1;
    static final byte PORTAL = 2;
    /** NPCs of the current map, as the last state packet listed them; npcCount are valid. */
    static GridEntry[] npcs;
    static int npcCount;
    static PlayerEntity followTarget;

    private final GameEngine game;
    private MapData map;
    private int[] exitMaps = new int[0];
    private byte[] exitX = new byte[0];
    private byte[] exitY = new byte[0];
    private byte[] pathX = new byte[0];
    private byte[] pathY = new byte[0];
    private int pathLength;
    public int mapId;
    public int sceneId;
    public int mapSize;
    public int remaining;
    public int direction;
    public int moveStep;
    public int stepCount;
    public int currentIndex;
    public int offsetX;
    public int offsetY;
    private int tileX;
    private int tileY;
    public ScenePoint point;
    public Vector effectList = new Vector();

    public Camera(GameEngine game) {
        this.game = game;
    }

    /** Reads the map's tiles and exits; a map with no file has no tiles, so nothing is free. */
    public void loadMap(int id, MapData data) {
        mapId = id;
        sceneId = id;
        clearPath();
        remaining = 0;
        map = data;
        exitMaps = new int[0];
        exitX = new byte[0];
        exitY = new byte[0];
        if (map == null) {
            map = new MapData();
            InputStream in = Tools.openCommonAsset("/res/map/" + id + ".dat");
            if (in != null) {
                try {
                    read(new DataInputStream(in));
                } catch (IOException e) {
                    Tools.debugLog("map " + id + " unreadable: " + e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // already read
                    }
                }
            }
        }
        mapSize = Math.min(getTileColumns(), getTileRows());
    }

    /** Drops the route and the leg being walked. */
    public void clear() {
        clearPath();
        remaining = 0;
    }

    /** Loads the map again and puts the view on the tile (x, y). */
    public void enter(int id, int part, int x, int y) {
        loadMap(id, null);
        centerOn(x, y, 0, 0);
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        int lo = in.readUnsignedByte();
        return lo | in.readUnsignedByte() << 8;
    }

    private void read(DataInputStream in) throws IOException {
        int width = readShortLE(in);
        int height = readShortLE(in);
        map.width = (short) width;
        map.height = (byte) height;
        map.attributes = new byte[width * height];
        in.readFully(map.attributes);
        int exits = in.readUnsignedByte();
        exitMaps = new int[exits];
        exitX = new byte[exits];
        exitY = new byte[exits];
        for (int i = 0; i < exits; i++) {
            exitMaps[i] = readShortLE(in);
            exitX[i] = in.readByte();
            exitY[i] = in.readByte();
        }
    }

    public int getTileColumns() {
        return map == null ? 0 : map.width;
    }

    public int getTileRows() {
        return map == null ? 0 : map.height & 0xff;
    }

    private int attribute(int x, int y) {
        if (map == null || map.attributes == null || x < 0 || y < 0 || x >= getTileColumns() || y >= getTileRows()) {
            return BLOCKED;
        }
        return map.attributes[y * getTileColumns() + x];
    }

    /** On the map and not blocked; portals are walkable. */
    public boolean isWalkable(int x, int y) {
        return attribute(x, y) != BLOCKED;
    }

    public boolean isPortal(int x, int y) {
        return attribute(x, y) == PORTAL && x >= 0 && y >= 0 && x < getTileColumns() && y < getTileRows();
    }

    /** A portal, or a tile an NPC of this map stands on. */
    public boolean isBlocked(int x, int y) {
        if (isPortal(x, y)) {
            return true;
        }
        for (int i = 0; npcs != null && i < npcCount && i < npcs.length; i++) {
            if (npcs[i] != null && npcs[i].tileX == x && npcs[i].tileY == y) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return getTileColumns() > 0;
    }

    // ---- the route

    private void clearPath() {
        pathLength = 0;
        currentIndex = 0;
    }

    /**
     * Searches a shortest route of 4-way steps over walkable tiles from (fromX, fromY) to
     * (toX, toY) and queues its tiles, the start left out. When exact is false and the goal
     * itself cannot be stood on, the route may end on a walkable neighbour of it. Returns false,
     * with an empty queue, when there is no route.
     */
    public boolean findPath(int fromX, int fromY, int toX, int toY, boolean exact) {
        clearPath();
        int w = getTileColumns();
        int h = getTileRows();
        if (w == 0 || !isWalkable(fromX, fromY) || toX < 0 || toY < 0 || toX >= w || toY >= h) {
            return false;
        }
        boolean goalFree = isWalkable(toX, toY);
        if (!goalFree && exact) {
            return false;
        }
        int[] prev = new int[w * h];
        for (int i = 0; i < prev.length; i++) {
            prev[i] = -2;
        }
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        int start = fromY * w + fromX;
        prev[start] = -1;
        queue[tail++] = start;
        int found = -1;
        int[] dx = {0, 0, -1, 1};
        int[] dy = {-1, 1, 0, 0};
        while (head < tail) {
            int cur = queue[head++];
            int cx = cur % w;
            int cy = cur / w;
            if (cx == toX && cy == toY || !goalFree && Math.abs(cx - toX) + Math.abs(cy - toY) == 1) {
                found = cur;
                break;
            }
            for (int d = 0; d < 4; d++) {
                int nx = cx + dx[d];
                int ny = cy + dy[d];
                if (nx < 0 || ny < 0 || nx >= w || ny >= h || !isWalkable(nx, ny)) {
                    continue;
                }
                int next = ny * w + nx;
                if (prev[next] != -2) {
                    continue;
                }
                prev[next] = cur;
                queue[tail++] = next;
            }
        }
        if (found < 0) {
            return false;
        }
        int length = 0;
        for (int at = found; at != start; at = prev[at]) {
            length++;
        }
        pathX = new byte[length];
        pathY = new byte[length];
        int i = length;
        for (int at = found; at != start; at = prev[at]) {
            i--;
            pathX[i] = (byte) (at % w);
            pathY[i] = (byte) (at / w);
        }
        pathLength = length;
        return true;
    }

    public void moveTo(int fromX, int fromY, int toX, int toY, boolean exact) {
        findPath(fromX, fromY, toX, toY, exact);
    }

    public boolean isEmpty() {
        return currentIndex >= pathLength;
    }

    public int peekX() {
        return isEmpty() ? -1 : pathX[currentIndex] & 0xff;
    }

    public int peekY() {
        return isEmpty() ? -1 : pathY[currentIndex] & 0xff;
    }

    public void advance() {
        if (!isEmpty()) {
            currentIndex++;
        }
    }

    /** A route is being walked: tiles are queued or the current leg has pixels left. */
    public boolean isBusy() {
        return !isEmpty() || remaining > 0;
    }

    public boolean isReady() {
        return isEnabled() && !isBusy();
    }

    /** The exit toward the given map nearest to (x, y), or null when this map has none. */
    public ScenePoint findExit(int toMap, int x, int y) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < exitMaps.length; i++) {
            if (exitMaps[i] != toMap) {
                continue;
            }
            int distance = Math.abs(exitX[i] - x) + Math.abs(exitY[i] - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best < 0 ? null : new ScenePoint(exitX[best], exitY[best]);
    }

    /**
     * The NPC list of the map: a byte count, then per NPC an int id, a byte column and a byte
     * row.
     */
    public static void readState(PacketReader packet) {
        int count = packet.readByte();
        if (count < 0) {
            count = 0;
        }
        npcs = new GridEntry[count];
        for (int i = 0; i < count; i++) {
            npcs[i] = new GridEntry(packet.readInt());
            npcs[i].tileX = packet.readByte();
            npcs[i].tileY = packet.readByte();
        }
        npcCount = count;
    }

    // ---- the view

    /** Places the view so that the given tile and offset are in the middle, kept on the map. */
    public void centerOn(int x, int y, int ox, int oy) {
        int px = x * TILE + ox + TILE / 2 - MainCanvas.screenWidth / 2;
        int py = y * TILE + oy + TILE / 2 - MainCanvas.screenHeight / 2;
        px = Math.max(0, Math.min(px, getTileColumns() * TILE - MainCanvas.screenWidth));
        py = Math.max(0, Math.min(py, getTileRows() * TILE - MainCanvas.screenHeight));
        tileX = px / TILE;
        tileY = py / TILE;
        offsetX = px % TILE;
        offsetY = py % TILE;
    }

    public void setTarget(int x, int y, int ox, int oy) {
        centerOn(x, y, ox, oy);
    }

    public void setPlayerPosition(int x, int y, int ox, int oy) {
        centerOn(x, y, 0, 0);
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int originTileX() {
        return tileX;
    }

    public int originTileY() {
        return tileY;
    }

    public int cameraCellX() {
        return tileX;
    }

    public int cameraCellY() {
        return tileY;
    }

    public int getMinTileX() {
        return tileX;
    }

    public int getMinTileY() {
        return tileY;
    }

    public int getCameraTileX() {
        return tileX;
    }

    public int getCameraTileY() {
        return tileY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int cameraOffsetX() {
        return offsetX;
    }

    public int cameraOffsetY() {
        return offsetY;
    }

    /** The view's left edge in map pixels. */
    public int getX() {
        return tileX * TILE + offsetX;
    }

    public int getY() {
        return tileY * TILE + offsetY;
    }

    /** On screen, with one tile of margin for sprites that stand over the edge. */
    public boolean isTileVisible(int x, int y) {
        return x >= tileX - 1 && y >= tileY - 1 && x <= tileX + MainCanvas.screenWidth / TILE + 1
                && y <= tileY + MainCanvas.screenHeight / TILE + 1;
    }

    /** The ground: free tiles, blocked tiles and portals in three plain colours. */
    public void drawOverlay(Graphics g) {
        int columns = MainCanvas.screenWidth / TILE + 2;
        int rows = MainCanvas.screenHeight / TILE + 2;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int x = tileX + c;
                int y = tileY + r;
                int a = attribute(x, y);
                g.setColor(a == PORTAL ? 0x3050c0 : a == BLOCKED ? 0x303030 : 0x4a7a3a);
                g.fillRect(c * TILE - offsetX, r * TILE - offsetY, TILE, TILE);
            }
        }
    }

    /** Marks the end of the route being walked. */
    public void draw(Graphics g) {
        if (pathLength == 0 || isEmpty()) {
            return;
        }
        int x = ((pathX[pathLength - 1] & 0xff) - tileX) * TILE - offsetX;
        int y = ((pathY[pathLength - 1] & 0xff) - tileY) * TILE - offsetY;
        g.setColor(0xffff00);
        g.drawRect(x + 4, y + 4, TILE - 8, TILE - 8);
    }
}
