/*
 * Runs the in-map part of the game. Packet handlers take a PacketReader and turn server data into
 * panels, menus and messages. updateFrame is polled each frame: it finishes battles, drives
 * auto-routing, auto-pickup and patrol, and reads HUD buttons, flags and swipes. It then
 * dispatches to menus, outgoing commands or the moveUpBy, moveDownBy, moveLeftBy and moveRightBy
 * walkers, which advance the player tile by tile. Static fields share the connection, the player,
 * a scratch send buffer and HUD coordinates. Instance flags such as awaitingReply, autoPathPending
 * and pickupPending carry multi-frame work from one call to the next, so mapView, player and
 * chatPanel2 must be set before updateFrame runs.
 */
package unnamed;
import java.lang.reflect.Array;

public class GameEngine {
    /**
     * Screen-state code shared with other screens; this class sets it to 25 for the two-option
     * spot menu, 27 for the grid list menu and 35 after a battle when auctionScreen exists.
     */
    public static int gameState;
    /**
     * Set to -1 when the mail channel is switched on and to 50 when it is switched off.
     */
    public static int tickCounter;
    public static int scrollOffset;
    /**
     * Added to the x of every fixed HUD button rectangle; npcCount is added to the y in the same
     * way.
     */
    public static int panelBaseX;
    public static int npcCount;
    public static boolean soundEnabled;
    /**
     * Used both to send sub-packets and to read input (lastKeys, isInputReady, clearTouch).
     */
    public static MainCanvas connection;
    public static PlayerData player;
    /**
     * Shared scratch buffer: requestItemDef writes into it and sends from it, so its contents are
     * only valid until the next send.
     */
    public static byte[] sendBuffer;
    public static Image bigDigitSheet;
    static short menuCount = 2;
    /**
     * HUD button coordinates, always used with panelBaseX added to x and npcCount added to y; e.g.
     * the left bag button is the buttonWidth by buttonHeight rectangle at (boxWidth + panelBaseX,
     * mapHudY + npcCount).
     */
    public static int boxWidth = 370;
    public static int mapHudY = 413;
    public static int altHudX = 370;
    public static int altHudY = 413;
    public static int bagPanelX = 300;
    public static int pointerX = 230;
    /**
     * Used as the y coordinate of the pointer button next to pointerX.
     */
    public static int CODE_BANG = 413;
    /**
     * Used as the x coordinate of the help button, paired with btnHelpX as its y.
     */
    public static int bottomBarY = 737;
    public static int btnHelpX = 194;
    public static int altScreenWidth = 737;
    public static int arrowY = 130;
    /**
     * Used as the x of the scroll button, with footerHeight as its y.
     */
    public static int clientVersion = 737;
    public static int footerHeight = 130;
    public static int bannerWidth = 737;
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
    /**
     * Pairs of (dx, dy) tile offsets; interactNearby reads the first 8, findPathTarget reads all
     * of them, and their count sizes monsterCells.
     */
    static final int[][] directionOffsets;
    public static final String[] battleLabels;
    /**
     * Lazily created patrol route of four ints: x and y of the first waypoint, then x and y of the
     * second; it is kept across frames once built.
     */
    public static int[] levelExpTable;
    /**
     * Patrol toggle: 0 means the next request goes to the second waypoint, 1 means it goes to the
     * first.
     */
    public static int lastIndex;
    /**
     * Index into retryDelays and count of main-task reminders shown; reminders stop once it
     * reaches 3.
     */
    public static int autoPathStep;
    public static int retryCount;
    public static int lastAction;
    Image bgImage;
    Image backFont;
    public Image iconImage;
    public Image hpBarImage;
    public Image botArrowImage;
    public Image bagImage;
    public Image badgeImage;
    public Widget altSprite;
    public Widget addPointButton;
    public boolean errorPending;
    public int footerY;
    public int hoverIndex;
    public boolean dirty;
    public boolean reconnecting;
    public boolean dailyChestSet;
    public boolean autoPathPending;
    public int cursorRow;
    public int cursorColumn;
    /**
     * Ring of cells around an auto-picked target; while pickupPending, updateFrame clears it once
     * the player stands on none of these cells.
     */
    public int[][] monsterCells;
    public boolean interactLocked;
    public boolean flagM;
    public boolean flagQ;
    public boolean chatVisible;
    public boolean autoSeekOn;
    public boolean dirty2;
    public boolean visible;
    /**
     * Set to 2 when the main-task reminder is shown, which blocks further reminders while it stays
     * 2.
     */
    private byte pendingAction;
    private long autoPathStartTime;
    /**
     * The fields from here to scrollState carry state between frames for the battle, reminder,
     * mail-toggle and routing logic in updateFrame.
     */
    private Messenger dialog;
    private PacketSender battle;
    private AuctionScreen auctionScreen;
    private boolean fullStateFlagB;
    /**
     * True while a server-side route is being followed; updateFrame clears it when the player
     * reaches map targetX at (savedX, savedY).
     */
    private boolean awaitingReply;
    private int targetX;
    private int savedX;
    private int savedY;
    private int scrollOffset2;
    private int scrollState;
    private boolean pickupPending;
    private boolean dropPending;
    private boolean battleFlag;
    public Camera mapView;
    public int frame;
    public boolean inBattle;
    public ChestWindow battleScene;
    public InteractHandler ecHandler;
    public ResourceLoader fightPanel;
    public PetShowPanel arenaView;
    public InputHandler chatPanel2;
    public Image cursorImage;
    public Image background;
    public Image btMenuImage4;
    public Image[] frames;
    /**
     * Millisecond waits before each main-task reminder, indexed by autoPathStep (0 to 2).
     */
    private final int[] retryDelays;
    /**
     * Nearby entities; only the first gridCount entries are read, as menu labels or as command
     * targets.
     */
    private GridEntry[] arrayF;
    private byte gridCount;
    /**
     * Five (x, y) corners of 50x50 quick-slot touch areas.
     */
    short[][] slotPositions;
    public byte bnState;
    public byte brState;
    public byte buState;
    public int[] friendIds;
    public int[] colCounts;
    public boolean loading;
    private int mapType;
    /**
     * Quick-slot page, toggled between 0 and 1; page 1 maps the five slots to values 5 to 9.
     */
    private byte bagPage2;
    public boolean active;

    /**
     * Writes the id as a short at offset 0 of sendBuffer and sends sub-packet 101 with length 2,
     * so only two bytes of the id reach the server.
     */
    public static void requestItemDef(int i) {
        Tools.debugLog("<GameEngine>reqItemDef:" + i);
        Tools.writeShort(sendBuffer, 0, i);
        connection.onSubPacket(101, sendBuffer, 2);
    }

    private void onMessageText(PacketReader packet) {
        showChatLine(packet.readString());
    }

    /**
     * Used when the right direction is held through checkInputFlag: moves right by the player's
     * stepRange pixels instead of the distance to the next tile edge.
     */
    private void moveToSpawn() {
        moveRightBy(player.stepRange);
    }

    /**
     * Reads a count byte, then that many UTF names, into a reused ResourceLoader. Each call
     * replaces its entry array before switching to the panel state.
     */
    private void readPlayerList(PacketReader packet) {
        if (fightPanel == null) {
            fightPanel = new ResourceLoader(this);
        }
        fightPanel.count = packet.readByte();
        fightPanel.entries = new ResourceEntry[fightPanel.count];
        for (int index = 0; index < fightPanel.count; index++) {
            fightPanel.entries[index] = new ResourceEntry();
            fightPanel.entries[index].name = packet.readString();
        }
        enterPanelState();
    }

    /**
     * On map 305 the checked tile first moves one step the way the player faces (2 up, 4 left, 6
     * right, 8 down; other values keep the player's own tile). A monster there, or on any of the 8
     * offset cells around the checked tile, sends save data. Otherwise map 280 opens the grid
     * menu, a spot on the tile opens a two-option menu, and any other case sends a query.
     */
    private void interactNearby() {
        int tileX = player.tileX;
        int tileY = player.tileY;
        if (mapView.mapId == 305) {
            if (player.direction == 2) {
                tileY--;
            } else if (player.direction == 4) {
                tileX--;
            } else if (player.direction == 6) {
                tileX++;
            } else if (player.direction == 8) {
                tileY++;
            }
            if (getMonsterAt(tileX, tileY) != null) {
                sendSaveData();
                return;
            }
        }
        int index = 0;
        while (true) {
            // All 8 neighbour checks found no monster, so the fallback actions run.
            if (index >= 8) {
                if (mapView.mapId == 280) {
                    openMenuList();
                    break;
                }
                if (getSpotAt(tileX, tileY) != null) {
                    gameState = 25;
                    // Converts tile to screen pixels at 32 per tile relative to the camera; e.g.
                    // tile (10, 5) with camera tile (4, 2) places the menu at (192, 96).
                    int px = (tileX - mapView.getTileX()) * 32;
                    int py = (tileY - mapView.getTileY()) * 32;
                    MenuPanel.getInstance().showMenu(px, py, new String[]{"偷窃", "破坏"}, false);
                    break;
                }
                sendQuery();
                break;
            }
            int[] offset = directionOffsets[index];
            if (getMonsterAt(offset[0] + tileX, offset[1] + tileY) != null) {
                sendSaveData();
                break;
            }
            index++;
        }
    }

    /**
     * Type 0 carries server text; any other type reads nothing more and shows a fixed success
     * text.
     */
    private void showResultMessage(PacketReader packet) {
        byte type = packet.readByte();
        showTip(type, type == 0 ? packet.readString() : "学习成功！");
    }

    /**
     * Does nothing when gridCount is 0; otherwise lists the first gridCount labels in a menu at
     * the screen origin and enters state 27.
     */
    private void openMenuList() {
        if (gridCount != 0) {
            gameState = 27;
            String[] labels = new String[gridCount];
            for (int index = 0; index < gridCount; index++) {
                labels[index] = arrayF[index].label;
            }
            MenuPanel.getInstance().showMenu(0, 0, labels, true);
            return;
        }
    }

    /**
     * Type 0 carries server text; other types show an empty message without reading more.
     */
    private void showDialogMessage(PacketReader packet) {
        byte type = packet.readByte();
        showMessage2(type, type == 0 ? packet.readString() : "");
    }

    /**
     * Takes the first neighbour cell holding an entity that is of kind 3, or any entity while
     * autoPathPending is set. It then clears autoPathPending, sends save data, marks pickupPending
     * and records the ring of cells around that entity.
     */
    private void findPathTarget() {
        int index = 0;
        while (index < directionOffsets.length) {
            GridEntry gridEntry = getMonsterAt(player.tileX + directionOffsets[index][0], player.tileY + directionOffsets[index][1]);
            // Skips empty cells, and skips other kinds unless a tap-started auto path is pending.
            if (gridEntry == null || gridEntry.kind != 3 && !autoPathPending) {
                index++;
                continue;
            }
            autoPathPending = false;
            sendSaveData();
            pickupPending = true;
            // Remember the cells around the target; the flag clears once the player leaves them
            int[] dims = {directionOffsets.length, 2};
            // Builds an int[n][2] array, with n the number of direction offsets.
            monsterCells = (int[][]) Array.newInstance(int.class, dims);
            for (int j = 0; j < directionOffsets.length; j++) {
                // E.g. a target at cell (7, 3) with offset (-1, 0) records (6, 3).
                monsterCells[j][0] = gridEntry.cellX + directionOffsets[j][0];
                monsterCells[j][1] = gridEntry.cellY + directionOffsets[j][1];
            }
            break;
        }
    }

    /**
     * A 0 byte is followed by text to show; any other value only sets battleFlag.
     */
    private void handleTargetFlag(PacketReader packet) {
        if (packet.readByte() == 0) {
            addText(packet.readString());
        } else {
            battleFlag = true;
        }
    }

    // True when a held key or the matching swipe covers one of the given flags
    private boolean checkInputFlag(int flags) {
        // The key part needs both a matching bit in lastKeys and isInputReady; the swipe parts map
        // 0x1000 up, 0x2000 left, 0x4000 right and 0x8000 down. E.g. flags 0x4000 match on a held
        // right key or a right swipe.
        return ((connection.lastKeys & flags) != 0 && connection.isInputReady() ? 1 : 0) != 0 || (flags & 0x2000) != 0 && isSwipeLeft() || (flags & 0x4000) != 0 && isSwipeRight()
                || (flags & 0x1000) != 0 && isSwipeUp() || (0x8000 & flags) != 0 && isSwipeDown();
    }

    /**
     * Called once per frame. While a battle exists, the frame in which it finishes only cleans up
     * and returns. A running battle lets the rest of the frame run only when its code is 1, the
     * player is auto-moving and a route reply is awaited.
     */
    private void updateFrame() {
        int index = 0;
        if (battle != null) {
            if (battle.isFinished()) {
                // Offers the exit prompt once, guarded by dirty, when the battle ended with code 2
                // and the player has at least 20 coins.
                if (battle.code == 2 && !dirty && getPlayer().coins >= 20) {
                    Tools.debugLog("prompt go exittip ");
                    sendPetCommand(2);
                    dirty = true;
                }
                battle = null;
                if (auctionScreen != null) {
                    gameState = 35;
                    sendSetOption(1);
                }
            }
            if (battle == null || battle.code != 1 || !player.isAutoMoving || !awaitingReply) {
                return;
            }
        }
        // With chat open and buState -1 the dialog consumes the event; code 2 with value 0 sets
        // buState to 0, any other value closes chat, clears player.flags[2] and sends byte 9.
        if (chatVisible && buState == -1) {
            Choice result = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
            if (result.code == 2) {
                if (result.value == 0) {
                    if (chatVisible) {
                        buState = 0;
                    }
                } else {
                    chatVisible = false;
                    player.flags[2] = false;
                    sendByteInt((byte) 9, 0);
                }
            }
        } else if (mapView.mapId == 332) {
            // On map 332 the team button or flag 65536 sends command 12 for the first non-null
            // entity in the grid.
            if (checkTeamButton() || hasFlag(65536)) {
                for (; index < gridCount; index++) {
                    if (arrayF[index] != null) {
                        sendCommand12(arrayF[index].id);
                        break;
                    }
                }
            }
            if (chatPanel2.isActive() && checkButtonAreaG()) {
                startDataLoad();
            }
        } else {
            if (awaitingReply) {
                // Waits while the player still has an event pending; stepAlongRoute runs only
                // while mapView reports busy.
                if (player.hasPendingEvent()) {
                    return;
                }
                if (mapView.mapId == targetX && player.tileX == savedX && player.tileY == savedY) {
                    awaitingReply = false;
                    mapView.waitTicks = 0;
                } else if (mapView.isBusy()) {
                    stepAlongRoute();
                }
            }
            // Auto-pickup scans neighbours only when no pickup and no route reply are outstanding.
            if (getPlayer().hasGuide && !pickupPending && !awaitingReply) {
                findPathTarget();
            }
            // Finishes a tap on an entity: once the map is ready, command 12 goes to the entity
            // still found at the remembered cell (cursorRow, cursorColumn).
            if (autoPathPending && mapView.isReady() && !awaitingReply) {
                autoPathPending = false;
                GridEntry gridEntry = getMonsterAt(cursorRow, cursorColumn);
                if (gridEntry != null) {
                    sendCommand12(gridEntry.id);
                }
            }
            // interactLocked makes the route to the start mission happen once.
            if (!interactLocked && getPlayer().hasAutoTarget && getPlayer().startPos != null) {
                routeToMission(getPlayer().startMissionId, getPlayer().startPos[0], getPlayer().startPos[1]);
                interactLocked = true;
            }
            // dropPending makes the HP timer check run once.
            if (!dropPending) {
                dropPending = true;
                onTimerCheckHp();
            }
            if (player.getCurrentTask() != null) {
                if (awaitingReply) {
                    // While routing, the reminder timer restarts when the two arrays stop
                    // comparing equal and dirty2 is not yet set.
                    if (!friendIds.equals(colCounts) && !dirty2) {
                        dirty2 = true;
                        autoPathStartTime = System.currentTimeMillis();
                        Tools.debugLog("--------------------------------------");
                    } else if (friendIds.equals(colCounts)) {
                        dirty2 = false;
                    }
                }
                // Shows the main-task reminder when enough time has passed since
                // autoPathStartTime; e.g. the first reminder waits retryDelays[0], then
                // autoPathStep becomes 1. Setting reconnecting and pendingAction also blocks this
                // branch while they stay set.
                if (!reconnecting && autoPathStep < 3 && pendingAction != 2 && System.currentTimeMillis() - autoPathStartTime > retryDelays[autoPathStep] && ecHandler == null) {
                    reconnecting = true;
                    dirty2 = false;
                    autoPathStep++;
                    pendingAction = 2;
                    String message = "你当前还有主线任务[c1]" + player.getCurrentTask().getName()
                            + "[c0]未完成，完成主线任务可获得[c3]丰厚的金钱和经验奖励，[c0]是否立即进行？";
                    DialogPanel.getInstance().showOptionsWithLabels("提示", null, new String[]{"马上去", "再等等"}, message, null);
                }
            }
            // HUD touch, flag and direction handling only runs when canOpenMenu returns false.
            if (!canOpenMenu()) {
                if (chatPanel2.isActive() && checkButtonAreaG()) {
                    setFlags(1024);
                }
                if (player.isLeftButtonEnabled() && isInRange(boxWidth + panelBaseX, mapHudY + npcCount, buttonWidth, buttonHeight, false)) {
                    showInventory();
                }
                if (player.isRightButtonEnabled() && isInRange(altHudX + panelBaseX, altHudY + npcCount, buttonWidth, buttonHeight, false)) {
                    enterDataState();
                    arenaView.setPointMode(0);
                }
                if (checkButtonAreaR()) {
                    enterSkillState();
                }
                if (checkButtonAreaE()) {
                    sendCancel();
                }
                if (checkButtonAreaH()) {
                    sendQueryActivity(0);
                }
                if (checkButtonAreaA()) {
                    showInventory();
                }
                if (isBottomLeftTouched()) {
                    enterDataState();
                }
                if (isBottomTouched()) {
                    openWorldMap();
                }
                // Checks the footer arrow each frame and toggles the footer height when it is
                // touched.
                updateFootPic();
                if (checkButtonAreaR()) {
                    enterSkillState();
                }
                // The arena button is only active from level 25.
                if (getPlayer().level >= 25 && checkButtonAreaM()) {
                    Tools.debugLog("touched arena 2---" + getPlayer().level);
                    sendSetOption(1);
                }
                // Toggles mail mode: on selects channel option 0, menu mode 3 and sends 82 with 3;
                // off reverses each step. fullStateFlagB latches so the toggle does not repeat
                // while it stays true.
                if (isMailAvailable() && (checkButtonAreaN() || hasFlag(512)) && !fullStateFlagB) {
                    active = !active;
                    if (active) {
                        switchChannel(6, 0);
                        MainCanvas.menuMode = 3;
                        sendByteInt((byte) 82, 3);
                        tickCounter = -1;
                    } else {
                        switchChannel(6, 1);
                        MainCanvas.menuMode = 0;
                        sendByteInt((byte) 82, 0);
                        tickCounter = 50;
                    }
                    fullStateFlagB = true;
                }
                // mapType 0 loads player data; mapType 1 needs at least one free bag slot before
                // the daily chest is set.
                if ((hasFlag(512) || checkButtonAreaL()) && player.canInteract) {
                    if (mapType == 0) {
                        loadPlayerData();
                    } else if (mapType == 1) {
                        if (getPlayer().isBagFull()) {
                            showDialog("背包已满，请至少空出一格背包");
                        } else {
                            setDailyChest();
                        }
                    }
                }
                // Only when scrollOffset2 is 0 the first touched quick slot fires; e.g. on page 1
                // slot 2 passes arena value 7.
                int slotBase = bagPage2 * 5;
                if (scrollOffset2 == 0) {
                    for (int slot = 0; slot < 5; slot++) {
                        if (isInRange(slotPositions[slot][0], slotPositions[slot][1], 50, 50, false)) {
                            handleMenuAction(getArenaValue(slot + slotBase));
                            break;
                        }
                    }
                }
                // The scroll button only advances scrollState from 0 to 1 or from 3 to 2; other
                // states ignore it.
                if (scrollState == 0 && isInRange(clientVersion, footerHeight, buttonWidth, buttonHeight, false)) {
                    scrollState = 1;
                } else if (scrollState == 3 && isInRange(clientVersion, footerHeight, buttonWidth, buttonHeight, false)) {
                    scrollState = 2;
                }
                // Directions are tested in the order up, left, right, down, each by flag bit,
                // swipe or swipe check; the first one matched is handled in its else branch. Only
                // when none match do the innermost branches handle buttons and screen taps.
                if (!isFlagEnabled(4096, true) && !isSwipeUp() && !checkSwipeUp()) {
                    if (!isFlagEnabled(8192, true) && !isSwipeLeft() && !checkSwipeLeft()) {
                        if (!isFlagEnabled(16384, true) && !isSwipeRight() && !checkSwipeRight()) {
                            if (!isFlagEnabled(32768, true) && !isSwipeDown() && !checkSwipeDown()) {
                                // Neither flag 131072 nor the pointer button is active, so the
                                // quit flag, team button, help button and taps are checked next.
                                if (!hasFlag(131072) && !isInRange(pointerX + panelBaseX, CODE_BANG + npcCount, buttonWidth, buttonHeight, false)) {
                                    // Flag 262144 requests quit: without fadeOutBlue or hasBr,
                                    // level 20 and above confirms directly and lower levels get a
                                    // chat prompt; otherwise it cancels.
                                    if (hasFlag(262144)) {
                                        if (!MainCanvas.fadeOutBlue && !MainCanvas.hasBr) {
                                            if (getPlayer().level >= 20) {
                                                confirmQuit();
                                            } else {
                                                showChat(7, 0, "是否退出游戏?");
                                            }
                                        } else {
                                            sendCancel();
                                        }
                                    } else if (!checkTeamButton() && !hasFlag(65536)) {
                                        // Neither flag 1 nor the help button is active, so the
                                        // flag, auto-seek and screen-tap branches are checked; the
                                        // help button itself flips bagPage2 in the else branch.
                                        if (!hasFlag(1) && !isInRange(bottomBarY + panelBaseX, btnHelpX + npcCount, buttonWidth, buttonHeight, false)) {
                                            if (hasFlag(2)) {
                                                handleMenuAction(1);
                                            } else if (hasFlag(1024)) {
                                                startDataLoad();
                                            } else if (hasFlag(2048)) {
                                                enterSkillState();
                                            } else if (autoSeekOn && player.keyFlags[6]) {
                                                if (mapView.mapId == 1) {
                                                    autoSeekOn = false;
                                                    player.keyFlags[6] = false;
                                                    sendByteInt((byte) 25, 0);
                                                } else if (!awaitingReply) {
                                                    // A player with a chain that is not linked does not
                                                    // patrol.
                                                    if (player.hasChain() && !player.isLinked()) {
                                                        return;
                                                    }
                                                    // Pick two distinct walkable points to walk back and forth between
                                                    if (levelExpTable == null) {
                                                        levelExpTable = new int[4];
                                                        // The first waypoint is the current tile when that
                                                        // is not blocked; random picks add 4, so coordinates
                                                        // start at 4 and the range shrinks by 8 tiles.
                                                        if (!mapView.isBlocked(player.tileX, player.tileY)) {
                                                            levelExpTable[0] = player.tileX;
                                                            levelExpTable[1] = player.tileY;
                                                        } else {
                                                            do {
                                                                levelExpTable[0] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                                levelExpTable[1] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                            } while (mapView.isBlocked(levelExpTable[0], levelExpTable[1]) || !mapView.isWalkable(levelExpTable[0], levelExpTable[1]));
                                                        }
                                                        do {
                                                            levelExpTable[2] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                            levelExpTable[3] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                        } while (mapView.isBlocked(levelExpTable[2], levelExpTable[3]) || !mapView.isWalkable(levelExpTable[2], levelExpTable[3]));
                                                        // Re-rolls the second waypoint until it differs from
                                                        // the first.
                                                        while (levelExpTable[0] == levelExpTable[2] && levelExpTable[1] == levelExpTable[3]) {
                                                            levelExpTable[2] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                            levelExpTable[3] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                        }
                                                    }
                                                    if (lastIndex == 0) {
                                                        sendPositionRequest(player.stateCode, levelExpTable[2], levelExpTable[3]);
                                                        lastIndex = 1;
                                                    } else if (lastIndex == 1) {
                                                        sendPositionRequest(player.stateCode, levelExpTable[0], levelExpTable[1]);
                                                        lastIndex = 0;
                                                    }
                                                }
                                            } else if (isInRange(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, true)) {
                                                // A tap inside the 159x159 area at (0, offsetY * 2 +
                                                // 327) is ignored.
                                                if (isInRange(0, MainCanvas.offsetY * 2 + 327, 159, 159, true)) {
                                                    return;
                                                }
                                                if (!player.isAutoMoving) {
                                                    // getPing() and getSequence() are divided by 32 and
                                                    // added to the camera tile, so they act as pixel
                                                    // offsets; e.g. camera tile x 4 and getPing() 100
                                                    // target tile x 7.
                                                    sendPositionRequest(player.stateCode, mapView.getTileX() + getPing() / 32, mapView.getTileY() + getSequence() / 32);
                                                    int startX = mapView.getTileX();
                                                    int endX = getPing() / 32 + startX;
                                                    int startY = mapView.getTileY();
                                                    int endY = getSequence() / 32 + startY;
                                                    // Looks for an entity on the tapped tile, then one
                                                    // and two tiles below it; a hit is remembered for
                                                    // the autoPathPending step on a later frame.
                                                    GridEntry gridEntry = getMonsterAt(endX, endY);
                                                    if (gridEntry == null) {
                                                        gridEntry = getMonsterAt(endX, endY + 1);
                                                    }
                                                    if (gridEntry == null) {
                                                        gridEntry = getMonsterAt(endX, endY + 2);
                                                    }
                                                    if (gridEntry != null) {
                                                        autoPathPending = true;
                                                        cursorRow = gridEntry.cellX;
                                                        cursorColumn = gridEntry.cellY;
                                                    } else {
                                                        autoPathPending = false;
                                                    }
                                                    // Clears the touch and sets pendingTimeout so the
                                                    // same tap is not handled again.
                                                    connection.clearTouch();
                                                    BaseCanvas.pendingTimeout = -1000;
                                                }
                                            }
                                        } else if (bagPage2 == 0) {
                                            bagPage2 = 1;
                                        } else {
                                            bagPage2 = 0;
                                        }
                                    } else {
                                        interactNearby();
                                    }
                                } else {
                                    // Advances the first of brState, buState and bnState that is
                                    // still 0 to 1, only one per press.
                                    onPointerButton();
                                    if (brState == 0) {
                                        brState = 1;
                                    } else if (buState == 0) {
                                        buState = 1;
                                    } else if (bnState == 0) {
                                        bnState = 1;
                                    }
                                }
                            } else if (!player.isAutoMoving) {
                                // Down: held input shows equipment, otherwise the player walks 32
                                // minus player.offsetX pixels down, unless an event is pending.
                                resetDialogFlags();
                                if (player.hasPendingEvent()) {
                                    return;
                                }
                                if (checkInputFlag(32768)) {
                                    showEquipment();
                                } else {
                                    moveDownBy(32 - player.offsetX);
                                }
                            }
                        } else if (!player.isAutoMoving) {
                            // Right: held input moves by stepRange, otherwise the player walks to
                            // the next tile edge, unless an event is pending.
                            resetDialogFlags();
                            if (player.hasPendingEvent()) {
                                return;
                            }
                            if (checkInputFlag(16384)) {
                                moveToSpawn();
                            } else {
                                moveRightBy(32 - player.offsetX);
                            }
                        }
                    } else if (!player.isAutoMoving) {
                        // Left: held input uses the step move, otherwise the player walks to the
                        // next tile edge, unless an event is pending.
                        resetDialogFlags();
                        if (player.hasPendingEvent()) {
                            return;
                        }
                        if (checkInputFlag(8192)) {
                            moveLeftByStep();
                        } else {
                            moveLeftBy(32 - player.offsetX);
                        }
                    }
                } else if (!player.isAutoMoving) {
                    // Up: held input refreshes the hero frame, otherwise the player walks up,
                    // unless an event is pending.
                    resetDialogFlags();
                    if (player.hasPendingEvent()) {
                        return;
                    }
                    if (checkInputFlag(4096)) {
                        refreshHeroFrame();
                    } else {
                        moveUpBy(32 - player.offsetX);
                    }
                }
                if (monsterCells != null && pickupPending) {
                    int matched = 0;
                    // Counts ring cells until the one the player stands on; a count equal to the
                    // ring length means the player is on none of them.
                    for (int k = 0; k < monsterCells.length && (player.tileX != monsterCells[k][0] || player.tileY != monsterCells[k][1]); k++) {
                        matched++;
                    }
                    if (matched >= monsterCells.length) {
                        pickupPending = false;
                        for (; index < monsterCells.length; index++) {
                            monsterCells[index] = null;
                        }
                        monsterCells = null;
                        return;
                    }
                    return;
                }
            }
        }
    }

    // Walks the player up by a pixel distance, stopping at blocked tiles or triggers
    private void moveUpBy(int distance) {
        // Works in pixels, starting at the top of the current tile and stepping 32 up until the
        // target. cellOffset goes negative on entering a tile above. A blocked or occupied tile
        // sends 81 and stops at the last free tile; a trigger tile sends its slot choice and stops
        // inside it. E.g. tileY 5, offsetY 0, distance 32 enters tile 4: free moves 32 and reports
        // 1 tile, blocked moves 0.
        player.direction = 2;
        int pending = 0;
        int posY = player.tileY * 32;
        int startPos = posY + player.offsetY;
        int targetPos = startPos - distance;
        int delta;
        while (true) {
            // Clamps the last step so posY lands exactly on targetPos.
            if (posY < targetPos) {
                posY = targetPos;
            }
            int cellOffset = posY / 32 - player.tileY;
            if (cellOffset < 0 && (hasMonsterAt(player.tileX, player.tileY + cellOffset) || !mapView.isWalkable(player.tileX, player.tileY + cellOffset))) {
                sendCodeEightyOne(2);
                delta = startPos - (player.tileY + cellOffset + 1) * 32;
                break;
            }
            if (cellOffset < 0) {
                pending = -cellOffset;
                SlotEntry entry = findEffect(player.tileX, player.tileY + cellOffset);
                if (entry != null) {
                    sendSlotChoice(entry.slotIndex);
                    delta = startPos - (player.tileY + cellOffset) * 32;
                    break;
                }
            }
            if (posY == targetPos) {
                delta = startPos - posY;
                break;
            }
            posY -= 32;
        }
        if (pending != 0) {
            // Reports how many tiles were entered, with direction 2.
            sendCommandPacket(2, pending);
        }
        if (delta != 0) {
            player.moveStep(2, delta);
        }
    }

    private void handleItemUpdate(PacketReader packet) {
        // Reads an int id and a state byte; both are always read, and an unknown id is ignored.
        int id = packet.readInt();
        byte value = packet.readByte();
        GridEntry entry = getGridEntryById(id);
        if (entry != null) {
            entry.setState(value);
        }
    }

    // Walks the player down by a pixel distance, stopping at blocked tiles or triggers
    private void moveDownBy(int distance) {
        // Mirrors moveUpBy downward: posY starts at the tile top and steps 32 down. When it passes
        // the target while still in the target's tile, the partial move is returned directly. E.g.
        // tileY 5, offsetY 0, distance 32 enters tile 6 and moves 32, or 0 if tile 6 is blocked.
        player.direction = 8;
        int pending = 0;
        int posY = player.tileY * 32;
        int startPos = posY + player.offsetY;
        int targetPos = startPos + distance;
        int delta;
        while (true) {
            if (posY > targetPos) {
                if (posY / 32 == targetPos / 32) {
                    delta = targetPos - startPos;
                    break;
                }
                posY = targetPos;
            }
            int cellOffset = posY / 32 - player.tileY;
            if (cellOffset > 0 && (hasMonsterAt(player.tileX, player.tileY + cellOffset) || !mapView.isWalkable(player.tileX, player.tileY + cellOffset))) {
                sendCodeEightyOne(8);
                // Stops at the top of the tile before the blocked one, relative to the start
                // pixel.
                delta = (player.tileY + cellOffset - 1) * 32 - startPos;
                break;
            }
            if (cellOffset > 0) {
                SlotEntry entry = findEffect(player.tileX, player.tileY + cellOffset);
                if (entry != null) {
                    sendSlotChoice(entry.slotIndex);
                    delta = (player.tileY + cellOffset) * 32 - startPos;
                    pending = cellOffset;
                    break;
                }
                pending = cellOffset;
            }
            if (posY == targetPos) {
                delta = posY - startPos;
                break;
            }
            posY += 32;
        }
        if (pending != 0) {
            sendCommandPacket(8, pending);
        }
        if (delta != 0) {
            player.moveStep(8, delta);
        }
    }

    private void showAllyInvite(PacketReader packet) {
        // The short is read before the string because the arguments are evaluated left to right,
        // which matches the packet order.
        showChat(10, packet.readShort(),
                "您的盟友" + packet.readString() + "帮派邀请本帮协助防守本周的海外仙境之战。");
    }

    // Toggles the footer position when its arrow is touched
    private boolean updateFootPic() {
        // Lazily loads the footer image and starts with footerY at its height.
        if (bagImage == null) {
            bagImage = Tools.loadImageOrLog("/res/pic/foot05.png");
            footerY = bagImage.getHeight();
        }
        if (footerY == bagImage.getHeight()) {
            // A tap on the arrow area, at x screenWidth - 126 and widened by 20 pixels, switches
            // footerY between the image height and Tools.rowSize; botArrowImage must be loaded.
            if (isInRange(MainCanvas.screenWidth - 66 - 60, footerY - botArrowImage.getHeight(), botArrowImage.getWidth() + 20, botArrowImage.getHeight(), false)) {
                footerY = Tools.rowSize;
            }
        } else if (isInRange(MainCanvas.screenWidth - 66 - 60, footerY - botArrowImage.getHeight(), botArrowImage.getWidth() + 20, botArrowImage.getHeight(), false)) {
            footerY = bagImage.getHeight();
        }
        return false;
    }

    // Walks the player left by a pixel distance, stopping at blocked tiles or triggers
    private void moveLeftBy(int distance) {
        // Mirrors moveUpBy along x: posX steps 32 left from the tile's left edge, cellOffset goes
        // negative in tiles to the left, and blocked, occupied or trigger tiles end the walk.
        player.direction = 4;
        int pending = 0;
        int posX = player.tileX * 32;
        int startPos = posX + player.offsetX;
        int targetPos = startPos - distance;
        if (targetPos / 32 - player.tileX < -1) {

        }
        int delta;
        while (true) {
            if (posX < targetPos) {
                posX = targetPos;
            }
            int cellOffset = posX / 32 - player.tileX;
            if (cellOffset < 0 && (hasMonsterAt(player.tileX + cellOffset, player.tileY) || !mapView.isWalkable(player.tileX + cellOffset, player.tileY))) {
                sendCodeEightyOne(4);
                delta = startPos - (player.tileX + cellOffset + 1) * 32;
                break;
            }
            if (cellOffset < 0) {
                pending = -cellOffset;
                SlotEntry entry = findEffect(player.tileX + cellOffset, player.tileY);
                if (entry != null) {
                    sendSlotChoice(entry.slotIndex);
                    delta = startPos - (player.tileX + cellOffset) * 32;
                    break;
                }
            }
            if (posX == targetPos) {
                delta = startPos - posX;
                break;
            }
            posX -= 32;
        }
        if (pending != 0) {
            sendCommandPacket(4, pending);
        }
        if (delta != 0) {
            player.moveStep(4, delta);
        }
    }

    private void openPanelByType(PacketReader packet) {
        // Types 1 to 3 start a popup, item popup or coin sprite; other values are ignored.
        switch (packet.readByte()) {
            case 1:
                Popup.startTimer();
                break;
            case 2:
                ItemPopup.start();
                break;
            case 3:
                CoinSprite.start();
                break;
            default:
                break;
        }
    }

    private boolean isBottomTouched() {
        // Needs bagImage to be non-null, since its size defines the touch area at the right edge.
        return isInRange(MainCanvas.screenWidth - 66, 0, bagImage.getWidth(), bagImage.getHeight() - 20, false);
    }

    // Walks the player right by a pixel distance, stopping at blocked tiles or triggers
    private void moveRightBy(int distance) {
        // Mirrors moveDownBy along x: posX steps 32 right from the tile's left edge. Blocked or
        // occupied tiles send 81 with direction 6, and trigger tiles stop the walk inside
        // themselves.
        player.direction = 6;
        int pending = 0;
        int posX = player.tileX * 32;
        int startPos = posX + player.offsetX;
        int targetPos = startPos + distance;
        int delta;
        while (true) {
            if (posX > targetPos) {
                if (posX / 32 == targetPos / 32) {
                    delta = targetPos - startPos;
                    break;
                }
                posX = targetPos;
            }
            int cellOffset = posX / 32 - player.tileX;
            if (cellOffset > 0 && (hasMonsterAt(player.tileX + cellOffset, player.tileY) || !mapView.isWalkable(player.tileX + cellOffset, player.tileY))) {
                sendCodeEightyOne(6);
                delta = (player.tileX + cellOffset - 1) * 32 - startPos;
                break;
            }
            if (cellOffset > 0) {
                SlotEntry entry = findEffect(player.tileX + cellOffset, player.tileY);
                if (entry != null) {
                    sendSlotChoice(entry.slotIndex);
                    delta = (player.tileX + cellOffset) * 32 - startPos;
                    pending = cellOffset;
                    break;
                }
                pending = cellOffset;
            }
            if (posX == targetPos) {
                delta = posX - startPos;
                break;
            }
            posX += 32;
        }
        if (pending != 0) {
            sendCommandPacket(6, pending);
        }
        if (delta != 0) {
            player.moveStep(6, delta);
        }
    }

    private void dispatchDialog(PacketReader packet) {
        // Hands the whole packet to Camera.readState without reading anything here.
        Camera.readState(packet);
    }

    private boolean isBottomLeftTouched() {
        // Layout 0 uses a 119x60 area at (0, 58), layout 1 an 85x43 area at (0, 43); any other
        // layout never reports a touch.
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            touched = isInRange(0, 58, 119, 60, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRange(0, 43, 85, 43, false);
        }
        return touched;
    }
}
