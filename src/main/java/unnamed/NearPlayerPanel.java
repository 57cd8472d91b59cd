/*
 * Shows the list of nearby players the server sends and lets the player act on one entry. load
 * parses the packet into entries and builds a ListBox that calls back into this class for each
 * row. handleInput then runs in mode 0 for the list and mode 1 for an eight-action MenuPanel
 * popup. Each action sends a request with the chosen player's id to the GameEngine owner. draw
 * paints the frame, two column headers, the list and, in mode 1, the popup.
 */
package unnamed;

public class NearPlayerPanel implements ListItemRenderer {
    private GameEngine owner;
    private NearbyEntry[] entries;
    private int selectedIndex;
    private int itemCount;
    /**
     * 0 while the list takes input, 1 while the action popup is open.
     */
    private byte mode;
    public ListBox listBox;
    /**
     * 1 sends one request on confirm, 2 only records the chosen row, and anything else opens the
     * action popup.
     */
    private int actionType;

    public NearPlayerPanel(GameEngine owner) {
        this.owner = owner;
        mode = 0;
        actionType = 0;
    }

    public void setActionType(int type) {
        actionType = type;
    }

    public void draw(Graphics g) {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.drawDialogFrame(g, "附近玩家", "确定", "返回");
        owner.drawInfoBox(g,
                Tools.subY,
                Tools.buttonX,
                "玩家名称",
                20);
        owner.drawInfoBox(g,
                Tools.buttonW,
                Tools.buttonX,
                "玩家等级",
                20);
        if (listBox != null) {
            listBox.draw(g);
        }
        MainCanvas.sendInitPacket(g);
        if (mode == 1) {
            MenuPanel.getInstance().draw(g);
        }
    }


    /**
     * Reads a count byte, then for each player an int id, a string and a short level. The old list
     * is dropped first, so with a count of 0 no ListBox exists and selectedIndex stays -1. The
     * Tools values fill the ListBox x, y, width, row height and row count slots in that order.
     */
    public void load(PacketReader buffer) {
        entries = null;
        itemCount = buffer.readByte();
        entries = new NearbyEntry[itemCount];
        for (int loopIndex = 0; loopIndex < itemCount; loopIndex++) {
            int playerId = buffer.readInt();
            String playerName = buffer.readString();
            entries[loopIndex] = new NearbyEntry(playerId, playerName);
            entries[loopIndex].level = buffer.readShort();
        }
        selectedIndex = -1;
        listBox = null;
        if (itemCount > 0) {
            selectedIndex = 0;
            listBox = new ListBox(Tools.titleY,
                    Tools.titleX,
                    Tools.canvasW,
                    Tools.rowSize,
                    Tools.charSpacing,
                    entries.length, 20);
            listBox.setRendererStyle(this);
        }
    }

    /**
     * Returns true once a choice has been acted on or backed out of, and false while the panel
     * keeps waiting; opening the popup and closing it back to the list both return false.
     */
    public boolean handleInput() {
        Choice choice;
        int index;

        boolean result = true;
        if (mode == 0) {
            owner.flushPackets();
            if (listBox != null) {
                choice = listBox.handleKey(MainCanvas.getInstance().eventCode);
                if (choice.type == 2) {
                    if (actionType == 1) {
                        owner.sendSetCountTwo(entries[choice.value].playerId);
                        return result;
                    } else if (actionType == 2) {
                        selectedIndex = choice.value;
                        return result;
                    } else {
                        selectedIndex = choice.value;
                        mode = 1;
                        // Places the popup beside the chosen row: visible row 2 gives 2 * 32 + 70
                        // = 134.
                        index = listBox.getRelativeIndex() * 32 + 70;

                        String[] list = new String[] {"切磋武功", "战斗PK", "安全交易", "邀请组队", "请求加入", "加为好友", "发送信件", "信息查询"};
                        MenuPanel.getInstance().showMenu(100, index, list, true);
                    }
                } else if (choice.type == 1) {
                    selectedIndex = -1;
                    return result;
                }
            } else if (owner.hasFlag(262144) ||
                    owner.hasFlag(131072)) {
                // With an empty list, either owner flag ends the panel with no selection.
                Tools.debugLog("NearPlayer return true");
                selectedIndex = -1;
                return result;
            }
        } else if (mode == 1) {
            choice = MenuPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
            if (choice.type == 2) {
                // Popup values 0 to 7 follow the order of the labels passed to showMenu, and each
                // sends the selected player's id.
                int val = choice.value;
                if (val == 0) {
                    owner.sendPairCommandD(1, entries[selectedIndex].playerId);
                }
                else if (val == 1) {
                    owner.sendDropItem(entries[selectedIndex].playerId);
                }
                else if (val == 2) {
                    owner.sendSetValue(entries[selectedIndex].playerId);
                }
                else if (val == 3) {
                    owner.sendTradeItem(entries[selectedIndex].playerId);
                } else if (val == 4) {
                    owner.sendUseSkill(entries[selectedIndex].playerId);
                } else if (val == 5) {
                    owner.sendValue(entries[selectedIndex].playerId);
                } else if (val == 6) {
                    owner.sendNpcTalk(entries[selectedIndex].playerId,
                            entries[selectedIndex].id);
                } else if (val == 7) {
                    owner.sendCommand(4, entries[selectedIndex].playerId);
                }
                return result;
            } else if (choice.type == 1) {
                // Back from the popup returns to the list without clearing selectedIndex.
                mode = 0;
            }
        }
        result = false;
        return result;
    }

    @Override
    public void drawItemSelected(Graphics g,
                                 int index,
                                 int listX,
                                 int listY,
                                 int listWidth,
                                 int rowHeight,
                                 int listHeight,
                                 ListBox currentList) {
    }

    @Override
    public void drawItem(Graphics g,
                         int index,
                         int listX,
                         int listY,
                         int listWidth,
                         int rowHeight,
                         int listHeight) {
        // Only the pressed row gets the small frame instead of the filled background.
        MainCanvas.drawSmallFrame(g, listX, listY, listWidth);
    }

    @Override
    public Choice getKeyResult() {
        return null;
    }

    @Override
    public void drawBackground(Graphics g,
                               int index,
                               int listX,
                               int listY,
                               int listWidth,
                               int rowHeight,
                               int listHeight) {
        // Every other row is filled with a fixed colour over its full width and height.
        g.setColor(16637580);
        g.fillRect(listX, listY, listWidth, rowHeight);
    }

    @Override
    public void drawBackgroundSelected(Graphics g,
                                       int index,
                                       int listX,
                                       int listY,
                                       int listWidth,
                                       int rowHeight,
                                       int listHeight,
                                       ListBox currentList) {
        // Text is black unless the list's canSelect allows the row, and ListBox returns false for
        // every index.
        g.setColor(0x000000);

        if (currentList != null && currentList.canSelect(index)) {
            g.setColor(0xff0000);
        }


        int scaledX = listX + (10);
        int textY = (Tools.offsetX + listY);
        // The id field is drawn as the row's text, 10 pixels in. The level sits at Tools.buttonW,
        // the same x as the level header in draw.
        g.drawString(entries[index].id, scaledX, textY, 20);
        g.drawString(Integer.toString(entries[index].level), Tools.buttonW, textY, 20);
    }

}
