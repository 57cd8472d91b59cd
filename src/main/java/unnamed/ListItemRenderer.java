/*
 * Callbacks that ListBox.draw makes for each visible row: drawItemSelected, then drawItem for the
 * pressed row or drawBackground otherwise, then drawBackgroundSelected.
 */
package unnamed;

public interface ListItemRenderer {
    void drawItem(Graphics g, int positionIndex, int startX, int startY, int itemWidth, int itemHeight, int actualIndex);

    void drawItemSelected(Graphics g, int positionIndex, int startX, int startY, int itemWidth, int itemHeight, int actualIndex, ListBox actualControl);

    Choice getKeyResult();

    void drawBackground(Graphics g, int positionIndex, int startX, int startY, int itemWidth, int itemHeight, int actualIndex);

    void drawBackgroundSelected(Graphics g, int positionIndex, int startX, int startY, int itemWidth, int itemHeight, int actualIndex, ListBox actualControl);
}
