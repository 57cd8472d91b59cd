package unnamed;

/**
 * The list screens the server opens: the hot list (state 19), an NPC shop (20), the stalls of
 * other players (21) and a ranking (26). Layouts: hot list: short count, then int id, string
 * title, string text (a confirmed row shows its text); shop: byte count, then short item id,
 * int price (a confirmed row buys one after a yes); stalls: byte count, then int id, string
 * seller, short item id, int price (a confirmed row buys that offer after a yes); ranking: byte
 * count, then string name, int value.
 */
public class DialogScreen extends RowPanel {
    private static final int HOT = 0, SHOP = 1, TRADE = 2, RANKING = 3;

    private int kind;
    private int[] ids = new int[0];
    private String[] texts = new String[0];
    private int pending = -1;

    public DialogScreen(GameEngine game) {
        super(game);
    }

    private static String itemName(int code) {
        ItemDef def = ItemManager.getInstance().getItem(code);
        return def != null && def.name != null ? def.name : Integer.toString(code);
    }

    public void loadHotList(PacketReader packet) {
        kind = HOT;
        title = "\u70ed\u70b9";
        int count = packet.readShort();
        ids = new int[count];
        texts = new String[count];
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            ids[i] = packet.readInt();
            rows[i] = new String[] { packet.readString() };
            texts[i] = packet.readString();
        }
        setRows(new String[0], rows);
    }

    public void loadShop(PacketReader packet) {
        kind = SHOP;
        title = "\u5546\u5e97";
        int count = packet.readByte();
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            String name = itemName(packet.readShort());
            rows[i] = new String[] { name, Integer.toString(packet.readInt()) };
        }
        setRows(new String[] { "\u7269\u54c1", "\u4ef7\u683c" }, rows);
    }

    public void loadTrade(PacketReader packet) {
        kind = TRADE;
        title = "\u644a\u4f4d";
        int count = packet.readByte();
        ids = new int[count];
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            ids[i] = packet.readInt();
            String seller = packet.readString();
            String name = itemName(packet.readShort());
            rows[i] = new String[] { name, Integer.toString(packet.readInt()), seller };
        }
        setRows(new String[] { "\u7269\u54c1", "\u4ef7\u683c", "\u5356\u5bb6" }, rows);
    }

    public void loadRanking(PacketReader packet) {
        kind = RANKING;
        title = "\u6392\u884c\u699c";
        int count = packet.readByte();
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            String name = packet.readString();
            rows[i] = new String[] { (i + 1) + ". " + name, Integer.toString(packet.readInt()) };
        }
        setRows(new String[] { "\u540d\u6b21", "\u6570\u503c" }, rows);
    }

    @Override
    protected void onSelect(int index) {
        if (kind == HOT) {
            showMessage(texts[index]);
        } else if (kind == SHOP || kind == TRADE) {
            pending = index;
            showMessage("\u786e\u5b9a\u8d2d\u4e70" + cells[index][0] + "?");
        }
    }

    @Override
    protected void onDialogClosed(boolean confirmed) {
        if (confirmed && pending >= 0) {
            if (kind == SHOP) {
                game.sendShopBuy(pending, 1);
            } else if (kind == TRADE) {
                game.sendBuyItem(ids[pending]);
            }
        }
        pending = -1;
    }
}
