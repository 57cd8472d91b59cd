package unnamed;

/**
 * The screen shown while the hero's data loads after login (state 1): a bar that moves on with
 * each stat update the server sends, and one of the loading tips.
 */
public class LoadingScreen {
    static final int STEPS = 10;
    private int step;

    public LoadingScreen(GameEngine game) {
    }

    public void start() {
        step = 0;
        Tools.tipIndex = Tools.nextRandom(ItemData.tips.length);
    }

    public void refresh() {
        if (step < STEPS) {
            step++;
        }
    }

    public void draw(Graphics g) {
        int w = MainCanvas.screenWidth;
        int h = MainCanvas.screenHeight;
        g.setColor(0x251F23);
        g.fillRect(0, 0, w, h);
        int barW = w / 2;
        int x = (w - barW) >> 1;
        int y = h * 2 / 3;
        g.setColor(0x6B4410);
        g.drawRect(x, y, barW, 12);
        g.setColor(0xE6541D);
        g.fillRect(x + 1, y + 1, (barW - 1) * step / STEPS, 11);
        g.setColor(0xFFFFFF);
        g.drawString("\u52a0\u8f7d\u4e2d...", w >> 1, y - Tools.getLineHeight() - 4, 17);
        Tools.drawWrappedText(g, ItemData.tips[Tools.tipIndex], x, y + 24, barW, 0, 0xFFFFFF, Tools.rowSize);
    }
}
