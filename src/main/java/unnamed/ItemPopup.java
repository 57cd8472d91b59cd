package unnamed;

/**
 * The item shower the server can start over the map (type 2 of the effect packet), timed like
 * the fireworks (Popup) and the coins (CoinSprite): start marks it running from now.
 */
class ItemPopup {
    public static long startTime;
    /** 0 not started, 1 running. */
    public static int phase;

    public static void start() {
        startTime = System.currentTimeMillis();
        phase = 1;
    }
}
