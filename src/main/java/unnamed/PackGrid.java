/*
 * Maps the hero's bag indices 0 to 71 onto one visible page of cells at a time and moves a cursor
 * over them. The page shown is always derived from offset, so moving the cursor past a page edge
 * turns the page. isUsable, shared by draw and arrange, decides from the player's bag rows and
 * rental which indices can hold items. The cell geometry lives in static fields that only the
 * private constructor fills, so getInstance must run before the static drawing helpers are used,
 * and arrange needs setGame first because it sends the move through the game.
 */
package unnamed;

/**
 * The backpack grid: pages of 6 x 3 cells over the hero's bag, one tab per page. Pages 0 and 1
 * are always open, page 2 once bagRows is 1, page 3 holds bagExtCells rented cells while
 * bagExtTime lasts. offset is the bag index under the cursor and selectedCell its cell on the
 * page. handleInput answers 2 on confirm or on a touched cell, 8 on the left soft key, 1 on back,
 * and 3/4/6/7 when the cursor moved up/down/left/right, each with the bag index as value.
 */
public class PackGrid {
    public static final int COLUMNS = 6;
    public static final int PAGE_CELLS = 18;
    public static final int PAGES = 4;

    /**
     * A cell is cellWidth wide and cells repeat every cellStepX, which leaves a gap between them.
     */
    public static int cellWidth, cellHeight;
    public static int cellStepX, cellStepY;
    public static int gridLeft, gridTop;
    public static int iconOffsetX, iconOffsetY;
    public static int tabHeight;

    public static Image lockIcon;
    /** Image handed to the bag's info widget whatever name it asks for. */
    public static Image uiResource;

    private static PackGrid instance;

    public int offset;
    public int selectedCell;
    private boolean active;
    private GameEngine game;

    public static PackGrid getInstance() {
        if (instance == null) {
            instance = new PackGrid();
        }
        return instance;
    }

    private PackGrid() {
        // Layout mode 1 gets the smaller metrics; every other mode gets the larger ones.
        if (MainCanvas.layoutMode == 1) {
            cellWidth = cellHeight = 34;
            cellStepX = cellStepY = 37;
            gridLeft = 248;
            gridTop = 72;
            iconOffsetX = iconOffsetY = 3;
            tabHeight = 22;
        } else {
            cellWidth = cellHeight = 56;
            cellStepX = cellStepY = 62;
            gridLeft = 412;
            gridTop = 110;
            iconOffsetX = iconOffsetY = 14;
            tabHeight = 30;
        }
        lockIcon = Tools.loadImageOrLog("/res/pic/lock.png");
        uiResource = Tools.loadImageOrLog("/res/pic/frame.png");
    }

    public void setGame(GameEngine game) {
        this.game = game;
    }

    public void reset() {
        offset = 0;
        selectedCell = 0;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isGridFocused() {
        return active;
    }

    public int getSelectedIndex() {
        return offset;
    }

    public int getPage() {
        // For example, offset 40 is page 2, cell 4.
        return offset / PAGE_CELLS;
    }

    private void select(int index) {
        offset = index;
        selectedCell = index % PAGE_CELLS;
    }

    /** Bag index of the first item with this id, or -1. */
    public int indexOfItem(int itemId) {
        PlayerData plr = GameEngine.getPlayer();
        // Scans all 72 indices, unusable ones included, and stops at the first match.
        for (int i = 0; i < PAGES * PAGE_CELLS; i++) {
            Item item = plr.getBagItem(i);
            if (item != null && item.id == itemId) {
                return i;
            }
        }
        return -1;
    }

    public void focusItem(int itemId) {
        int i = indexOfItem(itemId);
        if (i != -1) {
            select(i);
        }
    }

    /** Whether this bag index lies in an open page or in a rented cell of the last page. */
    static boolean isUsable(PlayerData plr, int index) {
        // With bagRows 0 the first 36 indices are open; with bagRows 1, the first 54.
        if (index < (plr.bagRows + 2) * PAGE_CELLS) {
            return true;
        }
        int ext = (PAGES - 1) * PAGE_CELLS;
        // Rented cells start at the last page's first index, 54: with bagExtCells 6 and time left,
        // indices 54 to 59 are usable.
        return plr.bagExtTime > 0 && index >= ext && index < ext + plr.bagExtCells;
    }

    /** Moves the item under the cursor out of an expired cell into the first free usable one. */
    public void arrange() {
        PlayerData plr = GameEngine.getPlayer();
        Item item = plr.getBagItem(offset);
        if (item == null) {
            return;
        }
        // Takes the lowest usable empty index, even one before the cursor; only a move request
        // goes to the server, and the bag itself is not changed here.
        for (int i = 0; i < PAGES * PAGE_CELLS; i++) {
            if (isUsable(plr, i) && plr.getBagItem(i) == null) {
                game.sendBagMove(offset, item.id, i);
                return;
            }
        }
        // Shown when no usable cell is empty.
        DialogPanel.getInstance().showMessage("\u884c\u56ca\u5df2\u6ee1");
    }

    private static int cellX(int cell) {
        // Cell 8 lies in column 2, row 1, so it sits two steps right of and one step down from the
        // grid's corner.
        return gridLeft + MainCanvas.offsetX + cellStepX * (cell % COLUMNS);
    }

    private static int cellY(int cell) {
        return gridTop + MainCanvas.offsetY + cellStepY * (cell / COLUMNS);
    }

    private static int tabWidth() {
        // Four tabs share the grid width: 37*6/4 gives 55 in layout mode 1, and 62*6/4 gives 93
        // otherwise.
        return cellStepX * COLUMNS / PAGES;
    }

    /** Whether a touch is pending on the grid or its tabs; the touch is left for handleInput. */
    public boolean isTouched() {
        return MainCanvas.getInstance().isTouchInside(gridLeft + MainCanvas.offsetX,
                gridTop + MainCanvas.offsetY - tabHeight, cellStepX * COLUMNS,
                cellStepY * (PAGE_CELLS / COLUMNS) + tabHeight, true);
    }

    public Choice handleInput(int event) {
        if (!active) {
            return Choice.NONE;
        }
        MainCanvas canvas = MainCanvas.getInstance();
        int page = getPage();
        // Touches are checked before keys, tabs first; a touched tab jumps to that page's first
        // cell and answers 6 for an earlier page, 7 for the current or a later one.
        for (int p = 0; p < PAGES; p++) {
            if (canvas.isTouchInside(gridLeft + MainCanvas.offsetX + p * tabWidth(),
                    gridTop + MainCanvas.offsetY - tabHeight, tabWidth(), tabHeight, false)) {
                select(p * PAGE_CELLS);
                return new Choice(p < page ? 6 : 7, offset);
            }
        }
        // Only cells of the page shown can be touched.
        for (int c = 0; c < PAGE_CELLS; c++) {
            if (canvas.isTouchInside(cellX(c), cellY(c), cellWidth, cellHeight, false)) {
                select(page * PAGE_CELLS + c);
                return new Choice(2, offset);
            }
        }
        int last = PAGES * PAGE_CELLS - 1;
        if ((event & 0x2000) != 0) {
            // Left and right run through all 72 indices in order and wrap at the ends, so they
            // cross pages and unusable cells.
            select(offset > 0 ? offset - 1 : last);
            return new Choice(6, offset);
        }
        if ((event & 0x4000) != 0) {
            select(offset < last ? offset + 1 : 0);
            return new Choice(7, offset);
        }
        if ((event & 0x1000) != 0) {
            // Up from the top row of the whole bag wraps to the same column of the last row: index
            // 3 goes to 3+72-6, which is 69.
            select(offset >= COLUMNS ? offset - COLUMNS : offset + last + 1 - COLUMNS);
            return new Choice(3, offset);
        }
        if ((event & 0x8000) != 0) {
            // Down from the last row wraps to the same column of the first row: 69+6 is past 71,
            // so 69 goes to 3.
            select(offset + COLUMNS <= last ? offset + COLUMNS : offset % COLUMNS);
            return new Choice(4, offset);
        }
        if ((event & 0x10000) != 0) {
            return new Choice(2, offset);
        }
        if ((event & 0x20000) != 0) {
            return new Choice(8, offset);
        }
        if ((event & 0x40000) != 0) {
            return new Choice(1, offset);
        }
        return Choice.NONE;
    }

    public void draw(Graphics g) {
        PlayerData plr = GameEngine.getPlayer();
        int page = getPage();
        int tw = tabWidth();
        for (int p = 0; p < PAGES; p++) {
            int tx = gridLeft + MainCanvas.offsetX + p * tw;
            int ty = gridTop + MainCanvas.offsetY - tabHeight;
            // The current page's tab is drawn light and the others darker.
            g.setColor(p == page ? 0xF3E6C4 : 0xB89A68);
            g.fillRect(tx, ty, tw - 2, tabHeight - 2);
            g.setColor(0x4A2C0A);
            g.drawString(Integer.toString(p + 1), tx + tw / 2, ty + 2, 17);
        }
        for (int c = 0; c < PAGE_CELLS; c++) {
            int index = page * PAGE_CELLS + c;
            int x = cellX(c);
            int y = cellY(c);
            // Cells the player cannot use are drawn grey.
            g.setColor(isUsable(plr, index) ? 0xF3E6C4 : 0x8A8A8A);
            g.fillRect(x, y, cellWidth, cellHeight);
            g.setColor(0x8C6A3C);
            g.drawRect(x, y, cellWidth - 1, cellHeight - 1);
            Item item = plr.getBagItem(index);
            if (item != null) {
                // The template and icon are looked up once and kept on the item, so later frames
                // reuse them; while no template is found, the lookup is tried again on each frame.
                if (item.icon == null) {
                    if (item.template == null) {
                        item.template = ItemManager.getInstance().getItem(item.getTemplateId());
                    }
                    if (item.template != null) {
                        item.icon = ImageLoader.getInstance().loadImage(item.template.value);
                    }
                }
                if (item.icon != null) {
                    g.drawImage(item.icon, x + iconOffsetX, y + iconOffsetY, 20);
                }
                // A count is shown only for stacks of more than one.
                if (item.count > 1) {
                    g.setColor(0xFFFFFF);
                    g.drawString(Integer.toString(item.count), x + cellWidth - 2, y + cellHeight, 40);
                }
                if (item.locked) {
                    Tools.drawIcon(g, lockIcon, x + 2, y + 2);
                }
            }
            // The cursor is drawn only while the grid has focus.
            if (active && index == offset) {
                drawCursor(g, x, y);
            }
        }
    }

    public static void drawCursor(Graphics g, int x, int y) {
        g.setColor(0xFF3000);
        // Two nested outlines give a two-pixel border inside the cell.
        g.drawRect(x, y, cellWidth - 1, cellHeight - 1);
        g.drawRect(x + 1, y + 1, cellWidth - 3, cellHeight - 3);
    }

    /** Red shade over a worn-out piece of equipment. */
    public static void drawWarning(Graphics g, int x, int y) {
        g.setColor(0xD02020);
        // The fill is inset by 2 on each side, leaving a 2-pixel rim of the cell uncovered.
        g.fillRect(x + 2, y + 2, cellWidth - 4, cellHeight - 4);
    }
}
