/*
 * One firework on the map, placed at a random point of the visible area around a camera and drawn
 * relative to it. Separate static timer fields keep a shared phase that moves from 1 to 2 ten
 * seconds after startTimer.
 */
package unnamed;

class Popup {
    public long lastTick = 0;
    public Camera owner;

    public int offsetX;
    public int offsetY;

    public Widget sprite;

    public static int phase = 0;

    /** How many fireworks the map shows at once (GameEngine.drawEffects keeps one per slot). */
    public static final int maxCount = 20;

    public static long startTime;

    public static void startTimer() {
        startTime = System.currentTimeMillis();
        phase = 1;
    }

    public static void checkTimeout() {
        // Phase changes only after more than 10,000 ms have passed; phases 0 and 2 are left
        // untouched.
        if (phase == 1 && (System.currentTimeMillis() - startTime) > 10 * 1000) {
            startTime = 0x00L;
            phase = 2;
        }
    }

    public void attach(Camera owner2) {
        owner = owner2;

        lastTick = 0;
        // The offset is kept in world coordinates: an owner at (100, 50) plus a random (30, 40)
        // gives (130, 90).
        offsetX = owner.getX() + Tools.nextRandom(MainCanvas.screenWidth);
        offsetY = owner.getY() + Tools.nextRandom(MainCanvas.screenHeight);
    }

    public void drawFrame(Graphics g, boolean z) {

        // The picture colour is picked on the first draw and then kept.
        if (sprite == null) {
            switch (Tools.nextRandom(3)) {
                case 0x00: {
                    sprite = PictureCache.getInstance().getPictureFromRes("Protechny_blue", "Protechny");
                }
                break;

                case 0x01: {
                    sprite = PictureCache.getInstance().getPictureFromRes("Protechny_green", "Protechny");
                }
                break;

                case 0x02: {
                    sprite = PictureCache.getInstance().getPictureFromRes("Protechny_purple", "Protechny");
                }
                break;
            }
        }

        // Subtracting the owner's current position gives screen coordinates, so with the owner
        // moved to (120, 50) the firework above draws at (10, 40).
        sprite.draw(g, 0x00, offsetX - owner.getX(), offsetY - owner.getY(), false, 0);
    }

    public boolean update(Graphics g) {
        drawFrame(g, false);

        return isFinished();
    }

    public boolean isFinished() {
        // With no picture yet, the popup counts as finished.
        return (sprite == null) ? (true) : (sprite.isDone());
    }
}
