/*
 * GameEngine runs the in-game screens. It decodes server packets about menu entries, NPCs and
 * monsters into player, dialog and map state. It draws the login banner, the HUD with its sliding
 * skill bar, the touch pad and the main menu grid, and it encodes user actions into small packets
 * sent through the static connection. Almost everything is steered by the static gameState, which
 * packet handlers, battle start and end, interaction closing and pausing all read and overwrite,
 * so both what is drawn and how incoming data is treated depend on the order of these calls. The
 * draw methods also advance animation state such as the banner scroll and the skill bar slide, so
 * each must run once per frame for those animations to keep their speed.
 */
package unnamed;
import java.util.Stack;

import util.MainMidlet;

public class GameEngine {
    /**
     * Current screen mode shared by every method here; this class sets 4 after showing a menu
     * dialog, 12 for battle, 13 while loading and 22 when paused, and packet handling branches on
     * it.
     */
    public static int gameState;
    public static int counter;
    public static int scrollSpeed;
    public static int panelBaseX;
    public static int panelBaseY;
    public static boolean soundEnabled;
    public static MainCanvas connection;
    public static PlayerData player;
    /**
     * Scratch buffer shared by all send methods; each overwrites bytes from index 0 and passes its
     * own length, so anything beyond that length is left over from earlier calls.
     */
    public static byte[] sendBuffer;
    static short menuCount = 2;
    public static int counter2 = 0;
    /**
     * HUD button positions read at draw time; they are public and non-final, so these start values
     * hold only until something reassigns them.
     */
    public static int pointButtonX = 370;
    public static int pointButtonY = 413;
    public static int petPointButtonX = 370;
    public static int petPointButtonY = 413;
    public static int btnFriendX = 0;
    public static int btnFriendY = 134;
    public static int btnTradeX = 0;
    public static int btnTradeY = 194;
    public static int pointerX = 230;
    public static int pointerY = 413;
    public static int skillBarX = 737;
    public static int skillBarY = 194;
    public static int bagButtonX = 737;
    public static int bagButtonY = 130;
    public static int toggleArrowX = 737;
    public static int toggleArrowY = 130;
    /**
     * Used by drawGameScreen as the slide limit for skillBarOffset and as the clip size of the
     * skill bar.
     */
    public static int skillBarWidth = 737;
    public static int skillBarHeight = 130;
    static int slotHeight = 71;
    /**
     * Size of one main-menu cell; renderMainMenu lays out a 4 by 4 grid of them and centers a 62
     * by 29 icon in each.
     */
    static int menuCellWidth = 178;
    static int menuCellHeight = 75;
    static int menuTop = 98;
    static short menuX = 284;
    static short actionButtonX = 182;
    static short actionButtonY = 284;
    static int padX = 129;
    static int padY = 347;
    /**
     * Guide label tables indexed by bnState, brState and buState; index 0 is shown beside the
     * pointer button on the HUD and index 1 beside a main-menu cell.
     */
    public static final String[] menuLabels;
    public static final String[] battleLabels;
    public static final String[] buLabels;
    Image bgImage;
    Image backImage;
    public Image titleImage;
    public Image bagImage;
    public Image barImage;
    public Image arrowImage;
    public Image badgeImage;
    public Image botArrowImage;
    public Image botChatImage;
    public Image iconImage;
    public Widget chestPanel;
    public Widget altSprite;
    public Widget addPointButton;
    public boolean loaded;
    public boolean started;
    public int posX;
    public int posY;
    public int itemCount;
    public int[] chestItems;
    public int[][] chestData;
    public boolean dataLoaded;
    public boolean menuTipEnabled;
    public boolean guideVisible;
    public boolean active;
    private Image menuImage;
    private Image padImage;
    private Image padKnobImage;
    private Image actionButtonImage;
    private byte pendingAction;
    private int savedState;
    /**
     * Highlighted main-menu cell, 0 to 15; renderMainMenu draws that cell with the selected art.
     */
    private int menuIndex;
    private int menuPanelState;
    private Messenger dialog;
    private BattleView battleView;
    private PacketSender battle;
    private boolean friendHighlight;
    /**
     * How far the skill bar has slid, from 0 up to skillBarWidth; the slot positions and the mask
     * clip are shifted by it.
     */
    private int skillBarOffset;
    /**
     * Skill bar slide state: 1 grows skillBarOffset and ends in 3, 2 shrinks it and ends in 0; it
     * also picks the arrow frame.
     */
    private int scrollState;
    /**
     * Destination kept for endBattle, which calls changeMap with these four values when the
     * current map differs from pendingMapId.
     */
    private int pendingMapId;
    private int pendingMapPart;
    private int pendingX;
    private int pendingY;
    private String pendingText;
    private boolean battleFlag;
    public GameMap map;
    public int subState;
    public boolean inBattle;
    public TeamInfo team;
    public InteractHandler interactHandler;
    public ShopData shop;
    public MailBox mailBox;
    public SceneLoader loader;
    public Image tipImage;
    public Image numberImage;
    public Image frameImage;
    public Image menuCellImage;
    public Image[] icons;
    public byte[] dataBuffer;
    /**
     * Holds saved gameState values as Integer; endBattle pops one to restore the screen while an
     * interaction is still held.
     */
    private Stack screenStack = new Stack();
    public final int viewHeight;
    short[][] slotPositions;
    String[] tipTexts;
    public int count;
    /**
     * Guide steps indexing the label tables; 0 shows the hint on the HUD, 1 on the main menu, and
     * buState -1 draws the dialog panel instead.
     */
    public byte bnState;
    public byte brState;
    public byte buState;
    private int lastTick;
    public boolean loading;
    public int chestIndex;
    private int sceneState;
    private Inventory battleHandler;
    /**
     * Page of five skill slots on show; page p uses connection.skillSlots[p*5] through [p*5+4].
     */
    private byte skillPage;
    public boolean waiting;

    /**
     * Decodes one menu packet whose layout depends on the leading id and on gameState, so every
     * branch must consume fields in exactly the order they were written.
     */
    private void handleMenuPacket(PacketReader reader) {
        int i = 0;
        int entryId = reader.readInt();

        // An id of 0 carries no title or entries; in state 12 it only deactivates the battle
        // handler.
        if (entryId == 0) {
            if (gameState == 12) {
                battleHandler.setActive(false);
            }
            return;
        }
        String title = reader.readString();

        // Entries addressed to the player's own id go straight into player data instead of a
        // dialog.
        if (entryId == player.getId()) {
            byte count = reader.readByte();
            for (; i < count; i++) {
                byte playerUpdateType = reader.readByte();
                short nameLength = reader.readShort();
                byte playerExtType = reader.readByte();
                byte playerVal1 = reader.readByte();
                int playerVal2 = reader.readInt();
                // The sixth field of each entry is read and dropped so the next entry starts at
                // the right offset.
                reader.readInt();
                player.setItem(playerUpdateType, nameLength, playerExtType, playerVal1, playerVal2);
            }
        } else {
            // The title has already been consumed here, so battleHandler receives the reader
            // positioned at the entry count.
            if (gameState == 12) {
                // battle screen
                battleHandler.handlePacket(reader);
            } else if (gameState != 5) {
                // Outside states 12 and 5 the entries become a type-3 Messenger; in state 5 the
                // rest of the packet is left unread and nothing is shown.
                dialog = new Messenger(this, 3);
                dialog.setTitle(entryId, title);
                byte count = reader.readByte();
                for (int j = 0; j < count; j++) {
                    byte playerUpdateType = reader.readByte();
                    short nameLength = reader.readShort();
                    byte playerExtType = reader.readByte();
                    byte playerVal1 = reader.readByte();
                    int playerVal2 = reader.readInt();
                    int playerVal3 = reader.readInt();
                    dialog.addEntry(playerUpdateType, nameLength, playerExtType, playerVal1, playerVal2, playerVal3);
                }
                // A trailing byte equal to 1 marks the dialog closable; it is then shown and
                // gameState switches to 4.
                dialog.closable = reader.readByte() == 1;
                dialog.show(0, 400);
                gameState = 4;
            }
        }
    }

    public static PlayerData getPlayer() {
        return player;
    }

    /**
     * Reads a count and then that many NPC records, creating a grid entry for each and refreshing
     * it once its movement fields are filled in.
     */
    private void recvNpcList(PacketReader msg) {
        byte npcTotal = msg.readByte();
        Tools.debugLog("----ge recv npc num = " + (int) npcTotal);
        for (int i = 0; i < npcTotal; i++) {
            short npcId = msg.readShort();
            String name = msg.readString();
            byte type = msg.readByte();
            byte style = msg.readByte();
            // Java evaluates arguments left to right, and type and style were already read, so the
            // field order is id, name, type, style, this byte, then move type.
            GridEntry npc0 = addGridEntry(npcId, name, msg.readByte(), type, style);
            npc0.moveType = msg.readByte();
            // Move types 0, 2, 3 and 4 carry only a direction; any other type carries a path: loop
            // flag, then start, end and current position, each followed by a step byte.
            if (npc0.moveType != 0 && npc0.moveType != 2 && npc0.moveType != 3 && npc0.moveType != 4) {
                byte varFlag = msg.readByte();
                npc0.looping = varFlag != 0;
                npc0.startPos = msg.readShort();
                npc0.startStep = msg.readByte();
                npc0.endPos = msg.readShort();
                npc0.endStep = msg.readByte();
                npc0.curPos = msg.readShort();
                npc0.curStep = msg.readByte();
            } else {
                npc0.direction = msg.readShort();
            }
            // Called only after every movement field is set, so refreshNpc sees the complete
            // record.
            refreshNpc(npcId);
        }
    }

    /**
     * The background image holds two banner-height strips: the top one is drawn whole, the lower
     * one is revealed a little more each frame.
     */
    private void drawLoginScreen(Graphics g) {
        connection.drawLoginFrame(g, "登录游戏", "登录", "返回");

        int h = MainCanvas.bannerX;
        int h1 = MainCanvas.bannerY;
        int h2 = MainCanvas.bannerWidth;
        int h3 = MainCanvas.bannerHeight;

        Tools.drawImageRegion(g, MainCanvas.getInstance().backgroundImage, 0, 0, h2, h3, h, h1);
        // In landscape the tip is shifted by the canvas offsets; portrait uses the bare 37, 70.
        if (MainCanvas.isLandscape) {
            Tools.drawWrappedText(g, "小窍门：" + MainCanvas.tipText, MainCanvas.offsetX + 37, MainCanvas.offsetY + 70, ScreenInfo.width - 72, 0xffffff, 30);
        } else {
            Tools.drawWrappedText(g, "小窍门：" + MainCanvas.tipText, 37, 70, ScreenInfo.width - 72, 0xffffff, 30);
        }
        // the lower half of the banner image scrolls in from the left
        Tools.drawImageRegion(g, MainCanvas.getInstance().backgroundImage, 0, h3, connection.bannerScrollX, h3, h, h1);

        // The revealed width grows 8 px per frame and wraps to 0 at the banner width; with a 200
        // px banner the strip fills in 25 frames, then restarts empty.
        connection.bannerScrollX += 8;
        if (connection.bannerScrollX >= h2) {
            connection.bannerScrollX = 0;
        }

        //加载中...
        g.setColor(0xffffff);
        // Centers the loading text: with a 480 px screen and 96 px of text, x is (480 - 96) / 2 =
        // 192.
        g.drawString("加载中...", (MainCanvas.screenWidth - Tools.stringWidth("加载中...")) / 2, h1 + 3, 20);

        // In sub-state 13 the canvas icon image is released once; setting it to null stops later
        // frames from releasing it again.
        if (subState == 13 && MainCanvas.getInstance().iconImage != null) {
            MainCanvas.getInstance().iconImage.release();
            MainCanvas.getInstance().iconImage = null;
        }
        // Drawn last so the dialog panel overlays the banner while loading.
        if (loading) {
            DialogPanel.getInstance().draw(g);
        }
    }

    /**
     * Draws the shared dialog panel only while pendingAction is positive.
     */
    private void drawPendingDialog(Graphics g) {
        if (pendingAction > 0) {
            DialogPanel.getInstance().draw(g);
        }
    }

    /**
     * Applies one action byte to the NPC with the given id; when no NPC matches, the action byte
     * is not read.
     */
    private void recvNpcAction(PacketReader reader) {
        GridEntry npc = findNpc(reader.readShort());
        if (npc != null) {
            npc.setAction(reader.readByte());
        }
    }

    // the clip width scales each bar; the bar image holds the strips stacked vertically
    private void drawPlayerInfo(Graphics g) {
        // Layout 0 uses 8 px bars on a 10 px pitch; layout 1 repeats the same steps at smaller
        // offsets with 5 px bars on a 7 px pitch.
        if (MainCanvas.layoutMode == 0) {
            drawPanelFrame(g, 0, 0);
            // The third argument drops from 41 to 38 once the level reaches 10.
            drawNumber(g, 0, player.level >= 10 ? 38 : 41, 43, player.level);
            int barWidth = barImage.getWidth();
            // Clip width is hp * barWidth / maxHp, capped at the full width when hp exceeds max;
            // with a 100 px bar, 30 of 120 hp gives 25 px.
            g.setClip(53, 12, player.getHp() > player.getMaxHp() ? barWidth : player.getHp() * barWidth / player.getMaxHp(), 8);
            g.drawImage(barImage, 53, 12, 20);
            // The image is still drawn at y 12 while the clip starts at 22, so the clip shows
            // image rows 10 to 17, the next strip down; the exp clip at 32 shows rows 20 to 27.
            g.setClip(53, 22, player.getMp() > player.getMaxMp() ? barWidth : player.getMp() * barWidth / player.getMaxMp(), 8);
            g.drawImage(barImage, 53, 12, 20);
            g.setClip(53, 32, player.getExp() > player.getMaxExp() ? barWidth : player.getExp() * barWidth / player.getMaxExp(), 8);
            g.drawImage(barImage, 53, 12, 20);
            // Head portraits are loaded on first draw and cached on the player, so later frames
            // reuse them.
            if (player.headImage == null) {
                player.headImage = Tools.loadImage("/res/pic/head" + (int) player.avatarId + ".png");
            }
            g.setClip(8, 8, 34, 34);
            g.drawImage(player.headImage, 8, 8, 20);
            Tools.resetClip(g);
            // A negative pet index means no active pet, and the second frame then shows icons[9]
            // with no bars.
            int petIndex = player.getPetIndex();
            if (petIndex >= 0) {
                Pet pet = player.getPet(petIndex);
                drawPanelFrame(g, 0, 58);
                drawNumber(g, 0, pet.level >= 10 ? 38 : 41, 100, pet.level);
                if (player.petHeadImage == null) {
                    PetTemplate template = getPetTemplate(pet.templateId);
                    player.petHeadImage = Tools.loadImage("/res/head/mhead" + template.getHeadId() + ".png");
                }
                g.setClip(8, 66, 34, 34);
                g.drawImage(player.petHeadImage, 8, 66, 20);
                // Pet bars use the pet's own current and maximum values with the same strip
                // offsets, measured from y 70.
                g.setClip(53, 70, pet.hp * barWidth / pet.getMaxHp(), 8);
                g.drawImage(barImage, 53, 70, 20);
                g.setClip(53, 80, pet.mp * barWidth / pet.getMaxMp(), 8);
                g.drawImage(barImage, 53, 70, 20);
                g.setClip(53, 90, barWidth * pet.getExp() / pet.getMaxExp(), 8);
                g.drawImage(barImage, 53, 70, 20);
            } else {
                drawPanelFrame(g, 0, 58);
                g.setClip(8, 66, 34, 34);
                g.drawImage(icons[9], 8, 66, 20);
            }
        } else if (MainCanvas.layoutMode == 1) {
            drawPanelFrame(g, 0, 0);
            drawNumber(g, 0, player.level >= 10 ? 25 : 28, 30, player.level);
            int barWidth = barImage.getWidth();
            g.setClip(37, 8, player.getHp() > player.getMaxHp() ? barWidth : player.getHp() * barWidth / player.getMaxHp(), 5);
            g.drawImage(barImage, 37, 8, 20);
            g.setClip(37, 15, player.getMp() > player.getMaxMp() ? barWidth : player.getMp() * barWidth / player.getMaxMp(), 5);
            g.drawImage(barImage, 37, 8, 20);
            g.setClip(37, 22, player.getExp() > player.getMaxExp() ? barWidth : player.getExp() * barWidth / player.getMaxExp(), 5);
            g.drawImage(barImage, 37, 8, 20);
            if (player.headImage == null) {
                player.headImage = Tools.loadImage("/res/pic/head" + (int) player.avatarId + ".png");
            }
            g.setClip(5, 5, 34, 34);
            g.drawImage(player.headImage, 5, 5, 20);
            Tools.resetClip(g);
            int petIndex = player.getPetIndex();
            if (petIndex >= 0) {
                Pet pet = player.getPet(petIndex);
                drawPanelFrame(g, 0, 43);
                drawNumber(g, 0, pet.level >= 10 ? 25 : 28, 71, pet.level);
                if (player.petHeadImage == null) {
                    PetTemplate template = getPetTemplate(pet.templateId);
                    player.petHeadImage = Tools.loadImage("/res/head/mhead" + template.getHeadId() + ".png");
                }
                g.setClip(5, 48, 34, 34);
                g.drawImage(player.petHeadImage, 5, 48, 20);
                g.setClip(37, 51, pet.hp * barWidth / pet.getMaxHp(), 5);
                g.drawImage(barImage, 37, 51, 20);
                g.setClip(37, 58, pet.mp * barWidth / pet.getMaxMp(), 5);
                g.drawImage(barImage, 37, 51, 20);
                g.setClip(37, 65, barWidth * pet.getExp() / pet.getMaxExp(), 5);
                g.drawImage(barImage, 37, 51, 20);
            } else {
                drawPanelFrame(g, 0, 43);
                g.setClip(5, 48, 34, 34);
                g.drawImage(icons[9], 5, 48, 20);
            }
        }
    }

    /**
     * Decodes a single NPC record in the same layout as one entry of recvNpcList, then refreshes
     * it.
     */
    private void recvNpcInfo(PacketReader reader) {
        short npcId = reader.readShort();
        String name = reader.readString();
        byte type = reader.readByte();
        byte style = reader.readByte();
        GridEntry npc = addGridEntry(npcId, name, reader.readByte(), type, style);
        npc.moveType = reader.readByte();
        if (npc.moveType != 0 && npc.moveType != 2 && npc.moveType != 3 && npc.moveType != 4) {
            byte flag = reader.readByte();
            npc.looping = flag != 0;
            npc.startPos = reader.readShort();
            npc.startStep = reader.readByte();
            npc.endPos = reader.readShort();
            npc.endStep = reader.readByte();
            npc.curPos = reader.readShort();
            npc.curStep = reader.readByte();
        } else {
            npc.direction = reader.readShort();
        }

        this.refreshNpc(npcId);
    }

    private void drawGameScreen(Graphics g) {
        Tools.resetClip(g);
        // First index into connection.skillSlots for the current page; page 1 starts at 5.
        int page2 = skillPage * 5;
        // While the bar is not fully slid out, the part from 10 px before the offset to the bar's
        // end is masked.
        if (skillBarWidth - skillBarOffset > 0) {
            g.setClip(skillBarX + skillBarOffset - 10, skillBarY, skillBarWidth - skillBarOffset, skillBarHeight);
            DialogPanel.drawMask(g);
        }

        // Slots are clipped to the bar area, 3 px narrower than its width, so slots slid past the
        // edge are cut off.
        g.setClip(skillBarX, skillBarY, skillBarWidth - 3, skillBarHeight);

        for (int slot = 0; slot < 5; ++slot) {
            // Every slot is shifted by the same skillBarOffset, so the whole row slides together.
            int page1 = this.slotPositions[slot][0] + skillBarOffset;
            short y = this.slotPositions[slot][1];
            drawSkillSlot(g, connection.skillSlots[page2 + slot], page1, y);
        }
        // Icon 3 is drawn at the bar's moving left edge.
        drawSkillSlot(g, 3, skillBarX + skillBarOffset, skillBarY);
        Tools.resetClip(g);
        // The arrow image holds square frames one image-height wide: frame 0 when closed, open or
        // closing, frame 1 while opening.
        if (scrollState == 0 || scrollState == 3 || scrollState == 2) {
            g.drawRegion(arrowImage, 0, 0, arrowImage.getHeight(), arrowImage.getHeight(), 0, toggleArrowX, toggleArrowY, 20);
        } else if (scrollState == 1) {
            g.drawRegion(arrowImage, arrowImage.getHeight(), 0, arrowImage.getHeight(), arrowImage.getHeight(), 0, toggleArrowX, toggleArrowY, 20);
        }
        // the skill bar slides open (state 1) or closed (state 2)
        if (scrollState == 1) {
            // With scrollSpeed 20 and width 100 the offsets run 20, 40, 60, 80, 100; the next
            // frame reaches 120, which is clamped to 100 and sets state 3.
            skillBarOffset += scrollSpeed;
            if (skillBarOffset > skillBarWidth) {
                skillBarOffset = skillBarWidth;
                scrollState = 3;
            }
        } else if (scrollState == 2) {
            // Closing stops as soon as the offset reaches 0 or below, clamping it to 0 and
            // returning to state 0.
            skillBarOffset -= scrollSpeed;
            if (skillBarOffset <= 0) {
                skillBarOffset = 0;
                scrollState = 0;
            }
        }
        // The bag hint appears only on page 0, pointing at slot 1.
        if (dataLoaded && skillPage == 0) {
            drawGuideArrow(g, slotPositions[1][0], slotPositions[1][1], "点这里打开背包");
        }

        int px = pointerX;
        int py = pointerY;
        drawSkillSlot(g, 2, px, py);
        // Each guide hint appears only at its step 0; the menu hint also needs menuTipEnabled, and
        // the bu hint needs guideVisible, where step -1 draws the dialog panel instead.
        if (menuTipEnabled && bnState == 0) {
            drawGuideBubble(g, px, py, menuLabels[bnState]);
        }
        if (brState == 0) {
            drawGuideBubble(g, px, py, battleLabels[brState]);
        }
        if (guideVisible) {
            if (buState == -1) {
                DialogPanel.getInstance().draw(g);
            } else if (buState == 0) {
                drawGuideBubble(g, px, py, buLabels[buState]);
            }
        }
        // The add-point button shows for unspent player points first, and for pet points only when
        // the player has none.
        if (player.hasPlayerPoints()) {
            addPointButton.draw(g, pointButtonX, pointButtonY, 0);
        } else if (player.hasPetPoints()) {
            addPointButton.draw(g, petPointButtonX, petPointButtonY, 0);
        }
        // The friend button appears only when mail is available; its highlight arc is drawn first
        // so the button sits on top.
        if (isMailAvailable()) {
            if (friendHighlight) {
                drawSecondaryArc(g, btnFriendX, btnFriendY);
            }
            drawSkillSlot(g, 20, btnFriendX, btnFriendY);
        }

        drawSkillSlot(g, 21, btnTradeX, btnTradeY);
        drawSkillSlot(g, 1, bagButtonX, bagButtonY);

        // The pad and action button are drawn last, above the rest of the HUD.
        drawCursor(g);
    }

    private void recvRemoveNpc(PacketReader reader) {
        removeNpc(reader.readShort());
    }

    private void drawCursor(Graphics g) {
        // The action button can look pressed only in gameState 0 with no battle sender.
        boolean isAlive = gameState == 0 && battle == null;
        if (MainCanvas.layoutMode == 0) {
            g.drawImage(padImage, padX, padY, 3);

            // While any swipe check reports movement, the knob is centered on posX, posY by
            // subtracting half the knob height from each coordinate.
            if (isSwipeUp()
                    || isSwipeDown()
                    || isSwipeLeft()
                    || isSwipeRight()
                    || checkSwipeUp()
                    || checkSwipeDown()
                    || checkSwipeLeft()
                    || checkSwipeRight()) {
                g.drawRegion(padKnobImage, 0, 0, padKnobImage.getHeight(), padKnobImage.getHeight(), 0,
                        posX - (padKnobImage.getHeight() >> 1), posY - (padKnobImage.getHeight() >> 1), 20);
            }

            // The button image holds two square frames; the second, pressed frame is used while
            // the touch lies inside the button square and isAlive holds.
            if (MainCanvas.getInstance().isTouchIn(actionButtonX, actionButtonY, actionButtonImage.getHeight(), actionButtonImage.getHeight()) && isAlive) {
                g.drawRegion(actionButtonImage, actionButtonImage.getHeight(), 0, actionButtonImage.getHeight(), actionButtonImage.getHeight(), 0, actionButtonX, actionButtonY, 20);
            } else {
                g.drawRegion(actionButtonImage, 0, 0, actionButtonImage.getHeight(), actionButtonImage.getHeight(), 0, actionButtonX, actionButtonY, 20);
            }

        } else if (MainCanvas.layoutMode == 1) {

            // This layout draws the same pad, knob and button as layout 0.
            g.drawImage(padImage, padX, padY, 3);

            if (isSwipeUp()
                    || isSwipeDown()
                    || isSwipeLeft()
                    || isSwipeRight()
                    || checkSwipeUp()
                    || checkSwipeDown()
                    || checkSwipeLeft()
                    || checkSwipeRight()) {
                g.drawRegion(padKnobImage, 0, 0, padKnobImage.getHeight(), padKnobImage.getHeight(), 0,
                        posX - (padKnobImage.getHeight() >> 1), posY - (padKnobImage.getHeight() >> 1), 20);
            }

            if (MainCanvas.getInstance().isTouchIn(actionButtonX, actionButtonY, actionButtonImage.getHeight(), actionButtonImage.getHeight()) && isAlive) {
                g.drawRegion(actionButtonImage, actionButtonImage.getHeight(), 0, actionButtonImage.getHeight(), actionButtonImage.getHeight(), 0, actionButtonX, actionButtonY, 20);
            } else {
                g.drawRegion(actionButtonImage, 0, 0, actionButtonImage.getHeight(), actionButtonImage.getHeight(), 0, actionButtonX, actionButtonY, 20);
            }
        }
    }

    /**
     * Each monster spawn is created by insertSlotEntry from an id short and three bytes, read in
     * argument order.
     */
    private void recvMonsterList(PacketReader msg) {
        Tools.debugLog("<GameEngine>recvMonster:");
        byte count = msg.readByte();
        for (int i = 0; i < count; i++) {
            SlotEntry spawnInfo = insertSlotEntry(msg.readShort(), msg.readByte(), msg.readByte(), msg.readByte());
            // A null entry ends the loop, leaving that entry's remaining fields and all later
            // entries unread.
            if (spawnInfo == null) {
                break;
            } else {
                spawnInfo.moveType = msg.readByte();
                // Move types 0, 2, 3 and 4 carry only a direction; others carry loop flag, speed,
                // and start and end positions with step bytes, but unlike NPCs no current
                // position.
                if (spawnInfo.moveType == 0 || spawnInfo.moveType == 2 || spawnInfo.moveType == 3 || spawnInfo.moveType == 4) {
                    spawnInfo.direction = msg.readShort();
                } else {
                    byte flag = msg.readByte();
                    spawnInfo.looping = flag != 0;
                    spawnInfo.speed = msg.readByte();
                    spawnInfo.startPos = msg.readShort();
                    spawnInfo.startStep = msg.readByte();
                    spawnInfo.endPos = msg.readShort();
                    spawnInfo.endStep = msg.readByte();
                }
            }
        }
    }

    /**
     * Sets inBattle and gameState 12 before starting the handler; battleFlag picks mode 2 when set
     * and 3 otherwise.
     */
    public void startBattle() {
        inBattle = true;
        gameState = 12;
        battleHandler.start();
        battleHandler.setMode(battleFlag ? 2 : 3);
    }

    /**
     * Packet 0x82 whose two-byte payload is the value written as a short.
     */
    public void sendIdRequest(int value) {
        Tools.writeShort(sendBuffer, 0, value);
        connection.onSubPacket(0x82, sendBuffer, 2);
    }

    /**
     * The five-byte payload puts the to slot first as a byte, then from as an int, the reverse of
     * the parameter order.
     */
    public void sendSwapSlots(int from, int to) {
        sendBuffer[0] = (byte) to;
        Tools.writeInt(sendBuffer, 1, from);
        connection.onSubPacket(0x5c, sendBuffer, 5);
    }

    public void resetState() {
        battleHandler.reset();
    }

    /**
     * Sends the flag and a zero byte; any non-zero flag also shows the waiting request text.
     */
    public void requestData(int flag) {
        sendBuffer[0] = (byte) flag;
        sendBuffer[1] = 0;
        connection.onSubPacket(13, sendBuffer, 2);
        if (flag != 0) {
            setRequest("读取数据中...", true);
        }
    }

    /**
     * Enters state 13 before starting the loader; startOtherLoad does the same with the other load
     * path.
     */
    void startDataLoad() {
        gameState = 13;
        loader.startLoad();
    }

    /**
     * Packet 17 with first byte 1 places the item; sendClearFlag uses the same packet with first
     * byte 0.
     */
    public void sendPlaceItem(int itemIndex) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) itemIndex;
        connection.onSubPacket(17, sendBuffer, 2);
    }

    /**
     * Marks inBattle before entering the load state, unlike calling startDataLoad directly.
     */
    public void startDataLoadBusy() {
        inBattle = true;
        startDataLoad();
    }

    /**
     * Packet 0x20 carries a zero byte, then the index as an int.
     */
    public void sendDropItem(int index) {
        sendBuffer[0] = 0;
        Tools.writeInt(sendBuffer, 1, index);
        connection.onSubPacket(0x20, sendBuffer, 5);
    }

    void startOtherLoad() {
        gameState = 13;
        loader.startOtherLoad();
    }

    public void sendLearnSkill(int indexB) {
        sendBuffer[0] = (byte) indexB;
        connection.onSubPacket(35, sendBuffer, 1);
    }

    public void sendNextPage() {
        connection.requestNextPage();
    }

    /**
     * Sends only the four-byte index.
     */
    public void sendBuyItem(int indexB) {
        Tools.writeInt(sendBuffer, 0, indexB);
        connection.onSubPacket(0x22, sendBuffer, 4);
    }

    public void sendRefresh() {
        connection.requestRefresh();
    }

    /**
     * Packet 0x1d starts with a sub-command byte: 11 here, 2 in sendUseSkill, 10 in sendEquipItem,
     * 3 in sendChatTarget and 5 in sendTradeItem; sendSetFlag's 29 is the same id in decimal with
     * sub-command 7.
     */
    public void sendShopSell(int indexB) {
        sendBuffer[0] = 11;
        Tools.writeInt(sendBuffer, 1, indexB);
        connection.onSubPacket(0x1d, sendBuffer, 5);
    }

    public void openOptions() {
        battleHandler.showOptions();
    }

    public void sendUseSkill(int indexB) {
        sendBuffer[0] = 2;
        Tools.writeInt(sendBuffer, 1, indexB);
        connection.onSubPacket(0x1d, sendBuffer, 5);
    }

    public void enterPauseState() {
        saveStateAndPause();
    }

    public void sendEquipItem(int indexB) {
        sendBuffer[0] = 10;
        Tools.writeInt(sendBuffer, 1, indexB);
        connection.onSubPacket(0x1d, sendBuffer, 5);
    }

    /**
     * Keeps the current gameState in savedState before switching to 22, so the earlier mode is not
     * lost.
     */
    public void saveStateAndPause() {
        savedState = gameState;
        gameState = 22;
    }

    public void sendSetFlag(int flag) {
        sendBuffer[0] = 7;
        sendBuffer[1] = (byte) flag;
        connection.onSubPacket(29, sendBuffer, 2);
    }

    public void openChat() {
        battleHandler.showChat();
    }

    public void sendChatTarget(int index) {
        sendBuffer[0] = 3;
        sendBuffer[1] = (byte) index;
        connection.onSubPacket(0x1d, sendBuffer, 3);
    }

    public void openTrade() {
        connection.openTrade();
    }

    public void sendTradeItem(int index) {
        sendBuffer[0] = 5;
        Tools.writeInt(sendBuffer, 1, index);
        connection.onSubPacket(0x1d, sendBuffer, 5);
    }

    /**
     * Cancels any wait and drops the handler; only interaction state 3 falls back to 0, other
     * states are kept.
     */
    public void closeInteract() {
        cancelWait();
        Tools.debugLog("<GameEigine>closeInteract:");
        interactHandler = null;
        if (gameState == 3) {
            gameState = 0;
        }
        // The level-3 tip shows once: its flag is cleared right after, and guide step 13 is
        // reported.
        if (player.tipFlags[6] && player.level == 3) {
            Tools.debugLog("close need show tip ");
            showTip(tipTexts[1]);
            player.tipFlags[6] = false;
            reportGuideStep((byte) 13, 1);
        }
    }

    public void sendClearFlag(int index) {
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) index;
        connection.onSubPacket(17, sendBuffer, 2);
    }

    /**
     * The battle view is disposed and released, with a collector hint, before the map is restored.
     */
    public void endBattle() {
        battleView.dispose();
        battleView = null;
        System.gc();
        inBattle = false;
        // In state 5 the map is re-entered: the pending map is loaded through changeMap when it
        // differs, otherwise the current map is cleared and entered again at the player's stored
        // position.
        if (gameState == 5) {
            if (map.id != pendingMapId) {
                Tools.debugLog("ge end battle ---1");
                changeMap(pendingMapId, pendingMapPart, pendingX, pendingY);
                map.clear();
            } else {
                map.clear();
                map.enter(player.mapId, player.mapPart, player.x, player.y);
                sceneState = 2;
                gameState = 0;
                // An interaction from another map is dropped; one that remains switches the game
                // to state 3.
                if (interactHandler != null && map.id != interactHandler.mapId) {
                    Tools.debugLog(">>Remove the interact that not belong this scene from battle!");
                    interactHandler = null;
                }
                if (interactHandler != null && gameState == 0) {
                    gameState = 3;
                }
            }
            // A state saved on screenStack replaces the one just chosen, but only while an
            // interaction is still held.
            if (!screenStack.empty() && interactHandler != null) {
                gameState = (Integer) screenStack.pop();
            }
            MainMidlet.playBgSound(getSceneMusic(map.id));
        } else {
            MainMidlet.playBgSound(getSceneMusic(map.id));
        }
        // A transform or effect with id 103 is cleared when the battle ends.
        if (player.getTransform() != null && player.getTransform().id == 103) {
            player.clearTransform();
        }
        if (player.getEffectId() == 103) {
            player.clearEffect();
        }
        SceneTracker.getInstance(this).update();
    }

    public void sendMoveTo(int direction) {
        Tools.writeShort(sendBuffer, 0, direction);
        connection.onSubPacket(38, sendBuffer, 2);
    }

    /**
     * Ping and leave-scene send a zero-length payload, so the buffer contents play no part.
     */
    public void sendPing() {
        connection.onSubPacket(143, sendBuffer, 0);
    }

    /**
     * Packet 0x10 takes a flag byte, 0 to close and 1 to open, followed by the chest index as a
     * byte.
     */
    public void sendCloseChest(int i) {
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) i;
        connection.onSubPacket(0x10, sendBuffer, 2);
    }

    public void sendLeaveScene() {
        connection.onSubPacket(144, sendBuffer, 0);
    }

    public void sendOpenChest(int i) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) i;
        connection.onSubPacket(0x10, sendBuffer, 2);
    }

    /**
     * Resets the selection to -1 and the pending text; the table is freed only when present, row
     * by row and then the outer array.
     */
    public void clearChestData() {
        Tools.debugLog("<GameEngine>destory ChestData");
        chestItems = null;
        chestIndex = -1;
        pendingText = null;
        if (chestData == null) {
            return;
        }
        for (int i = 0; i < chestData.length; i++) {
            chestData[i] = null;
        }
        chestData = null;
    }

    /**
     * Draws a 4 by 4 grid of cells on a translucent backing, with the highlighted cell in selected
     * art and guide hints on cells 1, 12 and 4.
     */
    private void renderMainMenu(Graphics g) {
        MainCanvas.drawDialogFrame(g, "主菜单", "确定", "返回");
        if (menuImage == null) {
            menuImage = Tools.loadImage("/res/pic/mmenu.png");
        }
        int MENU_CELL_WIDTH = menuCellWidth, MENU_CELL_HEIGHT = menuCellHeight;
        // Centers four cells: with an 800 px screen and 178 px cells, gridX = (800 - 712) / 2 =
        // 44.
        int gridX = (MainCanvas.screenWidth - (MENU_CELL_WIDTH << 2)) >> 1;
        int gridY = menuTop;
        int panelBgU, panelBgV;
        // layoutMode picks where the cell art starts in menuCellImage; in drawRegion the first
        // value is the source y and the second the source x.
        if (MainCanvas.layoutMode == 0) {
            panelBgU = 0;
            panelBgV = 463;
        } else if (MainCanvas.layoutMode == 1) {
            panelBgU = 55;
            panelBgV = 0;
        } else {
            panelBgU = 0;
            panelBgV = 0;
        }
        // The backing extends 3 px beyond the grid on every side.
        MainCanvas.fillTranslucentRect(g, gridX - 3, gridY - 3, (MENU_CELL_WIDTH << 2) + 6, (MENU_CELL_HEIGHT << 2) + 6, 0x624e2b);
        for (int i = 0; i < 16; ++i) {
            // Cells fill column by column: i = 5 is column 1, row 1, drawn at gridX + 178, gridY +
            // 75, with its icon taken from (66, 33) in mmenu.png.
            int x = i / 4;
            int y = i % 4;
            int id = x * 62 + 4;
            int id2 = y * 31 + 2;
            int cellX = gridX + x * MENU_CELL_WIDTH;
            int cellY = gridY + y * MENU_CELL_HEIGHT;
            if (i != menuIndex) {
                g.drawRegion(menuCellImage, panelBgV, panelBgU, menuCellWidth, menuCellHeight, 0, cellX, cellY, 20);
            } else {
                // The selected art sits one cell width to the right of the normal art.
                g.drawRegion(menuCellImage, panelBgV + menuCellWidth, panelBgU, menuCellWidth, menuCellHeight, 0, cellX, cellY, 20);
            }
            // Centers the 62 by 29 icon in the cell: (178 - 62) / 2 = 58 px in and (75 - 29) / 2 =
            // 23 px down.
            g.drawRegion(menuImage, id, id2, 62, 29, 0, cellX + (menuCellWidth - 62 >> 1), cellY + (menuCellHeight - 29 >> 1), 20);
            if (bnState == 1 && menuTipEnabled && i == 1) {
                drawGuideBubble(g, cellX, cellY, menuLabels[bnState]);
            }
            if (brState == 1 && i == 12) {
                drawGuideArrow(g, cellX, cellY, battleLabels[brState]);
            }
            if (buState == 1 && i == 4) {
                drawGuideArrow(g, cellX, cellY, buLabels[buState]);
            }
        }
        // MenuPanel is drawn over the grid while menuPanelState is 1.
        if (menuPanelState == 1) {
            MenuPanel.getInstance().draw(g);
        }
    }
}
