package unnamed;

/**
 * The guild war standings (帮战): each guild's name and score, from the guild reply sub-type 21:
 * byte count, then string name, int score; listed best first as they come.
 */
public class GuildWarPanel extends RowPanel {
    private String[][] rows = new String[0][];

    public GuildWarPanel(GameEngine game) {
        super(game);
    }

    public void open() {
        title = "\u5e2e\u6218";
    }

    public void readData(PacketReader packet) {
        int count = packet.readByte();
        rows = new String[count][];
        for (int i = 0; i < count; i++) {
            String name = packet.readString();
            rows[i] = new String[] { name, Integer.toString(packet.readInt()) };
        }
        refresh();
    }

    public void refresh() {
        setRows(new String[] { "\u5e2e\u6d3e", "\u79ef\u5206" }, rows);
    }
}
