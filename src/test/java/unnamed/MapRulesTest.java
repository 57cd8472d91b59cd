/*
 * Writes map and link files into the activity's private files under the hash code of their
 * resource path, then loads them through Camera and PathFinder. The tests check walkability, the
 * queue of steps findPath leaves, exits to other maps and routes across several maps. loadMap7
 * builds a 5 by 4 map with one portal, and exitsAndRoutesBetweenMaps adds a four-link table on top
 * of it. Each test gets a fresh activity, whose context the download writes through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lorlazo.MainActivity;

/**
 * Walkability, routes on a map and routes between maps, read from the map and link files the way
 * the game reads them (a downloaded copy under the path's hash code).
 */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).get();
    }

    private void download(String path, byte[] data) throws Exception {
        // The file name is String.hashCode of the resource path, so it may be negative.
        // String.valueOf keeps the minus sign.
        FileOutputStream out = activity.openFileOutput(String.valueOf(path.hashCode()), Context.MODE_PRIVATE);
        out.write(data);
        out.close();
    }

    /**
     * Low byte first, then the high byte. Bits above 16 are dropped.
     */
    private static void shortLE(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write(v >> 8 & 0xff);
    }

    /**
     * Map 7, 5 x 4:
     * <pre>
     * . # . . .
     * . # . # .
     * . # . # P   (P: portal to map 8 at 4,2)
     * . . . # .
     * </pre>
     */
    private Camera loadMap7() throws Exception {
        // The rows are row-major, top row first, 5 tiles each, and index = y * 5 + x.
        String rows = ".#..." + ".#.#." + ".#.#P" + "...#.";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header holds the width 5 and then the height 4 as little-endian shorts, followed by
        // one byte per tile.
        shortLE(out, 5);
        shortLE(out, 4);
        for (int i = 0; i < rows.length(); i++) {
            char c = rows.charAt(i);
            out.write(c == '#' ? Camera.BLOCKED : c == 'P' ? Camera.PORTAL : Camera.FREE);
        }
        // After the tiles come the byte 1, target map 8 as a short, then x 4 and y 2, which match
        // the P tile.
        out.write(1);
        shortLE(out, 8);
        out.write(4);
        out.write(2);
        download("/res/map/7.dat", out.toByteArray());
        Camera camera = new Camera(null);
        // loadMap(7, ...) finds the bytes written above through the hash-named file.
        camera.loadMap(7, null);
        return camera;
    }

    @Test
    public void walkingOntoTheMapFollowsTheShortestFreeRoute() throws Exception {
        Camera camera = loadMap7();
        assertTrue(camera.isEnabled());
        assertEquals(7, camera.mapId);
        assertEquals(4, camera.mapSize);
        // The 10 steps break down as 3 down to (0,3), 2 right to (2,3), 3 up to (2,0) and 2 right
        // to (4,0).
        assertTrue(camera.findPath(0, 0, 4, 0, true));
        // down the left column, along the bottom, up the middle and over the top: 10 steps
        int steps = 0;
        int x = 0;
        int y = 0;
        // The queue holds each step after the start. Every popped step must be one orthogonal move
        // onto a walkable tile.
        while (!camera.isEmpty()) {
            int nx = camera.peekX();
            int ny = camera.peekY();
            assertEquals(1, Math.abs(nx - x) + Math.abs(ny - y));
            assertTrue(camera.isWalkable(nx, ny));
            x = nx;
            y = ny;
            camera.advance();
            steps++;
        }
        assertEquals(4, x);
        assertEquals(0, y);
        assertEquals(10, steps);
        assertFalse(camera.isBusy());
    }

    @Test
    public void walkabilityAndBlockedTiles() throws Exception {
        Camera camera = loadMap7();
        assertFalse(camera.isWalkable(1, 0));
        // The portal tile is walkable yet counts as blocked, so isBlocked is not the negation of
        // isWalkable.
        assertTrue(camera.isWalkable(4, 2));
        assertTrue(camera.isPortal(4, 2));
        assertTrue(camera.isBlocked(4, 2));
        assertFalse(camera.isBlocked(0, 0));
        // Coordinates outside x 0..4 and y 0..3 are never walkable.
        assertFalse(camera.isWalkable(-1, 0));
        assertFalse(camera.isWalkable(5, 0));
        assertFalse(camera.isWalkable(0, 4));
    }

    @Test
    public void routeToABlockedGoalEndsBesideItOnlyWhenNotExact() throws Exception {
        Camera camera = loadMap7();
        // (1,1) is a wall. With exact set, the search fails and leaves nothing queued. Without it,
        // the route ends on an open neighbour, which can only be (0,1) or (2,1).
        assertFalse(camera.findPath(0, 0, 1, 1, true));
        assertTrue(camera.isEmpty());
        assertTrue(camera.findPath(0, 0, 1, 1, false));
        // Starting at -1 makes the distance check fail if no step was queued.
        int x = -1;
        int y = -1;
        while (!camera.isEmpty()) {
            x = camera.peekX();
            y = camera.peekY();
            camera.advance();
        }
        assertEquals(1, Math.abs(x - 1) + Math.abs(y - 1));
    }

    @Test
    public void noRouteLeavesNothingQueued() throws Exception {
        Camera camera = loadMap7();
        // off the map, and from a blocked start
        assertFalse(camera.findPath(0, 0, 9, 9, false));
        assertFalse(camera.findPath(1, 0, 0, 0, true));
        assertTrue(camera.isEmpty());
    }

    @Test
    public void exitsAndRoutesBetweenMaps() throws Exception {
        Camera camera = loadMap7();
        // Map 8 is reached through the portal at (4,2). Map 9 has no portal on this map, so its
        // exit is null.
        ScenePoint exit = camera.findExit(8, 0, 0);
        assertEquals(4, exit.x);
        assertEquals(2, exit.y);
        assertNull(camera.findExit(9, 0, 0));

        // links: 7->8 at (4,2), 8->9 at (1,1), 9->7 at (0,0), 7->10 at (3,3)
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The link table is a short count of 4, then for each link the from and to map ids as
        // shorts and the x and y tile bytes.
        shortLE(out, 4);
        int[][] links = {{7, 8, 4, 2}, {8, 9, 1, 1}, {9, 7, 0, 0}, {7, 10, 3, 3}};
        for (int[] l : links) {
            shortLE(out, l[0]);
            shortLE(out, l[1]);
            out.write(l[2]);
            out.write(l[3]);
        }
        download("/res/dat/link.dat", out.toByteArray());
        PathFinder finder = new PathFinder();
        finder.load();
        // There is no direct 7 to 9 link, so the route goes through 8 and the first exit is the 7
        // to 8 link's tile.
        assertTrue(finder.findRoute(7, 9));
        assertEquals(8, finder.nextMap());
        ScenePoint p = finder.exitPoint(7, 8);
        assertEquals(4, p.x);
        assertEquals(2, p.y);
        // arriving in 8, the next hop is 9; arriving in 9, the route is done
        assertEquals(9, finder.getTargetId());
        assertEquals(0, finder.getTargetId());
        // No link leaves map 10, so no route exists. There is no 8 to 7 link either, so that exit
        // is null.
        assertFalse(finder.findRoute(10, 7));
        assertEquals(0, finder.nextMap());
        assertNull(finder.exitPoint(8, 7));
    }
}
