package unnamed;

/** Draws the item a NumberPicker is choosing a quantity of. */
public interface ItemIconPainter {
    void drawPickerItem(Graphics g, int x, int y);
}
