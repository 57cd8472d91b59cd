/*
 * Runs a chest-reward dialog in one of two modes chosen at construction. Mode 0 shows a single
 * reward message and closes when the dialog returns code 1 or 2. Mode 1 shows a 3×3 grid: first
 * closed chests while game.chestIndex is 0, then, once the player opens one, every slot's reward.
 * load registers this object with DialogPanel, which calls drawContent back while draw and update
 * run each frame. selectSlot moves the opened slot into slot 0, and saveSelection copies slot 0
 * into pickedSlot, which the reveal text reads.
 */
package unnamed;

public class ChestWindow implements UiComponent
{
    private int cursor;
    private GameEngine game;
    /**
     * 0 gives the single-reward dialog and 1 the grid; load, update and drawContent all branch on
     * it.
     */
    private int mode;
    /**
     * Copy of slot 0's three values taken by saveSelection. The mode-1 reveal text dereferences
     * it, so saveSelection has to run before chestIndex leaves 0.
     */
    private int[] pickedSlot;
    public String chestName;
    /**
     * Three ints per slot. Index 0 picks how the slot is drawn: 2 and up shows a row of titleImage
     * with an amount, and lower values show the item icon. Index 1 is that amount and index 2 the
     * item count.
     */
    public int[][] slotData;
    public int[] rewardCounts;
    public Item[] rewards;
    public Item reward;
    private int openedIndex;
    private Image iconImage;
    private Image titleImage;
    
    public ChestWindow(final GameEngine game, final int mode) {
        Tools.debugLog("chest   con---");
        this.game = game;
        this.mode = mode;
    }
    
    /**
     * Slot 0 always ends up holding the opened chest's reward and slot data, because saveSelection
     * reads slot 0. For example, openedIndex 4 exchanges rewards[0]/rewards[4] and the three
     * slotData values of both rows. Index 0 needs no swap.
     */
    private void selectSlot(final int openedIndex) {
        this.openedIndex = openedIndex;
        if (openedIndex == 0) {
            return;
        }
        // swap the chosen slot into slot 0
        final int[] savedSlot = { 0, 0, 0 };
        final Item savedReward = this.rewards[openedIndex];
        savedSlot[0] = this.slotData[openedIndex][0];
        savedSlot[1] = this.slotData[openedIndex][1];
        savedSlot[2] = this.slotData[openedIndex][2];
        this.rewards[openedIndex] = this.rewards[0];
        this.slotData[openedIndex][0] = this.slotData[0][0];
        this.slotData[openedIndex][1] = this.slotData[0][1];
        this.slotData[openedIndex][2] = this.slotData[0][2];
        this.rewards[0] = savedReward;
        this.slotData[0][0] = savedSlot[0];
        this.slotData[0][1] = savedSlot[1];
        this.slotData[0][2] = savedSlot[2];
    }
    
    private boolean canOpen() {
        final Choice result = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
        // Mode 0 closes on either dialog result code 1 or 2.
        return result.code == 2 || result.code == 1;
    }
    
    private boolean updateInput() {
        int offsetX = InteractHandler.originX;
        final int stepX = InteractHandler.stepX;
        final int textWidth = InteractHandler.textWidth;
        int gridY;
        int rowStep;
        // The grid's top edge and row step depend on layoutMode, and landscape mode 0 is shifted
        // down by offsetY. drawContent uses the same numbers, and they must stay equal so touches
        // land on the drawn slots.
        if (MainCanvas.layoutMode == 0) {
            gridY = (MainCanvas.isLandscape ? (MainCanvas.offsetY + 150) : 150);
            rowStep = 70;
        }
        else if (MainCanvas.layoutMode == 1) {
            gridY = 98;
            rowStep = 50;
        }
        else {
            gridY = 150;
            rowStep = 70;
        }
        if (this.game.chestIndex == 0) {
            final Choice result = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
            boolean opened = false;
            // Touching a slot moves the cursor to it, and touching the slot the cursor is already
            // on opens it.
            for (int i = 0; i < 9; ++i) {
                if (this.game.isInRange(offsetX + i % 3 * stepX, gridY + i / 3 * rowStep, SlotFrame.width, SlotFrame.width, false)) {
                    if (this.cursor != i) {
                        this.cursor = i;
                    }
                    else {
                        opened = true;
                    }
                }
            }
            // Keys move the cursor with wrap-around. Flag 8192 steps back and 16384 steps forward
            // through 0..8, wrapping 0 to 8 and 8 to 0. Flags 4096 and 32768 move a whole row
            // within the same column, e.g. cursor 1 with 4096 becomes 7 and cursor 7 with 32768
            // becomes 1.
            if (this.game.hasFlag(8192)) {
                if (this.cursor > 0) {
                    --this.cursor;
                }
                else {
                    this.cursor = 8;
                }
            }
            else if (this.game.hasFlag(16384)) {
                if (this.cursor < 8) {
                    ++this.cursor;
                }
                else {
                    this.cursor = 0;
                }
            }
            else if (this.game.hasFlag(4096)) {
                if (this.cursor >= 3) {
                    this.cursor -= 3;
                }
                else {
                    this.cursor += 6;
                }
            }
            else if (this.game.hasFlag(32768)) {
                if (this.cursor <= 5) {
                    this.cursor += 3;
                }
                else {
                    this.cursor -= 6;
                }
            }
            // Opening moves the chosen slot into slot 0 and sets chestIndex to 1, which switches
            // both input and drawing to the reveal phase. It also notifies the server and sets a
            // player field.
            if (opened || result.code == 2) {
                this.selectSlot(this.cursor);
                this.game.chestIndex = 1;
                this.game.sendLeaveScene();
                GameEngine.getPlayer().skillRowHeight = true;
            }
            else if (this.game.hasFlag(262144) || this.game.isInRange(160, 239, 48, 16, false)) {
                GameEngine.getPlayer().closeButtonX = true;
                return true;
            }
        }
        else {
            // In the reveal phase the cursor still moves by touch and keys so each reward can be
            // inspected, but touching a slot opens nothing.
            final Choice result = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
            for (int j = 0; j < 9; ++j) {
                if (this.game.isInRange(offsetX + j % 3 * stepX, gridY + j / 3 * rowStep, SlotFrame.width, SlotFrame.width, false) && this.cursor != j) {
                    this.cursor = j;
                }
            }
            if (this.game.hasFlag(8192)) {
                if (this.cursor > 0) {
                    --this.cursor;
                }
                else {
                    this.cursor = 8;
                }
            }
            else if (this.game.hasFlag(16384)) {
                if (this.cursor < 8) {
                    ++this.cursor;
                }
                else {
                    this.cursor = 0;
                }
            }
            else if (this.game.hasFlag(4096)) {
                if (this.cursor >= 3) {
                    this.cursor -= 3;
                }
                else {
                    this.cursor += 6;
                }
            }
            else if (this.game.hasFlag(32768)) {
                if (this.cursor <= 5) {
                    this.cursor += 3;
                }
                else {
                    this.cursor -= 6;
                }
            }
            // Closing clears the chest data when the player's panelX is 0; otherwise it only marks
            // chestIndex as -1.
            if (result.code == 2 || result.code == 1) {
                if (GameEngine.getPlayer().panelX == 0) {
                    this.game.clearChestData();
                }
                else {
                    this.game.chestIndex = -1;
                }
                return true;
            }
        }
        // False keeps the window open for another frame.
        return false;
    }
    
    @Override
    public int drawContent(final Graphics graphics, final int x, final int y) {
        // Mode 0 shows one reward: a wrapped message with chestName, and the reward icon plus its
        // name in the slot at the origin.
        if (this.mode == 0) {
            final int originX = InteractHandler.originX;
            final int stepX = InteractHandler.stepX;
            final int originY = InteractHandler.originY;
            final int textX = x + 10;
            final int textWidth = InteractHandler.textWidth;
            final int textOffsetY = InteractHandler.textOffsetY;
            graphics.setColor(0);
            String countText;
            // The count suffix appears only above 1: a count of 3 appends a suffix with 3, and a
            // count of 1 appends nothing.
            if (this.game.chestItems[1] > 1) {
                countText = "\u00d7" + this.game.chestItems[1];
            }
            else {
                countText = "";
            }
            Tools.drawWrappedText(graphics, "\u606d\u559c\u4f60\u83b7\u5f97\u4e86[" + this.chestName + countText + "]\uff0c\u8bf7\u6253\u5f00\u80cc\u5305\u67e5\u770b\u83b7\u5f97\u7684\u5b9d\u7269\u3002", textX, y, textWidth, 0, 16711680, Tools.rowSize);
            SlotFrame.drawCursorFrame(graphics, originX, originY);
            if (this.reward != null && this.reward.icon != null) {
                Tools.drawImageClipped(graphics, this.reward.icon, 0, 0, 28, 28, originX + SlotFrame.iconOffsetX, originY + SlotFrame.iconOffsetY);
            }
            graphics.setColor(0);
            graphics.drawString(String.valueOf(this.chestName) + countText, originX + 82, originY + 17, 20);
        }
        else {
            final int originX = InteractHandler.originX;
            final int stepX = InteractHandler.stepX;
            int gridY;
            int rowStep;
            if (MainCanvas.layoutMode == 0) {
                gridY = (MainCanvas.isLandscape ? (MainCanvas.offsetY + 150) : 150);
                rowStep = 70;
            }
            else if (MainCanvas.layoutMode == 1) {
                gridY = 98;
                rowStep = 50;
            }
            else {
                gridY = 150;
                rowStep = 70;
            }
            final int textX = x + 10;
            final int textWidth = InteractHandler.textWidth;
            String countText = "";
            int textY = y + 5;
            graphics.setColor(0);
            if (this.game.chestIndex == 0) {
                Tools.drawPlainText(graphics, "\u70b9\u51fb\u6253\u5f00\u9009\u4e2d\u7684\u5b9d\u7bb1", textX, textY, textWidth, 0, Tools.rowSize);
            }
            else if (this.pickedSlot[0] != 1) {
                Tools.drawWrappedText(graphics, "\u606d\u559c\u4f60\u83b7\u5f97\u4e86[" + this.pickedSlot[1] + this.chestName + "]!", textX, textY, textWidth, 0, 16711680, Tools.rowSize);
            }
            else {
                if (this.pickedSlot[2] > 0) {
                    countText = "\u00d7" + this.pickedSlot[2];
                }
                Tools.drawWrappedText(graphics, "\u606d\u559c\u4f60\u83b7\u5f97\u4e86[" + this.chestName + countText + "]!", textX, textY, textWidth, 0, 16711680, Tools.rowSize);
            }
            for (int i = 0; i < this.rewards.length; ++i) {
                // Slot i sits in column i%3 and row i/3; e.g. i=5 is column 2, row 1, drawn at
                // originX+2*stepX and gridY+rowStep.
                final int slotX = originX + i % 3 * stepX;
                final int slotY = gridY + i / 3 * rowStep;
                SlotFrame.drawSlot(graphics, slotX, slotY);
                if (this.cursor == i) {
                    SlotFrame.drawCursorFrame(graphics, slotX, slotY);
                }
                if (this.game.chestIndex == 0) {
                    Tools.drawImageClipped(graphics, this.iconImage, 0, 0, 22, 22, slotX + SlotFrame.iconOffsetX, slotY + SlotFrame.iconOffsetY);
                }
                else {
                    // The cursor slot's label goes to the right of the third column, at a height
                    // fixed per layoutMode.
                    final int labelX = originX + 20 + stepX * 2 + SlotFrame.width;
                    int labelY;
                    if (MainCanvas.layoutMode == 0) {
                        labelY = 330;
                    }
                    else if (MainCanvas.layoutMode == 1) {
                        labelY = 210;
                    }
                    else {
                        labelY = 330;
                    }
                    if (this.slotData[i][0] >= 2) {
                        // titleImage is a strip of 25×13 rows, and kind k uses row k-2; e.g. kind
                        // 4 copies from source y 26. The row is centred in the slot.
                        Tools.drawImageClipped(graphics, this.titleImage, 0, (this.slotData[i][0] - 2) * 13, 25, 13, slotX + (SlotFrame.width - 25) / 2, slotY + (SlotFrame.height - 13) / 2);
                        if (this.cursor == i) {
                            String unitText = "";
                            // Only kinds 2, 3 and 4 get a unit word after the amount; any higher
                            // kind shows the amount alone.
                            switch (this.slotData[i][0]) {
                                case 2: {
                                    unitText = "\u7ecf\u9a8c";
                                    break;
                                }
                                case 3: {
                                    unitText = "\u6f5c\u80fd";
                                    break;
                                }
                                case 4: {
                                    unitText = "\u9053\u884c";
                                    break;
                                }
                            }
                            graphics.setColor(0);
                            graphics.drawString(String.valueOf(this.slotData[i][1]) + unitText, labelX, labelY, 20);
                        }
                    }
                    else if (this.rewards[i] != null && this.rewards[i].icon != null) {
                        Tools.drawImageClipped(graphics, this.rewards[i].icon, 0, 0, 28, 28, slotX + SlotFrame.iconOffsetX, slotY + SlotFrame.iconOffsetY);
                        // The small count badge is drawn only for stacks larger than one.
                        if (this.slotData[i][2] > 1) {
                            GameEngine.drawSmallNumber(graphics, 0, slotX + SlotFrame.countOffsetX, slotY + 1, this.slotData[i][2]);
                        }
                        if (this.cursor == i) {
                            graphics.setColor(0);
                            countText = "";
                            if (this.slotData[i][2] > 1) {
                                countText = "\u00d7" + this.slotData[i][2];
                            }
                            graphics.drawString(String.valueOf(this.rewards[i].template.name) + countText, labelX, labelY, 20);
                        }
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * This overload draws nothing and reports 0.
     */
    @Override
    public int drawContent(final Graphics graphics, final int x, final int y, final int option) {
        return 0;
    }
    
    public void load() {
        // Only mode 1 loads the closed-chest icon and the text strip used by the grid; release
        // drops both.
        if (this.mode == 1) {
            this.iconImage = Tools.loadImage("/res/pic/chest_icon.png");
            this.titleImage = Tools.loadImage("/res/pic/chest_txt.png");
            DialogPanel.getInstance().showOptions("\u6bcf\u65e5\u5b9d\u7bb1", null, null, this);
        }
        else {
            DialogPanel.getInstance().showOptions("\u65b0\u624b\u5b9d\u7bb1", null, null, this);
        }
    }
    
    public void draw(final Graphics graphics) {
        DialogPanel.getInstance().draw(graphics);
    }
    
    public void release() {
        this.iconImage = null;
        this.titleImage = null;
    }
    
    public void saveSelection() {
        this.pickedSlot = new int[] { this.slotData[0][0], this.slotData[0][1], this.slotData[0][2] };
    }
    
    public boolean update() {
        // Returns true when the window should close.
        if (this.mode == 0) {
            return this.canOpen();
        }
        return this.updateInput();
    }
}
