/*
 * Runs the client's front end before play begins: the splash, the title menu, registration, the
 * server list, role selection and role creation. Once the game server accepts a login, it hands
 * control to a GameEngine. The thread started by startThread calls updateFrame, tick,
 * updateKeyEdges and clearTouch once per frame, while paint draws whatever screen currentState
 * names, so currentState, errorCode and the key and touch fields are the state both sides share.
 * Two NetClient links carry the traffic, accountConnection for registration and server choice and
 * connection for login, role work and play, and every request is built in the static
 * GameEngine.sendBuffer before dispatch. A request starter sets currentState and either sends at
 * once when hasSave shows the account link is up, or opens the link and lets handleNetworkEvent
 * send the request matching currentState when the connect event arrives, and replies return
 * through onPacket.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Message;
import java.util.Calendar;
import java.util.Vector;
import util.MainMidlet;

/**
 * Main game canvas. Holds the shared UI state and draws the common frames,
 * panels and dialog layouts.
 */
public class MainCanvas extends BaseCanvas implements ListItemRenderer, ConnectionListener, Runnable {
	/**
	 * Passed to sendHandAccount as the server id on every account-link connect handled by
	 * handleNetworkEvent. initState sets it to 180 when customLoginEnabled is on and to 48
	 * otherwise, so in the default build the two handshake bytes are 48 and 48.
	 */
	public static int frameCount;

	/**
	 * When set, the title shows three tappable options. updateMainMenu stores the tapped index 0,
	 * 1 or 2 in dragMode, drawMain draws the check mark at labelX + dragMode * labelWidth, and the
	 * menu becomes actions {0, 1, 3}. Without this flag, initState forces dragMode to 2 whatever
	 * the account saved.
	 */
	public static boolean hasDownload;
	/**
	 * Changes only the title menu: layoutForMode gives it the actions {4, 0, 1, 2, 3}. That puts
	 * quick registration (goCharSelect) first, and with five entries the menu starts two button
	 * gaps higher.
	 */
	public static boolean hasFlagF;
	/** Set by MainActivity from ad_code (62, 49); nothing in the game reads them. */
	public static boolean isChannel62;
	public static boolean isChannel49;
	/** Read by BattleScreen (skill effects, battle shade) and GameEngine.sendFormPacket; nothing sets them. */
	public static boolean effectsEnabled;
	/**
	 * Layout and login-variant flags follow; each one is tested in long if-chains in sendLogin,
	 * layoutForMode, loadImages and the title input handlers, and the earliest flag in each chain
	 * wins.
	 */
	public static boolean useAltBackground;
	public static boolean withServerId;
	/**
	 * Selects one login variant: sendLogin uses its own sender with a separate credential pair,
	 * and the title menu starts with action 5. The start and change-server buttons call midlet
	 * hooks instead of onStartButton and onEnterPressed, and drawMain shows armorImage above the
	 * menu as a tappable link.
	 */
	public static boolean isSoundEnabled;
	/**
	 * Selects another login variant with its own sender and credential pair. goSplash shows
	 * armorImage on a 0x1f1f1f background for three seconds in state 5, and the start button,
	 * change-server button and menu action 5 go to midlet hooks.
	 */
	public static boolean fadeOutBlue;
	/**
	 * Selects a variant that loads the coverJ7 title images and uses the menu {7, 8, 6, 3}. It
	 * enters a chosen role on the link already open through beginLoadCharData, creates roles after
	 * a reconnect through beginRelogin, and shows its own wording on the role-creation wait.
	 */
	public static boolean altWorldMode;
	/**
	 * When set, a successful login reply carries two extra strings, read into serverUrl and
	 * inputBuffer; otherwise handleLoginReply skips four bytes at that place. The flag also draws
	 * borderImage on the title and gives the menu {0, 9, 10, 1, 3}.
	 */
	public static boolean hasBr;
	/**
	 * When set, the title is drawn by drawSimpleMain and driven by updateServerSelect until
	 * accountSession reports ready. loadImages then picks initTitle2 or initTitle1 depending on
	 * whether an account is saved, and a successful registration rebuilds the title with
	 * initTitle2.
	 */
	public static boolean autoLoginMode;
	/**
	 * Affects only drawing: state 5 paints armorImage on black, and drawAbout shows its
	 * version-and-publisher block.
	 */
	public static boolean fadeOutGrey;
	/**
	 * Shows a black three-second splash through goSplash and state 5, logs in with a sender that
	 * carries two extra strings, and reduces the menu to {1, 3}.
	 */
	public static boolean fadeOutBlack;
	/**
	 * Shows a white three-second splash, logs in with a sender whose second credential is always
	 * empty, and uses the menu {7, 12, 1, 3}; menu action 7 reaches its midlet hook only while
	 * autoLoginMode is off.
	 */
	public static boolean fadeOutWhite;
	public static boolean hasFlagR;
	public static boolean isPaused;
	/**
	 * Selects the login sender that appends one extra string, the menu {13, 1, 3}, and the role
	 * flow that enters through beginLoadCharData and creates through beginRelogin.
	 */
	public static boolean createMode;
	/**
	 * Selects a login sender that ends at dragMode without the final 1, and the menu {11, 1, 3};
	 * menu action 11 then opens its own platform address.
	 */
	public static boolean hasFlagU;
	/**
	 * Selects the last login sender in sendLogin's chain and the menu {1, 3}; the start and
	 * change-server buttons go to midlet hooks.
	 */
	public static boolean hasFlagV;

	/**
	 * Selects its own login sender and the menu {1, 3}; the start and change-server buttons go to
	 * midlet hooks.
	 */
	public static boolean hasFlagW;
	public static boolean showFps;
	public static boolean showTips;
	public static boolean isOnline;
	/**
	 * Account-server addresses. While customLoginEnabled is off, getServerAddress returns the
	 * entry at currentPage, and openAccountConnection parses it.
	 */
	public static String[] labelStrings;
	public static byte currentPage;
	private static boolean isPointerPressed;
	static MainCanvas instance;
	public static byte menuMode;
	public static boolean isBgmPlaying;
	public static boolean isTipsShown;
	public static boolean isWideLayout;
	public static boolean isAnimating;
	public static boolean isScrolling;
	public static boolean isKeyLocked;
	public static boolean isRefreshing;
	/**
	 * Dialog frame image, reloaded by every loadImages call: frame_hollow.png in landscape and
	 * frame.png otherwise. Its left halves are drawn and then mirrored to make the full-width top
	 * and bottom bars.
	 */
	private static Image panelImage;
	/**
	 * Soft-key background, drawn only under labels that are non-empty; labels are centred as if it
	 * were 86 pixels wide in layout 0 and 56 in layout 1.
	 */
	private static Image buttonImage;
	/**
	 * Loaded on first use by drawSmallFrame and kept afterwards.
	 */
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
	/**
	 * When set, paint draws each frame into the offscreen progressImage and copies it to the real
	 * canvas through imageMatrix, scaled by scaleX and scaleY. When clear, paint draws straight to
	 * the Graphics it is given.
	 */
	public static boolean isDirty;
	public static float scaleX;
	public static float scaleY;
	/**
	 * Frame budget in milliseconds for run: a frame that finishes sooner sleeps for the remainder.
	 * layoutForMode sets it to 80 in both layouts, so the loop aims at 12.5 frames a second.
	 */
	private static int buttonBase = 50;
	/**
	 * Sent as a length-prefixed string in every login, registration and guest packet.
	 */
	public static String clientVersion = "MDN73";
	
	public static String Ppkey = "";
	public static int clientChannel = 1;
	/**
	 * Drawn with a suffix in the bottom bar of both title screens, and put in front of complaints
	 * sent to recipient 0.
	 */
	public static String clientVersion2 = "2.12";
	public static int channelId = 1;
	/**
	 * Written as a two-byte field in every login, registration, guest, auto-save and server-list
	 * packet. layoutForMode sets 110 for layout 0, then 112, 113 or 114 for landscape pages 0 to
	 * 2, and 111 for layout 1.
	 */
	private static byte buttonStyle = 110;
	public static String deviceId = "";
		
	public static String Ppkey3 = "";
		
	public static int channel = 1;
	/**
	 * When set, most layout 0 coordinates add offsetX and offsetY, and several panel sizes add
	 * twice those offsets, so the 800-wide design is padded out to the wider screen.
	 */
	public static boolean isLandscape = false;
	/**
	 * Landscape page index 0, 1 or 2. It picks the asset set suffixed _854, _540 or _640 and the
	 * matching coordinate block in layoutForMode, initTitle1 and initTitle2.
	 */
	public static byte pageIndex2 = 0;
	/**
	 * Selects the layout: 0 is built on an 800 by 480 design and 1 on 480 by 320. Every draw and
	 * hit-test method here holds one coordinate set per value and draws nothing for any other
	 * value.
	 */
	public static byte layoutMode = 0;
	/**
	 * Selects the login path that goes through sendAccountLogin or sendLogin2. Both links then
	 * parse loginAccount or serverUrl instead of using the server list, and registration and quick
	 * registration are not sent on connect.
	 */
	public static boolean customLoginEnabled = false;
	/**
	 * Together with customLoginEnabled, picks sendAccountLogin when set and sendLogin2 when clear.
	 * In that variant the start and change-server buttons act only once isConfirmed is set.
	 */
	public static boolean customLoginFlag = false;
	public static boolean isAutoConnect = false;

	/**
	 * Filled from a successful login reply when hasBr is set. beginLogin2 and beginRelogin parse
	 * it as the game-server address when customLoginEnabled is set.
	 */
	public static String serverUrl = "";
	public static String inputBuffer = "";
	/**
	 * With customLoginEnabled set, the address that both the account link (through
	 * getServerAddress) and beginLogin parse.
	 */
	public static String loginAccount = "";
	/**
	 * The first string of the sendLogin2 packet.
	 */
	public static String confirmText = "";
	public static String lastServerAddress = "";
	/**
	 * The second string of both sendAccountLogin and sendLogin2; deviceToken and accountName below
	 * are also only used by sendAccountLogin.
	 */
	public static String email = "";
	public static String deviceToken = "";
	public static String accountName = "";
	/**
	 * Must be set before the start or change-server button acts in the customLoginEnabled plus
	 * customLoginFlag variant; until then a tap only shows a wait toast.
	 */
	public static boolean isConfirmed = false;
	public static String ndUserName = "";
	public static String ndPassword = "";
	public static String hintText = "";
	public static String inappToken = "";
	public static String ucAccount = "";
	public static String ucToken = "";
	public static String user553Id = "";
	public static String user553Key = "";
	public static String pptvLoginId = "";
	/**
	* pptv用户名
	*/
	public static String pptvName = "";
	public static String joy7Id = "";
	public static String joy7UserId = "";
	public static String messageText = "";
	public static String channelName = "";
	public static String errorText = "";
	public static String accountToken = "";
	public static String buttonText1 = "";
	public static String gggUserId = "";
	public static String buttonText2 = "";
	public static String noticeText = "";
	public static String regExtra = "";
	public static String promptText = "";
	public static String extraText = "";

	public static int screenWidth2;
	public static String hintText2 = "";
	public static String titleText = "";
	public static String statusText = "";
	public static String serverName = "";
	public static String serverAddress = "";
	public static String userIdText = "";
	public static String passwordText = "";
	public static String phoneText = "";
	public static String versionText = "";
	/**
	 * Progress-bar y coordinate for the wait screens (drawUpdate, drawVersionCheck, drawLogin and
	 * drawConnecting); the status text is drawn 3 pixels below it. layoutForMode sets it per
	 * layout.
	 */
	public static int boxWidth = 380;
	/**
	 * Progress-bar x coordinate for the same wait screens.
	 */
	public static int baseWidth = 145;
	/**
	 * Progress-bar width. The moving fill grows 8 pixels a frame and wraps to 0 once it reaches
	 * this width, so at 510 a full sweep takes 64 frames.
	 */
	public static int bannerWidth = 510;
	/**
	 * Progress-bar height: the empty bar is the top band of backgroundImage and the fill is the
	 * band directly below it.
	 */
	public static int bannerHeight = 35;
	/**
	 * Tip text shown on the wait screens; pickWaitTip replaces it.
	 */
	public static String recentInfo = "";
	static Image panelFrameImage = null;
	/**
	 * Background-music switch, shown as one of the two halves of logoImage. A tap on the logo
	 * flips it and starts or stops the music, and it is saved to the account as 1 or 0. initState
	 * and initTitle read it back from accountSession.debugMode.
	 */
	public static boolean debugFlag = false;
	public static String Ppkey4 = "";

	// Number of visible rows in the server list
	static int buttonGap2 = 7;
	private static String[] registrationHints = {"\u6309ok\u952e\u8f93\u5165\u5b57\u6bcd\u6216\u6570\u5b57",
	"\u6309ok\u952e\u8f93\u5165\u5b57\u6bcd\u6216\u6570\u5b57",
	"\u6309\u6b64\u63d0\u4ea4\u6ce8\u518c\u8d44\u6599", "Invalid", "\u8fd4\u56de\u4e3b\u9009\u9879\u754c\u9762",
	"\u6309ok\u952e\u8f93\u5165\u60a8\u7684\u901a\u884c\u8bc1",
	"\u8bf7\u8f93\u5165\u60a8\u7684\u901a\u884c\u8bc1\u5bc6\u7801"};
	private static String[] userAgreementLines = {"\u6e38\u620f\u5b98\u7f51(wap.game.example)",
	"1.\u53ef\u5b9e\u540d\u6ce8\u518c,\u8bbe\u7f6e\u5bc6\u4fdd,\u5b8c\u5584\u8d44\u6599\u3002",
	"2.\u53ef\u9605\u8bfb\u672c\u6e38\u620f\u7528\u6237\u534f\u8bae\u3002",
	"3.\u6b64\u5904\u6ce8\u518c\u89c6\u73a9\u5bb6\u5df2\u540c\u610f\u7528\u6237\u534f\u8bae\u3002"};
	/**
	 * Five descriptions, indexed by charFaction - 1, that drawLabel type 102 wraps into the
	 * role-creation panel.
	 */
	private static String[] sectDescriptions = {"\u91d1\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u6756\uff0c\u62e5\u6709\u6280\u80fd\u7eda\u4e3d\u7684\u6cd5\u5e08\u5a01\u80fd\uff0c\u80fd\u591f\u5c01\u5370\u654c\u4eba\u6cd5\u672f\u3002\u514b\u5236\u6728\u7cfb\u3002",
	"\u6728\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u722a\uff0c\u62e5\u6709\u5341\u6b65\u4e00\u6740\u7684\u523a\u5ba2\u672c\u9886\uff0c\u80fd\u591f\u5bf9\u654c\u4eba\u4e0b\u6bd2\u3002\u514b\u5236\u571f\u7cfb\u3002",
	"\u6c34\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u5251\uff0c\u62e5\u6709\u4ed9\u98ce\u9053\u9aa8\u822c\u7684\u9053\u58eb\u98ce\u91c7\uff0c\u80fd\u591f\u4f7f\u654c\u4eba\u6df7\u4e71\u3002\u514b\u5236\u706b\u7cfb\u3002",
	"\u706b\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u67aa\uff0c\u62e5\u6709\u795e\u79d8\u83ab\u6d4b\u7684\u5deb\u5e08\u98ce\u8303\uff0c\u80fd\u591f\u4f7f\u654c\u4eba\u660f\u7761\u3002\u514b\u5236\u91d1\u7cfb\u3002",
	"\u571f\u7cfb\u95e8\u6d3e\u5584\u4e8e\u7528\u5200\uff0c\u62e5\u6709\u575a\u97e7\u4e0d\u5c48\u7684\u6218\u58eb\u6bc5\u529b\uff0c\u80fd\u591f\u4f7f\u654c\u4eba\u77f3\u5316\u3002\u514b\u5236\u6c34\u7cfb\u3002"};
	/**
	 * The main-loop thread; startThread creates it and stopThread drops it.
	 */
	protected Thread gameThread;
	public long lastInputTime;
	public int connectState;
	/**
	 * Screen state driving both tick and paintByState. -2 and -1 are the update and version
	 * screens, 1 and 19 the title, 2 help, 3 about, 5 the splash, 6 role creation, 7 the server
	 * list and 10 role selection. 11 to 17 and 20 wait for network replies, 18 is quick
	 * registration, and 25 is the running game.
	 */
	public byte currentState;
	/**
	 * Start time of the splash; tick leaves state 5 for initTitle once 3000 ms have passed.
	 */
	public long elapsedTime;
	/**
	 * wait.png, holding the empty progress bar with its fill one bannerHeight lower; the four wait
	 * screens share it.
	 */
	public Image backgroundImage;
	public Image frameImage;
	public Image titleImage;
	/**
	 * True once the account link has connected and its handshake was sent. The request starters
	 * send at once when it is set and otherwise open the link and wait for the connect event.
	 * closeAccountConnection and the reset methods clear it.
	 */
	boolean hasSave;
	/**
	 * The text-input page currently open; onInputResult and onConfirmRegister read its inputs and
	 * then drop it.
	 */
	public GameWorld chatDialog;
	public AccountManager accountSession;
	/**
	 * Fill width of the progress bar in drawUpdate, drawVersionCheck and drawLogin, advanced 8
	 * pixels each frame and wrapped at bannerWidth.
	 */
	public int lastKey;
	SpriteSet createHeroWidget;
	SpriteSet buttonPanel;
	SpriteSet centerButton;
	int menuX;
	int buttonY;
	int buttonGap;
	int menuItemWidth;
	int menuTextHeight;
	int accountListX;
	int accountListY;
	int accountItemHeight;
	int barY;
	int accountTextHeight;
	int roleListX;
	int roleListY;
	/**
	 * Role-creation list geometry: rowCount is the row step and is also added once to roleListY
	 * for the first row, colCount is the row width centred on roleListX, and itemSpacing is the
	 * row height used for touches.
	 */
	int rowCount;
	int colCount;
	int itemSpacing;
	Image progressImage;
	/**
	 * Frames per second over the last frameTimes.length frames, recomputed at the end of each run
	 * iteration.
	 */
	public int averageFps;
	public int frameIndex;
	public long startTime;
	/**
	 * Servers from the last server-list, registration or guest reply. They are paired two to a row
	 * on the server screen, and findIndex, findIndexById and the login starters index into it, so
	 * it must be filled before any of those run.
	 */
	public CharInfo[] serverList;
	Image iconImage;
	public int hourOfDay;
	public int minuteOfHour;
	/**
	 * Receives the touched y on each pointer press; setHandler stores here the Scene shown by
	 * goServerList or the scroll bar from setPanel.
	 */
	Scene menuScene;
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
	/**
	 * Eight head images for role types 1 to 8, each loaded the first time it is drawn, at index
	 * type - 1.
	 */
	private Image[] headImages;
	/**
	 * Ten body animations for the creation preview. Indexes 0 to 4 serve charSexFlag 0 with
	 * factions 1 to 5, and 5 to 9 serve charSexFlag 1, matching the index drawSkillBar and
	 * resetTurn compute.
	 */
	private Widget[] heroSprites;
	private Widget[] actionButtons;
	/**
	 * Ten skill-effect animations, two per faction, chosen by (charFaction - 1) * 2 plus 1 in the
	 * second half of the 60-frame preview cycle.
	 */
	private Widget[] effectSprites;
	private Widget selectedButton;
	private Image backgroundPanel;
	/**
	 * Faction chosen on the role-creation screen, 1 to 5; the arrows wrap it from 1 to 5 and back.
	 */
	private byte charFaction;
	/**
	 * Look index on the creation screen, 1 to 4, wrapping at both ends. Combined with charSexFlag
	 * it gives the role type sent to the server.
	 */
	private byte charTypeIndex;
	/**
	 * 0 or 1: the role type is charTypeIndex * 2 - 1 when 0 and charTypeIndex * 2 when 1, so looks
	 * 1 to 4 give types 1 to 8 across both values.
	 */
	private byte charSexFlag;
	/**
	 * Role name typed on the creation screen, or the name the server suggested.
	 */
	private String cachedText;
	/**
	 * Start of the current network wait. States 11, 13 and 14 show a timeout dialog once 30
	 * seconds pass without leaving the state.
	 */
	private long lastActionTime;
	/**
	 * Set once by initState; the login starters call start2 on a new link only while it is set.
	 */
	private boolean autoConnect;
	/**
	 * Heartbeat counter. tick adds one per frame while connectFlag is set and sends a heartbeat
	 * when it reaches cacheY (250, set by initCanvas), which at the 80 ms frame budget is about 20
	 * seconds. Heartbeat replies overwrite it with the server's value.
	 */
	private int cacheX;
	private int cacheY;
	/**
	 * Marker widget drawn every frame at the current touch point by drawSoftKeys, created on first
	 * draw.
	 */
	Widget clickSound;
	/**
	 * Set by beginLogin for an automatic re-login and cleared by stopWaiting when the entry reply
	 * arrives. While set, role selection skips its input and goes straight to loading the role
	 * saved in altSlotIndex.
	 */
	public boolean busy = false;
	/** Read by GameEngine: the key of its pending action, and cleared when its loading ends. */
	public int actionKey;
	/**
	 * Field read by GameEngine (see actionKey above); nothing in this class sets it.
	 */
	public boolean loading;
	/**
	 * Title menu entries in display order. Each value picks the row of the label strip drawn for
	 * that entry and the case updateMainMenu runs for it.
	 */
	public int[] actionMap;
	/**
	 * Index of the highlighted entry: a server index on the server screen and a role slot on role
	 * selection.
	 */
	private int selectedIndex;

	/**
	 * Page of the help screen, 0 to 2. drawHelp shows the first text block on page 1 and the
	 * second block on any other page.
	 */
	private int connectState2;
	/**
	 * First visible row of the server list, or the first of the three visible role slots.
	 */
	private int firstSlot;
	private Image backgroundImage2;
	private Image frameImage3;
	private Image bgTileImage;
	private Image fontPanel;
	private Image cursorPanel;
	private Image borderImage;
	private Image overlayImage;
	private int maxVisibleItems;
	/**
	 * Used as the y of the masked password on the title and of its touch box; panelX and panelY
	 * place the user name and its touch box.
	 */
	private int nameBoxX;
	/**
	 * nameBoxWidth and nameBoxHeight are the size of the name and password touch boxes;
	 * nameBoxHeight is also the height of the three download-option boxes.
	 */
	private int nameBoxWidth;
	private int listStartY;
	private int nameBoxHeight;
	private int iconSize;
	private int itemHeight;
	private int hintMessageY1;
	private int hintMessageY2;
	/**
	 * Position of the input frame (frameImage3) drawn behind the name and password on the default
	 * title.
	 */
	private int heroX;
	private int heroY;
	private int inputBoxW;
	private int inputBoxH;
	private int progressBarH;
	private int errorMessageY;
	private int loginHintY;
	/**
	 * Position of the server-name frame on the title.
	 */
	private int btnAX;
	private int btnAY;
	/**
	 * Left edge and y of the first download option; the three options sit labelWidth apart.
	 */
	private int labelX;
	private int labelY;
	private int labelWidth;
	/**
	 * Position of the option strip drawn under the download check mark.
	 */
	private int createBtnX;
	private int createBtnY;
	/**
	 * Position of borderImage, drawn only when hasBr is set.
	 */
	private int deleteBtnX;
	private int deleteBtnY;
	/**
	 * leftPanelW and leftPanelH hold the start button's x and y, and hoverRow and hoverCol its
	 * width and height, in the order drawMain and the touch tests pass them.
	 */
	private int leftPanelW;
	private int leftPanelH;
	private int hoverRow;
	private int hoverCol;
	/**
	 * Position of the selected server's name on the title.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	/**
	 * Change-server button: the position and size of one frame of bootsImage, whose pressed frame
	 * sits backH pixels lower.
	 */
	private int backX;
	private int backY;
	private int backW;
	private int backH;
	/**
	 * Position of the music logo on the title, 10 pixels in from the top right.
	 */
	private int animStep;
	private int animTotal;
	/**
	 * Link to the account server: registration, quick registration, guest requests, server list,
	 * server choice and auto-save go over it.
	 */
	NetClient accountConnection;
	/**
	 * Link to the chosen game server: login, role creation, deletion, entry, heartbeat, resource
	 * downloads and the in-game requests routed by onSubPacket go over it.
	 */
	private NetClient connection;
	/**
	 * Created by onLoginResponse on the first successful entry and released by the reset methods;
	 * in state 25 it draws and runs every frame.
	 */
	private GameEngine gameContext;
	private MailWindow chatPage;
	private ChannelChatWindow dialogScreen;
	private ChatPanel lobbyScreen;
	private RechargeDialog modifyPage;
	/**
	 * Fill width of the progress bar in drawConnecting, kept apart from lastKey.
	 */
	private int animationOffset;

	/**
	 * Non-zero while a dialog is up; the update methods then send keys to the dialog instead of
	 * the screen. The value says what the answer means: 8 offers re-login, 101 a suggested
	 * account, 102 a suggested role name and 103 another registration, while most other values
	 * just dismiss.
	 */
	private int errorCode;
	/**
	 * Chooses between the two dialogs for errorCode 101. onRegisterReply and openNewLoginDialog
	 * clear it, and nothing in this class sets it.
	 */
	private boolean inTransfer;
	private boolean initialized;
	/**
	 * Set while the role-selection action menu is open; input then goes to MenuPanel until an item
	 * is chosen or the menu is cancelled.
	 */
	private boolean hasPendingHint;
	/**
	 * Set when a touch test hits; clearTouch at the end of each frame then forgets the touch
	 * point.
	 */
	private boolean isSwipeEnabled;
	/**
	 * Slot for the role being created, set to roleCount by initBattle. It is also the first byte
	 * of the create packet and the slot onCreateCharReply fills.
	 */
	private byte defaultIndex;
	/**
	 * Scale from the offscreen frame to the real canvas, built once on the first scaled paint.
	 */
	private Matrix imageMatrix;
	/**
	 * Title menu list, rebuilt by layoutForMode, initTitle1 and initTitle2 with actionMap.length
	 * entries.
	 */
	private ListLine buttonList;
	/**
	 * Three-row choice list of the role-creation screen; its rows are faction, sex and look.
	 */
	private ListLine hitMapB;
	private ListLine accountList;
	private int panelX;
	private int panelY;
	/**
	 * Set when a version notice arrives in the customLoginEnabled build; role selection then
	 * answers that dialog before anything else.
	 */
	private boolean hasError;
	/**
	 * Marks a forced update: cancelling the version dialog then also stops the main loop.
	 */
	private boolean isClosing;
	private String latestVersion;
	/**
	 * Role slot saved for the automatic re-login that busy marks.
	 */
	private byte altSlotIndex;
	/**
	 * Set on a successful game entry. A later lost-network event then offers a re-login button,
	 * and taking it calls beginLogin once.
	 */
	private boolean canRelogin;
	private boolean isCalibrated = false;     //主循环是否继续运行
	/**
	 * Enables the heartbeat in tick. It is set while waiting on or playing on the game server and
	 * cleared on every return to the title.
	 */
	private boolean connectFlag = false;
	private boolean isMenuRendered = false;
	/**
	 * Bits of the keys held now: onKeyPressed sets them and releaseKey clears them.
	 */
	protected int keyState = 0;
	/**
	 * keyState as it stood at the end of the previous frame.
	 */
	public int lastKeys = 0;
	/**
	 * Keys newly pressed this frame, from updateKeyEdges, or a soft-key bit planted by
	 * handleTouchArea. 0x20000 is the left soft key (code -6), 0x40000 the right soft key (-7),
	 * 0x10000 code -5, and 0x2000 and 0x4000 codes -3 and -4, which role selection uses as left
	 * and right.
	 */
	public int eventCode = 0;
	/**
	 * What the next server-list reply does: 2 enters the server named by selectedName, and 0 or 1
	 * shows the list. On the first login reply, 0 and 2 open role selection and 1 opens role
	 * creation.
	 */
	public byte pendingAction = -1;
	/**
	 * What a successful registration reply does next: 1 starts a login with the suggested account,
	 * and 0 saves the typed account first and then starts a login.
	 */
	public byte lastAction = -1;
	private boolean charSelectDone = false;
	/**
	 * Account name and password typed on the title. They are sent by the default login and
	 * registration packets and saved through accountSession.
	 */
	public String userName = "";
	public String userPassword = "";
	/**
	 * Name of the last chosen server, looked up in serverList by findIndex; onStartButton treats a
	 * zero-length value as no server chosen yet.
	 */
	public String selectedName = "";
	/**
	 * Account name and password the server suggested after a failed registration; they become
	 * userName and userPassword if the player accepts.
	 */
	public String extraParamOne = "";
	public String coinLabel = "";
	/**
	 * Role name the server suggested after a failed creation.
	 */
	public String extraParamThree = "";
	/**
	 * Sixteen small values: initSkillTable fills the first ten, setLevel stores one clamped to
	 * 4..19, and saveRoleAttributes sends all sixteen to the game as commands 57 to 72.
	 */
	public int[] pressedKeys = new int[16];
	/**
	 * Set once a link reports connected; the wait screens show the connecting text until then.
	 */
	private boolean isConnected = false;
	/**
	 * Status line on the wait screens, set by setPendingName and startNameEntry.
	 */
	public String bannerText = "";
	public String lastMessage = "";
	private boolean frameDirty = false;
	/**
	 * Role slots of the logged-in account: six entries built by each login reply, where entries
	 * below roleCount hold roles.
	 */
	private CharSlot[] cachedIcons = null;

	/**
	 * Number of roles in cachedIcons, clamped to 0..6 by the login reply.
	 */
	private int roleCount = 0;
	private boolean isShaking = false;
	private long shakeStart = 0L;
	/**
	 * Ring of the last twenty frame times in milliseconds, written at frameIndex.
	 */
	public short[] frameTimes = new short[20];
	public boolean drawActive = true;
	Thread animThread = null;
	/**
	 * Selects the first-reply handling in handleLoginReply. It is set back to true by the state 11
	 * and 13 branches there and by every return to the title.
	 */
	boolean firstRun = true;
	private final boolean isDemoMode;
	/**
	 * Resources waiting for a download reply: handleResourceReply passes the data to every entry
	 * with the matching name and clears that slot.
	 */
	Monster[] monsterList;
	int monsterCount;
	int monsterIndex;
	/**
	 * Names of requested resources in request order; each reply removes its name and requests the
	 * next one still queued.
	 */
	Vector messageQueue;
	/**
	 * True between a key press and its release; isInputReady reads it.
	 */
	boolean hasInput;
	/**
	 * Where drawSoftKeys draws the touch marker; the -100 start keeps it off screen until the
	 * first touch.
	 */
	int dragStartY;
	int dragStartX;
	/**
	 * One-byte option sent near the end of every login packet and saved with the account. The
	 * download options set it to 0, 1 or 2, and builds without them always send 2.
	 */
	private byte dragMode;
	/**
	 * Five labels indexed by charFaction - 1, drawn by drawLabel type 103.
	 */
	private final String[] skillNames;
	/**
	 * Frame counter of the creation preview, running 0 to 59: the body action restarts at 30 and
	 * 60, and the skill effect starts at the getSkillFrame value and again 30 frames later.
	 */
	private int selectedZone;
	/**
	 * Last pressed touch point, with hoverZone as its y; -1 in both means no pending touch.
	 * isTouchInside tests against it and may consume it.
	 */
	private int lastTouchX;
	private int hoverZone;
	public MainMidlet midlet;

	private static final int backGroundColor = 2498851;
	private static final int ring_color = 14923881;

	/**
	 * Stores itself as the instance returned by getInstance. Images, layout and the loop thread
	 * are set up later, by initCanvas and startThread.
	 */
	public MainCanvas(MainMidlet midlet) {
		isDemoMode = false;
		monsterList = new Monster[40];
		monsterCount = 0;
		monsterIndex = 0;
		messageQueue = new Vector<>();
		hasInput = false;
		dragStartY = -100;
		dragStartX = -100;
		dragMode = 2;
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
	 * Checks registration input and returns an index into ItemData.errorMessages plus one: 1 for
	 * an empty name, 2 for an empty password or confirmation, 14 for a name length outside 4..16,
	 * 15 for a password length outside 4..16, 16 when the confirmation differs, and 0 when all is
	 * well. For example "abcd", "1234", "1235" passes every length test and returns 16.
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
	 * Draws the two-panel backdrop, a narrow left panel with a highlight box and a wide right
	 * panel, shifted by offsetX and offsetY in landscape. Type 1 is the small-layout version, and
	 * any other type draws nothing.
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
	 * Draws the selection bar. The clip cuts frame5.png to width w, so an image wider than w is
	 * simply cropped.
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
	 * Draws a nine-part panel from frame1.png: 5-pixel corners, top and bottom edges tiled from a
	 * 50-pixel strip, and a body tiled from a 30-pixel square, each piece under its own clip so
	 * overdraw is trimmed.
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
		// Whole 50-pixel pieces that fit between the corners; the leftover piece is drawn next.
		// For w = 111, two pieces cover 100 pixels and the last piece is 1 pixel wide.
		int stepCount = (w - 10) / 50;

		for (int i = 0; i < stepCount; ++i) {
			Tools.drawImageClipped(g, panelFrameImage, 5, 0, 50, 5, edgeX, y);

			edgeX += 50;
		}

		Tools.drawImageClipped(g, panelFrameImage, 5, 0, x + w - 5 - edgeX, 5, edgeX, y);

		// top-right corner
		g.setClip(x + w - 5, y, 5, 5);
		g.drawRegion(panelFrameImage, 59, 0, 5, 5, 0, x + w - 5, y, 0);

		// body, tiled in 30px pieces
		g.setClip(x, y + 5, w, h - 10);

		// One more column and row than needed are tiled, and the clip set above trims the
		// overflow. For w = 111 and h = 100, four columns by four rows of 30 cover 120 by 120
		// before clipping.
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

			// Rewinds to the top of the body before the next column.
			ys -= stepCountV * 30;
		}

		// bottom-left corner
		g.setClip(x, y + h - 5, 5, 5);
		g.drawRegion(panelFrameImage, 0, 59, 5, 5, 0, x, y + h - 5, 0);

		// bottom edge
		g.setClip(x + 5, y + h - 5, w - 10, 5);

		int xss = x + 4;
		// The bottom edge starts at x + 4 with one extra piece and relies on its clip to trim both
		// ends, instead of computing a leftover as the top edge does.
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
	 * Draws only a one-pixel outline in color; the w - 1 and h - 1 make it cover exactly w by h
	 * pixels.
	 */
	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Draws the left and right soft-key labels at the bottom of the screen, each over a
	 * buttonImage when non-empty. The shift binds after the subtraction, so (86 - width) >> 1
	 * centres a label in an 86-pixel button: a 40-pixel left label starts at 15 + 23 = 38, and a
	 * right label's right edge sits 23 pixels inside the button's right end.
	 */
	public static void drawPlayerNames(Graphics g, String leftName, String rightName) {
		if (layoutMode == 0) {
			g.setColor(16777215);

			if (isLandscape) {
				if (leftName.length() > 0) {
					Tools.drawImageAt(g, buttonImage, offsetX + 15, offsetY + MainCanvas.screenHeight - 53);
				}

				if (rightName.length() > 0) {
					Tools.drawImageAt(g, buttonImage, screenWidth - 15 - 86 - offsetX, offsetY + MainCanvas.screenHeight - 53);
				}

				// In landscape the left label moves right by offsetX, and the right label is
				// pulled in from the screen edge by the same amount.
				g.drawString(leftName, offsetX + 15 + (86 - Tools.stringWidth(leftName) >> 1), offsetY + MainCanvas.screenHeight - 24, 36);
				g.drawString(rightName, screenWidth - 15 - offsetX - (86 - Tools.stringWidth(rightName) >> 1), offsetY + MainCanvas.screenHeight - 24, 40);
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
			g.drawString(rightName, MainCanvas.screenWidth - 10 - (56 - Tools.stringWidth(rightName) >> 1), screenHeight - 14, 40);
		}
	}

	/**
	 * Draws a full dialog screen: the top and bottom bars from panelImage (the left half, then the
	 * same half mirrored to the right), the body fill with dark side bars, a framed inner panel,
	 * the centred title, and the two soft-key labels through drawPlayerNames.
	 */
	public static void drawDialogFrame(Graphics g, String title, String text, String button) {
		Tools.fillScreen(g);

		if (layoutMode == 0) {
			if (isLandscape) {
				Tools.drawImageClipped(g, panelImage, 0, 0, 400, 67, offsetX, offsetY);
				g.drawRegion(panelImage, 0, 0, 400, 67, 2, offsetX + 400, offsetY + 0, 20);
				g.setColor(15120229);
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
			g.fillRect(0, 47, 480, 226);
			g.setColor(2498851);
			g.fillRect(0, 47, 4, 226);
			g.fillRect(476, 47, 4, 226);
			Tools.drawImageClipped(g, panelImage, 0, 47, 240, 47, 0, 273);
			g.drawRegion(panelImage, 0, 47, 240, 47, 2, 240, 273, 20);
		}

		// Panel width and title y per layout; the 800 default applies only when layoutMode is
		// neither 0 nor 1.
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
		g.drawString(title, screenWidth >> 1, textY, 17);
		drawPlayerNames(g, text, button);
	}

   /**
    * Handles the game server's login reply (packet 155). A failure byte shows an error, returns to
    * the title and stops the link. A success reads up to six roles into cachedIcons, saves the
    * account, and then moves on according to firstRun and currentState.
    */
   private void handleLoginReply(PacketReader packet) {
      this.errorCode = 0;
      Tools.debugLog("--- recv Main Login -----");

      // Failure codes 0, 2 and 3 map to errorMessages entries 3, 4 and 5 (errorCode - 1 is the
      // index). Code 2 may also carry a short 10000 followed by a server message, which replaces
      // the dialog text.
      if (packet.readByte() == 0) {
         byte errCode = packet.readByte();

         if (errCode == 0) {
            errorCode = 3;
            DialogPanel.getInstance().showOptions("失败", null,
                  ItemData.errorMessages[errorCode - 1], null);
         }

         if (errCode == 2) {
            errorCode = 4;
            DialogPanel.getInstance().showOptions("失败", null,
                  ItemData.errorMessages[errorCode - 1], null);
            if (packet.readShort() == 10000) {
               String errMsgLabel = packet.readString();
               if (errMsgLabel != null && errMsgLabel.length() != 0) {
                  DialogPanel.getInstance().showOptions("失败", null,
                        errMsgLabel, null);
               }
            }
         }

         if (errCode == 3) {
            errorCode = 5;
            DialogPanel.getInstance().showOptions("失败", null,
                  ItemData.errorMessages[errorCode - 1], null);
         }

         // Back to the title, with the first role slot highlighted next time.
         currentState = 1;
         Tools.debugLog("error msg = " + (errorCode > 0 ? ItemData.errorMessages[errorCode - 1] : "")
               + ", m_error = " + errorCode);
         selectedIndex = 0; // default selchar
         Tools.debugLog("canvas login failed !!!");

         if (connection != null) {
            connection.stop();
         }
         return;
      }

      // 登录成功，读取角色信息
      if (hasBr) {
         serverUrl = packet.readString();
         inputBuffer = packet.readString();
      } else {
         packet.skip(4);
      }
      Tools.debugLog("canvas read char !!");
      cachedIcons = null;
      // The count is clamped to the six slots, so a count of 9 reads only six roles, and a
      // negative count reads none.
      roleCount = packet.readByte();
      // A fresh six-slot array replaces the old one on every successful reply.
      cachedIcons = new CharSlot[6];
      if (roleCount < 0) {
         roleCount = 0;
      } else if (roleCount > cachedIcons.length) {
         roleCount = cachedIcons.length;
      }
      int count = roleCount;
      for (int i = 0; i < count; i++) {
         if (cachedIcons[i] == null) {
            cachedIcons[i] = new CharSlot(gameContext, 0);
         }

         cachedIcons[i].charId = packet.readShort();
         // A slot whose id is 0 or less is read as empty, and none of its other fields follow in
         // the packet.
         if (cachedIcons[i].charId > 0) {
            cachedIcons[i].name = packet.readString();

            cachedIcons[i].level = packet.readByte();
            cachedIcons[i].vipLevel = packet.readByte();
            cachedIcons[i].profession = packet.readByte();
            cachedIcons[i].active = (packet.readByte() != 0);
            cachedIcons[i].exp = packet.readInt();
            cachedIcons[i].hpMax = packet.readInt();
            cachedIcons[i].mpMax = packet.readInt();
            cachedIcons[i].state = packet.readByte();
            // The server sends seconds, and integer division gives whole hours, so 7199 becomes 1.
            cachedIcons[i].hours = (packet.readShort() / 3600);

            cachedIcons[i].frameType = 8;
            cachedIcons[i].updateFrame();
            // its figure, loaded as the hero's on the map (PlayerData.loadEquipment): the body of the
            // sex its profession gives (odd male, even female, as role create numbers them)
            cachedIcons[i].female = cachedIcons[i].profession % 2 == 0;
            cachedIcons[i].releaseBodySprites();
         }
      }
      // The first role starts highlighted with its animation running.
      if (roleCount > 0) {
         cachedIcons[0].setFrame(8, 32);
         Tools.debugLog("canvas go --0" + roleCount);
      }

      // In autoLoginMode the title layout is rebuilt for a saved account.
      if (autoLoginMode) {
         reloadScreen();
      }

      // The account is saved on every successful reply, together with the selected server, the
      // music flag as 1 or 0, and dragMode.
      accountSession.saveAccount(userName, userPassword, selectedName, debugFlag ? 1 : 0,
            dragMode);
      Tools.debugLog("canvas go GAME_SELCHAR--1");

      // On the first successful reply after a connect, this only moves to character selection
      // (state 10) or, for pendingAction 1, clears the roles and goes to role creation.
      // Clearing firstRun sends the next reply down the state 11 or 13 paths.
      if (firstRun) {
         Tools.debugLog("canvas go GAME_SELCHAR--2");

         firstRun = false;
         connectFlag = false;
         cacheX = 0;
         charSelectDone = true;
         if (pendingAction == 0 || pendingAction == 2) {
            Tools.debugLog("canvas go GAME_SELCHAR--3");

            currentState = 10;
            selectedIndex = 0;
            firstSlot = 0;
         } else if (pendingAction == 1) {
            Tools.debugLog("canvas go GAME_SELCHAR--4");

            roleCount = 0;
            initBattle();
         }
         return;
      }

      // State 11: the link was opened to enter a role, so the role id is requested now; an
      // automatic re-login uses altSlotIndex instead of the highlighted slot.
      if (currentState == 11) {
         connectFlag = true;
         lastActionTime = System.currentTimeMillis();
         if (!busy) {
            sendOpcode4(cachedIcons[selectedIndex].charId);
         } else {
            sendOpcode4(cachedIcons[altSlotIndex].charId);
         }
         // The next login reply counts as a first reply again.
         firstRun = true;
         return;
      }

      // State 13: the link was opened to create a role, so the create request goes out with the
      // stored name, faction and type.
      if (currentState == 13) {
         Tools.debugLog("------canvas req createchar charname = "
               + cachedText);

         firstRun = true;
         connectFlag = true;
         lastActionTime = System.currentTimeMillis();

         // Type from look and sex: look 3 gives 5 when charSexFlag is 0 and 6 when it is 1.
         int charType = 0;
         if (charSexFlag == 0) {
            charType = charTypeIndex * 2 - 1;
         } else {
            charType = charTypeIndex * 2;
         }

         if (!altWorldMode) {
            setPendingName("角色创建中...，成功后将进入魔与道的仙侠世界中");
         } else {
            setPendingName("角色创建中...，成功后将进入仙魔奇侠的世界中");
         }
         sendCreatePlayer(cachedText, charType, charFaction);
      }

   }

   /**
    * Builds the role-creation packet (opcode 3): the slot byte, the name as a two-byte byte length
    * plus two bytes per character, the type byte, the faction byte and a fixed 2. For the name
    * "ab" the length is 4, the text fills bytes 3 to 6, and the packet is 10 bytes long before the
    * optional channel.
    */
   private void sendCreatePlayer(String name, int exp, int career) {
      Tools.debugLog("canvas reqCreatePlayer --- " + name);

      GameEngine.sendBuffer[0] = this.defaultIndex;
      int nameLength = name.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, 1, nameLength);
      Tools.writeStringBE(GameEngine.sendBuffer, 3, name);
      int i = nameLength + 3;
      GameEngine.sendBuffer[i++] = (byte) exp;
      GameEngine.sendBuffer[i++] = (byte) career;
      GameEngine.sendBuffer[i++] = 2;
      // 渠道 163 额外附带渠道号
      if (clientChannel == 163) {
         Tools.writeShort(GameEngine.sendBuffer, i, clientChannel);
         i += 2;
      }

      // Sent on the game link, so a link from beginRelogin, or one already open, must exist.
      connection.dispatch(3, GameEngine.sendBuffer, i);
   }

   /**
    * Handles a resource download reply (packet 149) from the raw bytes: a two-byte name length,
    * the name, then the data up to packetSize.
    */
   private void handleResourceReply(byte[] packetData, int packetSize) {
      short nameLength = Tools.readShortLE(packetData, 0);
      String resourceName = Tools.readUtf16(packetData, 2, nameLength);
      int dataStart = 2 + nameLength;

      Tools.debugLog("ge recv a get res, str = " + resourceName);

      // The name leaves the queue before the next request is made below.
      messageQueue.removeElement(resourceName);
      // 取得资源文件名
      String key = resourceName.substring(resourceName.indexOf("res/n5800")
            + "res/n5800".length());

      // The data is stored under the part of the name after the first res/n5800 prefix, and that
      // key is what waiting entries are matched against.
      accountSession.saveResource(key, packetData, dataStart, packetSize - dataStart);
      // Every waiting resource with the same key gets the data under AccountManager.lock, and its
      // slot is freed.
      synchronized (AccountManager.lock) {

         for (int i = 0; i < monsterList.length; i++) {
            final Monster spr = monsterList[i];
            if (spr != null) {

               if (spr.getName().equals(key)) {
                  spr.loadData(packetData, dataStart, packetSize - dataStart);
                  monsterList[i] = null;
                  monsterIndex--;
               }
            }
         }
      }
      // Downloads go one at a time: the next queued name is requested only after this reply.
      if (messageQueue.size() >= 1) {
         requestResource((String) messageQueue.elementAt(0));
      }

   }

   /**
    * Builds the account login packet (opcode 167): five length-prefixed strings, the style as two
    * bytes and a final 1. Each string costs 2 + 2 * length bytes, so an accountName of "abc" takes
    * 8.
    */
   private void sendAccountLogin() {
      int counter = 0;
      int dataLength = accountName.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameEngine.sendBuffer, counter, accountName);
      counter += dataLength;

      dataLength = email.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameEngine.sendBuffer, counter, email);
      counter += dataLength;

      dataLength = deviceToken.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameEngine.sendBuffer, counter, deviceToken);
      counter += dataLength;

      dataLength = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameEngine.sendBuffer, counter, clientVersion);
      counter += dataLength;

      dataLength = deviceId.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameEngine.sendBuffer, counter, deviceId);
      counter += dataLength;

      Tools.writeShort(GameEngine.sendBuffer, counter, buttonStyle);
      counter += 2;
      GameEngine.sendBuffer[counter] = 1;
      counter++;
      connection.dispatch(167, GameEngine.sendBuffer, counter);
      Tools.debugLog("<MainCanvas> tx reqLogin");
   }

   // 按渠道选择登录请求
   private void sendLogin() {
      // Picks exactly one login packet. The flags are tested in this order, so a build with two
      // flags set uses the earlier one, and the fallback sends the typed name and password.
      if (customLoginEnabled) {
         if (customLoginFlag) {
            sendAccountLogin();
         } else {
            sendLogin2();
         }
      } else if (isSoundEnabled) {
         sendNdLogin();
      } else if (hasFlagW) {
         sendInappLogin();
      } else if (createMode) {
         sendSkynetLogin();
      } else if (fadeOutBlue) {
         sendUcLogin();
      } else if (fadeOutBlack) {
         sendGbLogin();
      } else if (altWorldMode) {
         sendJoy7Login();
      } else if (fadeOutWhite) {
         sendGggLogin();
      } else if (hasFlagU) {
         send553Login();
      } else if (hasFlagV) {
         sendPptvLogin();
      } else {
         // Default packet (opcode 1): name, password and version as length-prefixed strings, then
         // style and channel as two bytes each, then dragMode and a final 1. With name "abcd",
         // password "1234" and version "MDN73", the packet is 10 + 10 + 12 + 4 + 2 = 38 bytes.
         int counter = 0;
         int dataLength = userName.length() * 2;
         Tools.writeShort(GameEngine.sendBuffer, counter, dataLength);
         Tools.writeStringBE(GameEngine.sendBuffer, counter + 2, userName);
         counter += 2 + dataLength;
         dataLength = userPassword.length() * 2;
         Tools.writeShort(GameEngine.sendBuffer, counter, dataLength);
         Tools.writeStringBE(GameEngine.sendBuffer, counter + 2, userPassword);
         counter += 2 + dataLength;
         dataLength = clientVersion.length() * 2;
         Tools.writeShort(GameEngine.sendBuffer, counter, dataLength);
         Tools.writeStringBE(GameEngine.sendBuffer, counter + 2, clientVersion);
         counter += 2 + dataLength;
         Tools.writeShort(GameEngine.sendBuffer, counter, buttonStyle);
         Tools.writeShort(GameEngine.sendBuffer, counter + 2, clientChannel);
         counter += 2 + 2;
         GameEngine.sendBuffer[counter] = dragMode;
         GameEngine.sendBuffer[counter + 1] = 1;
         connection.dispatch(1, GameEngine.sendBuffer, counter + 2);
         Tools.debugLog("<MainCanvas>reqLogin");
      }
   }

   /**
    * Same layout as the default login, with this variant's name and password fields as the two
    * credentials.
    */
   private void sendNdLogin() {
      int offset = 0;
      int length = ndUserName.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, ndUserName);
      offset += 2 + length;
      length = ndPassword.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, ndPassword);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      GameEngine.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqNDLogin");
   }

   /**
    * Same layout as the default login, with inappToken and hintText as the two credentials.
    */
   private void sendInappLogin() {
      int offset = 0;
      int length = inappToken.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, inappToken);
      offset += 2 + length;
      length = hintText.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, hintText);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      GameEngine.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqInappLogin");
   }

   /**
    * Like the default login, but an extra string, extraText, sits between dragMode and the final
    * 1.
    */
   private void sendSkynetLogin() {
      int offset = 0;
      int length = hintText2.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, hintText2);
      offset += 2 + length;
      length = regExtra.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, regExtra);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      offset++;
      length = extraText.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, extraText);
      offset += 2 + length;
      GameEngine.sendBuffer[offset] = 1;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 1);
      Tools.debugLog("<MainCanvas>reqSkynetLogin");
   }

   /**
    * Same layout as the default login, with this variant's account and token fields as the two
    * credentials.
    */
   private void sendUcLogin() {
      int offset = 0;
      int length = ucAccount.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, ucAccount);
      offset += 2 + length;
      length = ucToken.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, ucToken);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      GameEngine.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqUCLogin");
   }

   /**
    * The first credential is a fixed four-character literal and channelName the second. Two extra
    * strings, accountToken and buttonText1, follow dragMode before the final 1.
    */
   private void sendGbLogin() {
      int offset = 0;
      int length = "test".length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, "test");
      offset += 2 + length;
      length = channelName.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, channelName);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      offset++;
      length = accountToken.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, accountToken);
      offset += 2 + length;
      length = buttonText1.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, buttonText1);
      offset += 2 + length;
      GameEngine.sendBuffer[offset] = 1;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 1);
      Tools.debugLog("<MainCanvas>reqGBLogin");
   }

   /**
    * Same layout as the default login, with this variant's user field first and its id field
    * second.
    */
   private void sendJoy7Login() {
      int offset = 0;
      int length = joy7UserId.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, joy7UserId);
      offset += 2 + length;
      length = joy7Id.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, joy7Id);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      GameEngine.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqJoy7Login");
   }

   /**
    * The second credential is always empty, sent as a zero length with no text.
    */
   private void sendGggLogin() {
      int offset = 0;
      int length = gggUserId.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, gggUserId);
      offset += 2 + length;
      length = "".length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, "");
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      GameEngine.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqGGGLogin");
   }

   /**
    * Same as the default login but ends at dragMode, without the final 1.
    */
   private void send553Login() {
      int offset = 0;
      int length = user553Id.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, user553Id);
      offset += 2 + length;
      length = user553Key.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, user553Key);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 1);
      Tools.debugLog("<MainCanvas>req553Login");
   }

   /**
    * Sends the variant's name field first and its id second and, like the sender above, ends at
    * dragMode.
    */
   private void sendPptvLogin() {
      Tools.debugLog("----> PPTV lgId: " + pptvLoginId + ", name: "
            + pptvName);
      int offset = 0;
      int length = pptvName.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, pptvName);
      offset += 2 + length;
      length = pptvLoginId.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, pptvLoginId);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameEngine.sendBuffer, offset, length);
      Tools.writeStringBE(GameEngine.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameEngine.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameEngine.sendBuffer[offset] = dragMode;
      connection.dispatch(1, GameEngine.sendBuffer, offset + 1);
      Tools.debugLog("<MainCanvas>req553Login");
   }

   /**
    * Requests the server list (opcode 103) on the account link: style and channel, two bytes each.
    */
   private void sendServerListRequest() {
      Tools.debugLog("<MainCanvas>reqListServer:");
      int i = 0;
      Tools.writeShort(GameEngine.sendBuffer, i, buttonStyle);
      Tools.debugLog(">>>>>>" + (int) GameEngine.sendBuffer[0] + ","
            + (int) GameEngine.sendBuffer[1]);
      i += 2;
      Tools.writeShort(GameEngine.sendBuffer, i, clientChannel);
      accountConnection.dispatch(103, GameEngine.sendBuffer, i + 2);
   }

   /**
    * While on the update screen, a right soft-key press posts message 14 to the midlet's handler.
    */
   private void sendRefreshMessage() {
      if ((eventCode & 0x40000) != 0) {
         Message localMessage = midlet.getHandler().obtainMessage(14);
         midlet.getHandler().sendMessage(localMessage);
      }
   }

   /**
    * Same as sendRefreshMessage, called from the version-check state.
    */
   private void sendRefreshMessageAgain() {
      if ((eventCode & 0x40000) != 0) {
         Message localMessage = midlet.getHandler().obtainMessage(14);
         midlet.getHandler().sendMessage(localMessage);
      }
   }

    /**
     * Title-screen input, run each frame in state 1. It answers an open dialog when errorCode is
     * set; otherwise it handles the menu list, the name and password boxes, the download options,
     * the start button, the change-server button and the music logo, in that order.
     */
    private void updateMainMenu()
    {
        boolean on = true;
        // With a dialog open, the answer decides what follows: 2 is the first button and 1 the
        // second, as the labelled dialogs use them. errorCode goes back to 0 either way.
        if (errorCode > 0)
        {
            // Failed registration. With inTransfer set, the first button starts a login; otherwise
            // it adopts the suggested account and registers with it, and the second button reopens
            // the login dialog.
            if (errorCode == 101)
            {
                if (inTransfer)
                {
                    Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                    if (choice.code == 2)
                    {
                        pendingAction = 1;
                        startLogin();
                        errorCode = 0;
                    }
                    else if (choice.code == 1)
                    {
                        errorCode = 0;
                    }
                }
                else
                {
                    Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                    if (choice.code == 2)
                    {
                        lastAction = 1;
                        userName = extraParamOne;
                        userPassword = coinLabel;
                        goRegister();
                        errorCode = 0;
                    }
                    else if (choice.code == 1)
                    {
                        errorCode = 0;
                        openNewLoginDialog();
                    }
                }
            }
            else if (errorCode == 103)
            {
                // Registration refused outright: the first button reopens the login dialog for
                // another try.
                Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                if (choice.code == 2)
                {
                    errorCode = 0;
                    openNewLoginDialog();
                }
                else if (choice.code == 1)
                {
                    errorCode = 0;
                }
            }
            else if (errorCode == 8)
            {
                // Network lost after being in game: the first button logs back in, at most once,
                // because canRelogin is cleared before beginLogin.
                Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                if (choice.code == 2)
                {
                    errorCode = 0;
                    if (canRelogin)
                    {
                        canRelogin = false;
                        beginLogin();
                    }
                }
                else if (choice.code == 1)
                {
                    errorCode = 0;
                }
            }
            else
            {
                Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                if (choice.code == 2)
                {
                    errorCode = 0;
                }
                else if (choice.code == 1)
                {
                    errorCode = 0;
                }
            }
        }
        else
        {
            // Menu input: code 2 or 8 with the chosen row runs the action that actionMap gives for
            // that row, and code 1 ends the main loop.
            Choice choice = buttonList.handleKey(eventCode);
            if ((choice.code == 2) || (choice.code == 8))
            {
                // actionMap turns the row into an action code, so the same row means different
                // things in different builds.
                switch (actionMap[choice.index])
                {
                case 0:
                    openNewLoginDialog();
                    break;
                case 1:
                    // Action 1 opens the about page (state 3).
                    currentState = 3;
                    break;
                case 2:
                    sendPlatformCommand("http://wap.game.example");
                    break;
                case 3:
                    // Action 3 stops the main loop; run then calls midlet.release.
                    stopThread();
                    break;
                case 4:
                    // Action 4 makes a fresh account through quick registration (state 18).
                    goCharSelect();
                    break;
                case 5:
                    if (isSoundEnabled)
                    {
                        midlet.onReservedR();
                    }
                    else if (fadeOutBlue)
                    {
                        midlet.onReservedN0();
                    }
                    break;
                case 6:
                    midlet.openGameIntroduce();
                    break;
                case 7:
                    if (altWorldMode)
                    {
                        midlet.switchAccount2();
                    }
                    else if (!autoLoginMode && fadeOutWhite)
                    {
                        midlet.onReservedW();
                    }
                    break;
                case 8:
                    midlet.openUserAccount();
                    break;
                case 9:
                    sendPlatformCommand("http://www.lewan.cn");
                    break;
                case 10:
                    sendPlatformCommand("http://www.baoruan.com");
                    break;
                case 11:
                    if (hasFlagU)
                    {
                        sendPlatformCommand("http://bbs.553.com/forum-109-1.html");
                    }
                    else if (customLoginEnabled)
                    {
                        sendPlatformCommand("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=93");
                    }
                    break;
                case 12:
                    sendPlatformCommand("http://bbs.ggg.cn");
                    break;
                case 13:
                    midlet.onReservedQ();
                }
            }
            else if (choice.code == 1)
            {
                stopThread();
            }
            // Only the default build has name and password boxes: a tap opens the input page of
            // type 3, set to mode 1 for the password box.
            if ((!customLoginEnabled) && (!isSoundEnabled) && (!hasFlagW) && (!altWorldMode) && (!fadeOutBlue) && (!fadeOutBlack) && (!fadeOutWhite) && (!hasFlagU) && (!hasFlagV))
            {
                if (isTouchInside(panelX, panelY, nameBoxWidth, nameBoxHeight, true))
                {
                    chatDialog = new GameWorld(this, 3);
                    chatDialog.setUserName(userName);
                    chatDialog.setPassword(userPassword);
                    Navigator.getInstance(midlet).navigateTo(chatDialog);
                }
                // panelX with nameBoxX as y is the password box, below the name box at panelX,
                // panelY.
                if (isTouchInside(panelX, nameBoxX, nameBoxWidth, nameBoxHeight, true))
                {
                    chatDialog = new GameWorld(this, 3);
                    chatDialog.setUserName(userName);
                    chatDialog.setPassword(userPassword);
                    chatDialog.setMode(1);
                    Navigator.getInstance(midlet).navigateTo(chatDialog);
                }
            }
            if (hasDownload)
            {
                for (int i = 0; i < 3; i++)
                {
                    int btnX = labelX;
                    // Three option boxes side by side: with labelX 214 and labelWidth 124, the
                    // second spans x 338 to 462.
                    if (isTouchInside(labelWidth * i + btnX, labelY, labelWidth, nameBoxHeight, true))
                    {
                        dragMode = (byte)i;
                    }
                }
            }
            // The extra image above the menu in this variant is a touch area that opens a platform
            // address.
            if ((isSoundEnabled) && (isTouchInside(screenWidth - armorImage.getWidth(), buttonY - armorImage.getHeight(), armorImage.getWidth(), armorImage.getHeight(), true))) {
                sendPlatformCommand("http://bbs.18183.com/forum-game-1.html");
            }
            // Start button. Each variant flag routes it to its own midlet hook, and the default
            // build validates the typed account and starts a login through onStartButton.
            if (BaseCanvas.isTouchInRect(leftPanelW, leftPanelH, hoverRow, hoverCol))
            {
                Tools.debugLog("touched start button!!!");
                if (isSoundEnabled)
                {
                    midlet.onReservedS();
                }
                else if (hasFlagW)
                {
                    midlet.onReservedAa();
                }
                else if (altWorldMode)
                {
                    midlet.onReservedL0();
                }
                else if (fadeOutBlue)
                {
                    midlet.onReservedM0();
                }
                else if ((customLoginEnabled) && (customLoginFlag))
                {
                    if (isConfirmed) {
                        onStartButton();
                    } else {
                        MainMidlet.showToast("正在登陆,请等待..");
                    }
                }
                else if (fadeOutWhite)
                {
                    midlet.onReservedT();
                }
                else if (hasFlagU)
                {
                    MainMidlet.onReservedU();
                }
                else if (hasFlagV)
                {
                    MainMidlet.onReservedY();
                }
                else if (createMode)
                {
                    midlet.onReservedZ();
                }
                else
                {
                    onStartButton();
                }
            }
            // Change-server button, tested six pixels wider and four taller than its drawn size.
            // The default build sends it to onEnterPressed, which logs in and then shows the
            // server list.
            if (BaseCanvas.isTouchInRect(backX, backY, backW + 6, backH + 4))
            {
                if (isSoundEnabled)
                {
                    midlet.onReservedW2();
                }
                else if (hasFlagW)
                {
                    midlet.onReservedX();
                }
                else if (altWorldMode)
                {
                    midlet.checkLogin();
                }
                else if (fadeOutBlue)
                {
                    midlet.onReservedM();
                }
                else if ((customLoginEnabled) && (customLoginFlag))
                {
                    if (isConfirmed) {
                        onEnterPressed();
                    } else {
                        MainMidlet.showToast("正在登陆,请等待..");
                    }
                }
                else if (fadeOutWhite)
                {
                    midlet.onReservedAd();
                }
                else if (createMode)
                {
                    midlet.onReservedAc();
                }
                else if (hasFlagV)
                {
                    midlet.onReservedAb();
                }
                else
                {
                    onEnterPressed();
                }
            }
            // Music logo: only its left half is a touch area, and the touch is consumed. Each hit
            // flips debugFlag and starts or stops the music.
            if (isTouchInside(animStep, animTotal, logoImage.getWidth() >> 1, logoImage.getHeight(), false))
            {
                debugFlag = debugFlag ? false : on;
                if (debugFlag) {
                    MainMidlet.playBgSound(0);
                } else {
                    MainMidlet.sendStopMusic();
                }
            }
        }
    }

    /**
     * Title input for autoLoginMode while accountSession is not ready (see tick). The dialogs
     * match updateMainMenu apart from the missing errorCode 8 case; menu action 7 opens the input
     * page of type 4, and the start button enters as a guest through enterGame2.
     */
    private void updateServerSelect()
    {
        if (errorCode > 0)
        {
            if (errorCode == 101)
            {
                if (inTransfer)
                {
                    Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                    if (choice.code == 2)
                    {
                        pendingAction = 1;
                        startLogin();
                        errorCode = 0;
                    }
                    else if (choice.code == 1)
                    {
                        errorCode = 0;
                    }
                }
                else
                {
                    Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                    if (choice.code == 2)
                    {
                        lastAction = 1;
                        userName = extraParamOne;
                        userPassword = coinLabel;
                        goRegister();
                        errorCode = 0;
                    }
                    else if (choice.code == 1)
                    {
                        errorCode = 0;
                        openNewLoginDialog();
                    }
                }
            }
            else if (errorCode == 103)
            {
                Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                if (choice.code == 2)
                {
                    errorCode = 0;
                    openNewLoginDialog();
                }
                else if (choice.code == 1) {
                    errorCode = 0;
                }
            }
            else {
                Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                if (choice.code == 2) {
                    errorCode = 0;
                } else if (choice.code == 1) {
                    errorCode = 0;
                }
            }
        }
        else {
            Choice choice = buttonList.handleKey(eventCode);
            if ((choice.code == 2) || (choice.code == 8))
            {
                switch (actionMap[choice.index])
                {
                case 0:
                    openNewLoginDialog();
                    break;
                case 1:
                    currentState = 3;
                    break;
                case 2:
                    sendPlatformCommand("http://wap.game.example");
                    break;
                case 3:
                    stopThread();
                    break;
                case 4:
                    goCharSelect();
                    break;
                case 5:
                    if (isSoundEnabled)
                    {
                        midlet.onReservedR();
                    }
                    else if (fadeOutBlue) {
                        midlet.onReservedN0();
                    }

                    break;
                case 6:
                    midlet.openGameIntroduce();
                    break;
                case 7:
                    Tools.debugLog("touched START button!!!");
                    // Action 7 here opens the account input page with no mode set, carrying over
                    // the typed name and password.
                    chatDialog = new GameWorld(this, 4);
                    chatDialog.setMode(-1);
                    chatDialog.setUserName(userName);
                    chatDialog.setPassword(userPassword);
                    Navigator.getInstance(midlet).navigateTo(chatDialog);
                }
            }
            else if (choice.code == 1)
            {
                stopThread();
            }
            // The start button here always starts a guest entry.
            if (BaseCanvas.isTouchInRect(leftPanelW, leftPanelH, hoverRow, hoverCol))
            {
                enterGame2();
            }
            if (isTouchInside(animStep, animTotal, logoImage.getWidth() >> 1, logoImage.getHeight(), false))
            {
                debugFlag = (!debugFlag);
                if (debugFlag) {
                    MainMidlet.playBgSound(0);
                } else {
                    MainMidlet.sendStopMusic();
                }
            }
        }
    }

    /**
     * Starts a guest entry (state 16): the guest request goes out at once when the account link is
     * ready, or otherwise after handleNetworkEvent sees the link connect.
     */
    private void enterGame2() {
        chatDialog = null;
        currentState = 16;
        setPendingName("正在进入游戏,请稍候...");
        if (hasSave)
            sendGuest();
        else
            openAccountConnection();
    }

    /**
     * Server-list input (state 7). A row tap picks a server; a second tap on the same server, or a
     * confirm key, enters it; and the right soft key returns to the title.
     */
    private void updateCharacterList()
    {
        int leftX = 24;
        placeBackButtonScaled();
        // Servers sit two to a row, so 9 servers need 5 rows; the scroll Scene is consulted only
        // when there are more rows than the buttonGap2 visible ones.
        int halfCount = (serverList.length + 1) / 2;
        if (buttonGap2 < halfCount)
        {
            Choice choice = Scene.getInstance().getResult(eventCode);
            if (choice.code == 3)
            {
                firstSlot = choice.index;
            }
            else if (choice.code == 4)
            {
                firstSlot = choice.index;
            }
            else if (choice.code == 11)
            {
                firstSlot = choice.index;
            }
        }
        // Column geometry matching drawServerSelect for each layout; rightX, leftW and rightW are
        // the right column's x, the left width and the right width.
        int rightX = 420;
        int leftW = 350;
        int rightW = 298;
        int startY;
        if (layoutMode == 0)
        {
            if (isLandscape)
            {
                rightX = offsetX + 420;
                leftW = offsetX + 350;
                rightW = offsetX + 298;
                startY = 71;
            }
            else
            {
                rightX = 420;
                leftW = 350;
                rightW = 298;
                startY = 71;
            }
        }
        else if (layoutMode == 1)
        {
            rightX = 246;
            leftW = 220;
            rightW = 199;
            startY = 50;
            leftX = 11;
        }
        else
        {
            startY = 71;
        }
        // Set when a tap lands on the server already highlighted.
        int clicked = 0;
        // Two columns per row: even indices on the left, odd indices on the right
        for (int row = 0; row < buttonGap2; row++)
        {
            if (isTouchInside(leftX, startY + Tools.rowSize * row, leftW, Tools.rowSize, true))
            {
                int index = (firstSlot + row) * 2;
                if (index < serverList.length) {
                    if (selectedIndex != index) {
                        selectedIndex = index;
                    } else {
                        clicked = 1;
                    }
                }
            }
            if (isTouchInside(rightX, startY + Tools.rowSize * row, rightW, Tools.rowSize, true))
            {
                int index = (firstSlot + row) * 2 + 1;
                if (index < serverList.length)
                {
                    if (selectedIndex != index)
                    {
                        selectedIndex = index;
                    }
                    else
                    {
                        clicked = 1;
                    }
                }
            }
        }
        // Selection needs two taps on the same cell or one confirm key. enterServer runs only
        // while pendingAction is 0 or 1, and its byte cast limits the index to 127.
        if ((clicked != 0) || ((eventCode & 0x20000) != 0) || ((eventCode & 0x10000) != 0))
        {
            if ((pendingAction == 0) || (pendingAction == 1))
            {
                enterServer((byte)selectedIndex);
            }
        }
        else if ((eventCode & 0x40000) != 0)
        {
            // Right soft key: back to the title, dropping the highlighted server.
            currentState = 1;
            selectedIndex = 0;
        }
    }

    /**
     * Help-screen input (state 2): any confirm or back key returns to the title, and the arrow
     * codes move between pages 0 and 2.
     */
    private void updateSlotScroll()
    {
        placeBackButtonScaled();
        if (((eventCode & 0x20000) != 0) || ((eventCode & 0x10000) != 0))
        {
            currentState = 1;
        }
        else if ((eventCode & 0x40000) != 0)
        {
            currentState = 1;
        }
        else if ((eventCode & 0x2000) != 0)
        {
            if (connectState2 > 0)
            {
                connectState2--;
            }
        }
        else if (((eventCode & 0x4000) != 0))
        {
            if (connectState2 < 2) {
                connectState2++;
            }
        }
    }

    /**
     * About-screen input (state 3): any confirm or back key returns to the title.
     */
    private void updateDeletePrompt()
    {
        placeBackButtonScaled();
        if (((eventCode & 0x20000) != 0) || ((eventCode & 0x10000) != 0))
        {
            currentState = 1;
        }
        else if ((eventCode & 0x40000) != 0) {
            currentState = 1;
        }
    }

    /**
     * Heartbeat (opcode 102) with an empty body on the game link.
     */
    private void sendHeartbeat()
    {
		connection.dispatch(102, GameEngine.sendBuffer, 0);
		Tools.debugLog("maincanvas heartBeat 2");
	}

    /**
     * Role-creation input (state 6). With a dialog open it answers a suggested-name offer
     * (errorCode 102). Otherwise it turns list choices into faction, sex and look changes, opens
     * the name page on code 8, and returns to role selection on code 1.
     */
    private void updateCreateRole()
    {
        int one = 1;
        placeBackButtonScaled();
        if (errorCode > 0)
        {
            if (errorCode == 102)
            {
                Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                // Accepting the suggested name skips the name page and sends the create request at
                // once on the current link.
                if (choice.code == 2)
                {
                    errorCode = 0;
                    cachedText = extraParamThree;
                    int typeCode = charSexFlag == 0 ? charTypeIndex * 2 - 1 : charTypeIndex * 2;
                    Tools.debugLog("go createwait 1--");
                    currentState = 13;
                    if (altWorldMode)
                        setPendingName("角色创建中...，成功后将进入仙魔奇侠的世界中");
                    else
                        setPendingName("角色创建中...，成功后将进入魔与道的仙侠世界中");
                    sendCreatePlayer(cachedText, typeCode, charFaction);
                }
                else if (choice.code == 1)
                {
                    // Declining clears the name and opens the name-entry page (type 5).
                    errorCode = 0;
                    cachedText = "";
                    chatDialog = new GameWorld(this, 5);
                    chatDialog.setUserName(cachedText);
                    Navigator.getInstance(midlet).navigateTo(chatDialog);
                }
            } else {
                Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                if ((choice.code == 2) || (choice.code == 1))
                    errorCode = 0;
            }
        } else {
            // Row choices arrive as index 10 + row for the left arrow and 20 + row for the right,
            // as getKeyResult builds them; row 0 is faction, row 1 sex and row 2 look.
            Choice choice = hitMapB.handleKey(eventCode);
            int execType = -1;
            if ((choice.code == 2) && (choice.index == 10)) {
                execType = 11;
            } else if ((choice.code == 2) && (choice.index == 20)) {
                execType = 21;
            } else if ((choice.code == 2) && (choice.index == 11)) {
                execType = 12;
            } else if ((choice.code == 2) && (choice.index == 21)) {
                execType = 22;
            } else if ((choice.code == 2) && (choice.index == 12)) {
                execType = 13;
            } else if ((choice.code == 2) && (choice.index == 22)) {
                execType = 23;
            } else if ((choice.code == 3) || (choice.code == 4)) {
                // Scrolling the list resets the shared text scroll position.
                Tools.scrollIndex = 0;
            } else if (choice.code == 1) {
                // Back to role selection, with the highlight on the slot the new role would have
                // used.
                currentState = 10;
                selectedIndex = defaultIndex;
            } else if (choice.code == 8) {
                chatDialog = new GameWorld(this, 5);
                chatDialog.setUserName(cachedText);
                Navigator.getInstance(midlet).navigateTo(chatDialog);
            }
            switch (execType)
            {
            case 11:
                // resetTurn restarts the preview animations of the role shown before the change,
                // so it runs before the faction or sex changes.
                resetTurn();
                // Faction wraps: left from 1 goes to 5, and right from 5 goes to 1.
                if (charFaction > 1) {
                    charFaction--;
                } else
                    charFaction = 5;
                break;
            case 21:
                resetTurn();
                if (charFaction < 5) {
                    charFaction++;
                } else
                    charFaction = 1;
                break;
            case 12:
            case 22:
                resetTurn();
                // Either arrow flips the sex between 0 and 1.
                charSexFlag = (byte)(charSexFlag != 0 ? 0 : one);
                break;
            case 13:
                // Look wraps within 1..4 without restarting the preview, since the preview depends
                // only on faction and sex.
                if (charTypeIndex > 1) {
                    charTypeIndex--;
                } else
                    charTypeIndex = 4;
                break;
            case 23:
                if (charTypeIndex < 4) {
                    charTypeIndex++;
                } else
                    charTypeIndex = 1;
                break;
            case 0:
				Tools.debugLog("main canvas execType = 0");
				break;
            }
        }
    }

    private void goToRoleSelect() {
        currentState = 10;
    }

    /**
     * Role-selection input (state 10). A dialog, a version notice or an automatic re-login take
     * precedence in that order; otherwise it handles slot taps, the left and right arrows,
     * confirm, and the right soft key that opens the action menu.
     */
    private void updateCharacterSelect()
    {
        // Any answer to a plain dialog sets errorCode to -1, which is not above 0, so later tests
        // treat it as no dialog.
        if (errorCode > 0) {
            Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
            if ((choice.code == 2) || (choice.code == 1))
                errorCode = -1;
        } else if (hasError) {
            // A version notice waits for its answer before any other input.
            checkPendingRequest();
        } else if (busy) {
            // Automatic re-login: the saved role is entered on the current link in the builds that
            // keep it, and otherwise a new game link is opened.
            if ((createMode) || (clientChannel == 163) || (altWorldMode))
                beginLoadCharData();
            else
                beginLogin2();
        } else {
            placeBackButtonScaled();

            if (!hasPendingHint)
            {
                int rowY = 72;
                int rowW = 163;
                int rowH = 184;
                int rowStep;
                int rowX;
                if (layoutMode == 0)
                {
                    if (isLandscape)
                    {
                        rowX = offsetX + 120;
                        rowY = offsetY + 72;
                    }
                    else
                    {
                        rowX = 120;
                        rowY = 72;
                    }
                    rowW = 163;
                    rowH = 184;
                    rowStep = 199;
                }
                else if (layoutMode == 1)
                {
                    rowY = 50;
                    rowW = 110;
                    rowH = 140;
                    rowStep = 121;
                    rowX = 64;
                }
                else {
                    rowStep = 199;
                    rowX = 120;
                }
                int clicked = 0;
                // Three slots: a tap on an unselected slot moves the highlight and starts its
                // role's animation, and a tap on the selected slot counts as confirm.
                for (int slot = 0; slot < 3; slot++) {
                    if (isTouchInside(rowX + rowStep * slot, rowY, rowW, rowH, false)) {
                        if (selectedIndex != firstSlot + slot) {
                            if (selectedIndex < roleCount)
                            {
                                cachedIcons[selectedIndex].highlight = 0;
                            }
                            selectedIndex = firstSlot + slot;
                            if (selectedIndex < roleCount)
                            {
                                cachedIcons[selectedIndex].startAnim(8, 32);
                            }
                        } else {
                            clicked = 1;
                        }
                    }
                }
                int x1;
                int y1;
                int h1 = 58;
                int y2;
                int x2;
                int w1;
                int w2;
                int h2;
                if (layoutMode == 0)
                {
                    if (isLandscape)
                    {
                        x1 = offsetX + 31;
                        y1 = offsetY + 144;
                        h1 = 58;
                        x2 = offsetX + 709;
                        y2 = offsetY + 144;
                        w1 = 58;
                        h2 = 58;
                        w2 = 58;
                    }
                    else
                    {
                        h1 = 58;
                        y2 = 144;
                        x2 = 709;
                        w1 = 58;
                        y1 = 144;
                        h2 = 58;
                        x1 = 31;
                        w2 = 58;
                    }
                }
                else if (layoutMode == 1)
                {
                    h1 = 48;
                    y2 = 96;
                    x2 = 422;
                    w1 = 48;
                    y1 = 95;
                    h2 = 48;
                    x1 = 10;
                    w2 = 48;
                } else {
                    y2 = 144;
                    x2 = 709;
                    w1 = 58;
                    y1 = 144;
                    h2 = 58;
                    x1 = 31;
                    w2 = 58;
                }
                // Left arrow or code -3: moves one slot back and scrolls the window back when the
                // selection leaves its left end.
                if ((isTouchInside(x1, y1, w1, h1, false)) || ((eventCode & 0x2000) != 0)) {
                    if (errorCode > 0) {
                        return;
                    }
                    if (selectedIndex > 0) {
                        if (selectedIndex < roleCount)
                        {
                            cachedIcons[selectedIndex].clear();
                        }
                        selectedIndex--;
                        if (selectedIndex < roleCount) {
                            cachedIcons[selectedIndex].startAnim(8, 32);
                        }
                    }
                    if (firstSlot <= selectedIndex) {
                        return;
                    }
                    firstSlot--;
                    return;
                }
                // Right arrow or code -4.
                if ((isTouchInside(x2, y2, w2, h2, false)) || ((eventCode & 0x4000) != 0)) {
                    if (errorCode > 0) {
                        return;
                    }
                    // Allowed up to index 2 even with fewer roles, so an empty slot can be reached
                    // to create a role, and beyond that up to the last role. The window scrolls
                    // once the selection is more than two past firstSlot: with 5 roles, moving
                    // from 2 to 3 makes firstSlot 1.
                    if (selectedIndex < 2 || selectedIndex < roleCount - 1) {
                        if (selectedIndex < roleCount) {
                            cachedIcons[selectedIndex].clear();
                        }
                        selectedIndex++;
                        if (selectedIndex < roleCount) {
                            cachedIcons[selectedIndex].startAnim(8, 32);
                        }
                    }
                    if (firstSlot >= selectedIndex - 2) {
                        return;
                    }
                    firstSlot++;
                    return;
                }
                if ((clicked != 0) || ((eventCode & 0x20000) != 0) || ((eventCode & 0x10000) != 0)) {
                    if (errorCode > 0) {
                        errorCode = 0;
                        return;
                    }
                    // Confirm on a real role enters it, through a new game link (beginLogin2) or,
                    // in the builds that keep the link, beginLoadCharData; confirm on an empty
                    // slot opens role creation.
                    if ((selectedIndex < roleCount) && (cachedIcons[selectedIndex].charId > 0)) {
                        altSlotIndex = (byte)selectedIndex;
                        if ((!createMode) && (clientChannel != 163) && (!altWorldMode)) {
                            beginLogin2();
                        } else {
                            beginLoadCharData();
                        }
                    } else {
                        Tools.debugLog("----canvas go create hero ");
                        initBattle();
                    }
                    // Every role's highlight flag is cleared once a choice is made.
                    for (int idx = 0; idx < roleCount; idx++) {
                        cachedIcons[idx].highlight = 0;
                    }
                    return;
                }
                if ((eventCode & 0x40000) != 0) {
                    if (errorCode > 0) {
                        errorCode = 0;
                        return;
                    }
                    // Right soft key: opens the action menu above the bottom bar. A real role gets
                    // a delete or undelete item, labelled from its state, plus a back item; an
                    // empty slot gets only the back item.
                    hasPendingHint = true;
                    int panelY = 415;
                    if (layoutMode == 0) {
                        if (isLandscape)
                            panelY = offsetY * 2 + 415;
                        else
                            panelY = 415;
                    } else if (layoutMode == 1)
                        panelY = 279;
                    if (selectedIndex < roleCount) {
                        String label = cachedIcons[selectedIndex].state == 0 ? "删除角色" : "取消删除";
                        int menuX = MainCanvas.screenWidth - 110 - 9 + offsetX * 2;
                        int menuY = panelY - MenuPanel.itemHeight * 2;
                        MenuPanel.getInstance().showMenu(menuX, menuY, new String[] { label, "返回" }, false);
                    } else {
                        int menuX = MainCanvas.screenWidth - 110 - 9 + offsetX * 2;
                        int menuY = panelY - MenuPanel.itemHeight;
                        MenuPanel.getInstance().showMenu(menuX, menuY, new String[] { "返回" }, false);
                    }
                }
            } else {
                // While the menu is open, keys go to it until an item is confirmed (code 2) or the
                // menu is cancelled (code 1).
                Choice choice = MenuPanel.getInstance().getResult(eventCode);
                if (choice.code == 2) {
                    int selection = MenuPanel.getInstance().getItemCount();
                    // Only menu index 0 of the two-item menu toggles deletion. Every other confirmed
                    // choice, including the single-item menu for an empty slot, drops the
                    // connection and goes back to the login state.
                    if ((choice.index != 0) || (selection != 2)) {
                        if (connection != null)
                        {
                            connection.stop();
                            connection = null;
                        }
                        connectFlag = false;
                        currentState = 1;
                        for (int i1 = 0; i1 < roleCount; i1++) {
                            cachedIcons[i1].highlight = 0;
                        }
                        initLoginInfo();
                        firstRun = true;
                    } else if (cachedIcons[selectedIndex].state == 0) {
                        // Deletion is requested for the role id, and the slot is marked locally
                        // with state 1 and hours 168 without waiting for a reply.
                        sendOpcode118(cachedIcons[selectedIndex].charId);
                        cachedIcons[selectedIndex].state = 1;
                        cachedIcons[selectedIndex].hours = 168L;
                    } else {
                        // Undelete: the server request goes out and the slot's mark and hours are
                        // cleared at once.
                        sendOpcode120(cachedIcons[selectedIndex].charId);
                        cachedIcons[selectedIndex].state = 0;
                        cachedIcons[selectedIndex].hours = 0L;
                    }
                    hasPendingHint = false;
                } else if (choice.code == 1) {
                    hasPendingHint = false;
                }
            }
        }
    }

    /**
     * Opens a fresh game link to the server named by selectedName (or to serverUrl in the
     * customLoginEnabled build) and waits in state 11. On connect, handleNetworkEvent logs in, and
     * the login reply then requests the chosen role.
     */
    private void beginLogin2() {
        int idx = findIndex(selectedName);
        if (connection != null) {
            connection.stop();
        }
        isConnected = false;
        connection = new NetClient(this);
        if (customLoginEnabled) {
            connection.parseAddress(serverUrl);
        } else {
            connection.setAddress(serverList[idx].host, serverList[idx].port);
        }
        // The draw-thread flag is lowered while the game link connects.
        drawActive = false;
        lastActionTime = System.currentTimeMillis();
        currentState = 11;
        setPendingName("\u8bfb\u53d6\u6570\u636e\u4e2d...");
        selectedName = serverList[idx].name;
        Tools.debugLog("MainCanvas beginLogin, name = " + selectedName);
        if (Navigator.getInstance(midlet).getCurrent() != this) {
            Navigator.getInstance(midlet).navigateTo(this);
        }
        if (autoConnect) {
            connection.start2();
        }
    }

    /**
     * Like beginLogin2, but it does not stop a previous link and it waits in state 13, so the
     * login reply that follows sends the role-creation request.
     */
    private void beginRelogin() {
        int idx = findIndex(selectedName);
        isConnected = false;
        connection = new NetClient(this);
        if (customLoginEnabled) {
            connection.parseAddress(serverUrl);
        } else {
            connection.setAddress(serverList[idx].host, serverList[idx].port);
        }
        drawActive = false;
        currentState = 13;
        selectedName = serverList[idx].name;
        Tools.debugLog("MainCanvas beginLogin, name = " + selectedName);
        if (Navigator.getInstance(midlet).getCurrent() != this) {
            Navigator.getInstance(midlet).navigateTo(this);
        }
        if (autoConnect) {
            connection.start2();
        }
    }

    /**
     * Picks a random tip: one time in four from the general tips, otherwise from tip category 1, 2
     * or 3.
     */
    public static void pickWaitTip() {
        int cat = Tools.nextRandom(4);
        Tools.debugLog("MainCanvas getWaitTipTop , r1 = " + cat);
        recentInfo = cat == 0 ? ItemData.tips[Tools.nextRandom(ItemData.tips.length)] : ItemData.categoryTips[cat][Tools.nextRandom(ItemData.categoryTips[cat].length)];
        Tools.debugLog("getWaitTipTop , m_waittoptip = " + recentInfo);
    }

    /**
     * First-run setup called by initCanvas. It clears input, loads the saved account, makes this
     * canvas the engine's connection, allocates the shared 1024-byte send buffer and chooses the
     * first screen; the saved name, password, server and flags are then copied in.
     */
    private void initState() {
        resetTouchState();
        initLoginInfo();
        GameEngine.connection = this;
        // Every request sender here writes into this buffer, so a packet must be dispatched before
        // the next one is built.
        GameEngine.sendBuffer = new byte[1024];
        goSplash();
        debugFlag = accountSession.debugMode == 1;
        userName = accountSession.userName;
        userPassword = accountSession.password;
        // dragMode comes from the saved account only in builds that show the download options.
        dragMode = accountSession.dragMode;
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
        if (customLoginEnabled) {
            // The value later passed as the handshake server id.
            frameCount = 180;
        } else {
            frameCount = 48;
        }
    }

    // Fixed screen coordinates for each layout mode, then the main menu entries for the build variant.
    private void layoutForMode() {
        if (layoutMode == 0) {
            buttonBase = 80;
            buttonStyle = 110;
            if (isLandscape) {
                boxWidth = offsetY + 380;
                baseWidth = offsetX + 145;
                if (pageIndex2 == 0) {
                    buttonStyle = 112;
                } else if (pageIndex2 == 1) {
                    buttonStyle = 113;
                } else if (pageIndex2 == 2) {
                    buttonStyle = 114;
                }
            } else {
                boxWidth = 380;
                baseWidth = 145;
            }
            bannerWidth = 510;
            bannerHeight = 35;
            if (isLandscape) {
                accountListX = offsetX + 132;
                accountListY = offsetY + 70;
                roleListX = offsetX + 440;
                roleListY = offsetY + 49;
                if (pageIndex2 == 0) {
                    buttonGap2 = 8;
                } else if (pageIndex2 == 1) {
                    buttonGap2 = 9;
                } else if (pageIndex2 == 2) {
                    buttonGap2 = 11;
                }
            } else {
                buttonGap2 = 8;
                accountListX = 132;
                accountListY = 70;
                roleListX = 440;
                roleListY = 49;
            }
            accountItemHeight = 62;
            barY = 231;
            accountTextHeight = 43;
            // The music logo sits 10 pixels from the top right, using half of voice.png's width;
            // logoImage must already be loaded, which loadImages does before calling this method.
            animStep = screenWidth - 10 - (logoImage.getWidth() >> 1);
            animTotal = 10;
            rowCount = 82;
            colCount = 224;
            itemSpacing = 43;
            menuX = 700;
            buttonY = 304;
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
            if (isLandscape) {
                if (pageIndex2 == 0) {
                    menuX = 750;
                    buttonY = 304;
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
                    buttonY = 385;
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
                    buttonY = 485;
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
                buttonY = 306;
            }
            buttonGap = 46;
            menuItemWidth = 135;
            menuTextHeight = 41;
            hoverRow = 180;
            hoverCol = 47;
            leftPanelW = 312;
            leftPanelH = 322;
            backX = 506;
            backY = 388;
            dragOffsetX = 314;
            dragOffsetY = 390;
            btnAX = 230;
            btnAY = 392;
            // The default build's title has name and password boxes, so its start and
            // change-server buttons sit lower than in the variant builds.
            if (!customLoginEnabled && !isSoundEnabled && !hasFlagW && !fadeOutBlue && !createMode && !altWorldMode && !fadeOutBlack && !fadeOutWhite && !hasFlagU && !hasFlagV) {
                if (isLandscape) {
                    if (pageIndex2 == 0) {
                        leftPanelW = 346;
                        leftPanelH = 328;
                        hoverRow = 180;
                        hoverCol = 49;
                        backX = 538;
                        backY = 400;
                        dragOffsetX = 372;
                        dragOffsetY = 406;
                        btnAX = 288;
                        btnAY = 405;
                    } else if (pageIndex2 == 1) {
                        leftPanelW = 391;
                        leftPanelH = 351;
                        hoverRow = 181;
                        hoverCol = 49;
                        backX = 582;
                        backY = 433;
                        dragOffsetX = 417;
                        dragOffsetY = 439;
                        btnAX = 333;
                        btnAY = 437;
                    } else if (pageIndex2 == 2) {
                        leftPanelW = 391;
                        leftPanelH = 393;
                        hoverRow = 181;
                        hoverCol = 49;
                        backX = 582;
                        backY = 474;
                        dragOffsetX = 417;
                        dragOffsetY = 479;
                        btnAX = 333;
                        btnAY = 479;
                    }
                } else {
                    leftPanelW = 309;
                    leftPanelH = 305;
                    hoverRow = 181;
                    hoverCol = 48;
                    backX = 502;
                    backY = 387;
                    dragOffsetX = 336;
                    dragOffsetY = 390;
                    btnAX = 253;
                    btnAY = 392;
                }
            } else if (isLandscape) {
                if (pageIndex2 == 0) {
                    leftPanelW = 309;
                    leftPanelH = 258;
                    hoverRow = 236;
                    hoverCol = 76;
                    backX = 533;
                    backY = 196;
                    dragOffsetX = 342;
                    dragOffsetY = 201;
                    btnAX = 258;
                    btnAY = 200;
                } else if (pageIndex2 == 1) {
                    leftPanelW = 363;
                    leftPanelH = 312;
                    hoverRow = 236;
                    hoverCol = 76;
                    backX = 591;
                    backY = 229;
                    dragOffsetX = 388;
                    dragOffsetY = 234;
                    btnAX = 304;
                    btnAY = 233;
                } else if (pageIndex2 == 2) {
                    leftPanelW = 363;
                    leftPanelH = 353;
                    hoverRow = 236;
                    hoverCol = 76;
                    backX = 591;
                    backY = 271;
                    dragOffsetX = 388;
                    dragOffsetY = 278;
                    btnAX = 304;
                    btnAY = 274;
                }
            } else {
                leftPanelW = 282;
                leftPanelH = 265;
                hoverRow = 236;
                hoverCol = 76;
                backX = 507;
                backY = 204;
                dragOffsetX = 315;
                dragOffsetY = 209;
                btnAX = 231;
                btnAY = 207;
            }
            backW = 61;
            backH = 32;
        } else if (layoutMode == 1) {
            buttonBase = 80;
            buttonStyle = 111;
            boxWidth = 246;
            baseWidth = 80;
            bannerWidth = 320;
            bannerHeight = 26;
            buttonGap2 = 7;
            accountListX = 86;
            accountListY = 59;
            accountItemHeight = 47;
            barY = 145;
            accountTextHeight = 33;
            animStep = screenWidth - 10 - (logoImage.getWidth() >> 1);
            animTotal = 10;
            roleListX = 280;
            roleListY = 38;
            rowCount = 57;
            colCount = 124;
            itemSpacing = 32;
            menuX = 396;
            buttonY = 214;
            buttonGap = 32;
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
            leftPanelW = 171;
            leftPanelH = 213;
            dragOffsetX = 184;
            dragOffsetY = 260;
            btnAX = 123;
            btnAY = 261;
            backX = 306;
            backY = 256;
            hoverRow = 137;
            hoverCol = 37;
            // Every variant build uses the higher button positions in the small layout.
            if (customLoginEnabled || isSoundEnabled || hasFlagW || altWorldMode || fadeOutBlue || fadeOutBlack || fadeOutWhite || createMode || hasFlagU || hasFlagV) {
                leftPanelW = 149;
                leftPanelH = 175;
                hoverRow = 182;
                hoverCol = 56;
                dragOffsetX = 185;
                dragOffsetY = 134;
                backX = 307;
                backY = 131;
                btnAX = 123;
                btnAY = 134;
            }
            backW = 47;
            backH = 25;
        }
        // Menu entries per build, with the first matching flag winning.
        if (hasDownload) {
            actionMap = new int[]{0, 1, 3};
        } else if (customLoginEnabled) {
            actionMap = new int[]{11, 1, 3};
        } else if (hasFlagF) {
            actionMap = new int[]{4, 0, 1, 2, 3};
        } else if (isSoundEnabled) {
            actionMap = new int[]{5, 1, 3};
        } else if (hasFlagW) {
            actionMap = new int[]{1, 3};
        } else if (createMode) {
            actionMap = new int[]{13, 1, 3};
        } else if (fadeOutBlue) {
            actionMap = new int[]{5, 1, 3};
        } else if (altWorldMode) {
            actionMap = new int[]{7, 8, 6, 3};
        } else if (hasBr) {
            actionMap = new int[]{0, 9, 10, 1, 3};
        } else if (autoLoginMode) {
            actionMap = new int[]{1, 2, 3};
        } else if (fadeOutBlack) {
            actionMap = new int[]{1, 3};
        } else if (fadeOutWhite) {
            actionMap = new int[]{7, 12, 1, 3};
        } else if (hasFlagU) {
            actionMap = new int[]{11, 1, 3};
        } else if (hasFlagV) {
            actionMap = new int[]{1, 3};
        } else {
            actionMap = new int[]{0, 1, 2, 3};
        }
        // The layout positions assume three entries, and each extra entry moves the menu up by
        // buttonGap: five entries with a gap of 46 start 92 pixels higher, and two entries start
        // 46 lower.
        buttonY -= (actionMap.length - 3) * buttonGap;
        // The lists call back into drawItem and the drawBackground overloads here, which pick what
        // to draw from currentState.
        buttonList = new ListLine(menuX, buttonY, buttonGap, actionMap.length, 20, false, false);
        buttonList.setPainter(this);
        createHeroWidget = new SpriteSet(this, null, "/res/ui/widget_create_hero.xma");
        // The creation list starts one row step below roleListY, matching the touch rows in
        // getKeyResult.
        hitMapB = new ListLine(roleListX, roleListY + rowCount, rowCount, 3, 17, false, true);
        hitMapB.setPainter(this);
        buttonPanel = new SpriteSet(this, null, "/res/ui/widget_select_hero.xma");
        centerButton = new SpriteSet(this, null, "/res/ui/widget_userreg.xma");
        accountList = new ListLine(accountListX, accountListY, accountItemHeight, 3, 20, false, true);
        accountList.setPainter(this);
    }

    /**
     * Frees the title and role-screen images before the game starts and clears the role slots,
     * then asks for garbage collection and pauses 100 ms.
     */
    private void releaseResources() {
        int i = 0;
        if (backgroundImage2 != null) {
            backgroundImage2.release();
            backgroundImage2 = null;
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
        if (effectSprites != null) {
            for (int i5 = 0; i5 < effectSprites.length; i5++) {
                if (effectSprites[i5] != null) {
                    effectSprites[i5].release();
                    effectSprites[i5] = null;
                }
            }
            effectSprites = null;
        }
        // The role slots are emptied one by one and then dropped.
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
        System.gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the account store on first use and reloads it from storage on every call, so callers
     * see the saved name, password and server afterwards.
     */
    private void initLoginInfo() {
        if (accountSession == null) {
            accountSession = new AccountManager("pvpjh", this);
        }
        accountSession.load();
    }

    private void reloadScreen() {
        initTitle2();
    }

    /**
     * Sends the game-server handshake with the id of the server named by selectedName; when no
     * server matches, it falls back to the server list.
     */
    private void navigateToServer() {
        int idx = findIndex(selectedName);
        if (idx == -1) {
            pendingAction = 0;
            goServerList();
        } else {
            sendHandGame(serverList[idx].id);
        }
    }

    /**
     * Checks the typed account before a default-build login: an empty name shows error 1 and an
     * empty password error 2, and the variant builds always pass.
     */
    private boolean validateRegistration() {
        boolean valid = true;
        if (!customLoginEnabled && !isSoundEnabled && !hasFlagW && !altWorldMode && !fadeOutBlue && !fadeOutBlack && !fadeOutWhite && !createMode && !hasFlagU && !hasFlagV) {
            if (userName != null && userName.length() != 0) {
                if (userPassword == null || userPassword.length() == 0) {
                    errorCode = 2;
                    DialogPanel.getInstance().showOptions("\u9519\u8bef", null, ItemData.errorMessages[errorCode - 1], null);
                    valid = false;
                }
            } else {
                errorCode = 1;
                DialogPanel.getInstance().showOptions("\u9519\u8bef", null, ItemData.errorMessages[errorCode - 1], null);
                valid = false;
            }
        }
        return valid;
    }

    // Strings are written as a 2-byte length followed by their characters.
    private void sendRegister() {
        // Registration packet (opcode 2) on the account link: name, password and version strings,
        // two zero bytes, style and channel, a byte that is 1 when no account is saved yet, and
        // the device id string.
        Tools.debugLog("send a reg -------");
        int offset = 0;
        Tools.writeShort(GameEngine.sendBuffer, 0, userName.length() * 2);
        int offset2 = offset + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset2, userName);
        int offset3 = offset2 + (userName.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset3, userPassword.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset4, userPassword);
        int offset5 = offset4 + (userPassword.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset5, clientVersion.length() * 2);
        int offset6 = offset5 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset6, clientVersion);
        int offset7 = offset6 + (clientVersion.length() * 2);
        GameEngine.sendBuffer[offset7] = 0;
        byte[] bArr = GameEngine.sendBuffer;
        bArr[offset7 + 1] = 0;
        int offset8 = offset7 + 2;
        Tools.writeShort(GameEngine.sendBuffer, offset8, buttonStyle);
        int offset9 = offset8 + 2;
        Tools.writeShort(GameEngine.sendBuffer, offset9, clientChannel);
        int offset10 = offset9 + 2;
        if (!accountSession.isSaved()) {
            GameEngine.sendBuffer[offset10] = 1;
            offset10++;
        } else {
            GameEngine.sendBuffer[offset10] = 0;
            offset10++;
        }
        Tools.writeShort(GameEngine.sendBuffer, offset10, deviceId.length() * 2);
        int offset11 = offset10 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset11, deviceId);
        accountConnection.dispatch(2, GameEngine.sendBuffer, offset11 + (deviceId.length() * 2));
    }

    /**
     * Guest entry on the game link (opcode 157): a leading 2, the guest name and password from
     * onGuestReply, the version, style, channel and a trailing 2.
     */
    private void sendGuest2() {
        Tools.debugLog("send a guest2 -------");
        int offset = 0 + 1;
        GameEngine.sendBuffer[0] = 2;
        Tools.writeShort(GameEngine.sendBuffer, offset, userName.length() * 2);
        int offset2 = offset + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset2, userName);
        int offset3 = offset2 + (userName.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset3, userPassword.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset4, userPassword);
        int offset5 = offset4 + (userPassword.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset5, clientVersion.length() * 2);
        int offset6 = offset5 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset6, clientVersion);
        int offset7 = offset6 + (clientVersion.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset7, buttonStyle);
        int offset8 = offset7 + 2;
        Tools.writeShort(GameEngine.sendBuffer, offset8, clientChannel);
        int offset9 = offset8 + 2;
        GameEngine.sendBuffer[offset9] = 2;
        connection.dispatch(157, GameEngine.sendBuffer, offset9 + 1);
    }

    /**
     * Guest request on the account link (opcode 157): a leading 1, style, channel, device id and
     * version.
     */
    private void sendGuest() {
        Tools.debugLog("send a guest -------");
        int offset = 0 + 1;
        GameEngine.sendBuffer[0] = 1;
        Tools.writeShort(GameEngine.sendBuffer, offset, buttonStyle);
        int offset2 = offset + 2;
        Tools.writeShort(GameEngine.sendBuffer, offset2, clientChannel);
        int offset3 = offset2 + 2;
        Tools.writeShort(GameEngine.sendBuffer, offset3, deviceId.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset4, deviceId);
        int offset5 = offset4 + (deviceId.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset5, clientVersion.length() * 2);
        int offset6 = offset5 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset6, clientVersion);
        accountConnection.dispatch(157, GameEngine.sendBuffer, offset6 + (clientVersion.length() * 2));
    }

    /**
     * Quick registration (opcode 155) on the account link: style, channel, the no-saved-account
     * byte and the device id.
     */
    private void sendQuickReg() {
        Tools.debugLog("send a quick reg -------");
        int offset = 0;
        Tools.writeShort(GameEngine.sendBuffer, 0, buttonStyle);
        int offset2 = offset + 2;
        Tools.writeShort(GameEngine.sendBuffer, offset2, clientChannel);
        int offset3 = offset2 + 2;
        if (!accountSession.isSaved()) {
            GameEngine.sendBuffer[offset3] = 1;
            offset3++;
        } else {
            GameEngine.sendBuffer[offset3] = 0;
            offset3++;
        }
        Tools.writeShort(GameEngine.sendBuffer, offset3, deviceId.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset4, deviceId);
        accountConnection.dispatch(155, GameEngine.sendBuffer, offset4 + (deviceId.length() * 2));
    }

    /**
     * Login packet (opcode 1) for the customLoginEnabled build when customLoginFlag is clear:
     * confirmText, email and version strings, style, channel, a zero byte, the device id string
     * and a final 1.
     */
    private void sendLogin2() {
        int offset = 0;
        Tools.writeShort(GameEngine.sendBuffer, 0, confirmText.length() * 2);
        int offset2 = offset + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset2, confirmText);
        int offset3 = offset2 + (confirmText.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset3, email.length() * 2);
        int offset4 = offset3 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset4, email);
        int offset5 = offset4 + (email.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset5, clientVersion.length() * 2);
        int offset6 = offset5 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset6, clientVersion);
        int offset7 = offset6 + (clientVersion.length() * 2);
        Tools.writeShort(GameEngine.sendBuffer, offset7, buttonStyle);
        int offset8 = offset7 + 2;
        Tools.writeShort(GameEngine.sendBuffer, offset8, clientChannel);
        int offset9 = offset8 + 2;
        GameEngine.sendBuffer[offset9] = 0;
        int offset10 = offset9 + 1;
        Tools.writeShort(GameEngine.sendBuffer, offset10, deviceId.length() * 2);
        int offset11 = offset10 + 2;
        Tools.writeStringBE(GameEngine.sendBuffer, offset11, deviceId);
        int offset12 = offset11 + (deviceId.length() * 2);
        GameEngine.sendBuffer[offset12] = 1;
        connection.dispatch(1, GameEngine.sendBuffer, offset12 + 1);
        Tools.debugLog("<MainCanvas> tx reqLogin");
    }

    /**
     * Draws Tools.charSpacing + 1 horizontal rules, rowSize apart, in the list colour; no packet
     * is sent.
     */
    public static void sendInitPacket(Graphics g) {
        drawGridLines(g, 14923881, Tools.charSpacing + 1, Tools.titleY, Tools.titleX, Tools.canvasW, Tools.rowSize);
    }

	/**
	 * Same soft-key labels as drawPlayerNames, except that the positions ignore offsetX and
	 * offsetY even in landscape.
	 */
	public static void drawTitleBar(Graphics graphics, String text1, String text2) {
		if (layoutMode == 0) {
			graphics.setColor(0xffffff);
			if (isLandscape) {
				if (text1.length() > 0) {
					Tools.drawImageAt(graphics, buttonImage, 15, screenHeight - 53);
				}

				if (text2.length() > 0) {
					Tools.drawImageAt(graphics, buttonImage, screenWidth - 15 - 86, screenHeight - 53);
				}

				graphics.drawString(text1, (86 - Tools.stringWidth(text1) >> 1) + 15, screenHeight - 24, 36);
				graphics.drawString(text2, screenWidth - 15 - (86 - Tools.stringWidth(text2) >> 1), screenHeight - 24, 40);
			} else {
				if (text1.length() > 0) {
					Tools.drawImageAt(graphics, buttonImage, 15, screenHeight - 53);
				}

				if (text2.length() > 0) {
					Tools.drawImageAt(graphics, buttonImage, screenWidth - 15 - 86, screenHeight - 53);
				}

				graphics.drawString(text1, (86 - Tools.stringWidth(text1) >> 1) + 15, screenHeight - 24, 36);
				graphics.drawString(text2, MainCanvas.screenWidth - 15 - (86 - Tools.stringWidth(text2) >> 1), screenHeight - 24, 40);
			}
		} else if (layoutMode == 1) {
			if (text1.length() > 0) {
				Tools.drawImageAt(graphics, buttonImage, 7, screenHeight - 34);
			}

			if (text2.length() > 0) {
				Tools.drawImageAt(graphics, buttonImage, screenWidth - 7 - 56, screenHeight - 34);
			}

			graphics.setColor(0xffffff);
			graphics.drawString(text1, (56 - Tools.stringWidth(text1) >> 1) + 10, screenHeight - 14, 36);
			graphics.drawString(text2, MainCanvas.screenWidth - 10 - (56 - Tools.stringWidth(text2) >> 1), screenHeight - 14, 40);
		}
	}

	/**
	 * Same frame as drawDialogFrame without the inner panel; the title sits 15 pixels below the
	 * top, plus offsetY in landscape.
	 */
	public static void drawDialogBox(Graphics graphics, String text1, String text2, String text3) {
		Tools.fillScreen(graphics);
		if (layoutMode == 0) {
			if (isLandscape) {
				Tools.drawImageClipped(graphics, panelImage, 0, 0, 400, 67, offsetX, offsetY);
				graphics.drawImageRegion(panelImage, 0, 0, 400, 67, 2, offsetX + 400, offsetY + 0, 20);
				
				graphics.setColor(15120229);
				graphics.fillRect(offsetX + 0, offsetY + 67, 800, 341);
				
				graphics.setColor(2498851);
				graphics.fillRect(offsetX + 0, offsetY + 67, 10, 341);
				graphics.fillRect(offsetX + 790, offsetY + 67, 10, 341);
				
				Tools.drawImageClipped(graphics, panelImage, 0, 67, 400, 72, offsetX + 0, offsetY + 408);
				graphics.drawImageRegion(panelImage, 0, 67, 400, 72, 2, offsetX + 400, offsetY + 408, 20);
			} else {
				Tools.drawImageClipped(graphics, panelImage, 0, 0, 400, 67, 0, 0);
				graphics.drawImageRegion(panelImage, 0, 0, 400, 67, 2, 400, 0, 20);
				
				graphics.setColor(15120229);
				graphics.fillRect(0, 67, 800, 341);
				
				graphics.setColor(2498851);
				graphics.fillRect(0, 67, 10, 341);
				graphics.fillRect(790, 67, 10, 341);
				
				Tools.drawImageClipped(graphics, panelImage, 0, 67, 400, 72, 0, 408);
				graphics.drawImageRegion(panelImage, 0, 67, 400, 72, 2, 400, 408, 20);
			}
		} else if (layoutMode == 1) {
			Tools.drawImageClipped(graphics, panelImage, 0, 0, 240, 47, 0, 0);
			graphics.drawImageRegion(panelImage, 0, 0, 240, 41, 2, 240, 0, 20);
			
			graphics.setColor(15120229);
			graphics.fillRect(0, 47, 480, 226);
			
			graphics.setColor(2498851);
			graphics.fillRect(0, 47, 4, 226);
			graphics.fillRect(476, 47, 4, 226);
			
			Tools.drawImageClipped(graphics, panelImage, 0, 47, 240, 47, 0, 273);
			graphics.drawImageRegion(panelImage, 0, 47, 240, 47, 2, 240, 273, 20);
		}
		
		graphics.setColor(0xffffff);
		int titleY = 10;
		if (layoutMode == 0) {
			if (isLandscape) {
				titleY = offsetY;
			} else {
				titleY = 0;
			}
			titleY += 15;
		} else if (layoutMode == 1) {
			titleY = 8;
		}
		
		graphics.drawString(text1, screenWidth >> 1, titleY, 17);
		drawPlayerNames(graphics, text2, text3);
	}

	/**
	 * Registration reply (packet 157) on the account link. A failure reloads the saved account and
	 * shows either a suggested account (errorCode 101) or a retry prompt (103). A success either
	 * enters the first listed server at once, when no account was ready, or starts a login
	 * according to lastAction.
	 */
	private void onRegisterReply(PacketReader packet) {
		currentState = 1;
		if (packet.readByte() == 0) {
			initLoginInfo();
			userName = accountSession.userName;
			userPassword = accountSession.password;
			String reason = packet.readString();
			// A flag of 1 means the reply also carries a suggested name and password.
			if (packet.readByte() == 1) {
				errorCode = 101;
				inTransfer = false;
				extraParamOne = packet.readString();
				coinLabel = packet.readString();
				Tools.debugLog("regist failed ----");
				String message = new StringBuilder(String.valueOf(reason)).append(",\u7cfb\u7edf\u5df2\u4e3a\u4f60\u63a8\u8350\u8d26\u53f7!|\u7528\u6237\u540d:[c1]")
						.append(extraParamOne).append("[c0]|\u5bc6\u7801:[c1]").append(coinLabel).append("[c0]|\u8bf7\u7262\u8bb0\u7528\u6237\u540d\u548c\u5bc6\u7801\u5c3d\u5feb\u53bb\u5b98\u7f51\u4fee\u6539")
						.toString();
				DialogPanel.getInstance().showOptionsWithLabels("\u6ce8\u518c\u5931\u8d25", null, new String[] { "\u7acb\u5373\u4f7f\u7528", "\u624b\u52a8\u6ce8\u518c" }, message, null);
			} else {
				errorCode = 103;
				DialogPanel.getInstance().showOptions("\u6ce8\u518c\u5931\u8d25", null, new StringBuilder(String.valueOf(reason)).append("|\u662f\u5426\u91cd\u65b0\u6ce8\u518c\u8d26\u53f7?").toString(),
						null);
			}
		} else {
			// A first account arrives with its server list inline: the list is read here and the
			// first server entered directly.
			if (!accountSession.isReady()) {
				byte count = packet.readByte();
				serverList = new CharInfo[count];
				for (int index = 0; index < count; ++index) {
					serverList[index] = new CharInfo(this);
					serverList[index].name = packet.readString();
					serverList[index].host = packet.readString(); // 读取IP
					serverList[index].port = packet.readShort(); // 读取端口号
					serverList[index].id = packet.readInt();
				}
				pendingAction = 1;
				enterServer(0);
				return;
			}
			// lastAction 1: the suggested account was used, so the old game link is stopped and a
			// login starts.
			if (lastAction == 1) {
				if (autoLoginMode) {
					initTitle2();
				}
				if (connection != null) {
					connection.stop();
				}
				Tools.debugLog("canvas recvReg m_wantRegistLogin == 1");
				pendingAction = 1;
				startLogin();
			} else if (lastAction == 0) {
				// lastAction 0: the typed account is saved first so the login that follows uses
				// it.
				Tools.debugLog("canvas recvReg m_wantRegistLogin == 0");
				errorCode = 0;
				accountSession.login(userName, userPassword, "", debugFlag ? 1 : 0, (byte) 2);
				pendingAction = 1;
				startLogin();
			}
		}
	}

	/**
	 * Enters the selected role on the game link already open: no reconnect, state 11, and the role
	 * id goes out at once. firstRun is cleared so the reply that follows is not handled as a first
	 * reply.
	 */
	private void beginLoadCharData() {
		isConnected = true;
		firstRun = false;
		lastActionTime = System.currentTimeMillis();
		currentState = 11;
		setPendingName("\u8bfb\u53d6\u6570\u636e\u4e2d...");
		if (Navigator.getInstance(midlet).getCurrent() != this) {
			Navigator.getInstance(midlet).navigateTo(this);
		}
		connectFlag = true;
		lastActionTime = System.currentTimeMillis();
		if (busy) {
			sendOpcode4(cachedIcons[altSlotIndex].charId);
		} else {
			sendOpcode4(cachedIcons[selectedIndex].charId);
		}
	}

	/**
	 * Creates a role on the game link already open: state 13, then the create request with look
	 * and sex folded into one type.
	 */
	private void beginCreateCharacter() {
		Tools.debugLog("beginCreateCharSkynet ---");
		int index = findIndex(selectedName);
		currentState = 13;
		selectedName = serverList[index].name;
		Tools.debugLog("MainCanvas beginCreateCharSkynet, name = " + selectedName);
		if (Navigator.getInstance(midlet).getCurrent() != this) {
			Navigator.getInstance(midlet).navigateTo(this);
		}
		connectFlag = true;
		lastActionTime = System.currentTimeMillis();
		int slotType = charSexFlag == 0 ? charTypeIndex * 2 - 1 : charTypeIndex * 2;
		if (!altWorldMode) {
			setPendingName("\u89d2\u8272\u521b\u5efa\u4e2d...\uff0c\u6210\u529f\u540e\u5c06\u8fdb\u5165\u9b54\u4e0e\u9053\u7684\u4ed9\u4fa0\u4e16\u754c\u4e2d");
		} else {
			setPendingName("\u89d2\u8272\u521b\u5efa\u4e2d...\uff0c\u6210\u529f\u540e\u5c06\u8fdb\u5165\u4ed9\u9b54\u5947\u4fa0\u7684\u4e16\u754c\u4e2d");
		}
		sendCreatePlayer(cachedText, slotType, charFaction);
	}

	/**
	 * Answers the version dialog. The first button stops the link and the loop and hands
	 * latestVersion to the platform; the second closes the dialog and, for a forced update, also
	 * stops the loop.
	 */
	private void checkPendingRequest() {
		Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
		if (choice.result == 2) {
			hasError = false;
			if (connection != null) {
				connection.stop();
			}
			stopThread();
			sendPlatformCommand(latestVersion);
		} else if (choice.result == 1) {
			hasError = false;
			if (isClosing) {
				stopThread();
			}
		}
	}

	/**
	 * Channels 53 and 163 send an auto-save request and notify the midlet, unless the midlet
	 * reports itself unsupported.
	 */
	private void checkAutoSave() {
		if (clientChannel == 53) {
			if (!midlet.isUnsupported()) {
				requestAutoSave();
				midlet.onReservedC(true);
			}
		} else if (clientChannel == 163) {
			if (!midlet.isUnsupported()) {
				requestAutoSave();
				midlet.onReservedC(true);
			}
		}
	}

	/**
	 * Auto-save request (opcode 160): style and channel, two bytes each.
	 */
	private void requestAutoSave() {
		Tools.debugLog("reqMumayisave ---");
		Tools.writeShort(GameEngine.sendBuffer, 0, buttonStyle);
		Tools.writeShort(GameEngine.sendBuffer, 2, clientChannel);
		accountConnection.dispatch(160, GameEngine.sendBuffer, 4);
	}

	/**
	 * Rules for the grid area, using Tools.gridRows + 1 lines.
	 */
	public static void drawGrid(Graphics graphics) {
		drawGridLines(graphics, 14923881, Tools.gridRows + 1, Tools.titleW, Tools.titleX, Tools.canvasH, Tools.rowSize);
	}

	/**
	 * Draws rows horizontal lines, rowHeight apart, from y downwards under a clip rows * rowHeight
	 * tall. With rows 3 and rowHeight 30 the lines fall at y, y + 30 and y + 60.
	 */
	public static void drawGridLines(Graphics graphics, int color, int rows, int x, int y, int width, int rowHeight) {
		graphics.setClip(x, y, width, rows * rowHeight);
		graphics.setColor(color);
		for (int i = 0; i < rows; i++) {
			graphics.drawLine(x, y, x + width, y);
			y += rowHeight;
		}
		Tools.fillScreen(graphics);
	}

	public static void drawMessageBox(Graphics graphics, String title, String text1, String text2) {
		Tools.fillScreen(graphics);
		if (layoutMode == 0) {
			if (isLandscape) {
				Tools.drawImageClipped(graphics, panelImage, 0, 0, 400, 67, 0, 0);
				// The width beyond 800 is filled by repeating the last image column
				// (x 399) one pixel at a time. With screenWidth 854 and width 800, 54 columns go
				// at x 400 to 453, and the mirrored half anchored right at 854 covers the rest.
				// When screenWidth is not larger, nothing repeats.
				int repeats = screenWidth - 800;
				for (int i = 0; i < repeats; i++) {
					graphics.drawImageRegion(panelImage, 399, 0, 1, 67, 0, i * 1 + 400, 0, 20);
				}
				graphics.drawImageRegion(panelImage, 0, 0, 400, 67, 2, screenWidth, 0, 24);
				Tools.drawImageClipped(graphics, panelImage, 0, 67, 400, 72, 0, screenHeight - 72);
				for (int i = 0; i < repeats; i++) {
					Tools.drawImageClipped(graphics, panelImage, 399, 67, 1, 72, i * 1 + 400, screenHeight - 72);
				}
				graphics.drawImageRegion(panelImage, 0, 67, 400, 72, 2, screenWidth, screenHeight - 72, 24);
			} else {
				Tools.drawImageClipped(graphics, panelImage, 0, 0, 400, 67, 0, 0);
				graphics.drawImageRegion(panelImage, 0, 0, 400, 67, 2, 400, 0, 20);
				Tools.drawImageClipped(graphics, panelImage, 0, 67, 400, 72, 0, 408);
				graphics.drawImageRegion(panelImage, 0, 67, 400, 72, 2, 400, 408, 20);
			}
		} else if (layoutMode == 1) {
			Tools.drawImageClipped(graphics, panelImage, 0, 0, 240, 47, 0, 0);
			graphics.drawImageRegion(panelImage, 0, 0, 240, 41, 2, 240, 0, 20);
			Tools.drawImageClipped(graphics, panelImage, 0, 47, 240, 47, 0, 273);
			graphics.drawImageRegion(panelImage, 0, 47, 240, 47, 2, 240, 273, 20);
		}
		
		// Panel width: layout 0 widens the 781-pixel panel by twice offsetX, and layout 1 uses
		// 472.
		int sceneWidth = 800;
		int labelY = 10;
		if (layoutMode == 0) {
			sceneWidth = offsetX * 2 + 781;
			labelY = isLandscape ? 15 : 15;
		} else if (layoutMode == 1) {
			sceneWidth = 472;
			labelY = 8;
		}
		
		// In landscape the panel also grows by twice offsetY to fill the taller screen.
		if (isLandscape) {
			drawPanel(graphics, Tools.tinyGap, Tools.listItemH, sceneWidth, Tools.screenSpan + offsetY * 2);
		} else {
			drawPanel(graphics, Tools.tinyGap, Tools.listItemH, sceneWidth, Tools.screenSpan);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xffffff);
		graphics.drawString(title, screenWidth >> 1, labelY, 17);
		drawTitleBar(graphics, text1, text2);
	}

	/**
	 * Quick-registration reply (packet 118). Both outcomes end in a one-button dialog with
	 * errorCode 1 in state 1; a success also saves the new account and clears the remembered
	 * server.
	 */
	private void onQuickRegisterReply(PacketReader packet) {
		if (packet.readByte() == 0) {
			errorCode = 1;
			String errorMsg = packet.readString();
			currentState = 1;
			Tools.debugLog("regist failed ----");
			if (connection != null) {
				connection.stop();
			}
			DialogPanel.getInstance().showOptions("\u6ce8\u518c\u5931\u8d25", null, errorMsg, null);
			errorCode = 1;
		} else {
			Tools.debugLog("---recv quick reg succ ");
			userName = packet.readString();
			userPassword = packet.readString();
			accountSession.login(userName, userPassword, "", debugFlag ? 1 : 0, (byte) 2);
			selectedName = "";
			String message = new StringBuilder("\u606d\u559c\u4f60\u6ce8\u518c\u300a\u9b54\u4e0e\u9053OL\u300b\u6210\u529f\uff01 \u4ee5\u4e0b\u662f\u4f60\u7684\u8d26\u53f7\u4fe1\u606f:|\u7528\u6237\u540d:[c1]")
					.append(userName).append("[c0]|\u5bc6\u7801:[c1]").append(userPassword).append("[c0]|\u63d0\u793a\uff1a\u6b64\u8d26\u53f7\u5bc6\u7801\u4e3a\u7cfb\u7edf\u63a8\u8350\uff0c\u8bf7\u7262\u8bb0\u81ea\u5df1\u7684\u8d26\u53f7\u5bc6\u7801.")
					.toString();
			DialogPanel.getInstance().showOptions("\u6ce8\u518c\u6210\u529f", null, message, null);
			errorCode = 1;
			currentState = 1;
		}
	}

	/**
	 * Three-panel backdrop: narrow left, wide middle and medium right, with the highlight box in
	 * the left one.
	 */
	public static void drawPanels(Graphics graphics) {
		if (layoutMode == 0) {
			if (isLandscape) {
				drawPanel(graphics, Tools.tinyGap + offsetX, Tools.listItemH + offsetY, 111, Tools.screenSpan);
				drawPanel(graphics, offsetX + 125, Tools.listItemH + offsetY, 453, Tools.screenSpan);
				drawPanel(graphics, offsetX + 582, Tools.listItemH + offsetY, 209, Tools.screenSpan);
				drawHighlightBox(graphics, offsetX + 15, offsetY + 66, 99, 344);
			} else {
				drawPanel(graphics, Tools.tinyGap, Tools.listItemH, 111, Tools.screenSpan);
				drawPanel(graphics, 125, Tools.listItemH, 453, Tools.screenSpan);
				drawPanel(graphics, 582, Tools.listItemH, 209, Tools.screenSpan);
				drawHighlightBox(graphics, 15, 66, 99, 344);
			}
		} else if (layoutMode == 1) {
			drawPanel(graphics, Tools.tinyGap, Tools.listItemH, 88, Tools.screenSpan);
			drawPanel(graphics, 95, Tools.listItemH, 251, Tools.screenSpan);
			drawPanel(graphics, 348, Tools.listItemH, 128, Tools.screenSpan);
			drawHighlightBox(graphics, 8, 45, 79, 230);
		}
	}

	/**
	 * Guest reply (packet 173). Type 1 stores the guest account and the single server it names,
	 * opens a game link to that server and waits in state 17, where handleNetworkEvent sends the
	 * guest entry. Type 0 shows the server's message and resets to the title.
	 */
	private void onGuestReply(PacketReader packet) {
		int one = 1;
		byte type = packet.readByte();
		Tools.debugLog("recvGuest " + type);
		if (type == 1) {
			userName = packet.readString(); // 用户名
			userPassword = packet.readString(); // 密码
			serverList = new CharInfo[1];
			serverList[0] = new CharInfo(this);
			serverList[0].host = packet.readString();
			// The port is read as four bytes here, while server-list replies use two unless
			// customLoginEnabled is set.
			serverList[0].port = packet.readInt(); // 端口
			serverList[0].id = packet.readInt();
			serverList[0].name = packet.readString();
			selectedName = serverList[0].name;
			if (connection != null) {
				connection.stop(); // 停止连接
			}
			isConnected = false;
			connection = new NetClient(this);
			connection.setAddress(serverList[0].host, serverList[0].port);
			chatDialog = null;
			currentState = 17;
			setPendingName("\u6b63\u5728\u8fdb\u5165\u6e38\u620f,\u8bf7\u7a0d\u5019...");
			if (autoConnect) {
				connection.start2();
			}
			// The account is saved while the link is still connecting.
			accountSession.login(userName, userPassword, serverList[0].name, !debugFlag ? 0 : one, (byte) 2);
		} else if (type == 0) {
			String errorMsg = packet.readString(); // 读错误信息
			Tools.debugLog("recvguest m_errormsg = " + errorMsg);
			errorCode = 104;
			DialogPanel.getInstance().showMessage(errorMsg);
			currentState = 1;
			resetToLogin();
		}
	}

	/**
	 * Draws the screen for currentState, then the touch marker. The wait states draw the dialog
	 * only while errorCode is above 0, and states 16 and 17 for any non-zero value.
	 */
	private synchronized void paintByState(Graphics graphics) {
		System.currentTimeMillis();
		// Counts painted frames.
		connectState++;
		graphics.setFont(Tools.font);
		// 绘制不同状态
		switch (currentState) {
		case -3:
			drawConnecting(graphics);
			break;
		case -2:
			drawUpdate(graphics);
			break;
		case -1:
			drawVersionCheck(graphics);
			break;
		case 1:
		case 18:
			if (autoLoginMode) {
				if (!accountSession.isReady())
					drawSimpleMain(graphics);
				else
					drawMain(graphics);
			} else
				drawMain(graphics);
			break;
		case 2:
			drawHelp(graphics);
			break;
		case 3:
			drawAbout(graphics);
			break;
		case 5:
			// Splash: the customLoginEnabled build draws armorImage at the top left, and the other
			// splash builds centre it on their background colour.
			if (customLoginEnabled && customLoginFlag) {
				Tools.fillScreen(graphics);
				graphics.drawImage(armorImage, 0, 0, 20);
			} else {
				if (fadeOutBlack) {
					Tools.fillScreen(graphics);
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(armorImage, screenWidth >> 1, screenHeight >> 1, 3);
				} else if (fadeOutGrey) {
					Tools.fillScreen(graphics);
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(armorImage, screenWidth >> 1, screenHeight >> 1, 3);
				} else if (fadeOutWhite) {
					Tools.fillScreen(graphics);
					graphics.setColor(0xffffff);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(armorImage, screenWidth >> 1, screenHeight >> 1, 3);
				} else if (fadeOutBlue) {
					Tools.fillScreen(graphics);
					graphics.setColor(0x1f1f1f);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(armorImage, screenWidth >> 1, screenHeight >> 1, 3);
				}
			}
			break;
		case 6:
			drawRoleCreate(graphics);
			break;
		case 7:
			drawServerSelect(graphics);
			break;
		case 10:
			drawRoleSelect(graphics);
			break;
		case 11:
			drawLogin(graphics);
			if (errorCode > 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 12:
			drawLogin(graphics);
			if (errorCode > 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 13:
			drawLogin(graphics);
			if (errorCode > 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 14:
		case 15:
			drawConnecting(graphics);
			if (errorCode > 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 16:
		case 17:
			drawConnecting(graphics);
			if (errorCode != 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 19:
			if (autoLoginMode) {
				if (!accountSession.isReady())
					drawSimpleMain(graphics);
				else
					drawMain(graphics);
			} else
				drawMain(graphics);
			break;
		case 20:
			drawLogin(graphics);
			break;

		// In game, GameEngine draws everything.
		case 25:
			gameContext.drawState(graphics);
			break;

		}

		Tools.fillScreen(graphics);
		drawSoftKeys(graphics);
		boolean debugOn = Tools.debugEnabled;
		graphics.setColor(0);
	}

	/**
	 * Role-creation reply (packet 103). A success fills the new slot, shows the loading wait and
	 * requests entry with the new role id. A failure returns to role creation with either a
	 * suggested name (errorCode 102) or a plain error.
	 */
	private void onCreateCharReply(PacketReader packet) {
		if (packet.readByte() == 1) { // 成功
			// One byte is skipped before the role id.
			packet.skip(1);
			
			if (cachedIcons[defaultIndex] == null) {
				cachedIcons[defaultIndex] = new CharSlot(gameContext, 0);
			}
			cachedIcons[defaultIndex].charId = packet.readShort();
			cachedIcons[defaultIndex].name = packet.readString();
			cachedIcons[defaultIndex].profession = packet.readByte();
			cachedIcons[defaultIndex].state = packet.readByte();
			cachedIcons[defaultIndex].group = 1;
			cachedIcons[defaultIndex].female = charSexFlag != 0;
			cachedIcons[defaultIndex].direction = 8;
			// roleCount grows after the slot at defaultIndex is filled, and defaultIndex held the
			// old count, so the new role is the last one.
			roleCount++;
			startNameEntry("\u8bfb\u53d6\u6570\u636e\u4e2d...");
			cachedIcons[defaultIndex].init();
			sendOpcode4(cachedIcons[defaultIndex].charId);
		} else {
			// On failure the message comes first, then a flag byte that says whether a suggested
			// name follows.
			String errorMsg = packet.readString();
			currentState = 6;
			if (packet.readByte() == 1) {
				errorCode = 102;
				extraParamThree = packet.readString();
				Tools.debugLog("recvCreateChar strCandidateNickname  = " + extraParamThree);
				String message = new StringBuilder(String.valueOf(errorMsg)).append("|\u7cfb\u7edf\u5df2\u4e3a\u4f60\u63a8\u8350\u89d2\u8272\u540d!|\u63a8\u8350\u89d2\u8272\u540d:[c1]")
						.append(extraParamThree).append("[c0]|\u662f\u5426\u4f7f\u7528?").toString();
				DialogPanel.getInstance().showOptionsWithLabels("\u5931\u8d25", null, new String[] { "\u4f7f\u7528", "\u91cd\u65b0\u53d6\u540d" }, message, null);
			} else {
				errorCode = 1;
				DialogPanel.getInstance().showOptions("\u5931\u8d25", null, errorMsg, null);
			}
		}
	}

	// 按触摸状态在对应坐标绘制点击标记
	private void drawSoftKeys(Graphics graphics) {
		// Created once, with both sounds set to Click.
		if (clickSound == null) {
			clickSound = new Widget();
			clickSound.setSounds("Click", "Click");
			clickSound.setAlpha(0);
			clickSound.setVisible(true);
		}
		// touchState 2, 1 and 0 take the marker position from the press, release and drag
		// coordinates in turn; the marker is hidden after a release.
		if (touchState == 2) {
			clickSound.setAlpha(0);
			clickSound.setVisible(true);
			clickSound.reset();
			dragStartY = pressX;
			dragStartX = pressY;
		} else if (touchState == 1) {
			dragStartY = releaseX;
			dragStartX = releaseY;
			clickSound.setVisible(false);
		} else if (touchState == 0) {
			clickSound.setVisible(true);
			dragStartY = dragX;
			dragStartX = dragY;
		}
		clickSound.draw(graphics, dragStartY, dragStartX, 0);
	}

	/**
	 * Draws the same box as drawHighlightBox.
	 */
	public static void drawFrame2(Graphics graphics, int x, int y, int width, int height) {
		drawHighlightBox(graphics, x, y, width, height);
	}

  /**
   * Game-entry reply (packet 102). A failure shows the server's message. A success frees the title
   * resources, closes the account link, creates or reuses the GameEngine, switches to state 25,
   * sends its start-up commands and passes the rest of the packet to readEnterData.
   */
  private void onLoginResponse(PacketReader dis) {
    stopWaiting();

    int state = dis.readByte();

    if (state == 0) {
      errorCode = 12;

      String des = dis.readString();

      DialogPanel.getInstance().show("错误", null, des, null);
    } else {

      errorCode = 0;
      // Released before the engine starts, so the title images are not held during play.
      releaseResources();

      closeAccountConnection();

      midlet.dealMissionOrder(0);

      if (gameContext == null) {
        gameContext = new GameEngine(this);
      }
      gameContext.init();

      currentState = 25;

      // The four commands and the byte pair go out before the enter data is read from this packet.
      gameContext.sendCommand((byte) 19, 0);
      gameContext.sendCommand((byte) 20, 0);
      gameContext.sendCommand((byte) 25, 0);
      gameContext.sendCommand((byte) 22, 0);

      gameContext.sendBytepair((byte) 90, (byte) 1);

      gameContext.readEnterData(dis);

      // The flags set here keep the heartbeat running and allow one re-login after a later network
      // loss.
      charSelectDone = true;
      connectFlag = true;
      canRelogin = true;
    }

  }

  /**
   * Update screen (state -2): title bar, a tip and the progress bar whose fill sweeps 8 pixels a
   * frame.
   */
  private void drawUpdate(Graphics bd1) {
    bd1.setColor(0);
    bd1.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    drawLoginScreen(bd1, "更新资源", "", "");

    // The tip is ItemData.tips at Tools.tipIndex, not recentInfo as on the other wait screens.
    if (isLandscape)
      Tools.drawWrappedText(bd1, ItemData.tips[Tools.tipIndex], offsetX + 37, offsetY + 70,
              (MainCanvas.screenWidth - 72), 0xffffff, 30);
    else
      Tools.drawWrappedText(bd1, ItemData.tips[Tools.tipIndex], 37, 70,
              (MainCanvas.screenWidth - 72), 0xffffff, 30);
    final int x = 0, y = 0;
    final int throw_breakpoint = baseWidth;
    final int throw_end_test = boxWidth;
    final int ill_address = bannerWidth;
    final int h = bannerHeight;

    Tools.drawRegion(bd1, backgroundImage, x, y, ill_address, h, throw_breakpoint,
            throw_end_test);
    // The fill is drawn from width 0 up to bannerWidth and then starts again from 0.
    lastKey += 8;
    if (lastKey >= (ill_address)) {
      lastKey = 0;
    }
    Tools.drawRegion(bd1, backgroundImage, x, y + h, lastKey, h, throw_breakpoint,
            throw_end_test);
    String str = bannerText;
    bd1.setColor(0xffffff);
    bd1.drawString(str, (screenWidth - Tools.stringWidth(str)) / 2, throw_end_test + 3, 20);

    bd1.drawString(lastMessage, (screenWidth - Tools.stringWidth(lastMessage)) / 2,
            throw_end_test + 3 + Tools.lineHeight, 20);
  }

  /** Draws a highlighted box. */
  public static void drawHighlightBox(Graphics g, int x, int y, int width, int height) {
    // Clip to the box so the fill cannot spill outside it.
    g.setClip(x, y, width, height);
    g.setColor(9203517);
    // Outline first, then a fill inset by 2 on each side, which leaves a one-pixel ring between
    // them: for width 99 the outline spans 99 pixels and the fill 95.
    g.drawRect(x, y, width - 1, height - 1);
    final int b = 2;
    g.fillRect(x + b, y + b, width - (2 * b), height - (2 * b));
    Tools.resetClip(g);
  }

  /** Draws a box's outline only, so what lies in it shows. */
  public static void drawOutlineBox(Graphics g, int x, int y, int width, int height) {
    // Outline only, in the same colour drawHighlightBox uses.
    g.setColor(9203517);
    g.drawRect(x, y, width - 1, height - 1);
  }

  /**
   * Version notice (packet 91). Outside the customLoginEnabled build it only clears hasError.
   * Inside it, a first byte of 1 marks a forced update, the message and the download address are
   * read, and the dialog is shown.
   */
  private void onVersionReceived(PacketReader dis) {

    if (!customLoginEnabled) {
      hasError = false;
      return;
    }
    hasError = true;
    int forceUpdate = dis.readByte();
    if (forceUpdate == 1) {
      isClosing = true;
    } else {
      isClosing = false;
    }

    String error_str = dis.readString()
            + (isClosing ? (".本次更新是强制更新,请点击确定下载最新版本!") : "");
    latestVersion = dis.readString();
    Tools.log("main recvVersion = " + error_str);
    DialogPanel.getInstance().show("错误", null, error_str, null);

  }

  /**
   * Version-check screen (state -1): the same as drawUpdate but with recentInfo as the tip and no
   * landscape shift.
   */
  private void drawVersionCheck(Graphics bd1) {
    bd1.setColor(0);
    bd1.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    drawLoginScreen(bd1, "检查版本", "", "");

    Tools.drawWrappedText(bd1, recentInfo, 37, 70,
            (MainCanvas.screenWidth - 72), 0xffffff, 30);

    final int throw_breakpoint = baseWidth;
    final int throw_end_test = boxWidth;
    final int ill_address = bannerWidth;
    final int h = bannerHeight;

    Tools.drawRegion(bd1, backgroundImage, 0, 0, ill_address, h, throw_breakpoint,
            throw_end_test);
    lastKey += 8;
    if (lastKey >= (ill_address)) {
      lastKey = 0;
    }
    Tools.drawRegion(bd1, backgroundImage, 0, h, lastKey, h, throw_breakpoint,
            throw_end_test);

    String str = bannerText;
    bd1.setColor(0xffffff);
    bd1.drawString(str, (screenWidth - Tools.stringWidth(str)) / 2, throw_end_test + 3, 20);
    bd1.drawString(lastMessage, (screenWidth - Tools.stringWidth(lastMessage)) / 2,
            throw_end_test + 3 + Tools.lineHeight, 20);
  }

  /**
   * Server-list reply (packet 2): a count, then name, host, id and port per server, the port
   * taking four bytes in the customLoginEnabled build and two otherwise.
   */
  private void onServerListReceived(PacketReader dis) {

    int len = dis.readByte();

    serverList = new CharInfo[len];
    for (int i = 0; i < len; i++) {
      serverList[i] = new CharInfo(this);
      serverList[i].name = dis.readString();
      serverList[i].host = dis.readString();
      serverList[i].id = dis.readInt();
      if (customLoginEnabled)
        serverList[i].port = dis.readInt();
      else
        serverList[i].port = dis.readShort();

    }
    // pendingAction 2 enters the remembered server when it is found; otherwise, and for 0 or 1,
    // the list is shown.
    if (pendingAction == 2) {
      final int index = findIndex(selectedName);

      if (index == -1) {
        pendingAction = 0;
        goServerList();
      } else {
        enterServer(index);
      }
    } else if (pendingAction == 1 || pendingAction == 0) {
      goServerList();
    }

  }

  /**
   * Login wait screen, drawn in state 20 and in the 11 to 13 waits: the connecting text until the
   * link connects, and bannerText after.
   */
  private void drawLogin(Graphics bd1) {
    bd1.setColor(0);
    bd1.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    drawLoginScreen(bd1, "登录游戏", "", "取消");

    Tools.drawWrappedText(bd1, recentInfo, 37, 70,
            (MainCanvas.screenWidth - 72), 0xffffff, 30);

    final int throw_breakpoint = baseWidth;
    final int throw_end_test = boxWidth;
    final int ill_address = bannerWidth;
    final int h = bannerHeight;

    Tools.drawRegion(bd1, backgroundImage, 0, 0, ill_address, h, throw_breakpoint,
            throw_end_test);
    lastKey += 8;
    if (lastKey >= (ill_address)) {
      lastKey = 0;
    }
    Tools.drawRegion(bd1, backgroundImage, 0, h, lastKey, h, throw_breakpoint,
            throw_end_test);

    String str;
    if (!isConnected)
      str = "连接中...";
    else
      str = bannerText;
    bd1.setColor(0xffffff);
    bd1.drawString(str, (screenWidth - Tools.stringWidth(str)) / 2, throw_end_test + 3, 20);
    bd1.drawString(lastMessage, (screenWidth - Tools.stringWidth(lastMessage)) / 2,
            throw_end_test + 3 + Tools.lineHeight, 20);
  }

  /**
   * Server-state reply (packet 4). State 1 logs in to the server with that id; anything else shows
   * the server's text, returns to the title and closes the account link.
   */
  private void onServerStateReceived(PacketReader dis) {
    int serverId = dis.readInt();
    int state = dis.readByte();
    boolean confirmed = (state == 1);
    if (!confirmed) {
      String des = dis.readString();
      Tools.log("recvServerState desc:" + des);
      DialogPanel.getInstance().showMessage(des);
      errorCode = 1;
      currentState = 1;

      closeAccountConnection();
    } else {
      final int index = findIndexById(serverId);
      beginLogin(index);
    }

  }

  /**
   * Title screen: cover image, the default build's account fields, the server name, the start and
   * change-server buttons with their pressed frames, the music logo, build extras, the menu, the
   * version line and any dialog.
   */
  private void drawMain(Graphics bd1) {

    Tools.resetClip(bd1);

    Tools.drawImage(bd1, backgroundImage2, 0, 0);

    bd1.setColor(0xffffff);

    // Only the default build draws the name and password fields.
    if (!customLoginEnabled && !isSoundEnabled && !hasFlagW && !altWorldMode && !fadeOutBlue && !fadeOutBlack && !fadeOutWhite && !createMode && !hasFlagU && !hasFlagV) {
      Tools.drawImage(bd1, frameImage3, heroX, heroY);

      if (userName != null)
        bd1.drawString(userName, panelX, panelY + 1, 20);
      if (userPassword != null) {
        // password is shown masked
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        // The password is drawn as one * per character.
        for (int i = 0; i < userPassword.length(); i++) {
          buffer.append("*");
        }
        bd1.drawString(buffer.toString(), panelX, 1 + nameBoxX, 20);
      }

    }

    Tools.resetClip(bd1);
    Tools.drawImage(bd1, cursorPanel, btnAX, btnAY);
    bd1.drawString(selectedName, dragOffsetX, dragOffsetY, 20);

    // Button images hold the normal frame on top and the pressed frame one button height lower.
    if (BaseCanvas.isTouched(leftPanelW, leftPanelH, hoverRow, hoverCol)) {
      Tools.drawRegion(bd1, buttonPanelB, 0, hoverCol, hoverRow, hoverCol, leftPanelW, leftPanelH);
    } else {
      Tools.drawRegion(bd1, buttonPanelB, 0, 0, hoverRow, hoverCol, leftPanelW, leftPanelH);
    }

    // back btn
    if (BaseCanvas.isTouched(backX, backY, backW, backH))
      Tools.drawRegion(bd1, bootsImage, 0, backH, backW, backH, backX, backY);
    else
      Tools.drawRegion(bd1, bootsImage, 0, 0, backW, backH, backX, backY);

    // voice.png holds two frames side by side: the left half while music is on and the right half
    // while it is off.
    if (debugFlag)
      Tools.drawRegion(bd1, logoImage, 0, 0, (logoImage.getWidth() >> 1),
              logoImage.getHeight(), animStep, animTotal);
    else
      Tools.drawRegion(bd1, logoImage, ((logoImage.getWidth() >> 1)), 0,
              (logoImage.getWidth() >> 1), logoImage.getHeight(), animStep, animTotal);

    if (hasDownload) {
      Tools.drawImage(bd1, overlayImage, createBtnX, createBtnY);
      Tools.drawImage(bd1, cursorImage, labelX + (dragMode) * labelWidth, labelY);
    }

    if (hasBr) {
      Tools.drawImage(bd1, borderImage, deleteBtnX, deleteBtnY);
    }
    if (isSoundEnabled) {
      Tools.drawImage(bd1, armorImage, screenWidth - armorImage.getWidth(), buttonY - armorImage.getHeight());
    }
    // The menu rows are drawn by the list, which calls back into drawItem and drawBackground.
    buttonList.draw(bd1);
    // version in the bottom bar
    final int height = screenHeight - Tools.lineHeight + 5;

    bd1.setClip(0, height, screenWidth, Tools.lineHeight);

    bd1.setColor(0x144242);
    final int y = height + Tools.textTopOffset;
    bd1.drawString(new StringBuilder(String.valueOf(clientVersion2)).append("版").toString(), 12, y, 20);
    Tools.resetClip(bd1);
    if (errorCode > 0) {
      DialogPanel.getInstance().draw(bd1);
    }
  }

  /**
   * Role delete or undelete reply (packet 1): both outcomes show a one-button dialog with
   * errorCode 12, and a success shows the deletion notice.
   */
  private void onRoleResult(PacketReader dis) {

    int state = dis.readByte();
    if (state == 0) {
      errorCode = 12;
      String des = dis.readString();

      DialogPanel.getInstance()
          .show("失败", null, des, null);
      Tools.log("canvas to error2");
    } else {
      Tools.log("canvas to error1");

      errorCode = 12;
      DialogPanel.getInstance().show("成功", null,
              "您的角色将在7天后删除，7天内可取消删除角色。", null);
    }

  }

  /**
   * Title for autoLoginMode before accountSession is ready: only the cover, start button, music
   * logo, menu, version line and any dialog.
   */
  private void drawSimpleMain(Graphics bd1) {

    Tools.resetClip(bd1);

    Tools.drawImage(bd1, backgroundImage2, 0, 0);

    if (BaseCanvas.isTouched(leftPanelW, leftPanelH, hoverRow, hoverCol)) {
      Tools.drawRegion(bd1, buttonPanelB, 0, hoverCol, hoverRow, hoverCol, leftPanelW, leftPanelH);
    } else {
      Tools.drawRegion(bd1, buttonPanelB, 0, 0, hoverRow, hoverCol, leftPanelW, leftPanelH);
    }

    if (debugFlag)
      Tools.drawRegion(bd1, logoImage, 0, 0, (logoImage.getWidth() >> 1),
              logoImage.getHeight(), animStep, animTotal);
    else
      Tools.drawRegion(bd1, logoImage, ((logoImage.getWidth() >> 1)), 0,
              (logoImage.getWidth() >> 1), logoImage.getHeight(), animStep, animTotal);

    buttonList.draw(bd1);
    final int height = screenHeight - Tools.lineHeight + 5;

    bd1.setClip(0, height, screenWidth, Tools.lineHeight);

    bd1.setColor(0x144242);
    final int y = height + Tools.textTopOffset;

    bd1.drawString(new StringBuilder(String.valueOf(clientVersion2)).append("版").toString(), 12, y, 20);

    if (errorCode > 0) {
      DialogPanel.getInstance().draw(bd1);
    }
  }

  /**
   * Heartbeat reply (packet 3): the server's counter replaces cacheX, which moves the time of the
   * next heartbeat.
   */
  private void onHeartbeat(PacketReader dis) {
    cacheX = dis.readInt();
    charSelectDone = true;
    Tools.log("main canvas recvheart " + cacheX);
  }

  /**
   * Server-list screen: two panels, a highlight bar under the selected server, the names two to a
   * row, rule lines and the scroll bar.
   */
  private void drawServerSelect(Graphics bd1) {
    int leftX = 24;
    // 背景色
    Tools.resetClip(bd1);
    bd1.setColor(backGroundColor);
    bd1.fillRect(0, 0, screenWidth, screenHeight);

    drawMessageBox(bd1, "选服务器", "确定", "返回");

    int gap = 350; // left column width
    int width; // right column width
    int rightEndX; // right column x
    int y; // top of the list
    // Layout 0 widens both panels by offsetX, whatever isLandscape says.
    if (layoutMode == 0) {
      drawPanel(bd1, Tools.panelX, Tools.panelY, offsetX + 390, Tools.panelHeight + offsetY * 2);
      drawPanel(bd1, offsetX + 402, Tools.panelY, offsetX + 390, Tools.panelHeight + offsetY * 2);
      rightEndX = offsetX + 420;
      gap = offsetX + 350;
      width = offsetX + 298;
      y = 71;
    } else if (layoutMode == 1) {
      drawPanel(bd1, Tools.panelX, Tools.panelY, 234, Tools.panelHeight);
      drawPanel(bd1, 240, Tools.panelY, 236, Tools.panelHeight);
      leftX = 11;
      gap = 220;
      width = 199;
      rightEndX = 246;
      y = 50;
    } else {
      width = 298;
      rightEndX = 420;
      y = 71;
    }

    Tools.resetClip(bd1);
    bd1.setRgb(216, 146, 9);

    // two servers per row: even index on the left, odd on the right
    int curRow = selectedIndex / 2 - firstSlot;
    // Row of the selection inside the visible window: with selectedIndex 7 and firstSlot 2 it is
    // row 1, and the odd index puts the bar in the right column. A selection outside the window
    // draws no bar.
    if (curRow >= 0 && curRow < buttonGap2) {
      if (selectedIndex % 2 == 0) {
        drawSmallFrame(bd1, leftX, curRow * Tools.lineHeight + y, gap);
      } else {
        drawSmallFrame(bd1, rightEndX, curRow * Tools.lineHeight + y, width);
      }
    }

    // 绘制文字
    int textY = y + Tools.textTopOffset;
    bd1.setColor(0);
    // Visible rows run from firstSlot for buttonGap2 rows; index i * 2 is the left name and i * 2
    // + 1 the right, and names past the end of the list are skipped.
    for (int i = firstSlot; i < (firstSlot + buttonGap2); i++) {
      int index = i * 2;
      if (index < serverList.length) {
        bd1.drawString(serverList[index].name, leftX, textY, 20);
      }
      index++;
      if (index < serverList.length) {
        bd1.drawString(serverList[index].name, rightEndX, textY, 20);
      }
      textY += Tools.lineHeight;
    }

    // draw spliters
    int lineY = y + Tools.lineHeight;
    // Rules start one line below the top, so each sits under a row of names.
    drawGridLines(bd1, ring_color, buttonGap2, leftX, lineY, gap, Tools.lineHeight);
    drawGridLines(bd1, ring_color, buttonGap2, rightEndX, lineY, width, Tools.lineHeight);

    Scene.getInstance().draw(bd1);
  }

  /**
   * Returns the canvas most recently constructed.
   */
  public static MainCanvas getInstance() {
    return instance;
  }

  /**
   * Help screen: page 1 shows the first answer block, and any other page shows the second.
   */
  private void drawHelp(Graphics bd1) {
    drawBackground(bd1);
    bd1.setRgb(255, 255, 255);
    if (connectState2 == 1) {
      bd1.drawString("Q:不能登陆游戏怎么办？", 10, 10, 20);
      int next_y = 10 + (Tools.fontHeight() + 2);
      String str = "A:不能登陆游戏怎么办？解决的方法有以下几个：";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, MainCanvas.screenWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
      str = "1、检查您是否下载了最新版本的江湖客户端";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, MainCanvas.screenWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
      str = "2、检查您下载的版本是不是您手机的专用版本";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, MainCanvas.screenWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
    } else {
      int next_y = 10;
      String str = "3、可能是手机所在地的当地网络问题，无法连入网络，这个问题暂时较难解决，如果您周围的朋友也无法登录，一般都是这个问题。";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, MainCanvas.screenWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
      str = "4、诺基亚系列手机请确保手机设置了接入点，具体设置方法请至wap.game.example查询";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, MainCanvas.screenWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
      str = "更多信息请至wap.game.example查询";
      bd1.drawString(str, 10, next_y, 20);
    }
  }

  /**
   * About screen: ruled lines, then a block of contact lines chosen by build flag.
   */
  private void drawAbout(Graphics bd1) {
    // 背景色
    Tools.resetClip(bd1);
    bd1.setColor(backGroundColor);
    bd1.fillRect(0, 0, screenWidth, screenHeight);

    drawMessageBox(bd1, "关于游戏", "确定", "取消");

    bd1.setRgb(227, 184, 105);

    final int h = Tools.lineHeight;

    int x = 15;
    int y_top = 86;

    if (isLandscape) {
      x = 15 + offsetX;
      y_top = 86 + offsetY;
    }

    int y = y_top;
    // lineCount + 1 rules, lineHeight apart, from y_top down.
    for (int i = 0; i < (Tools.lineCount + 1); ++i) {
      bd1.drawLine(x, y, MainCanvas.screenWidth - 24, y);
      y += h;
    }

    // Each text line starts one font height above a rule, so it sits on that rule.
    int y_start = y_top - Tools.fontHeight();

    bd1.setColor(0);

    if (altWorldMode) {
      bd1.drawString("客服电话：400-000-0000", x, y_start + (h * 2), 20);

      bd1.drawString("客服QQ号码：10000", x, y_start + (h * 3), 20);

      bd1.drawString("客服工作时间：7*12小时", x, y_start + (h * 4), 20);
    } else if (hasBr) {
      bd1.drawString("开发公司：示例公司", x, y_start, 20);

      bd1.drawString("官方网站：www.portal.example", x, y_start + h, 20);

      bd1.drawString("客服电话：021-00000000", x, y_start + (h * 2), 20);

      bd1.drawString("客服工作时间：7*24小时", x, y_start + (h * 3), 20);
    } else if (fadeOutGrey) {
      bd1.drawString("版本号：V" + clientVersion2, x, y_start, 20);

      bd1.drawString("开发商：示例信息技术有限公司", x, y_start + h, 20);

      bd1.drawString("客服电话：13800000000", x, y_start + (h * 2), 20);
      String str = "免责说明：本游戏在示例运营商运营的版权归示例信息技术有限公司所有，游戏中的文字，图片等内容均为游戏版权所有者的个人态度或立场，示例运营商对此不承担任何法律责任。";
      Tools.drawWrappedText(bd1, str, x, y_start + (h * 3), (MainCanvas.screenWidth - 24),
              0, Tools.lineHeight);
    } else if (hasFlagW) {
      String str = "有任何遊戲相關問題，請email到：gm@service.example，我們會第一時間為您服務。或可直接於示例手遊平台了解相關訊息：www.platform.example 、www.platform2.example";
      Tools.drawWrappedText(bd1, str, x, y_start, (MainCanvas.screenWidth - 24), 0, Tools.lineHeight);
    } else {
      bd1.drawString("开发公司：示例公司", x, y_start, 20);

      bd1.drawString("官方网站：wap.game.example", x, y_start + h, 20);

      bd1.drawString("客服电话：021-00000000", x, y_start + (h * 2), 20);

      bd1.drawString("客服工作时间：7*24小时", x, y_start + (h * 3), 20);
    }
  }

   /**
    * Connecting screen (states 14 to 17): title bar, a tip, the empty bar with its sweeping fill,
    * and a status line that changes once the link connects.
    */
   private void drawConnecting(Graphics g) {
      this.drawLoginScreen(g, "登录游戏", "登录", "返回");
      int barX = baseWidth;
      int barY = boxWidth;
      int barWidth = bannerWidth;
      Tools.drawImageClipped(g, this.backgroundImage, 0, 0, barWidth, bannerHeight, barX, barY);
      if(isLandscape) {
         Tools.drawPlainText(g, "小窍门：" + recentInfo, offsetX + 31, offsetY + 69, MainCanvas.screenWidth - 72, 16777215, 30);
      } else {
         Tools.drawPlainText(g, "小窍门：" + recentInfo, 31, 69, MainCanvas.screenWidth - 72, 16777215, 30);
      }

      // scrolling progress bar
      this.animationOffset += 8;
      // The fill wraps to 0 once it reaches the bar width.
      if(this.animationOffset >= barWidth) {
         this.animationOffset = 0;
      }

      Tools.drawImageClipped(g, this.backgroundImage, 0, bannerHeight, this.animationOffset, bannerHeight, barX, barY);
      String status;
      if(!this.isConnected) {
         status = "连接中...";
      } else {
         status = "数据读取中...";
      }

      g.setColor(16777215);
      g.drawString(status, (screenWidth - Tools.stringWidth(status)) / 2, barY + 3, 20);
   }

   private void drawBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   /**
    * Draws only in state 10. Every cachedIcons entry below roleCount must be non-null: the slot
    * loop reads level and state without a null check.
    */
   private void drawRoleSelect(Graphics g) {
      int slotStep = 199;
      int slotHeight = 184;
      int slotWidth = 163;
      int bottomOffset = 45;
      // Draws only in state 10; in any other state nothing is drawn.
      if(this.currentState == 10) {
         Tools.fillScreen(g);
         g.setColor(2498851);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // The left soft-key label reads as login for a real role with a level and as create for
         // an empty slot.
         if(this.selectedIndex < this.roleCount && this.cachedIcons[this.selectedIndex] != null && this.cachedIcons[this.selectedIndex].level > 0) {
            drawMessageBox(g, "角色选择", "登录", "操作");
         } else {
            drawMessageBox(g, "角色选择", "创建", "操作");
         }

         this.buttonPanel.drawAll(g);
         int x = 120;
         int y = 72;
         if(layoutMode == 0) {
            if(isLandscape) {
               x = offsetX + 120;
               y = offsetY + 72;
            } else {
               x = 120;
               y = 72;
            }
         } else if(layoutMode == 1) {
            x = 64;
            y = 50;
            slotWidth = 110;
            slotHeight = 140;
            slotStep = 121;
            bottomOffset = 30;
         }

         // three visible role slots starting at firstSlot
         for(int slot = this.firstSlot; slot < this.firstSlot + 3; ++slot) {
            // Every slot gets an outline; the selected one also gets two coloured inner outlines.
            drawOutlineBox(g, x, y, slotWidth, slotHeight);
            if(slot == this.selectedIndex) {
               g.setColor(387821);
               g.drawRect(x + 3, y + 3, slotWidth - 7, slotHeight - 7);
               g.setColor(16777215);
               g.drawRect(x + 4, y + 4, slotWidth - 9, slotHeight - 9);
               // A role marked for deletion (state 1) shows its remaining hours below the
               // highlighted slot.
               if(this.selectedIndex < this.roleCount && this.cachedIcons[this.selectedIndex].state == 1) {
                  g.setColor(0);
                  g.drawString("角色删除剩余时间:" + this.cachedIcons[this.selectedIndex].hours + "小时", (slotWidth >> 1) + x, y + slotHeight, 17);
               }
            }

            // Only slots below roleCount with a level above 0 draw a role figure.
            if(slot < this.roleCount && this.cachedIcons[slot].level > 0) {
               this.cachedIcons[slot].draw(g, slotWidth / 2 + x, y + slotHeight - bottomOffset);
            }

            x += slotStep;
         }

         // The action menu and any dialog are drawn over the slots.
         if(this.hasPendingHint) {
            MenuPanel.getInstance().draw(g);
         }

         if(this.errorCode > 0) {
            DialogPanel.getInstance().draw(g);
         }

         if(this.hasError) {
            DialogPanel.getInstance().draw(g);
         }

      }
   }

   /**
    * Role-creation screen: frame, the left preview panel with its sample background, the right
    * panel with the choice list and the widgets, then any dialog.
    */
   private void drawRoleCreate(Graphics g) {
      int imageY = 0;
      drawMessageBox(g, "人物创建", "创建", "返回");
      // The sample background is loaded on first draw; releaseResources frees it before play.
      if(this.backgroundPanel == null) {
         this.backgroundPanel = Tools.loadImageOrLog("/res/pic/castsamplebg.png");
      }

      if(layoutMode == 0) {
         short leftX = Tools.tinyGap;
         short leftY = Tools.listItemH;
         int leftWidth = (isLandscape ? offsetX : 0) + 557;
         short leftHeight = Tools.screenSpan;
         drawPanel(g, leftX, leftY, leftWidth, (isLandscape ? offsetY * 2 : 0) + leftHeight);
         int rightX = (isLandscape ? offsetX : 0) + 568;
         short rightY = Tools.listItemH;
         int rightWidth = (isLandscape ? offsetX : 0) + 226;
         short rightHeight = Tools.screenSpan;
         drawPanel(g, rightX, rightY, rightWidth, (isLandscape ? offsetY * 2 : 0) + rightHeight);
         int boxX = (isLandscape ? offsetX : 0) + 16;
         int boxY;
         if(isLandscape) {
            boxY = offsetY;
         } else {
            boxY = 0;
         }

         boxY += 73;
         drawHighlightBox(g, boxX, boxY, 225, 328);
         Image sample = this.backgroundPanel;
         int imageX;
         if(isLandscape) {
            imageX = offsetX;
         } else {
            imageX = 0;
         }

         imageX += 19;
         if(isLandscape) {
            imageY = offsetY;
         }

         imageY += 76;
         g.drawImage(sample, imageX, imageY, 20);
      } else if(layoutMode == 1) {
         drawPanel(g, Tools.tinyGap, Tools.listItemH, 342, Tools.screenSpan);
         drawPanel(g, 348, Tools.listItemH, 128, Tools.screenSpan);
         drawHighlightBox(g, 8, 44, 164, 232);
         g.drawImage(this.backgroundPanel, 10, 46, 20);
      }

      // The choice list draws its rows through drawItem and drawLabel callbacks.
      this.hitMapB.draw(g);
      this.createHeroWidget.drawAll(g);
      if(this.errorCode > 0) {
         DialogPanel.getInstance().draw(g);
      }
   }

   /**
    * Server choice (opcode 173) on the account link: the server id as four bytes, then a 1.
    */
   private void sendSelectRole(int roleId) {
      Tools.writeInt(GameEngine.sendBuffer, 0, roleId);
      GameEngine.sendBuffer[4] = (byte)1;
      this.accountConnection.dispatch(173, GameEngine.sendBuffer, 5);
   }

   /**
    * Game-link handshake, sent on connect. The default form is the id as two big-endian bytes, so
    * id 300 sends 1 and 44; the customLoginEnabled form is a 1 followed by three four-byte values,
    * 13 bytes in all.
    */
   private void sendHandGame(int serverId) {
      Tools.debugLog("send hand sid = " + serverId);
      if(customLoginEnabled) {
         GameEngine.sendBuffer[0] = (byte)1;
         Tools.writeBigInt(GameEngine.sendBuffer, 1, serverId);
         Tools.writeBigInt(GameEngine.sendBuffer, 5, 0);
         Tools.writeBigInt(GameEngine.sendBuffer, 9, 0);
         this.connection.send(GameEngine.sendBuffer, 13);
      } else {
         GameEngine.sendBuffer[0] = (byte)(serverId >> 8 & 255);
         GameEngine.sendBuffer[1] = (byte)(serverId & 255);
         this.connection.send(GameEngine.sendBuffer, 2);
      }

   }

   /**
    * Account-link handshake: the default form is 48 followed by the id's low byte, and the
    * customLoginEnabled form matches sendHandGame's 13 bytes.
    */
   private void sendHandAccount(int serverId) {
      Tools.debugLog("send hand sid = " + serverId);
      if(customLoginEnabled) {
         GameEngine.sendBuffer[0] = (byte)1;
         Tools.writeBigInt(GameEngine.sendBuffer, 1, serverId);
         Tools.writeBigInt(GameEngine.sendBuffer, 5, 0);
         Tools.writeBigInt(GameEngine.sendBuffer, 9, 0);
         this.accountConnection.send(GameEngine.sendBuffer, 13);
      } else {
         GameEngine.sendBuffer[0] = (byte)48;
         GameEngine.sendBuffer[1] = (byte)serverId;
         this.accountConnection.send(GameEngine.sendBuffer, 2);
      }

   }

   /**
    * Opens the account link only if none is open. hasSave stays false until the connect event
    * sends the handshake, and the draw thread is built and started alongside.
    */
   public void openAccountConnection() {
      Tools.debugLog("maincanvas -- createAccConn");
      if(this.accountConnection == null) {
         this.hasSave = false;
         this.accountConnection = new NetClient(this);
         this.accountConnection.parseAddress(this.getServerAddress());
         this.accountConnection.start2();
         this.startDrawThread();
         this.animThread.start();
      }

   }

   /**
    * Stops the account link and its draw thread; the next request reopens the link.
    */
   void closeAccountConnection() {
      if(this.accountConnection != null) {
         Tools.debugLog("net stop  : 10");
         this.accountConnection.stop();
         this.accountConnection = null;
         this.hasSave = false;
         this.stopDrawThread();
      }

   }

   /**
    * Sends each of the 16 pressedKeys values as command 57 + index.
    */
   public void saveRoleAttributes() {
      for(int index = 0; index < 16; ++index) {
         this.gameContext.sendByteInt((byte)(index + 57), this.pressedKeys[index]);
      }

   }

   /**
    * Opens a new mail page and shows it.
    */
   public void initLoginScreen() {
      this.chatPage = new MailWindow(this);
      Navigator.getInstance(this.midlet).navigateTo(this.chatPage);
   }

   /**
    * Shows the mail page again without rebuilding it.
    */
   public void removeLoginScreen() {
      Navigator.getInstance(this.midlet).navigateTo(this.chatPage);
   }

   /**
    * Returns to the canvas and opens the game's options.
    */
   public void resumeMainCanvas() {
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.openOptions();
   }

   /**
    * Returns to the canvas and puts the game in its pause state.
    */
   public void resumeAfterLoad() {
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.enterPauseState();
   }

   /**
    * Opens the game chat and returns to the canvas.
    */
   public synchronized void resetProtocol() {
      this.gameContext.openChat();
      Navigator.getInstance(this.midlet).navigateTo(this);
   }

   /**
    * Opens a new chat panel and shows it.
    */
   public void initLobbyScreen() {
      this.lobbyScreen = new ChatPanel(this);
      Navigator.getInstance(this.midlet).navigateTo(this.lobbyScreen);
   }

   /**
    * Drops the input and channel pages and returns to this canvas if another page is showing.
    */
   public void clearScreens() {
      if(this.chatDialog != null) {
         this.chatDialog = null;
      }

      if(this.dialogScreen != null) {
         this.dialogScreen = null;
      }

      if(Navigator.getInstance(this.midlet).getCurrent() != this) {
         Navigator.getInstance(this.midlet).navigateTo(this);
      }

   }

   /**
    * Shows the server list (state 7) with a Scene scroll bar sized to (count + 1) / 2 rows and
    * buttonGap2 visible rows, and routes touch rows to it; selection and scroll restart at 0.
    */
   public void goServerList() {
      Tools.debugLog("main goServerList---");
      int count = this.serverList.length;
      this.currentState = 7;
      if(layoutMode == 0) {
         if(isLandscape) {
            Scene.getInstance().show(offsetX * 2 + 742, 71, offsetY * 2 + 339, (count + 1) / 2, buttonGap2);
         } else {
            Scene.getInstance().show(742, 71, 339, (count + 1) / 2, buttonGap2);
         }

         this.setHandler(Scene.getInstance());
         Scene.getInstance().setOffset(400);
      } else if(layoutMode == 1) {
         Scene.getInstance().show(450, 45, 230, (count + 1) / 2, buttonGap2);
         this.setHandler(Scene.getInstance());
         Scene.getInstance().setOffset(240);
      }

      this.selectedIndex = 0;
      this.firstSlot = 0;
   }

   /**
    * Returns the id of the remembered server, or -1 after switching to the server list because the
    * name was not found.
    */
   public int getServerId() {
      int index = this.findIndex(this.selectedName);
      int serverId;
      if(index == -1) {
         this.pendingAction = (byte)0;
         this.goServerList();
         serverId = -1;
      } else {
         serverId = this.serverList[index].id;
      }

      return serverId;
   }

   /**
    * Enters the remembered server, or shows the list when it is not found.
    */
   public void selectServer() {
      int index = this.findIndex(this.selectedName);
      if(index == -1) {
         this.pendingAction = (byte)0;
         this.goServerList();
      } else {
         this.enterServer(index);
      }

   }

   /**
    * Automatic re-login: marks busy, tears everything down to the title through
    * resetToAccountConnect, then asks the account server for the remembered server.
    */
   public void beginLogin() {
      this.busy = true;
      resetToAccountConnect();
      this.enterGame();
   }

   /** The automatic re-login beginLogin started is over once the game is entered. */
   private void stopWaiting() {
      this.busy = false;
   }

   /**
    * Waits in state 20 for the server choice reply; the choice is sent now if the account link is
    * ready, and otherwise on connect.
    */
   public void enterGame() {
      this.currentState = 20;
      if(this.hasSave) {
         int index = this.findIndex(this.selectedName);
         this.sendSelectRole(this.serverList[index].id);
      } else {
         this.openAccountConnection();
      }

   }

   /**
    * Quick registration through state 18, sent now or on connect.
    */
   public void goCharSelect() {
      this.chatDialog = null;
      this.currentState = 18;
      if(this.hasSave) {
         this.sendQuickReg();
      } else {
         this.openAccountConnection();
      }

   }

   /**
    * Registration through state 12, sent now or on connect, with a status line for the wait.
    */
   public void goRegister() {
      this.chatDialog = null;
      this.currentState = 12;
      this.setPendingName("账号注册中...注册成功后进入游戏选区界面");
      if(this.hasSave) {
         this.sendRegister();
      } else {
         this.openAccountConnection();
      }

   }

   /**
    * Keeps only the bits that are set now and were clear last frame: lastKeys 0x2000 and keyState
    * 0x2001 give 0x0001, so a held key fires once.
    */
   public void updateKeyEdges() {
      // keys newly pressed since the last call
      this.eventCode = (this.lastKeys ^ this.keyState) & this.keyState;
      this.lastKeys = this.keyState;
   }

   /**
    * True only while a key has been held for more than 200 ms.
    */
   public boolean isInputReady() {
      long now = System.currentTimeMillis();
      boolean ready;
      if(now - this.lastInputTime > 200L && this.hasInput) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   /**
    * Account-server address: loginAccount in the customLoginEnabled build, otherwise the
    * labelStrings entry at currentPage.
    */
   public String getServerAddress() {
      String address;
      if(customLoginEnabled) {
         address = loginAccount;
      } else {
         address = labelStrings[currentPage];
      }

      return address;
   }

   /**
    * Requests the server list in state 15, now or on connect, after bringing this canvas to the
    * front.
    */
   public void startLogin() {
      if(Navigator.getInstance(this.midlet).getCurrent() != this) {
         Navigator.getInstance(this.midlet).navigateTo(this);
      }

      this.currentState = 15;
      if(this.hasSave) {
         this.sendServerListRequest();
      } else {
         this.openAccountConnection();
      }

   }

   /**
    * Saves the typed account, the remembered server, the music flag and dragMode.
    */
   public void sendLoginRequest() {
      this.accountSession.login(this.userName, this.userPassword, this.selectedName, debugFlag?1:0, this.dragMode);
   }

   /**
    * With a remembered server, a valid account logs in and then enters that server (pendingAction
    * 2); without one, it logs in and shows the list (pendingAction 0).
    */
   public void onStartButton() {
      this.setPendingName("请等待...");
      if(this.selectedName.length() != 0) {
         Tools.debugLog("touched start butt1on!!!");
         if(this.validateRegistration()) {
            this.startLogin();
            this.pendingAction = (byte)2;
         }
      } else if(this.validateRegistration()) {
         Tools.debugLog("touched start butt1on!!!");
         this.pendingAction = (byte)0;
         this.startLogin();
      }

   }

   /**
    * Logs in with a valid account and then shows the server list.
    */
   public void onEnterPressed() {
      if(this.validateRegistration()) {
         this.startLogin();
         this.pendingAction = (byte)0;
      }

   }

   /**
    * Closes the account link and opens the login input page with empty fields and no selection.
    */
   void openNewLoginDialog() {
      this.closeAccountConnection();
      this.selectedIndex = 0;
      this.inTransfer = false;
      this.chatDialog = new GameWorld(this, 1);
      this.chatDialog.setText("");
      this.chatDialog.setTitle("");
      this.chatDialog.setHint("");
      this.chatDialog.setSelection(-1);
      Navigator.getInstance(this.midlet).navigateTo(this.chatDialog);
   }

   /**
    * Per-frame logic: counts toward the next heartbeat while connected, then runs the input
    * handler for currentState. The network waits share one pattern: the right soft key or 30
    * seconds of silence raises a dialog, and its answer either returns to the title or restarts
    * the wait.
    */
   public synchronized void tick() {
      int slot = 0;
      // periodic heartbeat while connected
      if(this.connectFlag) {
         // The counter resets after each heartbeat, and a heartbeat reply can move it.
         ++this.cacheX;
         if(this.cacheX >= this.cacheY) {
            this.sendHeartbeat();
            this.cacheX = 0;
            this.charSelectDone = false;
         }
      }

      Choice result;
      switch(this.currentState) {
         case -2:
            this.sendRefreshMessage();
            break;
         case -1:
            this.sendRefreshMessageAgain();
            break;
         case 1:
            if(autoLoginMode) {
               if(this.accountSession.isReady()) {
                  this.updateMainMenu();
               } else {
                  this.updateServerSelect();
               }
            } else {
               this.updateMainMenu();
            }
            break;
         case 2:
            this.updateSlotScroll();
            break;
         case 3:
            this.updateDeletePrompt();
            break;
         case 5:
            // The splash stays for three seconds.
            if(System.currentTimeMillis() - this.elapsedTime >= 3000L) {
               this.initTitle();
            }
            break;
         case 6:
            this.updateCreateRole();
            break;
         case 7:
            this.updateCharacterList();
            break;
         case 10:
            this.updateCharacterSelect();
            break;
         case 11:
            // Touches on the soft-key areas become key bits before the state is checked.
            this.placeBackButtonScaled();
            if(this.errorCode == 0) {
               // 262144 is the right soft-key bit, 0x40000.
               if((this.eventCode & 262144) != 0) {
                  Tools.debugLog("mainCanvas MAIN_CREATEWAIT go tip1");
                  this.errorCode = 1;
                  DialogPanel.getInstance().showMessage("是否返回登陆界面？");
               } else if(System.currentTimeMillis() - this.lastActionTime > 30000L) {
                  this.errorCode = 1;
                  this.lastActionTime = System.currentTimeMillis();
                  Tools.debugLog("mainCanvas MAIN_CREATEWAIT go tip2");
                  DialogPanel.getInstance().showOptionsWithLabels("提示", null, new String[]{"确定", "重连"}, "进入游戏超时，是否返回登陆界面？", null);
               }
            } else {
               // The first button goes back to the title with a new tip, and the second keeps
               // waiting with a fresh 30 seconds.
               result = DialogPanel.getInstance().handleEvent(this.eventCode);
               if(result.result == 2) {
                  this.pickWaitTip();
                  this.currentState = 1;
                  this.errorCode = 0;
               } else if(result.result == 1) {
                  this.errorCode = 0;
                  this.lastActionTime = System.currentTimeMillis();
               }
            }
            break;
         case 12:
            this.placeBackButtonScaled();
            if(this.errorCode == 0) {
               if((this.eventCode & 262144) != 0) {
                  this.errorCode = 1;
                  DialogPanel.getInstance().showMessage("是否确定要取消注册?");
               }
            } else {
               result = DialogPanel.getInstance().handleEvent(this.eventCode);
               if(result.result == 2) {
                  this.currentState = 1;
                  // Cancelling registration also forgets the typed account.
                  this.userName = "";
                  this.userPassword = "";
                  this.errorCode = 0;
               } else if(result.result == 1) {
                  this.errorCode = 0;
               }
            }
            break;
         case 13:
            this.placeBackButtonScaled();
            if(this.errorCode == 0) {
               if((this.eventCode & 262144) != 0) {
                  Tools.debugLog("mainCanvas MAIN_CREATEWAIT go tip1");
                  this.errorCode = 1;
                  DialogPanel.getInstance().showMessage("是否返回登陆界面？");
               } else if(System.currentTimeMillis() - this.lastActionTime > 30000L) {
                  this.lastActionTime = System.currentTimeMillis();
                  this.errorCode = 1;
                  Tools.debugLog("mainCanvas MAIN_CREATEWAIT go tip2");
                  DialogPanel.getInstance().showOptionsWithLabels("提示", null, new String[]{"确定", "重连"}, "角色创建超时，是否返回登陆界面？", null);
               }
            } else {
               result = DialogPanel.getInstance().handleEvent(this.eventCode);
               if(result.result == 2) {
                  this.pickWaitTip();
                  this.currentState = 1;
                  this.errorCode = 0;
               } else if(result.result == 1) {
                  this.errorCode = 0;
                  this.lastActionTime = System.currentTimeMillis();
               }
            }
            break;
         case 14:
            this.placeBackButtonScaled();
            if(this.errorCode == 0) {
               if((this.eventCode & 262144) != 0) {
                  this.errorCode = 1;
                  DialogPanel.getInstance().showMessage("是否重新登陆游戏?");
               } else if(System.currentTimeMillis() - this.lastActionTime > 30000L) {
                  this.errorCode = 1;
                  DialogPanel.getInstance().showMessage("连接服务器超时，是否重新登陆游戏?");
                  this.lastActionTime = System.currentTimeMillis();
               }
            } else {
               result = DialogPanel.getInstance().handleEvent(this.eventCode);
               // Giving up stops the game link, returns to the title and clears the deletion marks
               // of the listed roles.
               if(result.result == 2) {
                  this.errorCode = 0;
                  if(this.connection != null) {
                     this.connection.stop();
                  }

                  this.firstRun = true;
                  this.connectFlag = false;
                  this.currentState = 1;
                  if(this.cachedIcons != null) {
                     while(slot < this.roleCount) {
                        if(this.cachedIcons[slot] != null) {
                           this.cachedIcons[slot].state = 0;
                        }

                        ++slot;
                     }
                  }
               } else if(result.result == 1) {
                  this.errorCode = 0;
                  this.lastActionTime = System.currentTimeMillis();
               }
            }
            break;
         case 15:
            this.placeBackButtonScaled();
            if(this.errorCode == 0) {
               if((this.eventCode & 262144) != 0) {
                  this.errorCode = 1;
                  DialogPanel.getInstance().showMessage("是否确定要退出登陆?");
               }
            } else {
               result = DialogPanel.getInstance().handleEvent(this.eventCode);
               if(result.result == 2) {
                  this.errorCode = 0;
                  if(this.connection != null) {
                     this.connection.stop();
                  }

                  this.firstRun = true;
                  this.connectFlag = false;
                  this.currentState = 1;
                  if(this.cachedIcons != null) {
                     while(slot < this.roleCount) {
                        if(this.cachedIcons[slot] != null) {
                           this.cachedIcons[slot].state = 0;
                        }

                        ++slot;
                     }
                  }
               } else if(result.result == 1) {
                  this.errorCode = 0;
               }
            }
            break;
         case 16:
         case 17:
            // The guest waits have no timeout; only the right soft key raises the dialog.
            if(this.errorCode == 0) {
               if((this.eventCode & 262144) != 0) {
                  Tools.debugLog("mainCanvas MAIN_CREATEWAIT go tip1");
                  this.errorCode = 1;
                  DialogPanel.getInstance().showMessage("进入游戏超时，是否返回主界面？");
               }
            } else {
               result = DialogPanel.getInstance().handleEvent(this.eventCode);
               if(result.result == 2) {
                  this.pickWaitTip();
                  this.currentState = 1;
                  this.errorCode = 0;
               } else if(result.result == 1) {
                  this.errorCode = 0;
                  this.lastActionTime = System.currentTimeMillis();
               }
            }
            break;
         case 19:
            // State 19 is handed to the midlet every frame.
            this.midlet.refreshGame();
            break;
         case 25:
            // In game, the engine runs the frame.
            this.gameContext.dispatchAction();
            break;
         default:
            break;
      }

   }

   /**
    * Maps key codes to keyState bits. Codes 7 to 18 set bits 1 to 2048, and -5, -6 and -7 add
    * 0x10000, 0x20000 and 0x40000 to the held set, while -1 to -4 replace the whole set with their
    * single bit, dropping any other held key.
    */
   @Override
   public void onKeyPressed(int keyCode) {
      this.hasInput = true;
      this.lastInputTime = System.currentTimeMillis();
      // map key codes to bits of keyState
      if(keyCode == 7) {
         this.keyState |= 1;
      } else if(keyCode == 8) {
         this.keyState |= 2;
      } else if(keyCode == 9) {
         this.keyState |= 4;
      } else if(keyCode == 10) {
         this.keyState |= 8;
      } else if(keyCode == 11) {
         this.keyState |= 16;
      } else if(keyCode == 12) {
         this.keyState |= 32;
      } else if(keyCode == 13) {
         this.keyState |= 64;
      } else if(keyCode == 14) {
         this.keyState |= 128;
      } else if(keyCode == 15) {
         this.keyState |= 256;
      } else if(keyCode == 16) {
         this.keyState |= 512;
      } else if(keyCode == 17) {
         this.keyState |= 1024;
      } else if(keyCode == 18) {
         this.keyState |= 2048;
      } else if(keyCode == -1) {
         this.keyState = 4096;
      } else if(keyCode == -2) {
         this.keyState = 32768;
      } else if(keyCode == -3) {
         this.keyState = 8192;
      } else if(keyCode == -4) {
         this.keyState = 16384;
      } else if(keyCode == -6) {
         this.keyState |= 131072;
      } else if(keyCode == -7) {
         this.keyState |= 262144;
      } else if(keyCode == -5) {
         this.keyState |= 65536;
      }

   }

   @Override
   public void onPointerPressed(int x, int y) {
      // Records the touch point and passes it to the scroll handlers; hit tests read it during the
      // next tick.
      this.lastTouchX = x;
      this.hoverZone = y;
      isPointerPressed = true;
      isPointerDragged = false;
      inputReady = false;
      if(this.menuScene != null) {
         this.menuScene.setRow(y);
      }

      if(this.cameraView != null) {
         this.cameraView.setPosition(x, y);
      }

   }

   /**
    * Turns a touch in the left or right soft-key area into the left (0x20000) or right (0x40000)
    * key bit, consuming the touch.
    */
   public void handleTouchArea(int leftX, int y, int width, int height, int rightX) {
      if(this.isTouchInside(leftX, y, width, height, false)) {
         this.eventCode = 131072;
      }

      if(this.isTouchInside(rightX, y, width, height, false)) {
         this.eventCode = 262144;
      }

   }

   /**
    * Opens an input page of the given type showing the image.
    */
   public void showDialog(int type, Image image) {
      this.chatDialog = new GameWorld(this, type, image);
      this.chatDialog.setImage(image);
      this.chatDialog.setSelection(-1);
      Navigator.getInstance(this.midlet).navigateTo(this.chatDialog);
   }

    public void sendRequest(int i, String s) {
        this.chatPage = new MailWindow(this, i, s);
        Navigator.getInstance(midlet).navigateTo(this.chatPage);
    }

    public void sendPacket(int id, String flag, boolean flag2, int index, boolean flag3, int index2) {
        this.gameContext.mailPanel.sendPacket(id, flag, flag2, index, flag3, index2);
    }

    /**
     * Routes a received packet by type to its handler here; any other type goes to the GameEngine
     * once one exists and is dropped before that.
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

    /**
     * A null handler leaves the current one in place.
     */
    public void setHandler(Scene i) {
        if (i != null) {
            this.menuScene = i;
        }
    }

    /**
     * isDirty picks the scaled path: the frame is drawn at design size into progressImage, and the
     * bitmap is copied with imageMatrix.
     */
    @Override
    public void paint(Graphics g) {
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

    /**
     * Draws the creation preview for the current faction and sex: the shadow, the two body layers
     * and, while it runs, the skill effect 61 pixels to their left. selectedZone counts 0 to 59;
     * at 30, and at 60 where it resets to 0, the body replays its action once.
     */
    public void drawSkillBar(Graphics g, int x, int y) {
        selectedButton.draw(g, 0, x, y, true, 0);
        int attr1;
        int attr2;
        if (charSexFlag == 0) {
            // Sex 0 uses animations 0 to 4 and sex 1 uses 5 to 9, so faction 3 gives 2 or 7.
            attr1 = charFaction - 1;
        } else {
            attr1 = charFaction + 4;
        }
        // Two effects per faction: faction 3 gives effect 4 in the first half of the cycle and 5
        // in the second.
        attr2 = (charFaction - 1) * 2 + (selectedZone > 30 ? 1 : 0);
        this.heroSprites[attr1].draw(g, x, y, 0);
        this.actionButtons[attr1].draw(g, x, y, 0);
        if (!this.effectSprites[attr2].isFinished()) {
            this.effectSprites[attr2].draw(g, x - 61, y, 0);
        }
        // Once the replayed action ends, the body returns to mode 0 until the next replay.
        if (this.heroSprites[attr1].isFinished()) {
            this.heroSprites[attr1].setMode(0);
            this.actionButtons[attr1].setMode(0);
        }
        // The effect restarts at the frame getSkillFrame gives and again 30 frames later.
        if (selectedZone == getSkillFrame() || selectedZone == getSkillFrame() + 30) {
            this.effectSprites[attr2].setFrameIndex(0);
            this.effectSprites[attr2].setLoop(false);
            this.effectSprites[attr2].setVisible(true);
        }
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

    /**
     * List row painter. On the title (states 1 and 18) it draws the menu bar and the label strip
     * row actionMap[index], 41 or 29 pixels per row by layout; other states draw their own row
     * frames.
     */
    @Override
    public void drawItem(Graphics g, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
        if (this.currentState != 1 && this.currentState != 18) {
            if (this.currentState == 6) {
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                drawPanel2(g, arg2, arg3, this.colCount, arg6);
            } else if (this.currentState == 10) {
                drawBorderBox(g, arg2, arg3, 130, 169);
            } else if (this.currentState == 4) {
                drawPanel2(g, arg2, arg3, barY, 20);
            }
        } else {
            Tools.fillScreen(g);
            if (layoutMode == 0) {
                Tools.drawImageClipped(g, this.fontPanel, 0, 41, 127, 41, arg2 - 8, arg3);
                Tools.drawImageClipped(g, this.bgTileImage, 0, this.actionMap[arg1] * 41, 94, 41, arg2 - 8, arg3);
            } else if (layoutMode == 1) {
                Tools.drawImageClipped(g, this.fontPanel, 0, 0, 88, 29, arg2 - 6, arg3);
                Tools.drawImageClipped(g, this.bgTileImage, 0, this.actionMap[arg1] * 29, 71, 29, arg2 - 6, arg3);
            }
        }
    }

    /**
     * Only the role-creation list draws a selected-row frame here.
     */
    @Override
    public void drawItemSelected(Graphics arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, ListBox cursor) {
        if (this.currentState == 6) {
            arg1.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            drawPanelBackground(arg1, arg3, arg4, this.colCount, arg7);
        }
    }

    /**
     * Draws the labelled fields of the creation and selection screens, chosen by the type ids 101
     * to 113 that the widgets pass.
     */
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
                // Profession text for the current faction, wrapped to width w.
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
                // Head image for role type 1 to 8, loaded the first time it is drawn.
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
            // Role fields need at least one role and a non-null slot; otherwise only the create
            // hints (108 and 109) are drawn.
            if (roleCount > 0 && cachedIcons[selectedIndex] != null) {
                g.setFont(0);
                // Types 101 to 104 draw a frame and the highlighted role's name, level, id or
                // profession inside it.
                if (type >= 101 && type <= 104) {
                    getInstance().drawFrame(g, x, y, w, 20);
                    x += 10;
                    y += 5;
                    if (type == 101) {
                        g.drawString(cachedIcons[selectedIndex].name, x, y, 20);
                    } else if (type == 102) {
                        g.drawString(Integer.toString(cachedIcons[selectedIndex].level), x, y, 20);
                    } else if (type == 103) {
                        g.drawString(Integer.toString(cachedIcons[selectedIndex].charId), x, y, 20);
                    } else if (type == 104) {
                        // profession is 1-based.
                        g.drawString(ItemData.professionNames[cachedIcons[selectedIndex].profession - 1], x, y, 20);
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
                Tools.drawPlainText(g, "创建新角色,您可以自由设定名字,头像,五行。", x, y, MainCanvas.screenWidth - 26, 0, Tools.getLineHeight() + 2);
            } else if (type == 109) {
                g.drawString("点击“创建”按钮进入创建角色界面", x, y, 20);
            }
            // Arrow badges are drawn for types 105 and 106 whether or not roles exist.
            if (type == 105) {
                drawBadge(g, x, y);
            }
            if (type == 106) {
                drawSecondBadge(g, x, y);
            }
        }
    }

    /**
     * Keeps the given list box for touch forwarding and routes touch rows to its scroll bar; null
     * drops it.
     */
    public void setPanel(ListBox g) {
        if (g != null) {
            this.cameraView = g;
            this.setHandler(this.cameraView.getScrollBar());
        } else {
            this.cameraView = null;
        }
    }

    /**
     * Exceptions from the platform call are printed and swallowed.
     */
    public void sendPlatformCommand(String arg) {
        try {
            midlet.runPlatformCommand(arg);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns to the canvas and passes the two strings to the game.
     */
    public void connectAccount(String name, String password) {
        Navigator.getInstance(midlet).navigateTo(this);
        gameContext.sendMessage(name, password);
    }

    /**
     * True when the last touch lies inside the rectangle, edges included. With the last argument
     * false, a hit also clears the touch so no later test this frame sees it; either way a hit
     * marks the touch for clearing at the end of the frame.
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
     * Full reset to the title. It stops both links, leaves the game, releases the engine, reloads
     * the saved account and remembered server, drops the role slots, pauses 200 ms after a
     * collection, reloads the title images and restarts the music.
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
        GameEngine.counter = 0;
        this.connectFlag = false;
        selectedIndex = 0;
        if (gameContext != null) {
            gameContext.releaseResources();
            this.gameContext = null;
        }
        this.initLoginInfo();
        selectedName = accountSession.lastRoleName;
        this.cachedIcons = null;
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
     * Same steps as resetToLogin; beginLogin calls this one before asking for the remembered
     * server again.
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
        GameEngine.counter = 0;
        this.connectFlag = false;
        selectedIndex = 0;
        if (gameContext != null) {
            gameContext.releaseResources();
            this.gameContext = null;
        }
        this.initLoginInfo();
        selectedName = accountSession.lastRoleName;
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

    /**
     * Chooses the first screen: three variants show a three-second splash (state 5), the
     * customLoginEnabled plus customLoginFlag build opens the title at once, and the rest start in
     * state 19.
     */
    public void goSplash() {
        if (fadeOutBlack) {
            this.currentState = 5;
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
        // debugFlag follows the saved debug mode each time the title opens.
        if (accountSession.debugMode == 1) {
            debugFlag = true;
        } else {
            debugFlag = false;
        }
        // Opening the title also opens the account link, except in the customLoginEnabled build.
        this.currentState = 1;
        MainMidlet.playBgSound(0);
        if (!customLoginEnabled) {
            Tools.debugLog("maincanvas initTitle-- createAccConn");
            this.openAccountConnection();
        }
    }

    /**
     * Opens role creation (state 6) with faction 1, look 1, sex 1 and an empty name, the new role
     * going to slot roleCount. The ten preview animations and the shadow are built once, and so
     * are the effect animations.
     */
    void initBattle() {
        currentState = 6;
        cachedText = "";
        selectedIndex = 0;
        firstSlot = 0;
        defaultIndex = (byte) roleCount;
        charSexFlag = 1;
        charTypeIndex = 1;
        charFaction = 1;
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
                // Effect names step by four per faction: i = 0 and 1 give skill3 and skill4, and i
                // = 2 and 3 give skill7 and skill8.
                String s = "skill" + ((i / 2 + 1) * 4 - 1 + i % 2);
                this.effectSprites[i] = new Widget();
                this.effectSprites[i].load(s, s);
                this.effectSprites[i].setVisible(false);
            }
        }
        // Each existing role's animation restarts from frame 0.
        for (int i = 0; i < roleCount; ++i) {
            this.cachedIcons[i].animFrame = 0;
        }
    }

    /**
     * Restarts the preview of the current faction and sex, resets the cycle counter, and hides the
     * effect the old counter pointed at. It must run before the faction or sex changes so that the
     * old animations are the ones reset.
     */
    public void resetTurn() {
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
     * Frame within the 30-frame half cycle at which each faction and sex starts its skill effect.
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

    /**
     * Forgets the touch point after a frame in which some test hit it.
     */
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

    /**
     * Soft-key areas on the unscaled screen; placeBackButtonScaled uses twice the landscape
     * offsets instead.
     */
    public void placeBackButton() {
        if (layoutMode == 0) {
            if (isLandscape) {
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
                handleTouchArea(10, offsetY * 2 + 418, 89, 56, offsetX * 2 + 701);
            } else {
                handleTouchArea(10, 418, 89, 56, 701);
            }
        } else if (layoutMode == 1) {
            handleTouchArea(0, 284, 76, 36, 404);
        }
    }

    /**
     * True for any pending touch, which it leaves in place.
     */
    public boolean hitTestScreen() {
        return isTouchInside(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, true);
    }

    /**
     * Turns a touch into a list choice (code 5) for the list being painted: the title menu in
     * state 1, three account rows in state 4, and the creation rows in state 6.
     */
    @Override
    public Choice getKeyResult() {
        if (currentState == 1) {
            for (int i = 0; i < this.buttonList.getItemCount(); ++i) {
                if (isTouchInside(this.menuX, this.buttonGap * i + this.buttonY, this.menuItemWidth, this.menuTextHeight, false)) {
                    return new Choice(5, i);
                }
            }
        } else if (currentState == 6) {
            if (layoutMode == 0) {
                for (int i = 0; i < this.hitMapB.getItemCount(); ++i) {
                    // A row touch that also hits the row's left or right arrow gives index row +
                    // 10 or row + 20; elsewhere on the row it gives the row itself.
                    int rowX = roleListX - (colCount >> 1);
                    int rowY = roleListY + rowCount;
                    if (isTouchInside(rowX, rowCount * i + rowY, colCount, itemSpacing, true)) {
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
                    int rowX = roleListX - (colCount >> 1);
                    int rowY = roleListY + rowCount;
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
            for (int i = 0; i < 3; ++i) {
                if (isTouchInside(this.accountListX, this.accountItemHeight * i + this.accountListY, barY, this.accountTextHeight, true)) {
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
        // Any release ends the held state that isInputReady watches.
        hasInput = false;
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
    public void onPointerReleased(int x, int y) {
        // Clears the touch point, the key state and the pointer flags.
        this.isShaking = false;
        resetTouchState();
        lastTouchX = -1;
        hoverZone = -1;
        dialogOpen = false;
        isPointerDragged = false;
        inputReady = true;
    }

    /**
     * Opens an input page of the given type with the text filled in.
     */
    public void openInputDialog(int x, String msg) {
        this.chatDialog = new GameWorld(this, x);
        this.chatDialog.setText(msg);
        Navigator.getInstance(midlet).navigateTo(this.chatDialog);
    }

    /**
     * Sends an in-game request on the game link, if one is open.
     */
    public void onSubPacket(int cmd, byte[] data, int length) {
        if (connection != null) {
            connection.dispatch(cmd, data, length);
        }
    }

    /**
     * The arrow badge image is one strip of frames: this method draws the first frame, 58 pixels
     * square in layout 0 and 48 in layout 1, and the other badge methods read frames further along
     * the strip.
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
     * Stretches frame3 to width: 6-pixel caps and a middle tiled from a 200-pixel piece, clipped
     * to 44 pixels high. Mode 17 centres it on x, and other modes draw nothing.
     */
    public void drawPanel2(Graphics g, int x, int y, int width, int mode) {
        if (mode == 20 || mode == 0) {
            int height = this.footerPanel.getHeight();
            int dstWidth = this.footerPanel.getWidth();

            int step = 200;
            // For width 300: one 200-pixel piece, then the remaining 88 pixels from the same
            // source.
            int wCount = (width - 12) / step;

            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            Tools.drawImageClipped(g, footerPanel, 0, 0, 6, height, x, y);//left

            //middle
            int drawX = x + 6;
            g.setClip(drawX, y, width - 12, 44);
            for (int i = 0; i < wCount; ++i) {
                Tools.drawImageClipped(g, footerPanel, 6, 0, step, height, drawX, y);
                drawX += step;
            }
            Tools.drawImageClipped(g, footerPanel, 6, 0, x + width - 6 - drawX, height, drawX, y);

            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            Tools.drawImageClipped(g, footerPanel, dstWidth - 6, 0, 6, height, x + width - 6, y);//right
            return;
        }
        if (mode == 17) {
            drawPanel2(g, x - (width >> 1), y, width, 0);
        }
    }

  @Override
  public void drawBackground(Graphics g, int index, int x, int y, int arg4, int arg5, int arg6)
  {
    // Row backgrounds: the title menu bar and label strip, a panel for role slots, or the banner
    // strip for account rows.
    if ((this.currentState == 1) || (this.currentState == 18))
    {
		if (this.layoutMode == 0) {
        
	Tools.drawImageClipped(g, 
								this.fontPanel, 
								0, 
								0, 
								127, 
								41, 
								x, 
								y);
						
		Tools.drawImageClipped(g, 
									this.bgTileImage, 
									0, 
									this.actionMap[index] * 41, 
									94, 
									41, 
									x, 
									y);
		}
		else if (this.layoutMode == 1)
		{
          Tools.drawImageClipped(g, 
				  					this.fontPanel, 
				  					0, 
				  					0, 
				  					88, 
				  					29,  
				  					x,  
				  					y);
			Tools.drawImageClipped(g, 
									this.bgTileImage, 
									0, 
									this.actionMap[index] * 29, 
									71, 
									29, 
									x, 
									y);
		}
    }
    else if (this.currentState == 10) {
    	
    	drawPanel(g, 
    					x, 
    					y, 
    					130, 
    					169);
    }
    else if (this.currentState == 4)
    {
      drawPanelBackground(g, x, y, 
									barY, 
									20);
    }

  }

  @Override
  public void drawBackgroundSelected(Graphics g, int index, int x, int y, int arg4, int arg5, int arg6, ListBox cursor){
	  // Selected creation row: arrow badges on either side, moved outward by animFrame, which
	  // cycles 0, 1, 2 on successive calls.
	  if (this.currentState == 6)
	      {
	          Tools.fillScreen(g);
	         
	         if (this.layoutMode == 0) {
	        	 
	        	 drawBadge(g, x - 105 - animFrame, y - 6);
	        	 drawSecondBadge(g, x + 48 + animFrame, y - 6);
	         }
	      else
	      {
	        if (this.layoutMode == 1)
	        {
	        	 g.drawImage(amuletImage, 
					 x - 62 - animFrame, 
	 						y - 2,
	         			20);
	        	 
	        	 g.drawRegion(amuletImage, 
	 	        		0, 
	 	        		0, 
	 	        		amuletImage.getWidth(), 
	 	        		amuletImage.getHeight(), 
	 	        		2, 
	 	        		animFrame + (x + 23), 
	 	        		y - 2, 
	 	        		20);
	        }
	      }
	      animFrame += 1;
	      if (animFrame == 3) {
	        animFrame = 0;
	      }
	    }
  }

  public void setLevel(int index, int lvl)
  {
    // Values outside 4..19 become 17.
    if( (lvl <  4) ||  (lvl > 19) ) { 	lvl = 17; }
    this.pressedKeys[index] = lvl;
  }

  /**
   * Message to a named recipient (opcode 46): a 1, then the name and the text as length-prefixed
   * strings.
   */
  public void sendPair(String arg0, String arg1)
  {
    GameEngine.sendBuffer[0] = 1;
    int nameLen = arg0.length() * 2;
    Tools.writeShort(GameEngine.sendBuffer, 1, nameLen);
    Tools.writeStringBE(GameEngine.sendBuffer, 3, arg0);
    int offset = nameLen + 3;
    int textLen = arg1.length() * 2;
    Tools.writeShort(GameEngine.sendBuffer, offset, textLen);
    offset += 2;
    Tools.writeStringBE(GameEngine.sendBuffer, offset, arg1);
    connection.dispatch(46, GameEngine.sendBuffer, offset + textLen);
  }

  /**
   * Strict bounds test against the cursor while dialogOpen is set, or against the touch point
   * while dragging.
   */
  public boolean isTouchIn(int arg0, int arg1, int arg2, int arg3)
  {
    if (((dialogOpen) && (cursorX > arg0) && (cursorX < arg0 + arg2) && (cursorY > arg1) && (cursorY < arg1 + arg3)) || ((isPointerDragged) && (lastTouchX > arg0) && (lastTouchX < arg0 + arg2) && (hoverZone > arg1) && (hoverZone < arg1 + arg3))) {
      return true;
    }
    return false;
  }

  /**
   * Re-applies the soft-key touch areas.
   */
  public void onVisibilityChange(boolean visible)
  {
    placeBackButton();
  }

  /**
   * Passes a timeout in ticks to the game.
   */
  public void notifyPlayer(int el){
	  this.gameContext.setTimeoutTicks(el);
  }

  /**
   * Finds a server by name: an exact match first, then the first name that contains the target or
   * is contained in it, else -1. With the names "S10" and "S1", the target "S1" finds index 1 in
   * the first pass, and "S" finds index 0 in the second.
   */
  public int findIndex(String paramString)
  {
	    int cnt = serverList.length;
	    int i = 0;
	    for (; i < cnt; i++) {
	      if (serverList[i].name.equals(paramString)) {
	        return i;
	      }
	    }
	    i = 0;
	    for (; i < cnt; i++)
	    {
	      String str = serverList[i].name;
	      if ((str.contains(paramString)) || (paramString.contains(str))) {
	        return i;
	      }
	    }
	    return -1;
	  }

  /**
   * Message to a recipient id (opcode 46): a 0, the id as four bytes, then the text.
   */
  public void sendNamed(int arg0, String arg1)
  {
    GameEngine.sendBuffer[0] = 0;
    Tools.writeInt(GameEngine.sendBuffer, 1, arg0);
    Tools.writeShort(GameEngine.sendBuffer, 5, arg1.length() * 2);
    Tools.writeStringBE(GameEngine.sendBuffer, 7, arg1);
    connection.dispatch(46, GameEngine.sendBuffer, 7 + arg1.length() * 2);
  }

  /**
   * Finds a server by id, or returns -1.
   */
  public int findIndexById(int id)
  {
    for (int i = 0; i < serverList.length; i++) {
      if (serverList[i].id == id) {
        return i;
      }
    }
    return -1;
  }

  public GameEngine getPlayer()
  {
    return this.gameContext;
  }

  /**
   * Second frame of the arrow strip, at x 58 in layout 0 and 48 in layout 1.
   */
  public void drawSecondBadge(Graphics g, int x, int y)
  {
    if (this.badgeImage != null){
    	
    	if (this.layoutMode == 0) {
        	 Tools.drawImageClipped(g, 
	         				this.badgeImage, 
	         				58, 
	         				0, 
	         				58, 
	         				58, 
	         				x, 
	         				y);
        }
       else{
        	if (this.layoutMode == 1) {
        		 Tools.drawImageClipped(g, 
            				this.badgeImage, 
            				48, 
            				0, 
            				48, 
            				48, 
            				x, 
            				y);
        	}
        }
    }
  
  }

  /**
   * Stretches frame9 to width with 9-pixel caps and 100-pixel tiles: for width 200 one tile is
   * drawn and the last 82 pixels come from the rest of the strip. Color 17 centres it on x, and
   * other values draw nothing.
   */
  public void drawFrame(Graphics g, int x, int y, int width, int color) {
    if ((color == 20) || (color == 0))
    {
      if (this.frameImage == null) {
        this.frameImage = Tools.loadImageOrLog("/res/pic/frame9.png");
      }
      int i = this.frameImage.getHeight();
      int j = this.frameImage.getWidth();
      int k = 9;
      int m = (width - k * 2) / 100;
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      Tools.drawImageClipped(g, this.frameImage, 0, 0, k, i, x, y);
      int drawX = x + k;
      g.setClip(drawX, y, width - k * 2, i);
      for (int n = 0; n < m; n++)
      {
        Tools.drawImageClipped(g, this.frameImage, k, 0, 100, i, drawX, y);
        drawX += 100;
      }
      Tools.drawImageClipped(g, this.frameImage, k, 0, width + x - k - drawX, i, drawX, y);
      Tools.fillScreen(g);
      Tools.drawImageClipped(g, this.frameImage, j - k, 0, k, i, x + width - k, y);
    }
    else if (color == 17)
    {
      drawFrame(g, x - (width >> 1), y, width, 0);
    }
  }

  /**
   * Third frame of the arrow strip, 55 by 58 at x 116, or 45 by 48 at x 96 in the small layout.
   */
  public void drawCornerBadge(Graphics g, int x, int y)
  {
    if (this.badgeImage != null)
    {
    	if (this.layoutMode == 0) {
        	 Tools.drawImageClipped(g, 
	         				this.badgeImage, 
	         				116, 
	         				0, 
	         				55, 
	         				58, 
	         				x, 
	         				y);
        }
       else{
        	if (this.layoutMode == 1) {
        		 Tools.drawImageClipped(g, 
            				this.badgeImage, 
            				96, 
            				0, 
            				45, 
            				48, 
            				x, 
            				y);
        	}
        }
      
    }
  }

  /**
   * Frame at x 171 (141 in the small layout) of the arrow strip.
   */
  public void drawMiddleBadge(Graphics g, int x, int y)
  {
    if (this.badgeImage != null)
    {
    	if (this.layoutMode == 0) {
        	 Tools.drawImageClipped(g, 
	         				this.badgeImage, 
	         				171, 
	         				0, 
	         				55, 
	         				58, 
	         				x, 
	         				y);
        }
       else{
        	if (this.layoutMode == 1) {
        		 Tools.drawImageClipped(g, 
            				this.badgeImage, 
            				141, 
            				0, 
            				45, 
            				48, 
            				x, 
            				y);
        	}
        }
    }
  }

  /**
   * Shows the mail page and adds the chosen emoji to it.
   */
  public void showChatItem(int index)
  {
    Navigator.getInstance(this.midlet).navigateTo(this.chatPage);
    this.chatPage.appendEmoji(index);
  }

  /**
   * Frame at x 226 (186 in the small layout) of the arrow strip.
   */
  public void drawBadgeLeft(Graphics g, int x, int y)
  {
    if (this.badgeImage != null){
    	
    	if (this.layoutMode == 0) {
        	 Tools.drawImageClipped(g, 
	         				this.badgeImage, 
	         				226 , 
	         				0, 
	         				55, 
	         				58, 
	         				x, 
	         				y);
         }
        else{
         	if (this.layoutMode == 1) {
         		 Tools.drawImageClipped(g, 
             				this.badgeImage, 
             				186 , 
             				0, 
             				47, 
             				48, 
             				x, 
             				y);
         	}
         }
     }
  }

  /**
   * Start-up: screen data, resources and limits, then initState and the title images. The
   * heartbeat period is set to 250 frames here, before initState.
   */
  public void initCanvas()
  {
    Tools.initScreenData();
    
    ResourceLoader.init();
    PlayerManager.updateMaxPlayers();
    Task.resolveWidth();
    this.selectedIndex = 0;
    this.initialized = true;
    this.cacheY = 250;
    initState();

    loadImages();
    
  }

  /**
   * Returns from a sub-page to this canvas and tells the engine that the input was cancelled, or
   * for 32 and 38 that it ended empty. All page references are dropped.
   */
  public synchronized void closeActivePage(int action)
  {
    Navigator.getInstance(this.midlet).navigateTo(this);
    if (action == 1) {
      this.errorCode = 0;
    }
    if ((action != 32) && (action != 38))
    {
      if (action == 31) {
        this.gameContext.onInputCancelled();
      } else if (action == 33) {
        this.gameContext.ecHandler.cancel();
      }
    }
    else {
      this.gameContext.onTextInput(0, null);
    }
    this.chatDialog = null;
    this.dialogScreen = null;
    this.chatPage = null;
    this.modifyPage = null;
  }

  /**
   * Registration page result (action 4): checks the two inputs as validateRegistration does,
   * without the confirmation, then registers and returns to the canvas, or shows the error over
   * the page.
   */
  public synchronized void onConfirmRegister(int action){
	int errorId = 0;
	    if (action == 4)
	    {
	      String userName = this.chatDialog.getFirstInput();
	      String password = this.chatDialog.getSecondInput();
	      if ((null == userName) || (userName.length() == 0)){
	    	  errorId = 1;
	      }
	      else if ((null == password) || (password.length() == 0)){
	    	  errorId = 2;
	      }
	      else if( (userName.length() < 4) || (userName.length() > 16) ){
	    	  errorId = 14;
	      }
	      else if( (password.length() < 4) || (password.length() > 16) ){
	    	  errorId = 15;
	      }
	      
	      if(0 == errorId)
	      {
	        this.userName = userName;
	        this.userPassword = password;
	        this.chatDialog = null;
	        this.lastAction = 0;
	        if (hasDownload) { this.dragMode = 2; }
	        goRegister();
	        Navigator.getInstance(this.midlet).navigateTo(this);
	      }
	      else{
	    	  String errorInfo = ItemData.errorMessages[errorId-1];
	          MessageDialog messageBox = new MessageDialog("错误", errorInfo, null, TypeTag.KIND_FIVE);
	          Navigator.getInstance(this.midlet).showDialog(messageBox, this.chatDialog);
	      }
	    }

  }

  /**
   * Routes the result of the open input page. editType 1, 3, 4, 5, 29 and 32 are the account,
   * login, role-name and engine prompts; for all other results the page's own inputType picks the
   * engine call.
   */
  public synchronized void onInputResult(int editType)
  {
	int errorId = 0;
    if (editType == 1)
    {
      String userName = this.chatDialog.getFirstInput();
      String password = this.chatDialog.getSecondInput();
      // errorCode takes the check's result, and 0 lets registration go ahead.
      errorCode = validateRegistration(userName, password, this.chatDialog.getThirdInput());
      if (errorCode == 0)
      {
        this.userName = userName;
        this.userPassword = password;
        this.lastAction = 0;
        if (hasDownload) { this.dragMode = 2; }
        goRegister();
        this.chatDialog = null;
        Navigator.getInstance(this.midlet).navigateTo(this);
      }
      else{
    	  String errorInfo = ItemData.errorMessages[errorCode-1];
    	  Tools.debugLog("maincanvas go error !!!");
          MessageDialog messageBox = new MessageDialog("错误", errorInfo, null, TypeTag.KIND_FIVE);
          Navigator.getInstance(this.midlet).showDialog(messageBox, this.chatDialog);
      }
      return;
    }
    // Type 3 only stores the typed account and returns.
    if (editType == 3)
    {
      this.userName = this.chatDialog.getFirstInput();
      this.userPassword = this.chatDialog.getSecondInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    // Type 4 checks only for empty fields and then starts a login.
    if (editType == 4)
    {
      String userName = this.chatDialog.getFirstInput();
      String password = this.chatDialog.getSecondInput();
      if ((null == userName) || (userName.length() == 0)){
    	  errorId = 1;
      }
      else if ((null == password) || (password.length() == 0)){
    	  errorId = 2;
      }
      
      if(0 == errorId)
      {
        this.userName = userName;
        this.userPassword = password;
        this.chatDialog = null;
        Navigator.getInstance(this.midlet).navigateTo(this);
        onStartButton();
      }
      else{
    	  String errorInfo = ItemData.errorMessages[errorId-1];
          MessageDialog messageBox = new MessageDialog("错误", errorInfo, null, TypeTag.KIND_FIVE);
          Navigator.getInstance(this.midlet).showDialog(messageBox, this.chatDialog);
      }
      return;
    }
    if (editType == 5)
    {
      this.cachedText = this.chatDialog.getFirstInput();
      // A role name needs two or more characters; a shorter one shows an error over the page.
      if ((cachedText != null)
          && (this.cachedText.length() != 0)
          && (cachedText.length() >= 2) )
      {
        this.chatDialog = null;
        Navigator.getInstance(this.midlet).navigateTo(this);
        Tools.debugLog("go createwait 2--");
        // The default builds create the role on the current link; the others reconnect through
        // beginRelogin, where the login reply sends the create request.
        if( (!createMode) && (clientChannel != 163) && (!altWorldMode) )
        {
          beginCreateCharacter();
          this.lastActionTime = System.currentTimeMillis();
        }
        else{
        	beginRelogin();
        	this.lastActionTime = System.currentTimeMillis();
        }
      }
      else {
		MessageDialog messageBox = new MessageDialog("错误", "名称不能为空,须为2-6个数字,字母或汉字", null, TypeTag.KIND_FIVE);
		Navigator.getInstance(this.midlet).showDialog(messageBox, this.chatDialog);
      }
      return;
    }
    if (editType == 29)
    {
      String text = this.chatDialog.getFirstInput();
      
      this.gameContext.sendStringCommand(text);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (editType == 32)
    {
      String text = this.chatDialog.getFirstInput();
      this.gameContext.onTextInput(1, text);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (this.chatDialog.inputType == 22){
      String text = this.chatDialog.getFirstInput();
      this.gameContext.sendStringCommandA(text);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (this.chatDialog.inputType == 41){
        String text = this.chatDialog.getFirstInput();
        this.gameContext.sendStringCommandB(text);
        this.chatDialog = null;
        Navigator.getInstance(this.midlet).navigateTo(this);
        return;
     }
    if (this.chatDialog.inputType == 23) {
      String text = this.chatDialog.getFirstInput();
      this.gameContext.sendNamedCommandC(2, text);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (this.chatDialog.inputType == 28)
    {
      int cnt = this.chatDialog.getNumberInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      // A count of 0 or less is ignored.
      if (cnt > 0)
      {
        this.gameContext.inputTarget.applyAmount(cnt);
      }
      return;
    }
    if (this.chatDialog.inputType == 27)
    {
      String text = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      if (text.length() > 0) {
        this.gameContext.inputTarget.applyText(text);
      }
      return;
    }
    if (this.chatDialog.inputType == 33)
    {
      String text = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      if (text.length() > 0) {
        this.gameContext.ecHandler.submit(text);
      }
      return;
    }
    if (this.chatDialog.inputType == 34)
    {
      int userId = this.chatDialog.getNumberInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.lookupPlayer(userId, null);
      return;
    }
    if (this.chatDialog.inputType == 35)
    {
      String userName = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.lookupPlayer(-1, userName);
      return;
    }
    if (this.chatDialog.inputType == 36)
    {
      String str = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      
      this.gameContext.inputTarget.applyName(str);
      return;
    }
    if (this.chatDialog.inputType == 37)
    {
      String password = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.sendTextWithCode(9, this.gameContext.cooldown, password);
      this.gameContext.cooldown = -1;
      return;
    }
    if (this.chatDialog.inputType == 38)
    {
      String bot = this.chatDialog.getFirstInput();
      String stat = this.chatDialog.getSecondInput();
      this.gameContext.sendChatMessage(bot, stat);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (this.chatDialog.inputType == 39)
    {
      String password = this.chatDialog.getFirstInput();
      // The lock code is compared with the player's stored password; a match unlocks the bag item,
      // and a mismatch closes the page and shows an error.
      if (password.equals(GameEngine.getPlayer().getSecurityPassword()))
      {
        GameEngine.getPlayer().getBagItem(this.gameContext.itemCount).locked = false;
        this.gameContext.updateItemLock(this.gameContext.itemCount);
      }
      else{
        closeActivePage(0);
       
        this.gameContext.showDialog("您输入的安全锁密码有误！");
      }
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    // Same check for a pet, whose unlock is also sent to the server.
    if (this.chatDialog.inputType == 40)
    {
      String password = this.chatDialog.getFirstInput();
      if (password.equals(GameEngine.getPlayer().getSecurityPassword()))
      {
        GameEngine.getPlayer().getPet(this.gameContext.itemCount).locked = false;
        this.gameContext.sendTextWithCode(10, this.gameContext.itemCount, password);
      }
      else{
        closeActivePage(0);
        
        this.gameContext.showDialog("您输入的安全锁密码有误！");
      }
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }

  }

  /**
   * Wait-screen frame: background colour, the login image (picked by landscape page on first use),
   * the top and bottom bars, the title and the soft keys.
   */
  public void drawLoginScreen(Graphics g, String arg1, String arg2, String arg3)
  {
	  
    g.setColor(2498851);
    g.fillRect(0, 0, screenWidth, screenHeight);//填充

    if (iconImage == null)
    {
      if (MainCanvas.isLandscape)
      {
        if (MainCanvas.pageIndex2 == 0) {
          this.iconImage = Tools.loadImageOrLog("/res/pic/loginBack_854.png");
        } else if (MainCanvas.pageIndex2 == 1) {
          this.iconImage = Tools.loadImageOrLog("/res/pic/loginBack_540.png");
        } else if (MainCanvas.pageIndex2 == 2) {
          this.iconImage = Tools.loadImageOrLog("/res/pic/loginBack_640.png");
        }
      }
      else{
        this.iconImage = Tools.loadImageOrLog("/res/pic/loginBack.png");
      }
    }
    if (this.layoutMode == 0)
    {
      if (isLandscape){
         
        Tools.drawImageClipped(g, this.panelImage, 0, 0, 400, 67, 0, 0);
        
        // Extra width beyond 800 px is filled by drawing the 180-px slice once per pixel,
        // one pixel further right each time, so the copies overlap.
        int widthRemainder = screenWidth - 800;
        for (int i = 0; i < widthRemainder; i++)
        {
          int x = 400 + 1 * i;
          g.drawRegion(this.panelImage, 399, 0, 180, 67, 0, x, 0, 20);
        }
        g.drawRegion(this.panelImage, 0, 0, 400, 67, 2, screenWidth, 0, 24);
        Tools.drawImageClipped(g, this.panelImage, 0, 67, 400, 72, 0, screenHeight - 72);
  
        for (int i = 0; i < widthRemainder; i++)
        {
          int x = 400 + 1 * i;
          Tools.drawImageClipped(g, this.panelImage, 399, 67, 180, 72, x, screenHeight - 72);
        }
        g.drawRegion(this.panelImage, 0, 67, 400, 72, 2, screenWidth, screenHeight - 72, 24);
  
        g.drawImage(this.iconImage, 8, 53, 20);
  
        g.setColor(16777215);
        g.drawString(arg1, 
        		screenWidth >> 1,
        		15, 17);
      }
      else{
          Tools.drawImageClipped(g, panelImage, 0, 0, 400, 61, 0, 0);  
          g.drawRegion(panelImage, 0, 0, 400, 61, 2, 400, 0, 20);
          Tools.drawImageClipped(g,panelImage, 0, 73, 400, 66, 0, 414);
          g.drawRegion(panelImage, 0, 73, 400, 66, 2, 400, 414, 20);
  
          g.drawImage(this.iconImage, 8, 53, 20);
  
          g.setColor(16777215);
          g.drawString(arg1, MainCanvas.screenWidth >> 1, 15, 17);
      }
      
      
    }
    else if (this.layoutMode == 1)
    {
    	g.drawImage(this.iconImage, 
	            4, 
	            40, 
	            20);
          
        Tools.drawImageClipped(g, 
        						this.panelImage, 
        						0, 
        						0, 
        						240, 
        						41, 
        						0, 
        						0);
      
        g.drawRegion(this.panelImage, 
	            0, 
	            0, 
	            240, 
	            41, 
	            2, 
	            240, 
	            0, 
	            20);
       Tools.drawImageClipped(g, 
	            		   this.panelImage, 
	            		   0, 
	            		   55, 
	            		   240, 
	            		   39, 
	            		   0, 
	            		   281);
        
        g.drawRegion(this.panelImage, 
	            0, 
	            55, 
	            240, 
	            39, 
	            2, 
	            240, 
	            281, 
	            20);
        
         g.setColor(16777215);
         g.drawString(arg1, MainCanvas.screenWidth >> 1, 8, 17);
    }
    drawTitleBar(g, arg2, arg3);
  }

  /**
   * Framed role slot: an outer outline, a fill in that outline's colour, and two inner outlines.
   */
  void drawBorderBox(Graphics g, int x, int y, int width, int height)
  {
	  fillTranslucentRect(g, x, y, width, height, 16637580);
	  g.fillRect(x + 2, y + 2, width - 4, height - 4);
	  fillTranslucentRect(g, x + 3, y + 3, width - 6, height - 6, 16515066);
	  fillTranslucentRect(g, x + 4, y + 4, width - 8, height - 8, 387821);
	  
	  g.setColor(16637580);
  }

  public void openChatPage(int channel){
	  this.chatPage = new MailWindow(this, channel);
	  Navigator.getInstance(this.midlet).navigateTo(this.chatPage);
  }

  public void openInputPage(int channel){
	  this.chatDialog = new GameWorld(this, channel);
	  Navigator.getInstance(this.midlet).navigateTo(this.chatDialog);
  }

  public void openModifyPage(int channel){
	  this.modifyPage = new RechargeDialog(this, channel);
	  Navigator.getInstance(this.midlet).navigateTo(this.modifyPage);
  }

  public void openProfilePage(int channel){
	  // The channel page is created once and reused.
	  if (this.dialogScreen == null) {
	      this.dialogScreen = new ChannelChatWindow(this, channel);
	    }
	    Navigator.getInstance(this.midlet).navigateTo(this.dialogScreen);
  }

  /**
   * Feedback (opcode 104): a 1 and the text, followed by a confirmation dialog.
   */
  public void submitFeedback(String content)
  {
    GameEngine.sendBuffer[0] = 1;
    int len = content.length() * 2;
    Tools.writeShort(GameEngine.sendBuffer, 1, len);
    Tools.writeStringBE(GameEngine.sendBuffer, 3, content);
    connection.dispatch(104, GameEngine.sendBuffer, 3 + len);
    
    this.gameContext.showDialog("您的问题已提交系统信箱，请等待我们1-2个工作日内的回复，谢谢。");
  }

  /**
   * Sends the mail page's text: to recipient 0 with the client version, style and channel in
   * front, to any other id as it is, by name when there is no id, and as feedback when there is
   * neither.
   */
  public void submitComplaint(int type)
  {
    
	  int out = this.chatPage.getRecipientId();
    String userName = this.chatPage.getRecipientName();
    
    String text;
    if (type == -1) {
      text = this.chatPage.getContent();
    } else {
      text = "投诉客服" + type + ":" + this.chatPage.getContent();
    }
    this.chatDialog = null;
    Navigator.getInstance(this.midlet).navigateTo(this);
    if (out >= 0)
    {
      if (out == 0) {
        sendNamed(out, clientVersion2 + "@" + buttonStyle + "@" + clientChannel + "$$$" + text);
      } else {
        sendNamed(out, text);
      }
      // A paused game remembers that a notice is due instead of showing the toast.
      if (this.gameContext.paused) {
        this.gameContext.noticePending = true;
      } else if (out == 0) {
    	  MainMidlet.showToast("您的问题已提交给系统，请等待GM的回复");
      }
    }
    else if (userName != null) {
      sendPair(userName, text);
    } else {
      submitFeedback(text);
    }
  }

  /**
   * Asks the game link for a resource by name (opcode 149).
   */
  void requestResource(String resName)
  {
    int len = Tools.writeString(GameEngine.sendBuffer, 0, resName);
    Tools.debugLog("ge send a get res , res : " + resName);
    onSubPacket(149, GameEngine.sendBuffer, len);
  }

  /**
   * Stretches frame8 to width with 9-pixel caps and 200-pixel tiles; type 17 centres it on x.
   */
  public void drawPanelBackground(Graphics g, int x, int y, int width, int type)
  {
    if ((type == 20) || (type == 0))
    {
      int i = this.bannerImage.getWidth();
      int j = this.bannerImage.getHeight();
      int k = 9;
      int m = (width - k * 2) / 200;
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      Tools.drawImageClipped(g, this.bannerImage, 0, 0, k, j, x, y);
      int drawX = x + k;
      g.setClip(drawX, y, width - k * 2, j);
      for (int n = 0; n < m; n++)
      {
        Tools.drawImageClipped(g, this.bannerImage, k, 0, 200, j, drawX, y);
        drawX += 200;
      }
      Tools.drawImageClipped(g, this.bannerImage, k, 0, x + width - k - drawX, j, drawX, y);
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      Tools.drawImageClipped(g, this.bannerImage, i - k, 0, k, j, x + width - k, y);
    }
    else if (type == 17)
    {
      drawPanelBackground(g, x - (width >> 1), y, width, 0);
    }
  }

  /**
   * Enters the loading wait (state 11) with the given status and a fresh tip, and restarts its
   * timeout.
   */
  public void startNameEntry(String title)
  {
	  this.lastActionTime = System.currentTimeMillis();
    this.currentState = 11;
    this.bannerText = title;
    pickWaitTip();
  }

  /**
   * Default values for the first ten of the sixteen entries.
   */
  public void initSkillTable(){
  	
  	this.pressedKeys[0] = 8; this.pressedKeys[1] = 5; this.pressedKeys[2] = 9; this.pressedKeys[3] = 10;
  	this.pressedKeys[4] = 18; this.pressedKeys[5] = 14; this.pressedKeys[6] = 6; this.pressedKeys[7] = 7;
  	this.pressedKeys[8] = 17; this.pressedKeys[9] = 16;
  }

  /**
   * Sets the wait status line and picks a new tip.
   */
  public void setPendingName(String name)
  {
    this.bannerText = name;
    pickWaitTip();
  }

    /**
     * 网络事件处理回调函数
     */
    public synchronized void handleNetworkEvent(int event) {
        // Connect event: sends what the current state was waiting for. The account-link states (1,
        // 12, 15, 16, 18 and 20) send the handshake, mark the link ready and send their request;
        // the game-link states (11, 13, 14 and 17) send the game handshake and then the login or
        // guest entry.
        if (event == 2) {
            this.isConnected = true;
            this.initialized = false;
            // In the customLoginEnabled build nothing is sent for registration, but the link is
            // still marked ready.
            if (this.currentState == 12) {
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
                Tools.debugLog("Maincanvas , will reqLogin -----");
                // navigateToServer sends the game handshake before the login packet.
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
            this.resetToLogin();
            if (this.canRelogin) {
                DialogPanel.getInstance().showOptionsWithLabels("错误", null, new String[]{"重新登录", "取消"}, "请连接网络!", null);
            } else {
                DialogPanel.getInstance().showOptions("错误", null, "请连接网络!", null);
            }
        } else if (event == 5) {
            this.resetToLogin();
            this.selectServer();
        }

    }

    /**
     * 结束游戏
     */
    public void stopGame() {
        // State -2 is set before the midlet checks its resources; the next login reply is a first
        // one again (the role list), as after resetToLogin.
        this.currentState = -2;
        this.firstRun = true;
        this.midlet.checkResources();
    }

    /**
     * 发送信息协议
     */
    public void sendOpcode4(int paramInt) {
        // Enters a role (opcode 4): its id as four bytes and a 2.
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
        // Marks a role for deletion (opcode 118); sendOpcode120 undoes it.
        Tools.writeInt(GameEngine.sendBuffer, 0, paramInt);
        this.connection.dispatch(118, GameEngine.sendBuffer, 4);
    }

    /**
     * 启动线程
     */
    public void startThread() {
        // Starts the main loop on a new thread; stopThread ends it after the current frame.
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

    /**
     * Main loop. Each frame it updates, ticks, clears one-frame input and sleeps out the frame
     * budget. The frame time goes into the ring, and the average is taken over all twenty entries,
     * with empty ones counting as 0: a first frame of 80 ms gives 20 * 1000 / 80 = 250. When the
     * loop ends, the midlet is released.
     */
    @Override
    public void run() {
        while (this.isCalibrated) {
            long start = System.currentTimeMillis();
            this.updateFrame();
            this.tick();
            this.frameDirty = false;
            // Edges for the next frame are computed after tick, so eventCode seen by tick is the
            // one from the end of the previous frame.
            this.updateKeyEdges();
            this.clearTouch();
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < buttonBase) {
                try {
                    Thread.sleep(buttonBase - elapsed);
                } catch (Exception e) {
                }
            }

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

            this.averageFps = length * 1000 / total;
        }

        this.midlet.release();
    }

    /**
     * 停止线程
     */
    public synchronized void stopThread() {
        // The loop sees the cleared flag at its next check and exits.
        this.isCalibrated = false;
        this.gameThread = null;
    }

    /**
     * 开始登录所选服务器
     */
    public void beginLogin(int index) {
        // Opens a new game link to serverList[index] (or to loginAccount in the customLoginEnabled
        // build), remembers the server's name and waits in state 14; on connect, the game
        // handshake and login go out.
        setPendingName("登陆游戏中...");
        this.isConnected = false;
        if (this.connection != null) {
            this.connection.stop();
            this.connection = null;
        }

        this.connection = new NetClient(this);
        if (customLoginEnabled) {
            this.connection.parseAddress(loginAccount);
        } else {
            this.connection.setAddress(serverList[index].host, serverList[index].port);
            boolean debug = Tools.debugEnabled;
        }

        this.selectedName = serverList[index].name;
        Tools.debugLog("MainCanvas beginLogin, name = " + this.selectedName);
        this.currentState = 14;
        this.lastActionTime = System.currentTimeMillis();
        if (Navigator.getInstance(this.midlet).getCurrent() != this) {
            Navigator.getInstance(this.midlet).navigateTo(this);
        }

        if (this.autoConnect) {
            this.connection.start2();
        }

    }

    /**
     * Returns the list box set by setPanel.
     */
    public ListBox getGameCore() {
        return this.cameraView;
    }

    /**
     * 请求进入所选服务器
     */
    public void enterServer(int index) {
        // Sends the server choice for serverList[index] and waits in state 20.
        setPendingName("请等待...");
        this.sendSelectRole(this.serverList[index].id);
        this.currentState = 20;
    }

    /**
     * 主要用于重新初始化一些参数
     */
    void resetTouchState() {
        // Clears held keys and this frame's events.
        this.hasInput = false;
        this.keyState = 0;
        this.eventCode = 0;
        this.lastKeys = 0;
    }

    /**
     * 初始化界面
     */
    public void initTitle1() {
        // Title layout for autoLoginMode without a saved account: the variant start image and a
        // three-entry menu whose first action opens the account input.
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

        this.actionMap = new int[]{7, 1, 3};
        this.buttonY -= (this.actionMap.length - 3) * this.buttonGap;
        this.buttonList = new ListLine(this.menuX, this.buttonY, this.buttonGap, this.actionMap.length, 20, false, false);
        this.buttonList.setPainter(this);
    }

    /**
     * 初始化界面
     */
    public void initTitle2() {
        // Title layout for autoLoginMode with a saved account: the default start image and a menu
        // of login, about and exit.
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
        this.buttonList = new ListLine(this.menuX, this.buttonY, this.buttonGap, this.actionMap.length, 20, false, false);
        this.buttonList.setPainter(this);
    }

    /**
     * Loads the missing title and frame images (the dialog frame is always reloaded), picks
     * variant images by flag and screen, resets the touch origin and rebuilds the layout. In
     * autoLoginMode it then picks the title by whether an account is saved.
     */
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

        // The default build gets the plain start image and the input frame; the variant builds get
        // the other start image and no input frame.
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

        // Moves the base touch point off screen so no stale touch hits the new layout.
        BaseCanvas.touchX = -1000;
        BaseCanvas.touchY = -1000;
        layoutForMode();
        if (autoLoginMode) {
            if (this.accountSession.hasAccount()) {
                this.initTitle2();
            } else {
                this.initTitle1();
            }
        }
    }

    /**
     * Builds a new draw thread with a 4-byte buffer; openAccountConnection starts it.
     */
    void startDrawThread() {
        drawActive = true;
        byte[] data = new byte[4];
        this.animThread = new DrawThread(this, data);
    }

    /**
     * Drops the draw-thread reference and clears drawActive.
     */
    void stopDrawThread() {
        drawActive = false;
        this.animThread = null;
    }
}
