package unnamed;

/**
 * Vertical scroll bar. A ListBox owns one for its rows; the shared instance (getInstance) scrolls
 * the text of the shared dialog and the server list. The bar covers itemCount rows of which
 * rowCount are visible and reports the first visible row as a Choice: 3 moved up, 4 moved down,
 * 11 dragged. A drag on the bar moves the thumb; a drag over the area left of it (the list or
 * text) moves the content.
 */
public class Scene {
    public static final int MODE_DEFAULT = 0;

    public static int trackColor = 0xE8D8B0;
    public static int thumbColor = 0xB07020;
    public static int borderColor = 0x6B4410;

    /** Where the shared bar sits: along the right edge of the shared dialog's text. */
    public static int posX, posY, length;
    public static int viewX, viewY, viewWidth;

    private static Scene instance;

    private int x, y;
    private int height;
    private int barWidth;
    private int areaWidth;
    private int itemCount;
    private int rowCount;
    private int top;
    private boolean enabled = true;

    /** Only the shared bar answers the up and down keys: the text it scrolls has no cursor. */
    private boolean keys;

    private boolean grabbed;
    private boolean onBar;
    private int pressY;
    private int pressTop;
    private boolean pressSeen;

    private int barColor = trackColor, knobColor = thumbColor, edgeColor = borderColor;

    public Scene() {
        barWidth = MainCanvas.layoutMode == 1 ? 6 : 10;
    }

    public static Scene getInstance() {
        if (instance == null) {
            instance = new Scene();
            instance.keys = true;
        }
        DialogPanel.getInstance();
        posX = DialogPanel.panelX + DialogPanel.panelWidth - 20;
        posY = DialogPanel.panelY + DialogPanel.titleHeight;
        length = DialogPanel.textAreaHeight;
        viewX = posX;
        viewY = posY;
        viewWidth = length;
        return instance;
    }

    public void configure(int x, int y, int height, int itemCount, int rowCount) {
        this.x = x;
        this.y = y;
        this.height = height;
        this.itemCount = itemCount;
        this.rowCount = rowCount;
        top = 0;
        grabbed = false;
    }

    public void setup(int x, int y, int height, int itemCount, int rowCount) {
        configure(x, y, height, itemCount, rowCount);
    }

    public void openView(int x, int y, int height, int itemCount, int rowCount) {
        configure(x, y, height, itemCount, rowCount);
    }

    public void setViewport(int x, int y, int height, int itemCount, int rowCount) {
        configure(x, y, height, itemCount, rowCount);
    }

    public void show(int x, int y, int height, int itemCount, int rowCount) {
        configure(x, y, height, itemCount, rowCount);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Width of the content left of the bar, where a drag scrolls too. */
    public void setSize(int width) {
        areaWidth = width;
    }

    public void setWidth(int width) {
        areaWidth = width;
    }

    public void setColor(int width) {
        areaWidth = width;
    }

    public void setOffset(int width) {
        areaWidth = width;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMode(int mode) {
        grabbed = false;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        clamp();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        clamp();
    }

    public void setTotal(int itemCount) {
        setItemCount(itemCount);
    }

    public void setScrollIndex(int itemCount) {
        setItemCount(itemCount);
    }

    public void drawLabel(int itemCount) {
        setItemCount(itemCount);
    }

    public void setTrackColor(int color) {
        barColor = color;
    }

    public void setThumbColor(int color) {
        knobColor = color;
    }

    public void setBorderColor(int color) {
        edgeColor = color;
    }

    public void scrollTo(int top) {
        this.top = top;
        clamp();
    }

    private void clamp() {
        int max = itemCount - rowCount;
        if (top > max) {
            top = max;
        }
        if (top < 0) {
            top = 0;
        }
    }

    /** A press at pointer row y: it grabs the bar or the content when it falls on either. */
    public void setRow(int y) {
        int tx = BaseCanvas.touchX;
        onBar = tx >= x && tx <= x + barWidth;
        grabbed = enabled && y >= this.y && y <= this.y + height
                && (onBar || (tx >= x - areaWidth && tx < x));
        pressY = y;
        pressTop = top;
    }

    public Choice handleKey(int eventCode) {
        if (itemCount <= rowCount || rowCount <= 0) {
            return Choice.NONE;
        }
        // A press not yet seen grabs the bar or the content under it.
        if (BaseCanvas.touchState == 2) {
            if (!pressSeen) {
                pressSeen = true;
                setRow(BaseCanvas.touchY);
            }
        } else if (BaseCanvas.touchState == 1) {
            pressSeen = false;
        }
        if (grabbed) {
            if (BaseCanvas.touchState == 1) {
                grabbed = false;
            } else if (BaseCanvas.touchState == 0 && BaseCanvas.dragY >= 0) {
                int dy = BaseCanvas.dragY - pressY;
                int moved = onBar ? dy * itemCount / height : -dy * rowCount / height;
                int old = top;
                top = pressTop + moved;
                clamp();
                if (top != old) {
                    return new Choice(11, top);
                }
            }
            return Choice.NONE;
        }
        if (keys) {
            if ((eventCode & 0x1000) != 0 && top > 0) {
                top--;
                return new Choice(3, top);
            }
            if ((eventCode & 0x8000) != 0 && top < itemCount - rowCount) {
                top++;
                return new Choice(4, top);
            }
        }
        return Choice.NONE;
    }

    public Choice handleInput(int eventCode) {
        return handleKey(eventCode);
    }

    public Choice getChoice(int eventCode) {
        return handleKey(eventCode);
    }

    public Choice getResult(int eventCode) {
        return handleKey(eventCode);
    }

    /** Track with the thumb: the content is longer than the view. */
    public void drawScrollBar(Graphics g) {
        drawTrack(g);
        if (itemCount <= rowCount || itemCount <= 0) {
            return;
        }
        int thumb = height * rowCount / itemCount;
        if (thumb < barWidth) {
            thumb = barWidth;
        }
        int ty = y + (height - thumb) * top / (itemCount - rowCount);
        g.setColor(knobColor);
        g.fillRect(x + 1, ty, barWidth - 1, thumb);
    }

    /** Track alone: everything is in view. */
    public void drawScrollBarFull(Graphics g) {
        drawTrack(g);
    }

    private void drawTrack(Graphics g) {
        g.setColor(barColor);
        g.fillRect(x, y, barWidth, height);
        g.setColor(edgeColor);
        g.drawRect(x, y, barWidth, height);
    }

    public void draw(Graphics g) {
        drawScrollBar(g);
    }

    public void drawTop(Graphics g) {
        drawScrollBar(g);
    }

    public void drawIdle(Graphics g) {
        drawScrollBarFull(g);
    }

    public void drawFront(Graphics g) {
        drawScrollBarFull(g);
    }

    public void drawBottom(Graphics g) {
        drawScrollBarFull(g);
    }
}
