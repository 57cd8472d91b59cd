package unnamed;

/**
 * Geometry and drawing of one item slot, shared by the craft, chest, pet and player-info panels.
 * init sets the sizes for the current layoutMode; icons sit at iconOffsetX/Y inside a slot, a
 * stack count at countOffsetX, a head portrait at headX/Y and an equipment icon at innerX/Y.
 */
public class SlotFrame {
    public static int width = 40, height = 40;
    public static int slotWidth = 44, slotHeight = 44;
    public static int iconOffsetX = 6, iconOffsetY = 6;
    public static int countOffsetX = 26;
    public static int headX = 2, headY = 2;
    public static int innerX = 8, innerY = 8;

    /** Mark drawn on a locked pet or item. */
    public static Image checkIcon;
    /** Frame art for the info widgets that ask for an image by name. */
    public static Image image;

    static final int FILL = 0xF3E6C4;
    static final int EDGE = 0x8C6A3C;
    static final int SELECTED = 0xFFD200;
    static final int CURSOR = 0xFF3000;

    public static void init() {
        if (MainCanvas.layoutMode == 1) {
            width = height = 32;
            slotWidth = slotHeight = 34;
            iconOffsetX = iconOffsetY = 2;
            countOffsetX = 20;
            headX = headY = 1;
            innerX = innerY = 3;
        } else {
            width = height = 40;
            slotWidth = slotHeight = 44;
            iconOffsetX = iconOffsetY = 6;
            countOffsetX = 26;
            headX = headY = 2;
            innerX = innerY = 8;
        }
        if (checkIcon == null) {
            checkIcon = Tools.loadImageOrLog("/res/pic/lock.png");
        }
        if (image == null) {
            image = Tools.loadImageOrLog("/res/pic/frame.png");
        }
    }

    private static void frame(Graphics g, int x, int y, int w, int h, int edge) {
        g.setColor(FILL);
        g.fillRect(x, y, w, h);
        g.setColor(edge);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** An empty slot. */
    public static void draw(Graphics g, int x, int y) {
        frame(g, x, y, width, height, EDGE);
    }

    public static void drawSlot(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    /** Highlight over a chosen slot. */
    public static void drawSelected(Graphics g, int x, int y) {
        g.setColor(SELECTED);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /** The focus frame of the cursor. */
    public static void drawCursorFrame(Graphics g, int x, int y) {
        g.setColor(CURSOR);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.drawRect(x, y, width - 1, height - 1);
    }

    public static void drawAt(Graphics g, int x, int y) {
        drawCursorFrame(g, x, y);
    }

    /** The larger slot beside a label (rebirth item, skill book). */
    public static void drawSlotFrame(Graphics g, int x, int y) {
        frame(g, x, y, slotWidth, slotHeight, EDGE);
    }

    public static void drawSlotFrameAlt(Graphics g, int x, int y) {
        frame(g, x, y, slotWidth, slotHeight, SELECTED);
    }

    /** Small triangle pointing up (a point can be added). */
    public static void drawArrowUp(Graphics g, int x, int y) {
        g.setColor(0x00A000);
        for (int i = 0; i < 6; i++) {
            g.drawLine(x + 6 - i, y + i + 2, x + 6 + i, y + i + 2);
        }
    }

    /** Small triangle pointing down (nothing to add). */
    public static void drawArrowDown(Graphics g, int x, int y) {
        g.setColor(0x909090);
        for (int i = 0; i < 6; i++) {
            g.drawLine(x + 1 + i, y + i + 2, x + 11 - i, y + i + 2);
        }
    }
}
