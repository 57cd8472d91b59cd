package unnamed;

/**
 * The player list the engine fills from its player-list reply (count names in entries) and then
 * shows; setText shows a tip over it. init, run once when the canvas starts, loads the shared
 * panel art ahead of the first panel.
 */
public class ResourceLoader extends RowPanel {
    public int count;
    public ResourceEntry[] entries;
    private ResourceEntry[] shown;

    public ResourceLoader(GameEngine game) {
        super(game);
    }

    public static void init() {
        DialogPanel.loadImages();
    }

    /** Shows text as a tip; id is the kind of tip, which the text already tells. */
    public void setText(int id, String text) {
        showMessage(text);
    }

    @Override
    void syncRows() {
        if (shown != entries) {
            shown = entries;
            int n = entries == null ? 0 : Math.min(count, entries.length);
            String[][] rows = new String[n][];
            for (int i = 0; i < n; i++) {
                rows[i] = new String[] { entries[i].name };
            }
            setRows(new String[0], rows);
        }
    }
}
