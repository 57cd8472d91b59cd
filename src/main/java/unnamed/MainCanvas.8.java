package unnamed;

import android.graphics.Matrix;

import util.MainMidlet;

// Main canvas: drawing of the role creation and role selection screens, the touch hit tests,
// the splash, title and login states, and the routing of incoming packets.
public class MainCanvas extends BaseCanvas implements ListItemRenderer, ConnectionListener, Runnable {

    public static int _brightness;
    public static boolean fadeOutBlue;
    public static boolean fadeOutBlack;
    public static boolean fadeOutWhite;
    private static boolean dialogOpen;
    private static boolean isPointerDragged;
    private static boolean inputReady;
    public static int offsetX;
    public static int offsetY;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isDirty;
    public static float scaleX;
    public static float scaleY;
    public static String clientVersion = "MDN73";
    public static String clientVersion2 = "2.12";
    public static boolean isLandscape = false; //true 橫  false 直
    public static byte layoutMode = 0;
    public static boolean customLoginEnabled = false;
    public static boolean customLoginFlag = false;
    public static String confirmText = "";
    public static String lastServerAddress = "";
    public static String email = "";
    public static String deviceToken = "";
    public static String accountName = "";
    public static boolean isConfirmed = false;
    public static String ndUserName = "";
    public static String hintText = "";
    public static String inappToken = "";
    public static String messageText = "";
    public static String channelName = "";
    public static String label1 = "";
    public static String footerText = "";
    public static int bannerWidth = 510;
    public static boolean debugFlag = false;
    public byte currentState;
    public long elapsedTime;
    boolean hasSave;
    public GameWorld chatDialog;
    public AccountManager accountSession;
    int buttonX;
    int buttonY;
    int buttonGap;
    int heroRowOffset;
    int gridX;
    int gridY;
    int gridWidth;
    int gridHeight;
    int barY;
    int guestRowPad;
    int pageCount;
    int pageIndex;
    int rowCount;
    int colCount;
    int itemSpacing;
    Image progressImage;
    Scene menuScene;
    ListBox cameraView;
    private Image armorImage;
    private Image badgeImage;
    private Image footerPanel;
    private Image[] headImages;
    private Widget[] heroSprites;
    private Widget[] actionButtons;
    private Widget[] effectSprites;
    private Widget selectedButton;
    private byte charFaction;
    private byte charTypeIndex;
    private byte charSexFlag;
    private String cachedText;
    public int[] actionMap;
    private int selectedIndex;
    private int connectState2;
    private int firstSlot;
    private Image bgTileImage;
    private Image fontPanel;
    NetClient accountConnection;
    private NetClient connection;
    private GameEngine gameContext;
    private MailWindow chatPage;
    private boolean isSwipeEnabled;
    private byte defaultIndex;
    private Matrix imageMatrix;
    private ListLine buttonList;
    private ListLine hitMapB;
    private boolean isCalibrated = false;
    private boolean connectFlag = false;
    protected int keyState = 0;
    public String selectedName = "";
    public String lastMessage = "";
    private CharSlot[] cachedIcons = null;
    private int roleCount = 0;
    private boolean isShaking = false;
    boolean firstRun = true;
    boolean hasInput;
    private final String[] skillNames;
    private int selectedZone;
    private int lastTouchX;
    private int hoverZone;
    public MainMidlet midlet;

    public void sendRequest(int i, String s) {
        this.chatPage = new MailWindow(this, i, s);
        Navigator.getInstance(midlet).navigateTo(this.chatPage);
    }

    /**
     * Requires gameContext to be set; this is a straight pass-through to its chat panel.
     */
    public void sendPacket(int id, String flag, boolean flag2, int index, boolean flag3, int index2) {
        this.gameContext.chatPanel2.sendPacket(id, flag, flag2, index, flag3, index2);
    }

    /**
     * Types not listed go to gameContext and are dropped while it is null. This method is
     * synchronized, so packets are handled one at a time.
     */
    public synchronized void onPacket(int type, byte[] data, int length) {
        PacketReader reader = new PacketReader(data, length);
        switch (type) {
            case 1:
                onRoleResult(reader);
                break;
            case 2:
                onServerListReceived(reader);
                break;
            case 3:
                onHeartbeat(reader);
                break;
            case 4:
                onServerStateReceived(reader);
                break;
            case 91:
                onVersionReceived(reader);
                break;
            case 102:
                onLoginResponse(reader);
                break;
            case 103:
                onCreateCharReply(reader);
                break;
            case 118:
                onQuickRegisterReply(reader);
                break;
            case 149:
                Tools.debugLog("ge recv a get res");
                handleResourceReply(data, length);
                break;
            case 155:
                handleLoginReply(reader);
                break;
            case 157:
                onRegisterReply(reader);
                break;
            case 173:
                onGuestReply(reader);
                break;
            default:
                if (this.gameContext != null) {
                    this.gameContext.handlePacket(type, reader);
                }
                break;
        }
    }

    public void setHandler(Scene i) {
        if (i != null) {
            this.menuScene = i;
        }
    }

    @Override
    public void paint(Graphics g) {
        // In dirty mode each frame is drawn into one screen-sized offscreen image and then scaled
        // onto the real canvas. The image and matrix are created on first use only, so later
        // changes to screenWidth, screenHeight, scaleX or scaleY do not reach them.
        if (isDirty) {
            if (progressImage == null) {
                progressImage = Image.createImage(screenWidth, screenHeight);//for speed up
            }
            if (imageMatrix == null) {
                imageMatrix = new Matrix();
                imageMatrix.postScale(scaleX, scaleY);//修正座標
            }

            paintByState(progressImage.getFrame());
            //copy to real canvas
            g.getCanvas().drawBitmap(progressImage.getBitmap(), imageMatrix, g.getPaint());
        } else {
            paintByState(g);
        }
    }

    public void drawSkillBar(Graphics g, int x, int y) {
        selectedButton.draw(g, 0, x, y, true, 0);
        int attr1;
        int attr2;
        // Sprite slots 0..4 hold the sex-0 set and 5..9 the other set, the same order initBattle
        // loads them. Faction 3 with charSexFlag 1 gives slot 7, loaded as "btfb3" and "btfw3".
        if (charSexFlag == 0) {
            attr1 = charFaction - 1;
        } else {
            attr1 = charFaction + 4;
        }
        // Effect slot, two per faction: the first half of the 60-step cycle uses slot
        // 2*(charFaction-1) and steps 31..59 use the next one. Faction 3 at step 40 gives slot 5,
        // loaded in initBattle as "skill12".
        attr2 = (charFaction - 1) * 2 + (selectedZone > 30 ? 1 : 0);
        this.heroSprites[attr1].draw(g, x, y, 0);
        this.actionButtons[attr1].draw(g, x, y, 0);
        if (!this.effectSprites[attr2].isFinished()) {
            this.effectSprites[attr2].draw(g, x - 61, y, 0);
        }
        if (this.heroSprites[attr1].isFinished()) {
            this.heroSprites[attr1].setMode(0);
            this.actionButtons[attr1].setMode(0);
        }
        // The skill effect starts at the frame from getSkillFrame in each half. Male faction 1
        // starts at steps 14 and 44.
        if (selectedZone == getSkillFrame() || selectedZone == getSkillFrame() + 30) {
            this.effectSprites[attr2].setFrameIndex(0);
            this.effectSprites[attr2].setLoop(false);
            this.effectSprites[attr2].setVisible(true);
        }
        // selectedZone is a 60-step clock. At 30 and at 60, which wraps to 0, the body and button
        // sprites restart their non-looping mode 2 animation, so they replay twice per cycle.
        selectedZone++;
        if (selectedZone == 30 || selectedZone == 60) {
            if (selectedZone == 60) {
                selectedZone = 0;
            }
            this.heroSprites[attr1].setMode(2);
            this.heroSprites[attr1].setLoop(false);
            this.actionButtons[attr1].setMode(2);
            this.actionButtons[attr1].setLoop(false);
        }
    }

    @Override
    public void drawItem(Graphics g, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
        // States 1 and 18 draw list rows. State 6 uses colCount as the panel width and state 4
        // uses barY.
        if (this.currentState != 1 && this.currentState != 18) {
            if (this.currentState == 6) {
                g.setClip(0, 0, Screen.width, Screen.height);
                drawPanel2(g, arg2, arg3, this.colCount, arg6);
            } else if (this.currentState == 10) {
                drawBorderBox(g, arg2, arg3, 130, 169);
            } else if (this.currentState == 4) {
                drawPanel2(g, arg2, arg3, barY, 20);
            }
        } else {
            Tools.fillScreen(g);
            // Layout 0 rows are 41 pixels high and layout 1 rows are 29. The tile row is picked by
            // actionMap, so actionMap[arg1]=3 in layout 0 reads from source y 123.
            if (layoutMode == 0) {
                Tools.drawImageClipped(g, this.fontPanel, 0, 41, 127, 41, arg2 - 8, arg3);
                Tools.drawImageClipped(g, this.bgTileImage, 0, this.actionMap[arg1] * 41, 94, 41, arg2 - 8, arg3);
            } else if (layoutMode == 1) {
                Tools.drawImageClipped(g, this.fontPanel, 0, 0, 88, 29, arg2 - 6, arg3);
                Tools.drawImageClipped(g, this.bgTileImage, 0, this.actionMap[arg1] * 29, 71, 29, arg2 - 6, arg3);
            }
        }
    }

    @Override
    public void drawItemSelected(Graphics arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, ListBox cursor) {
        if (this.currentState == 6) {
            arg1.setClip(0, 0, Screen.width, Screen.height);
            drawPanelBackground(arg1, arg3, arg4, this.colCount, arg7);
        }
    }

    @Override
    public void drawLabel(Graphics g, int type, short x, short y, short w) {
        int attrType;

        Tools.fillScreen(g);
        if (this.currentState == 6) {
            if (type == 101) {
                drawSkillBar(g, x + 100, y + 140);
            } else if (type == 102) {
                drawGridLines(g, 14923881, Tools.charSpacing + 2, x, y, w, Tools.rowSize);
                g.setFont(0);
                y = (short) (Tools.offsetX + y);
                g.drawString("职业介绍:", x, y, 20);
                y = (short) (y + Tools.rowSize);
                // charFaction is 1-based here, so it must be 1 or more to index these tables.
                Tools.drawPlainText(g, sectDescriptions[charFaction - 1], x, y, w, 0, Tools.rowSize);
            } else if (type == 103) {
                g.setFont(0);
                g.drawString(skillNames[charFaction - 1], x, y, w);
            } else if (type == 104) {
                g.setFont(0);
                if (charSexFlag == 0) {
                    g.drawString("男", x, y, w);
                } else {
                    g.drawString("女", x, y, w);
                }
            } else if (type == 105 && charTypeIndex > 0) {//head img
                if (charSexFlag == 0) {
                    attrType = charTypeIndex * 2 - 1;
                } else {
                    attrType = charTypeIndex * 2;
                }
                if (this.headImages[attrType - 1] == null) {
                    this.headImages[attrType - 1] = Tools.loadImageOrLog("/res/pic/head" + attrType + ".png");
                }
                g.drawImage(this.headImages[attrType - 1], x, y, w);
            }
        } else if (this.currentState == 10) {
            // Role fields are drawn only when a role exists and its slot is filled. With no roles,
            // types 108 and 109 show the create hints. Types 105 and 106 are drawn in either case.
            if (roleCount > 0 && cachedIcons[selectedIndex] != null) {
                g.setFont(0);
                if (type >= 101 && type <= 104) {
                    getInstance().drawFrame(g, x, y, w, 20);
                    x += 10;
                    y += 5;
                    if (type == 101) {
                        g.drawString(cachedIcons[selectedIndex].name, x, y, 20);
                    } else if (type == 102) {
                        g.drawString(Integer.toString(cachedIcons[selectedIndex].level), x, y, 20);
                    } else if (type == 103) {
                        g.drawString(Integer.toString(cachedIcons[selectedIndex].id), x, y, 20);
                    } else if (type == 104) {
                        // sectIndex is 1-based.
                        g.drawString(Screen.sectNames[cachedIcons[selectedIndex].sectIndex - 1], x, y, 20);
                    }
                } else if (type != 107) {
                    if (type == 110) {
                        g.setFont(0);
                        g.drawString("名 称", x, y, 20);
                    } else if (type == 111) {
                        g.setFont(0);
                        g.drawString("等 级", x, y, 20);
                    } else if (type == 112) {
                        g.setFont(0);
                        g.drawString("ID号", x, y, 20);
                    } else if (type == 113) {
                        g.setFont(0);
                        g.drawString("属 相", x, y, 20);
                    }
                }
            } else if (type == 108) {
                Tools.drawPlainText(g, "创建新角色,您可以自由设定名字,头像,五行。", x, y, Screen.width - 26, 0, Tools.getLineHeight() + 2);
            } else if (type == 109) {
                g.drawString("点击“创建”按钮进入创建角色界面", x, y, 20);
            }
            if (type == 105) {
                drawBadge(g, x, y);
            }
            if (type == 106) {
                drawCursor(g, x, y);
            }
        }
    }

    /**
     * Passing null clears cameraView but keeps the previous menuScene, because setHandler ignores
     * null.
     */
    public void setPanel(ListBox g) {
        if (g != null) {
            this.cameraView = g;
            this.setHandler(this.cameraView.getScrollBar());
        } else {
            this.cameraView = null;
        }
    }

    public void sendPlatformCommand(String arg) {
        try {
            midlet.runPlatformCommand(arg);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void connectAccount(String name, String password) {
        // The screen switches to this canvas before the credentials are sent.
        Navigator.getInstance(midlet).navigateTo(this);
        gameContext.sendMessage(name, password);
    }

    /**
     * Hit test with inclusive edges, so a rectangle covers w+1 by h+1 pixels. A hit with arg5
     * false consumes the touch by setting it to -1, so later tests miss until the next touch. Any
     * hit also marks the touch for clearTouch to discard.
     */
    public boolean isTouchInside(int arg1, int arg2, int arg3, int arg4, boolean arg5) {
        boolean ret = true;
        if (lastTouchX >= arg1
                && lastTouchX <= arg1 + arg3
                && hoverZone >= arg2
                && hoverZone <= arg2 + arg4) {
            if (!arg5) {
                lastTouchX = -1;
                hoverZone = -1;
            }
            isSwipeEnabled = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Teardown order: both connections stop first, then gameContext is released. The draw thread
     * is stopped only when an account connection existed.
     */
    public void resetToLogin() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        if (accountConnection != null) {
            Tools.debugLog("net stop  : 12");
            accountConnection.stop();
            accountConnection = null;
            hasSave = false;
            this.stopDrawThread();
        }
        this.currentState = 1;
        this.firstRun = true;
        Camera.followTarget = null;
        SecurityAnswerListener.counter = 0;
        this.connectFlag = false;
        selectedIndex = 0;
        if (gameContext != null) {
            gameContext.releaseResources();
            this.gameContext = null;
        }
        this.initLoginInfo();
        // selectedName is read after initLoginInfo has run.
        selectedName = accountSession.name;
        this.cachedIcons = null;
        // Caches are dropped before the collection and the 200 ms pause, so the title images are
        // reloaded afterwards.
        System.gc();
        try {
            Thread.sleep(200L);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        this.loadImages();
        MainMidlet.playBgSound(0);
    }

    /**
     * Same teardown as resetToLogin; only the log line differs.
     */
    public void resetToAccountConnect() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        if (accountConnection != null) {
            Tools.debugLog("net stop  : 11");
            accountConnection.stop();
            accountConnection = null;
            hasSave = false;
            this.stopDrawThread();
        }
        this.currentState = 1;
        this.firstRun = true;
        Camera.followTarget = null;
        SecurityAnswerListener.counter = 0;
        this.connectFlag = false;
        selectedIndex = 0;
        if (gameContext != null) {
            gameContext.releaseResources();
            this.gameContext = null;
        }
        this.initLoginInfo();
        selectedName = accountSession.name;
        this.cachedIcons = null;
        System.gc();
        try {
            Thread.sleep(200L);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        this.loadImages();
        Tools.debugLog("maincanvas exit -- createAccConn");
        MainMidlet.playBgSound(0);
    }

    public void goSplash() {
        // fadeOutBlack is checked before the custom-login path, so it still shows the splash when
        // custom login is set. With no splash flag and no custom login, the state goes to 19.
        if (fadeOutBlack) {
            this.currentState = 5;
            // Splash state 5 is timed from this timestamp.
            elapsedTime = System.currentTimeMillis();
            if (this.armorImage == null) {
                this.armorImage = Tools.loadImage("/res/pic/logoChan.png");
            }
        } else if (customLoginEnabled && customLoginFlag) {
            this.initTitle();
        } else if (fadeOutWhite) {
            Tools.debugLog("canvas goSplash --");
            this.currentState = 5;
            elapsedTime = System.currentTimeMillis();
            if (this.armorImage == null) {
                this.armorImage = Tools.loadImageOrLog("/res/pic/logoChan.png");
            }
        } else if (fadeOutBlue) {
            Tools.debugLog("canvas goSplash --");
            this.currentState = 5;
            elapsedTime = System.currentTimeMillis();
            if (this.armorImage == null) {
                this.armorImage = Tools.loadImageOrLog("/res/pic/logoChan.png");
            }
        } else {
            this.currentState = 19;
        }
    }

    public void initTitle() {
        // debugFlag follows loginMode each time the title opens.
        if (accountSession.loginMode == 1) {
            debugFlag = true;
        } else {
            debugFlag = false;
        }
        this.currentState = 1;
        MainMidlet.playBgSound(0);
        // With custom login enabled no account connection is opened here.
        if (!customLoginEnabled) {
            Tools.debugLog("maincanvas initTitle-- createAccConn");
            this.openAccountConnection();
        }
    }

    void initBattle() {
        currentState = 6;
        cachedText = "";
        selectedIndex = 0;
        firstSlot = 0;
        // The byte cast keeps only the low 8 bits of roleCount.
        defaultIndex = (byte) roleCount;
        charSexFlag = 1;
        charTypeIndex = 1;
        charFaction = 1;
        // The sprite arrays and the shadow picture are built only on the first call. Later calls
        // only reset the selection fields and the per-role animation frames.
        if (this.heroSprites == null) {
            this.heroSprites = new Widget[10];
            if (actionButtons == null) {
                actionButtons = new Widget[10];
            }
            for (int i = 0; i < 10; ++i) {
                this.heroSprites[i] = new Widget();
                actionButtons[i] = new Widget();
                if (i < 5) {
                    this.heroSprites[i].load("btmb" + (i + 1), "btmb" + (i + 1));
                    actionButtons[i].load("btmw" + (i + 1), "btmw" + (i + 1));
                } else {
                    this.heroSprites[i].load("btfb" + (i - 4), "btfb" + (i - 4));
                    actionButtons[i].load("btfw" + (i - 4), "btfw" + (i - 4));
                }
                this.heroSprites[i].setMode(2);
                this.heroSprites[i].setLoop(false);
                actionButtons[i].setMode(2);
                actionButtons[i].setLoop(false);
            }
            this.selectedButton = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("shadow"),
                    Tools.toRawText("shadow"));
        }
        if (this.effectSprites == null) {
            this.effectSprites = new Widget[10];
            for (int i = 0; i < 10; ++i) {
                // Effect names come in pairs per faction, 4k-1 then 4k for k = i/2+1. i=0 and 1
                // load "skill3" and "skill4", i=2 and 3 load "skill7" and "skill8".
                String s = "skill" + ((i / 2 + 1) * 4 - 1 + i % 2);
                this.effectSprites[i] = new Widget();
                this.effectSprites[i].load(s, s);
                this.effectSprites[i].setVisible(false);
            }
        }
        // cachedIcons must hold at least roleCount entries here, because every entry up to
        // roleCount is dereferenced.
        for (int i = 0; i < roleCount; ++i) {
            this.cachedIcons[i].animFrame = 0;
        }
    }

    public void resetTurn() {
        // The effect slot is computed before selectedZone is zeroed, so the effect that is hidden
        // is the one for the half that was playing.
        int i = (charFaction - 1) * 2 + (selectedZone > 30 ? 1 : 0);
        int attrType;
        if (charSexFlag == 0) {
            attrType = charFaction - 1;
        } else {
            attrType = charFaction + 4;
        }
        selectedZone = 0;
        this.heroSprites[attrType].setFrameIndex(0);
        this.heroSprites[attrType].setMode(2);
        this.heroSprites[attrType].setLoop(false);
        actionButtons[attrType].setFrameIndex(0);
        actionButtons[attrType].setMode(2);
        actionButtons[attrType].setLoop(false);
        this.effectSprites[i].setFrameIndex(0);
        this.effectSprites[i].setLoop(false);
        this.effectSprites[i].setVisible(false);
    }

    /**
     * Step within each 30-step half at which the skill effect starts. Any faction outside the
     * listed ones falls through to 4 for charSexFlag 0 and to 9 otherwise.
     */
    public int getSkillFrame() {
        int i;
        if (charSexFlag == 0) {
            if (charFaction == 1) {
                i = 14;
            } else if (charFaction == 2 || charFaction == 3 || charFaction == 4) {
                i = 11;
            } else {
                i = 4;
            }
        } else if (charFaction == 1) {
            i = 9;
        } else if (charFaction == 2 || charFaction == 3) {
            i = 11;
        } else if (charFaction == 4) {
            i = 9;
        } else {
            i = 9;
        }
        return i;
    }

    protected void clearTouch() {
        if (this.isSwipeEnabled) {
            this.isSwipeEnabled = false;
            lastTouchX = -1;
            hoverZone = -1;
        }
    }

    public int getTouchX() {
        return lastTouchX;
    }

    public int getTouchY() {
        return hoverZone;
    }

    public void placeBackButton() {
        if (layoutMode == 0) {
            if (isLandscape) {
                // Only layout 0 in landscape shifts the back button by the screen offsets.
                handleTouchArea(offsetX + 10, offsetY + 418, 89, 56, offsetX + 701);
            } else {
                handleTouchArea(10, 418, 89, 56, 701);
            }
        } else if (layoutMode == 1) {
            handleTouchArea(0, 284, 76, 36, 404);
        }
    }

    public void placeBackButtonScaled() {
        if (layoutMode == 0) {
            if (isLandscape) {
                // The scaled variant adds each offset twice and leaves x at 10.
                handleTouchArea(10, offsetY * 2 + 418, 89, 56, offsetX * 2 + 701);
            } else {
                handleTouchArea(10, 418, 89, 56, 701);
            }
        } else if (layoutMode == 1) {
            handleTouchArea(0, 284, 76, 36, 404);
        }
    }

    public boolean hitTestScreen() {
        return isTouchInside(0, 0, Screen.width, Screen.height, true);
    }

    @Override
    public Choice getKeyResult() {
        if (currentState == 1) {
            for (int i = 0; i < this.buttonList.getItemCount(); ++i) {
                // On the title state a hit consumes the touch, so one tap selects at most one
                // button.
                if (isTouchInside(this.buttonX, this.buttonGap * i + this.buttonY, this.heroRowOffset, this.gridX, false)) {
                    return new Choice(5, i);
                }
            }
        } else if (currentState == 6) {
            if (layoutMode == 0) {
                for (int i = 0; i < this.hitMapB.getItemCount(); ++i) {
                    // The row rectangle is centred on pageCount: it starts half of colCount to the
                    // left of it.
                    int rowX = pageCount - (colCount >> 1);
                    int rowY = pageIndex + rowCount;
                    // The row test keeps the touch (true), so the left and right button tests
                    // below can still see the same point. Results: i for the row itself, i+10 for
                    // its left button, i+20 for its right button.
                    if (isTouchInside(rowX, rowCount * i + rowY, colCount, itemSpacing, true)) {
                        // In layout 0 the button rectangles are shifted by the screen offsets;
                        // layout 1 uses fixed positions.
                        if (isTouchInside(offsetX + 335, rowCount * i + offsetY + 145, 58, 58, true)) {
                            Tools.debugLog("touch left " + i);
                            return new Choice(5, i + 10);
                        }
                        if (isTouchInside(offsetX + 489, rowCount * i + offsetY + 145, 58, 58, true)) {
                            Tools.debugLog("touch right " + i);
                            return new Choice(5, i + 20);
                        }
                        Tools.debugLog("touch touch  " + i);
                        return new Choice(5, i);
                    }
                }
            } else if (layoutMode == 1) {
                for (int i = 0; i < this.hitMapB.getItemCount(); ++i) {
                    int rowX = pageCount - (colCount >> 1);
                    int rowY = pageIndex + rowCount;
                    if (isTouchInside(rowX, rowCount * i + rowY, colCount, itemSpacing, true)) {
                        if (isTouchInside(217, rowCount * i + 115, 43, 49, true)) {
                            return new Choice(5, i + 10);
                        } else if (isTouchInside(302, rowCount * i + 115, 43, 49, true)) {
                            return new Choice(5, i + 20);
                        } else {
                            return new Choice(5, i);
                        }
                    }
                }
            }
        } else if (currentState == 4) {
            // The guest screen always has exactly three rows.
            for (int i = 0; i < 3; ++i) {
                if (isTouchInside(this.gridY, this.gridHeight * i + this.gridWidth, barY, this.guestRowPad, true)) {
                    return new Choice(5, i);
                }
            }
        }
        return Choice.NONE;
    }

    public Image loadPic(String s) {
        return Tools.loadImageOrLog("/res/pic/" + s + ".png");
    }

    // Clears the key bit that belongs to the released key code.
    @Override
    public void releaseKey(int i) {
        hasInput = false;
        // Codes 7..18 map to bits 0..11. Codes -1, -3, -4 and -2 map to bits 12, 13, 14 and 15,
        // and codes -5, -6 and -7 map to bits 16, 17 and 18. Any other code leaves keyState
        // unchanged but still clears hasInput.
        if (i == 7) {
            this.keyState &= 0xFFFFFFFE;
        } else if (i == 8) {
            this.keyState &= 0xFFFFFFFD;
        } else if (i == 9) {
            this.keyState &= 0xFFFFFFFB;
        } else if (i == 10) {
            this.keyState &= 0xFFFFFFF7;
        } else if (i == 11) {
            this.keyState &= 0xFFFFFFEF;
        } else if (i == 12) {
            this.keyState &= 0xFFFFFFDF;
        } else if (i == 13) {
            this.keyState &= 0xFFFFFFBF;
        } else if (i == 14) {
            this.keyState &= 0xFFFFFF7F;
        } else if (i == 15) {
            this.keyState &= 0xFFFFFEFF;
        } else if (i == 16) {
            this.keyState &= 0xFFFFFDFF;
        } else if (i == 17) {
            this.keyState &= 0xFFFFFBFF;
        } else if (i == 18) {
            this.keyState &= 0xFFFFF7FF;
        } else if (i == -1) {
            this.keyState &= 0xFFFFEFFF;
        } else if (i == -2) {
            this.keyState &= 0xFFFF7FFF;
        } else if (i == -3) {
            this.keyState &= 0xFFFFDFFF;
        } else if (i == -4) {
            this.keyState &= 0xFFFFBFFF;
        } else if (i == -6) {
            this.keyState &= 0xFFFDFFFF;
        } else if (i == -7) {
            this.keyState &= 0xFFFBFFFF;
        } else if (i == -5) {
            this.keyState &= 0xFFFEFFFF;
        }
    }

    @Override
    public void resetInput(int x, int y) {
        this.isShaking = false;
        resetTouchState();
        // Touch coordinates go to -1, so tests on rectangles at non-negative positions miss until
        // a new touch arrives.
        lastTouchX = -1;
        hoverZone = -1;
        dialogOpen = false;
        isPointerDragged = false;
        inputReady = true;
    }

    public void openInputDialog(int x, String msg) {
        this.chatDialog = new GameWorld(this, x);
        this.chatDialog.setText(msg);
        Navigator.getInstance(midlet).navigateTo(this.chatDialog);
    }

    /**
     * Sub-packets are dropped while no game connection is open.
     */
    public void onSubPacket(int cmd, byte[] data, int length) {
        if (connection != null) {
            connection.dispatch(cmd, data, length);
        }
    }

    /**
     * The badge is 58 pixels square in layout 0 and 48 in layout 1. Other layouts draw nothing.
     */
    public void drawBadge(Graphics g, int x, int y) {
        if (badgeImage != null) {
            if (layoutMode == 0) {
                Tools.drawImageClipped(g, badgeImage, 0, 0, 58, 58, x, y);
            } else if (layoutMode == 1) {
                Tools.drawImageClipped(g, badgeImage, 0, 0, 48, 48, x, y);
            }
        }
    }

    /**
     * Three-slice panel: a 6-pixel left cap, a middle tiled in 200-pixel pieces clipped to 44
     * pixels high, and a 6-pixel right cap. Width 500 gives two full pieces plus an 88-pixel
     * remainder, so the middle is 488 pixels. Modes other than 0, 17 and 20 draw nothing.
     */
    public void drawPanel2(Graphics g, int x, int y, int width, int mode) {
        if (mode == 20 || mode == 0) {
            int height = this.footerPanel.getHeight();
            int dstWidth = this.footerPanel.getWidth();

            int step = 200;
            int wCount = (width - 12) / step;

            g.setClip(0, 0, Screen.width, Screen.height);
            Tools.drawImageClipped(g, footerPanel, 0, 0, 6, height, x, y);//left

            //middle
            int drawX = x + 6;
            g.setClip(drawX, y, width - 12, 44);
            for (int i = 0; i < wCount; ++i) {
                Tools.drawImageClipped(g, footerPanel, 6, 0, step, height, drawX, y);
                drawX += step;
            }
            Tools.drawImageClipped(g, footerPanel, 6, 0, x + width - 6 - drawX, height, drawX, y);

            // The clip is reset before the right cap, because the middle clip would cut it off.
            g.setClip(0, 0, Screen.width, Screen.height);
            Tools.drawImageClipped(g, footerPanel, dstWidth - 6, 0, 6, height, x + width - 6, y);//right
            return;
        }
        if (mode == 17) {
            // Mode 17 treats x as the centre and shifts left by half the width.
            drawPanel2(g, x - (width >> 1), y, width, 0);
        }
    }
}
