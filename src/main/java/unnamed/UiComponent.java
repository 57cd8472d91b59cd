package unnamed;

/**
 * A view the shared dialog draws inside its panel. Both methods return the height (or width) they
 * used, so the dialog can place its text or option label after it.
 */
public interface UiComponent {
    /** Draws the view's block at (x, y) under the dialog title. */
    int drawContent(Graphics g, int x, int y);

    /** Draws the part that belongs to option row index at (x, y). */
    int drawContent(Graphics g, int index, int x, int y);
}
