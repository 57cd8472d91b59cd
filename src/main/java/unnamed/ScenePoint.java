package unnamed;

/**
 * A tile on the current map: column x, row y.
 */
class ScenePoint {
    byte x;
    byte y;

    ScenePoint() {
    }

    ScenePoint(int x, int y) {
        this.x = (byte) x;
        this.y = (byte) y;
    }
}
