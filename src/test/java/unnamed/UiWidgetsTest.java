package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shared widgets the panels poll every frame: a list with its scroll bar, the shared dialog,
 * the bag grid and the rich text layout.
 */
@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {
    private MainCanvas canvas;

    @Before
    public void setUp() {
        MainCanvas.layoutMode = 0;
        MainCanvas.offsetX = 0;
        MainCanvas.offsetY = 0;
        canvas = new MainCanvas(null);
        Tools.initScreenData();
        BaseCanvas.touchState = 1;
        BaseCanvas.touchX = BaseCanvas.touchY = -1;
        BaseCanvas.releaseX = BaseCanvas.releaseY = -1;
        BaseCanvas.dragY = -1;
    }

    @Test
    public void listFollowsTheKeysAndItsDraggedScrollBar() {
        // 10 rows of 20 px, 3 visible, at (0, 100) and 200 wide: the bar is at x 200, 60 high.
        ListBox list = new ListBox(0, 100, 200, 20, 3, 10, 20);
        for (int i = 0; i < 3; i++) {
            assertEquals(4, list.handleKey(0x8000).type);
        }
        assertEquals(3, list.getIndex());
        assertEquals(1, list.getTopIndex());
        assertEquals(3, list.handleKey(0x1000).type);
        assertEquals(2, list.getIndex());
        assertEquals(1, list.getTopIndex());

        // Grab the bar, then drag it down half its height: 5 of the 10 rows, from row 1 to 6.
        BaseCanvas.touchX = 203;
        BaseCanvas.touchY = 100;
        BaseCanvas.touchState = 2;
        list.handleKey(0);
        BaseCanvas.touchState = 0;
        BaseCanvas.dragY = 130;
        list.handleKey(0);
        assertEquals(6, list.getTopIndex());
        // Dragged past the end, the list stops at its last page and reports the end.
        BaseCanvas.dragY = 400;
        assertEquals(10, list.handleKey(0).type);
        assertEquals(7, list.getTopIndex());
    }

    @Test
    public void dialogAnswersKeysAndTakesTypedNumbers() {
        DialogPanel dialog = DialogPanel.getInstance();
        dialog.showMessage("?");
        assertEquals(2, dialog.handleEvent(0x10000).type);
        assertEquals(1, dialog.handleEvent(0x40000).type);
        // Digits of a message are no input.
        assertTrue(Choice.isEmpty(dialog.handleEvent(1 << 4)));

        dialog.openInput(99, "?", null);
        dialog.handleEvent(1 << 4);
        dialog.handleEvent(1 << 2);
        Choice typed = dialog.handleEvent(0x10000);
        assertEquals(2, typed.type);
        assertEquals(42, typed.value);

        // A number past the limit stops at it; up cannot pass it, down steps back.
        dialog.openInput(99, "?", null);
        dialog.handleEvent(1 << 9);
        dialog.handleEvent(1 << 9);
        dialog.handleEvent(1 << 9);
        dialog.handleEvent(0x1000);
        dialog.handleEvent(0x8000);
        assertEquals(98, dialog.handleEvent(0x40000).value);
        // The prompt is over: confirm is a plain confirm again.
        assertEquals(-1, dialog.handleEvent(0x10000).value);
    }

    @Test
    public void gridHitsCellsAndPageTabs() {
        PackGrid grid = PackGrid.getInstance();
        grid.reset();
        grid.setActive(true);
        // Cell 7 of page 0: second row, second column.
        canvas.onPointerPressed(PackGrid.gridLeft + PackGrid.cellStepX + 5,
                PackGrid.gridTop + PackGrid.cellStepY + 5);
        Choice cell = grid.handleInput(0);
        assertEquals(2, cell.type);
        assertEquals(7, cell.value);
        assertEquals(7, grid.getSelectedIndex());

        // The third tab opens page 2 at its first cell.
        int tab = PackGrid.cellStepX * PackGrid.COLUMNS / PackGrid.PAGES;
        canvas.onPointerPressed(PackGrid.gridLeft + 2 * tab + 3, PackGrid.gridTop - 5);
        assertEquals(7, grid.handleInput(0).type);
        assertEquals(2, grid.getPage());
        assertEquals(36, grid.getSelectedIndex());

        // Keys move one cell sideways and a row up or down, wrapping at the ends.
        assertEquals(35, grid.handleInput(0x2000).value);
        assertEquals(29, grid.handleInput(0x1000).value);
        grid.reset();
        assertEquals(PackGrid.PAGES * PackGrid.PAGE_CELLS - 1, grid.handleInput(0x2000).value);

        grid.setActive(false);
        assertTrue(Choice.isEmpty(grid.handleInput(0x2000)));
    }

    @Test
    public void textWrapsAtItsWidthAndKeepsColoursAndPlaces() {
        int w = Tools.stringWidth("a");
        TextFormat text = new TextFormat("aaaaaaa", w * 3 + w / 2);
        assertEquals(3, text.getLines());
        assertEquals("aaa", text.texts[0]);
        assertEquals("aaa", text.texts[1]);
        assertEquals("a", text.texts[2]);

        // A colour holds across a line break; '|' breaks the line; an empty line still counts.
        TextFormat marked = new TextFormat("x[c1]ab|cd||[c0]e", 1000);
        assertEquals(4, marked.getLines());
        assertEquals("x", marked.texts[0]);
        assertEquals(-1, marked.colors[0]);
        assertEquals("ab", marked.texts[1]);
        assertEquals(0xFF0000, marked.colors[1]);
        assertEquals(Tools.stringWidth("x"), marked.offsets[1]);
        assertTrue(marked.breaks[2]);
        assertEquals(0xFF0000, marked.colors[2]);
        assertEquals("e", marked.texts[marked.count - 1]);
        assertEquals(-1, marked.colors[marked.count - 1]);

        // A place run is an item with its map and tile.
        TextFormat place = new TextFormat("go to [n5,10,20]Town", 1000);
        assertEquals(1, place.itemCount);
        assertEquals("Town", place.lines[place.itemLines[0]]);
        assertEquals(5, place.entries[0].first);
        assertEquals(10, place.entries[0].second);
        assertEquals(20, place.entries[0].third);
    }
}
