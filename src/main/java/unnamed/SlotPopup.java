package unnamed;

/**
 * One flake of the weather drawn over the map (GameEngine.drawEffects): while state is 1 a new
 * flake starts each frame in a free one of maxCount slots; state 2 lets the last ones fall out.
 * A flake is fixed to the map, falls and sways, and is done once below the screen.
 */
public class SlotPopup {
    public static int state;
    public static final int maxCount = 40;
    /** Frame counter shared by all flakes, advanced once a frame by prepare. */
    private static int tick;

    private Camera camera;
    private int mapX, mapY;
    private int speed;
    private int phase;

    public static void prepare() {
        tick++;
    }

    /** Starts the flake at a random point above the visible part of the map. */
    public void attach(Camera camera) {
        this.camera = camera;
        mapX = viewX() + Tools.nextRandom(MainCanvas.screenWidth);
        mapY = viewY() - Tools.nextRandom(40);
        speed = 2 + Tools.nextRandom(3);
        phase = Tools.nextRandom(32);
    }

    private int viewX() {
        return camera.getTileX() * 32 + camera.getOffsetX();
    }

    private int viewY() {
        return camera.getTileY() * 32 + camera.getOffsetY();
    }

    /** Draws the flake one step further down; true once it has left the screen. */
    public boolean draw(Graphics g) {
        mapY += speed;
        int x = mapX - viewX() + (((tick + phase) & 16) == 0 ? 1 : -1);
        int y = mapY - viewY();
        if (y > MainCanvas.screenHeight) {
            return true;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, 3, 3);
        return false;
    }
}
