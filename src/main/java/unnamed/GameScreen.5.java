/*
 * Builds outgoing packets in one shared static byte buffer and hands them to the connection,
 * routes incoming packets by type to handler methods, and plans walking routes within the current
 * map or toward another map. It also sets the static layout coordinates for two screen layouts and
 * draws slot popups, a face picker and tiled title and frame bars. Every sender writes its payload
 * into packetBuffer from offset 0 and then calls connection.sendPacket with an opcode and a byte
 * count. One packet must therefore be fully sent before the next is composed. initUnit2 overwrites
 * the layout statics, and the drawing methods read them later.
 */
package unnamed;

public class GameScreen {
    public static int screenState;
    public static int activeIndex;
    public static int tickCounter;
    public static int panelBaseX;
    public static int npcCount;
    public static boolean soundEnabled;
    public static MainCanvas connection;
    public static PlayerData player;
    /**
     * Scratch payload buffer shared by every send method; each call overwrites only the leading
     * bytes it needs and passes an explicit length, so stale bytes beyond that length are never
     * sent.
     */
    public static byte[] packetBuffer;
    public static ResourcePack littlenumSheet;
    public static ResourcePack bignumSheet;
    public static int counter = 0;
    /**
     * The values from here on are defaults; initUnit2 replaces most of them when
     * MainCanvas.layoutMode is 0 or 1, and any other mode keeps them.
     */
    public static int boxWidth = 370;
    public static int mapHudY = 413;
    public static int altHudX = 370;
    public static int altHudY = 413;
    public static int bagPanelX = 300;
    public static int bagPanelY = 413;
    public static int btnFriendX = 0;
    public static int CODE_SWITCH = 134;
    public static int zeroOffset = 0;
    public static int btnTradeX = 194;
    public static int btnRankX = 530;
    public static int btnSettingX = 413;
    public static int pointerX = 230;
    public static int CODE_BANG = 413;
    public static int bottomBarY = 737;
    public static int btnHelpX = 194;
    public static int altScreenWidth = 737;
    public static int arrowY = 130;
    public static int clientVersion = 737;
    public static int footerHeight = 130;
    public static int bannerWidth = 737;
    public static int listHeight = 130;
    public static int altScreenHeight = 737;
    public static int bannerOffset = 130;
    static int cellWidth = 100;
    static int cellHeight = 100;
    static int hudHeight = 71;
    static int columnSpacing = 75;
    static int cellWidth2 = 178;
    static int buttonX = 75;
    static int buttonY = 98;
    public static int buttonWidth = 50;
    public static int buttonHeight = 50;
    static short iconOffset = 66;
    static short panelHeight = 234;
    static short sxShop = 66;
    static short closeButtonX = 402;
    static short skillRowHeight = 14;
    static short panelX = 284;
    static short sxMail = 182;
    static short skillTextWidth = 284;
    static short cursorX = 182;
    static short barX = 284;
    static int barY = 129;
    static int dragStartY = 347;
    static int dragThreshold = 60;
    static int infoOffset = 84;
    /**
     * Indexed 0 to 3 by setEquipmentVisible to name the glow animation loaded for each equip
     * effect widget.
     */
    static final String[] equipEffectNames;
    public ResourcePack chestPanel;
    public ResourcePack mapView;
    public ResourcePack bgPanel;
    public ResourcePack iconBottom;
    public ResourcePack btMenuImage4;
    public ResourcePack background;
    public Widget titleWidget;
    public Widget menuWidget;
    public int cursorRow;
    public int cursorColumn;
    public MapLinks worldLinks;
    public boolean visible;
    public int posX;
    public int posY;
    public int loginStep;
    /**
     * Created lazily with four slots by setEquipmentVisible, and only for entries whose equipGlow
     * value is positive.
     */
    public Widget[] equipEffects;
    /**
     * Runs parallel to ItemData.equipSlotIds: entry i holds the level shown for the equip slot
     * whose id is ItemData.equipSlotIds[i].
     */
    public int[] equipLevels;
    public int[] equipGlow;
    public boolean chestOpened;
    private GuildView loadingScreen;
    public int[][] monsterCells;
    public boolean paused;
    private ResourcePack faceImage;
    private BattleScreen battleScreen;
    private GroupView battle;
    private MapLinks mapLinks;
    /**
     * Sized to SlotPopup.maxCount when drawEffects first runs in an active state, and dropped
     * again once the popups have drained.
     */
    private SlotPopup[] slotPopups;
    /**
     * Set true when moveToTarget finds a path, and false when the requested destination has a -1
     * coordinate.
     */
    private boolean awaitingReply;
    /**
     * moveToTarget stores the requested map id here; savedX and savedY keep the requested tile.
     */
    private int targetX;
    private int savedX;
    private int savedY;
    /**
     * Current walk goal in tiles: either the final target on the same map or the exit tile toward
     * the next map on the route.
     */
    private int camX;
    private int camY;
    /**
     * Next map on the route chosen by moveToTarget, that is, the map the current exit leads to.
     */
    private int lastMapId;
    private boolean dropPending;
    private boolean battleFlag;
    public Camera scene;
    public int count;
    public TaskPanel taskPanel;
    public InteractHandler ecHandler;
    public MessageLog messageLog;
    public NpcManager npcManager;
    public ResourcePack titleBarImage;
    public ResourcePack panelImage;
    public ResourcePack arrowImage;
    public ResourcePack barImage;
    public ResourcePack[] images;
    public final int screenType;
    private GridEntry[] gridEntries;
    /**
     * Five x,y screen positions, one per slot; initUnit2 fills them, so they stay null until it
     * runs.
     */
    short[][] slotPositions;
    public int frame;
    /**
     * Value 24 makes handlePacket drop every packet; packet type 21 sets it to 2 when it closes a
     * flagged battle.
     */
    private int actionMode;
    private Inventory battleHandler;
    public boolean dirty;

    /**
     * Five-byte payload: a zero marker byte, then the int written by DrawUtil.writeInt at offset
     * 1.
     */
    public void sendValue(int value) {
        
        packetBuffer[0] = 0;
        Tools.writeInt(packetBuffer, 1, value);
        connection.onSubPacket(43, packetBuffer, 5);
        return;

    }

    /**
     * Opcode 22 is shared with sendFullCommand; here only the single subcode byte 11 is sent.
     */
    public void sendGuard() {
        
        packetBuffer[0] = 11;
        connection.onSubPacket(22, packetBuffer, 1);
        return;

    }

    public void sendSkillTarget(int targetId) {
        
        Tools.writeInt(packetBuffer, 0, targetId);
        connection.onSubPacket(122, packetBuffer, 4);
        return;

    }

    /**
     * Length 0, so the buffer contents are ignored and only the opcode goes out.
     */
    public void sendCancel() {
        
        connection.onSubPacket(56, packetBuffer, 0);
        return;

    }

    public void sendTarget(int targetId) {
        
        Tools.writeInt(packetBuffer, 0, targetId);
        connection.onSubPacket(44, packetBuffer, 4);
        return;

    }

    /**
     * sendConfirm, sendEnd, sendPass, sendUndo and sendRetreat all use opcode 29 and differ only
     * in the one subcode byte at offset 0.
     */
    public void sendConfirm() {
        
        packetBuffer[0] = 12;
        connection.onSubPacket(29, packetBuffer, 1);
        return;

    }

    public void sendMoveTarget(int targetId) {
        
        Tools.writeInt(packetBuffer, 0, targetId);
        connection.onSubPacket(123, packetBuffer, 4);
        return;

    }

    public void sendEnd() {
        
        packetBuffer[0] = 13;
        connection.onSubPacket(29, packetBuffer, 1);
        return;

    }

    public void sendUnitTarget(int targetId) {
        
        Tools.writeInt(packetBuffer, 0, targetId);
        connection.onSubPacket(133, packetBuffer, 4);
        return;

    }

    void sendPass() {
        
        packetBuffer[0] = 1;
        connection.onSubPacket(29, packetBuffer, 1);
        return;

    }

    /**
     * The index is narrowed to a byte, so only its low 8 bits survive; for example, 300 is sent as
     * 44.
     */
    public void sendItemIndex(int index) {
        
        packetBuffer[0] = 0;
        packetBuffer[1] = (byte)index;
        connection.onSubPacket(49, packetBuffer, 2);
        return;

    }

    public void sendUndo() {
        
        packetBuffer[0] = 8;
        connection.onSubPacket(29, packetBuffer, 1);
        return;

    }

    /**
     * sendSkillIndex, sendCommand, sendSpell and sendAttack all go through sendActionCode,
     * differing only in the code passed first (3, 4, 12 or 5).
     */
    public void sendSkillIndex(int value) {
        
        sendActionCode(3, value);
        return;

    }

    public void sendRetreat() {
        
        packetBuffer[0] = 9;
        connection.onSubPacket(29, packetBuffer, 1);
        return;

    }

    public void sendCommand(int value) {
        
        sendActionCode(4, value);
        return;

    }

    public void sendHold() {
        
        connection.onSubPacket(42, packetBuffer, 0);
        return;

    }

    public void sendSpell(int value) {
        
        sendActionCode(12, value);
        return;

    }

    public void sendWait() {
        
        connection.onSubPacket(109, packetBuffer, 0);
        return;

    }

    public void sendAttack(int value) {
        
        sendActionCode(5, value);
        return;

    }

    /**
     * allocateGridEntry picks the slot and sets type, position and value; the text is attached
     * afterwards, and the same array element is returned so callers can adjust it further.
     */
    public GridEntry addGridEntry(int type, String text, int x, int y, int value) {
        
        int index = allocateGridEntry(type, x, y, value);
        gridEntries[index].text = text;
        return gridEntries[index];

    }

    /**
     * SlotFrame and InteractHandler are initialised before the layout values are rewritten. Mode 0
     * adds MainCanvas.offsetX and offsetY, often doubled, to base coordinates; for example,
     * offsetX 10 gives btnFriendX 766. Mode 1 uses fixed values.
     */
    public void initUnit2() {
        
        SlotFrame.init();
        InteractHandler.init();
        if (MainCanvas.layoutMode == 0) {
            boxWidth = 43;
            mapHudY = 48;
            altHudX = 43;
            altHudY = 106;
            bagPanelX = 3;
            btnFriendX = MainCanvas.offsetX * 2 + 746;
            CODE_SWITCH = MainCanvas.offsetY * 2 + 265;
            zeroOffset = MainCanvas.offsetX * 2 + 746;
            btnTradeX = MainCanvas.offsetY * 2 + 200;
            btnRankX = MainCanvas.offsetX * 2 + 530;
            btnSettingX = MainCanvas.offsetY * 2 + 414;
            pointerX = MainCanvas.offsetX * 2 + 614;
            CODE_BANG = MainCanvas.offsetY * 2 + 414;
            bottomBarY = 174;
            btnHelpX = MainCanvas.offsetY * 2 + 414;
            altScreenWidth = MainCanvas.offsetX * 2 + 746;
            arrowY = MainCanvas.offsetY * 2 + 134;
            clientVersion = MainCanvas.offsetX * 2 + 549;
            footerHeight = MainCanvas.offsetY * 2 + 427;
            tickCounter = 140;
            // Depends on clientVersion and bottomBarY being assigned above, so this line must stay
            // after them; with offsetX 0 it yields 549 - 174 = 375.
            bannerWidth = clientVersion - bottomBarY;
            listHeight = 55;
            altScreenHeight = 55;
            bannerOffset = 21;
            cellWidth = MainCanvas.offsetX + 100;
            cellHeight = MainCanvas.offsetY + 100;
            hudHeight = 71;
            columnSpacing = 75;
            cellWidth2 = 178;
            buttonX = 75;
            buttonY = MainCanvas.offsetY + 98;
            // Mode 0 never assigns bagPanelY, so it keeps its earlier value (413 by default); mode
            // 1 sets it to 143.
            panelBaseX = -10;
            npcCount = -10;
            buttonWidth = 70;
            buttonHeight = 70;
            barY = 129;
            dragStartY = MainCanvas.offsetY * 2 + 337;
            dragThreshold = 130;
            infoOffset = 50;
            // The five slots spread across offsetX in fifths, using integer division before
            // multiplying; offsetX 50 gives x values 238, 311, 385, 458 and 531. With offsetX 7,
            // offsetX / 5 * 2 is 2, not 2.8.
            slotPositions = new short[][]{{(short) (MainCanvas.offsetX / 5 + 228), (short) (MainCanvas.offsetY * 2 + 414)}, {(short) (MainCanvas.offsetX / 5 * 2 + 291), (short) (MainCanvas.offsetY * 2 + 414)}, {(short) (MainCanvas.offsetX / 5 * 3 + 355), (short) (MainCanvas.offsetY * 2 + 414)}, {(short) (MainCanvas.offsetX / 5 * 4 + 418), (short) (MainCanvas.offsetY * 2 + 414)}, {(short) (MainCanvas.offsetX + 481), (short) (MainCanvas.offsetY * 2 + 414)}};
            iconOffset = 66;
            panelHeight = (short) (MainCanvas.offsetY * 2 + 234);
            sxShop = 66;
            closeButtonX = (short) (MainCanvas.offsetY * 2 + 402);
            skillRowHeight = 14;
            panelX = (short) (MainCanvas.offsetY * 2 + 284);
            sxMail = 182;
            skillTextWidth = (short) (MainCanvas.offsetY * 2 + 284);
            cursorX = (short) (MainCanvas.offsetX * 2 + 696);
            barX = (short) (MainCanvas.offsetY * 2 + 379);

        } else if (MainCanvas.layoutMode == 1) {
            // Fixed coordinates for layout mode 1, with no offset terms.
            boxWidth = 32;
            mapHudY = 35;
            altHudX = 32;
            altHudY = 78;
            bagPanelX = 3;
            bagPanelY = 143;
            btnFriendX = 440;
            CODE_SWITCH = 194;
            zeroOffset = 440;
            btnTradeX = 143;
            btnRankX = 283;
            btnSettingX = 270;
            pointerX = 386;
            CODE_BANG = 275;
            bottomBarY = 85;
            btnHelpX = 275;
            altScreenWidth = 440;
            arrowY = 96;
            clientVersion = 338;
            footerHeight = 284;
            tickCounter = 40;
            bannerWidth = 251;
            listHeight = 41;
            altScreenHeight = 41;
            bannerOffset = 21;
            cellWidth = 40;
            cellHeight = 55;
            hudHeight = 46;
            columnSpacing = 50;
            cellWidth2 = 107;
            buttonX = 55;
            buttonY = 50;
            panelBaseX = -10;
            npcCount = -10;
            buttonWidth = 57;
            buttonHeight = 57;
            barY = 68;

            dragStartY = 230;
            dragThreshold = 80;
            infoOffset = 40;
            slotPositions = new short[][]{{127, 275}, {169, 275}, {212, 275}, {253, 275}, {295, 275}};
            iconOffset = 11;
            panelHeight = 179;
            sxShop = 11;
            closeButtonX = 277;
            // The only negative layout value; mode 0 uses 14 here.
            skillRowHeight = -7;
            panelX = 196;
            sxMail = 91;
            skillTextWidth = 196;
            cursorX = 421;
            barX = 262;
        }

    }

    /**
     * Subcode 19 followed by the caller's byte, on opcode 54.
     */
    public void sendByte(byte value)
    {
        packetBuffer[0] = 19;
        packetBuffer[1] = value;
        connection.onSubPacket(54, packetBuffer, 2);
        return;
    }

    /**
     * Sends the two bytes as given on opcode 146; sendBytePair below takes ints, narrows them to
     * bytes, and uses opcode 170 instead.
     */
    public void sendBytepair(byte one, byte two)
    {
        packetBuffer[0] = one;
        packetBuffer[1] = two;
        connection.onSubPacket(146, packetBuffer, 2);
        return;
    }

    /**
     * Type byte at offset 0 and the int at offsets 1 to 4, five bytes in all.
     */
    public void sendByteInt(byte type, int value)
    {
        packetBuffer[0] = type;
        Tools.writeInt(packetBuffer, 1, value);
        connection.onSubPacket(145, packetBuffer, 5);
        return;
    }

    public void sendBytePair(int first, int second)
    {
        packetBuffer[0] = (byte)first;
        packetBuffer[1] = (byte)second;
        connection.onSubPacket(170, packetBuffer, 2);
        return;
    }

    /**
     * Does nothing while the player is in an action that has not finished. Any walk in progress is
     * stopped first, and the request is remembered in targetX, savedX and savedY. On the same map
     * the player walks straight to the tile. On another map the player walks to the exit toward
     * the first map on the route from mapLinks. If mapLinks finds no route, nothing beyond the
     * stop and the saved request happens.
     */
    public void moveToTarget(int mapId, int destX, int destY)
    {
        if (!player.isInAction() || player.isActionDone())
        {
            if (player.isWalking())
            {
                player.stopWalking();
            }
            targetX = mapId;
            savedX = destX;
            savedY = destY;
            if (scene.mapId == mapId)
            {
                camX = savedX;
                camY = savedY;
                // A -1 coordinate means there is no destination on this map, so the walk flag is
                // cleared and no path is searched.
                if (camX == -1 || camY == -1)
                {
                    awaitingReply = false;
                    return;
                }
                // startWalking runs only when findPath succeeds; otherwise awaitingReply keeps its
                // previous value.
                if (scene.findPath(player.tileX, player.tileY, camX, camY, false))
                {
                    awaitingReply = true;
                    startWalking();
                }
                return;
            }
            if (mapLinks.hasRoute(scene.mapId, mapId))
            {
                // Only the first hop of the route is used here; the player walks toward the exit
                // into that map, not toward the final tile.
                int nextMapId = mapLinks.nextMapId();
                ScenePoint point = scene.findExit(nextMapId, player.tileX, player.tileY);
                if (point == null)
                {
                    camX = -1;
                    camY = -1;
                } else
                {
                    camX = point.x;
                    camY = point.y;
                }
                // When the scene finds no exit toward the next map, the entrance coordinates from
                // mapLinks are used as the goal instead.
                if (camX == -1 || camY == -1)
                {
                    ScenePoint entrance = mapLinks.getEntrance(scene.mapId, nextMapId);
                    camX = entrance.x;
                    camY = entrance.y;
                }
                lastMapId = nextMapId;
                int startX = player.tileX;
                int startY = player.tileY;
                // already standing on the exit: step onto a free neighbour first
                if (player.tileX == camX && player.tileY == camY && scene.isPortal(player.tileX, player.tileY))
                    if (player.tileY > 0 && scene.isWalkable(player.tileX, player.tileY - 1))
                    {
                        // Neighbours are tried in the order up, down, left, right, and only the
                        // first walkable one is used. For example, a player on portal tile (5,5)
                        // with (5,4) walkable starts the path from (5,4) and is shifted by 32
                        // upward. Starting the path from the portal itself would make the route
                        // begin on the exit tile.
                        startY = player.tileY - 1;
                        moveUpBy(32);
                    } else
                    if (player.tileY < scene.getTileRows() - 1 && scene.isWalkable(player.tileX, player.tileY + 1))
                    {
                        startY = player.tileY + 1;
                        moveDownBy(32);
                    } else
                    if (player.tileX > 0 && scene.isWalkable(player.tileX - 1, player.tileY))
                    {
                        startX = player.tileX - 1;
                        moveLeftBy(32);
                    } else
                    if (player.tileX < scene.getTileColumns() - 1 && scene.isWalkable(player.tileX + 1, player.tileY))
                    {
                        startX = player.tileX + 1;
                        moveRightBy(32);
                    }
                // The path starts from the shifted tile when a step-off happened, otherwise from
                // the player's own tile.
                if (scene.findPath(startX, startY, camX, camY, false))
                {
                    awaitingReply = true;
                    if (!player.isWalking())
                    {
                        startWalking();
                    }
                }
            }
        }
    }

    /**
     * The direction byte goes at offset 2, before the coordinates, even though it is the last
     * parameter; every value is narrowed to one byte.
     */
    public void sendMoveOrder(int unitId, int fromX, int fromY, int toX, int direction)
    {
        packetBuffer[0] = 1;
        packetBuffer[1] = (byte)unitId;
        packetBuffer[2] = (byte)direction;
        packetBuffer[3] = (byte)fromX;
        packetBuffer[4] = (byte)fromY;
        packetBuffer[5] = (byte)toX;
        connection.onSubPacket(15, packetBuffer, 6);
        return;
    }

    /**
     * Twelve-byte layout: type, int targetId at 1 to 4, first at 5, second at 6, int value at 7 to
     * 10, and last at 11.
     */
    public void sendFullCommand(int type, int targetId, int first, int second, int value, int last)
    {
        packetBuffer[0] = (byte)type;
        Tools.writeInt(packetBuffer, 1, targetId);
        packetBuffer[5] = (byte)first;
        packetBuffer[6] = (byte)second;
        Tools.writeInt(packetBuffer, 7, value);
        packetBuffer[11] = (byte)last;
        connection.onSubPacket(22, packetBuffer, 12);
        return;
    }

    /**
     * A 16-byte header ends with a short holding the text's byte length, which is two bytes per
     * char. For example, "abc" gives length 6 and a 22-byte packet. The buffer must hold 16 plus
     * twice the text length.
     */
    public void sendNamedCommand(int targetId, int first, int second, int third, int fourth, int value, String text)
    {
        packetBuffer[0] = 1;
        packetBuffer[1] = 0;
        Tools.writeInt(packetBuffer, 2, targetId);
        packetBuffer[6] = (byte)first;
        packetBuffer[7] = (byte)second;
        packetBuffer[8] = (byte)third;
        packetBuffer[9] = (byte)fourth;
        Tools.writeInt(packetBuffer, 10, value);
        int length = text.length() * 2;
        Tools.writeShort(packetBuffer, 14, length);
        Tools.writeStringBE(packetBuffer, 16, text);
        connection.onSubPacket(128, packetBuffer, length + 16);
        return;
    }

    /**
     * The GroupView is created on the first call and reused for every later one.
     */
    void showChat(int type, int id, String text)
    {
        if (battle == null)
            battle = new GroupView(this);
        battle.show(type, id, text);
    }

    /**
     * Layout: mask, 4, 0, then int targetId at 3, a 1 at 7, the text length short at 8 and the
     * text from 10. Two pairs of a zero byte and an int follow. A 5-char text gives length 10: the
     * text ends at 20 and the packet at 30.
     */
    public void sendChatMessage(int mask, int targetId, String text, int extra1, int extra2)
    {
        packetBuffer[0] = (byte)mask;
        packetBuffer[1] = 4;
        packetBuffer[2] = 0;
        Tools.writeInt(packetBuffer, 3, targetId);
        packetBuffer[7] = 1;
        int length = text.length() * 2;
        Tools.writeShort(packetBuffer, 8, length);
        Tools.writeStringBE(packetBuffer, 10, text);
        int pos = 10 + length;
        packetBuffer[pos++] = 0;
        Tools.writeInt(packetBuffer, pos, extra1);
        pos += 4;
        packetBuffer[pos++] = 0;
        Tools.writeInt(packetBuffer, pos, extra2);
        pos += 4;
        connection.onSubPacket(13, packetBuffer, pos);
        return;
    }

    /**
     * Unlisted types fall through to dispatchCommand. Any exception a handler throws is caught and
     * passed to recordError, so later packets are still processed.
     */
    public void handlePacket(int type, PacketReader packetreader)
    {
        try
        {
            // While actionMode is 24, every incoming packet is discarded, including types that
            // dispatchCommand would handle.
            if (actionMode == 24)
                return;
            switch (type)
            {
            default:
                dispatchCommand(type, packetreader);
                break;
            
            case 4:
                readPlayer(packetreader);
                break;

            case 5:
                recvNpcList(packetreader);
                break;

            case 6:
                handleEntityList(packetreader);
                break;

            case 7:
                recvEquipments(packetreader);
                break;

            case 8:
                recvEntityStates(packetreader);
                break;

            case 9:
                handleEntityMove(packetreader);
                break;

            case 10:
                readMapChange(packetreader);
                break;

            case 11:
                handleEntitySpawn(packetreader);
                break;

            case 12:
                handleInteract(packetreader);
                break;

            case 13:
                openInteract(packetreader);
                break;

            case 14:
                closeInteract();
                break;

            case 15:
                handleItemUpdate(packetreader);
                break;

            case 16:
                handleEquipUpdate(packetreader);
                break;

            case 17:
                handleEquipChange(packetreader);
                break;

            case 18:
                handleStatUpdate(packetreader);
                // A stat update also refreshes the loading screen when one exists.
                if (loadingScreen != null)
                {
                    loadingScreen.refresh();
                }
                break;

            case 19:
                recvSkillCommand(packetreader);
                break;

            case 109:
                handleShopOpen(packetreader);
                break;

            case 110:
                dispatchDialog(packetreader);
                break;

            case 111:
                sendPacketFromUi(packetreader);
                break;

            case 112:
                sendPacketToPanel(packetreader);
                break;

            case 113:
                sendPacketToPanel2(packetreader);
                break;

            case 114:
                handleFdAck(packetreader);
                break;

            case 115:
                handleMonsterPacket(packetreader);
                break;

            case 21:
                // With battleFlag set, the battle screen is closed and cleared first, so the
                // packet then falls through to readLoginPacket below. Without the flag and with a
                // battle screen open, the packet is stored on the battle screen for later.
                if (battleFlag)
                {
                    sendRefresh2();
                    if (battleScreen != null)
                        battleScreen.close();
                    battleScreen = null;
                    actionMode = 2;
                    battleFlag = false;
                }
                if (battleScreen != null)
                {
                    Tools.debugLog("GE SAVE battle!!");
                    battleScreen.pendingPacket = new PacketReader(packetreader);
                } else
                {
                    readLoginPacket(packetreader);
                }
                break;

            case 22:
                handleBattleMessage(packetreader);
                break;

            case 23:
                // A result with no battle screen open is ignored, and dropPending is then left
                // unchanged.
                if (battleScreen != null)
                {
                    battleScreen.readResult(packetreader, battleFlag);
                    dropPending = false;
                }
                break;

            // Unlike type 21, this type always goes straight to readLoginPacket, whatever the
            // battle state.
            case 135:
                readLoginPacket(packetreader);
                break;

            case 136:
                handleBattleMessage(packetreader);
                break;

            // Closes the battle screen but leaves the reference set; types 21 and 23 still see it
            // as non-null afterwards.
            case 137:
                if (battleScreen != null)
                    battleScreen.close();
                break;

            case 138:
                handleServiceToggle(packetreader);
                break;

            case 25:
                recvPetChange(packetreader);
                break;

            case 24:
                recvPetList(packetreader);
                
                break;

            case 28:
                recvStatUpdate(packetreader);
                break;

            case 26:
                handleChannelMessage(packetreader);
                break;

            case 29:
                recvTeamEvent(packetreader);
                break;

            case 31:
                handleSystemMessage(packetreader);
                break;

            case 30:
                handleEntityAction(packetreader);
                break;

            case 32:
                handlePkRequest(packetreader);
                break;

            case 33:
                handleDuelRequest(packetreader);
                break;

            case 34:
                recvPlayerInfo(packetreader);
                break;

            case 35:
                handlePanelPacket(packetreader);
                break;

            case 41:
                recvPetAttribute(packetreader);
                break;

            case 42:
                handleQueryHot(packetreader);
                break;

            case 43:
                onAddFriendResult(packetreader);
                break;

            case 45:
                onFriendStatus(packetreader);
                break;

            case 46:
                onRecvFriendInfo(packetreader);
                break;

            case 47:
                onRecvMail(packetreader);
                break;

            case 48:
                onRecvFriendInfo2(packetreader);
                break;

            case 49:
                onRecvPackage(packetreader);
                break;

            case 50:
                handleMenuPacket(packetreader);
                break;

            case 51:
                onRecvChatMessage(packetreader);
                break;

            case 52:
                onRecvItemInfo(packetreader);
                break;

            case 122:
                onAddBlacklistResult(packetreader);
                break;
            }
        }
        catch (Exception exception)
        {
            recordError(exception);
        }
    }

    /**
     * Forwards to the connection, which shows a dialog with this id and image.
     */
    public void setImage(int id, ResourcePack image) { connection.showDialog(id, image); }

    /**
     * Relies on battleHandler having been assigned before the call.
     */
    public void setText(int id, String text) { battleHandler.setText(id, text); }

    /**
     * When visible is true, each slot matching idx that has an equipped item has its level reset
     * to 0. Otherwise, it is set to (enhanceLevel + 1) / 2; for example, 5 becomes 3, 4 becomes 2
     * and 0 stays 0. Equip stats are then recomputed, and glow widgets are created for the first
     * four entries whose equipGlow is positive.
     */
    public void setEquipmentVisible(int idx, boolean visible) { 
        if (visible == true)
        {
            for (int i = 0; i < ItemData.equipSlotIds.length; i++)
            {
                if (ItemData.equipSlotIds[i] == idx)
                    if (getInventory().findEquipped(ItemData.equipSlotIds[i]) != null)
                    {
                        equipLevels[i] = 0;
                    }
            }

        } else
        {
            for (int i = 0; i < ItemData.equipSlotIds.length; i++)
            {
                if (ItemData.equipSlotIds[i] == idx)
                {
                    Item item = getInventory().findEquipped(ItemData.equipSlotIds[i]);
                    // A slot with nothing equipped keeps its previous level.
                    if (item == null)
                        continue;
                    if (item.enhanceLevel > 0)
                    {
                        if (equipLevels[i] == 0 || equipLevels[i] != (item.enhanceLevel + 1) / 2)
                        {
                            equipLevels[i] = (item.enhanceLevel + 1) / 2;
                        }
                        
                    } else
                    if (equipLevels[i] != (item.enhanceLevel + 1) / 2)
                    {
                        equipLevels[i] = (item.enhanceLevel + 1) / 2;
                    }
                }
            }

        }
        updateEquipStats();
        // Only indexes 0 to 3 are checked, matching the four-entry equipEffects array and
        // equipEffectNames.
        for (int i = 0; i < 4; i++)
            if (equipGlow[i] > 0)
            {
                if (equipEffects == null)
                    equipEffects = new Widget[4];
                if (equipEffects[i] == null)
                {
                    equipEffects[i] = new Widget();
                    equipEffects[i].load(equipEffectNames[i], "eqpIconEff");
                    equipEffects[i].setFrame(0);
                    equipEffects[i].setLoop(true);
                }
            }

        // Set on every call, whichever branch ran.
        chestOpened = true;
    }

    /**
     * Layout: type, a count byte, then a zero byte and an int for each value, five bytes apiece.
     * The total is 2 + 5 × length; for example, three values make 17 bytes. The count is narrowed
     * to a byte.
     */
    public void sendIntArray(int type, int values[], int length)
    {

        packetBuffer[0] = (byte)type;
        packetBuffer[1] = (byte)length;
        int pos = 2;
        for (int i = 0; i < length; i++)
        {
            packetBuffer[pos++] = 0;
            Tools.writeInt(packetBuffer, pos, values[i]);
            pos += 4;
        }

        connection.onSubPacket(13, packetBuffer, pos);
        return;
    }

    /**
     * The count byte holds the number of ints, which is twice the number of pairs. Each pair takes
     * ten bytes, so two pairs make 2 + 20 = 22 bytes.
     */
    public void sendIntPairArray(int type, int firstValues[], int secondValues[], int length)
    {
        packetBuffer[0] = (byte)type;
        packetBuffer[1] = (byte)(length * 2);
        int pos = 2;
        for (int i = 0; i < length; i++)
        {
            packetBuffer[pos++] = 0;
            Tools.writeInt(packetBuffer, pos, firstValues[i]);
            pos += 4;
            packetBuffer[pos++] = 0;
            Tools.writeInt(packetBuffer, pos, secondValues[i]);
            pos += 4;
        }

        connection.onSubPacket(13, packetBuffer, pos);
        return;
    }

    /**
     * SlotPopup.state drives a small cycle. State 0 draws nothing. State 1 adds one new popup per
     * call into the first free slot. State 2 adds none and, once no popup is left, drops the array
     * and returns to 0. A popup whose draw returns true is finished and its slot is cleared.
     */
    public void drawEffects(Graphics g)
    {
        if (SlotPopup.state == 0 || scene == null)
            return;
        int lastActive = -1;
        int firstFree = -1;
        SlotPopup.prepare();
        if (slotPopups == null)
            slotPopups = new SlotPopup[SlotPopup.maxCount];
        // lastActive is set even when a popup finishes on this frame, so the reset to state 0
        // happens one call after the last popup ends. firstFree counts only slots that were
        // already empty when the loop reached them.
        for (int i = 0; i < SlotPopup.maxCount; i++)
            if (slotPopups[i] != null)
            {
                if (slotPopups[i].draw(g))
                {
                    slotPopups[i] = null;
                    lastActive = i;
                }
                else
                    lastActive = i;
            } else
            if (firstFree == -1)
                firstFree = i;

        if (firstFree != -1 && SlotPopup.state == 1)
        {
            slotPopups[firstFree] = new SlotPopup();
            slotPopups[firstFree].attach(scene);
        }
        if (lastActive == -1 && SlotPopup.state == 2)
        {
            SlotPopup.state = 0;
            slotPopups = null;
        }
        return;
    }

    public void drawFaceSelector(Graphics g, int selected) {
        // The face sheet is loaded on first use and kept for later calls.
        if (faceImage == null)
            faceImage = Tools.loadImageOrLog("/res/pic/face.png");
        MainCanvas.drawDialogFrame(g, "\u9009\u62e9\u8868\u60c5", "\u786e\u5b9a", "\u8fd4\u56de");
        // The grid origin and the x and y steps come from layout statics that initUnit2 sets, so
        // the picker follows the active layout.
        int left = cellWidth;
        int top = cellHeight;
        int stepX = hudHeight;
        int stepY = columnSpacing;
        // blinking cursor behind the selected face
        int cursorFrameX = count % 2 * 36;
        // The 36 × 36 cursor is taken from y 100 on the sheet, and its source x alternates between
        // 0 and 36 with the parity of count. It is drawn 5 pixels up and left so it surrounds the
        // 25-pixel face. Selected 11 lands in column 2, row 1. Drawing it before the faces keeps
        // it behind them.
        Tools.drawImageClipped(g, faceImage, cursorFrameX, 100, 36, 36, left + (selected % 9) * stepX - 5, top + (selected / 9) * stepY - 5);
        // Thirty-six faces in a 9-by-4 grid, each taken from a 25-pixel cell of the sheet in the
        // same column and row order.
        for (int i = 0; i < 36; i++)
        {
            int drawX = left + stepX * (i % 9);
            int drawY = top + stepY * (i / 9);
            int srcX = 25 * (i % 9);
            int srcY = 25 * (i / 9);
            Tools.drawImageClipped(g, faceImage, srcX, srcY, 25, 25, drawX, drawY);
        }
    }

    /**
     * Draws a three-slice bar: a 3-pixel left cap, the image's middle section (imageWidth - 6)
     * tiled, a partial tile for the remainder, then a 3-pixel right cap. The image must be wider
     * than 6 pixels. Width 100 with a 40-pixel image gives two 34-pixel tiles, a 26-pixel
     * remainder and the right cap at x + 97. The clip is reset to the full screen afterwards.
     */
    public void drawTitleBar(Graphics g, int x, int y, int width) {
        if (titleBarImage == null)
        {
            titleBarImage = Tools.loadImageOrLog("/res/pic/frameTitleBar.png");
        }

        int imageWidth = titleBarImage.getWidth();
        int imageHeight = titleBarImage.getHeight();
        // Clipping to the bar's own rectangle keeps every slice inside the requested width.
        g.setClip(x, y, width, imageHeight);
        Tools.drawImageClipped(g, titleBarImage, 0, 0, 3, imageHeight, x, y);
        int drawX = x + 3;
        int tiles = (width - 6) / (imageWidth - 6);
        int rest = (width - 6) % (imageWidth - 6);
        int i = 0;
        if (tiles > 0)
        {
            for (i = 0; i < tiles; i++)
            {
                Tools.drawImageClipped(g, titleBarImage, 3, 0, imageWidth - 6, imageHeight, drawX, y);
                drawX += imageWidth - 6;
            }

        }
        if (rest > 0)
        {
            Tools.drawImageClipped(g, titleBarImage, 3, 0, rest, imageHeight, drawX, y);
            drawX += rest;
        }
        Tools.drawImageClipped(g, titleBarImage, imageWidth - 3, 0, 3, imageHeight, drawX, y);
        g.setClip(0, 0, ItemData.screenWidth, ItemData.screenHeight);
    }

    /**
     * Anchors 0 and 20 draw from x. Anchor 17 shifts x left by half the width and redraws with
     * anchor 0. Any other anchor draws nothing.
     */
    public void drawFrameBar(Graphics g, int x, int y, int width, int anchor)
    {
        if (anchor == 20 || anchor == 0)
        {
            // Caps are 6 pixels wide, taken from source x 0 and 153, and the middle is tiled in
            // 100-pixel pieces from source x 6. Width 250 gives two tiles, leaving drawX at x +
            // 206 and a final piece 38 pixels wide.
            int tiles = (width - 12) / 100;
            g.setClip(0, 0, ItemData.screenWidth, ItemData.screenHeight);
            Tools.drawImageClipped(g, background, 0, 0, 6, 32, x, y);
            int drawX = x + 6;
            // The middle band is clipped to its own area so the final partial piece cannot spill
            // over the right cap; the clip is widened again before that cap is drawn.
            g.setClip(drawX, y, width - 12, 32);
            for (int i = 0; i < tiles; i++)
            {
                Tools.drawImageClipped(g, background, 6, 0, 100, 32, drawX, y);
                drawX += 100;
            }

            Tools.drawImageClipped(g, background, 6, 0, (width + x) - 6 - drawX, 32, drawX, y);
            g.setClip(0, 0, ItemData.screenWidth, ItemData.screenHeight);
            Tools.drawImageClipped(g, background, 153, 0, 6, 32, (x + width) - 6, y);
        } else
        if (anchor == 17)
            drawFrameBar(g, x - (width >> 1), y, width, 0);
    }
}
