package unnamed;

/**
 * The battle's message box and the shade laid over the battle scene. show keeps one message,
 * draw shows it in a box in the middle of the screen, reset drops it.
 */
public class PopupDialog {
    private static PopupDialog instance;

    private TextFormat text;

    public static PopupDialog getInstance() {
        if (instance == null) {
            instance = new PopupDialog();
        }
        return instance;
    }

    public static void reset() {
        getInstance().text = null;
    }

    public void show(String message) {
        int width = MainCanvas.screenWidth * 2 / 3;
        text = new TextFormat(message, width - 20);
    }

    public void draw(Graphics g) {
        if (text == null) {
            return;
        }
        int lineHeight = Tools.getLineHeight() + 2;
        int width = MainCanvas.screenWidth * 2 / 3;
        int height = text.getLines() * lineHeight + 20;
        int x = (MainCanvas.screenWidth - width) >> 1;
        int y = (MainCanvas.screenHeight - height) >> 1;
        g.setColor(0x3A2410);
        g.fillRect(x - 2, y - 2, width + 4, height + 4);
        g.setColor(0xF3E6C4);
        g.fillRect(x, y, width, height);
        text.draw(g, text, x + 10, y + 10, lineHeight, 1, text.getLines());
    }

    /** Darkens the scene behind the battle: every other row of pixels in black. */
    public static void drawShade(Graphics g) {
        shade(g, 0);
    }

    /** The same shade in dark blue, for the alternative background. */
    public static void drawShadeAlt(Graphics g) {
        shade(g, 0x101838);
    }

    private static void shade(Graphics g, int color) {
        g.setColor(color);
        for (int y = 0; y < MainCanvas.screenHeight; y += 2) {
            g.drawLine(0, y, MainCanvas.screenWidth, y);
        }
    }
}
