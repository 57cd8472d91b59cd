package unnamed;

/**
 * The in-game mail panel (game state 13). It lists the mails the server reports (showMails from
 * the mail reply, openMail from the short list reply: short count, then int id, string sender,
 * string text), or the players a mail can go to (loadPanel, the nearby-players layout: byte count,
 * then int id, string name, short level), or one message (show). While mails wait, isActive is
 * true and the map shows the mail button. A confirmed mail opens its text; a confirmed player
 * opens the mail form addressed to them.
 */
public class MailPanel extends RowPanel {
    /** Ids and senders of the listed mails. */
    public int[] ids = new int[0];
    public String[] names = new String[0];
    private String[] texts = new String[0];
    private int[] playerIds;

    public MailPanel(GameEngine game) {
        super(game);
        title = "\u90ae\u4ef6";
    }

    public boolean isActive() {
        return ids.length > 0;
    }

    public void show(int action, String message) {
        showMessage(message);
    }

    public void showMails(int[] ids, int[] kinds, String[] senders, Item[][] items,
            int[][] amounts, int[] values, String[] texts, int[] extras) {
        this.ids = ids;
        this.names = senders;
        this.texts = new String[ids.length];
        String[][] rows = new String[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            StringBuffer attached = new StringBuffer();
            for (int j = 0; j < items[i].length; j++) {
                if (items[i][j] != null && items[i][j].template != null) {
                    attached.append(items[i][j].template.name).append('x').append(amounts[i][j]).append(' ');
                }
            }
            if (values[i] > 0) {
                attached.append(values[i]);
            }
            this.texts[i] = texts[i] + (attached.length() > 0 ? "|" + attached : "");
            rows[i] = new String[] { senders[i], texts[i], attached.toString() };
        }
        playerIds = null;
        setRows(new String[] { "\u53d1\u4ef6\u4eba", "\u5185\u5bb9", "\u9644\u4ef6" }, rows);
    }

    public void openMail(PacketReader packet) {
        int count = packet.readShort();
        ids = new int[count];
        names = new String[count];
        texts = new String[count];
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            ids[i] = packet.readInt();
            names[i] = packet.readString();
            texts[i] = packet.readString();
            rows[i] = new String[] { names[i], texts[i] };
        }
        playerIds = null;
        setRows(new String[] { "\u53d1\u4ef6\u4eba", "\u5185\u5bb9" }, rows);
    }

    public void loadPanel(PacketReader packet) {
        int count = packet.readByte();
        playerIds = new int[count];
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            playerIds[i] = packet.readInt();
            String name = packet.readString();
            rows[i] = new String[] { name, Integer.toString(packet.readShort()) };
        }
        setRows(new String[] { "\u6536\u4fe1\u4eba", "\u7b49\u7ea7" }, rows);
    }

    @Override
    protected void onSelect(int index) {
        if (playerIds != null) {
            MainCanvas.getInstance().sendRequest(playerIds[index], cells[index][0]);
        } else if (index < texts.length) {
            showMessage(texts[index]);
        }
    }

    /** Sends a mail to player id: text, with count of the bag item at index attached when withItem. */
    public void sendPacket(int id, String text, boolean withItem, int index, boolean withMoney, int money) {
        String to = "";
        for (int i = 0; playerIds != null && i < playerIds.length; i++) {
            if (playerIds[i] == id) {
                to = cells[i][0];
            }
        }
        game.sendPacket(to, withItem ? index : -1, withMoney ? 1 : 0, 0, 0, withMoney ? money : 0, text);
    }
}
