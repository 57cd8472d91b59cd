/*
 * A coin sprite drawn at its world position shifted by the camera, plus a static phase timer that
 * all instances share. start() records the time and sets phase 1, and checkTimeout() must be
 * polled to move phase 1 to 2 once more than 5000 ms have passed.
 */
package unnamed;

class CoinSprite extends BaseSprite {
    public static long START_TIME;
    public static int FRAME_RATE = 20;
    public static int phase = 0; // 0 not started 1 started 2 done
    public Widget coinImage;
    
    public static void start() {
        START_TIME = System.currentTimeMillis();
        phase = 1;
    }
    
    public static void checkTimeout() {
        if (phase == 1 && System.currentTimeMillis() - START_TIME > 5000L) {
            START_TIME = 0L;
            phase = 2;
        }
    }
    
    @Override
    public void init(final Camera camera) {
        super.init(camera);
        enabled = false;
        kind = 8;
    }
    
    @Override
    public void paint(final Graphics g, final boolean prerender) {
        if (coinImage == null) {
            // Loaded on first paint and reused for later frames.
            coinImage = PictureCache.getInstance().getPictureFromRes("coin", "coin");
        }
        // Screen position is world position minus 32 pixels per camera tile minus the camera's
        // pixel offset.
        this.coinImage.draw(g, 0, this.x - 32 * this.camera.getTileX() - this.camera.getOffsetX(), this.y - 32 * this.camera.getTileY() - this.camera.getOffsetY(), true, 0);
    }
}
