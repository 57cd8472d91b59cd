package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameFixture.field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The backpack (job 8) and the crafting panels it opens (job 9), against the stand-in server:
 * the hero enters with the start bag of world.txt, opens the bag through its hotkey and works it
 * with the keys (right moves the cursor and the menu, OK confirms, the left soft key crafts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BagJobsTest {
    private static final int RIGHT = 0x4000;
    private static final int OK = 0x10000;
    private static final int LEFT_SOFT = 0x20000;
    private static final int BACK = 0x40000;

    private final GameFixture fixture = new GameFixture();
    private GameEngine game;

    /** Signs up, creates a role and enters the map, as EnterGameTest does. */
    @Before
    public void enterGame() throws Exception {
        fixture.start();
        fixture.canvas = new RecordingCanvas();
        // what the canvas does at the start: the layout of the panels
        fixture.canvas.initCanvas();
        fixture.play(fixture.signUpAndEnter(fixture.canvas, "bagger", "packer"));
        game = fixture.game;
    }

    @After
    public void tearDown() throws Exception {
        fixture.stop();
    }

    /** Frames of the running game with a key held in the first; server packets handled between. */
    private void frames(int count, int key) throws Exception {
        fixture.frames(count, key);
    }

    private void press(int key) throws Exception {
        frames(8, key);
    }

    /** Opens the bag (hotkey 5) with the cursor on a slot, then the slot's menu at an entry. */
    private void openMenu(int slot, int entry) throws Exception {
        game.handleMenuAction(5);
        assertEquals(2, GameEngine.gameState);
        for (int i = 0; i < slot; i++) {
            frames(1, RIGHT);
        }
        press(OK);
        for (int i = 0; i < entry; i++) {
            frames(1, RIGHT);
        }
        press(OK);
    }

    @Test
    public void bagUsesDropsWearsOpensABoxAndRentsStoreCells() throws Exception {
        PlayerData hero = GameEngine.player;
        assertEquals(15, hero.getBagItem(8).template.type);
        // the gift box (slot 8; use is entry 1): its potions join slot 0, its gem slot 10
        openMenu(8, 1);
        frames(10, 0);
        assertNull(hero.getBagItem(8));
        assertEquals(7, hero.getBagItem(0).count);
        assertEquals(6, hero.getBagItem(10).count);
        // the store card (slot 9; use is entry 1, then the prompt's OK): 18 rented store cells
        openMenu(9, 1);
        press(OK);
        frames(10, 0);
        assertEquals(18, hero.storeExtCells);
        assertTrue(hero.storeExtTime > 0);
        assertNull(hero.getBagItem(9));
        press(OK);
        // the iron sword (slot 5; drop is entry 7, then the prompt's OK)
        openMenu(5, 7);
        press(OK);
        frames(10, 0);
        assertNull(hero.getBagItem(5));
        // the jade ring (slot 6; wear is entry 1): an ornament goes to equipment slot 3
        openMenu(6, 1);
        frames(10, 0);
        assertNull(hero.getBagItem(6));
        assertEquals(301, hero.getEquip(3).id);
    }

    @Test
    public void craftingPanelsOpenFromTheBagAndEnhance() throws Exception {
        PlayerData hero = GameEngine.player;
        // the entries of the menus that open a panel, and the panel's mode: the sword (slot 5)
        // enhance 2, green 3, sublimate 4; the ring (slot 6) jade 2, carve 3; the pet armour
        // (slot 7) socket 3
        int[][] opens = {{5, 2, 1}, {5, 3, 3}, {5, 4, 4}, {6, 2, 5}, {6, 3, 6}, {7, 3, 7}};
        for (int[] open : opens) {
            openMenu(open[0], open[1]);
            assertNotNull(game.currentPage);
            assertEquals(open[2], ((Number) field(CraftPanel.class, game.currentPage, "type")).intValue());
            if (open[2] == 1) {
                // the rate for slots 5 and 10 (64), then enhance (63): the sword's record comes back +1
                frames(10, 0);
                assertEquals(100, ((Number) field(CraftPanel.class, game.currentPage, "successRate")).intValue());
                press(LEFT_SOFT);
                frames(10, 0);
                assertEquals(1, hero.getBagItem(5).refineLevel);
                assertEquals(4, hero.getBagItem(10).count);
                press(OK);
            }
            press(BACK);
            assertNull(game.currentPage);
            press(BACK);
        }
    }
}
