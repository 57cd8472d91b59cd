/*
 * GameEngine decodes item records from a PacketReader into Item objects and builds small outgoing
 * messages. Each message is written into the static sendBuffer and handed to the static connection
 * as a packet code plus a byte length. Menu actions are routed to those senders. The class also
 * draws a few overlays: hint sprites, face icons, a guide arrow and a centered label. Every sender
 * shares sendBuffer, so each message must be fully written and passed to onSubPacket before the
 * next sender overwrites it. The connection and player must be set before any method runs, and
 * images and widgets are loaded on first draw and then kept in fields.
 */
package unnamed;

public class GameEngine {
    /**
     * Every sender and the flag, touch and visibility helpers go through this static reference, so
     * it must be assigned before any of them is called.
     */
    public static MainCanvas connection;
    public static int gameState;

    public static int reset;
    public static int maxState;
    public static boolean made;
    /**
     * Shared scratch buffer for all outgoing messages; sendBatchPositions writes 17 bytes and the
     * text senders write 4 plus twice the text length. It is never allocated in this class.
     */
    public static byte[] sendBuffer;
    public static Image bigDigitSheet;
    public static PlayerData player;
    public PathFinder chatWindow;
    public boolean dirty;
    private Image faceImage;
    private Image arrowImage2;
    public int itemCount;

    public static int boxWidth = 368 + 2;
    public static int hudY = 374 + 37 + 2;
    public static int altHudY = 374 + 37 + 2;
    public static int bagPanelX = 300;
    public static int bagPanelY = 374 + 37 + 2;
    public static int CODE_RETRY = 130;
    public static int CODE_SWITCH = 134;
    public static int zeroOffset = 0;
    public static int btnTradeX = 194;
    public static int btnRankX = 530;
    public static int btnSettingX = 413;
    public static int CODE_BANG = 413;
    public static int bottomBarY = 693 + 37 + 7;
    public static int btnHelpX = 194;
    public static int altScreenWidth = 694 + 37 + 6;
    public static int arrowY = 32 + 100 - 2;
    public static int clientVersion = 694 + 37 + 6;
    public static int footerHeight = 32 + 100 - 2;
    public static int bannerWidth = 694 + 37 + 6;
    public static int altScreenHeight = 694 + 37 + 6;
    public static int bannerOffset = 32 + 100 - 2;
    static int cellWidth = 98 + 2;
    static int cellHeight = 98 + 2;
    static int hudHeight = 71;
    static int cellWidth2 = 176 + 2;
    static int buttonX = 72 + 3;
    static int buttonY = 96 + 2;
    /**
     * Indexed by badge bucket 0 to 3 in initBadges, so it needs at least four names.
     */
    static final String[] badgeNames;

    /**
     * Cleared only by sendToggle(true); nothing here sets it back to true.
     */
    private boolean awaitingReply;

    private String pendingText;

    public Image arrowImage;

    public Image botArrowImage;

    public Image botChatImage;

    public Image bagImage;

    public Image badgeImage;

    public Widget chestPanel;

    private TeamPanel bagPanel;

    /**
     * One slot per CoinSprite.frameRate, created lazily in drawHints and set back to null when the
     * hint phase ends.
     */
    private CoinSprite[] hintPanels;

    public Camera mapView;
    public ChestWindow battleScene;
    public InteractHandler interactHandler;

    public PetShowPanel arenaView;

    public InputHandler chatPanel2;

    public Image cursorImage;
    public Image background;

    public Image btMenuImage4;

    public Image[] frames;

    public byte[] fileBuffer;

    public final int screenId;

    /**
     * One entry per Screen.equipSlots position, holding the badge height derived from refineLevel,
     * or 0 when that slot has no refined item.
     */
    public int[] badgeHeights;

    public boolean enabled;
    public boolean visible;
    public boolean waiting;

    short[][] slotPositions;
    /**
     * Read by initBadges after countBuckets, which decides which of the four badge sprites are
     * created.
     */
    public int[] badgeCounts;
    public int count;

    /**
     * Set only by setCell, together with cellX and cellY.
     */
    private int cellIndex;
    private int cellX;
    private int cellY;

    public Widget[] badgeSprites;

    /**
     * Written by setTeamSize.
     */
    public int cooldown;

    /**
     * Together with the next two arrays, these are the lookup lists used by getTierOf.
     */
    short[] tierOneIds;
    short[] tierTwoIds;
    short[] tierThreeIds;


    // The fields read after the type byte depend on the item type.
    public void parseItem(Item item, PacketReader dst) {
        // A null item returns before any read, so the reader is not advanced past this record.
        if (item == null) {
            return;
        }
        // Only a byte of exactly 1 marks the item bound; any other value leaves it unbound.
        item.bound = dst.readByte() == 1;
        item.type = dst.readByte();
        // Any type below 6 takes this layout, with a single power short.
        if (item.type < 6) {
            item.grade = dst.readByte();
            item.power = dst.readShort();
            item.level = dst.readByte();
            item.durability = dst.readByte();
            item.refineLevel = dst.readByte();
            item.count = dst.readByte();
            item.slotCount = dst.readByte();
            item.price = dst.readShort();
            // The count is a signed byte, so a wire value above 127 arrives negative and the loop
            // reads no attributes.
            byte attrCount = dst.readByte();
            item.clearAttributes();
            for (byte j = 0; j < attrCount; ++j) {
                item.addAttribute(dst.readByte(), dst.readShort());
            }
            byte socketCount = dst.readByte();
            // Each socket is a byte and a short; the total socketCount is passed along with every
            // index.
            if (socketCount > 0) {
                for (int i = 0; i < socketCount; ++i) {
                    item.setSocket(socketCount, i, dst.readByte(), dst.readShort());
                }
            }
            item.value = dst.readShort();
        } else if (item.type < 9) {
            item.grade = dst.readByte();
            item.minPower = dst.readShort();
            item.defense = dst.readShort();
            item.speed = dst.readShort();
            item.level = dst.readByte();
            item.durability = dst.readByte();
            item.refineLevel = dst.readByte();
            item.count = dst.readByte();
            item.slotCount = dst.readByte();
            item.price = dst.readShort();
            byte attrCount = dst.readByte();
            item.clearAttributes();
            for (byte j = 0; j < attrCount; ++j) {
                item.addAttribute(dst.readByte(), dst.readShort());
            }
            byte socketCount = dst.readByte();
            if (socketCount > 0) {
                for (int i = 0; i < socketCount; ++i) {
                    item.setSocket(socketCount, i, dst.readByte(), dst.readShort());
                }
            }
            item.value = dst.readShort();
        } else if (item.type == 9) {
            item.grade = dst.readByte();
            item.minPower = dst.readShort();
            item.maxPower = dst.readShort();
            item.level = dst.readByte();
            item.durability = dst.readByte();
            item.refineLevel = dst.readByte();
            item.count = dst.readByte();
            item.slotCount = dst.readByte();
            item.price = dst.readShort();
            byte attrCount = dst.readByte();
            item.clearAttributes();
            for (byte j = 0; j < attrCount; ++j) {
                item.addAttribute(dst.readByte(), dst.readShort());
            }
            byte socketCount = dst.readByte();
            if (socketCount > 0) {
                for (int i = 0; i < socketCount; ++i) {
                    item.setSocket(socketCount, i, dst.readByte(), dst.readShort());
                }
            }
            item.value = dst.readShort();
        } else if (item.type < 13) {
            item.grade = dst.readByte();
            short s = dst.readShort();
            if (item.type == 10) {
                item.speed = s;
            } else if (item.type == 11) {
                item.defense = s;
            } else {
                item.power = s;
            }
            // Level is read unsigned here, giving 0 to 255, while the other branches read it as a
            // signed byte.
            item.level = (short) dst.readUnsignedByte();
            item.durability = dst.readByte();
            item.refineLevel = dst.readByte();
            item.count = dst.readByte();
            // This branch has no slotCount, price or trailing value. Only type 11 reads a string
            // after the sockets.
            byte attrCount = dst.readByte();
            item.clearAttributes();
            for (byte j = 0; j < attrCount; ++j) {
                item.addAttribute(dst.readByte(), dst.readShort());
            }
            byte socketCount = dst.readByte();
            if (socketCount > 0) {
                for (int i = 0; i < socketCount; ++i) {
                    item.setSocket(socketCount, i, dst.readByte(), dst.readShort());
                }
            }

            if (item.type == 11) {
                item.description = dst.readString();
            }
        } else if (item.type == 13) {
            // Type 13 holds one attribute: the first byte is its id and the short its amount. With
            // a count of 0 or less the short is still consumed, but the attribute list stays
            // empty.
            byte attrCount = dst.readByte();
            short s = dst.readShort();
            item.clearAttributes();
            if (attrCount > 0) {
                item.addAttribute(attrCount, s);
            }
            item.grade = dst.readByte();
            item.count = dst.readByte();
        } else if (item.type == 15) {
            item.grade = dst.readByte();
            item.value = dst.readInt();
        } else if (item.type != 16 && item.type != 14) {
            if (item.type == 17) {
                item.grade = dst.readByte();
                item.value = dst.readInt();
            } else if (item.type != 18) {
                if (item.type == 19) {
                    item.value = dst.readInt();
                    item.count = dst.readByte();
                    item.description = dst.readString();
                } else if (item.type != 20 && item.type != 21) {
                    if (item.type == 22) {
                        item.grade = dst.readByte();
                        item.minPower = dst.readShort();
                        item.maxPower = dst.readShort();
                        item.level = dst.readByte();
                        item.refineLevel = dst.readByte();
                        item.count = dst.readByte();
                        // Type 22 stores three attribute groups, and each group's count is kept on
                        // the item. All three groups append to the same attribute list, which was
                        // cleared once before the first group.
                        item.primaryCount = dst.readByte();
                        item.clearAttributes();
                        for (byte j = 0; j < item.primaryCount; ++j) {
                            item.addAttribute(dst.readByte(), dst.readShort());
                        }

                        item.secondaryCount = dst.readByte();
                        for (byte j = 0; j < item.secondaryCount; ++j) {
                            item.addAttribute(dst.readByte(), dst.readShort());
                        }

                        item.tertiaryCount = dst.readByte();
                        for (byte j = 0; j < item.tertiaryCount; ++j) {
                            item.addAttribute(dst.readByte(), dst.readShort());
                        }

                        item.value = dst.readShort();
                    }
                } else {
                    item.count = dst.readByte();
                }
            }
        } else {
            item.kind = dst.readByte();
            item.defense = dst.readShort();
            item.speed = dst.readShort();
            item.count = dst.readByte();
        }

        // Marked loaded for every non-null item, including types whose record has no payload after
        // the type byte.
        item.loaded = true;
    }


    /**
     * Sends code 154 with a single byte, 1 or 0. Only the true case clears awaitingReply.
     */
    public void sendToggle(boolean isFirst) {
        if (isFirst) {
            awaitingReply = false;
        }
        sendBuffer[0] = (byte) (isFirst ? 1 : 0);
        connection.onSubPacket(154, sendBuffer, 1);

    }

    /**
     * Both arrays must hold at least five entries. Bucket i sends counts[i] requests and then
     * extraCounts[i] queries, before moving to the next bucket.
     */
    public void applyCounts(int[] counts, int[] extraCounts) {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < counts[i]; j++) {
                // Request ids are not in bucket order: bucket 0 sends 2, bucket 1 sends 1, and
                // buckets 2 to 4 send 3 to 5. For example, counts {0,2,0,0,0} calls sendRequest(1)
                // twice.
                if (i == 0) {
                    sendRequest(2);
                } else if (i == 1) {
                    sendRequest(1);
                } else if (i == 2) {
                    sendRequest(3);
                } else if (i == 3) {
                    sendRequest(4);
                } else if (i == 4) {
                    sendRequest(5);
                }
            }
            for (int j = 0; j < extraCounts[i]; j++) {
                // Query ids are always the bucket index plus one.
                sendQuery(i + 1);
            }
        }
    }

    /**
     * Uses the given array, indexed by equip-slot id, when one is passed; otherwise it reads the
     * player's equipped items.
     */
    public void initBadges(Item[] banner) {
        // Rebuilt on every call, so heights from an earlier call are never kept.
        badgeHeights = new int[Screen.equipSlots.length];
        boolean hasBadge = false;
        for (int i = 0; i < Screen.equipSlots.length; i++) {
            Item item;
            if (banner != null) {
                item = banner[Screen.equipSlots[i]];
            } else {
                item = getPlayer().getEquipped(Screen.equipSlots[i]);
            }
            if (item != null && item.refineLevel > 0) {
                // Height is half the refine level rounded up: levels 1 and 2 give 1, level 3 gives
                // 2 and level 5 gives 3.
                badgeHeights[i] = (item.refineLevel + 1) / 2;
                hasBadge = true;
            }
        }
        countBuckets();
        // badgeSprites is replaced only when some item is refined; otherwise the array from an
        // earlier call stays as it was.
        if (hasBadge) {
            badgeSprites = new Widget[4];
            for (int i = 0; i < badgeSprites.length; i++) {
                // A bucket with a zero count leaves a null entry, so drawing code must skip nulls.
                if (badgeCounts[i] > 0) {
                    badgeSprites[i] = new Widget();
                    badgeSprites[i].load(badgeNames[i], "eqpIconEff");
                    badgeSprites[i].setAction(0);
                    badgeSprites[i].setLooping(true);
                }
            }
        }
    }

    /**
     * True when any bit of param is set in the connection's eventCode. For example, eventCode 6
     * and param 4 give true.
     */
    public boolean hasFlag(int param) {
        return (connection.eventCode & param) != 0;
    }

    public boolean isWithinRadius(int cx, int cy, int x, int y) {
        // Compares the squared distance, so the test is a strict radius of 5. An offset of (3,4)
        // gives 25 and returns false.
        int dist = (cx - x) * (cx - x) + (cy - y) * (cy - y);
        return dist < 25;
    }

    public boolean isInRange(int x, int y, int width, int height, boolean isClick) {
        return connection.isTouchInside(x, y, width, height, isClick);
    }

    /**
     * Returns true only for actions 7, 8 and 9. Actions 1 to 5 and 13 read param, as does action
     * 10 when param is not null, so those need a non-null param.
     */
    public boolean handleMenuAction(int action, Choice param) {
        boolean pageEnd = false;
        switch (action) {
            case 0:
                // Action 0 only shows a confirmation through bagPanel and sends nothing.
                bagPanel.showMessage("\u786e\u8ba4\u8981\u79bb\u5f00\u961f\u4f0d\u5417?");
                break;
            case 1:
                sendEquipItem(param.value);
                break;
            case 2:
                sendShopSell(param.value);
                break;
            case 3:
                sendCommand(5, param.value);
                break;
            case 4:
                sendValue(param.value);
                break;
            case 5:
                sendPosition(param.value, param.index);
                break;
            case 7:
                sendConfirm();
                pageEnd = true;
                break;
            case 8:
                sendEnd();
                pageEnd = true;
                break;
            case 9:
                // When the player has a team the message is added, and sendPass is called either
                // way.
                if (player.hasTeam()) {
                    addText("\u4e0d\u80fd\u521b\u5efa\u961f\u4f0d");
                }
                sendPass();
                pageEnd = true;
                break;
            case 10:
                // A null param selects the flag path and opens a waiting dialog; otherwise the
                // value is sent as a trade item.
                if (param == null) {
                    sendSetFlag(1);
                    openDialog("\u8bf7\u7a0d\u5019...");
                } else {
                    sendTradeItem(param.value);
                }
                break;
            case 11:
                sendChatTarget(1);
                openDialog("\u8bf7\u7a0d\u5019...");
                break;
            case 12:
                sendUndo();
                openDialog("\u8bf7\u7a0d\u5019...");
                break;
            case 13:
                sendUseSkill(param.value);
                break;
            default:
                break;
        }
        return pageEnd;
    }

    public void sendSlotChoice(int slot) {
        // The slot is written as a 2-byte short at offset 0 and sent with code 99.
        Tools.writeShort(sendBuffer, 0, slot);
        connection.onSubPacket(99, sendBuffer, 2);
    }

    /**
     * On a miss, a placeholder ItemDef is registered before the definition is requested. Later
     * calls for the same code then return that placeholder, as long as the manager finds it,
     * without asking again.
     */
    public ItemDef getOrCreateEntry(int code) {
        ItemDef entry = ItemManager.getInstance().getItem(code);
        if (entry == null) {
            entry = new ItemDef(code);
            ItemManager.getInstance().addItem(entry);
            requestItemDef(code);
        }
        return entry;
    }

    public void setFlags(int flags) {
        connection.eventCode = flags;
    }

    public int getTierOf(int id) {
        // Checks tierOneIds first, then tierTwoIds, then tierThreeIds, and returns 2, 5 or 4 for
        // the first list that contains the id. An id in none of them gives 3.
        return containsValue(id, tierOneIds) ? 2 : (containsValue(id, tierTwoIds) ? 5 : (containsValue(id, tierThreeIds) ? 4 : 3));
    }

    public void sendLeaveTeam() {
        connection.onSubPacket(117, sendBuffer, 0);
    }

    public void setTeamSize(int n) {
        this.cooldown = n;
    }

    public void sendDisband() {
        connection.onSubPacket(121, sendBuffer, 0);
    }

    public void sendKick(int uid) {
        // Code 25 with subcommand 13; the uid is cut to its low byte.
        sendBuffer[0] = 13;
        sendBuffer[1] = (byte) uid;
        connection.onSubPacket(25, sendBuffer, 2);
    }

    public void sendRefresh2() {
        connection.onSubPacket(134, null, 0);
    }

    public void sendSetRole(int val) {
        // Code 15 with subcommand 4; the value is cut to one byte.
        sendBuffer[0] = 4;
        sendBuffer[1] = (byte) val;
        connection.onSubPacket(15, sendBuffer, 2);
    }

    public void sendRequestMode3() {
        // The code 53 family picks its action with the first byte: 3, 6 and 7 send no payload, 1
        // adds an int, and 5 adds a 1 byte and then an int.
        sendBuffer[0] = 3;
        connection.onSubPacket(53, sendBuffer, 1);
    }

    public void sendSetSlot(int val) {
        Tools.writeInt(sendBuffer, 0, val);
        connection.onSubPacket(50, sendBuffer, 4);
    }

    public void sendRequestMode6() {
        sendBuffer[0] = 6;
        connection.onSubPacket(53, sendBuffer, 1);
    }

    public void sendSetValue(int val) {
        sendBuffer[0] = 1;
        Tools.writeInt(sendBuffer, 1, val);
        connection.onSubPacket(53, sendBuffer, 5);
    }

    public void sendRequestMode7() {
        sendBuffer[0] = 7;
        connection.onSubPacket(53, sendBuffer, 1);
    }

    public void sendSetPair(int val) {
        sendBuffer[0] = 5;
        sendBuffer[1] = 1;
        Tools.writeInt(sendBuffer, 2, val);
        connection.onSubPacket(53, sendBuffer, 6);
    }

    public void sendRequestMode8() {
        // The code 54 family also picks its action with the first byte. Subcommands 8, 12, 13 and
        // 22 send no payload, 2 and 17 add a byte, and 3, 6, 11, 14 and 21 add a 4-byte int, for 5
        // bytes in all.
        sendBuffer[0] = 8;
        connection.onSubPacket(54, sendBuffer, 1);
    }

    public void sendSetGold(int val) {
        // Same subcommand value as sendSetLevel, but sent with code 128 rather than 54.
        sendBuffer[0] = 3;
        Tools.writeInt(sendBuffer, 1, val);
        connection.onSubPacket(128, sendBuffer, 5);
    }

    public void sendRequestMode13() {
        sendBuffer[0] = 13;
        connection.onSubPacket(54, sendBuffer, 1);
    }

    public void sendSetIndex(int val) {
        sendBuffer[0] = 2;
        sendBuffer[1] = (byte) val;
        connection.onSubPacket(54, sendBuffer, 2);
    }

    public void sendRequestMode12() {
        sendBuffer[0] = 12;
        connection.onSubPacket(54, sendBuffer, 1);
    }

    public void sendSetLevel(int val) {
        sendBuffer[0] = 3;
        Tools.writeInt(sendBuffer, 1, val);
        connection.onSubPacket(54, sendBuffer, 5);
    }

    public void sendRetire() {
        Tools.debugLog("ge reqRetireState !! ");
        sendBuffer[0] = 22;
        connection.onSubPacket(54, sendBuffer, 1);
    }

    public void sendSetMana(int val) {
        sendBuffer[0] = 14;
        Tools.writeInt(sendBuffer, 1, val);
        connection.onSubPacket(54, sendBuffer, 5);
    }

    public void sendRequestArenaList() {
        sendBuffer[0] = 10;
        connection.onSubPacket(161, sendBuffer, 1);
    }

    public void sendSetScore(int val) {
        sendBuffer[0] = 21;
        Tools.writeInt(sendBuffer, 1, val);
        connection.onSubPacket(54, sendBuffer, 5);
    }

    public void sendRequestRank() {
        // Sends no payload, so a null buffer is passed with length 0.
        connection.onSubPacket(74, null, 0);
    }

    public void sendSetCount(int val) {
        sendBuffer[0] = 11;
        Tools.writeInt(sendBuffer, 1, val);
        connection.onSubPacket(54, sendBuffer, 5);
    }

    public void sendRequestMap() {
        connection.onSubPacket(80, null, 0);
    }

    public void sendSetCountTwo(int val) {
        sendBuffer[0] = 6;
        Tools.writeInt(sendBuffer, 1, val);
        connection.onSubPacket(54, sendBuffer, 5);
    }

    public void sendRequestExtra() {
        connection.onSubPacket(85, null, 0);
    }

    public void sendSetFlagValue(int val) {
        sendBuffer[0] = 17;
        sendBuffer[1] = (byte) val;
        connection.onSubPacket(54, sendBuffer, 2);
    }

    public void sendRequestActivity() {
        connection.onSubPacket(87, null, 0);
    }

    public void sendQueryActivity(int index) {
        Tools.debugLog("Query activity");
        sendBuffer[0] = (byte) index;
        connection.onSubPacket(152, sendBuffer, 1);
    }


    void sendRequestArenaInfo() {
        connection.onSubPacket(89, null, 0);
    }

    public void sendQueryArena(int index) {
        Tools.debugLog("ge reqArena " + index);
        sendBuffer[0] = (byte) index;
        connection.onSubPacket(161, sendBuffer, 1);
    }

    public void flushPackets() {
        connection.placeBackButton();
    }

    public void sendSetOption(int index) {
        // Subcommand 0 of code 161 carries one index byte. sendRequestArenaList and sendQueryArena
        // send a lone byte on the same code.
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) index;
        connection.onSubPacket(161, sendBuffer, 2);
    }

    public void setConnectionBusy() {
        connection.onVisibilityChange(false);
    }

    public void sendCodeSixtyEight(int val) {
        Tools.writeShort(sendBuffer, 0, val);
        connection.onSubPacket(68, sendBuffer, 2);
    }

    public void sendCodeOneHundredSix(int val) {
        Tools.writeShort(sendBuffer, 0, val);
        connection.onSubPacket(106, sendBuffer, 2);
    }

    public boolean isConnected() {
        return connection.hitTestScreen();
    }

    public int getPing() {
        return connection.getTouchX();
    }

    public void sendNameOfIndex(int selectedIndex) {
        // -1 sends an empty name as a zero length short and nothing else.
        if (selectedIndex == -1) {
            Tools.writeShort(sendBuffer, 0, 0);
            connection.onSubPacket(141, sendBuffer, 2);
        } else {
            // The length counts two bytes per character. A three-character name gives length 6 and
            // an 8-byte packet.
            int length = player.names[selectedIndex].length() * 2;
            Tools.writeShort(sendBuffer, 0, length);
            Tools.writeStringBE(sendBuffer, 2, player.names[selectedIndex]);
            connection.onSubPacket(141, sendBuffer, length + 2);
            // Logs the same bytes that were just sent.
            Tools.logBytes(sendBuffer, length + 2);
        }
    }

    public int getSequence() {
        return connection.getTouchY();
    }

    public void sendCodeSeventyEight(int action) {
        sendBuffer[0] = (byte) action;
        connection.onSubPacket(78, sendBuffer, 1);
    }

    public void sendCodeEightyOne(int action) {
        sendBuffer[0] = (byte) action;
        connection.onSubPacket(81, sendBuffer, 1);
    }

    public void sendCodeEightyTwo(int action) {
        Tools.writeShort(sendBuffer, 0, action);
        connection.onSubPacket(82, sendBuffer, 2);
    }

    public void sendCodeEightyThree(int action) {
        Tools.writeShort(sendBuffer, 0, action);
        connection.onSubPacket(83, sendBuffer, 2);
    }

    public void sendCodeNinetyFour(int action) {
        Tools.writeInt(sendBuffer, 0, action);
        connection.onSubPacket(94, sendBuffer, 4);
    }

    public void sendCodeOneThirtyOne(int stage) {
        sendBuffer[0] = (byte) stage;
        connection.onSubPacket(131, sendBuffer, 1);
    }

    public void refreshView(int step) {
        // Direction 2 moves up, 8 down, 4 left and 6 right; any other direction leaves the view
        // unmoved.
        if (mapView.direction == 2) {
            moveUpBy(step);
        } else if (mapView.direction == 8) {
            moveDownBy(step);
        } else if (mapView.direction == 4) {
            moveLeftBy(step);
        } else if (mapView.direction == 6) {
            moveRightBy(step);
        }
    }

    // Cells are numbered 18 to a row.
    public void setCell(int x, int y) {
        cellIndex = (cellX = x) * 18 + (cellY = y);
    }

    public void routeToMission(int targetMission, int toX, int toY) {
        Tools.debugLog(">>Figure Mission path");
        // On the target map the path goes straight to the given tile; otherwise it heads for the
        // exit toward the next map on the route.
        if (mapView.mapId == targetMission) {
            mapView.findPath(player.tileX, player.tileY, toX, toY, true);
        } else {
            // The PathFinder is created and loaded once, then reused by later calls.
            if (chatWindow == null) {
                chatWindow = new PathFinder();
                chatWindow.load();
            }
            // If no route is found, nothing is done and no path is set.
            if (chatWindow.findRoute(mapView.mapId, targetMission)) {
                int nextStep = chatWindow.nextMap();
                ScenePoint targetCell = mapView.findExit(nextStep, player.tileX, player.tileY);
                byte destX = -1;
                byte destY = -1;
                if (targetCell == null) {
                } else {
                    destX = targetCell.x;
                    destY = targetCell.y;
                }
                // Exits found near the player are tried first; the PathFinder's exit point for
                // this map pair is the fallback. If both fail, findPath is still called with -1
                // coordinates.
                if (destX == -1 || destY == -1) {
                    targetCell = chatWindow.exitPoint(mapView.mapId, nextStep);
                    if (targetCell != null) {
                        destX = targetCell.x;
                        destY = targetCell.y;
                    }
                }
                byte fx = player.tileX;
                byte fy = player.tileY;
                mapView.findPath(fx, fy, destX, destY, true);
            }
        }
    }

    public void sendBatchPositions(int positions, int x, int y, int z) {
        // Layout: a count byte, a 3, then three records of a zero byte and an int at offsets 2, 7
        // and 12, for 17 bytes.
        sendBuffer[0] = (byte) positions;
        sendBuffer[1] = 3;
        sendBuffer[2] = 0;
        Tools.writeInt(sendBuffer, 3, x);
        sendBuffer[7] = 0;
        Tools.writeInt(sendBuffer, 8, y);
        sendBuffer[12] = 0;
        Tools.writeInt(sendBuffer, 13, z);
        connection.onSubPacket(13, sendBuffer, 17);
    }

    public void sendFiveBytes(int a1, int a2, int a3, int a4, int a5) {
        // Each argument is cut to its low byte.
        sendBuffer[0] = (byte) a1;
        sendBuffer[1] = (byte) a2;
        sendBuffer[2] = (byte) a3;
        sendBuffer[3] = (byte) a4;
        sendBuffer[4] = (byte) a5;
        connection.onSubPacket(67, sendBuffer, 5);
    }

    public void sendTextWithCode(int slot, int code, String text) {
        sendBuffer[0] = (byte) slot;
        sendBuffer[1] = (byte) code;
        // Packet length is 4 header bytes plus two per character: "hi" gives 8.
        int length = text.length() * 2;
        Tools.writeShort(sendBuffer, 2, length);
        Tools.writeStringBE(sendBuffer, 4, text);
        connection.onSubPacket(25, sendBuffer, length + 4);
    }

    public void showMessage(int action, String message) {
        // Sets gameState to 13 before the panel is shown.
        gameState = 13;
        chatPanel2.show(action, message);
    }

    public void setFlagValue(int flag, boolean value) {
        setEquipmentVisible(flag, value);
    }

    public void drawHints(Graphics graphics) {
        // Runs only while the hint phase is active and a map view exists. checkTimeout may change
        // the phase before it is read again below.
        if (CoinSprite.phase == 0 || mapView == null) {
            return;
        }
        CoinSprite.checkTimeout();
        if (hintPanels == null) {
            hintPanels = new CoinSprite[CoinSprite.frameRate];
        }
        int panelIdx = -1;
        int emptySlot = -1;
        // One pass remembers the first empty slot and draws every live panel. A panel whose draw
        // returns true is removed, and panelIdx shows whether any panel existed this frame.
        for (int i = 0; i < CoinSprite.frameRate; ++i) {
            if (hintPanels[i] == null) {
                if (emptySlot == -1) {
                    emptySlot = i;
                }
            } else if (hintPanels[i].draw(graphics)) {
                hintPanels[i] = null;
                panelIdx = i;
            } else {
                panelIdx = i;
            }
        }
        // In phase 1 at most one new sprite is added per call.
        if (emptySlot != -1 && CoinSprite.phase == 1) {
            hintPanels[emptySlot] = new CoinSprite();
            hintPanels[emptySlot].init(mapView);
        }
        // Phase 2 ends the hints only once no panel was drawn, then drops the array.
        if (panelIdx == -1 && CoinSprite.phase == 2) {
            CoinSprite.phase = 0;
            hintPanels = null;
        }
    }

    public void drawFaceIcon(Graphics dst, int index, int x, int y) {
        // Icons are 25-pixel cells, nine to a row. Index 11 gives a source of x 50 and y 25.
        int kp = index % 9 * 25;
        int k2 = index / 9 * 25;
        if (faceImage == null) {
            faceImage = Tools.loadImageOrLog("/res/pic/face.png");
        }
        Tools.drawImageClipped(dst, faceImage, kp, k2, 25, 25, x, y);
    }

    public void drawGuideArrow2(Graphics dst, int sx, int sy, String message) {
        // The widget and image are created on first use and kept, even when the layout mode draws
        // nothing.
        if (chestPanel == null) {
            chestPanel = new Widget();
            chestPanel.load("guideArrow", "guideArrow");
            chestPanel.setAction(0);
            chestPanel.setLooping(true);
        }
        if (arrowImage2 == null) {
            arrowImage2 = Tools.loadImageOrLog("/res/pic/guideArrowP.png");
        }
        // Modes 0 and 1 differ only in the box's vertical offset (-26 against -21) and text width
        // (image width minus 2 against minus 12). Any other mode draws nothing.
        if (MainCanvas.layoutMode == 0) {
            sx += 20;
            sy += 16;
            chestPanel.paint(dst, sx, sy, 2);
            sx = sx + 35;
            sy = sy - 26;
            Tools.drawImageAt(dst, arrowImage2, sx, sy);
            Tools.drawPlainText(dst, message, sx + 4, sy + 2, arrowImage2.getWidth() - 2, 0, Tools.rowHeight);
        } else if (MainCanvas.layoutMode == 1) {
            sx += 20;
            sy += 16;
            chestPanel.paint(dst, sx, sy, 2);
            sx = sx + 35;
            sy = sy - 21;
            Tools.drawImageAt(dst, arrowImage2, sx, sy);
            Tools.drawPlainText(dst, message, sx + 4, sy + 2, arrowImage2.getWidth() - 12, 0, Tools.rowHeight);
        }
    }

    public void drawCenteredLabel(Graphics dst, int x, int y, String text, int align) {
        int width = Tools.gridCellW;
        int height = Tools.gridCellH;

        // With align 17 the cell moves right by half its width; any other value keeps x.
        if (align == 17) {
            x += width >> 1;
        }

        // The clip is set to the cell and not restored, so later drawing on dst stays clipped.
        dst.setClip(x, y, width, height);

        dst.drawImage(cursorImage, x, y - Tools.gridGap, 20);
        // Text is centered in the cell: the y offset is (height minus line height) halved. A
        // 30-pixel cell with 20-pixel lines draws 5 pixels down.
        dst.drawString(text, (width >> 1) + x, (height - Tools.getLineHeight() >> 1) + y, 17);
    }
}
