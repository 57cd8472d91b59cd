package unnamed;

/** The scrolling news line over the map; init starts it from the right edge. */
public class TickerPanel {
    private int offset;

    public void init() {
        offset = MainCanvas.screenWidth;
    }
}
