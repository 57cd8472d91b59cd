package unnamed;

/**
 * A short-lived sprite drawn in map coordinates (x, y in pixels; tiles are 32 px) over the map
 * view it is attached to. init places it at a random point of the visible map; each draw paints
 * it and moves it down a little, and returns true once its FRAMES frames are over, when the owner
 * drops it.
 */
abstract class BaseSprite {
    static final int FRAMES = 40;
    public Camera camera;
    public int x;
    public int y;
    public boolean enabled;
    public int kind;
    private int age;

    public void init(final Camera camera) {
        this.camera = camera;
        enabled = true;
        age = 0;
        x = 32 * camera.getTileX() + camera.getOffsetX() + Tools.nextRandom(MainCanvas.screenWidth);
        y = 32 * camera.getTileY() + camera.getOffsetY() + Tools.nextRandom(MainCanvas.screenHeight >> 1);
    }

    public abstract void paint(Graphics g, boolean prerender);

    public boolean draw(Graphics g) {
        paint(g, false);
        y += 4;
        return ++age >= FRAMES;
    }
}
