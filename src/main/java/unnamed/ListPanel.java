package unnamed;

/** A list of lines sent by the server under the social replies (sub-type 1): byte count, then strings. */
public class ListPanel extends RowPanel {
    public ListPanel(GameEngine game) {
        super(game);
    }

    public void readData(PacketReader packet) {
        int count = packet.readByte();
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = new String[] { packet.readString() };
        }
        setRows(new String[0], rows);
    }
}
