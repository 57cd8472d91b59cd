package unnamed;

import java.util.Calendar;

import util.MainMidlet;

/**
 * Login front end: the screen layout, menu choice, account validation and the login and
 * registration packets. Most settings are static, so every instance shares them.
 */
public class MainCanvas extends BaseCanvas implements MenuListener, NetworkListener, Runnable {

    public static int frameCount;

    public static boolean hasDownload;
    public static boolean fullMenuMode;
    public static boolean isSoundEnabled;
    public static boolean autoLoginMode;
    public static boolean altWorldMode;
    public static boolean extendedMenuMode;
    public static boolean shortMenuMode;
    public static boolean fadeOutBlack;
    public static boolean fadeOutBlue;
    public static boolean createMode;
    public static boolean hasFlagU;
    public static boolean hasFlagV;
    public static boolean fadeOutWhite;
    public static int extraState;
    public static int offsetX;
    public static int offsetY;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    private static int buttonBase = 50;
    /**
     * Sent in every login and registration packet as a 2-byte length plus its chars.
     */
    public static String clientVersion = "MDN73";
    public static int clientChannel = 1;
    /**
     * Sent as a 2-byte field in the packets. layoutForMode resets it to 110 or 111 by layout, or
     * 112 to 114 by page when scaled.
     */
    private static byte buttonStyle = 110;

    public static String deviceId = "";
    public static boolean scaledLayout = false;
    public static byte pageIndex2 = 0;
    public static byte layoutMode = 0;
    public static boolean customerMode = false;

    public static String serverUrl = "";
    public static String confirmText = "";
    public static String email = "";
    public static String errorText = "";
    public static String buttonText2 = "";
    public static String noticeText = "";
    public static String noticeTitle = "";
    public static String promptText = "";
    public static String promptTitle = "";
    public static String linkText = "";
    public static String versionText = "";
    public static String statusText = "";
    public static String hintText = "";
    public static String extraText = "";
    public static int logoX = 380;
    public static int logoY = 145;
    public static int logoWidth = 510;
    public static int logoHeight = 35;
    public static String recentInfo = "";
    public static boolean debugFlag = false;
    static int textSize = 7;
    public byte currentState;
    public AccountManager accountSession;
    SpriteSet createHeroWidget;
    SpriteSet buttonPanel;
    SpriteSet centerButton;
    int menuX;
    int menuY;
    int menuItemHeight;
    int menuItemWidth;
    int menuTextHeight;
    int accountListX;
    int accountListY;
    int accountItemHeight;
    int accountItemWidth;
    int accountTextHeight;
    int roleListX;
    int roleListY;
    int roleItemHeight;
    int roleItemWidth;
    int roleTextHeight;
    public int hourOfDay;
    public int minuteOfHour;
    public long startTime;
    public CharInfo[] serverList;
    private Image cursorImage;
    private Image logoImage;
    private Image armorImage;
    private Image buttonPanelB;
    private Image bootsImage;
    private Image amuletImage;
    private Image footerPanel;
    private Image bannerImage;
    private Image beltImage;
    private Image[] headImages;
    private Widget[] heroSprites;
    private Widget[] actionButtons;
    private Widget[] cachedEquipSlots;
    private Image backgroundPanel;
    private long loginStartTime;
    private boolean autoConnect;
    public int[] actionMap;
    private int itemOffset;
    private Image gameFont;
    private Image bgTileImage;
    private Image fontPanel;
    private Image cursorPanel;
    private Image frameImage3;
    private Image borderImage;
    private Image overlayImage;
    private int nameBoxX;
    private int nameBoxWidth;
    private int nameBoxHeight;
    private int heroX;
    private int heroY;
    private int backBtnX;
    private int backBtnY;
    private int labelX;
    private int labelY;
    private int labelWidth;
    private int createBtnX;
    private int createBtnY;
    private int deleteBtnX;
    private int deleteBtnY;
    private int inputX;
    private int inputY;
    private int inputWidth;
    private int inputHeight;
    private int cancelBtnX;
    private int cancelBtnY;
    private int confirmBtnX;
    private int confirmBtnY;
    private int buttonWidth;
    private int buttonHeight;
    private int logoPosX;
    private int logoPosY;
    Connection registerConnection;
    private Connection connection;
    private int errorCode;
    private ListWidget menuList;
    private ListWidget roleList;
    private ListWidget accountList;
    private int panelX;
    private int panelY;
    /**
     * -1 means no action is pending; navigateToServer sets 0 before opening the server list.
     */
    public byte pendingAction = -1;
    public String userName = "";
    public String userPassword = "";
    public String selectedName = "";
    private boolean loginDone = false;
    public String lastMessage = "";
    private CharSlot[] cachedIcons = null;
    boolean inputEnabled = true;
    private byte dragMode;
    public MainMidlet midlet;

    private void beginLogin() {
        int idx = findIndex(selectedName);
        // Close the previous connection before replacing it so only one login connection stays
        // open.
        if (connection != null) {
            connection.stop();
        }
        loginDone = false;
        connection = new Connection(this);
        // customerMode connects by URL and ignores the server list entry for host and port.
        if (customerMode) {
            connection.parseAddress(serverUrl);
        } else {
            connection.setAddress(serverList[idx].host, serverList[idx].port);
        }
        // Input stays off until the login outcome re-enables it.
        inputEnabled = false;
        loginStartTime = System.currentTimeMillis();
        currentState = 11;
        showLoading("\u8bfb\u53d6\u6570\u636e\u4e2d...");
        // selectedName is replaced by the server entry's own name, so later lookups by name match
        // that entry.
        selectedName = serverList[idx].name;
        Tools.debugLog("MainCanvas beginLogin, name = " + selectedName);
        if (Navigator.getInstance(midlet).getCurrent() != this) {
            Navigator.getInstance(midlet).setCurrent(this);
        }
        // When autoConnect is off, the connection is only configured here and not opened.
        if (autoConnect) {
            connection.start2();
        }
    }

    /**
     * Same as beginLogin, but it does not close the old connection or show a loading message, and
     * it enters state 13 instead of 11.
     */
    private void beginRelogin() {
        int idx = findIndex(selectedName);
        loginDone = false;
        connection = new Connection(this);
        if (customerMode) {
            connection.parseAddress(serverUrl);
        } else {
            connection.setAddress(serverList[idx].host, serverList[idx].port);
        }
        inputEnabled = false;
        currentState = 13;
        selectedName = serverList[idx].name;
        Tools.debugLog("MainCanvas beginLogin, name = " + selectedName);
        if (Navigator.getInstance(midlet).getCurrent() != this) {
            Navigator.getInstance(midlet).setCurrent(this);
        }
        if (autoConnect) {
            connection.start2();
        }
    }

    public static void pickWaitTip() {
        // Category 0 draws from the general wait tips. Any other category indexes
        // TipTable.categoryTips, which therefore needs a non-empty row for each value
        // nextRandom(4) can return.
        int cat = Tools.nextRandom(4);
        Tools.debugLog("MainCanvas getWaitTipTop , r1 = " + cat);
        recentInfo = cat == 0 ? ItemData.waitTips[Tools.nextRandom(ItemData.waitTips.length)] : TipTable.categoryTips[cat][Tools.nextRandom(TipTable.categoryTips[cat].length)];
        Tools.debugLog("getWaitTipTop , m_waittoptip = " + recentInfo);
    }

    private void initState() {
        // initLoginInfo must run before the accountSession fields are read below.
        resetScreen();
        initLoginInfo();
        GameScreen.connection = this;
        // Shared buffer for every outgoing packet built in this class; each send overwrites it
        // from offset 0.
        GameScreen.sendBuffer = new byte[1024];
        goSplash();
        debugFlag = accountSession.debugMode == 1;
        userName = accountSession.userName;
        userPassword = accountSession.password;
        dragMode = accountSession.dragMode;
        // Without a download, dragMode is forced to 2 whatever the saved session holds.
        if (!hasDownload) {
            dragMode = 2;
        }
        selectedName = accountSession.lastRoleName;
        autoConnect = true;
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE.
        hourOfDay = calendar.get(11);
        minuteOfHour = calendar.get(12);
        startTime = System.currentTimeMillis();
        // customerMode starts the frame counter at 180 instead of 48.
        if (customerMode) {
            frameCount = 180;
        } else {
            frameCount = 48;
        }
    }

    // Fixed screen coordinates for each layout mode, then the main menu entries for the build variant.
    private void layoutForMode() {
        // Only layout modes 0 and 1 set coordinates. Any other mode keeps the previous values but
        // still builds the menu and lists below.
        if (layoutMode == 0) {
            buttonBase = 80;
            buttonStyle = 110;
            // With scaledLayout on and pageIndex2 outside 0 to 2, the unscaled base values set
            // just before remain in force.
            if (scaledLayout) {
                logoX = offsetY + 380;
                logoY = offsetX + 145;
                if (pageIndex2 == 0) {
                    buttonStyle = 112;
                } else if (pageIndex2 == 1) {
                    buttonStyle = 113;
                } else if (pageIndex2 == 2) {
                    buttonStyle = 114;
                }
            } else {
                logoX = 380;
                logoY = 145;
            }
            logoWidth = 510;
            logoHeight = 35;
            if (scaledLayout) {
                accountListX = offsetX + 132;
                accountListY = offsetY + 70;
                roleListX = offsetX + 440;
                roleListY = offsetY + 49;
                if (pageIndex2 == 0) {
                    textSize = 8;
                } else if (pageIndex2 == 1) {
                    textSize = 9;
                } else if (pageIndex2 == 2) {
                    textSize = 11;
                }
            } else {
                textSize = 8;
                accountListX = 132;
                accountListY = 70;
                roleListX = 440;
                roleListY = 49;
            }
            accountItemHeight = 62;
            accountItemWidth = 231;
            accountTextHeight = 43;
            // logoImage must already be loaded here. The logo sits 10 pixels in from the right
            // edge, offset by half its width. Example: screenWidth 800 and a 100-wide logo give
            // 740.
            logoPosX = screenWidth - 10 - (logoImage.getWidth() >> 1);
            logoPosY = 10;
            roleItemHeight = 82;
            roleItemWidth = 224;
            roleTextHeight = 43;
            menuX = 700;
            menuY = 304;
            panelX = 305;
            panelY = 185;
            heroX = 253;
            heroY = 183;
            nameBoxWidth = 188;
            nameBoxHeight = 25;
            nameBoxX = 219;
            labelX = 214;
            labelY = 266;
            labelWidth = 124;
            createBtnX = 214;
            createBtnY = 260;
            deleteBtnX = 214;
            deleteBtnY = 266;
            if (scaledLayout) {
                if (pageIndex2 == 0) {
                    menuX = 750;
                    menuY = 304;
                    heroX = 296;
                    heroY = 215;
                    panelX = 353;
                    panelY = 216;
                    nameBoxWidth = 187;
                    nameBoxHeight = 24;
                    nameBoxX = 247;
                    labelX = 262;
                    labelY = 289;
                    labelWidth = 124;
                    createBtnX = 267;
                    createBtnY = 293;
                    deleteBtnX = 262;
                    deleteBtnY = 289;
                } else if (pageIndex2 == 1) {
                    menuX = 850;
                    menuY = 385;
                    heroX = 334;
                    heroY = 227;
                    panelX = 386;
                    panelY = 227;
                    nameBoxWidth = 189;
                    nameBoxHeight = 25;
                    nameBoxX = 261;
                    labelX = 300;
                    labelY = 311;
                    labelWidth = 116;
                    createBtnX = 294;
                    createBtnY = 307;
                    deleteBtnX = 359;
                    deleteBtnY = 307;
                } else if (pageIndex2 == 2) {
                    menuX = 850;
                    menuY = 485;
                    heroX = 333;
                    heroY = 268;
                    panelX = 386;
                    panelY = 267;
                    nameBoxWidth = 188;
                    nameBoxHeight = 24;
                    nameBoxX = 301;
                    labelX = 299;
                    labelY = 353;
                    labelWidth = 126;
                    createBtnX = 295;
                    createBtnY = 349;
                    deleteBtnX = 359;
                    deleteBtnY = 349;
                }
            } else {
                menuX = 700;
                menuY = 306;
            }
            menuItemHeight = 46;
            menuItemWidth = 135;
            menuTextHeight = 41;
            inputWidth = 180;
            inputHeight = 47;
            inputX = 312;
            inputY = 322;
            confirmBtnX = 506;
            confirmBtnY = 388;
            cancelBtnX = 314;
            cancelBtnY = 390;
            backBtnX = 230;
            backBtnY = 392;
            // The base geometry applies only when none of the variant flags is set. Any one flag
            // switches to the taller, wider input box with the buttons above it.
            if (!customerMode && !isSoundEnabled && !fadeOutWhite && !autoLoginMode && !createMode && !altWorldMode && !fadeOutBlack && !fadeOutBlue && !hasFlagU && !hasFlagV) {
                if (scaledLayout) {
                    if (pageIndex2 == 0) {
                        inputX = 346;
                        inputY = 328;
                        inputWidth = 180;
                        inputHeight = 49;
                        confirmBtnX = 538;
                        confirmBtnY = 400;
                        cancelBtnX = 372;
                        cancelBtnY = 406;
                        backBtnX = 288;
                        backBtnY = 405;
                    } else if (pageIndex2 == 1) {
                        inputX = 391;
                        inputY = 351;
                        inputWidth = 181;
                        inputHeight = 49;
                        confirmBtnX = 582;
                        confirmBtnY = 433;
                        cancelBtnX = 417;
                        cancelBtnY = 439;
                        backBtnX = 333;
                        backBtnY = 437;
                    } else if (pageIndex2 == 2) {
                        inputX = 391;
                        inputY = 393;
                        inputWidth = 181;
                        inputHeight = 49;
                        confirmBtnX = 582;
                        confirmBtnY = 474;
                        cancelBtnX = 417;
                        cancelBtnY = 479;
                        backBtnX = 333;
                        backBtnY = 479;
                    }
                } else {
                    inputX = 309;
                    inputY = 305;
                    inputWidth = 181;
                    inputHeight = 48;
                    confirmBtnX = 502;
                    confirmBtnY = 387;
                    cancelBtnX = 336;
                    cancelBtnY = 390;
                    backBtnX = 253;
                    backBtnY = 392;
                }
            } else if (scaledLayout) {
                if (pageIndex2 == 0) {
                    inputX = 309;
                    inputY = 258;
                    inputWidth = 236;
                    inputHeight = 76;
                    confirmBtnX = 533;
                    confirmBtnY = 196;
                    cancelBtnX = 342;
                    cancelBtnY = 201;
                    backBtnX = 258;
                    backBtnY = 200;
                } else if (pageIndex2 == 1) {
                    inputX = 363;
                    inputY = 312;
                    inputWidth = 236;
                    inputHeight = 76;
                    confirmBtnX = 591;
                    confirmBtnY = 229;
                    cancelBtnX = 388;
                    cancelBtnY = 234;
                    backBtnX = 304;
                    backBtnY = 233;
                } else if (pageIndex2 == 2) {
                    inputX = 363;
                    inputY = 353;
                    inputWidth = 236;
                    inputHeight = 76;
                    confirmBtnX = 591;
                    confirmBtnY = 271;
                    cancelBtnX = 388;
                    cancelBtnY = 278;
                    backBtnX = 304;
                    backBtnY = 274;
                }
            } else {
                inputX = 282;
                inputY = 265;
                inputWidth = 236;
                inputHeight = 76;
                confirmBtnX = 507;
                confirmBtnY = 204;
                cancelBtnX = 315;
                cancelBtnY = 209;
                backBtnX = 231;
                backBtnY = 207;
            }
            buttonWidth = 61;
            buttonHeight = 32;
        } else if (layoutMode == 1) {
            buttonBase = 80;
            buttonStyle = 111;
            logoX = 246;
            logoY = 80;
            logoWidth = 320;
            logoHeight = 26;
            textSize = 7;
            accountListX = 86;
            accountListY = 59;
            accountItemHeight = 47;
            accountItemWidth = 145;
            accountTextHeight = 33;
            logoPosX = screenWidth - 10 - (logoImage.getWidth() >> 1);
            logoPosY = 10;
            roleListX = 280;
            roleListY = 38;
            roleItemHeight = 57;
            roleItemWidth = 124;
            roleTextHeight = 32;
            menuX = 396;
            menuY = 214;
            menuItemHeight = 32;
            menuItemWidth = 88;
            menuTextHeight = 29;
            heroX = 125;
            heroY = 120;
            deleteBtnX = 146;
            deleteBtnY = 184;
            panelX = 166;
            panelY = 122;
            nameBoxWidth = 189;
            nameBoxHeight = 25;
            nameBoxX = 149;
            labelX = 119;
            labelY = 182;
            labelWidth = 83;
            createBtnX = 114;
            createBtnY = 183;
            inputX = 171;
            inputY = 213;
            cancelBtnX = 184;
            cancelBtnY = 260;
            backBtnX = 123;
            backBtnY = 261;
            confirmBtnX = 306;
            confirmBtnY = 256;
            inputWidth = 137;
            inputHeight = 37;
            if (customerMode || isSoundEnabled || fadeOutWhite || altWorldMode || autoLoginMode || fadeOutBlack || fadeOutBlue || createMode || hasFlagU || hasFlagV) {
                inputX = 149;
                inputY = 175;
                inputWidth = 182;
                inputHeight = 56;
                cancelBtnX = 185;
                cancelBtnY = 134;
                confirmBtnX = 307;
                confirmBtnY = 131;
                backBtnX = 123;
                backBtnY = 134;
            }
            buttonWidth = 47;
            buttonHeight = 25;
        }
        // The flags are tested in this order and the first one set picks the menu. hasDownload
        // therefore wins over every other flag, and the four-entry default applies only when none
        // is set.
        if (hasDownload) {
            actionMap = new int[]{0, 1, 3};
        } else if (customerMode) {
            actionMap = new int[]{11, 1, 3};
        } else if (fullMenuMode) {
            actionMap = new int[]{4, 0, 1, 2, 3};
        } else if (isSoundEnabled) {
            actionMap = new int[]{5, 1, 3};
        } else if (fadeOutWhite) {
            actionMap = new int[]{1, 3};
        } else if (createMode) {
            actionMap = new int[]{13, 1, 3};
        } else if (autoLoginMode) {
            actionMap = new int[]{5, 1, 3};
        } else if (altWorldMode) {
            actionMap = new int[]{7, 8, 6, 3};
        } else if (extendedMenuMode) {
            actionMap = new int[]{0, 9, 10, 1, 3};
        } else if (shortMenuMode) {
            actionMap = new int[]{1, 2, 3};
        } else if (fadeOutBlack) {
            actionMap = new int[]{1, 3};
        } else if (fadeOutBlue) {
            actionMap = new int[]{7, 12, 1, 3};
        } else if (hasFlagU) {
            actionMap = new int[]{11, 1, 3};
        } else if (hasFlagV) {
            actionMap = new int[]{1, 3};
        } else {
            actionMap = new int[]{0, 1, 2, 3};
        }
        // Each entry past three moves the menu up one item height so its bottom edge stays put.
        // Example: layout 0, unscaled, five entries gives 306 - 2 * 46 = 214. Two entries move it
        // down by 46.
        menuY -= (actionMap.length - 3) * menuItemHeight;
        menuList = new ListWidget(menuX, menuY, menuItemHeight, actionMap.length, 20, false, false);
        menuList.setListener(this);
        createHeroWidget = new SpriteSet(this, null, "/res/ui/widget_create_hero.xma");
        roleList = new ListWidget(roleListX, roleListY + roleItemHeight, roleItemHeight, 3, 17, false, true);
        roleList.setListener(this);
        buttonPanel = new SpriteSet(this, null, "/res/ui/widget_select_hero.xma");
        centerButton = new SpriteSet(this, null, "/res/ui/widget_userreg.xma");
        accountList = new ListWidget(accountListX, accountListY, accountItemHeight, 3, 20, false, true);
        accountList.setListener(this);
    }

    /**
     * Each field is released and then nulled, so a second call skips everything already freed.
     */
    private void releaseResources() {
        int i = 0;
        if (gameFont != null) {
            gameFont.release();
            gameFont = null;
        }
        if (armorImage != null) {
            armorImage.release();
            armorImage = null;
        }
        if (bgTileImage != null) {
            bgTileImage.release();
            bgTileImage = null;
        }
        if (fontPanel != null) {
            fontPanel.release();
            fontPanel = null;
        }
        if (buttonPanelB != null) {
            buttonPanelB.release();
            buttonPanelB = null;
        }
        if (bootsImage != null) {
            bootsImage.release();
            bootsImage = null;
        }
        if (cursorPanel != null) {
            cursorPanel.release();
            cursorPanel = null;
        }
        if (frameImage3 != null) {
            frameImage3.release();
            frameImage3 = null;
        }
        if (cursorImage != null) {
            cursorImage.release();
            cursorImage = null;
        }
        if (overlayImage != null) {
            overlayImage.release();
            overlayImage = null;
        }
        if (borderImage != null) {
            borderImage.release();
            borderImage = null;
        }
        if (amuletImage != null) {
            amuletImage.release();
            amuletImage = null;
        }
        if (headImages != null) {
            for (int i2 = 0; i2 < headImages.length; i2++) {
                if (headImages[i2] != null) {
                    headImages[i2].release();
                    headImages[i2] = null;
                }
            }
            headImages = null;
        }
        if (footerPanel != null) {
            footerPanel.release();
            footerPanel = null;
        }
        if (bannerImage != null) {
            bannerImage.release();
            bannerImage = null;
        }
        if (beltImage != null) {
            beltImage.release();
            beltImage = null;
        }
        if (heroSprites != null) {
            for (int i3 = 0; i3 < heroSprites.length; i3++) {
                if (heroSprites[i3] != null) {
                    heroSprites[i3].release();
                    heroSprites[i3] = null;
                }
            }
            heroSprites = null;
        }
        if (actionButtons != null) {
            for (int i4 = 0; i4 < actionButtons.length; i4++) {
                if (actionButtons[i4] != null) {
                    actionButtons[i4].release();
                    actionButtons[i4] = null;
                }
            }
            actionButtons = null;
        }
        if (cachedEquipSlots != null) {
            for (int i5 = 0; i5 < cachedEquipSlots.length; i5++) {
                if (cachedEquipSlots[i5] != null) {
                    cachedEquipSlots[i5].release();
                    cachedEquipSlots[i5] = null;
                }
            }
            cachedEquipSlots = null;
        }
        // The cached icons are only dropped, not released.
        if (cachedIcons != null) {
            while (i < cachedIcons.length) {
                cachedIcons[i] = null;
                i++;
            }
        }
        cachedIcons = null;
        if (backgroundPanel != null) {
            backgroundPanel.release();
            backgroundPanel = null;
        }
        // The collection request and short pause give the runtime a chance to reclaim the freed
        // images before new ones load. An interrupted sleep is only logged.
        System.gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initLoginInfo() {
        // The session object is created once and reloaded from storage on every call.
        if (accountSession == null) {
            accountSession = new AccountManager("pvpjh", this);
        }
        accountSession.load();
    }

    private void reloadScreen() {
        initTitle2();
    }

    private void navigateToServer() {
        int idx = findIndex(selectedName);
        // -1 means no server matches selectedName. The server list opens with pendingAction 0 so
        // the choice can be made there.
        if (idx == -1) {
            pendingAction = 0;
            goServerList();
        } else {
            sendHandGame(serverList[idx].serverId);
        }
    }

    /**
     * Checks run only when no variant flag is set; otherwise the result is always true. The name
     * is checked before the password, and null counts as empty.
     */
    private boolean validateRegistration() {
        boolean valid = true;
        if (!customerMode && !isSoundEnabled && !fadeOutWhite && !altWorldMode && !autoLoginMode && !fadeOutBlack && !fadeOutBlue && !createMode && !hasFlagU && !hasFlagV) {
            if (userName != null && userName.length() != 0) {
                if (userPassword == null || userPassword.length() == 0) {
                    errorCode = 2;
                    // errorMessages is indexed from errorCode - 1, so code 2 shows its second
                    // message.
                    DialogPanel.getInstance().showOptions("\u9519\u8bef", null, ItemData.errorMessages[errorCode - 1], null);
                    valid = false;
                }
            } else {
                errorCode = 1;
                // Code 1, an empty name, shows the first entry of errorMessages.
                DialogPanel.getInstance().showOptions("\u9519\u8bef", null, ItemData.errorMessages[errorCode - 1], null);
                valid = false;
            }
        }
        return valid;
    }

    // Strings are written as a 2-byte length followed by their characters.
    private void sendRegister() {
        Tools.debugLog("send a reg -------");
        int offset = 0;
        // The packet is built in GameScreen.sendBuffer, allocated at 1024 bytes in initState, so
        // all the strings together must fit in it. Each string is sent as a 2-byte length, its
        // char count times 2, and then its chars. With "MDN73" as clientVersion the length field
        // is 10.
        Tools.writeShort(GameScreen.sendBuffer, 0, userName.length() * 2);
        int offset2 = offset + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset2, userName);
        int offset3 = offset2 + (userName.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset3, userPassword.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset4, userPassword);
        int offset5 = offset4 + (userPassword.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset5, clientVersion.length() * 2);
        int offset6 = offset5 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset6, clientVersion);
        // Example: userName "ab" and userPassword "cd" put the version length at offset 16 and
        // this offset at 28. The two zero bytes fill 28 and 29, buttonStyle goes at 30,
        // clientChannel at 32, the flag byte at 34 and the deviceId length at 35.
        int offset7 = offset6 + (clientVersion.length() * 2);
        GameScreen.sendBuffer[offset7] = 0;
        byte[] bArr = GameScreen.sendBuffer;
        bArr[offset7 + 1] = 0;
        int offset8 = offset7 + 2;
        Tools.writeShort(GameScreen.sendBuffer, offset8, buttonStyle);
        int offset9 = offset8 + 2;
        Tools.writeShort(GameScreen.sendBuffer, offset9, clientChannel);
        int offset10 = offset9 + 2;
        // Flag byte: 1 while accountSession reports nothing saved, 0 once it does.
        if (!accountSession.isSaved()) {
            GameScreen.sendBuffer[offset10] = 1;
            offset10++;
        } else {
            GameScreen.sendBuffer[offset10] = 0;
            offset10++;
        }
        Tools.writeShort(GameScreen.sendBuffer, offset10, deviceId.length() * 2);
        int offset11 = offset10 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset11, deviceId);
        // This goes out on registerConnection, not on the login connection that beginLogin builds.
        registerConnection.dispatch(2, GameScreen.sendBuffer, offset11 + (deviceId.length() * 2));
    }

    private void sendGuest2() {
        Tools.debugLog("send a guest2 -------");
        // The first byte, 2, sets this packet apart from sendGuest, which uses 1 for the same
        // message number 157.
        int offset = 0 + 1;
        GameScreen.sendBuffer[0] = 2;
        Tools.writeShort(GameScreen.sendBuffer, offset, userName.length() * 2);
        int offset2 = offset + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset2, userName);
        int offset3 = offset2 + (userName.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset3, userPassword.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset4, userPassword);
        int offset5 = offset4 + (userPassword.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset5, clientVersion.length() * 2);
        int offset6 = offset5 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset6, clientVersion);
        int offset7 = offset6 + (clientVersion.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset7, buttonStyle);
        int offset8 = offset7 + 2;
        Tools.writeShort(GameScreen.sendBuffer, offset8, clientChannel);
        int offset9 = offset8 + 2;
        // This trailing byte is written with no length prefix; the length passed to dispatch
        // counts it.
        GameScreen.sendBuffer[offset9] = 2;
        // This uses the login connection, while sendGuest sends message 157 on registerConnection.
        connection.dispatch(157, GameScreen.sendBuffer, offset9 + 1);
    }

    private void sendGuest() {
        Tools.debugLog("send a guest -------");
        int offset = 0 + 1;
        GameScreen.sendBuffer[0] = 1;
        Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
        int offset2 = offset + 2;
        Tools.writeShort(GameScreen.sendBuffer, offset2, clientChannel);
        int offset3 = offset2 + 2;
        Tools.writeShort(GameScreen.sendBuffer, offset3, deviceId.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset4, deviceId);
        int offset5 = offset4 + (deviceId.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset5, clientVersion.length() * 2);
        int offset6 = offset5 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset6, clientVersion);
        registerConnection.dispatch(157, GameScreen.sendBuffer, offset6 + (clientVersion.length() * 2));
    }

    private void sendQuickReg() {
        Tools.debugLog("send a quick reg -------");
        int offset = 0;
        // Unlike sendRegister, this packet carries no name, password or version: only style,
        // channel, the save flag and deviceId.
        Tools.writeShort(GameScreen.sendBuffer, 0, buttonStyle);
        int offset2 = offset + 2;
        Tools.writeShort(GameScreen.sendBuffer, offset2, clientChannel);
        int offset3 = offset2 + 2;
        if (!accountSession.isSaved()) {
            GameScreen.sendBuffer[offset3] = 1;
            offset3++;
        } else {
            GameScreen.sendBuffer[offset3] = 0;
            offset3++;
        }
        Tools.writeShort(GameScreen.sendBuffer, offset3, deviceId.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset4, deviceId);
        registerConnection.dispatch(155, GameScreen.sendBuffer, offset4 + (deviceId.length() * 2));
    }

    private void sendLogin2() {
        int offset = 0;
        // Same layout as sendRegister, except confirmText and email take the place of name and
        // password. Also no zero pair follows the version, and a fixed 0 byte stands where the
        // save flag goes.
        Tools.writeShort(GameScreen.sendBuffer, 0, confirmText.length() * 2);
        int offset2 = offset + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset2, confirmText);
        int offset3 = offset2 + (confirmText.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset3, email.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset4, email);
        int offset5 = offset4 + (email.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset5, clientVersion.length() * 2);
        int offset6 = offset5 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset6, clientVersion);
        int offset7 = offset6 + (clientVersion.length() * 2);
        Tools.writeShort(GameScreen.sendBuffer, offset7, buttonStyle);
        int offset8 = offset7 + 2;
        Tools.writeShort(GameScreen.sendBuffer, offset8, clientChannel);
        int offset9 = offset8 + 2;
        GameScreen.sendBuffer[offset9] = 0;
        int offset10 = offset9 + 1;
        Tools.writeShort(GameScreen.sendBuffer, offset10, deviceId.length() * 2);
        int offset11 = offset10 + 2;
        Tools.writeStringBE(GameScreen.sendBuffer, offset11, deviceId);
        int offset12 = offset11 + (deviceId.length() * 2);
        // This final byte, 1, is counted in the length passed to dispatch.
        GameScreen.sendBuffer[offset12] = 1;
        connection.dispatch(1, GameScreen.sendBuffer, offset12 + 1);
        Tools.debugLog("<MainCanvas> tx reqLogin");
    }

    /**
     * This only draws grid lines; it writes nothing to the send buffer and dispatches nothing.
     */
    public static void sendInitPacket(Graphics g) {
        drawGridLines(g, 14923881, Tools.charSpacing + 1, Tools.titleY, Tools.titleX, Tools.canvasW, Tools.rowSize);
    }
}
