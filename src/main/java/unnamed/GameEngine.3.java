/*
 * Central game controller that keeps process-wide values in static fields and the current screen's
 * panels in instance fields, and moves between screens by setting gameState. Incoming server
 * packets go to recv methods, which read a PacketReader in the order its fields were written and
 * either pass it to a panel or show a text line. Panels are usually created on first use. Touch
 * helpers test fixed screen rectangles chosen by MainCanvas.layoutMode and drive the same
 * navigation as key presses. Startup work is spread over repeated loadResources calls, one step
 * per call counted by loopCount, and ends by entering the player's map once login data has
 * arrived.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import util.MainMidlet;

public class GameEngine {
    /**
     * Current screen state. The enter and recv methods set it to fixed numbers, and some handlers
     * check it before acting; for example, a guild war reply is read only while it is 12.
     */
    public static int gameState;
    public static int frameCount;
    public static boolean running;
    public static MainCanvas canvas;
    public static PlayerData player;
    public static byte[] sharedBuffer;
    public static Image digitImage;
    public static Image battleDigitImage;
    public static int mapHudY = 413;
    static int hudHeight = 71;
    static short iconOffset = 66;
    static short skillRowHeight = 14;
    static short skillTextWidth = 284;
    static short cursorX = 182;
    static int infoOffset = 84;
    static final int[][] offsetTable;
    public static final String[] menuLabels;
    public static final String[] socialLabels;
    public static final String[] battleLabels;
    public static int[] sharedValues;
    public static int sharedIndex;
    Image backgroundImage;
    public Image main01Image;
    public Image main02Image;
    public Image tabTickerImage;
    public Image botMsgArrowImage;
    public Image botChatImage;
    public Image foot05Image;
    public Image targetInfoImage;
    public Widget addPointAnim;
    public int foot05Height;
    public TickerPanel extraTickerPanel;
    public int[][] mapCells;
    public boolean paused;
    public int viewX;
    public int viewY;
    public int[][] viewCells;
    public boolean hudVisible;
    public boolean mapVisible;
    public boolean chatOpen;
    public boolean soundOn;
    public boolean guideTaskPending;
    public boolean guideSkillPending;
    public boolean guideBagPending;
    public boolean autoFight;
    public boolean autoSeek;
    public boolean active;
    private Widget seekingAnim;
    private Image foot00Image;
    private Image foot01Image;
    private Image foot03Image;
    private Image menuImage1;
    private Image menuImage2;
    private Image expImage;
    private long loadFinishTime;
    /**
     * Chooses which guild page a member list reply opens: 1 shows page 6, 0 shows page 4, and any
     * other value leaves the page as it was.
     */
    private int guildListMode;
    private int selectIndex;
    private int selectOffset;
    private ChatScreen chatScreen;
    private ListPanel listPanel;
    private ChargePanel chargePanel;
    /**
     * When this is non-null as a replay arrives, the replay packet is stored on it instead of
     * being started at once.
     */
    private Battle battle;
    private TaskPanel taskPanel;
    private DialogPanel dialog;
    private GuildPanel guildPanel;
    private FunctionPanel functionPanel;
    private TickerPanel tickerPanel;
    private AuctionScreen auctionScreen;
    private MonsterDef[] monsterDefs;
    private int monsterCount;
    /**
     * Buttons of the function menu. Each one's x,y is added to the layout origin in
     * updateFunctionMenu, and its action is passed to openFunction on confirm.
     */
    private MenuButton[] menuButtons;
    private int selectedButton;
    /**
     * Count of live entries at the front of nameQueue; popName shifts the array so that entry 0 is
     * always the oldest.
     */
    private int nameQueueSize;
    private int textQueueSize;
    private Widget extraAnim;
    private String inputText;
    private boolean arenaMode;
    public MapInfo mapInfo;
    public int loopCount;
    public boolean initialized;
    public QuestPanel questPanel;
    public EventHandler eventHandler;
    public BattleView battleView;
    public SocialPanel socialPanel;
    public Session session;
    public Image bottomInfoImage;
    public Image overlayImage;
    public Image stateImage;
    public Image unloadedPlayerImage;
    public Image btMenu4Image;
    public Image btMenu5Image;
    /**
     * Twenty-three hotkey images, loaded once at loading step 6 from hotkey01.png through
     * hotkey23.png.
     */
    public Image[] hotkeyImages;
    public byte[] hotkeyOrder;
    Image hotkeyNameImage;
    private int[] tempValues;
    private String[] nameQueue;
    private String[] textQueue;
    /**
     * Only the first effectCount entries are updated, and handlePendingAction checks its index
     * against that count before indexing.
     */
    private Effect[] effects;
    private byte effectCount;
    String[] tipTexts;
    public int tipIndex;
    public byte guideMode;
    public byte guideStep;
    public byte bagGuideStep;
    boolean replayReceived;
    /**
     * Set to 2 when an arena replay interrupts a running arena battle.
     */
    private int replayState;
    /**
     * Map entry at the end of loading waits until this is true and the player's roleInfo is set.
     */
    private boolean loginDone;
    private GuildWarPanel guildWarPanel;

    // Takes the oldest entry off the name queue.
    private String popName() {
        if (nameQueueSize != 0) {
            String name = nameQueue[0];
            // Shifts each remaining entry one slot toward the front, so a pop costs time in
            // proportion to the queue length. With A, B, C queued it returns A and leaves B, C
            // with size 2.
            for (int index = 0; index < nameQueueSize - 1; index++) {
                nameQueue[index] = nameQueue[index + 1];
            }
            // Clears the last slot, which now duplicates its neighbour, so no stale reference
            // stays past the size.
            nameQueue[nameQueueSize - 1] = null;
            nameQueueSize--;
            return name;
        }
        // An empty queue yields null, so callers must check the result before using it.
        return null;
    }

    /**
     * Handles the nearby-players reply. A leading 0 byte means no one is near, and only a text
     * line is shown. Otherwise a new DialogPanel reads the rest, unless the game is in state 5, in
     * which case the remaining bytes are left unread.
     */
    private void recvNearbyPlayers(PacketReader packet) {
        if (packet.readByte() == 0) {
            addText("\u5468\u56f4\u6ca1\u6709\u4eba...");
        } else if (gameState != 5) {
            // A fresh panel is built for each reply and replaces any earlier dialog.
            dialog = new DialogPanel(this);
            gameState = 8;
            dialog.readData(packet);
        }
    }

    // Takes the oldest entry off the text queue.
    private String popText() {
        if (textQueueSize != 0) {
            String text = textQueue[0];
            // Same front shift as popName: removing the oldest of n entries moves n-1 references.
            for (int index = 0; index < textQueueSize - 1; index++) {
                textQueue[index] = textQueue[index + 1];
            }
            textQueue[textQueueSize - 1] = null;
            textQueueSize--;
            return text;
        }
        return null;
    }

    /**
     * Dispatches guild replies on their first byte. Most sub-types create guildPanel on first use,
     * let it read the rest of the packet and switch to state 16. Sub-types not listed here are
     * ignored, and their bytes stay unread.
     */
    private void recvGuildPacket(PacketReader packet) {
        byte type = packet.readByte();
        if (type == 2) {
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            guildPanel.readInfo(packet);
            gameState = 16;
        } else if (type == 7) {
            // An invitation carries the inviter's id and then the name. Both go to showChat with
            // mode 6, the name joined in front of the fixed question text.
            int inviterId = packet.readInt();
            String inviterName = packet.readString();
            showChat(6, inviterId, new StringBuilder(String.valueOf(inviterName))
                    .append("\u9080\u8bf7\u4f60\u52a0\u5165\u5e2e\u6d3e?").toString());
        } else if (type == 8) {
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            guildPanel.readApplications(packet);
            gameState = 16;
        } else if (type == 10) {
            cancelWait();
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            guildPanel.readMembers(packet);
            // The same member-list reply serves two pages, and guildListMode, set before the
            // request, decides which one opens.
            if (guildListMode == 1) {
                guildPanel.showPage(6);
                Tools.debugLog("ge , bangpai go type_bang_menberrank");
            } else if (guildListMode == 0) {
                Tools.debugLog("ge , bangpai go type_bang_menberlist");
                guildPanel.showPage(4);
            }
            gameState = 16;
        } else if (type == 12) {
            addText("\u5df2\u7ecf\u9000\u51fa\u5e2e\u6d3e");
            // Leaving the guild clears the player's guild data by passing 0, null, 0, 0 to
            // setGuild.
            player.setGuild(0, null, 0, 0);
        } else if (type == 13) {
            // Create and donate replies start with a status byte. Only 1 passes the rest to the
            // panel and changes state; any other value leaves both untouched.
            if (packet.readByte() == 1) {
                if (guildPanel == null) {
                    guildPanel = new GuildPanel(this);
                }
                guildPanel.readCreateResult(packet);
                gameState = 16;
            }
        } else if (type == 14) {
            if (packet.readByte() == 1) {
                if (guildPanel == null) {
                    guildPanel = new GuildPanel(this);
                }
                guildPanel.readDonateResult(packet);
                gameState = 16;
            }
        } else if (type == 19) {
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            // Log and update replies refresh the panel's data without changing gameState.
            guildPanel.readLog(packet);
        } else if (type == 20) {
            cancelWait();
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            guildPanel.readUpdate(packet);
        } else if (type == 21) {
            // War data is read only while the war screen, state 12, is showing; otherwise the
            // packet is dropped.
            if (gameState == 12) {
                guildWarPanel.readData(packet);
            }
        } else if (type == 22) {
            byte rank = packet.readByte();
            player.setGuildRank(rank);
        }
    }

    /**
     * Per-frame input for the function menu. It picks the menu origin for the current layout,
     * applies any tap on a button, then handles one of up, down, left, right, cancel or confirm,
     * in that priority.
     */
    private void updateFunctionMenu() {
        int top;
        int left;
        if (MainCanvas.layoutMode == 0) {
            // Layout 0 adds the canvas offset when one is set. For example, an offset of (10, 20)
            // gives top 83 and left 284; without an offset they are 63 and 274.
            int offsetX = MainCanvas.hasOffset ? MainCanvas.offsetX : 0;
            top = (MainCanvas.hasOffset ? MainCanvas.offsetY : 0) + 63;
            left = offsetX + 274;
        } else if (MainCanvas.layoutMode == 1) {
            top = 45;
            left = 174;
        } else {
            top = 61;
            left = 274;
        }
        // A second tap on the selected button confirms it.
        boolean confirmed = false;
        // Each button's hit box is 30x16 at origin plus button offset. Tapping a different button
        // only selects it, and tapping the selected one sets confirmed.
        for (int index = 0; index < menuButtons.length; index++) {
            if (isInRect(left + menuButtons[index].x, top + menuButtons[index].y, 30, 16, false)) {
                if (selectedButton != index) {
                    selectedButton = index;
                } else {
                    confirmed = true;
                }
            }
        }
        if (isKeyPressed(4096) || isUpTouched()) {
            // findNextButton takes a direction code, paired here as 0 up, 2 down, 1 left and 3
            // right. A negative result means no button lies that way, and the current selection is
            // kept.
            int next = findNextButton(selectedButton, 0);
            if (next >= 0) {
                selectedButton = next;
            }
        } else if (isKeyPressed(32768) || isDownTouched()) {
            int next = findNextButton(selectedButton, 2);
            if (next >= 0) {
                selectedButton = next;
            }
        } else if (isKeyPressed(8192) || isLeftTouched()) {
            int next = findNextButton(selectedButton, 1);
            if (next >= 0) {
                selectedButton = next;
            }
        } else if (isKeyPressed(16384) || isRightTouched()) {
            int next = findNextButton(selectedButton, 3);
            if (next >= 0) {
                selectedButton = next;
            }
        } else if (isKeyPressed(262144)) {
            exitMenu();
        } else if (confirmed || isKeyPressed(131072) || isKeyPressed(65536) || isCenterTouched()) {
            // Releases and drops both menu images and leaves the menu before opening the chosen
            // button's action. Passes -1, -1 as the action's extra arguments.
            menuImage1.release();
            menuImage2.release();
            menuImage1 = null;
            menuImage2 = null;
            exitMenu();
            openFunction(menuButtons[selectedButton].action, -1, -1);
        }
    }

    /**
     * An open charge panel reads the whole reply. Otherwise a status byte decides the message
     * shown as a text line.
     */
    private void recvChargeResult(PacketReader packet) {
        if (chargePanel != null) {
            chargePanel.readResult(packet);
        } else {
            String message;
            if (packet.readByte() == 1) {
                // With SDK payment, the reply also carries an order id, a success byte and a short
                // amount, which are handed to MainMidlet.requestPayment. The message is left empty
                // on this path.
                if (MainCanvas.sdkPayment) {
                    int orderId = packet.readInt();
                    boolean success = packet.readByte() == 1;
                    short amount = packet.readShort();
                    Tools.debugLog(">>> ------" + orderId);
                    MainMidlet.requestPayment(orderId, amount, success);
                    message = "";
                } else {
                    message = "\u5df2\u63d0\u4ea4\uff01\u7a0d\u540e\u60a8\u5c06\u6536\u5230\u5145\u503c\u662f\u5426\u6210\u529f\u7684\u901a\u77e5\u3002";
                }
            } else {
                message = "\u5145\u503c\u5931\u8d25\uff01\u6709\u95ee\u9898\u8bf7\u4e0e\u5ba2\u670d\u8054\u7cfb000-00000000\u3002";
            }
            // addText runs on every non-panel path, including the empty message from the SDK
            // branch.
            addText(message);
        }
    }

    /**
     * Stores a description on an already known item and flags it for rebuilding. Ids with no
     * ItemDef still have their id and text read, so the packet is consumed either way.
     */
    private void recvItemDesc(PacketReader packet) {
        short itemId = packet.readShort();
        String desc = packet.readString();
        ItemDef item = ItemManager.getInstance().getItem(itemId);
        if (item != null) {
            item.description = desc;
            Tools.debugLog("gameEngine recevie item desc, will remake, :" + desc);
            item.needsRebuild = true;
        }
    }

    /**
     * Right-arrow hit area. Layout 0 uses a 78x58 box at x+175 and y+227 plus any offset, and
     * layout 1 a fixed 48x45 box. Any other layout never reports a touch.
     */
    private boolean isRightTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.hasOffset ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.hasOffset ? MainCanvas.offsetY : 0) + 227;
            touched = isInRect(x + 175, y, 78, 58, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRect(119, 156, 48, 45, false);
        }
        return touched;
    }

    private void recvNotice(PacketReader packet) {
        showNotice(packet.readString());
    }

    /**
     * Left-arrow hit area, mirroring the right one at x+30 and y+228 in layout 0. Other layouts
     * besides 0 and 1 return false.
     */
    private boolean isLeftTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.hasOffset ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.hasOffset ? MainCanvas.offsetY : 0) + 228;
            touched = isInRect(x + 30, y, 78, 58, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRect(12, 156, 48, 45, false);
        }
        return touched;
    }

    /**
     * Passes everything after the first six characters of the string to runCommand. The string
     * must have at least six characters, or substring throws StringIndexOutOfBoundsException.
     */
    private void recvCommand(PacketReader packet) {
        runCommand(packet.readString().substring(6));
    }

    /**
     * Down-arrow hit area: a tall 55x78 box below the centre in layout 0, and 45x48 at (67, 207)
     * in layout 1.
     */
    private boolean isDownTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.hasOffset ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.hasOffset ? MainCanvas.offsetY : 0) + 290;
            touched = isInRect(x + 114, y, 55, 78, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRect(67, 207, 45, 48, false);
        }
        return touched;
    }

    /**
     * Routes social replies by sub-type to listPanel or socialPanel, but only when that panel is
     * open. Replies for a closed panel are dropped unread.
     */
    private void recvSocialPacket(PacketReader packet) {
        byte type = packet.readByte();
        if (type == 1) {
            if (listPanel != null) {
                listPanel.readData(packet);
            }
        } else if (type == 10) {
            if (socialPanel != null) {
                socialPanel.readList(packet);
            }
        } else if (type == 11) {
            if (socialPanel != null) {
                socialPanel.readUpdate(packet);
            }
        } else if ((type == 3 || type == 4 || type == 5 || type == 12) && packet.readByte() == 0) {
            String message = packet.readString();
            if (socialPanel != null) {
                socialPanel.showMessage(message);
            }
        }
    }

    /**
     * Up-arrow hit area: a 55x78 box above the centre in layout 0, and 45x48 at (67, 100) in
     * layout 1.
     */
    private boolean isUpTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.hasOffset ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.hasOffset ? MainCanvas.offsetY : 0) + 143;
            touched = isInRect(x + 114, y, 55, 78, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRect(67, 100, 45, 48, false);
        }
        return touched;
    }

    /**
     * Any sub-type other than 12 switches to state 35 and gives the type and the rest of the
     * packet to the auction screen, which is created on first use. Type 12 is ignored.
     */
    private void recvAuctionPacket(PacketReader packet) {
        byte type = packet.readByte();
        if (type != 12) {
            gameState = 35;
            if (auctionScreen == null) {
                auctionScreen = new AuctionScreen(this);
            }
            auctionScreen.readData(type, packet);
        }
    }

    /**
     * Centre hit area, which lies between the four arrow boxes. It is 56x58 in layout 0 and 45x48
     * in layout 1, and no other layout reports a touch.
     */
    private boolean isCenterTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.hasOffset ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.hasOffset ? MainCanvas.offsetY : 0) + 226;
            touched = isInRect(x + 113, y, 56, 58, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRect(67, 150, 45, 48, false);
        }
        return touched;
    }

    /**
     * Looks up the action stored under the canvas's actionKey. Kind 2 plays the effect at its
     * index if that index is below effectCount, kind 1 resets to state 0, and other kinds do
     * nothing.
     */
    private void handlePendingAction() {
        PendingAction action = ActionQueue.getInstance().get(MainCanvas.getInstance().actionKey);
        if (action.kind == 2 && action.index < effectCount) {
            playEffect(effects[action.index].id);
        } else if (action.kind == 1) {
            gameState = 0;
        }
    }

    /**
     * A replay that arrives in arena mode first ends and releases the current battle, sets
     * replayState to 2 and leaves arena mode. If a battle still exists after that, a new
     * PacketReader built from this packet is stored in battle.pendingPacket for later. Otherwise
     * the replay starts at once.
     */
    private void recvArenaReplay(PacketReader packet) {
        Tools.debugLog("ge recvArenaReplay --");
        replayReceived = true;
        if (arenaMode) {
            endBattle();
            if (battle != null) {
                battle.release();
            }
            battle = null;
            replayState = 2;
            arenaMode = false;
        }
        if (battle != null) {
            Tools.debugLog("GE SAVE battle!!");
            battle.pendingPacket = new PacketReader(packet);
        } else {
            startReplay(packet);
        }
    }

    /**
     * Reads skill names from skill.dat: a two-byte count, then one read of up to 2048 bytes
     * holding all entries. The whole table has to fit in that buffer.
     */
    private void loadSkillNames() {
        byte[] buffer = new byte[2048];
        InputStream stream;
        try {
            stream = Tools.openResource("/res/dat/skill.dat");
        } catch (Exception e) {
            Tools.debugLog("open skill.dat error!");
            stream = null;
        }
        try {
            stream.read(buffer, 0, 2);
            short count = Tools.readShort(buffer, 0);
            stream.read(buffer, 0, 2048);
            StringBuffer log = new StringBuffer();
            int offset = 0;
            // Each entry: skill id, name length, name bytes.
            for (int index = 0; index < count; index++) {
                short skillId = Tools.readShort(buffer, offset);
                offset += 2;
                // The name length is read as a signed byte. For example, an entry with a four-byte
                // name advances the offset by 2 + 1 + 4 = 7.
                byte length = buffer[offset++];
                String name = Tools.readString(buffer, offset, length);
                offset += length;
                // Each name is registered as it is parsed; the log string only feeds the debug
                // output.
                registerSkillName(skillId, name);
                log.append("<id=\"" + (int) skillId + "\" name=\"" + name + "\"/>| ");
            }
            Tools.debugLog(log.toString());
            stream.close();
        } catch (IOException e) {
            // a read error leaves the remaining skills unregistered
        }
    }

    /**
     * Rewinds to the packet start, then fills an existing ItemDef in wire order: id, type,
     * subtype, stackable flag, name, short price. Any nonzero flag byte counts as stackable.
     * Setting defined marks the item complete.
     */
    private void recvItemDef(PacketReader packet) {
        packet.setPosition(0);
        Tools.debugLog("<GameEngine>recvItemDef:");
        short itemId = packet.readShort();
        ItemDef item = ItemManager.getInstance().getItem(itemId);
        item.type = packet.readByte();
        item.subType = packet.readByte();
        if (packet.readByte() == 0) {
            item.stackable = false;
        } else {
            item.stackable = true;
        }
        item.name = packet.readString();
        Tools.debugLog("ge it.m_name = " + item.name);
        item.price = packet.readShort();
        item.defined = true;
    }

    /**
     * Reads monster.dat the same way as skill.dat: a two-byte count, then one read of up to 2048
     * bytes for all entries.
     */
    private void loadMonsterData() {
        byte[] buffer = new byte[2048];
        InputStream stream;
        try {
            stream = Tools.openResource("/res/dat/monster.dat");
        } catch (Exception e) {
            Tools.debugLog("Open Enemy data error!");
            stream = null;
        }
        try {
            stream.read(buffer, 0, 2);
            monsterCount = Tools.readShort(buffer, 0);
            monsterDefs = new MonsterDef[monsterCount];
            stream.read(buffer, 0, 2048);
            int offset = 0;
            // Each entry: id, image id, five min/max pairs, type.
            for (int index = 0; index < monsterCount; index++) {
                // Each entry takes 2 + 2 + 10 + 1 = 15 bytes, so entry 3 starts at offset 45.
                short monsterId = Tools.readShort(buffer, offset);
                offset += 2;
                short imageId = Tools.readShort(buffer, offset);
                offset += 2;
                monsterDefs[index] = new MonsterDef(monsterId);
                monsterDefs[index].setImageId(imageId);
                // Attributes are numbered 1 to 5 here, and each has a min byte followed by a max
                // byte.
                for (int attribute = 1; attribute <= 5; attribute++) {
                    int min = Tools.readByte(buffer, offset);
                    offset++;
                    monsterDefs[index].setMin(attribute, min);
                    int max = Tools.readByte(buffer, offset);
                    offset++;
                    monsterDefs[index].setMax(attribute, max);
                }
                int type = Tools.readByte(buffer, offset);
                offset++;
                monsterDefs[index].setType(type);
            }
            stream.close();
        } catch (IOException e) {
            // a read error leaves the remaining monsters undefined
        }
    }

    // Loads one group of resources per call; the final calls enter the map once login data is there.
    private void loadResources() {
        // Incrementing first means the first call runs step 1. Steps 1 to 11 each run once, step
        // 12 does nothing, and every later call tries map entry until login data is present.
        loopCount++;
        if (loopCount == 1) {
            if (btMenu4Image == null) {
                btMenu4Image = Tools.loadImage("/res/pic/btmenu4.png");
            }
            if (btMenu5Image == null) {
                btMenu5Image = Tools.loadImage("/res/pic/btmenu5.png");
            }
        } else if (loopCount == 2) {
            ItemManager.getInstance();
        } else if (loopCount == 3) {
            SkillManager.getInstance();
        } else if (loopCount == 4) {
            unloadedPlayerImage = Tools.createImage("/res/pic/unloadedPlayer.png");
            Tools.debugLog("imgUnloadedPlayer ---m_loopcnt == 4");
        } else if (loopCount == 5) {
            hotkeyNameImage = Tools.loadImage("/res/pic/hotkeyName.png");
        } else if (loopCount == 6) {
            if (hotkeyImages == null) {
                hotkeyImages = new Image[23];
                for (int index = 0; index < hotkeyImages.length; index++) {
                    // File names are one-based and two digits wide: index 0 loads hotkey01.png,
                    // and index 9 loads hotkey10.png.
                    hotkeyImages[index] = Tools.loadImage(new StringBuilder("/res/pic/hotkey")
                            .append(index < 9 ? "0" + (index + 1) : Integer.toString(index + 1)).append(".png")
                            .toString());
                }
            }
            // Fixed ordering table for the 23 hotkeys. Index 0 keeps the default 0, and every
            // other entry is set explicitly.
            byte[] order = new byte[23];
            order[1] = 21;
            order[2] = 2;
            order[3] = 4;
            order[4] = 6;
            order[5] = 8;
            order[6] = 10;
            order[7] = 12;
            order[8] = 14;
            order[9] = 16;
            order[10] = 18;
            order[11] = 20;
            order[12] = 1;
            order[13] = 3;
            order[14] = 5;
            order[15] = 7;
            order[16] = 9;
            order[17] = 11;
            order[18] = 13;
            order[19] = 19;
            order[20] = 15;
            order[21] = 17;
            order[22] = 22;
            hotkeyOrder = order;
            if (main01Image == null) {
                main01Image = Tools.loadImage("/res/pic/main01.png");
            }
            if (main02Image == null) {
                main02Image = Tools.loadImage("/res/pic/main02.png");
            }
            if (foot01Image == null) {
                foot01Image = Tools.loadImage("/res/pic/foot01.png");
            }
            if (addPointAnim == null) {
                addPointAnim = new Widget();
                addPointAnim.loadSingle("addPoint", "addPoint");
                addPointAnim.setAction(0);
                addPointAnim.setLoop(true);
            }
            // The 960 variant of foot00 is chosen only in layout 0 with an offset and a nonzero
            // screenVariant. Layouts other than 0 and 1 load no foot00 image.
            if (foot00Image == null) {
                if (MainCanvas.layoutMode == 1) {
                    foot00Image = Tools.loadImage("/res/pic/foot00.png");
                } else if (MainCanvas.layoutMode == 0) {
                    if (MainCanvas.hasOffset) {
                        if (MainCanvas.screenVariant == 0) {
                            foot00Image = Tools.loadImage("/res/pic/foot00.png");
                        } else {
                            foot00Image = Tools.loadImage("/res/pic/foot00_960.png");
                        }
                    } else {
                        foot00Image = Tools.loadImage("/res/pic/foot00.png");
                    }
                }
            }
            if (foot03Image == null) {
                foot03Image = Tools.loadImage("/res/pic/foot03.png");
            }
            Tools.debugLog("load imgFoot03 = " + foot03Image);
            if (foot05Image == null) {
                foot05Image = Tools.loadImage("/res/pic/foot05.png");
                // The height is cached only when the image is first loaded, together with the
                // image itself.
                foot05Height = foot05Image.getHeight();
            }
            if (botMsgArrowImage == null) {
                botMsgArrowImage = Tools.loadImage("/res/pic/botmsg_arrow.png");
            }
            if (botChatImage == null) {
                botChatImage = Tools.loadImage("/res/pic/botchat.png");
            }
            if (tabTickerImage == null) {
                tabTickerImage = Tools.loadImage("/res/pic/tabTicker.png");
            }
        } else if (loopCount == 7) {
            if (bottomInfoImage == null) {
                bottomInfoImage = Tools.loadImage("/res/pic/binfo.png");
            }
            if (expImage == null) {
                expImage = Tools.loadImage("/res/pic/exp.png");
            }
            if (targetInfoImage == null) {
                targetInfoImage = Tools.loadImage("/res/pic/tinfo.png");
            }
        } else if (loopCount == 8) {
            if (digitImage == null) {
                digitImage = Tools.loadImage("/res/pic/digit.png");
            }
            if (battleDigitImage == null) {
                battleDigitImage = Tools.loadImage("/res/pic/digit_battle.png");
            }
            if (stateImage == null) {
                stateImage = Tools.loadImage("/res/pic/state.png");
            }
            // Unlike the images, the seeking animation is created anew on every pass through step
            // 8.
            seekingAnim = new Widget();
            seekingAnim.load("seeking", "seeking");
            seekingAnim.setAction(0);
            seekingAnim.setLoop(true);
        } else if (loopCount == 9) {
            tickerPanel = new TickerPanel();
            tickerPanel.init();
            // The second ticker panel exists only when the config enables it, so readers of
            // extraTickerPanel can find it null.
            if (getConfig().tickerEnabled) {
                extraTickerPanel = new TickerPanel();
                extraTickerPanel.init();
            }
        } else if (loopCount == 10) {
            loadSkillNames();
        } else if (loopCount == 11) {
            loadExtraData();
        } else if (loopCount != 12) {
            Tools.debugLog("load  m_loopcnt = " + loopCount);
            if (loginDone && player.roleInfo != null) {
                Tools.debugLog("load 2 m_loopcnt = " + loopCount);
                // Only the first set guide flag is used: the task guide, then the skill guide,
                // then the bag guide, which also shows a two-option prompt.
                if (player.guideFlags != null) {
                    if (player.guideFlags[0]) {
                        guideStep = 0;
                        guideTaskPending = true;
                    } else if (player.guideFlags[1]) {
                        guideStep = 0;
                        guideSkillPending = true;
                    } else if (player.guideFlags[2]) {
                        bagGuideStep = -1;
                        guideBagPending = true;
                        DialogPanel.getInstance().showOptions("\u63d0\u793a",
                                new String[]{"\u8fdb\u5165\u6307\u5f15", "\u8df3\u8fc7\u6307\u5f15"},
                                "\u60a8\u7684\u80cc\u5305\u5df2\u6ee1\uff0c\u7acb\u5373\u6253\u5f00\u80cc\u5305\u6e05\u7406\u4e00\u4e0b\u5427\uff01",
                                null);
                    }
                }
                // enterMap must run before the music choice, because mapInfo is read right after
                // it. No music starts in states 30 or 5.
                enterMap(player.mapId, player.posX, player.posY, 8);
                if (gameState != 30 && gameState != 5) {
                    MainMidlet.playBgSound(getMusicId(mapInfo.areaType));
                }
                // Marks the end of loading by recording the time and clearing the canvas's loading
                // flag.
                loadFinishTime = System.currentTimeMillis();
                canvas.loading = false;
            }
        }
    }

    /**
     * Loads equipment only while the player has none.
     */
    private void ensureEquipment() {
        if (player.equipment == null) {
            player.loadEquipment();
        }
    }

    /**
     * Advances each effect whose timer is zero or more. Effects with a negative timer are skipped
     * but stay in the array.
     */
    private void updateEffects() {
        for (int index = 0; index < effectCount; index++) {
            if (effects[index].timer >= 0.0F) {
                effects[index].update();
            }
        }
        if (effects[0] == null) {
            effects[0] = null;
        }
    }

    /**
     * Releases the current views before building a new ChatScreen, so each visit starts with a
     * fresh screen.
     */
    private void enterChatScreen() {
        gameState = 28;
        releaseViews();
        chatScreen = new ChatScreen(this);
        chatScreen.open();
    }

    private void enterBattleView() {
        gameState = 29;
        battleView.start();
    }

    private void enterField() {
        // Chooses state 30 in arena mode and 5 otherwise, and starts background sound 1 in both
        // cases.
        gameState = arenaMode ? 30 : 5;
        MainMidlet.playBgSound(1);
    }

    private void enterSelectState() {
        // Resets the list offset to 0 and the selection to -1 on each entry.
        gameState = 6;
        selectOffset = 0;
        selectIndex = -1;
    }

    private void enterSocialPanel() {
        gameState = 9;
        socialPanel = new SocialPanel(this);
    }

    /**
     * Opens a new task panel and preselects the configured entry when autoSelect is on and the
     * stored index is not -1. Guide step 2 continues the task guide and 4 the skill guide, and the
     * task guide wins when both are pending.
     */
    private void enterTaskPanel() {
        gameState = 11;
        taskPanel = new TaskPanel(this);
        taskPanel.open();
        if (getConfig().autoSelect && getConfig().selectedIndex != -1) {
            taskPanel.select(getConfig().selectedIndex);
        }
        if (guideTaskPending) {
            guideStep = 2;
        } else if (guideSkillPending) {
            guideStep = 4;
        }
    }

    private void enterFunctionPanel() {
        gameState = 17;
        functionPanel = new FunctionPanel(this);
    }

    private void enterGuildWar() {
        gameState = 12;
        guildWarPanel.open();
        guildWarPanel.refresh();
    }

    private void enterCharge() {
        // The panel is built with 3 and then configured twice: first with the player's account and
        // account type, then with 0 and 400.
        chargePanel = new ChargePanel(this, 3);
        chargePanel.configure(player.getAccount(), player.accountType);
        chargePanel.configure(0, 400);
        gameState = 4;
    }

    private void requestExit() {
        // session.closing is set before shutdown runs.
        session.closing = true;
        shutdown();
    }
}
