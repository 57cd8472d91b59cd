package unnamed;

import android.graphics.Matrix;
import java.util.Vector;

import util.MainMidlet;

/**
 * Main game canvas. Holds the shared UI state and draws the common frames,
 * panels and dialog layouts.
 */
public class MainCanvas extends BaseCanvas implements ActionListener, ConnectionListener, Runnable {
	public static int frameCount;
	public static boolean isSoundEnabled;
	public static boolean fadeOutBlue;
	public static boolean altWorldMode;
	public static boolean hasBanner;
	public static boolean autoLoginMode;
	public static boolean fadeOutGrey;
	public static boolean fadeOutBlack;
	public static boolean fadeOutWhite;
	public static boolean isPaused;
	public static boolean createMode;
	public static boolean isLobbyMode;
	public static boolean isMusicEnabled;
	public static boolean isVibrateEnabled;
	public static boolean showFps;
	public static boolean showTips;
	public static boolean isOnline;
	public static boolean inHelp;
	public static String[] noticeLines;
	public static byte currentPage;
	static MainCanvas instance;
	public static byte menuMode;
	public static boolean isBgmPlaying;
	public static boolean isTipsShown;
	public static boolean isWideLayout;
	public static boolean isAnimating;
	public static boolean isScrolling;
	public static boolean isKeyLocked;
	public static boolean isRefreshing;
	private static Image panelImage;
	private static Image buttonImage;
	static Image smallFrameImage;
	public static int cursorX;
	public static int cursorY;
	public static int animFrame;
	private static boolean dialogOpen;
	private static boolean isPointerDragged;
	private static boolean inputReady;
	public static int offsetX;
	public static int offsetY;
	public static int screenWidth;
	public static int screenHeight;
	public static int scrollX;
	public static int scrollY;
	public static boolean isDirty;
	public static float scaleX;
	public static float scaleY;
	private static int buttonBase = 50;
	public static String gameCode = "MDN73";
	public static int channelId = 1;
	public static String clientVersion = "2.12";
	public static int buildNumber = 1;
	private static byte buttonStyle = 110;
	public static String deviceId = "";
	public static boolean isLandscape = false;
	public static byte startPage = 0;
	public static byte layoutMode = 0;
	public static boolean customLoginEnabled = false;
	public static boolean customLoginFlag = false;
	public static boolean isAutoConnect = false;
	public static String inputText = "";
	public static String inputBuffer = "";
	public static String loginAccount = "";
	public static String confirmText = "";
	public static String lastServerAddress = "";
	public static String email = "";
	public static String deviceToken = "";
	public static String accountName = "";
	public static boolean isConfirmed = false;
	public static String hintText = "";
	public static String messageText = "";
	public static String channelName = "";
	public static String errorText = "";
	public static String accountToken = "";
	public static String buttonText1 = "";
	public static String buttonText2 = "";
	public static String noticeText = "";
	public static String regExtra = "";
	public static String extraText = "";
	public static String footerText = "";
	public static String hintText2 = "";
	public static String titleText = "";
	public static String statusText = "";
	public static String serverName = "";
	public static String serverAddress = "";
	public static String userIdText = "";
	public static String passwordText = "";
	public static String phoneText = "";
	public static String versionText = "";
	public static int boxWidth = 380;
	public static int baseWidth = 145;
	public static int bannerWidth = 510;
	public static int bannerHeight = 35;
	public static String recentInfo = "";
	static Image panelFrameImage = null;
	public static boolean debugFlag = false;
	static int buttonGap = 7;
	private static String[] registrationHints = {"\u6309ok\u952e\u8f93\u5165\u5b57\u6bcd\u6216\u6570\u5b57",
			"\u6309ok\u952e\u8f93\u5165\u5b57\u6bcd\u6216\u6570\u5b57",
			"\u6309\u6b64\u63d0\u4ea4\u6ce8\u518c\u8d44\u6599", "Invalid", "\u8fd4\u56de\u4e3b\u9009\u9879\u754c\u9762",
			"\u6309ok\u952e\u8f93\u5165\u60a8\u7684\u901a\u884c\u8bc1",
			"\u8bf7\u8f93\u5165\u60a8\u7684\u901a\u884c\u8bc1\u5bc6\u7801"};
	private static String[] userAgreementLines = {"\u6e38\u620f\u5b98\u7f51(wap.game.example)",
			"1.\u53ef\u5b9e\u540d\u6ce8\u518c,\u8bbe\u7f6e\u5bc6\u4fdd,\u5b8c\u5584\u8d44\u6599\u3002",
			"2.\u53ef\u9605\u8bfb\u672c\u6e38\u620f\u7528\u6237\u534f\u8bae\u3002",
			"3.\u6b64\u5904\u6ce8\u518c\u89c6\u73a9\u5bb6\u5df2\u540c\u610f\u7528\u6237\u534f\u8bae\u3002"};
	private static String[] sectDescriptions = {"\u91d1\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u6756\uff0c\u62e5\u6709\u6280\u80fd\u7eda\u4e3d\u7684\u6cd5\u5e08\u5a01\u80fd\uff0c\u80fd\u591f\u5c01\u5370\u654c\u4eba\u6cd5\u672f\u3002\u514b\u5236\u6728\u7cfb\u3002",
			"\u6728\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u722a\uff0c\u62e5\u6709\u5341\u6b65\u4e00\u6740\u7684\u523a\u5ba2\u672c\u9886\uff0c\u80fd\u591f\u5bf9\u654c\u4eba\u4e0b\u6bd2\u3002\u514b\u5236\u571f\u7cfb\u3002",
			"\u6c34\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u5251\uff0c\u62e5\u6709\u4ed9\u98ce\u9053\u9aa8\u822c\u7684\u9053\u58eb\u98ce\u91c7\uff0c\u80fd\u591f\u4f7f\u654c\u4eba\u6df7\u4e71\u3002\u514b\u5236\u706b\u7cfb\u3002",
			"\u706b\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u67aa\uff0c\u62e5\u6709\u795e\u79d8\u83ab\u6d4b\u7684\u5deb\u5e08\u98ce\u8303\uff0c\u80fd\u591f\u4f7f\u654c\u4eba\u660f\u7761\u3002\u514b\u5236\u91d1\u7cfb\u3002",
			"\u571f\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u5200\uff0c\u62e5\u6709\u575a\u97e7\u4e0d\u5c48\u7684\u6218\u58eb\u6bc5\u529b\uff0c\u80fd\u591f\u4f7f\u654c\u4eba\u77f3\u5316\u3002\u514b\u5236\u6c34\u7cfb\u3002"};
	protected Thread gameThread;
	public long lastInputTime;
	public int connectState;
	public byte currentState;
	public long elapsedTime;
	public Image bgImage;
	public Image titleImage;
	public Image logoImage;
	boolean hasSave;
	public GameWorld gameWorld;
	public AccountManager accountSession;
	public int lastKey;
	SpriteSet createHeroWidget;
	SpriteSet buttonPanel;
	SpriteSet centerButton;
	int buttonX;
	int buttonY;
	int buttonSpacing;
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
	public int averageFps;
	public int frameIndex;
	public long startTime;
	public CharInfo[] serverList;
	Image iconImage;
	public int hourOfDay;
	public int minuteOfHour;
	Scene menuScene;
	ListBox cameraView;
	private Image cursorImage;
	private Image headerImage;
	private Image armorImage;
	private Image buttonPanelImage;
	private Image bootsImage;
	private Image badgeImage;
	private Image amuletImage;
	private Image footerPanel;
	private Image bannerImage;
	private Image beltImage;
	private Image[] headImages;
	private Widget[] heroSprites;
	private Widget[] actionButtons;
	private Widget[] effectSprites;
	private Widget selectedButton;
	private Image backgroundPanel;
	private byte charFaction;
	private byte charTypeIndex;
	private byte charSexFlag;
	private String cachedText;
	private long lastActionTime;
	private boolean autoEnter;
	private int cacheX;
	private int cacheY;
	Widget clickSound;
	public boolean busy;
	public int[] actionMap;
	private int selectedIndex;
	private int pendingState;
	private int firstSlot;
	private Image loginBgImage;
	private Image inputBoxImage;
	private Image bgTileImage;
	private Image fontPanel;
	private Image cursorPanel;
	private Image borderImage;
	private Image overlayImage;
	private int maxVisibleItems;
	private int itemOffset;
	private int itemTotal;
	private int listStartY;
	private int listStartX;
	private int iconSize;
	private int itemHeight;
	private int hintMessageY1;
	private int hintMessageY2;
	private int accountBoxX;
	private int accountBoxY;
	private int inputBoxW;
	private int inputBoxH;
	private int progressBarH;
	private int errorMessageY;
	private int loginHintY;
	private int btnAX;
	private int btnAY;
	private int btnBX;
	private int btnBY;
	private int btnBW;
	private int btnCX;
	private int btnCY;
	private int btnDX;
	private int btnDY;
	private int leftPanelW;
	NetClient accountConnection;
	private NetClient connection;
	private GameEngine gameContext;
	private MailWindow chatPage;
	private ChannelChatWindow dialogScreen;
	private ChatPanel lobbyScreen;
	private RechargeDialog modifyPage;
	private int encryptedPwdA;
	private int encryptedPwdB;
	private boolean inTransfer;
	private boolean initialized;
	private boolean hasPendingHint;
	private boolean isSwipeEnabled;
	private byte defaultIndex;
	private Matrix imageMatrix;
	private ListLine buttonList;
	private ListLine hitMap;
	private ListLine tweenList;
	private int loginAreaW;
	private int accountTextX;
	private boolean hasError;
	private boolean isClosing;
	private String latestVersion;
	private byte dragMode;
	private boolean canRelogin;
	private boolean connectFlag = false;
	private boolean isMenuRendered = false;
	protected int keyState = 0;
	public int lastKeys = 0;
	public int eventCode = 0;
	public byte pendingAction = -1;
	public byte lastAction = -1;
	private boolean charSelectDone = false;
	public String userName = "";
	public String userPassword = "";
	public String selectedName = "";
	public String extraParamOne = "";
	public String coinLabel = "";
	public String extraParamThree = "";
	public int[] pressedKeys = new int[16];
	private boolean isConnected = false;
	public String bannerText = "";
	public String lastMessage = "";
	private CharSlot[] cachedIcons = null;
	private int cachedIconCount = 0;
	private boolean isShaking = false;
	private long shakeStart = 0L;
	public short[] frameTimes = new short[20];
	public boolean drawActive = true;
	Thread animThread = null;
	boolean firstRun = true;
	private final boolean isDemoMode;
	Monster[] monsterList;
	int monsterCount;
	int monsterIndex;
	Vector messageQueue;
	boolean hasInput;
	int dragStartY;
	int dragStartX;
	private byte touchMode;
	private final String[] skillNames;
	private int selectedZone;
	private int lastTouchX;
	private int hoverZone;
	public MainMidlet midlet;

	/**
	 * instance is set last, so the static reference always points to the most recently constructed
	 * canvas.
	 */
	public MainCanvas(MainMidlet midlet) {
		isDemoMode = false;
		monsterList = new Monster[40];
		monsterCount = 0;
		monsterIndex = 0;
		messageQueue = new Vector<>();
		hasInput = false;
		// The drag-start and touch fields start negative, which is outside any on-screen
		// coordinate.
		dragStartY = -100;
		dragStartX = -100;
		touchMode = 2;
		skillNames = new String[]{"\u5357\u5929\u95e8", "\u9b3c\u738b\u5be8", "\u6c34\u6676\u5bab", "\u706b\u7130\u5c71",
				"\u9ed1\u98ce\u6d1e"};
		selectedZone = 0;
		lastTouchX = -1;
		hoverZone = -1;
		setFullScreenMode(true);
		boolean debugEnabled = Tools.debugEnabled;
		this.midlet = midlet;
		instance = this;
	}

	/**
	 * Returns 0 only when every check passes and the confirmation matches the password. Checks run
	 * in order and the first failure wins, so an empty field is reported before any length
	 * problem. Null and empty are treated the same. An empty password and an empty confirmation
	 * both give 2. A non-matching confirmation falls through to the initial 16.
	 */
	private int validateRegistration(String name, String password, String confirm) {
		int result = 16;

		if (name == null || name.length() == 0) {
			result = 1;
		} else if (password == null || password.length() == 0) {
			result = 2;
		} else if (confirm == null || confirm.length() == 0) {
			result = 2;
		} else if (name.length() < 4 || name.length() > 16) {
			result = 14;
		} else if (password.length() < 4 || password.length() > 16) {
			result = 15;
		} else if (confirm.equals(password)) {
			result = 0;
		}

		return result;
	}

	/**
	 * Type 0 lays out a 111px column beside a wider area that starts at x = 125 and ends at 125 +
	 * 667 = 792. Type 1 is the smaller-screen version. Any other type draws nothing.
	 */
	public static void drawBackdrop(Graphics g, byte type) {
		if (type == 0) {
			if (isLandscape) {
				drawPanel(g, Tools.tinyGap + offsetX, Tools.listItemH + offsetY, 111, Tools.screenSpan);
				drawPanel(g, offsetX + 125, Tools.listItemH + offsetY, 667, Tools.screenSpan);

				drawFrame2(g, offsetX + 15, offsetY + 66, 99, 344);
			} else {
				drawPanel(g, Tools.tinyGap, Tools.listItemH, 111, Tools.screenSpan);
				drawPanel(g, 125, Tools.listItemH, 667, Tools.screenSpan);

				drawFrame2(g, 15, 66, 99, 344);
			}
		} else if (type == 1) {
			drawPanel(g, Tools.tinyGap, Tools.listItemH, 88, Tools.screenSpan);
			drawPanel(g, 95, Tools.listItemH, 380, Tools.screenSpan);

			drawFrame2(g, 8, 45, 79, 230);
		}
	}

	/**
	 * The frame image is loaded on first use and reused afterwards. The clip height follows the
	 * image, so only w pixels of it show.
	 */
	public static void drawSmallFrame(Graphics g, int x, int y, int w) {
		if (smallFrameImage == null) {
			smallFrameImage = Tools.loadImageOrLog("/res/pic/frame5.png");
		}

		g.setClip(x, y, w, smallFrameImage.getHeight());
		g.drawImage(smallFrameImage, x, y, 20);
		Tools.fillScreen(g);
	}

	/**
	 * Draws a nine-slice frame from a 64x64 sheet: 5px corners at the sheet's four corners, 50px
	 * edge strips and a 30x30 body tile. Each part is drawn under its own clip, so tiles may
	 * overshoot and still be trimmed to the panel. The clip sizes go negative when w or h is below
	 * 10.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		if (panelFrameImage == null) {
			panelFrameImage = Tools.loadImageOrLog("/res/pic/frame1.png");
		}

		// top-left corner
		g.setClip(x, y, 5, 5);
		Tools.drawImageClipped(g, panelFrameImage, 0, 0, 5, 5, x, y);

		// top edge, tiled in 50px pieces
		g.setClip(x + 5, y, w - 10, 5);
		int edgeX = x + 5;
		int stepCount = (w - 10) / 50;

		for (int i = 0; i < stepCount; ++i) {
			Tools.drawImageClipped(g, panelFrameImage, 5, 0, 50, 5, edgeX, y);

			edgeX += 50;
		}

		// This draws the leftover width after the full 50px pieces. For w = 111 there are (111 -
		// 10) / 50 = 2 pieces, leaving a 1px remainder.
		Tools.drawImageClipped(g, panelFrameImage, 5, 0, x + w - 5 - edgeX, 5, edgeX, y);

		// top-right corner
		g.setClip(x + w - 5, y, 5, 5);
		// In the MIDP convention, anchor 0 behaves like TOP|LEFT.
		g.drawRegion(panelFrameImage, 59, 0, 5, 5, 0, x + w - 5, y, 0);

		// body, tiled in 30px pieces
		g.setClip(x, y + 5, w, h - 10);

		// The +1 adds a column and a row so the tiles always reach past the right and bottom
		// edges; the clip trims the excess. For w = 111 this gives 4 columns covering 120px.
		int stepCountH = w / 30 + 1;
		int stepCountV = (h - 10) / 30 + 1;
		int ys = y + 5;
		int xs = x;

		for (int i = 0; i < stepCountH; ++i) {
			for (int j = 0; j < stepCountV; ++j) {
				g.drawRegion(panelFrameImage, 5, 5, 30, 30, 0, xs, ys, 20);

				ys += 30;
			}

			xs += 30;

			// Moves back to the top row before the next column is drawn.
			ys -= stepCountV * 30;
		}

		// bottom-left corner
		g.setClip(x, y + h - 5, 5, 5);
		g.drawRegion(panelFrameImage, 0, 59, 5, 5, 0, x, y + h - 5, 0);

		// bottom edge
		g.setClip(x + 5, y + h - 5, w - 10, 5);

		// The bottom edge starts 1px left of the clipped strip and draws one extra piece, so it
		// always covers the full width without a remainder step.
		int xss = x + 4;
		stepCount = (w - 8) / 50 + 1;

		for (int i = 0; i < stepCount; ++i) {
			g.drawRegion(panelFrameImage, 5, 0, 50, 5, 0, xss, y + h - 5, 20);

			xss += 50;
		}

		// bottom-right corner
		g.setClip(x + w - 5, y + h - 5, 5, 5);
		Tools.drawImageClipped(g, panelFrameImage, 59, 59, 5, 5, x + w - 5, y + h - 5);
		Tools.fillScreen(g);
	}

	/**
	 * drawRect spans width + 1 by height + 1 pixels, so passing w - 1 and h - 1 makes the outline
	 * cover exactly w by h.
	 */
	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Both names must be non-null. The button image is drawn only for a non-empty name. Each label
	 * is centred on an 86px button (56px in layout 1). `86 - width >> 1` parses as (86 - width) >>
	 * 1. For example, a 40px-wide name starts at 15 + 23 = 38.
	 */
	public static void drawPlayerNames(Graphics g, String leftName, String rightName) {
		if (layoutMode == 0) {
			g.setColor(16777215);

			if (isLandscape) {
				if (leftName.length() > 0) {
					Tools.drawImageAt(g, buttonImage, offsetX + 15, offsetY + GameCanvas.displayHeight - 53);
				}

				if (rightName.length() > 0) {
					Tools.drawImageAt(g, buttonImage, screenWidth - 15 - 86 - offsetX, offsetY + GameCanvas.displayHeight - 53);
				}

				// Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so the right label is
				// placed by its right edge.
				g.drawString(leftName, offsetX + 15 + (86 - Tools.stringWidth(leftName) >> 1), offsetY + GameCanvas.displayHeight - 24, 36);
				g.drawString(rightName, screenWidth - 15 - offsetX - (86 - Tools.stringWidth(rightName) >> 1), offsetY + GameCanvas.displayHeight - 24, 40);
			} else {
				if (leftName.length() > 0) {
					Tools.drawImageAt(g, buttonImage, 15, screenHeight - 53);
				}

				if (rightName.length() > 0) {
					Tools.drawImageAt(g, buttonImage, screenWidth - 15 - 86, screenHeight - 53);
				}

				g.drawString(leftName, (86 - Tools.stringWidth(leftName) >> 1) + 15, screenHeight - 24, 36);
				g.drawString(rightName, screenWidth - 15 - (86 - Tools.stringWidth(rightName) >> 1), screenHeight - 24, 40);
			}
		} else if (layoutMode == 1) {
			if (leftName.length() > 0) {
				Tools.drawImageAt(g, buttonImage, 7, screenHeight - 34);
			}

			if (rightName.length() > 0) {
				Tools.drawImageAt(g, buttonImage, screenWidth - 7 - 56, screenHeight - 34);
			}

			g.setColor(16777215);
			g.drawString(leftName, (56 - Tools.stringWidth(leftName) >> 1) + 10, screenHeight - 14, 36);
			g.drawString(rightName, GameCanvas.displayWidth - 10 - (56 - Tools.stringWidth(rightName) >> 1), screenHeight - 14, 40);
		}
	}

	/**
	 * Draws the header, a solid body and the footer, then an inner panel, a centred title, and
	 * text and button as the two corner labels.
	 */
	public static void drawDialogFrame(Graphics g, String title, String text, String button) {
		Tools.fillScreen(g);

		if (layoutMode == 0) {
			if (isLandscape) {
				// Only the left half of the header is taken from the image. The right half reuses
				// the same region with transform 2, which mirrors it.
				Tools.drawImageClipped(g, panelImage, 0, 0, 400, 67, offsetX, offsetY);
				g.drawRegion(panelImage, 0, 0, 400, 67, 2, offsetX + 400, offsetY + 0, 20);
				g.setColor(15120229);
				// The body runs from the 67px header down to y = 67 + 341 = 408, where the footer
				// begins. The two 10px strips form the side borders.
				g.fillRect(offsetX + 0, offsetY + 67, 800, 341);
				g.setColor(2498851);
				g.fillRect(offsetX + 0, offsetY + 67, 10, 341);
				g.fillRect(offsetX + 790, offsetY + 67, 10, 341);
				Tools.drawImageClipped(g, panelImage, 0, 67, 400, 72, offsetX + 0, offsetY + 408);
				g.drawRegion(panelImage, 0, 67, 400, 72, 2, offsetX + 400, offsetY + 408, 20);
			} else {
				Tools.drawImageClipped(g, panelImage, 0, 0, 400, 67, 0, 0);
				g.drawRegion(panelImage, 0, 0, 400, 67, 2, 400, 0, 20);
				g.setColor(15120229);
				g.fillRect(0, 67, 800, 341);
				g.setColor(2498851);
				g.fillRect(0, 67, 10, 341);
				g.fillRect(790, 67, 10, 341);
				Tools.drawImageClipped(g, panelImage, 0, 67, 400, 72, 0, 408);
				g.drawRegion(panelImage, 0, 67, 400, 72, 2, 400, 408, 20);
			}
		} else if (layoutMode == 1) {
			Tools.drawImageClipped(g, panelImage, 0, 0, 240, 47, 0, 0);
			g.drawRegion(panelImage, 0, 0, 240, 41, 2, 240, 0, 20);
			g.setColor(15120229);
			// 47 + 226 = 273, which is where the footer is drawn in this layout.
			g.fillRect(0, 47, 480, 226);
			g.setColor(2498851);
			g.fillRect(0, 47, 4, 226);
			g.fillRect(476, 47, 4, 226);
			Tools.drawImageClipped(g, panelImage, 0, 47, 240, 47, 0, 273);
			g.drawRegion(panelImage, 0, 47, 240, 47, 2, 240, 273, 20);
		}

		// 800 and 10 apply only when layoutMode is neither 0 nor 1.
		int panelWidth = 800;
		int textY = 10;

		if (layoutMode == 0) {
			panelWidth = 781;
			textY = isLandscape ? offsetY + 15 : 15;
		} else if (layoutMode == 1) {
			panelWidth = 472;
			textY = 8;
		}

		if (isLandscape) {
			drawPanel(g, Tools.tinyGap + offsetX, Tools.listItemH + offsetY, panelWidth, Tools.screenSpan);
		} else {
			drawPanel(g, Tools.tinyGap, Tools.listItemH, panelWidth, Tools.screenSpan);
		}

		Tools.fillScreen(g);
		g.setColor(16777215);
		// Anchor 17 is TOP|HCENTER, so the title is centred on the screen's midline.
		g.drawString(title, screenWidth >> 1, textY, 17);
		drawPlayerNames(g, text, button);
	}
}
