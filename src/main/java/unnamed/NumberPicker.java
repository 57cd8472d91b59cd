/*
 * Keeps one shared picker state: a screen opens it with a limit, a title and an item painter, then
 * passes each frame's event bits to handleInput and paints it with draw. handleInput turns touches
 * on the two side boxes into the same bits the keys set, so keys and touches take one path, and it
 * answers one Choice per event. Both methods place everything relative to DialogPanel's static
 * panel position, so that layout must be set before either runs.
 */
package unnamed;

/**
 * Shared quantity picker: chooses a number from 1 to max for the item its painter draws.
 * Up/right add one, down/left take one, digit keys type the number; confirm answers 2 with the
 * number as value, back answers 1. The + and - boxes and the two buttons answer touches.
 */
public class NumberPicker {
    private static NumberPicker instance;

    private int max;
    private int value;
    private String title = "";
    private ItemIconPainter painter;

    public static NumberPicker getInstance() {
        if (instance == null) {
            instance = new NumberPicker();
        }
        return instance;
    }

    /**
     * Every session starts at 1, whatever value the last use left.
     */
    public void open(int max, String title, ItemIconPainter painter) {
        this.max = max;
        this.title = title;
        this.painter = painter;
        value = 1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int boxX() {
        return DialogPanel.panelX + 40;
    }

    private int boxY() {
        return DialogPanel.panelY + DialogPanel.titleHeight + 50;
    }

    /**
     * Touches are folded into the key bits first: the left box sets 0x8000 and the right box
     * 0x1000, so they take the decrement and increment branches below. A digit bit outranks every
     * other bit, and only the lowest digit bit set counts.
     */
    public Choice handleInput(int event) {
        MainCanvas canvas = MainCanvas.getInstance();
        int bx = boxX();
        int by = boxY();
        int side = Tools.rowSize;
        if (canvas.isTouchInside(bx, by, side, side, false)) {
            event |= 0x8000;
        } else if (canvas.isTouchInside(bx + side * 4, by, side, side, false)) {
            event |= 0x1000;
        }
        for (int d = 0; d < 10; d++) {
            if ((event & (1 << d)) != 0) {
                // Typing appends the digit and clamps to max: with max 50 and value 1, key 7 gives
                // 17, then key 3 gives 173, which is kept as 50.
                int v = value * 10 + d;
                value = v > max ? max : v;
                return Choice.NONE;
            }
        }
        if ((event & 0x1000) != 0 || (event & 0x4000) != 0) {
            if (value < max) {
                value++;
            }
            // Answers 3 even when the value is already at max, so callers see the press without a
            // change.
            return new Choice(3, value);
        }
        if ((event & 0x8000) != 0 || (event & 0x2000) != 0) {
            if (value > 1) {
                value--;
            }
            return new Choice(4, value);
        }
        DialogPanel dialog = DialogPanel.getInstance();
        if ((event & 0x10000) != 0 || (event & 0x20000) != 0 || dialog.isLeftButtonHit()) {
            return new Choice(2, value);
        }
        if ((event & 0x40000) != 0 || dialog.isRightButtonHit()) {
            return new Choice(1, value);
        }
        return Choice.NONE;
    }

    public void draw(Graphics g) {
        int px = DialogPanel.panelX;
        int py = DialogPanel.panelY;
        int pw = DialogPanel.panelWidth;
        int ph = DialogPanel.panelHeight;
        int th = DialogPanel.titleHeight;
        int bw = DialogPanel.buttonWidth;
        g.setColor(0xF3E6C4);
        g.fillRect(px, py, pw, ph);
        g.setColor(0x6B4410);
        g.fillRect(px, py, pw, th);
        g.fillRect(px, py + ph - th, bw, th);
        g.fillRect(px + pw - bw, py + ph - th, bw, th);
        g.setColor(0xFFFFFF);
        if (title != null) {
            // Centres the text in the title bar: with th 40 and a line height of 20 it starts 10
            // below py.
            g.drawString(title, px + 15, py + ((th - Tools.getLineHeight()) >> 1), 20);
        }
        int ly = py + ph - ((th + Tools.getLineHeight()) >> 1);
        g.drawString(DialogPanel.buttonLabels[0], px + (bw >> 1), ly, 17);
        g.drawString(DialogPanel.buttonLabels[1], px + pw - (bw >> 1), ly, 17);
        int bx = boxX();
        int by = boxY();
        int side = Tools.rowSize;
        if (painter != null) {
            painter.drawPickerItem(g, bx, by - 40);
        }
        g.setColor(0xB89A68);
        g.fillRect(bx, by, side, side);
        g.fillRect(bx + side * 4, by, side, side);
        g.setColor(0xFFFFFF);
        // The number field fills the gap between the two boxes, 4 pixels in from each; the value
        // text is centred at side*5/2, the middle of that gap.
        g.fillRect(bx + side + 4, by, side * 3 - 8, side);
        g.setColor(0);
        g.drawString("-", bx + side / 2, by, 17);
        g.drawString("+", bx + side * 4 + side / 2, by, 17);
        g.drawString(value + "/" + max, bx + side * 5 / 2, by, 17);
    }
}
