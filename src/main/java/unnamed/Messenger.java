package unnamed;

import java.util.Vector;

/**
 * A list box the server fills for another player's or an NPC's entries (the menu packet with a
 * foreign id): a title, item rows (item, count, value) and message rows (sender, text). It closes
 * on back only when the server marked it closable.
 */
public class Messenger extends RowPanel {
    public boolean closable;
    private final Vector<String[]> rows = new Vector<String[]>();

    public Messenger(GameEngine game, int kind) {
        super(game);
    }

    /** The title of the entries of player (or NPC) id. */
    public void setTitle(int id, String title) {
        this.title = title;
    }

    /** One entry: kind, item code, its extra kind, count, and two values of which the first is shown. */
    public void addEntry(byte kind, short code, byte extra, byte count, int value, int value2) {
        ItemDef def = ItemManager.getInstance().getItem(code);
        String name = def != null && def.name != null ? def.name : Integer.toString(code);
        rows.addElement(new String[] { name, Integer.toString(count), Integer.toString(value) });
    }

    public void send(String sender, String text) {
        rows.addElement(new String[] { sender, text });
        show(rows.size() - 1, 0);
    }

    /** Lays the rows out with row first selected; width is taken from the panel frame. */
    public void show(int first, int width) {
        String[][] cells = new String[rows.size()][];
        rows.copyInto(cells);
        setRows(new String[0], cells);
        if (list != null && first < cells.length) {
            list.setIndex(first);
        }
    }

    @Override
    public boolean update() {
        return super.update() && closable;
    }
}
