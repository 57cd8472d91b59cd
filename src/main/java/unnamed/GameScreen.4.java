/*
 * Holds the state of the main game screen: static fields shared across the program (gameState, the
 * connection, the player, the digit strips) plus per-screen panels, flags and small sorted tables.
 * Incoming packets are parsed by the handle methods through a PacketReader in strict field order;
 * they update the player and the flags, switch gameState, and often answer through sendByteInt,
 * for example code 25 with 1 or 0 to mirror whether auto-seek is on. The static number and clock
 * painters all take their glyphs from backImage2 or bigDigitSheet and share one static
 * digitBuffer, so they must not run at the same time on different threads. enterScene ties a scene
 * change to the camera reload, the auto-seek reset and the resumption of a pending walk.
 * loadWorldData fills arrayM from a packed little-endian asset, scaling its grid coordinates by
 * the cell size of the current layout.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import util.MainMidlet;

/**
 * Main game screen: scene state, packet handling and HUD drawing.
 */
public class GameScreen {
    /**
     * Selects the current screen mode; handlers here set 0, 3, 32 and 37, and enterScene leaves a
     * value of 12 untouched.
     */
    public static int gameState;
    public static int tickCounter;
    public static boolean needRedraw;
    // Network connection handler
    public static MainCanvas connection;
    // Player data container
    public static PlayerData player;
    public static byte[] sharedData;
    // Small digit image strip
    public static Image backImage2;
    // Large number digit image strip
    public static Image bigDigitSheet;
    public static int mapHudY = 413;
    public static int btnSettingX = 413;
    public static int clientVersion = 737;
    /**
     * Cleared to null whenever auto-seek is switched off, in handleAutoSeekPacket and enterScene.
     */
    public static int[] levelExpTable;
    /**
     * Reset to 0 by handleGuidePacket when a guide packet yields a path target.
     */
    public static int autoPathStep;
    /**
     * Scratch digits, least significant first, written by every number painter; it needs room for
     * ten bytes to hold any int magnitude.
     */
    private static byte[] digitBuffer;
    public Image iconImage;
    public Image backImage;
    /**
     * Set to true at the end of every scene entry that is not in state 12.
     */
    public boolean dailyChestSet;
    // Auto-seek/auto-pathfinding state
    public boolean autoPathPending;
    /**
     * Row and column of the last auto-path target point received in a guide packet of subtype 0.
     */
    public int cursorRow;
    public int cursorCol;
    public boolean interactLocked;
    public boolean flagK;
    public boolean dataLoaded;
    public boolean flagM;
    public boolean flagP;
    public boolean chatVisible;
    public boolean autoSeekOn;
    public boolean screenFramFlag;
    public boolean soundEnabled;
    /**
     * Raised on every scene entry.
     */
    private boolean minimapDirty;
    /**
     * Time in milliseconds when a guide-driven auto-path with a real target began.
     */
    private long autoPathStartTime;
    private int activeIndex;
    private DialogPanel bagScreen;
    private FloatWindow flyContent;
    private PacketSender battle;
    private PathFinder guildPanel;
    private ActivityPanel confirmDialog;
    private ExitPanel eventScreen;
    private CommandSet boardScreen;
    /**
     * Cleared by drawTertiaryArc once its sweep reaches 360 degrees.
     */
    private boolean fullStateFlagA;
    /**
     * Cleared by drawSecondaryArc once its sweep reaches 360 degrees.
     */
    private boolean fullStateFlagB;
    /**
     * Sweep angle in degrees, advanced 20 per frame and wrapped back to 0 at 360, so the secondary
     * arc can play again.
     */
    private int secondaryArcAngle;
    // Rotation animation state
    private int bagPage;
    /**
     * Sweep angle for drawTertiaryArc, stepped the same way as bagPage.
     */
    private int bagSubPage;
    /**
     * Vector of TextStyle entries keyed by code, created lazily by setNameForId.
     */
    private Vector messageList;
    /**
     * Map cells read from world.dat; its length equals chatCount.
     */
    private MapCell[] arrayM;
    /**
     * Record count taken from the first two bytes of world.dat.
     */
    private short chatCount;
    /**
     * Filled together with exchangeExp by readPositionHeader, in that order.
     */
    private int points;
    private int exchangeExp;
    /**
     * When true, enterScene resumes a walk toward a target after the scene loads.
     */
    private boolean awaitingReply;
    /**
     * Destination used when the pending target id is 0.
     */
    private int savedX;
    private int savedY;
    /**
     * Resolved walk destination; -1 in either coordinate means none was found and the pending walk
     * is dropped.
     */
    private int camX;
    private int camY;
    /**
     * Compared with the id of the entered scene and then overwritten with the target id.
     */
    private int lastMapId;
    private int lastSceneId;
    private boolean arcActive;
    public Camera mapView;
    // Game loop frame counter
    public int frame;
    public SubView subView;
    public InteractHandler ecHandler;
    public ResourceLoader fightPanel;
    public PetShowPanel arenaView;
    public InputHandler chatPanel2;
    public Image barImage2;
    public Image[] frames;
    /**
     * Up to 30 entries kept sorted by ascending key, with gridCount slots in use.
     */
    private GridEntry[] arrayF;
    private byte gridCount;
    /**
     * Up to 30 entries kept sorted by ascending key, with effectCount slots in use.
     */
    private SlotEntry[] arrayH;
    private byte effectCount;
    public int count;
    public byte bnState;
    public byte brState;
    /**
     * Set to 2 once a scene has been entered.
     */
    private int loadState;
    /**
     * When set, the next scene entry records lastSceneId and calls onSceneReloaded once.
     */
    private boolean reloadPending;

    /**
     * Reads the cell table into arrayM. The layout is a short count, then for each record an id, a
     * name length, that many bytes of UTF-16 name, x and y grid values and a type, all
     * little-endian shorts. If the file fails to open, the method logs and returns with arrayM
     * unchanged; an IOException during parsing is swallowed and leaves arrayM partly built.
     */
    private void loadWorldData() {
        InputStream raf;
        try {
            raf = Tools.openCommonAsset("/res/dat/world.dat");
        } catch (Exception exception) {
            Tools.debugLog((new StringBuilder()).append("Open open file:").append("/res/dat/world.dat").toString());
            return;
        }

        int j;
        int k;
        int k1;
        byte abyte0[];
        int start_W;
        int start_H;

        try {
            // Cell size depends on the screen layout
            if (MainCanvas.layoutMode == 0) {
                start_W = 37;
                start_H = 19;
            } else if (MainCanvas.layoutMode == 1) {
                start_W = 21;
                start_H = 12;
            } else {
                start_W = 0;
                start_H = 0;
            }

            // Only one read of up to 4096 bytes is made, so the whole table must fit in that
            // buffer.
            abyte0 = new byte[4096];
            raf.read(abyte0, 0, 4096);
            j = 0;
            chatCount = Tools.readShortLE(abyte0, j);
            j += 2;
            arrayM = new MapCell[chatCount];
            for(k = 0; k < chatCount; k++) {
                arrayM[k] = new MapCell();
                arrayM[k].id = Tools.readShortLE(abyte0, j);
                j += 2;
                k1 = Tools.readShortLE(abyte0, j);
                j += 2;
                // k1 is a byte count, since the offset then moves forward by k1, so a
                // three-character name has k1 = 6.
                arrayM[k].name = Tools.readUtf16(abyte0, j, k1);
                j += k1;
                // The scaled product is cast to short, so values above 32767 wrap.
                arrayM[k].x = (short)(Tools.readShortLE(abyte0, j) * start_W);
                j += 2;
                arrayM[k].y = (short)(Tools.readShortLE(abyte0, j) * start_H);
                j += 2;
                arrayM[k].type = Tools.readShortLE(abyte0, j);
                j += 2;
            }

            // The stream is closed only when parsing succeeds.
            raf.close();
            return;
        } catch(IOException ioexception) { }
    }

    /**
     * Draws the magnitude of l with 7 by 10 glyphs from row 38 of backImage2 and returns the
     * width, 7 per digit. Mode i = 1 right-aligns so the digits end at j, mode 2 shifts left 3 per
     * digit, and any other mode draws from j. Example: l = 305, i = 1, j = 100 gives digits
     * [5,0,3], start 79, glyphs at 79, 86 and 93, and returns 21.
     */
    public static int drawNumber(Graphics graphics, int i, int j, int k, int l) {
        int i1 = 0;
        boolean flag = false;
        int rest = l;
        // For a negative value only the digits are painted; the sign just moves the start one more
        // cell to the left.
        if (l < 0) {
            flag = true;
            rest = -l;
        }
        do {
            if (rest <= 0) {
                break;
            }
            digitBuffer[i1] = (byte)(rest % 10);
            rest /= 10;
            i1++;
        } while (true);
        // The loop yields no digits for zero, so a single 0 is forced.
        if (l == 0) {
            digitBuffer[0] = 0;
            i1 = 1;
        }
        if (flag) {
            if (i == 1) {
                j -= (i1 + 1) * 7;
            } else
            if (i == 2) {
                j -= (i1 + 1) * 7;
            }
        } else
        if (i == 1) {
            j -= i1 * 7;
        } else
        if (i == 2) {
            j -= i1 * 3;
        }
        // Walks the buffer backwards so the most significant digit is painted first.
        for (int j1 = i1 - 1; j1 >= 0; j1--) {
            Tools.drawImageClipped(graphics, backImage2, 7 * digitBuffer[j1], 38, 7, 10, j, k);
            j += 7;
        }

        return i1 * 7;
    }

    /**
     * Returns to state 0 and adds a line of text; for j = 1 the text is prefixed with the name
     * whose ids entry equals i, falling back to index 0 when no id matches.
     */
    private void showMailReceipt(int i, int j, String s) {
        gameState = 0;
        if (j == 1) {
            int k = 0;
            do {
                if (k >= chatPanel2.ids.length) {
                    k = 0;
                    break;
                }
                if (i == chatPanel2.ids[k]) {
                    break;
                }
                k++;
            } while (true);
            addText((new StringBuilder(String.valueOf(chatPanel2.names[k]))).append("的邮件收取").append(s).toString());
        } else {
            addText(s);
        }
    }

    /**
     * Fills a 50 or 35 pixel arc, by layoutMode, starting at 360 - bagPage with a negative extent,
     * so it sweeps clockwise. Example: bagPage 90 starts at 270 with extent -270, and the sector
     * shrinks to nothing as bagPage nears 360. In any other layout nothing is drawn but the angle
     * still advances.
     */
    private void drawRotatingArc(Graphics g, int centerX, int centerY) {
    	g.setColor(173, 3, 229);
        if(MainCanvas.layoutMode == 0) {
            g.fillArc(centerX, centerY, 50, 50, 360 - this.bagPage, bagPage - 360);
        } else if(MainCanvas.layoutMode == 1) {
            g.fillArc(centerX, centerY, 35, 35, 360 - this.bagPage, bagPage - 360);
        }
        bagPage += 20;
        if(bagPage == 360) {
            this.arcActive = false;
        }
    }

    /**
     * Paints a minute count as HH:MM with drawNumber in a left-aligned mode, padding single digits
     * with a leading 0 and placing a colon glyph between. Example: 125 gives hour 2 and minute 5,
     * painted as 02:05. Hours are not wrapped at 24.
     */
    public static void drawClock(Graphics g, int x, int y, int minutes) {
        int hour = minutes / 60;
        int minute = minutes % 60;

        if(hour < 10) {
            drawNumber(g, 20, x, y, 0);
            x += 7;
            drawNumber(g, 20, x, y, hour);
            x += 7;
        } else {
            drawNumber(g, 20, x, y, hour);
            x += 14;
        }

        g.drawRegion(backImage2, 81, 28, 4, 8, 0, x, y, 20);
        x += 7;

        if(minute < 10) {
            drawNumber(g, 20, x, y, 0);
            x += 7;
            drawNumber(g, 20, x, y, minute);
            x += 7;
        } else {
            drawNumber(g, 20, x, y, minute);
            x += 14;
        }
    }

    /**
     * Enters state 32 and lets the lazily created ActivityPanel parse the rest of the packet.
     */
    private void handleMailPacket(PacketReader reader) {
        gameState = 32;
        if (confirmDialog == null) {
            confirmDialog = new ActivityPanel(this);
        }
        confirmDialog.readData(reader);
    }

    /**
     * Same arc as drawRotatingArc, driven by secondaryArcAngle; on reaching 360 it clears
     * fullStateFlagB and rewinds the angle to 0.
     */
    private void drawSecondaryArc(Graphics g, int centerX, int centerY) {
    	g.setColor(173, 3, 229);
        if(MainCanvas.layoutMode == 0) {
            g.fillArc(centerX, centerY, 50, 50, 360 - this.secondaryArcAngle, secondaryArcAngle - 360);
        } else if(MainCanvas.layoutMode == 1) {
            g.fillArc(centerX, centerY, 35, 35, 360 - this.secondaryArcAngle, secondaryArcAngle - 360);
        }
        secondaryArcAngle += 20;
        if(secondaryArcAngle == 360) {
            this.fullStateFlagB = false;
            this.secondaryArcAngle = 0;
        }
    }

    /**
     * Large version of drawClock: each cell is 22 pixels wide, the digits come from drawBigNumber,
     * and the colon is the 20 by 22 glyph at x 200 of bigDigitSheet.
     */
    public static void drawBigClock(Graphics g, int x, int y, int minutes) {
        int hour = minutes / 60;
        int minute = minutes % 60;

        if(hour < 10) {
            drawBigNumber(g, 20, x, y, 0);
            x += 22;
            drawBigNumber(g, 20, x, y, hour);
            x += 22;
        } else {
            drawBigNumber(g, 20, x, y, hour);
            x += 44;
        }

        g.drawRegion(bigDigitSheet, 200, 0, 20, 22, 0, x, y, 20);
        x += 22;

        if(minute < 10) {
            drawBigNumber(g, 20, x, y, 0);
            x += 22;
            drawBigNumber(g, 20, x, y, minute);
            x += 22;
        } else {
            drawBigNumber(g, 20, x, y, minute);
            x += 44;
        }
    }

    /**
     * Uses the same digit extraction and alignment offsets as drawNumber, but paints 20 by 22
     * glyphs taken at x = 20 * digit from bigDigitSheet and advances 22 per digit; it returns
     * nothing.
     */
    public static void drawBigNumber(Graphics graphics, int i, int j, int k, int l) {
        int i1 = 0;
        boolean flag = false;
        int rest = l;
        if (l < 0) {
            flag = true;
            rest = -l;
        }
        do {
            if (rest <= 0) {
                break;
            }
            digitBuffer[i1] = (byte)(rest % 10);
            rest /= 10;
            i1++;
        } while (true);
        if (l == 0) {
            digitBuffer[0] = 0;
            i1 = 1;
        }
        if (flag) {
            if (i == 1) {
                j -= (i1 + 1) * 7;
            } else
            if (i == 2) {
                j -= (i1 + 1) * 7;
            }
        } else
        if (i == 1) {
            j -= i1 * 7;
        } else
        if (i == 2) {
            j -= i1 * 3;
        }
        for (int j1 = i1 - 1; j1 >= 0; j1--) {
            Tools.drawImageClipped(graphics, bigDigitSheet, 20 * digitBuffer[j1], 0, 20, 22, j, k);
            j += 22;
        }
    }

    /**
     * The first byte selects the action and the remaining fields are read only for that subtype;
     * an unknown subtype leaves the rest of the packet unread.
     */
    private void handleGuidePacket(PacketReader reader) {
        byte subtype = reader.readByte();
        if (subtype == 0) {
            short mapId = reader.readShort();
            byte pointX = reader.readByte();
            byte pointY = reader.readByte();
            Tools.debugLog((new StringBuilder("ge recv autopath mapId = ")).append(mapId).append(", pos : ").append(pointX).append(",").append(pointY).toString());
            startAutoPath(mapId, pointX, pointY);
            this.cursorRow = pointX;
            this.cursorCol = pointY;
            autoPathPending = true;
            // The timer and step counter start only when startAutoPath produced a target on the
            // player.
            if (player.getPathTarget() != null) {
                autoPathStartTime = System.currentTimeMillis();
                autoPathStep = 0;
            }
        } else if (subtype == 1) {
            // The count is a signed byte, so at most 127 slot ids follow as ints.
            byte count = reader.readByte();
            BackPackWidget.quickItemIds = new int[count];
            for (int j = 0; j < count; j++) {
                int guideId = reader.readInt();
                BackPackWidget.quickItemIds[j] = guideId;
            }

            // Once the slot list is in, the skill table is built and the role attributes are saved
            // through the connection.
            flagK = true;
            dataLoaded = true;
            connection.initSkillTable();
            connection.saveRoleAttributes();
        } else if (subtype == 2) {
            flagP = true;
            brState = 0;
            player.guideFlags[0] = true;
            // Marks guide step 0 as done and reports it with code 7, value 2; subtype 4 does the
            // same for step 2 with code 9.
            sendByteInt((byte)7, 2);
            Tools.debugLog("recv guide task --");
        } else if (subtype == 3) {
            byte typeFlag = reader.readByte();
            if (typeFlag == 0) {
                flagM = true;
                bnState = 0;
            } else if (typeFlag == 1) {
                flagM = false;
                bnState = -1;
            }
        } else if (subtype == 4) {
            chatVisible = true;
            player.guideFlags[2] = true;
            sendByteInt((byte)9, 2);
            Tools.debugLog("recv guide full pack --");
        }
    }

    /**
     * True when flag is set and mask i is present in the current eventCode, or in lastKeys while
     * input is ready. Example: i = 4 and eventCode = 6 give true.
     */
    private boolean isFlagEnabled(int i, boolean flag) {
        return flag && ((connection.eventCode & i) != 0 || (connection.lastKeys & i) != 0 && connection.isInputReady());
    }

    /**
     * Same sweep as drawRotatingArc, driven by bagSubPage; reaching 360 clears fullStateFlagA, and
     * Tools.fillScreen runs after the arc.
     */
    private void drawTertiaryArc(Graphics g, int centerX, int centerY) {
    	g.setColor(173, 3, 229);
        if(MainCanvas.layoutMode == 0) {
            g.fillArc(centerX, centerY, 50, 50, 360 - this.bagSubPage, bagSubPage - 360);
        } else if(MainCanvas.layoutMode == 1) {
            g.fillArc(centerX, centerY, 35, 35, 360 - this.bagSubPage, bagSubPage - 360);
        }
        bagSubPage += 20;
        if(bagSubPage == 360) {
            this.fullStateFlagA = false;
        }
        Tools.fillScreen(g);
    }

    /**
     * Same as drawNumber except for the alignment shifts, 5 per digit in mode 1 and 3 in mode 2
     * (one extra cell for negatives), while glyphs still advance 7 apart; it returns nothing.
     * Example: 42 in mode 1 at j = 50 starts at 40 and paints at 40 and 47.
     */
    public static void drawSmallNumberAlt(Graphics graphics, int i, int j, int k, int l) {
        int i1 = 0;
        boolean flag = false;
        int rest = l;
        if (l < 0) {
            flag = true;
            rest = -l;
        }
        do {
            if (rest <= 0) {
                break;
            }
            digitBuffer[i1] = (byte)(rest % 10);
            rest /= 10;
            i1++;
        } while (true);
        if (l == 0) {
            digitBuffer[0] = 0;
            i1 = 1;
        }
        if (flag) {
            if (i == 1) {
                j -= (i1 + 1) * 5;
            } else
            if (i == 2) {
                j -= (i1 + 1) * 3;
            }
        } else
        if (i == 1) {
            j -= i1 * 5;
        } else
        if (i == 2) {
            j -= i1 * 3;
        }
        for (int j1 = i1 - 1; j1 >= 0; j1--) {
            Tools.drawImageClipped(graphics, backImage2, 7 * digitBuffer[j1], 38, 7, 10, j, k);
            j += 7;
        }

    }

    /**
     * The first byte is the action: 0 and 3 end auto-seek, 1 is the answer to a start request, and
     * 2 carries the remaining count. Each change is mirrored to the server with code 25, value 1
     * for on and 0 for off.
     */
    private void handleAutoSeekPacket(PacketReader reader) {

        byte flag1 = reader.readByte();
        if (flag1 == 0) {
			Tools.debugLog("recvAutoSeek Get closeAuto back");
			player.autoSeeking = false;
			player.autoFlags[6] = false;
			sendByteInt((byte)25, 0);
        } else if (flag1 == 1) {
            byte flag12 = reader.readByte();
            // A second byte of 0 means refused, and a third byte picks which of two messages to
            // show; 1 means accepted.
            if(flag12 == 0) {
                byte flag4 = reader.readByte();
                if(flag4 == 0) {
                	showDialog("您今日可用次数已用完！");
                } else if(flag4 == 1) {
                	showDialog("当前场景不能挂机！");
                }
                player.autoSeeking = false;
              player.autoFlags[6] = false;
                sendByteInt((byte)25, 0);
            } else if(flag12 == 1) {
            	autoSeekOn = true;
              player.autoSeeking = true;
              sendByteInt((byte)25, 1);
            }
        } else if (flag1 == 2) {
          short type = reader.readShort();
          // A count of -1 is only logged; 0 turns auto-seek off and clears levelExpTable.
          if(type == -1) {
          	Tools.debugLog("Error! how could it be?");
          } else {
          	player.autoSeekCount = type;
          	if(type == 0) {
          		autoSeekOn = false;
          		sendByteInt((byte)25, 0);
          		levelExpTable = null;
          	}
          }
        } else if (flag1 == 3) {
        	player.autoSeeking = false;
          player.autoFlags[6] = false;
          sendByteInt((byte)25, 0);
        }

    }

    /**
     * Paints k, a 5 by 10 separator glyph at x 50, y 10 of backImage2, then l six pixels further
     * on; the return value of drawSmallNumber is taken as the width of k.
     */
    public static void drawLabeledValue(Graphics graphics, int i, int j, int k, int l) {
        int i1 = i + drawSmallNumber(graphics, 0, i, j, k);
        Tools.drawImageClipped(graphics, backImage2, 50, 10, 5, 10, i1, j);
        drawSmallNumber(graphics, 0, i1 + 6, j, l);
    }

    /**
     * With activeIndex 0 the whole packet goes to the ExitPanel; with 1 it is handled only when
     * its first byte is 2 and its third byte is 0, after skipping three more bytes. Either path
     * switches to state 37.
     */
    private void handleStatePacket(PacketReader reader) {
        if(activeIndex == 0) {
            if (this.eventScreen == null) {
            	this.eventScreen = new ExitPanel(this, 1);
            }
            if (this.eventScreen != null) {
            	this.eventScreen.onDataReceived(reader);
            }
            gameState = 37;
        } else if(activeIndex == 1) {
            if(reader.readByte() == 2) {
                reader.readByte();
                byte currentState = reader.readByte();
                Tools.debugLog("currentState = " + currentState);
                if(currentState == 0) {
                    reader.skip(3);
                    if (this.eventScreen == null) {
                    	this.eventScreen = new ExitPanel(this, 1);
                    }
                    if (this.eventScreen != null) {
                    	this.eventScreen.onDataReceived(reader);
                    }
                    gameState = 37;
                }
            }
        }
    }

    /**
     * Example: k = 12 returns a width of 14, so the separator lands at i + 14 and l = 30 starts at
     * i + 20.
     */
    public static void drawLabeledCount(Graphics graphics, int i, int j, int k, int l) {
        int i1 = i + drawNumber(graphics, 0, i, j, k);
        Tools.drawImageClipped(graphics, backImage2, 50, 10, 5, 10, i1, j);
        drawNumber(graphics, 0, i1 + 6, j, l);
    }

    /**
     * A flag of 1 carries a rank; only rank 1 loads a looping animated icon from the picture
     * cache, and other ranks keep the previous icon. Any other flag consumes one byte and clears
     * the rank and icon.
     */
    private void handleNamingPacket(PacketReader reader) {
        byte flag = reader.readByte();
        if (flag == 1) {
            byte rank = reader.readByte();
            player.namingRank = (byte)rank;
            player.hasNamingRank = true;
            switch (rank) {
                case 1:
                    player.namingIcon = new Widget();
                    player.namingIcon = PictureCache.getInstance().getPictureFromRes("naming", "namingRank");
                    if (player.namingIcon != null) {
                        player.namingIcon.setFrame(0);
                        player.namingIcon.setLoop(true);
                    }
                    break;
            }
        } else {
            reader.readByte();
            player.namingRank = (byte)0;
            player.hasNamingRank = false;
            player.namingIcon = null;
        }
    }

    // Inserts an entry keeping the array sorted by key; returns its index or -1 when full
    private int insertGridEntry(int i, int j, int k, int l) {
        // The entry goes before the first existing key that is not smaller, so a new key equal to
        // an old one is placed ahead of it. Example: keys [1,3,5] plus key 3 insert at index 1.
        // The array needs 30 slots, and keys must fit in a byte because they are stored truncated.
        if (gridCount < 30) {
            int i1 = gridCount;
            for (int j1 = 0; j1 < gridCount; j1++) {
                if (l > arrayF[j1].key) {
                    continue;
                }
                i1 = j1;
                break;
            }

            for (int k1 = gridCount; k1 > i1; k1--) {
                arrayF[k1] = arrayF[k1 - 1];
            }

            arrayF[i1] = new GridEntry(i);
            arrayF[i1].value = (byte)k;
            arrayF[i1].key = (byte)l;
            arrayF[i1].tag = (byte)j;
            gridCount++;
            return i1;
        } else {
            return -1;
        }
    }

    /**
     * Both fields arrive as ints, points first.
     */
    private void readPositionHeader(PacketReader reader) {
        points = reader.readInt();
        exchangeExp = reader.readInt();
    }

    // Inserts an entry keeping the array sorted by key; returns null when full
    private SlotEntry insertSlotEntry(int id, int tag, int key, int value) {
        // Same ordering and capacity rule as insertGridEntry, but the new entry itself is
        // returned.
        if (this.effectCount < 30) {
            int pos = this.effectCount;
            for (int i = 0; i < this.effectCount; i++) {
                if (key > this.arrayH[i].key) {
                    continue;
                }
                pos = i;
                break;
            }

            for (int i = this.effectCount; i > pos; i--) {
                this.arrayH[i] = this.arrayH[i - 1];
            }

            this.arrayH[pos] = new SlotEntry(this, id);
            this.arrayH[pos].tag = (byte)tag;
            this.arrayH[pos].key = (byte)key;
            this.arrayH[pos].value = (byte)value;
            this.effectCount++;
            return this.arrayH[pos];
        }

        return null;
    }

    /**
     * Reads an int id, then flag, x and y bytes; the local player updates directly, and others
     * update only if PlayerManager knows them and they are active.
     */
    private void handleInteractPacket(PacketReader reader) {
        int id = reader.readInt();
        byte flag = reader.readByte();
        byte x = reader.readByte();
        byte y = reader.readByte();
        if (id == player.roleId) {
        	player.updatePosition(flag, x, y);
        } else {
            CharSlot slot = (CharSlot)PlayerManager.getInstance(this).getPlayer(id);
            if(slot != null && slot.active) {
                slot.updatePosition(flag, x, y);
            }
        }

    }

    private void enterScene(int id, int x, int y, int flag) {
    	// The player's scene data is set before PlayerManager and the camera react to the entry,
    	// since both read it.
    	player.setSceneInfo(id, x, y, flag);

        PlayerManager.getInstance(this).onEnterScene();

        if (mapView == null) {
            mapView = new Camera(this);
        }

        levelExpTable = null;
        // Auto-seek is stopped when the player is locked, seeking is not allowed, or followState
        // is non-zero.
        if(player.isLocked() || !player.isSeekAllowed() || (player.isSeekAllowed() && player.followState != 0)) {
        	Tools.debugLog("gameEngine ----will NOT Seek !!");
        	levelExpTable = null;
          player.autoSeeking = false;
          player.autoFlags[6] = false;
          sendByteInt((byte)25, 0);
          autoSeekOn = false;
        }

        // The map must be loaded before the player position is placed on it.
        mapView.loadMap(id, null);
        minimapDirty = true;
        iconImage = null;
        ensureMainData();
        mapView.setPlayerPosition(player.tileX, player.tileY, player.x, player.y);
        loadState = 2;
        mapView.moveStep = 0;
        interactLocked = false;
        // Effects from the previous scene are dropped.
        mapView.effectList.removeAllElements();

        // State 12 skips all of the mode reset and walk resumption below.
        if(gameState != 12) {
            gameState = 0;
            // An interact handler is kept only if it belongs to the new map, and then the state
            // becomes 3.
            if (ecHandler != null) {
            	if (mapView.mapId != ecHandler.mapId) {
            		Tools.debugLog(">>Remove the interact that not belong this scene!");
            		ecHandler = null;
            	}
            }
            if (ecHandler != null && gameState == 0) {
            	gameState = 3;
            }
            // A pending walk survives only if this scene is the one stored in lastMapId.
            if (awaitingReply && lastMapId != id) {
            	awaitingReply = false;
            }
            if (awaitingReply) {
                int target = guildPanel.getTargetId();
                // A target id of 0 means walking to savedX and savedY.
                if (target == 0) {
                    camX = savedX;
                    camY = savedY;
                } else {
                	ScenePoint pos = mapView.findTarget(target, player.tileX, player.tileY);
                	if (pos == null) {
                		camX = -1;
                		camY = -1;
                	} else {
                		camX = pos.x;
                		camY = pos.y;
                	}
                	// Fall back to the path finder when the scene has no such target
                	if (camX == -1 || camY == -1) {
                		// The point returned by findPoint is used as it stands.
                		pos = guildPanel.findPoint(id, target);
	                	camX = pos.x;
	                	camY = pos.y;
                	}
                }
                lastMapId = target;
                // With a resolved destination the camera walks there; otherwise the pending walk
                // is cancelled.
                if (camX != -1 && camY != -1) {
                	mapView.moveTo(player.tileX, player.tileY, camX, camY, false);
                } else {
                	awaitingReply = false;
                }
            }

            if (reloadPending) {
            	reloadPending = false;
            	lastSceneId = mapView.mapId;
                onSceneReloaded();
            }

            dailyChestSet = true;
            cancelWait();
        }
    }


    /**
     * Updates the name of the entry whose code equals id, or appends a new entry; the code is
     * stored as a short.
     */
    private void setNameForId(int id, String name) {
    	if (messageList == null) {
    		messageList = new Vector();
    	}

        for (int i = 0; i < messageList.size(); i++) {
            TextStyle target = (TextStyle)messageList.elementAt(i);
            if (target.code == id) {
                target.name = name;
                return;
            }
        }

        TextStyle info = new TextStyle();
        info.code = (short)id;
        info.name = name;
        messageList.addElement(info);
    }

    /**
     * With setting type 1, length ints follow and are applied to indices 0 upward; with any other
     * type, length is itself the index for a single int. The flag arrays are created with 83 and 7
     * slots if they are missing.
     */
    private void handleSeekSettings(PacketReader reader) {
        byte length = reader.readByte();
        byte settingType = reader.readByte();
        if(player.guideFlags == null) player.guideFlags = new boolean[83];
        if(player.autoFlags == null) player.autoFlags = new boolean[7];
        if (settingType ==  1){
            for (int i = 0; i < length; i++) {
                int value = reader.readInt();
                int indexVal = i;
                applySettingUpdate(indexVal, value);
            }
        } else {
            applySettingUpdate(length, reader.readInt());
        }
    }

    /**
     * Passes the id and text straight to fightPanel.
     */
    private void showTip(int id, String text) {
        fightPanel.setText(id, text);
    }

    /**
     * The server time arrives as a decimal string and is compared with the local clock, so the
     * result depends on the two clocks agreeing. Example: sent 1000 and received at 4500 gives
     * 3500, which shows the milder of the two toasts; 5000 or more shows the other. Non-numeric
     * text throws NumberFormatException.
     */
    private void handleNetCheck(PacketReader reader) {
    	long time1 = Long.valueOf(reader.readString()).longValue();
    	long time2 = System.currentTimeMillis();
    	long sub = time2 - time1;
    	if (sub >= 2000 ) {
    		if (sub < 5000 ) {
    			MainMidlet.showToast("主人，您的网络有点不给力啊~");
    		} else {
    			MainMidlet.showToast("主人，您的网络严重不给力，随时要断开哟~");
    		}
    	}
    	Tools.debugLog("recvNetcheck sub time = "+ sub);
    }

    /**
     * Creates the PacketSender on first use, then shows the text.
     */
    private void showChatMessage(String msg) {
    	if (battle == null) {
    		battle = new PacketSender(this);
    	}
    	battle.showText(msg);
    }

    /**
     * Passes the id and text to arenaView.onRenamed.
     */
    private void showMessage2(int skillId, String msg) {
    	arenaView.onRenamed(skillId, msg);
    }

}
