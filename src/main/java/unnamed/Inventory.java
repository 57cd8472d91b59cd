package unnamed;

import java.util.Vector;

/**
 * The message handler of the game screen: the log of chat and system lines (channel chat, battle
 * rewards, tips), drawn as a few lines in the bottom corner or, after showChat, as the whole log.
 * It also reads the item and pet records the server sends for whatever the hero inspects while
 * the mail page is up. savedText keeps the draft of the channel chat form, chatText the phrase
 * picked in the battle phrase list.
 */
public class Inventory {
    public static String savedText;
    public static String chatText;

    static final int MAX_LINES = 50;
    /** Line colours per channel: 0 system and any unknown channel, then 1 to 6. */
    static final int[] CHANNEL_COLORS = { 0xFFFF00, 0xFFFFFF, 0x00FF00, 0x00BFFF, 0xFF8000,
            0xFF00FF, 0xFFD700 };

    private final GameEngine game;
    private final Vector<String> lines = new Vector<String>();
    private final Vector<Integer> colors = new Vector<Integer>();
    private String lastMessage;
    private boolean active = true;
    private boolean showAll;
    private int mode;
    private int storeValue;
    /** The item and pet last described by the server. */
    private Item inspectedItem;
    private Pet inspectedPet;

    public Inventory(GameEngine game) {
        this.game = game;
    }

    public void addMessage(int channel, int fromId, String fromName, String text, boolean vip,
            boolean system) {
        String line = fromName != null && fromName.length() > 0 ? "[" + fromName + "]" + text : text;
        if (lines.size() == MAX_LINES) {
            lines.removeElementAt(0);
            colors.removeElementAt(0);
        }
        lines.addElement(Tools.toPlainText(line));
        colors.addElement(Integer.valueOf(vip ? 0xFF3000
                : channel > 0 && channel < CHANNEL_COLORS.length ? CHANNEL_COLORS[channel] : CHANNEL_COLORS[0]));
    }

    public void addExtendedMessage(int channel, int fromId, String fromName, String text,
            boolean vip, int userType, boolean own, boolean system) {
        addMessage(channel, fromId, fromName, text, vip, system);
    }

    /** The newest line, shown alone while the log is folded. */
    public void setLastMessage(String text) {
        lastMessage = text;
    }

    public void setText(int channel, String text) {
        addMessage(channel, -1, null, text, false, true);
    }

    public void setValue(int value) {
        storeValue = value;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** A battle begins: the log shows again, folded. */
    public void start() {
        active = true;
        showAll = false;
    }

    /** 2 in the arena, 3 in other battles: the log then sits at the top of the screen. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void reset() {
        mode = 0;
        showAll = false;
        active = true;
    }

    /** Opens the list of battle phrases to say. */
    public void showOptions() {
        MainCanvas.getInstance().initLobbyScreen();
    }

    /**
     * The chat button: in a battle it opens the battle phrases to say (GameEngine.onStateChange
     * with 3; the form hands its pick back through chatText); on the map it unfolds the whole
     * log, or folds it again.
     */
    public void showChat() {
        if (game.inBattle) {
            game.onStateChange(3);
            return;
        }
        showAll = !showAll;
    }

    /** Entries of a reward list in battle: each item the hero got becomes a line. */
    public void handlePacket(PacketReader packet) {
        int count = packet.readByte();
        for (int i = 0; i < count; i++) {
            packet.readByte();
            short code = packet.readShort();
            packet.readByte();
            byte amount = packet.readByte();
            packet.readInt();
            packet.readInt();
            ItemDef def = ItemManager.getInstance().getItem(code);
            addMessage(0, -1, null, "\u83b7\u5f97" + (def != null && def.name != null ? def.name : "")
                    + "x" + amount, false, true);
        }
    }

    /** An item record: byte slot, short item id and, for a non-zero id, the item's fields. */
    public void handleBattlePacket(PacketReader packet) {
        packet.readByte();
        short id = packet.readShort();
        if (id != 0) {
            inspectedItem = new Item(id);
            game.readPlayerRecord(inspectedItem, packet);
        }
    }

    /** A pet record, as the engine reads pets. */
    public void handleBattleUpdate(PacketReader packet) {
        inspectedPet = new Pet();
        game.readPet(inspectedPet, packet);
    }

    public void draw(Graphics g) {
        if (!active) {
            return;
        }
        int rows = showAll ? 10 : 3;
        int lineHeight = Tools.getLineHeight() + 2;
        int width = MainCanvas.screenWidth / 2;
        int height = rows * lineHeight + 6;
        int y = mode == 2 || mode == 3 ? 4 : MainCanvas.screenHeight - height - 60;
        if (!showAll && lines.isEmpty()) {
            if (lastMessage != null) {
                g.setColor(0xFFFFFF);
                g.drawString(lastMessage, 8, y + height - lineHeight, 20);
            }
            return;
        }
        g.setColor(0x202020);
        g.fillRect(4, y, width, height);
        int first = lines.size() > rows ? lines.size() - rows : 0;
        for (int i = first; i < lines.size(); i++) {
            g.setColor(colors.elementAt(i).intValue());
            g.drawString(lines.elementAt(i), 8, y + 3 + (i - first) * lineHeight, 20);
        }
    }
}
