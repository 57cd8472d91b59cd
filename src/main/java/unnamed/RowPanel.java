package unnamed;

/**
 * A full-screen panel of the game showing a table: up to three columns of text under their
 * headings, in the list area of the standard panel frame (as the activity list draws it). The
 * guild, friends, shop, ranking, auction and message panels are such tables. update polls the
 * shared dialog while it is open, otherwise the list: confirm on a row calls onSelect, back
 * closes the panel (update returns true).
 */
abstract class RowPanel implements ListItemRenderer {
    protected final GameEngine game;
    protected String title = "";
    protected String[] heads = new String[0];
    protected String[][] cells = new String[0][];
    protected ListBox list;
    protected boolean dialogOpen;

    RowPanel(GameEngine game) {
        this.game = game;
    }

    /** Shows these rows, one array of column texts per row. */
    protected void setRows(String[] heads, String[][] cells) {
        this.heads = heads;
        this.cells = cells;
        if (cells.length == 0) {
            list = null;
        } else {
            list = new ListBox(Tools.titleW, Tools.titleX, Tools.canvasH, Tools.rowSize,
                    Tools.charSpacing, cells.length, 20);
            list.setRenderer(this);
            list.setEnabled(true);
        }
    }

    /** Shows a message over the panel until it is confirmed. */
    public void showMessage(String message) {
        DialogPanel.getInstance().showMessage(message);
        dialogOpen = true;
    }

    private static int columnX(int column) {
        return column == 0 ? Tools.subW : column == 1 ? Tools.buttonY : Tools.buttonW;
    }

    /** Rebuilds the rows from the data a subclass shows, before each frame's drawing and input. */
    void syncRows() {
    }

    public void draw(Graphics g) {
        syncRows();
        MainCanvas.drawDialogBox(g, title, DialogPanel.buttonLabels[0], "\u8fd4\u56de");
        g.setColor(0xffffff);
        for (int i = 0; i < heads.length && i < 3; i++) {
            g.drawString(heads[i], columnX(i), Tools.buttonX, 20);
        }
        if (list != null) {
            list.draw(g);
        }
        MainCanvas.drawGrid(g);
        if (dialogOpen) {
            DialogPanel.getInstance().draw(g);
        }
    }

    public boolean update() {
        syncRows();
        // a tap on the soft buttons (确定, 返回) becomes their key, as the other panels map it
        game.flushPackets();
        int event = MainCanvas.getInstance().eventCode;
        if (dialogOpen) {
            Choice c = DialogPanel.getInstance().handleEvent(event);
            if (c.type == 2 || c.type == 1) {
                dialogOpen = false;
                onDialogClosed(c.type == 2);
            }
            return false;
        }
        if (list == null) {
            return (event & 0x40000) != 0;
        }
        Choice c = list.handleKey(event);
        if (c.type == 2) {
            // a confirmed row is taken once (a tap's release stays until the next touch)
            BaseCanvas.touchState = 0;
            onSelect(c.value);
        } else if (c.type == 1) {
            return true;
        }
        return false;
    }

    /** A row was confirmed. */
    protected void onSelect(int index) {
    }

    /** The message shown by showMessage was confirmed (true) or dismissed. */
    protected void onDialogClosed(boolean confirmed) {
    }

    @Override
    public void drawItem(Graphics g, int index, int x, int y, int width, int height, int flags) {
        MainCanvas.drawSmallFrame(g, x, y, width);
    }

    @Override
    public void drawItemSelected(Graphics g, int index, int x, int y, int width, int height,
            int flags, ListBox box) {
    }

    @Override
    public Choice getKeyResult() {
        return null;
    }

    @Override
    public void drawBackground(Graphics g, int index, int x, int y, int width, int height,
            int flags) {
        g.setColor(0xfdde8c);
        g.fillRect(x, y, width, height);
    }

    @Override
    public void drawBackgroundSelected(Graphics g, int index, int x, int y, int width,
            int height, int flags, ListBox box) {
        g.setColor(box.isSelected(index) ? 0xff0000 : 0);
        String[] row = cells[index];
        for (int i = 0; i < row.length && i < 3; i++) {
            if (row[i] != null) {
                g.drawString(row[i], i == 0 ? x + 10 : columnX(i), y + Tools.offsetX, 20);
            }
        }
    }
}
