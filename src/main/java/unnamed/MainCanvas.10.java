package unnamed;

import util.MainMidlet;

/**
 * 主游戏Canvas
 * 负责标题界面、登录流程和网络事件处理
 */
public class MainCanvas extends BaseCanvas implements ListItemRenderer, ConnectionListener, Runnable {
    public static int frameCount;
    public static boolean hasDownload;
    public static boolean isSoundEnabled;
    public static boolean fadeOutBlue;
    /**
     * 是否使用J7封面资源。
     */
    public static boolean altWorldMode;
    public static boolean hasBr;
    public static boolean autoLoginMode;
    public static boolean fadeOutBlack;
    public static boolean fadeOutWhite;
    public static boolean hasFlagR;
    public static boolean createMode;
    public static boolean hasFlagU;
    public static boolean hasFlagV;
    public static boolean hasFlagW;
    private static Image panelImage;
    private static Image buttonImage;

    public static int cursorX;
    public static int offsetX;
    public static int offsetY;
    public static int screenWidth;
    public static int scrollX;
    public static int scrollY;
    public static float scaleX;

    /**
     * Target length of one frame in milliseconds for the run loop.
     */
    private static int buttonBase = 50;      // 默认每帧等待时长
    public static String clientVersion = "MDN73";
    public static String deviceId = "";
    public static boolean isLandscape = false;
    public static byte pageIndex2 = 0;                       //屏幕尺寸档位
    public static byte layoutMode = 0;
    public static boolean customLoginEnabled = false;
    public static String inputBuffer = "";
    public static String loginAccount = "";
    public static String confirmText = "";
    public static String accountName = "";
    public static String hintText2 = "";
    public static String errorText = "";
    public static String buttonText1 = "";
    public static String buttonText2 = "";
    public static int bannerWidth = 510;
    protected Thread gameThread;               //游戏主线程对象
    public byte currentState;              //当前游戏状态
    public Image backgroundImage;
    boolean hasSave;
    public AccountManager accountSession;
    int buttonX;
    int buttonY;
    int buttonGap;
    public CharInfo[] serverList;
    public int averageFps;
    public int frameIndex;
    ListBox cameraView;
    private Image cursorImage;
    private Image logoImage;
    private Image armorImage;
    private Image buttonPanelB;
    private Image bootsImage;
    private Image badgeImage;
    private Image amuletImage;
    private Image footerPanel;
    private Image bannerImage;
    private Image beltImage;
    private Image[] headImages;
    private long lastActionTime;
    private boolean autoEnter;
    Widget clickSound;
    public int[] actionMap;
    private int selectedIndex;
    private int connectState2;
    private Image backgroundImage2;
    private Image bgTileImage;
    private Image fontPanel;
    private Image cursorPanel;
    private Image frameImage3;
    private Image borderImage;
    private Image overlayImage;
    private int btnAX;
    private int btnAY;
    private int leftPanelW;
    private int leftPanelH;
    private int hoverRow;
    private int hoverCol;
    private int dragOffsetX;
    private int dragOffsetY;
    private int backX;
    private int backY;
    private NetClient connection;      //网络连接
    private GameEngine gameContext;
    private int errorCode;
    private boolean initialized;
    private ListLine buttonList;
    private boolean canRelogin;           //是否允许重新登录游戏
    private boolean isCalibrated = false;     //主循环是否继续运行
    protected int keyState = 0;
    public int lastKeys = 0;
    public int eventCode = 0;
    public byte lastAction = -1;
    public String selectedName = "";             //选择的服务器名
    private boolean isConnected = false;
    public String lastMessage = "";
    private boolean frameDirty = false;
    /**
     * Ring of the last 20 frame durations in ms, used for averageFps.
     */
    public short[] frameTimes = new short[20];
    public boolean drawActive = true;
    Thread animThread = null;
    boolean hasInput;
    public MainMidlet midlet;

    /**
     * 网络事件处理回调函数
     */
    public synchronized void handleNetworkEvent(int event) {
        // Event 2 means the connection is up. The request sent depends on the step the canvas was
        // waiting in when it connected. Most branches first send the account handshake and set
        // hasSave.
        if (event == 2) {
            this.isConnected = true;
            this.initialized = false;
            if (this.currentState == 12) {
                // With custom login, neither the handshake nor the registration is sent, but
                // hasSave is still set.
                if (customLoginEnabled) {
                    Tools.debugLog("error , tencent can't regist----");
                } else {
                    this.sendHandAccount(frameCount);
                    this.sendRegister();
                }
                this.hasSave = true;
            } else if (this.currentState == 18) {
                if (customLoginEnabled) {
                    Tools.debugLog("error , tencent can't regist----");
                } else {
                    this.sendHandAccount(frameCount);
                    this.sendQuickReg();
                }
                this.hasSave = true;
            } else if (this.currentState == 14) {
                // States 14, 11, 13 and 17 skip the handshake and go straight to navigateToServer
                // and then a login or guest request.
                Tools.debugLog("Maincanvas , will reqLogin -----");
                this.navigateToServer();
                this.sendLogin();
                Tools.debugLog("Maincanvas , will reqLogin 2-----");
            } else if (this.currentState == 15) {
                this.sendHandAccount(frameCount);
                this.hasSave = true;
                this.sendServerListRequest();
            } else if (this.currentState == 20) {
                this.sendHandAccount(frameCount);
                this.hasSave = true;
                // selectedName was set by beginLogin from the server list, so the lookup resolves
                // against that same list.
                int index = this.findIndex(this.selectedName);
                this.sendSelectRole(this.serverList[index].id);
            } else if (this.currentState == 16) {
                this.sendHandAccount(frameCount);
                this.hasSave = true;
                this.sendGuest();
            } else if (this.currentState == 17) {
                this.navigateToServer();
                this.sendGuest2();
            } else if (this.currentState == 11) {
                this.navigateToServer();
                this.sendLogin();
            } else if (this.currentState == 13) {
                this.navigateToServer();
                this.sendLogin();
            } else if (this.currentState == 1) {
                this.sendHandAccount(frameCount);
                this.hasSave = true;
                this.checkAutoSave();
            }
        } else if (event == 3) {
            // Only states 12, 14 and 15 fall back to state 1. Any other state is kept while the
            // error dialog shows.
            if (this.currentState == 12) {
                this.currentState = 1;
            } else if (this.currentState == 14) {
                this.currentState = 1;
            } else if (this.currentState == 15) {
                this.currentState = 1;
            }

            this.errorCode = 7;
            DialogPanel.getInstance().showOptions("错误", null, "网络连接已中断!", null);
        } else if (event == 0) {
            this.errorCode = 7;
            Tools.debugLog("--error 网络连接已中断");
            // Unlike event 3, event 0 always returns to state 1 and resets the selection.
            this.currentState = 1;
            this.selectedIndex = 0;
            DialogPanel.getInstance().showOptions("错误", null, "网络连接已中断!", null);
        } else if (event == 100) {
            this.errorCode = 100;
            Tools.debugLog("ERROR , 错误代码100");
            DialogPanel.getInstance().showOptions("错误", null, "错误代码100", null);
        } else if (event == 4) {
            this.errorCode = 8;
            Tools.debugLog("ERROR , 请连接网络!");
            // The state is reset before the dialog opens. The re-login choice is offered only when
            // canRelogin is set.
            this.resetToLogin();
            if (this.canRelogin) {
                DialogPanel.getInstance().showOptionsWithLabels("错误", null, new String[]{"重新登录", "取消"}, "请连接网络!", null);
            } else {
                DialogPanel.getInstance().showOptions("错误", null, "请连接网络!", null);
            }
        } else if (event == 5) {
            // The state is reset before the server selection reopens.
            this.resetToLogin();
            this.selectServer();
        }

    }

    /**
     * 结束游戏
     */
    public void stopGame() {
        // State -2 is set before the midlet checks its resources.
        this.currentState = -2;
        this.midlet.checkResources();
    }

    /**
     * 发送信息协议
     */
    public void sendOpcode4(int paramInt) {
        // The message is built in the shared static send buffer: a 4-byte int, then a trailing
        // byte 2, for 5 bytes in all.
        Tools.writeInt(GameEngine.sendBuffer, 0, paramInt);
        GameEngine.sendBuffer[4] = 2;
        this.connection.dispatch(4, GameEngine.sendBuffer, 5);
    }

    public GameEngine getPacketBuffer() {
        return this.gameContext;
    }

    /**
     * 发送信息协议
     */
    public void sendOpcode118(int paramInt) {
        // Only the 4-byte int is sent, with no trailing byte.
        Tools.writeInt(GameEngine.sendBuffer, 0, paramInt);
        this.connection.dispatch(118, GameEngine.sendBuffer, 4);
    }

    /**
     * 启动线程
     */
    public void startThread() {
        this.isCalibrated = true;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * 发送信息协议
     */
    public void sendOpcode120(int paramInt) {
        Tools.writeInt(GameEngine.sendBuffer, 0, paramInt);
        this.connection.dispatch(120, GameEngine.sendBuffer, 4);
    }

    @Override
    public void run() {
        // Runs until stopThread clears isCalibrated. The flag is only read once per frame, so the
        // current frame always finishes.
        while (this.isCalibrated) {
            long start = System.currentTimeMillis();
            this.updateFrame();
            this.tick();
            this.frameDirty = false;
            this.processInput();
            this.clearTouch();
            long elapsed = System.currentTimeMillis() - start;
            // Pads each frame up to buttonBase ms. For example, if the update took 12 ms, the
            // thread sleeps 38 ms. A frame that already overran is not padded.
            if (elapsed < buttonBase) {
                try {
                    Thread.sleep(buttonBase - elapsed);
                } catch (Exception e) {
                }
            }

            // Records the whole frame time, sleep included, into the 20-slot ring. frameIndex
            // wraps to 0 after the last slot.
            this.frameTimes[this.frameIndex] = (short) ((int) (System.currentTimeMillis() - start));
            ++this.frameIndex;
            int length = this.frameTimes.length;
            if (this.frameIndex == length) {
                this.frameIndex = 0;
            }

            int total = 0;

            for (int i = 0; i < length; ++i) {
                total += this.frameTimes[i];
            }

            // Frames per second averaged over the last 20 frames. For example, 20 frames of 50 ms
            // give a total of 1000, and 20 * 1000 / 1000 = 20. Until 20 frames have run, the
            // unfilled slots count as 0 ms, so the figure reads high.
            this.averageFps = length * 1000 / total;
        }

        // Runs on the game thread once the loop has ended, after the last frame.
        this.midlet.release();
    }

    /**
     * 停止线程
     */
    public synchronized void stopThread() {
        this.isCalibrated = false;
        this.gameThread = null;
    }

    /**
     * 开始登录所选服务器
     */
    public void beginLogin(int index) {
        setPendingName("登陆游戏中...");
        this.isConnected = false;
        // Any earlier client is stopped and dropped first, so only one connection is live at a
        // time.
        if (this.connection != null) {
            this.connection.stop();
            this.connection = null;
        }

        this.connection = new NetClient(this);
        if (customLoginEnabled) {
            // Custom login takes the address from loginAccount. The index is still read on the
            // next lines, so it must be a valid position in serverList on both paths.
            this.connection.parseAddress(loginAccount);
        } else {
            this.connection.setAddress(serverList[index].host, serverList[index].port);
            boolean debug = Tools.debugEnabled;
        }

        this.selectedName = serverList[index].name;
        Tools.debugLog("MainCanvas beginLogin, name = " + this.selectedName);
        // State 14 makes the connect event send the login request.
        this.currentState = 14;
        this.lastActionTime = System.currentTimeMillis();
        if (Navigator.getInstance(this.midlet).getCurrent() != this) {
            Navigator.getInstance(this.midlet).navigateTo(this);
        }

        // The connection is started here only in auto-enter mode. Otherwise it is created but left
        // unstarted.
        if (this.autoEnter) {
            this.connection.start2();
        }

    }

    public ListBox getGameCore() {
        return this.cameraView;
    }

    /**
     * 请求进入所选服务器
     */
    public void enterServer(int index) {
        setPendingName("请等待...");
        // State 20 is set after the request. If the link reconnects, the connect handler resends
        // the same role selection for selectedName.
        this.sendSelectRole(this.serverList[index].id);
        this.currentState = 20;
    }

    /**
     * 主要用于重新初始化一些参数
     */
    void resetTouchState() {
        // Clears every stored key and touch value, so no earlier press carries into the next
        // screen.
        this.hasInput = false;
        this.keyState = 0;
        this.eventCode = 0;
        this.lastKeys = 0;
    }

    /**
     * 初始化界面
     */
    public void initTitle1() {
        Tools.debugLog("main init3GTitle1---");
        this.buttonPanelB = Tools.loadImageOrLog("/res/pic/coverStartTx.png");
        if (this.bgTileImage == null) {
            this.bgTileImage = Tools.loadImageOrLog("/res/pic/title.png");
        }

        if (this.fontPanel == null) {
            this.fontPanel = Tools.loadImageOrLog("/res/pic/titleBar.png");
        }

        if (layoutMode == 0) {
            if (isLandscape) {
                // In landscape, a pageIndex2 outside 0 to 2 sets nothing, and the previous layout
                // values stay.
                if (pageIndex2 == 0) {
                    this.leftPanelW = 309;
                    this.leftPanelH = 258;
                    this.hoverRow = 236;
                    this.hoverCol = 76;
                    this.backX = 533;
                    this.backY = 196;
                    this.dragOffsetX = 342;
                    this.dragOffsetY = 201;
                    this.btnAX = 258;
                    this.btnAY = 200;
                    this.buttonY = 304;
                } else if (pageIndex2 == 1) {
                    this.leftPanelW = 363;
                    this.leftPanelH = 312;
                    this.hoverRow = 236;
                    this.hoverCol = 76;
                    this.backX = 591;
                    this.backY = 229;
                    this.dragOffsetX = 388;
                    this.dragOffsetY = 234;
                    this.btnAX = 304;
                    this.btnAY = 233;
                    this.buttonY = 385;
                } else if (pageIndex2 == 2) {
                    this.leftPanelW = 363;
                    this.leftPanelH = 353;
                    this.hoverRow = 236;
                    this.hoverCol = 76;
                    this.backX = 591;
                    this.backY = 271;
                    this.dragOffsetX = 388;
                    this.dragOffsetY = 278;
                    this.btnAX = 304;
                    this.btnAY = 274;
                    this.buttonY = 485;
                }
            } else {
                this.leftPanelW = 282;
                this.leftPanelH = 265;
                this.hoverRow = 236;
                this.hoverCol = 76;
                this.backX = 507;
                this.backY = 204;
                this.dragOffsetX = 315;
                this.dragOffsetY = 209;
                this.btnAX = 231;
                this.btnAY = 207;
                this.buttonY = 304;
            }
        } else {
            this.leftPanelW = 149;
            this.leftPanelH = 175;
            this.hoverRow = 182;
            this.hoverCol = 56;
            this.dragOffsetX = 185;
            this.dragOffsetY = 134;
            this.backX = 307;
            this.backY = 131;
            this.btnAX = 123;
            this.btnAY = 134;
            this.buttonY = 214;
        }

        // Same layout path as initTitle2, but this list starts with action 7 instead of 0.
        this.actionMap = new int[]{7, 1, 3};
        // The list moves up by one gap for each entry beyond three. With the three entries here
        // the shift is 0; with four entries and a gap of 40 it would be 40. buttonX and buttonGap
        // keep whatever values they already hold.
        this.buttonY -= (this.actionMap.length - 3) * this.buttonGap;
        this.buttonList = new ListLine(this.buttonX, this.buttonY, this.buttonGap, this.actionMap.length, 20, false, false);
        this.buttonList.setPainter(this);
    }

    /**
     * 初始化界面
     */
    public void initTitle2() {
        Tools.debugLog("main init3GTitle2---");
        this.buttonPanelB = Tools.loadImageOrLog("/res/pic/coverStart.png");
        if (layoutMode == 0) {
            if (isLandscape) {
                if (pageIndex2 == 0) {
                    this.leftPanelW = 346;
                    this.leftPanelH = 328;
                    this.hoverRow = 180;
                    this.hoverCol = 49;
                    this.backX = 538;
                    this.backY = 400;
                    this.dragOffsetX = 372;
                    this.dragOffsetY = 406;
                    this.btnAX = 288;
                    this.btnAY = 405;
                    this.buttonY = 304;
                } else if (pageIndex2 == 1) {
                    this.leftPanelW = 391;
                    this.leftPanelH = 351;
                    this.hoverRow = 181;
                    this.hoverCol = 49;
                    this.backX = 582;
                    this.backY = 433;
                    this.dragOffsetX = 417;
                    this.dragOffsetY = 439;
                    this.btnAX = 333;
                    this.btnAY = 437;
                    this.buttonY = 385;
                } else if (pageIndex2 == 2) {
                    this.leftPanelW = 391;
                    this.leftPanelH = 393;
                    this.hoverRow = 181;
                    this.hoverCol = 49;
                    this.backX = 582;
                    this.backY = 474;
                    this.dragOffsetX = 417;
                    this.dragOffsetY = 479;
                    this.btnAX = 333;
                    this.btnAY = 479;
                    this.buttonY = 485;
                }
            } else {
                this.leftPanelW = 309;
                this.leftPanelH = 305;
                this.hoverRow = 181;
                this.hoverCol = 48;
                this.backX = 502;
                this.backY = 387;
                this.dragOffsetX = 336;
                this.dragOffsetY = 390;
                this.btnAX = 253;
                this.btnAY = 392;
                this.buttonY = 304;
            }
        } else {
            this.leftPanelW = 171;
            this.leftPanelH = 203;
            this.dragOffsetX = 184;
            this.dragOffsetY = 260;
            this.btnAX = 123;
            this.btnAY = 261;
            this.backX = 306;
            this.backY = 256;
            this.hoverRow = 137;
            this.hoverCol = 37;
            this.buttonY = 214;
        }

        this.actionMap = new int[]{0, 1, 3};
        this.buttonY -= (this.actionMap.length - 3) * this.buttonGap;
        this.buttonList = new ListLine(this.buttonX, this.buttonY, this.buttonGap, this.actionMap.length, 20, false, false);
        this.buttonList.setPainter(this);
    }

    public void loadImages() {
        if (this.bgTileImage == null) {
            this.bgTileImage = Tools.loadImageOrLog("/res/pic/title.png");
        }

        if (this.fontPanel == null) {
            this.fontPanel = Tools.loadImageOrLog("/res/pic/titleBar.png");
        }

        if (this.logoImage == null) {
            this.logoImage = Tools.loadImageOrLog("/res/pic/voice.png");
            Tools.debugLog("imgVoice, w = " + this.logoImage.getWidth() + ", h = " + this.logoImage.getHeight());
        }

        // Loaded once. It stays null for a landscape pageIndex2 outside 0 to 2, or for a
        // layoutMode other than 0 or 1.
        if (this.backgroundImage2 == null) {
            if (altWorldMode) {
                if (layoutMode == 0) {
                    if (isLandscape) {
                        if (pageIndex2 == 0) {
                            this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/coverJ7_854.png");
                        } else if (pageIndex2 == 1) {
                            this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/coverJ7_540.png");
                        } else if (pageIndex2 == 2) {
                            this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/coverJ7_640.png");
                        }
                    } else {
                        this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/coverJ7_480.png");
                    }
                } else if (layoutMode == 1) {
                    this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/coverJ7_320.png");
                }
            } else {
                if (layoutMode == 0) {
                    if (isLandscape) {
                        if (pageIndex2 == 0) {
                            this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/cover_854.png");
                        } else if (pageIndex2 == 1) {
                            this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/cover_540.png");
                        } else if (pageIndex2 == 2) {
                            this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/cover_640.png");
                        }
                    } else {
                        this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/cover_480.png");
                    }
                } else if (layoutMode == 1) {
                    this.backgroundImage2 = Tools.loadImageOrLog("/res/pic/cover_320.png");
                }
            }
        }

        // The plain start image and the input frame are used only when every one of these flags is
        // clear. Any flag selects the Tx image and leaves no input frame.
        if (!customLoginEnabled && !isSoundEnabled && !hasFlagW && !altWorldMode && !fadeOutBlue && !fadeOutBlack && !fadeOutWhite && !createMode && !hasFlagU && !hasFlagV) {
            this.buttonPanelB = Tools.loadImageOrLog("/res/pic/coverStart.png");
            this.frameImage3 = Tools.loadImageOrLog("/res/pic/titleInput.png");
        } else {
            this.buttonPanelB = Tools.loadImageOrLog("/res/pic/coverStartTx.png");
            this.frameImage3 = null;
        }

        this.bootsImage = Tools.loadImageOrLog("/res/pic/coverChange.png");
        this.cursorPanel = Tools.loadImageOrLog("/res/pic/titleServer.png");
        if (hasDownload) {
            this.cursorImage = Tools.loadImageOrLog("/res/pic/titleDLHook.png");
            this.overlayImage = Tools.loadImageOrLog("/res/pic/titleDL.png");
        } else {
            this.cursorImage = null;
            this.overlayImage = null;
        }

        if (hasBr) {
            this.borderImage = Tools.loadImageOrLog("/res/pic/titleBR.png");
        } else {
            this.borderImage = null;
        }

        if (isSoundEnabled && this.armorImage == null) {
            this.armorImage = Tools.loadImage("/res/pic/logoChan.png");
        }

        // Reloaded on every call without a null check, so a change of orientation picks the
        // matching frame.
        if (isLandscape) {
            panelImage = Tools.loadImageOrLog("/res/pic/frame_hollow.png");
        } else {
            panelImage = Tools.loadImageOrLog("/res/pic/frame.png");
        }

        if (buttonImage == null) {
            buttonImage = Tools.loadImageOrLog("/res/pic/softKeyBtn.png");
        }

        if (backgroundImage == null) {
            backgroundImage = Tools.loadImageOrLog("/res/pic/wait.png");
        }

        if (this.footerPanel == null) {
            this.footerPanel = this.loadPic("frame3");
        }

        if (this.bannerImage == null) {
            this.bannerImage = this.loadPic("frame8");
        }

        if (this.beltImage == null) {
            this.beltImage = this.loadPic("frame2");
        }

        if (this.badgeImage == null) {
            this.badgeImage = Tools.loadImageOrLog("/res/pic/arrow.png");
        }

        if (layoutMode == 1 && this.amuletImage == null) {
            this.amuletImage = Tools.loadImageOrLog("/res/pic/arrow2.png");
        }

        if (this.headImages == null) {
            this.headImages = new Image[8];
        }

        // Moves the touch point far off-screen, so the last touch cannot match any control on the
        // freshly laid-out screen.
        BaseCanvas.touchX = -1000;
        BaseCanvas.touchY = -1000;
        // Layout runs before the title setup. With auto login, the title shown depends on whether
        // the session already has an account.
        layoutForMode();
        if (autoLoginMode) {
            if (this.accountSession.hasAccount()) {
                this.initTitle2();
            } else {
                this.initTitle1();
            }
        }
    }

    void startDrawThread() {
        drawActive = true;
        byte[] data = new byte[4];
        this.animThread = new DrawThread(this, data);
    }

    void stopDrawThread() {
        // Clears the flag and drops the reference. A new draw thread needs startDrawThread again.
        drawActive = false;
        this.animThread = null;
    }
}
