package unnamed;

/**
 * The auction house (state 35), fed by the auction replies. Sub-type 1 lists the lots: byte
 * count, then int id, short item id, int price, string seller; any other sub-type carries a
 * string the screen shows as a message.
 */
public class AuctionScreen extends RowPanel {
    public AuctionScreen(GameEngine game) {
        super(game);
        title = "\u62cd\u5356\u884c";
    }

    public void readData(byte type, PacketReader packet) {
        if (type != 1) {
            showMessage(packet.readString());
            return;
        }
        int count = packet.readByte();
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            packet.readInt();
            ItemDef def = ItemManager.getInstance().getItem(packet.readShort());
            String name = def != null && def.name != null ? def.name : "";
            rows[i] = new String[] { name, Integer.toString(packet.readInt()), packet.readString() };
        }
        setRows(new String[] { "\u7269\u54c1", "\u4ef7\u683c", "\u5356\u5bb6" }, rows);
    }
}
