package unnamed;

/**
 * The panel behind an .xma layout: a ButtonSprite hands it its id and rectangle so the panel
 * draws what belongs on that button (an item, a value, a label).
 */
public interface ConnectionListener {
    void drawLabel(Graphics g, int id, short x, short y, short width);
}
