/*
 * Drives a task menu as a small state machine held in the state field: 1 shows the player's task
 * list, 2 a task's detail, 3 an action popup over it, 4 a popup for choosing one of the task's
 * items, and 5 and 6 lists of path nodes read from packets. drawMain paints the current state and
 * handleInput reacts to the same state. The class also renders the rows of both of its list boxes.
 * Choices end in owner calls that send requests or call moveToTarget with coordinates taken from a
 * task item or a path node.
 */
package unnamed;

class TaskMenu implements ListItemRenderer {
    /**
     * Labels for the two tabs, drawn by drawTabs; indexes 0 and 1 match tabIndex and the
     * rectangles tested in handleTabClick.
     */
    static String[] taskStatusLabels = {"\u5df2\u63a5\u4efb\u52a1", "\u53ef\u63a5\u4efb\u52a1"};
    /**
     * Rows for pathNodes; built by readPathData or readTaskData, and left null when the packet
     * holds no nodes.
     */
    ListBox goPathList;
    /**
     * Task drawn by states 2 to 4; set when a row of taskList is confirmed in state 1.
     */
    Task currentTask;
    /**
     * Which of currentTask's items is highlighted in detail; the arrow handling keeps it between 0
     * and getItemCount() - 1, and opening a task resets it to 0.
     */
    private int selectedIndex;
    /**
     * Nodes from the last path or task packet; pathNodeCount is set to its length each time it is
     * replaced.
     */
    private AwardInfo[] pathNodes;
    private int pathNodeCount;

    /**
     * Set by showTaskList; when true, leaving detail makes handleInput return true once instead of
     * going back to state 1.
     */
    private boolean openedFromList;
    /**
     * Item index under the pointer during the last drawTaskDetail, or -1; handleInput reads and
     * resets it, so detail must be drawn before input is handled for touches to select items.
     */
    private int hoveredIndex = -1;
    /**
     * Active tab, 0 or 1; tab 0 goes with the task list of state 1, and readTaskData sets tab 1
     * together with state 6.
     */
    int tabIndex = 0;
    private GameEngine owner;
    private int state;
    /**
     * Null when the player had no tasks at construction; it is sized to the task count then and
     * not rebuilt in this class.
     */
    ListBox taskList;

    TaskMenu(GameEngine g) {
        this.owner = g;
        this.state = 1;
        // Only a nonzero task count builds taskList, so the state 1 drawing and input code checks
        // it for null.
        int i = GameEngine.getPlayer().getTaskCount();
        if (i > 0) {
            this.taskList = new ListBox(Tools.titleW, Tools.subX, Tools.canvasH, Tools.rowSize, Tools.charSpacing + 1, i, 20);
            this.taskList.setRenderer(this);
        }
    }

    // Blinking corner brackets around the selected target
    private void drawSelectionBox(Graphics graphics, int i, int i2, int i3, int i4) {
        // Draws only while frame / 2 is odd, so the brackets blink in two-frame steps: frames 2
        // and 3 draw, frames 0, 1, 4 and 5 do not.
        if ((this.owner.frame / 2) % 2 != 0) {
            // Outer brackets: 5-pixel arms at each corner of the box given by x, y, width and
            // height.
            graphics.setColor(0, 252, 255);
            graphics.drawLine(i, i2, i + 5, i2);
            graphics.drawLine(i, i2, i, i2 + 5);
            graphics.drawLine(i, i2 + i4, i + 5, i2 + i4);
            graphics.drawLine(i, (i2 + i4) - 5, i, i2 + i4);
            graphics.drawLine(i + i3, i2, (i + i3) - 5, i2);
            graphics.drawLine(i + i3, i2, i + i3, i2 + 5);
            graphics.drawLine(i + i3, i2 + i4, (i + i3) - 5, i2 + i4);
            graphics.drawLine(i + i3, (i2 + i4) - 5, i + i3, i2 + i4);
            // Inner brackets are inset one pixel on each side with 4-pixel arms, giving a two-tone
            // edge.
            graphics.setColor(0, 0, 255);
            int i5 = i + 1;
            int i6 = i2 + 1;
            int i7 = i4 - 2;
            int i8 = i3 - 2;
            graphics.drawLine(i5, i6, i5 + 4, i6);
            graphics.drawLine(i5, i6, i5, i6 + 4);
            graphics.drawLine(i5, i6 + i7, i5 + 4, i6 + i7);
            graphics.drawLine(i5, (i6 + i7) - 4, i5, i6 + i7);
            graphics.drawLine(i5 + i8, i6, (i5 + i8) - 4, i6);
            graphics.drawLine(i5 + i8, i6, i5 + i8, i6 + 4);
            graphics.drawLine(i5 + i8, i6 + i7, (i5 + i8) - 4, i6 + i7);
            graphics.drawLine(i5 + i8, (i6 + i7) - 4, i5 + i8, i6 + i7);
        }
    }

    private void drawTipsOverlay(Graphics graphics) {
        // Draws whatever MenuPanel currently holds; in state 3 that is the two-option popup opened
        // by handleInput.
        MenuPanel.getInstance().draw(graphics);
    }

    // Switches tab when one of the two tab labels is touched
    private void handleTabClick() {
        // Tests tab rectangles stacked lineGap apart from padY, the positions drawTabs uses; the
        // first hit ends the method, and a hit on the active tab changes nothing.
        int i = 0;
        while (i < 2) {
            if (!this.owner.isInRange(Tools.padX, Tools.padY + (Tools.lineGap * i), Tools.gridCellW, Tools.gridCellH, false)) {
                i++;
                continue;
            }
            if (i != this.tabIndex) {
                this.tabIndex = i;
                // Switching to tab 0 goes back to the task list; if flagP is on, toggleAutoSeek
                // moves the guide into its flagQ mode.
                if (this.tabIndex == 0) {
                    this.state = 1;
                    if (this.owner.flagP) {
                        toggleAutoSeek();
                        return;
                    }
                    return;
                }
                // Switching to tab 1 first reports the selected task row (or -1 without a list)
                // when a pending task is flagged, then requests arena info and shows a wait
                // message; readTaskData is the method here that sets state 6 and calls cancelWait.
                PlayerData player = GameEngine.getPlayer();
                int index = this.taskList != null ? this.taskList.getIndex() : -1;
                if (player.hasPendingTask) {
                    player.pendingTaskId = (short) index;
                    this.owner.sendByteInt((byte) 1, index);
                }
                this.owner.sendRequestArenaInfo();
                this.owner.setRequest("\u8bf7\u7a0d\u5019..", true);
                return;
            }
            return;
        }
    }

    private void drawHelpOverlay(Graphics graphics) {
        // Same panel call as drawTipsOverlay; in state 4 the panel holds the item chooser set up
        // in handleInput.
        MenuPanel.getInstance().draw(graphics);
    }

    /**
     * Flips between two guide modes. With flagP set it clears flagP and taskFlags[0], sends (7,
     * 0), then sets flagQ and taskFlags[1] with brState 0 and sends (8, 2). Otherwise it clears
     * flagQ and taskFlags[1], sets brState to -1 and sends (8, 0), even when flagQ was already
     * off.
     */
    private void toggleAutoSeek() {
        if (this.owner.flagP) {
            this.owner.flagP = false;
            GameEngine.getPlayer().taskFlags[0] = false;
            this.owner.sendByteInt((byte) 7, 0);
            this.owner.brState = 0;
            this.owner.flagQ = true;
            GameEngine.getPlayer().taskFlags[1] = true;
            this.owner.sendByteInt((byte) 8, 2);
            return;
        }
        this.owner.flagQ = false;
        this.owner.brState = -1;
        GameEngine.getPlayer().taskFlags[1] = false;
        this.owner.sendByteInt((byte) 8, 0);
    }

    /**
     * Draws three info boxes and, once the task is loaded, its formatted goal text, description
     * and award. While laying out the goal text it records hoveredIndex for the item segment under
     * the pointer and frames the segment of selectedIndex; states 3 and 4 add their popup on top.
     */
    private void drawTaskDetail(Graphics graphics) {
        int i;
        short s = Task.contentWidth;
        short s2 = Task.contentWidth;
        // Y of the status box; the award box sits two rows below it. Layout mode 0 adds offsetX in
        // landscape, mode 1 uses 130, other modes 214.
        int i2 = MainCanvas.layoutMode == 0 ? MainCanvas.isLandscape ? MainCanvas.offsetX + 214 : 214 : MainCanvas.layoutMode == 1 ? 130 : 214;
        this.owner.drawInfoBox(graphics, Tools.subW, Tools.buttonX, "\u4efb\u52a1\u76ee\u6807", 20);
        this.owner.drawInfoBox(graphics, Tools.subW, i2, "\u5b8c\u6210\u72b6\u6001", 20);
        this.owner.drawInfoBox(graphics, Tools.subW, i2 + (Tools.rowSize * 2), "\u4efb\u52a1\u5956\u52b1", 20);
        int i3 = Tools.titleW;
        int i4 = Tools.rowHeight;
        if (this.currentTask.isLoaded()) {
            graphics.setColor(0);
            int i5 = Tools.buttonX + (Tools.rowSize * 2);
            TextFormat data = this.currentTask.getData();
            int i6 = 0;
            // The pen starts one row above the first line because a segment with a break advances
            // y before drawing. E.g. buttonX 100, rowSize 30 and rowHeight 20 give i7 = 140; a
            // leading break moves it to 160, and the text is drawn at 160 minus the line height.
            int i7 = i5 - i4;
            int i8 = 0;
            while (i8 < data.count) {
                // A color of -1 means default black.
                if (data.colors[i8] == -1) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(data.colors[i8]);
                }
                // A break starts a new line at x offset 0; other segments use their stored offset
                // within the line.
                if (data.breaks[i8]) {
                    i7 += i4;
                    i = 0;
                    i6++;
                } else {
                    i = data.offsets[i8];
                }
                graphics.drawString(data.texts[i8], i3 + i, i7 - Tools.getLineHeight(), 20);
                // A segment counts as item i9 when getItemIndex maps that item to it; the hit
                // rectangle matches the selection box, one pixel larger on the left and top.
                for (int i9 = 0; i9 < this.currentTask.getItemCount(); i9++) {
                    if (i8 == this.currentTask.getItemIndex(i9) && this.owner.isInRange((i3 + i) - 1, (i7 - Tools.getLineHeight()) - 1, Tools.stringWidth(data.texts[i8]) + 1, Tools.getLineHeight(), false)) {
                        this.hoveredIndex = i9;
                    }
                }
                // The bounds check keeps selectedIndex valid for a task with fewer items.
                if (this.selectedIndex >= 0 && this.selectedIndex < this.currentTask.getItemCount() && i8 == this.currentTask.getItemIndex(this.selectedIndex)) {
                    drawSelectionBox(graphics, (i3 + i) - 1, (i7 - Tools.getLineHeight()) - 1, Tools.stringWidth(data.texts[i8]) + 1, Tools.getLineHeight());
                    if (this.owner.flagQ) {
                        // With flagQ on, the guide arrow points at the selected item.
                        this.owner.drawGuideArrow(graphics, i3 + i, i7, GameEngine.battleLabels[this.owner.brState]);
                    }
                }
                i8++;
            }
            // Description and award are wrapped to contentWidth, starting 20 pixels right of the
            // cursor image.
            Tools.drawPlainText(graphics, this.currentTask.getDesc(), Tools.subW + this.owner.cursorImage.getWidth() + 20, i2 + Tools.offsetX, s, 0, Tools.rowHeight);
            if (this.currentTask.getAward() != null) {
                Tools.drawPlainText(graphics, this.currentTask.getAward(), Tools.subW + this.owner.cursorImage.getWidth() + 20, i2 + (Tools.rowSize * 2) + Tools.offsetX, s2, 0, Tools.rowHeight);
            }
        }
        if (this.state == 3) {
            drawTipsOverlay(graphics);
            if (this.owner.flagQ) {
                // In state 3 the arrow sits two MenuPanel item heights above a point 35 pixels
                // from the screen bottom.
                this.owner.drawGuideArrow(graphics, MainCanvas.offsetX + 40, ((MainCanvas.screenHeight - 35) + MainCanvas.offsetY) - (MenuPanel.itemHeight * 2), GameEngine.battleLabels[this.owner.brState]);
            }
        }
        if (this.state == 4) {
            drawHelpOverlay(graphics);
        }
    }

    /**
     * Full-page layout for state 5: a dialog frame with two column headers and goPathList;
     * drawMain draws nothing else in that state.
     */
    private void drawPathPage(Graphics graphics) {
        MainCanvas.getInstance();
        MainCanvas.drawDialogFrame(graphics, "\u81ea\u52a8\u5bfb\u8def", "\u5bfb\u8def", "\u8fd4\u56de");
        this.owner.drawInfoBox(graphics, Tools.subY, Tools.buttonX, "\u540d\u79f0", 20);
        this.owner.drawInfoBox(graphics, Tools.buttonW, Tools.buttonX, "\u5750\u6807", 20);
        if (this.goPathList != null) {
            this.goPathList.draw(graphics);
        }
        MainCanvas.sendInitPacket(graphics);
    }

    /**
     * Content for state 6, drawn inside the tabbed dialog: a title bar with two column headers,
     * then goPathList.
     */
    private void drawTaskListPage(Graphics graphics) {
        this.owner.drawTitleBar(graphics, Tools.subW - 4, Tools.buttonX, Tools.maxHeight);
        graphics.setColor(16777215);
        // Headers are centred vertically: (bgPanel height - line height) >> 1 below buttonX.
        graphics.drawString("\u4efb\u52a1\u540d\u79f0", Tools.subW, Tools.buttonX + ((this.owner.bgPanel.getHeight() - Tools.getLineHeight()) >> 1), 0);
        graphics.drawString("\u4f4d \u7f6e", Tools.buttonW, Tools.buttonX + ((this.owner.bgPanel.getHeight() - Tools.getLineHeight()) >> 1), 0);
        if (this.goPathList != null) {
            this.goPathList.draw(graphics);
        }
        MainCanvas.drawGrid(graphics);
        if (this.owner.flagP) {
            this.owner.drawGuideArrow2(graphics, Tools.buttonY, Tools.subX + Tools.rowSize, GameEngine.battleLabels[this.owner.brState]);
        }
    }

    /**
     * Returns to the task list without touching tabIndex, the selection or the guide flags.
     */
    public void resetState() {
        this.state = 1;
    }

    public void setListIndex(int i) {
        if (this.taskList != null) {
            this.taskList.setIndex(i);
        }
    }

    /**
     * Opens detail for row i directly; taskList must be non-null. Unlike a row confirmed in
     * handleInput, it neither sets currentTask nor sends a request, so currentTask must already be
     * set.
     */
    public void showTaskList(int i, boolean z) {
        this.state = 2;
        this.selectedIndex = 0;
        this.taskList.setIndex(i);
        this.openedFromList = z;
    }

    public void drawTabs(Graphics graphics) {
        int i = Tools.padY;
        // The active tab gets the first color; labels step down by lineGap from padY.
        for (int i2 = 0; i2 < taskStatusLabels.length; i2++) {
            if (i2 == this.tabIndex) {
                graphics.setColor(5242367);
            } else {
                graphics.setColor(11053224);
            }
            this.owner.drawCenteredLabel(graphics, Tools.padX, i, taskStatusLabels[i2], 20);
            i += Tools.lineGap;
        }
    }

    @Override
    public void drawItem(Graphics graphics, int i, int i2, int i3, int i4, int i5, int i6) {
        // Each row gets a small frame; its text is drawn by drawBackgroundSelected.
        MainCanvas.drawSmallFrame(graphics, i2, i3, i4);
    }

    @Override
    public void drawItemSelected(Graphics graphics, int i, int i2, int i3, int i4, int i5, int i6, ListBox listBox) {
    }

    /**
     * Reads an int count followed by that many records (string name, short waypointX, int
     * waypointY, int waypointZ), the field order the packet must follow. A negative count reads
     * nothing.
     */
    private AwardInfo[] readPathNodes(PacketReader packetReader) {
        int count = packetReader.readInt();
        if (count < 0) {
            count = 0;
        }
        // The array starts at most 16 long and doubles as it fills, capped at count, so its final
        // length equals count: for 40 nodes it grows 16, 32, 40.
        AwardInfo[] nodes = new AwardInfo[Math.min(count, 16)];
        for (int i = 0; i < count; i++) {
            AwardInfo awardInfo = new AwardInfo();
            awardInfo.name = packetReader.readString();
            awardInfo.waypointX = packetReader.readShort();
            awardInfo.waypointY = packetReader.readInt();
            awardInfo.waypointZ = packetReader.readInt();
            // Growth happens before storing, when index i has just run past the end of the array.
            if (i == nodes.length) {
                AwardInfo[] grown = new AwardInfo[Math.min(count, nodes.length * 2)];
                System.arraycopy(nodes, 0, grown, 0, nodes.length);
                nodes = grown;
            }
            nodes[i] = awardInfo;
        }
        return nodes;
    }

    /**
     * Sets state 5 even with no nodes. The list box is rebuilt when there is at least one node and
     * cleared otherwise.
     */
    public void readPathData(PacketReader packetReader) {
        this.pathNodes = readPathNodes(packetReader);
        this.pathNodeCount = this.pathNodes.length;
        if (this.pathNodeCount > 0) {
            Tools.debugLog("task go path ----");
            // Path page geometry; readTaskData builds the same list with another position and
            // height for the tab page.
            this.goPathList = new ListBox(Tools.titleY, Tools.titleX, Tools.canvasW, Tools.rowSize, Tools.charSpacing, this.pathNodeCount, 20);
            this.goPathList.setRenderer(this);
        } else {
            this.goPathList = null;
        }
        this.state = 5;
    }

    @Override
    public Choice getKeyResult() {
        return null;
    }

    public void drawMain(Graphics graphics) {
        // State 5 replaces the whole dialog with drawPathPage; every other state draws the dialog,
        // backdrop and tabs first.
        if (this.state != 5) {
            MainCanvas.getInstance();
            MainCanvas.drawDialogBox(graphics, "\u4efb\u52a1", "\u786e\u5b9a", "\u8fd4\u56de");
            MainCanvas.drawBackdrop(graphics, MainCanvas.layoutMode);
            drawTabs(graphics);
            if (this.state == 1) {
                GameEngine.getPlayer();
                if (this.taskList != null) {
                    this.taskList.draw(graphics);
                }
                MainCanvas.drawGrid(graphics);
                // With flagP an arrow is drawn at the height of the second tab; with flagQ and a
                // nonzero brState another points into the list.
                if (this.owner.flagP) {
                    this.owner.drawGuideArrow2(graphics, Tools.titleW + 5, Tools.padY + Tools.lineGap, GameEngine.battleLabels[this.owner.brState]);
                }
                if (this.owner.flagQ && this.owner.brState != 0) {
                    this.owner.drawGuideArrow2(graphics, Tools.buttonY, Tools.subX, GameEngine.battleLabels[this.owner.brState]);
                    return;
                }
                return;
            }
            if (this.state == 6) {
                drawTaskListPage(graphics);
                return;
            } else if (this.state == 2 || this.state == 3 || this.state == 4) {
                drawTaskDetail(graphics);
                return;
            } else {
                return;
            }
        }
        drawPathPage(graphics);
    }

    @Override
    public void drawBackground(Graphics graphics, int i, int i2, int i3, int i4, int i5, int i6) {
        graphics.setColor(16637580);
        graphics.fillRect(i2, i3, i4, i5);
        Tools.fillScreen(graphics);
    }

    @Override
    public void drawBackgroundSelected(Graphics graphics, int i, int i2, int i3, int i4, int i5, int i6, ListBox listBox) {
        // Row text depends on state: in 1 the player's task name, in 5 the node name with its
        // (waypointY, waypointZ) pair, in 6 the node name with the text findSkillById returns for
        // waypointX. A row that canSelect accepts is drawn in the highlight color.
        if (this.state == 1) {
            int i7 = Tools.offsetX + i3;
            graphics.setColor(0);
            if (listBox != null && listBox.canSelect(i)) {
                graphics.setColor(16711680);
            }
            graphics.drawString(GameEngine.getPlayer().getTask(i).getName(), i2 + 20, i7, 20);
            return;
        }
        if (this.state == 5) {
            int i8 = Tools.offsetX + i3;
            graphics.setColor(0);
            if (listBox != null && listBox.canSelect(i)) {
                graphics.setColor(16711680);
            }
            graphics.drawString(this.pathNodes[i].name, i2, i8, 20);
            graphics.drawString("(" + Integer.toString(this.pathNodes[i].waypointY) + "," + Integer.toString(this.pathNodes[i].waypointZ) + ")", Tools.buttonW, i8, 20);
            return;
        }
        if (this.state == 6) {
            int i9 = Tools.offsetX + i3;
            graphics.setColor(0);
            if (listBox != null && listBox.canSelect(i)) {
                graphics.setColor(16711680);
            }
            graphics.drawString(this.pathNodes[i].name, i2, i9, 20);
            // No second column when findSkillById returns null.
            String findSkillById = this.owner.findSkillById(this.pathNodes[i].waypointX);
            if (findSkillById != null) {
                graphics.drawString(findSkillById, Tools.buttonW, i9, 20);
            }
        }
    }

    /**
     * Fills the node list the same way as readPathData but for state 6 on tab 1, closes the wait
     * message, and with flagP sets brState to 3 for the guide arrow.
     */
    public void readTaskData(PacketReader packetReader) {
        this.pathNodes = readPathNodes(packetReader);
        this.pathNodeCount = this.pathNodes.length;
        if (this.pathNodeCount > 0) {
            this.goPathList = new ListBox(Tools.titleW, Tools.titleX, Tools.canvasH, Tools.rowSize, Tools.charSpacing, this.pathNodeCount, 20);
            this.goPathList.setRenderer(this);
        } else {
            this.goPathList = null;
        }
        this.state = 6;
        this.tabIndex = 1;
        this.owner.cancelWait();
        if (this.owner.flagP) {
            this.owner.brState = 3;
        }
    }

    /**
     * Dispatches the current event by state. It returns true after travel starts, a task is
     * cancelled, or detail or the list is left at its outermost level; changes that stay inside
     * the menu return false.
     */
    public boolean handleInput() {
        int index;
        // Packets are flushed except while a popup (state 3 or 4) is open; tab hits are checked in
        // every state.
        if (this.state != 4 && this.state != 3) {
            this.owner.flushPackets();
        }
        handleTabClick();
        PlayerData player = GameEngine.getPlayer();
        if (this.state == 1) {
            if (this.taskList != null) {
                // kind 2 opens the row's task in detail, calling sendMoveTo with its id when the
                // task is not done; kind 1 records the row as pendingTaskId and sends (1, row)
                // when a pending task is flagged, and returns true either way.
                Choice handleKey = this.taskList.handleKey(MainCanvas.getInstance().eventCode);
                if (handleKey.kind == 2) {
                    PlayerData player2 = GameEngine.getPlayer();
                    int i = handleKey.index;
                    if (i >= 0 && i < player2.getTaskCount()) {
                        this.state = 2;
                        this.selectedIndex = 0;
                        Task task = player2.getTask(i);
                        if (!task.isDone()) {
                            Tools.debugLog("taskd t req infotask !!!");
                            this.owner.sendMoveTo(task.getId());
                        }
                        this.currentTask = task;
                        if (this.owner.flagQ) {
                            this.owner.brState = 5;
                        }
                    }
                } else if (handleKey.kind == 1) {
                    if (player.hasPendingTask) {
                        player.pendingTaskId = (short) handleKey.index;
                        this.owner.sendByteInt((byte) 1, handleKey.index);
                        return true;
                    }
                    return true;
                }
            } else if (this.owner.hasFlag(262144) || this.owner.hasFlag(131072)) {
                return true;
            }
        } else if (this.state == 2) {
            // Row of taskList, reported as pendingTaskId before travelling; it is not the item
            // index.
            int index2 = this.taskList.getIndex();
            // Until the task data arrives only 262144 is handled: it returns true if detail was
            // opened through showTaskList, else goes back to state 1.
            if (!this.currentTask.isLoaded()) {
                if (this.owner.hasFlag(262144)) {
                    if (this.openedFromList) {
                        this.openedFromList = false;
                        return true;
                    }
                    this.state = 1;
                    return false;
                }
            } else {
                // A touch first selects an item (index 0); touching the already selected item sets
                // index 1, which falls through to travel below. E.g. with selectedIndex 0,
                // touching item 2 selects it without travel; touching item 2 again travels to it.
                if (this.hoveredIndex >= 0) {
                    if (this.selectedIndex != this.hoveredIndex) {
                        this.selectedIndex = this.hoveredIndex;
                        index = 0;
                    } else {
                        index = 1;
                    }
                    this.hoveredIndex = -1;
                } else {
                    index = 0;
                }
                // 131072 opens the two-option popup and enters state 3; in layout mode 0 it sits
                // two item heights above y 415, shifted by the landscape offsets.
                if (this.owner.hasFlag(131072)) {
                    this.state = 3;
                    if (MainCanvas.layoutMode == 0) {
                        int i2 = MainCanvas.isLandscape ? MainCanvas.offsetX : 0;
                        int i3 = i2 + 10;
                        int i4 = ((MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 415) - (MenuPanel.itemHeight * 2);
                        MenuPanel.getInstance().show(i3, i4, new String[]{"\u81ea\u52a8\u5bfb\u8def", "\u53d6\u6d88\u4efb\u52a1"}, false);
                    } else if (MainCanvas.layoutMode == 1) {
                        MenuPanel.getInstance().show(10, 279 - (MenuPanel.itemHeight * 2), new String[]{"\u81ea\u52a8\u5bfb\u8def", "\u53d6\u6d88\u4efb\u52a1"}, false);
                    }
                    if (this.owner.flagQ) {
                        toggleAutoSeek();
                    }
                } else if (this.owner.hasFlag(262144)) {
                    if (this.openedFromList) {
                        this.openedFromList = false;
                        return true;
                    }
                    this.state = 1;
                    if (this.owner.flagQ) {
                        toggleAutoSeek();
                    }
                } else if (this.owner.hasFlag(8192)) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    }
                } else if (this.owner.hasFlag(16384) && this.selectedIndex < this.currentTask.getItemCount() - 1) {
                    this.selectedIndex++;
                }
                // Travel happens only for a second touch on the same item or with flag 65536; the
                // flagQ guide mode is switched off first.
                if (index == 0 && !this.owner.hasFlag(65536)) {
                    return false;
                }
                if (this.owner.flagQ) {
                    toggleAutoSeek();
                }
                PlayerData player3 = GameEngine.getPlayer();
                // A task without items has nothing to travel to.
                if (this.currentTask.getItemCount() == 0) {
                    return false;
                }
                if (player3.hasPendingTask) {
                    player3.pendingTaskId = (short) index2;
                    this.owner.sendByteInt((byte) 1, index2);
                }
                // moveToTarget always runs; routeToMission is added only while the player has an
                // active dialog.
                this.owner.moveToTarget(this.currentTask.getFirstCount(this.selectedIndex), this.currentTask.getSecondCount(this.selectedIndex), this.currentTask.getThirdCount(this.selectedIndex));
                if (GameEngine.getPlayer().getActiveDialog() != null) {
                    this.owner.routeToMission(this.currentTask.getFirstCount(this.selectedIndex), this.currentTask.getSecondCount(this.selectedIndex), this.currentTask.getThirdCount(this.selectedIndex));
                    return true;
                }
                return true;
            }
        } else if (this.state == 3) {
            // Popup option 0 travels: no items returns false, one item travels directly, several
            // open a chooser in state 4. Option 1 calls sendCodeEightyTwo with the task id. kind 1
            // closes the popup back to detail.
            Choice result = MenuPanel.getInstance().getResult(MainCanvas.getInstance().eventCode);
            if (result.kind == 2) {
                // The task comes from taskList's row, not from currentTask.
                Task task2 = player.getTask(this.taskList.getIndex());
                if (result.index == 0 && task2 != null) {
                    GameEngine.getPlayer();
                    int itemCount = task2.getItemCount();
                    if (itemCount != 0) {
                        if (itemCount != 1) {
                            // The chooser is centred from a width of 110 and 30 pixels per item:
                            // on a 240 x 320 screen with 3 items it opens at x 65, y 115.
                            int width = (MainCanvas.screenWidth - 110) >> 1;
                            int itemCount2 = task2.getItemCount();
                            String[] strArr = new String[itemCount2];
                            for (int i5 = 0; i5 < itemCount2; i5++) {
                                strArr[i5] = task2.getItemText(i5);
                            }
                            MenuPanel.getInstance().show(width, (MainCanvas.screenHeight - (itemCount2 * 30)) >> 1, strArr, true);
                            this.state = 4;
                            return false;
                        }
                        this.owner.moveToTarget(task2.getFirstCount(0), task2.getSecondCount(0), task2.getThirdCount(0));
                        if (GameEngine.getPlayer().getActiveDialog() != null) {
                            this.owner.routeToMission(task2.getFirstCount(0), task2.getSecondCount(0), task2.getThirdCount(0));
                            return true;
                        }
                        return true;
                    }
                    return false;
                } else if (result.index == 1 && task2 != null) {
                    GameEngine.getPlayer();
                    this.owner.sendCodeEightyTwo(task2.getId());
                    return true;
                } else {
                    return false;
                }
            } else if (result.kind != 1) {
                return false;
            } else {
                this.state = 2;
                return false;
            }
        } else if (this.state == 4) {
            Choice result2 = MenuPanel.getInstance().getResult(MainCanvas.getInstance().eventCode);
            // kind 2 travels to the chosen item of taskList's task; kind 1 returns to detail.
            if (result2.kind == 2) {
                Task task3 = GameEngine.getPlayer().getTask(this.taskList.getIndex());
                this.owner.moveToTarget(task3.getFirstCount(result2.index), task3.getSecondCount(result2.index), task3.getThirdCount(result2.index));
                if (GameEngine.getPlayer().getActiveDialog() != null) {
                    this.owner.routeToMission(task3.getFirstCount(result2.index), task3.getSecondCount(result2.index), task3.getThirdCount(result2.index));
                    return true;
                }
                return true;
            } else if (result2.kind != 1) {
                return false;
            } else {
                this.state = 2;
                return false;
            }
        } else if (this.state == 5 || this.state == 6) {
            // Confirming a node travels to its waypoint and stores waypointY and waypointZ as the
            // owner's cursor row and column; an index past pathNodes skips travel. Confirm and
            // cancel both switch off the flagP guide mode and return true.
            if (this.goPathList != null) {
                Choice handleKey2 = this.goPathList.handleKey(MainCanvas.getInstance().eventCode);
                if (handleKey2.kind == 2) {
                    Tools.debugLog("task hand  press ok!");
                    if (handleKey2.index < this.pathNodes.length) {
                        this.owner.moveToTarget(this.pathNodes[handleKey2.index].waypointX, this.pathNodes[handleKey2.index].waypointY, this.pathNodes[handleKey2.index].waypointZ);
                        this.owner.cursorRow = this.pathNodes[handleKey2.index].waypointY;
                        this.owner.cursorColumn = this.pathNodes[handleKey2.index].waypointZ;
                        if (GameEngine.getPlayer().getActiveDialog() != null) {
                            this.owner.routeToMission(this.pathNodes[handleKey2.index].waypointX, this.pathNodes[handleKey2.index].waypointY, this.pathNodes[handleKey2.index].waypointZ);
                        }
                    }
                    if (this.owner.flagP) {
                        toggleAutoSeek();
                    }
                    return true;
                } else if (handleKey2.kind == 1) {
                    if (this.owner.flagP) {
                        toggleAutoSeek();
                    }
                    return true;
                } else {
                    return false;
                }
            }
            // With no nodes only 131072 or 262144 return true.
            if (this.owner.hasFlag(131072) || this.owner.hasFlag(262144)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
        return false;
    }
}
