/*
 * Central game controller that holds state shared by the whole client as statics: screen state,
 * player data, the input hub and one send buffer. Drawing methods place HUD pieces on screen, such
 * as the player's name label, VIP badge, chest countdown, scrolling title bar and level-up effect,
 * by projecting player tile positions through the camera. The swipe checks read touch state from
 * BaseCanvas around one fixed control centre. Pending "go back" work is recorded with
 * setPendingFlag and the setPending* setters, then replayed by returnToPage. Every send* method
 * writes a payload into the shared sendBuffer from offset 0 and passes it to gameHost.onSubPacket
 * with a command code and length, so each packet must be handed off before the next send
 * overwrites the buffer.
 */
package unnamed;
import java.util.Vector;

public class GameEngine {
    /**
     * Global screen id, read and written statically; openHelpPanel switches it to 37.
     */
    public static int screenState = 0;
    private int idleFrame = 0;
    public static int tickCounter;
    private Image chestIcon;
    public static boolean paused;
    public static MainCanvas gameHost;
    public Camera mapView;
    public InteractHandler ecHandler;
    public PetShowPanel arenaView;
    public ChestWindow battleScene;
    public CraftPanel currentPage;
    public ResourceLoader fightPanel;
    public InputHandler chatPanel2;
    public static PlayerData playerData;
    /**
     * Shared by every sender and always filled from offset 0. It must hold the longest payload: a
     * string command needs two bytes per character plus up to four header bytes.
     */
    public static byte[] sendBuffer;
    public Image bgImage;
    public Image backFont;
    public Image btMenuImage4;
    public Image cursorImage;
    Image vipImage;
    Image vipLevelImage;
    /**
     * Restored by returnToPage: cellIndex goes to CraftPanel.setEquipment, cellX to
     * battleTask.setOffset and cellY to battleTask.setCursor.
     */
    private int cellIndex;
    private int cellX;
    private int cellY;
    /**
     * Selects the branch in returnToPage; values without a branch, including 0, make returnToPage
     * do nothing.
     */
    private int gotoState;
    private int gotoParam;
    /**
     * Used only by the refine branches (2 and 3) of returnToPage when it is 0 or more, and reset
     * to -1 after use so it applies to one return only.
     */
    private int pendingSelection;
    public static Image backImage2;

    /**
     * Anchor for the chest icon and countdown drawn by drawChestTimer.
     */
    public static int bagPanelX = 300; public static int btnHomeX = 130;
    public static int clientVersion = 737;
    static int cellWidth;
    static int cellHeight;
    static int hudHeight;
    static int columnSpacing;
    public int posX;
    public int posY;
    public boolean dataLoaded, chatVisible;
    public boolean dirty2;
    private boolean levelUpPending;
    private Widget levelUpEffect;

    public int frame;
    public Image background;
    public Image[] frames;
    private Widget nameTag;
    static short closeButtonX;
    /**
     * barY serves as the x coordinate and dragStartY2 as the y coordinate of the swipe centre;
     * dragThreshold is the maximum touch distance from it in pixels.
     */
    static int barY, dragStartY2, dragThreshold;
    private int itemCount2;
    public int count;
    /**
     * Advances by 8 per drawTitleBar call and wraps to 0 once it reaches MainCanvas.bannerWidth.
     */
    private int titleScrollX;

    public int[] colCounts;
    private boolean autoFlag;
    private BackPackWidget battleTask;
    private BagView bagScreen;
    private int gotoIndex;
    private PacketSender battle;
    private CommandSet boardScreen;
    private ExitPanel eventScreen;
    /**
     * Bounds the search in findSkillById; entries of skillEntries past this count are never
     * examined.
     */
    private short chatCount;
    private MapCell[] skillEntries;
    private Stats[] itemTypes;
    private Vector messageList;
    /**
     * Set to 3 by confirmQuit before its dialog is shown.
     */
    private byte pendingAction;
    private int activeIndex;
    /**
     * Cleared by resetDialogFlags.
     */
    private boolean awaitingReply;
    private String nameText;
    /**
     * Stamped by resetDialogFlags the first time a pending slot is seen while dirty2 is false.
     */
    private long autoPathStartTime;
    /**
     * Chooses what dispatchAction runs; only 1, 2 and 24 have an action.
     */
    private int actionMode;

    static {
        // Slot-grid geometry for hitTestSlot: slot n has its top-left corner at column n%9 times
        // hudHeight plus cellWidth minus 25, and row n/9 times columnSpacing plus cellHeight minus
        // 25. For example, slot 10 gives x = 71 + 100 - 25 = 146 and y = 75 + 100 - 25 = 150.
        cellWidth = 100;
        cellHeight = 100;
        hudHeight = 71;
        columnSpacing = 75;
        closeButtonX = 402;
        barY = 129;
        dragStartY2 = 347;
        dragThreshold = 60;
    }
    /**
     * Runs one action chosen by actionMode; every other mode is a no-op.
     */
    public void dispatchAction() {
        switch(this.actionMode) {
            case 1:
                this.checkLoadTimeout();
                break;
            case 2:
                this.runSecondaryAction();
                break;
            case 24:
                this.sendBugReport();
                break;
            default:
                break;
        }
    }
        /**
         * Centres the camera on the player's current tile plus the pixel offset within that tile.
         */
        public void refreshCamera() {
            this.mapView.setTarget(playerData.tileX, playerData.tileY, playerData.offsetX, playerData.offsetY);
        }

    /**
     * activeIndex is stored before sendLearnSkill(1) runs, so the page is already set during that
     * call.
     */
    public void setTargetPage(int page) {
        this.activeIndex = page;
        this.sendLearnSkill(1);
    }

    /**
     * Buckets a level into tiers 0 to 3 by inclusive upper bounds of 50, 70 and 121. For example
     * 50 gives 0, 51 gives 1, 121 gives 2 and 122 gives 3; zero and negative levels give 0.
     */
    public int levelTier(int level) {
        return level <= 50 ? 0 : (level <= 70 ? 1 : (level <= 121 ? 2 : 3));
    }

    // Reopens the page that was active before the pending operation finished.
    public void returnToPage() {
        // Branches 1 to 5 share one sequence: look up an item index, reset the page, restore the
        // bag offset and cursor, build a CraftPanel in a mode of 1, 4, 6, 3 or 5, load the
        // equipment and item slot, then put battleTask in state 3. gotoState is not cleared here,
        // so a second call repeats the same return.
        if(getGotoState() == 1) {
            Tools.debugLog("----- goback to enforce!");
            // findItemIndex can yield -1 when the item is absent, as drawPlayerLabel's checks
            // show; that value goes to setSlot unchanged.
            int v0 = playerData.findItemIndex(610);
            // resetPageState runs before the offset and cursor are restored, so the restored
            // values are the last ones applied.
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 1);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            this.currentPage.applyResult();
            battleTask.setState(3);
        }
        else if(getGotoState() == 2) {
            Tools.debugLog("----- goback to refine!");
            int v0 = playerData.findItemIndex(612);
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 4);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            // With a remembered selection, the refine panel opens in state 1 on that attribute;
            // without one it opens in state 0.
            if(pendingSelection >= 0) {
                this.currentPage.setState(1);
                this.currentPage.setAttrIndex(pendingSelection);
                pendingSelection = -1;
            }
            else {
                this.currentPage.setState(0);
            }
            battleTask.setState(3);
        }
        else if(getGotoState() == 3) {
            // Same as branch 2 except that the CraftPanel mode is 6; the log text is the same as
            // branch 2's.
            Tools.debugLog("----- goback to refine!");
            int v0 = playerData.findItemIndex(612);
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 6);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            if(pendingSelection >= 0) {
                this.currentPage.setState(1);
                this.currentPage.setAttrIndex(pendingSelection);
                pendingSelection = -1;
            }
            else {
                this.currentPage.setState(0);
            }
            battleTask.setState(3);
        }
        else if(getGotoState() == 4) {
            Tools.debugLog("----- goback to green!");
            int v0 = playerData.findItemIndex(622);
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 3);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            battleTask.setState(3);
        }
        else if(getGotoState() == 5) {
            Tools.debugLog("----- goback to SETTING!");
            int v0 = playerData.findItemIndex(630);
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 5);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            battleTask.setState(3);
        }
        else if(getGotoState() == 6) {
            // Sends command 177 with gotoParam, then fills slot 1 of ecHandler only when that
            // handler exists.
            this.sendCommand177(gotoParam);
            int v0 = playerData.findItemIndex(623);
            if(this.ecHandler != null) {
                this.ecHandler.setSlot(1, v0, 1);
            }
        }
        else if(getGotoState() == 8) {
            // Branches 8 and 7 both just send command 177 with gotoParam.
            this.sendCommand177(gotoParam);
        }
        else if (getGotoState() == 7) {
            sendCommand177(gotoParam);
        }
        else if (getGotoState() == 9) {
            // Enters the data state first so arenaView is ready, then selects the remembered pet
            // and opens its rebirth dialog.
            enterDataState();
            arenaView.setSelectedPet(gotoIndex);
            arenaView.openRebirthDialog();
        }
        else if (getGotoState() == 10) {
            // Resets the page, then starts pet growth on battleTask for the remembered index.
            resetPageState();
            battleTask.startPetGrowup(gotoIndex);
        }
    }

    /**
     * Records which branch returnToPage should take and raises autoFlag.
     */
    public void setPendingFlag(int state) {
        this.gotoState = state;
        this.autoFlag = true;
    }

    public void setPendingIndex(int index) {
        this.pendingSelection = index;
    }

    public void setPendingArg(int arg) {
        this.gotoParam = arg;
    }

    public void setPendingTarget(int target) {
        this.gotoIndex = target;
    }

    /**
     * Creates the ExitPanel once and reuses it on later calls.
     */
    public void openHelpPanel() {
        if(this.eventScreen == null) {
            this.eventScreen = new ExitPanel(this, 0);
        }

        this.sendPetRelease(1);
        screenState = 37;
    }

    /**
     * Shows a centred two-option dialog, "quit the game directly" or "view today's tasks", titled
     * as a system prompt.
     */
    public void confirmQuit() {
        this.pendingAction = 3;
        DialogPanel.getInstance().showOptionsCentered("系统提示", new String[]{"直接退出游戏", "查看当日可做"}, null, "即将退出游戏，是否查看当日可做？", null, true);
    }

    // Swipe checks: a recent touch relative to the control centre (barY, dragStartY2) within dragThreshold.
    public boolean checkSwipeUp() {
        boolean v2 = false;
        // A touch counts only in touchState 2, or in touchState 0 when less than 500 ms have
        // passed since touchStartTime.
        if(BaseCanvas.touchState != 2 && (BaseCanvas.touchState != 0 || System.currentTimeMillis() - BaseCanvas.touchStartTime >= 500)) {
            return false;
        }
        int v0 = BaseCanvas.touchX;
        int v1 = BaseCanvas.touchY;
        int v3 = v0 - barY;
        int v4 = v1 - dragStartY2;
        // Up means a negative dy that is at least as large as dx. For example, a touch at (129,
        // 300) gives dx 0, dy -47 and distance 47, which is under 60, so the result is true.
        if(v4 < 0 &&  Math.abs(v4) >= Math.abs(v3)) {
            // The result of this first distance call is discarded; the test below calls it again.
            Tools.distance(v0, v1, barY, dragStartY2);
            if(Tools.distance(v0, v1, barY, dragStartY2) < ((float)dragThreshold)) {
                this.posX = v0;
                this.posY = v1;
                // For a touch held longer than 500 ms, touchState is reset to 0 and the press
                // point moves to the current position, so the next swipe is measured from here.
                if(System.currentTimeMillis() - BaseCanvas.touchStartTime > 500) {
                    BaseCanvas.touchState = 0;
                    BaseCanvas.pressX = BaseCanvas.touchX;
                    BaseCanvas.pressY = BaseCanvas.touchY;
                }

                v2 = true;
            }
        }

        return v2;
    }

    public boolean checkSwipeDown() {
        boolean v2 = false;
        if(BaseCanvas.touchState != 2 && (BaseCanvas.touchState != 0 || System.currentTimeMillis() - BaseCanvas.touchStartTime >= 500)) {
            return false;
        }
        else {
            int v0 = BaseCanvas.touchX;
            int v1 = BaseCanvas.touchY;
            int v3 = v0 - barY;
            int v4 = v1 - dragStartY2;
            // Down is the mirror of up: a positive dy that dominates dx, within dragThreshold of
            // the centre.
            if(v4 > 0 && Math.abs(v4) >= Math.abs(v3) && Tools.distance(v0, v1, barY, dragStartY2) < ((float)dragThreshold)) {
                this.posX = v0;
                this.posY = v1;
                if(System.currentTimeMillis() - BaseCanvas.touchStartTime > 500) {
                    BaseCanvas.touchState = 0;
                    BaseCanvas.pressX = BaseCanvas.touchX;
                    BaseCanvas.pressY = BaseCanvas.touchY;
                }

                v2 = true;
            }

            return v2;
        }
    }

    public boolean checkSwipeLeft() {
        boolean v2 = false;
        if(BaseCanvas.touchState != 2 && (BaseCanvas.touchState != 0 || System.currentTimeMillis() - BaseCanvas.touchStartTime >= 500)) {
            return false;
        }

        int v0 = BaseCanvas.touchX;
        int v1 = BaseCanvas.touchY;
        int v3 = v0 - barY;
        int v4 = v1 - dragStartY2;
        // Left means a negative dx that dominates dy, within dragThreshold.
        if(v3 < 0 &&  Math.abs(v3) >= Math.abs(v4) &&  Tools.distance(v0, v1, barY, dragStartY2) < ((float)dragThreshold)) {
            this.posX = v0;
            this.posY = v1;
            if(System.currentTimeMillis() - BaseCanvas.touchStartTime > 500) {
                BaseCanvas.touchState = 0;
                BaseCanvas.pressX = BaseCanvas.touchX;
                BaseCanvas.pressY = BaseCanvas.touchY;
            }

            v2 = true;
        }

        return v2;
    }

    public boolean checkSwipeRight() {
        boolean v2 = false;
        if(BaseCanvas.touchState != 2 && (BaseCanvas.touchState != 0 || System.currentTimeMillis() - BaseCanvas.touchStartTime >= 500)) {
            return false;
        }

        int v0 = BaseCanvas.touchX;
        int v1 = BaseCanvas.touchY;
        int v3 = v0 - barY;
        int v4 = v1 - dragStartY2;
        if(v3 > 0 &&  Math.abs(v3) >= Math.abs(v4)) {
            float v5 = Tools.distance(v0, v1, barY, dragStartY2);
            // Unlike the other directions, right also needs a distance over 30. For example, (170,
            // 347) is 41 px away and returns true, while (150, 347) is 21 px away and returns
            // false.
            if(v5 < ((float)dragThreshold) && v5 > ((float)30)) {
                this.posX = v0;
                this.posY = v1;
                if(System.currentTimeMillis() - BaseCanvas.touchStartTime > 500) {
                    BaseCanvas.touchState = 0;
                    BaseCanvas.pressX = BaseCanvas.touchX;
                    BaseCanvas.pressY = BaseCanvas.touchY;
                }

                v2 = true;
            }
        }

        return v2;
    }

    /**
     * Reads gameHost.pressedKeys directly, with no bounds check on index.
     */
    public int getArenaValue(int index) {
        return gameHost.pressedKeys[index];
    }

    /**
     * Draws the first banner row at full width, then draws the second row clipped to titleScrollX,
     * so the second row appears to sweep across, and finally centres nameText in white just below
     * the dialog panel.
     */
    public void drawTitleBar(Graphics g) {
        int v1 = MainCanvas.baseWidth;
        int v3 = DialogPanel.panelY + DialogPanel.panelHeight;
        int v4 = MainCanvas.bannerWidth;
        int v5 = MainCanvas.bannerHeight;
        Tools.drawImageClipped(g, MainCanvas.getInstance().backgroundImage, 0, 0, v4, v5, v1, v3);
        titleScrollX += 8;
        if(titleScrollX >= v4) {
            this.titleScrollX = 0;
        }

        Tools.drawImageClipped(g, MainCanvas.getInstance().backgroundImage, 0, v5, this.titleScrollX, v5, v1, v3);
        String v0 = this.nameText;
        g.setColor(0xFFFFFF);
        g.drawString(v0, (MainCanvas.screenWidth - Tools.stringWidth(v0)) / 2, v3 + 3, 20);
    }

    /**
     * Loads both images on first use. A level v above 0 overlays the 8x7 cell at x = (v-1)*8 of
     * the level strip (v = 3 uses x 16); v of 0 or less draws only the base badge.
     */
    public void drawVipBadge(Graphics g, int v, int v2, int v3) {
        if(vipImage == null) {
            vipImage = Tools.loadImageOrLog("/res/pic/tx_vip.png");
        }

        if(vipLevelImage == null) {
            vipLevelImage = Tools.loadImageOrLog("/res/pic/tx_viplv.png");
        }

        Tools.drawImageAt(g, vipImage, v2, v3);
        if (v>0){Tools.drawImageClipped(g,vipLevelImage,(v-1)*8,0,8,7,v2+9,v3+9);}
    }

    public void resetDialogFlags() {
        this.awaitingReply = false;
        if(mapView != null) {
            mapView.stepCount = 0;
        }

        if (playerData.getPendingSlot() != null && !dirty2) {
            dirty2 = true;
            autoPathStartTime = System.currentTimeMillis();
        }
    }

    // Draws the chest countdown (mm:ss) or, once ready, the animated chest to claim.
    public void drawChestTimer(Graphics g) {
        Tools.fillScreen(g);
        if(this.chestIcon == null) {
            this.chestIcon = Tools.loadImageOrLog("/res/pic/chest.png");
        }

        // Remaining seconds equal chestMinutes times 60 minus the whole seconds elapsed since
        // chestStartTime. For example, 5 minutes with 130 s elapsed leaves 170 s, shown as
        // "02:50"; once time runs out, both parts clamp to 0 and show "00:00".
        int v1 = this.getPlayer().chestMinutes * 60 - (int)((System.currentTimeMillis() - this.getPlayer().chestStartTime) / 1000L);
        int v2 = v1 / 60;
        int v4 = v1 % 60;
        if(v2 <= 0) {
            v2 = 0;
        }

        if(v4 <= 0) {
            v4 = 0;
        }

        String v5 = new StringBuilder(String.valueOf((v2 < 10 ? "0" : ""))).append(v2).append(":").append((v4 < 10 ? "0" : "")).append(v4).toString();
        // With chestMinutes at 0, only the screen fill above is drawn.
        if(this.getPlayer().chestMinutes != 0) {
            g.setColor(0xFFFFFF);
            // The countdown text shows only while the chest is not ready and no ChestWindow is
            // open; layoutMode 1 shifts it 6 px up and left.
            if (!getPlayer().chestReady && battleScene == null) {
                int v8=0;
                int v9=0;
                if(MainCanvas.layoutMode == 1) {
                    v8 = -6;
                    v9 = -6;
                }
                g.drawString(v5, bagPanelX + 25+v9, btnHomeX + 37+v8, 17);
            }
            if(getPlayer().chestReady && battleScene == null) {
                int v8;
                int v7=-6;
                // idleFrame runs from 1 to 23: values 1 to 8 draw the second 34x43 frame and 9 to
                // 23 the first, then it resets to 0, which gives a short blink for the "tap to
                // claim" state.
                ++this.idleFrame;
                this.drawIcon(g, bagPanelX, btnHomeX);
                if(MainCanvas.layoutMode == 1) {
                    v8 = -6;
                }
                else {
                    v8 = 0;
                    v7 = v8;
                }

                if(this.idleFrame > 8) {
                    Tools.drawImageClipped(g, this.chestIcon, 0, 0, 34, 43, bagPanelX + 10 + v7, btnHomeX + v8);
                }
                else {
                    Tools.drawImageClipped(g, this.chestIcon, 34, 0, 34, 43, bagPanelX + 10 + v7, btnHomeX + v8);
                }

                if(this.idleFrame > 22) {
                    this.idleFrame = 0;
                }

                g.drawString("点击领取", 0, btnHomeX + 37, 36);
            }
            else {
                // Fallback whenever the ready-chest branch did not run, including when a
                // ChestWindow is open: a static first frame with the same layoutMode offset.
                int v8;
                if(MainCanvas.layoutMode == 1) {
                    v8 = -6;
                    v8 = -6;
                }
                else {
                    v8 = 0;
                    v8 = 0;
                }
                drawIcon(g,bagPanelX,btnHomeX);
                Tools.drawImageClipped(g, this.chestIcon, 0, 0, 34, 43, bagPanelX + 10 + v8, btnHomeX + v8);
            }

        }
    }

    /**
     * Projects the player to screen as the tile delta times 32, plus 16, plus the in-tile offset,
     * minus the camera pixel offset. For example, tileX 10 with camera cell 5, offsetX 4 and
     * cameraOffsetX 3 gives 5*32 + 16 + 4 - 3 = 177.
     */
    public void drawPlayerLabel(Graphics g) {

        int v1 = (playerData.tileX - mapView.cameraCellX()) * 32 + 16;
        int v2 = v1 + playerData.offsetX;
        int v3 = ((playerData.tileY - mapView.cameraCellY() + 1)) * 32 - 2 + playerData.offsetY + -28;
        if(playerData.isRiding()) {
            v3 += -18;
        }

        int v3_1 = v3 - mapView.cameraOffsetY();
        int v2_1 = v2 - mapView.cameraOffsetX();
        // Label width grows with the digit count of the level: level 9 gives 16, 42 gives 22 and
        // 150 gives 28, plus 12 when a badge is shown.
        int v1_1 = playerData.level < 10 ? 16 : (playerData.level < 100 ? 22 : 28);
        if(playerData.hasBadge()) {
            v1_1 += 12;
        }

        int v1_2 = v2_1 - v1_1 / 2;
        if(playerData.hasBadge()) {
            Tools.drawImageClipped(g, this.background, 0, 12, 12, 12, v1_2, v3_1 - 53 + -14);
            v1_2 += 12;
        }

        // Small icons are placed leftward from the name start; each drawn icon moves the next one
        // 12 px further left.
        v1 = v2_1 - Tools.stringWidth(playerData.playerName) / 2;
        v2_1 = v1 + (-12);
        v1_1 = v3_1 - 50 + -18;
        if(playerData.hasIcon()) {
            Tools.drawImageClipped(g, this.background, 0, 0, 12, 12, v2_1, v1_1);
            v2_1 += -12;
        }

        if(playerData.getBadgeCount() > 0) {
            playerData.drawBadge(g, v2_1 + 3, v1_1);
            v2_1 += -12;
        }

        // The third icon row is drawn if the player holds any one of the seven listed item ids.
        if(playerData.findItemIndex(1543) != -1 || playerData.findItemIndex(1544) != -1 ||playerData.findItemIndex(1558) != -1 || playerData.findItemIndex(1559) != -1 || playerData.findItemIndex(1560) != -1 || playerData.findItemIndex(1561) != -1 || playerData.findItemIndex(1562) != -1) {
            Tools.drawImageClipped(g, this.background, 0, 24, 12, 12, v2_1, v1_1);
            v2_1 += -12;
        }

        // The title is loaded lazily, only while tips are shown and no title is cached yet.
        if(MainCanvas.isTipsShown && playerData.title == null) {
            playerData.loadTitle();
        }

        if(playerData.showName && (playerData.nameVisible || !playerData.isOnline())) {
            int v4 = Tools.stringWidth(playerData.playerName) >> 1;
            int v5 = (playerData.title == null || playerData.title.length() <= 0) ? 15 : Tools.getLineHeight() + 19;
            this.nameTag.draw(g, v4 + v1, v1_1 - v5, 0);
        }

        if(playerData.showIcon) {
            int v4 = Tools.stringWidth(playerData.playerName) >> 1;
            // kind 8 with rank 100 uses a much lower icon and name offset than other players.
            int v5 = (playerData.kind == 8 && (playerData.rank == 100)) ? 52 - Tools.getLineHeight() : 4 - Tools.getLineHeight();
            playerData.nameIcon.draw(g, v4 + v1, v5 + v1_1, 0);
        }
        else if(MainCanvas.isTipsShown && playerData.title != null && playerData.title.length() > 0) {
            int v6 = (Tools.stringWidth("\u300e" + playerData.title + "\u300f") - Tools.stringWidth(playerData.playerName)) >> 1;
            this.drawBorderedText(g, "\u300e" + playerData.title + "\u300f", v1 - v6, v1_1 - Tools.getLineHeight() - 4, 65535);
        }

        int v4_1 = (playerData.kind == 8 && (playerData.rank == 100)) ? 35 : 15 - Tools.getLineHeight();
        this.drawBorderedText(g, playerData.playerName, v1, v1_1 + v4_1, 65535);
    }

    /**
     * Uses the same tile-to-screen projection as drawPlayerLabel, but 60 px higher, and lets
     * playerData draw the name.
     */
    public void drawPetInfo(Graphics g) {

        int v1 = (playerData.tileX - mapView.cameraCellX()) * 32 + 16;
        int v2 = v1 + playerData.offsetX;
        int v5 = -60;
        int v3 = ((playerData.tileY - mapView.cameraCellY() + 1)) * 32 - 2 + playerData.offsetY + v5;
        if(playerData.isRiding()) {
            v3 += -18;
        }

        int v3_1 = v3 - mapView.cameraOffsetY();
        int v2_1 = v2 - mapView.cameraOffsetX();
        playerData.drawName(g, v2_1, v3_1);
    }

    /**
     * Always draws the player first. While levelUpPending is set, it plays the "lvup" animation,
     * which is created once; when the animation finishes, it is reset and the flag cleared, so it
     * plays once per trigger.
     */
    public void drawLevelUp(Graphics g) {
        int v1 = (playerData.tileX - mapView.cameraCellX()) * 32 + 16 + playerData.offsetX;
        int v2 = ((playerData.tileY - mapView.cameraCellY() + 1)) * 32 - 2 + playerData.offsetY - mapView.cameraOffsetY();
        int v1_1 = v1 - mapView.cameraOffsetX();
        playerData.drawPlayer(g, v1_1, v2);
        if(this.levelUpPending) {
            if(this.levelUpEffect == null) {
                this.levelUpEffect = new Widget();
                this.levelUpEffect.setAnimation("lvup", "lvup");
                this.levelUpEffect.setVisible(false);
            }

            this.levelUpEffect.draw(g, v1_1, v2, 0);
            if(this.levelUpEffect.isDone()) {
                this.levelUpEffect.reset(0);
                this.levelUpPending = false;
            }
        }
    }

    /**
     * Out-of-range indexes are ignored rather than throwing.
     */
    public void drawIcon(Graphics g, int x, int y, int index) {
        if(index >= 0 && index < this.frames.length) {
            g.drawImage(this.frames[index], x, y, 0x14);
        }
    }

    // Maps a touch on the 9x4 slot grid or a key flag to the next selection.
    Choice hitTestSlot(int slotIndex) {
        int v0 = GameEngine.cellWidth;
        int v1 = GameEngine.cellHeight;
        int v3 = GameEngine.hudHeight;
        int v4 = GameEngine.columnSpacing;
        int v2;
        for(v2 = 0; v2 < 36; ++ v2) {
            // Tests the 36 touch cells in order, each 70x70 px, and the first hit wins. Tapping
            // the slot already selected returns Choice 2; tapping another slot returns Choice 6
            // with that slot.
            if(isInRange(v2 % 9* v3 + v0 - 25, v2 / 9 * v4+ v1 - 25, 70, 70, false)) {
                Choice v0_1 = slotIndex == v2 ? new Choice(2, slotIndex) : new Choice(6, v2);
                return v0_1;
            }
        }

        // Only the first set flag in this chain is examined, and a move that would leave the range
        // falls through to NONE. The bounds 0, 17, 5 and 12 mean key navigation covers 18 slots in
        // rows of 6: left and right move by 1, up and down move by 6.
        if(hasFlag(0x2000)) {
            if (slotIndex > 0) return new Choice(6, slotIndex - 1);
        } else if(hasFlag(0x4000)) {
            if (slotIndex < 17) return new Choice(7, slotIndex + 1);
        } else if(hasFlag(0x1000)) {
            if (slotIndex > 5) return new Choice(3, slotIndex - 6);
        } else if(hasFlag(0x8000)) {
            if(slotIndex < 12) return new Choice(4, slotIndex + 6);
        } else if(hasFlag(0x10000) || hasFlag(0x20000)) {
            return new Choice(2, slotIndex);
        } else if(hasFlag(0x40000)) {
            return new Choice(1, slotIndex);
        }

        return Choice.NONE;
    }

    public int getGotoState() {
        return gotoState;
    }

    /**
     * Despite its name, this only forwards index to gameHost.openChatPage.
     */
    public void setSoundVolume(int index) {
        gameHost.openChatPage(index);
    }



    /**
     * Sends command 8 with an empty payload; sendBuffer contents are ignored because the length is
     * 0.
     */
    public void sendCloseCommand() {
        gameHost.onSubPacket(0x8, sendBuffer, 0);
    }

    public void sendRefreshCommand() {
        gameHost.onSubPacket(0x1B, sendBuffer, 0);
    }

    /**
     * Linear search over the first chatCount entries that returns the name of the first matching
     * id, or null.
     */
    public String findSkillById(int id) {
        int v1;
        for(v1 = 0; v1 < this.chatCount; ++v1) {
            if(this.skillEntries[v1].id == id) {
                return this.skillEntries[v1].name;
            }
        }

        return null;
    }

    /**
     * Loads the table on first use, then matches on getMaxValue and returns the first hit among
     * itemCount2 entries, or null.
     */
    public Stats findItemTypeById(int id) {
        if(this.itemTypes == null) {
            this.loadMonsterData();
        }

        int v1;
        for(v1 = 0; v1 < this.itemCount2; ++v1) {
            if(this.itemTypes[v1].getMaxValue() == id) {
                return this.itemTypes[v1];
            }
        }

        return null;
    }

    /**
     * An id of -1 returns null immediately; otherwise it returns the first element whose code
     * matches, or null.
     */
    public TextStyle findItemById(int id) {
        if(id == -1) {
            return null;
        }

        int v0;
        for(v0 = 0; v0 < this.messageList.size(); ++v0) {
            TextStyle v1 = (TextStyle) this.messageList.elementAt(v0);
            if(v1.code == id) {
                return v1;
            }
        }

        return null;
    }

    /**
     * Three-byte layout of selector 0, subCmd, value. Each value keeps only its low 8 bits, so 300
     * is sent as 44.
     */
    public void sendPairCommand(int subCmd, int value) {
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) subCmd;
        sendBuffer[2] = (byte) value;
        gameHost.onSubPacket(15, sendBuffer, 3);
    }

    /**
     * Same layout as sendPairCommand, with selector 2.
     */
    public void sendPairCommandB(int subCmd, int value) {
        sendBuffer[0] = 2;
        sendBuffer[1] = (byte) subCmd;
        sendBuffer[2] = (byte) value;
        gameHost.onSubPacket(15, sendBuffer, 3);
    }

    /**
     * Selector 1 and subCmd, then value as an int at offset 2, for 6 bytes in total on command 32.
     */
    public void sendPairCommandC(int subCmd, int value) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 2, value);
        gameHost.onSubPacket(32, sendBuffer, 6);
    }

    /**
     * Only subCmd 1 carries the int value (6 bytes); any other subCmd sends just the 2-byte header
     * and value is dropped.
     */
    public void sendPairCommandD(int subCmd, int value) {
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) subCmd;
        int buffLen = 2;
        if(subCmd == 1) {
            Tools.writeInt(sendBuffer, 2, value);
            buffLen = 6;
        }

        gameHost.onSubPacket(33, sendBuffer, buffLen);
    }

    public void sendPairCommandE(int subCmd, int value) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 2, value);
        gameHost.onSubPacket(33, sendBuffer, 6);
    }

    /**
     * subCmd byte followed by an int value: 5 bytes on command 124.
     */
    public void sendPairCommandF(int subCmd, int value) {
        sendBuffer[0] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 1, value);
        gameHost.onSubPacket(124, sendBuffer, 5);
    }

    public void sendPairCommandG(int subCmd, int value) {
        sendBuffer[0] = 6;
        sendBuffer[1] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 2, value);
        gameHost.onSubPacket(29, sendBuffer, 6);
    }

    public void sendPairCommandH(int subCmd, int value) {
        sendBuffer[0] = 4;
        sendBuffer[1] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 2, value);
        gameHost.onSubPacket(29, sendBuffer, 6);
    }

    /**
     * Selector 1, subCmd as an int at offset 1, value as a byte at offset 5. sendPairCommandK
     * differs only in its selector, 0.
     */
    public void sendPairCommandI(int subCmd, int value) {
        sendBuffer[0] = 1;
        Tools.writeInt(sendBuffer, 1, subCmd);
        sendBuffer[5] = (byte) value;
        gameHost.onSubPacket(19, sendBuffer, 6);
    }

    /**
     * Int at offset 0 and a byte at offset 4, with no selector byte.
     */
    public void sendPairCommandJ(int subCmd, int value) {
        Tools.writeInt(sendBuffer, 0, subCmd);
        sendBuffer[4] = (byte) value;
        gameHost.onSubPacket(69, sendBuffer, 5);
    }

    public void sendPairCommandK(int subCmd, int value) {
        sendBuffer[0] = 0;
        Tools.writeInt(sendBuffer, 1, subCmd);
        sendBuffer[5] = (byte) value;
        gameHost.onSubPacket(19, sendBuffer, 6);
    }

    /**
     * Two raw bytes on command 25, which sendTripleCommand and the B variant also use, with 3 and
     * 4 bytes.
     */
    public void sendPairCommandL(int subCmd, int value) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value;
        gameHost.onSubPacket(25, sendBuffer, 2);
    }

    public void sendTripleCommand(int subCmd, int value1, int value2) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value1;
        sendBuffer[2] = (byte) value2;
        gameHost.onSubPacket(25, sendBuffer, 3);
    }

    /**
     * The third field is written as a short, so values above 8 bits survive, unlike in
     * sendTripleCommand.
     */
    public void sendTripleCommandB(int subCmd, int value1, int value2) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value1;
        Tools.writeShort(sendBuffer, 2, value2);
        gameHost.onSubPacket(25, sendBuffer, 4);
    }

    /**
     * Nine bytes: int, byte, int.
     */
    public void sendTripleCommandC(int subCmd, int value1, int value2) {
        Tools.writeInt(sendBuffer, 0, subCmd);
        sendBuffer[4] = (byte) value1;
        Tools.writeInt(sendBuffer, 5, value2);
        gameHost.onSubPacket(51, sendBuffer, 9);
    }

    /**
     * After sending selector 20 on command 54, opens a "please wait" dialog.
     */
    public void sendTripleCommandD(int subCmd, int value1, int value2) {
        sendBuffer[0] = 20;
        Tools.writeInt(sendBuffer, 1, subCmd);
        sendBuffer[5] = (byte) value1;
        sendBuffer[6] = (byte) value2;
        gameHost.onSubPacket(54, sendBuffer, 7);
        this.openDialog("请稍候...");
    }

    public void sendTripleCommandF(int subCmd, int value1, int value2) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value1;
        sendBuffer[2] = (byte) value2;
        gameHost.onSubPacket(116, sendBuffer, 3);
    }

    public void sendQuadCommand(int subCmd, int value1, int value2, int value3) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value1;
        sendBuffer[2] = (byte) value2;
        sendBuffer[3] = (byte) value3;
        gameHost.onSubPacket(63, sendBuffer, 4);
    }

    /**
     * Writes selector 16, a short holding the byte length (two per character), then the string
     * from offset 3. For example, "abc" gives length 6 and 9 bytes in total; a null str throws on
     * length().
     */
    public void sendStringCommand(String str) {
        sendBuffer[0] = 16;
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 1, len);
        Tools.writeStringBE(sendBuffer, 3, str);
        gameHost.onSubPacket(54, sendBuffer, len + 3);
    }

    /**
     * Identical to sendStringCommand except for selector 15.
     */
    public void sendStringCommandB(String str) {
        sendBuffer[0] = 15;
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 1, len);
        Tools.writeStringBE(sendBuffer, 3, str);
        gameHost.onSubPacket(54, sendBuffer, len + 3);
    }

    /**
     * No selector byte: the length short sits at offset 0 and the text at offset 2.
     */
    public void sendStringCommandC(String str) {
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 0, len);
        Tools.writeStringBE(sendBuffer, 2, str);
        gameHost.onSubPacket(172, sendBuffer, len + 2);
    }

    /**
     * Selector 14, then subCmd, then the length-prefixed text from offset 4.
     */
    public void sendNamedCommand(int subCmd, String str) {
        sendBuffer[0] = 14;
        sendBuffer[1] = (byte) subCmd;
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 2, len);
        Tools.writeStringBE(sendBuffer, 4, str);
        gameHost.onSubPacket(25, sendBuffer, len + 4);
    }

    public void sendNamedCommandB(int subCmd, String str) {
        sendBuffer[0] = 5;
        sendBuffer[1] = (byte) subCmd;
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 2, len);
        Tools.writeStringBE(sendBuffer, 4, str);
        gameHost.onSubPacket(15, sendBuffer, len + 4);
    }

    /**
     * Null or empty strings send nothing.
     */
    public void sendNamedCommandC(int subCmd, String str) {
        if(str != null && str.length() != 0) {
            sendBuffer[0] = (byte) subCmd;
            int len = str.length() * 2;
            Tools.writeShort(sendBuffer, 1, len);
            Tools.writeStringBE(sendBuffer, 3, str);
            gameHost.onSubPacket(26, sendBuffer, len + 3);
        }
    }

    /**
     * Selector 9 followed by three shorts, for 7 bytes on command 161.
     */
    public void sendPetSettingCommand(int v, int petIndex, int skillIndex) {
        sendBuffer[0] = (byte) 9;
        Tools.debugLog("ge reqArenaSaveSetting, +" + v + ", pet_index = " + petIndex + ", petskill_index " + skillIndex);
        Tools.writeShort(sendBuffer, 1, v);
        Tools.writeShort(sendBuffer, 3, petIndex);
        Tools.writeShort(sendBuffer, 5, skillIndex);
        gameHost.onSubPacket(161, sendBuffer, 7);
    }

    /**
     * Drops the current PacketSender before sending the input string on command 172.
     */
    public void resetInput(String input) {
        battle = null;
        sendStringCommandC(input);
    }
}
