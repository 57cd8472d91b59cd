package unnamed;

/** The scrolling news line over the map; init starts it from the right edge. */
public class TickerPanel {
    private int offset;

    public void init() {
        offset = MainCanvas.screenWidth;
    }

    /**
     * Draws the text on its strip, 4 pixels further left each frame; true once it has left the
     * screen on the left (the next text then starts from the right edge again).
     */
    public boolean draw(Graphics g, String text) {
        int y = Tools.getLineHeight() * 4;
        g.setColor(0x202020);
        g.fillRect(0, y, MainCanvas.screenWidth, Tools.getLineHeight() + 4);
        g.setColor(0xffff00);
        g.drawString(text, offset, y + 2, 20);
        offset -= 4;
        if (offset + Tools.stringWidth(text) < 0) {
            init();
            return true;
        }
        return false;
    }
}
