/*
 * Singleton popup menu. open sizes one shared column width to the widest label, lays the labels
 * out row by row across the columns, pulls the menu back onto the screen and resets the highlight
 * to the first entry. handleInput and draw use the same cell geometry, so a drawn cell is exactly
 * the area a touch must hit. The class-wide itemHeight sets the row height for every menu.
 */
package unnamed;

/**
 * The shared popup menu: a column (or grid) of labels at a point, one of them highlighted.
 * handleInput answers 3/4 when the highlight moved, 2 with the index on confirm or on a touched
 * entry, 1 on back (or, for a menu opened as closable, on a touch outside it).
 */
public class MenuPanel {
    /**
     * Fixed when the class is first loaded: 24 in layout mode 1, otherwise 30. lineHeight starts
     * with the same value.
     */
    public static int itemHeight = MainCanvas.layoutMode == 1 ? 24 : 30;
    public static int lineHeight = itemHeight;

    private static MenuPanel instance;

    private String[] items = new String[0];
    private short x, y;
    private int width;
    private int columns = 1;
    private boolean closable;
    private short selected;

    public static MenuPanel getInstance() {
        if (instance == null) {
            instance = new MenuPanel();
        }
        return instance;
    }

    /** Opens the menu at (x, y); a closable menu closes on a touch outside it. */
    public void show(int x, int y, String[] items, boolean closable) {
        open(x, y, items, 1, closable);
    }

    /** Opens the menu at (x, y) laid out in the given number of columns. */
    public void show(int x, int y, String[] items, int columns) {
        open(x, y, items, columns, false);
    }

    public void showMenu(int x, int y, String[] items, boolean closable) {
        show(x, y, items, closable);
    }

    public void showList(int x, int y, String[] items, boolean closable) {
        show(x, y, items, closable);
    }

    private void open(int x, int y, String[] items, int columns, boolean closable) {
        this.items = items;
        // Columns below 1 become 1, so rows() and the modulo steps never divide by zero.
        this.columns = columns < 1 ? 1 : columns;
        this.closable = closable;
        selected = 0;
        // The width starts at 110 and setWidth only widens it, to label width plus 20. A 100-pixel
        // label gives 120, and every column uses that width.
        width = 110;
        for (int i = 0; i < items.length; i++) {
            setWidth(Tools.stringWidth(items[i]));
        }
        // Kept on the screen, e.g. a menu opened at a cell on the right edge moves left.
        int w = width * this.columns;
        int h = rows() * itemHeight;
        // Example: on a 240-wide screen, a 120-wide menu opened at x 200 moves to x 120. A menu
        // wider than the screen gets a negative x, which the clamp below turns into 0.
        if (x + w > MainCanvas.screenWidth) {
            x = MainCanvas.screenWidth - w;
        }
        if (y + h > MainCanvas.screenHeight) {
            y = MainCanvas.screenHeight - h;
        }
        this.x = (short) (x < 0 ? 0 : x);
        this.y = (short) (y < 0 ? 0 : y);
    }

    private int rows() {
        // Rounds up: 5 items in 2 columns give (5 + 1) / 2 = 3 rows.
        return (items.length + columns - 1) / columns;
    }

    public void setWidth(int textWidth) {
        if (textWidth + 20 > width) {
            width = textWidth + 20;
        }
    }

    public void setItem(String label, int index) {
        // Out-of-range indexes are ignored. The label is written into the same array that was
        // passed to show, so the caller's array changes too.
        if (index >= 0 && index < items.length) {
            items[index] = label;
        }
    }

    public void setSelected(int index) {
        if (index >= 0 && index < items.length) {
            selected = (short) index;
        }
    }

    public int getItemCount() {
        return items.length;
    }

    public short getX() {
        return x;
    }

    public short getY() {
        return y;
    }

    public Choice handleInput(int event) {
        MainCanvas canvas = MainCanvas.getInstance();
        // Touches are checked before key bits, so a touched entry wins over any key in the same
        // event.
        for (int i = 0; i < items.length; i++) {
            if (canvas.isTouchInside(x + (i % columns) * width, y + (i / columns) * itemHeight,
                    width, itemHeight, false)) {
                selected = (short) i;
                return new Choice(2, i);
            }
        }
        // The outside test needs the touch to miss the whole grid while still landing on the
        // screen.
        if (closable && !canvas.isTouchInside(x, y, width * columns, rows() * itemHeight, true)
                && canvas.isTouchInside(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, false)) {
            return new Choice(1, -1);
        }
        int n = items.length;
        // With no entries, only back gets an answer. This avoids a modulo by zero below.
        if (n == 0) {
            return (event & 0x40000) != 0 ? new Choice(1, -1) : Choice.NONE;
        }
        if ((event & 0x1000) != 0) {
            // Up and down move by a whole row and wrap around. With 5 entries in 2 columns, going
            // up from 1 gives (1 - 2 + 5) % 5 = 4.
            selected = (short) ((selected - columns + n) % n);
            return new Choice(3, selected);
        }
        if ((event & 0x8000) != 0) {
            selected = (short) ((selected + columns) % n);
            return new Choice(4, selected);
        }
        // Left and right are ignored in a single-column menu.
        if ((event & 0x2000) != 0 && columns > 1) {
            selected = (short) ((selected - 1 + n) % n);
            return new Choice(6, selected);
        }
        if ((event & 0x4000) != 0 && columns > 1) {
            selected = (short) ((selected + 1) % n);
            return new Choice(7, selected);
        }
        if ((event & 0x10000) != 0 || (event & 0x20000) != 0) {
            return new Choice(2, selected);
        }
        if ((event & 0x40000) != 0) {
            // Unlike a touch outside the menu, which answers -1, back returns the current
            // highlight.
            return new Choice(1, selected);
        }
        return Choice.NONE;
    }

    public Choice getResult(int event) {
        return handleInput(event);
    }

    public Choice resolve(int event) {
        return handleInput(event);
    }

    public Choice handleEvent(int event) {
        return handleInput(event);
    }

    public void draw(Graphics g) {
        int h = rows() * itemHeight;
        g.setColor(0x3A2410);
        // The dark frame extends 2 pixels beyond the grid on every side.
        g.fillRect(x - 2, y - 2, width * columns + 4, h + 4);
        for (int i = 0; i < items.length; i++) {
            int ix = x + (i % columns) * width;
            int iy = y + (i / columns) * itemHeight;
            g.setColor(i == selected ? 0xFFD27A : 0xF3E6C4);
            g.fillRect(ix, iy, width - 1, itemHeight - 1);
            g.setColor(0);
            if (items[i] != null) {
                // The x given is the cell's horizontal middle. The y leaves equal space above and
                // below one text line.
                g.drawString(items[i], ix + (width >> 1),
                        iy + ((itemHeight - Tools.getLineHeight()) >> 1), 17);
            }
        }
    }
}
