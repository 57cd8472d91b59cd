/*
 * Keeps the friend list in four parallel arrays, indexed alike, which readList refills and
 * readUpdate patches. Each change ends in build, which turns the arrays into name, level and
 * status rows for RowPanel.
 */
package unnamed;

/**
 * The friends (好友) panel. Reply layouts after the sub-type byte: list: byte count, then int id,
 * string name, byte level, byte online (1 = on line); update: int id, byte online.
 */
public class SocialPanel extends RowPanel {
    private int[] ids = new int[0];
    private String[] names = new String[0];
    private int[] levels = new int[0];
    private boolean[] online = new boolean[0];

    public SocialPanel(GameEngine game) {
        super(game);
        title = "\u597d\u53cb";
        build();
    }

    public void readList(PacketReader packet) {
        int count = packet.readByte();
        ids = new int[count];
        names = new String[count];
        levels = new int[count];
        online = new boolean[count];
        for (int i = 0; i < count; i++) {
            ids[i] = packet.readInt();
            names[i] = packet.readString();
            levels[i] = packet.readByte();
            online[i] = packet.readByte() == 1;
        }
        build();
    }

    public void readUpdate(PacketReader packet) {
        int id = packet.readInt();
        boolean on = packet.readByte() == 1;
        // Every entry with this id takes the new state; an id not in the list changes nothing
        // except the rebuild.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                online[i] = on;
            }
        }
        build();
    }

    private void build() {
        String[][] rows = new String[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new String[] { names[i], Integer.toString(levels[i]),
                    online[i] ? "\u5728\u7ebf" : "\u79bb\u7ebf" };
        }
        // The cursor is read before setRows, which replaces the list. If the cursor was on row 4
        // and only 3 rows remain, the new list keeps its own starting row.
        int index = list == null ? 0 : list.getIndex();
        setRows(new String[] { "\u540d\u79f0", "\u7b49\u7ea7", "\u72b6\u6001" }, rows);
        if (list != null && index < rows.length) {
            list.setIndex(index);
        }
    }
}
