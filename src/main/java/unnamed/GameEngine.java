/*
 * Holds the in-map game screen: shared static layout values, per-instance panels and flags, and
 * two fixed pools of map entities. Grid entries sit in gridEntries, counted by gridCount,
 * and monsters sit in arrayH, counted by effectCount. The draw methods walk these pools,
 * turn each tile position into screen pixels through mapView, load an entity the first time it is
 * visible, and draw it. The packet handlers read fields in a fixed order, so each read must match
 * the sender's byte layout. Tile lookups scan the grid pool and Camera's NPC array.
 */
package unnamed;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Stack;
import java.util.Vector;
import util.MainMidlet;

public class GameEngine {
    /**
     * Screen-state code shared with other screens; this class sets it to 25 for the two-option
     * spot menu, 27 for the grid list menu and 35 after a battle when auctionScreen exists.
     */
    /**
     * Current screen state. The enter and recv methods set it to fixed numbers, and some handlers
     * check it before acting; for example, a guild war reply is read only while it is 12.
     */
    /**
     * Current screen mode shared by every method here; this class sets 4 after showing a menu
     * dialog, 12 for battle, 13 while loading and 22 when paused, and packet handling branches on
     * it.
     */
    /**
     * Global screen id, read and written statically; openHelpPanel switches it to 37.
     */
  /**
   * Shared screen state: the team handler sets it to 7, and a pet stat update refreshes arenaView
   * only while it is 9.
   */
  /**
   * Shared screen mode: showMailList sets it to 13, an empty mail list sets it to 0, and the value
   * 2 enables hiding equipment in handleEquipChange and the pledge line in makeItemText.
   */
    /**
     * Selects the current screen mode; handlers here set 0, 3, 32 and 37, and enterScene leaves a
     * value of 12 untouched.
     */
	public static int gameState;
    /**
     * Set to -1 when the mail channel is switched on and to 50 when it is switched off.
     */
  /**
   * Set from the menu mode in applySettingUpdate: -1 for mode 0, 30 for mode 1, 10 for mode 2 and
   * 50 for any other mode.
   */
	public static int tickCounter;
	public static int bagIcon;
	public static int rowOffset;
    /**
     * Added to the x of every fixed HUD button rectangle; npcCount is added to the y in the same
     * way.
     */
	public static int panelBaseX;
	public static boolean paused;
    /**
     * Used both to send sub-packets and to read input (lastKeys, isInputReady, clearTouch).
     */
    /**
     * Every sender and the flag, touch and visibility helpers go through this static reference, so
     * it must be assigned before any of them is called.
     */
    // Network connection handler
	/**
	 * Static, so every instance shares it; the constructor overwrites it, and the last GameScreen
	 * built wins.
	 */
	public static MainCanvas connection;
    // Player data container
	public static PlayerData player;
    /**
     * Shared scratch buffer: requestItemDef writes into it and sends from it, so its contents are
     * only valid until the next send.
     */
    /**
     * Scratch buffer shared by all send methods; each overwrites bytes from index 0 and passes its
     * own length, so anything beyond that length is left over from earlier calls.
     */
    /**
     * Shared scratch buffer for all outgoing messages; sendBatchPositions writes 17 bytes and the
     * text senders write 4 plus twice the text length. It is never allocated in this class.
     */
    /**
     * Scratch buffer shared by every send method; each call overwrites it from offset 0, so its
     * contents only hold until the next send, and it must be long enough for the longest packet,
     * which is the login credentials.
     */
    /**
     * Shared by every sender and always filled from offset 0. It must hold the longest payload: a
     * string command needs two bytes per character plus up to four header bytes.
     */
    /**
     * Reused by every send method; the longest payload written here is 6 bytes (indices 0 to 5),
     * so it must hold at least that many.
     */
  /**
   * Scratch buffer shared by every outgoing command; each send overwrites its first bytes, so it
   * must be used before the next send.
   */
  /**
   * sendFormPacket writes straight into this buffer, so it must be non-null and hold at least 7 +
   * 2·len(text1) + 2·len(text2) bytes, plus 2 more when a server id is appended.
   */
    /**
     * Scratch payload buffer shared by every send method; each call overwrites only the leading
     * bytes it needs and passes an explicit length, so stale bytes beyond that length are never
     * sent.
     */
    /**
     * Shared outgoing buffer: sendPacket writes from offset 0 on every call, so a packet must be
     * handed to gameHost before the next one is built.
     */
	/**
	 * Shared 2048-byte outgoing buffer; it is reallocated each time a GameScreen is constructed,
	 * so earlier references to the old array go stale.
	 */
	public static byte[] sendBuffer;
    // Small digit image strip
	public static Image backImage2;
    // Large number digit image strip
	public static Image bigDigitSheet;
	static short menuCount = 2;
    /**
     * Set to 1 by readPet when a pet's state bit 0x08 flips or its equipment changes.
     */
	public static int selectedIndex = 0;
    /**
     * HUD button coordinates, always used with panelBaseX added to x and npcCount added to y; e.g.
     * the left bag button is the buttonWidth by buttonHeight rectangle at (boxWidth + panelBaseX,
     * mapHudY + npcCount).
     */
    /**
     * HUD button positions read at draw time; they are public and non-final, so these start values
     * hold only until something reassigns them.
     */
    /**
     * The values from here on are defaults; initUnit2 replaces most of them when
     * MainCanvas.layoutMode is 0 or 1, and any other mode keeps them.
     */
	public static int boxWidth = 370;
	public static int mapHudY = 413;
	public static int altHudX = 370;
	public static int altHudY = 413;
    /**
     * Anchor for the chest icon and countdown drawn by drawChestTimer.
     */
	public static int bagPanelX = 300;
	public static int bagPanelY = 413;
	public static int CODE_RETRY = 130;
	public static int btnFriendX = 0;
	public static int CODE_SWITCH = 134;
	public static int zeroOffset = 0;
	public static int btnTradeX = 194;
	public static int btnRankX = 530;
	public static int btnSettingX = 413;
	public static int pointerX = 230;
    /**
     * Used as the y coordinate of the pointer button next to pointerX.
     */
	public static int CODE_BANG = 413;
    /**
     * Used as the x coordinate of the help button, paired with btnHelpX as its y.
     */
	public static int bottomBarY = 737;
	public static int btnHelpX = 194;
	public static int btnHomeX = 130;
	public static int altScreenWidth = 737;
	public static int arrowY = 130;
    /**
     * Used as the x of the scroll button, with footerHeight as its y.
     */
	public static int clientVersion = 737;
	public static int footerHeight = 130;
    /**
     * Used by drawGameScreen as the slide limit for skillBarOffset and as the clip size of the
     * skill bar.
     */
	public static int bannerWidth = 737;
	public static int listHeight = 130;
	public static int altScreenHeight = 737;
	public static int bannerOffset = 130;
	static int cellWidth = 100;
	static int cellHeight = 100;
	static int hudHeight = 71;
	static int columnSpacing = 75;
    /**
     * Size of one main-menu cell; renderMainMenu lays out a 4 by 4 grid of them and centers a 62
     * by 29 icon in each.
     */
	static int cellWidth2 = 178;
	static int buttonX = 75;
	static int buttonY = 98;
	public static int buttonWidth = 50;
	public static int buttonHeight = 50;
	static short iconOffset = 66;
	static short panelHeight = 234;
	static short sxShop = 66;
	static short closeButtonX = 402;
	static short skillRowHeight = 14;
	static short panelX = 284;
	static short sxMail = 182;
	static short skillTextWidth = 284;
	static short cursorX = 182;
	static short barX = 284;
    /**
     * X coordinate of the joystick centre used by all four swipe checks, paired with dragStartY as
     * the Y coordinate.
     */
	static int barY = 129;
	static int dragStartY = 347;
    /**
     * Joystick radius in pixels: a drag must start inside it, and the reported knob position is
     * clamped to it.
     */
	static int dragThreshold = 60;
	static int infoOffset = 84;
    /**
     * Pairs of (dx, dy) tile offsets; interactNearby reads the first 8, findPathTarget reads all
     * of them, and their count sizes monsterCells.
     */
	// Offsets of the eight neighbouring tiles
	static final int[][] directionOffsets = {{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};
    /**
     * Guide label tables indexed by bnState, brState and buState; index 0 is shown beside the
     * pointer button on the HUD and index 1 beside a main-menu cell.
     */
	public static final String[] menuLabels = {"\u70b9\u8fd9\u91cc\u6253\u5f00\u4e3b\u83dc\u5355", "\u70b9\u8fd9\u91cc\u6253\u5f00\u961f\u4f0d", "\u9009\u62e9\u9080\u8bf7\u52a0\u5165\uff0c\u6309OK\u952e\u8fdb\u5165", "\u70b9\u8fd9\u91cc\u6253\u5f00\u4ea4\u4e92\u83dc\u5355", "\u70b9\u8fd9\u91cc\u9009\u62e9\u9080\u8bf7\u52a0\u5165"};
	public static final String[] battleLabels = {"\u70b9\u8fd9\u91cc\u6253\u5f00\u4e3b\u83dc\u5355", "\u70b9\u8fd9\u91cc\u6253\u5f00\u4efb\u52a1", "\u70b9\u8fd9\u91cc\u67e5\u770b\u53ef\u63a5\u4efb\u52a1", "\u70b9\u8fd9\u91cc\u81ea\u52a8\u5bfb\u8def\u63a5\u4efb\u52a1", "\u70b9\u8fd9\u91cc\u8fdb\u5165\u4efb\u52a1\u8be6\u60c5", "\u70b9\u84dd\u8272\u6587\u5b57\u53ef\u81ea\u52a8\u5bfb\u8def"};
	public static final String[] buLabels = {"\u70b9\u8fd9\u91cc\u6253\u5f00\u4e3b\u83dc\u5355", "\u70b9\u8fd9\u91cc\u6253\u5f00\u80cc\u5305", "\u70b9\u51fb\u9009\u4e2d\u8981\u4e22\u5f03\u7684\u7269\u54c1\u540e\u6253\u5f00\u83dc\u5355", "\u70b9\u4e22\u5f03\u5bf9\u7269\u54c1\u8fdb\u884c\u4e22\u5f03"};
    /**
     * Lazily created patrol route of four ints: x and y of the first waypoint, then x and y of the
     * second; it is kept across frames once built.
     */
    /**
     * Cleared to null whenever auto-seek is switched off, in handleAutoSeekPacket and enterScene.
     */
	/**
	 * Starts null and nothing here fills it, so readers must handle the null case.
	 */
	public static int[] levelExpTable = null;
    /**
     * Patrol toggle: 0 means the next request goes to the second waypoint, 1 means it goes to the
     * first.
     */
	public static int lastIndex = 0;
    /**
     * Index into retryDelays and count of main-task reminders shown; reminders stop once it
     * reaches 3.
     */
    /**
     * Reset to 0 by handleGuidePacket when a guide packet yields a path target.
     */
	public static int autoPathStep = 0;
    /**
     * Indexed by badge bucket 0 to 3 in initBadges, so it needs at least four names.
     */
    /**
     * Indexed 0 to 3 by setEquipmentVisible to name the glow animation loaded for each equip
     * effect widget.
     */
	static final String[] badgeNames = {
			"eqpIconEff_blue", "eqpIconEff_green", "eqpIconEff_red", "eqpIconEff_purle"
	};
	/**
	 * Scratch buffer holding digits least significant first; it must hold every digit of the
	 * largest value drawn.
	 */
    /**
     * Scratch digits, least significant first, written by every number painter; it needs room for
     * ten bytes to hold any int magnitude.
     */
	private static byte[] digitBuffer = new byte[10];
	public static int retryCount = 0;
	public static int lastAction = 0;
	Image bgImage;
	Image backFont;
	public Image iconImage;
	public Image hpBarImage;
	public Image backImage;
	public Image arrowImage;
	public Image botArrowImage;
	public Image botChatImage;
	public Image bagImage;
	public Image badgeImage;
	public Widget chestPanel;
	public Widget altSprite;
	public Widget addPointButton;
	public boolean errorShown;
	public boolean errorPending;
	public int footerY;
	public int focusY;
	public PathFinder chatWindow;
	public boolean dirty;
    /**
     * Set by the swipe checks to the knob X, clamped to the joystick circle; loginStep receives
     * the matching Y.
     */
	public int posX;
	public int pageIndex;
	public int itemCount;
	public boolean reconnecting;
	public Widget[] menuItems;
	public int[] itemXs;
	public int[] itemYs;
	public boolean itemsLoaded;
	long lastNetCheckTime;
    /**
     * Set to true at the end of every scene entry that is not in state 12.
     */
	public boolean dailyChestSet;
	public int[] chestItems;
	public int[][] chestData;
	private String lastExceptionText;
    // Auto-seek/auto-pathfinding state
	public boolean autoPathPending;
    /**
     * Row and column of the last auto-path target point received in a guide packet of subtype 0.
     */
	public int cursorRow;
	public int cursorColumn;
    /**
     * Ring of cells around an auto-picked target; while pickupPending, updateFrame clears it once
     * the player stands on none of these cells.
     */
	public int[][] monsterCells;
	public boolean interactLocked;
	public boolean flagK;
	public boolean dataLoaded;
	public boolean flagM;
	public boolean flagP;
	public boolean flagQ;
	public boolean chatVisible;
	public boolean autoSeekOn;
	public boolean dirty2;
	public boolean visible;
	private Widget nameTag;
	private Image menuIcon;
	private Image chestIcon;
    /**
     * Raised on every scene entry.
     */
	private boolean minimapDirty;
	private Image foot00Image;
	private Image foot01Image;
	private Image buttonPanel;
	private Image botMsgImage;
	private Image botMsgImage2;
	private Image barImage;
	private Image faceImage;
	private Image helpBtnImg;
	private Image errorImage;
	private byte menuLevel;
	private byte subMenuLevel;
	private long lastTickTime;
	private int dialogTimer;
	private int dialogType;
	private int dialogX;
	private int dialogY;
	private ChatScreen chatScreen;
	/**
	 * Panel whose showTip reports service activation; handleServiceToggle only uses it when it is
	 * non-null.
	 */
	private BackPackWidget battleTask;
    /**
     * The fields from here to scrollState carry state between frames for the battle, reminder,
     * mail-toggle and routing logic in updateFrame.
     */
	private Messenger dialog;
    /**
     * When this is non-null as a replay arrives, the replay packet is stored on it instead of
     * being started at once.
     */
	private BattleScreen battleScreen;
	private TeamPanel bagPanel;
	private NearPlayerPanel rankScreen;
	private TaskMenu actionPanel;
	private PlayerInfoPanel playerInfoPanel;
	private NearPlayerPanel bagScreen;
	private BangTask bangTask;
  /**
   * Created lazily by sendRequest or sendStringsRequest with this screen as its argument, then
   * reused for every later request.
   */
	private PacketSender battle;
	private DialogScreen dialogScreen;
	private AttributePointAssigner infoPanel;
	private GuildPanel guideScreen;
	private ActivityPanel confirmDialog;
	private AuctionScreen auctionScreen;
	private ExitPanel eventScreen;
	private AutoSettingPanel friendsScreen;
	private boolean menuOpen;
	private boolean subMenuOpen;
	private int menuX;
	private int menuY;
    /**
     * Highlighted main-menu cell, 0 to 15; renderMainMenu draws that cell with the selected art.
     */
	private int menuIndex;
	private Stats[] monsterDefs;
	private int monsterCount;
    /**
     * Vector of TextStyle entries keyed by code, created lazily by setNameForId.
     */
	private Vector messageList;
  /**
   * Grid cells searched by findNeighborIndex; only the first cellCount entries are looked at.
   */
    /**
     * Map cells read from world.dat; its length equals cellCount.
     */
	private MapCell[] cells;
    /**
     * Bounds the search in findSkillById; entries of skillEntries past this count are never
     * examined.
     */
    /**
     * Record count taken from the first two bytes of world.dat.
     */
	private short cellCount;
	private int menuSelection;
	private int hoverIndex2;
    /**
     * Filled together with exchangeExp by readPositionHeader, in that order.
     */
	private int points;
	private int exchangeExp;
	private boolean inDialog;
	private int requestIndex;
	private String nameText;
	private boolean dialogPending;
    /**
     * One slot per CoinSprite.FRAME_RATE, created lazily in drawHints and set back to null when the
     * hint phase ends.
     */
	private CoinSprite[] hintPanels;
    /**
     * True while a server-side route is being followed; updateFrame clears it when the player
     * reaches map targetX at (savedX, savedY).
     */
	/**
	 * Cleared when an action-5 packet makes the local player a team leader.
	 */
    /**
     * Cleared only by sendToggle(true); nothing here sets it back to true.
     */
    /**
     * Cleared by resetDialogFlags.
     */
    /**
     * When true, enterScene resumes a walk toward a target after the scene loads.
     */
    /**
     * Set true when moveToTarget finds a path, and false when the requested destination has a -1
     * coordinate.
     */
	private boolean awaitingReply;
	/**
	 * targetX, savedX and savedY are handed to walkTo when the route has to be rebuilt.
	 */
    /**
     * moveToTarget stores the requested map id here; savedX and savedY keep the requested tile.
     */
	private int targetX;
    /**
     * Destination used when the pending target id is 0.
     */
	private int savedX;
	private int savedY;
    /**
     * Resolved walk destination; -1 in either coordinate means none was found and the pending walk
     * is dropped.
     */
    /**
     * Current walk goal in tiles: either the final target on the same map or the exit tile toward
     * the next map on the route.
     */
	private int camX;
	private int camY;
    /**
     * Compared with the id of the entered scene and then overwritten with the target id.
     */
    /**
     * Next map on the route chosen by moveToTarget, that is, the map the current exit leads to.
     */
	private int lastMapId;
    /**
     * How far the skill bar has slid, from 0 up to skillBarWidth; the slot positions and the mask
     * clip are shifted by it.
     */
	private int skillBarOffset;
    /**
     * Skill bar slide state: 1 grows skillBarOffset and ends in 3, 2 shrinks it and ends in 0; it
     * also picks the arrow frame.
     */
	private int scrollState;
	private int lastSceneId;
	private int entryX;
	private int entryY;
	private int entryZ;
    /**
     * The first text passed to addText; later texts go to recvNames, up to three.
     */
	private String banner;
	private int bannerOffset2;
    /**
     * Count of live entries at the front of nameQueue; popName shifts the array so that entry 0 is
     * always the oldest.
     */
	private int recvNameCount;
	private String ticker;
	private int tickerOffset;
	private int recvTextCount;
	private boolean levelUpPending;
	private Widget levelUpEffect;
	private boolean arcActive;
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
	private boolean autoFlag;
	private String pendingText;
	private boolean battleFlag;
	/**
	 * Holds the waypoint queue plus remaining pixels and direction for the current leg of
	 * stepAlongRoute.
	 */
	public Camera mapView;
    // Game loop frame counter
	public int frame;
	public boolean inBattle;
	public ChestWindow battleScene;
	public InteractHandler ecHandler;
	public ResourceLoader fightPanel;
	public PetShowPanel arenaView;
	public MailPanel mailPanel;
	public CraftPanel currentPage;
	public Image cursorImage;
	public Image bgPanel;
	public Image background;
	public Image iconBottom;
	public Image btMenuImage4;
	public Image barImage2;
    /**
     * Twenty-three hotkey images, loaded once at loading step 6 from hotkey01.png through
     * hotkey23.png.
     */
	public Image[] frames;
	public byte[] slotLabels;
	Image hotkeyNameImage;
    /**
     * Holds saved gameState values as Integer; endBattle pops one to restore the screen while an
     * interaction is still held.
     */
	private Stack screenStack = new Stack();
	private int idleFrame = 0;
  /**
   * The two error-panel options, drawn in order; selectedOption indexes this array.
   */
	private String[] optionLabels = {"\u53d1\u9001\u5230\u7cfb\u7edf\u4fe1\u7bb1", "\u91cd\u65b0\u767b\u9646"};
	private final String errorMessage = "\u51fa\u9519\u4e86\uff0c\u8bf7\u63cf\u8ff0\u4e4b\u524d\u7684\u64cd\u4f5c\u81f3\u7cfb\u7edf\u4fe1\u7bb1\u540e\u91cd\u65b0\u8fdb\u5165\u6e38\u620f\u3002";
    /**
     * Millisecond waits before each main-task reminder, indexed by autoPathStep (0 to 2).
     */
	/**
	 * Each delay is twice the one before it, giving three growing waits.
	 */
	private final int[] retryDelays = {30000, 60000, 120000};
	private int[] buttonIndexes = new int[6];
	private String[] nameQueue = new String[3];
    /**
     * Holds lines that arrive while ticker is busy, up to recvTexts.length entries, with
     * recvTextCount as the fill level.
     */
	private String[] recvTexts = new String[6];
	public final int screenWidth = 225;
    /**
     * Nearby entities; only the first gridCount entries are read, as menu labels or as command
     * targets.
     */
    /**
     * Up to 30 entries kept sorted by ascending key, with gridCount slots in use.
     */
	/**
	 * Fixed capacity of 30; only indexes 0 to gridCount - 1 are used, and every loop here stops
	 * at gridCount rather than the array length.
	 */
	private GridEntry[] gridEntries = new GridEntry[30];
	/**
	 * A byte, so it can count past the array's 30 slots but not past 127.
	 */
	private byte gridCount = 0;
    /**
     * Only the first effectCount entries are updated.
     */
  /**
   * Only the first effectCount entries are valid and searched by findEffect.
   */
    /**
     * Up to 30 entries kept sorted by ascending key, with effectCount slots in use.
     */
	/**
	 * Monster pool with the same layout rule as pendingPackets: valid entries are packed from
	 * index 0 up to queuedCount - 1.
	 */
	private SlotEntry[] arrayH = new SlotEntry[30];
	private byte effectCount = 0;
    /**
     * Five (x, y) corners of 50x50 quick-slot touch areas.
     */
    /**
     * Five x,y screen positions, one per slot; initUnit2 fills them, so they stay null until it
     * runs.
     */
	short[][] slotPositions = {{594, 413}, {613, 340}, {668, 287}, {737, 262}};
	String[] tipTexts = {
			"\u6bcf\u6b21\u5347\u7ea7\u5c06\u83b7\u5f975\u4e2a\u5c5e\u6027\u70b9\uff0c[c1]\u6309\u6570\u5b57\u952e3[c0]\u6253\u5f00\u4eba\u7269\u72b6\u6001\u754c\u9762\uff0c\u53ef\u5206\u914d\u5c5e\u6027",
			"\u6bcf\u6b21\u5347\u7ea7\u5c06\u83b7\u5f975\u4e2a\u5c5e\u6027\u70b9\uff0c\u70b9\u51fb[c1]\u5c4f\u5e55\u4e0b\u65b9\u4e2d\u95f4\u7684\u52a0\u53f7\u56fe\u6807[c0]\u53ef\u5206\u914d\u5c5e\u6027\u3002",
			"\u5f53\u524d\u753b\u9762\u5e27\u6570\u8f83\u4f4e\uff0c[c1]\u6309\u6570\u5b57\u952e9[c0]\u53ef\u4ee5\u5c4f\u853d\u5468\u8fb9\u73a9\u5bb6\uff0c\u63d0\u5347\u6e38\u620f\u6d41\u7545\u5ea6",
			"\u5f53\u524d\u753b\u9762\u5e27\u6570\u8f83\u4f4e\uff0c[\u70b9\u51fb[c1]\u5c4f\u5e55\u5de6\u8fb9\u7684\u5c4f\u853d\u56fe\u6807[c0]\u53ef\u63d0\u5347\u6e38\u620f\u6d41\u7545\u5ea6",
			"\u518d\u6b21\u6309\u4e0b[c1]\u6570\u5b57\u952e9[c0]\u53ef\u4ee5\u53d6\u6d88\u5c4f\u853d\u6548\u679c",
			"\u518d\u6b21\u70b9\u51fb[c1]\u5c4f\u5e55\u5de6\u8fb9\u7684\u5c4f\u853d\u56fe\u6807[c0]\u53ef\u4ee5\u53d6\u6d88\u5c4f\u853d\u6548\u679c"};
	public int count = 0;
    /**
     * Guide steps indexing the label tables; 0 shows the hint on the HUD, 1 on the main menu, and
     * buState -1 draws the dialog panel instead.
     */
	public byte bnState = -1;
	public byte brState = -1;
	public byte buState = -1;
    /**
     * Three entries written by setMoveTarget: x, y and map id.
     */
	public int[] friendIds = new int[3];
	public int[] colCounts = new int[3];
  /**
   * When false, the per-key level updates for types 57 to 72 are ignored.
   */
	boolean connected = false;
    /**
     * Set only by setCell, together with cellX and cellY.
     */
    /**
     * Restored by returnToPage: cellIndex goes to CraftPanel.setEquipment, cellX to
     * battleTask.setOffset and cellY to battleTask.setCursor.
     */
	private int cellIndex = -1;
    /**
     * Selects the branch in returnToPage; values without a branch, including 0, make returnToPage
     * do nothing.
     */
	private int gotoState = -1;
	private int cellX = 0;
	private int cellY = 0;
    /**
     * Used only by the refine branches (2 and 3) of returnToPage when it is 0 or more, and reset
     * to -1 after use so it applies to one return only.
     */
	private int pendingSelection = -1;
	private int gotoParam = -1;
	private int gotoIndex = -1;
	/**
	 * Here it means the timeout prompt is on screen, not that a load is running.
	 */
	public boolean loading = false;
	public int chestIndex = -1;
  /**
   * Set to 1 by the skill-table packet and 0 by the role-info packet, telling the caller which of
   * chestData or chestItems was just loaded.
   */
	private int mapType = -1;
    /**
     * Written by setTeamSize.
     */
	public int cooldown = -1;
	boolean isReplayFlag = false;
    /**
     * Together with the next two arrays, these are the lookup lists used by getTierOf.
     */
	short[] tierOneIds = {1, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 280, 300
	};
	short[] tierTwoIds = {3, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 151, 152, 153, 154, 155, 156, 157, 302, 303, 304, 306, 307, 310, 311, 312, 324, 325, 326, 327, 328, 329, 330, 331
	};
	short[] tierThreeIds = {200, 210, 220, 230, 240};
    /**
     * Set to 2 when an arena replay interrupts a running arena battle.
     */
    /**
     * Selects the drawState branch: 1 draws the login screen, 2 the running game and 24 the error
     * panel.
     */
    /**
     * Chooses what dispatchAction runs; only 1, 2 and 24 have an action.
     */
    /**
     * Value 24 makes handlePacket drop every packet; packet type 21 sets it to 2 when it closes a
     * flagged battle.
     */
	private int actionMode;
	private boolean hasUiAsset;
	/**
	 * Receives every chat and channel line, in extended or plain form depending on
	 * MainCanvas.customLoginEnabled.
	 */
	private Inventory battleHandler;
	private boolean showExtras;
    /**
     * Quick-slot page, toggled between 0 and 1; page 1 maps the five slots to values 5 to 9.
     */
    /**
     * Page of five skill slots on show; page p uses connection.skillSlots[p*5] through [p*5+4].
     */
	private byte bagPage2;
	public boolean exitRequested;
    /**
     * When set, the next scene entry records lastSceneId and calls onSceneReloaded once.
     */
	private boolean reloadPending;
    public static int scrollOffset;
    public static int npcCount;
    public static boolean soundEnabled;
    public int hoverIndex;
    /**
     * Set to 3 by confirmQuit before its dialog is shown.
     */
    /**
     * Set to 2 when the main-task reminder is shown, which blocks further reminders while it stays
     * 2.
     */
    private byte pendingAction;
    /**
     * Stamped by resetDialogFlags the first time a pending slot is seen while dirty2 is false.
     */
    /**
     * Time in milliseconds when a guide-driven auto-path with a real target began.
     */
    private long autoPathStartTime;
    private boolean pickupPending;
    private boolean dropPending;
    public boolean active;
	public int pageCount;
	Image transitionScreen;
	/**
	 * The open trade window, or null when no trade is running; trade packets that need it are
	 * dropped while it is null.
	 */
	private TradeWindow tradeWindow;
	/**
	 * Selects which panel consumes a panel packet: 0 near players, 1 mailPanel, 2 BangWindow.
	 */
	private int activeIndex;
	public int subState;
	public byte[] fileBuffer;
	public Image cachedImageB;
    public static int frameCount;
    public static boolean running;
    public static int[] sharedValues;
    public static int sharedIndex;
    public TickerPanel extraTickerPanel;
    public int[][] mapCells;
    public int viewX;
    public int viewY;
    public int[][] viewCells;
    public boolean autoFight;
    public boolean autoSeek;
    private long loadFinishTime;
    /**
     * Chooses which guild page a member list reply opens: 1 shows page 6, 0 shows page 4, and any
     * other value leaves the page as it was.
     */
    private int guildListMode;
    private int selectIndex;
    private int selectOffset;
    private ListPanel listPanel;
    private ChargePanel chargePanel;
    private TaskMenu taskPanel;
    private GuildPanel guildPanel;
    private FunctionPanel functionPanel;
    private TickerPanel tickerPanel;
    /**
     * Buttons of the function menu. Each one's x,y is added to the layout origin in
     * updateFunctionMenu, and its action (a function type) is passed to handleMenuAction on confirm.
     */
    private MenuButton[] menuButtons;
    private int selectedButton;
    private Widget extraAnim;
    private String inputText;
    public int loopCount;
    public boolean initialized;
    public TaskMenu questPanel;
    public BattleView battleView;
    public SocialPanel socialPanel;
    private int[] tempValues;
    public int tipIndex;
    boolean replayReceived;
    /**
     * Map entry at the end of loading waits until this is true and the player's roleInfo is set.
     */
    private boolean loginDone;
    private GuildWarPanel guildWarPanel;
    public static int counter;
    public static int scrollSpeed;
    public static int panelBaseY;
    public static int counter2 = 0;
    public boolean loaded;
    public boolean started;
    public int posY;
    private Image menuImage;
    private Image padImage;
    private Image padKnobImage;
    private Image actionButtonImage;
    private int savedState;
    private int menuPanelState;
    /**
     * Destination kept for endBattle, which calls changeMap with these four values when the
     * current map differs from pendingMapId.
     */
    private int pendingMapId;
    private int pendingMapPart;
    private int pendingX;
    private int pendingY;
    public Image tipImage;
    public Image numberImage;
    public Image frameImage;
    public byte[] dataBuffer;
    private int lastTick;
    private int sceneState;
    public boolean waiting;
    public static int reset;
    public static int maxState;
    public static boolean made;
    private Image arrowImage2;
    /**
     * Read by countBuckets at the same indices as Screen.entries; only the values 1 to 4 are
     * counted.
     */
    /**
     * Runs parallel to ItemData.equipSlotIds: entry i holds the level shown for the equip slot
     * whose id is ItemData.equipSlotIds[i].
     */
    /**
     * One entry per Screen.equipSlots position, holding the badge height derived from refineLevel,
     * or 0 when that slot has no refined item.
     */
    public int[] badgeHeights;
    public boolean enabled;
    /**
     * Read by initBadges after countBuckets, which decides which of the four badge sprites are
     * created.
     */
    public int[] badgeCounts;
    /**
     * Created lazily with four slots by setEquipmentVisible, and only for entries whose equipGlow
     * value is positive.
     */
    public Widget[] badgeSprites;
    Image                     auxImage;
    public Widget             guideArrow;
    public int                loginStep;
    long                      lastNetCheck;
    private boolean           arcActive2;
    private Popup[]           popups;
    private int               pendingSel;
    public Image              menuItemImage;
    public byte               stateFlag;
    Image vipImage;
    Image vipLevelImage;
    /**
     * Advances by 8 per drawTitleBar call and wraps to 0 once it reaches MainCanvas.bannerWidth.
     */
    private int titleScrollX;
    public static int debugLevel;
    public static boolean globalFlag;
    private LoadingScreen loadingScreen;
    private Popup[] arrayZ;
    private int savedCameraIndex;
  public int resultCode;
  /**
   * Index (0 or 1) of the error-panel option drawn with a highlight frame.
   */
  private byte selectedOption;
    public static boolean needRedraw;
    // Rotation animation state
    private int bagPage;
    /**
     * Sweep angle for drawTertiaryArc, stepped the same way as bagPage.
     */
    private int bagSubPage;
    /**
     * Set to 2 once a scene has been entered.
     */
    private int loadState;
    public Widget titleWidget;
    public Widget menuWidget;
    public PathFinder worldLinks;
    public boolean chestOpened;
    /**
     * Sized to Popup.maxCount when drawEffects first runs in an active state, and dropped
     * again once the popups have drained.
     */
    private Popup[] slotPopups;
    public Image panelImage;
    public Image[] images;
    public Widget mainMenu;
    /**
     * Filled by recordError with the exception text and one line per stack frame.
     */
    private String errorLog;
    public Image infoImage;


	/**
	 * Inventory receives this instance before the constructor ends, so at that point it sees
	 * actionMode and hasUiAsset already set but showExtras, bagPage2, exitRequested and
	 * reloadPending still at their defaults.
	 */
	GameEngine(MainCanvas host) {
		connection = host;
		sendBuffer = new byte[2048];
		actionMode = 1;
		// Resets MainCanvas state while setting up the screen, after the static host and buffer
		// are in place.
		MainCanvas.pickWaitTip();
		hasUiAsset = false;
		battleHandler = new Inventory(this);
		showExtras = true;
		bagPage2 = 0;
		exitRequested = false;
		reloadPending = false;
	}

	// Draws the names and markers above the visible grid entries
	private void drawGridEntryNames(Graphics graphics) {
		// Second drawing pass for grid entries: it overlays labels and markers and does not load
		// entities or reset the clip.
		for (int i = 0; i < gridCount; i++) {
			GridEntry entry = gridEntries[i];
			if (mapView.isTileVisible(entry.tileX, entry.tileY)) {
				// Tiles are 32 pixels square; for example, tileX 10 with origin tile 8 and offsetX
				// 5 gives baseX 64 and x 59.
				int baseX = (entry.tileX - mapView.originTileX()) * 32;
				int y = (entry.tileY - mapView.originTileY()) * 32 - mapView.offsetY;
				int x = baseX - mapView.offsetX;
				// 16777215 is white
				drawBorderedText(graphics, entry.name, x + 16 - Tools.stringWidth(entry.name) / 2 + entry.nameOffsetX, y - entry.height() + entry.nameOffsetY, 16777215);
				// The title sits one font height above the tile's top edge, independent of the
				// entry's height and name offsets.
				entry.drawTitle(graphics, x, y - Tools.fontHeight());
				// A quest mark is drawn only when questState is nonzero and questFlag is zero;
				// every other case draws the status mark at the same anchor above the name.
				if (entry.questState != 0 && entry.questFlag == 0) {
					entry.drawQuestMark(graphics, x + 16 + entry.nameOffsetX, y - entry.height() + entry.nameOffsetY);
				} else {
					entry.drawStatusMark(graphics, x + 16 + entry.nameOffsetX, y - entry.height() + entry.nameOffsetY);
				}
			}
		}
	}

	/**
	 * Packet layout: a short and three bytes go to addMonster, then a kind byte and a body that
	 * depends on the kind. If addMonster returns null, the kind and body are left unread.
	 */
	private void recvMonsterAdd(PacketReader packet) {
		Tools.log("<GameEngine>recvMonsterAdd:");
		SlotEntry monster = insertSlotEntry(packet.readShort(), packet.readByte(), packet.readByte(), packet.readByte());
		if (monster != null) {
			monster.kind = packet.readByte();
			// Kinds 0, 2, 3 and 4 carry only a sprite id. Every other kind carries a hostility
			// byte followed by three part-and-colour pairs, each a short then a byte, in head,
			// body, leg order.
			if (monster.kind != 0 && monster.kind != 2 && monster.kind != 3 && monster.kind != 4) {
				// Zero means not hostile, and any other value means hostile.
				if (packet.readByte() == 0) {
					monster.hostile = false;
				} else {
					monster.hostile = true;
				}
				monster.headPart = packet.readShort();
				monster.headColor = packet.readByte();
				monster.bodyPart = packet.readShort();
				monster.bodyColor = packet.readByte();
				monster.legPart = packet.readShort();
				monster.legColor = packet.readByte();
			} else {
				monster.spriteId = packet.readShort();
			}
		}
	}

	/**
	 * First drawing pass for grid entries; drawGridEntryNames draws their labels afterwards.
	 */
	private void drawGridEntries(Graphics graphics) {
		for (int i = 0; i < gridCount; i++) {
			GridEntry entry = gridEntries[i];
			// The null check here allows empty slots below gridCount, unlike the other loops
			// over this pool.
			if (entry != null && mapView.isTileVisible(entry.tileX, entry.tileY)) {
				int baseX = (entry.tileX - mapView.originTileX()) * 32;
				int baseY = (entry.tileY - mapView.originTileY()) * 32;
				int x = baseX - mapView.offsetX;
				int y = baseY - mapView.offsetY;
				// Loading is lazy: an entry is loaded the first time it lands on a visible tile,
				// with this screen passed in.
				if (!entry.isLoaded()) {
					entry.load(this);
				}
				// Clearing the clip before each draw keeps a clip left by earlier drawing from
				// cropping this entity.
				Tools.resetClip(graphics);
				entry.draw(graphics, x, y);
			}
		}
	}

	private void recvMonsterRemove(PacketReader packet) {
		Tools.log("<GameEngine>recvMonsterRemove:");
		// The packet body is a single short that is passed to removeMonster.
		removeMonster(packet.readShort());
	}

	// Tells whether a grid entry or map NPC stands on the given tile
	private boolean isOccupied(int tileX, int tileY) {
		boolean occupied = false;
		// occupied is never set to true, so every path that does not return true early returns
		// false.
		if (!awaitingReply) {
			for (int i = 0; i < gridCount; i++) {
				GridEntry entry = gridEntries[i];
				if (tileX == entry.tileX && tileY == entry.tileY) {
					return true;
				}
			}
			if (mapView != null) {
				// Scans the static Camera.npcs array up to the shared Camera.npcCount, so the array
				// must hold at least that many entries.
				for (int i = 0; i < Camera.npcCount; i++) {
					if (tileX == Camera.npcs[i].tileX && tileY == Camera.npcs[i].tileY) {
						return true;
					}
				}
				return occupied;
			}
			return occupied;
		}
		// Example: with awaitingReply set and camX, camY at 4, 7, a query for tile 4, 8 returns
		// false even when an entity stands there.
		if (camX == tileX && camY == tileY) {
			for (int i = 0; i < gridCount; i++) {
				GridEntry entry = gridEntries[i];
				if (tileX == entry.tileX && tileY == entry.tileY) {
					// A side effect of the query: when the awaited target map and saved tile match
					// as well, the wait ends and the leg mapView has left is dropped. A later call
					// with the same arguments then uses the first mode.
					if (targetX == mapView.mapId && savedX == tileX && savedY == tileY) {
						awaitingReply = false;
						mapView.remaining = 0;
					}
					return true;
				}
			}
			return occupied;
		}
		return occupied;
	}

	/**
	 * Returns the first grid entry on the tile in pool order, or null when none matches; it
	 * assumes no empty slots below gridCount.
	 */
	private GridEntry findGridEntry(int tileX, int tileY) {
		GridEntry found;
		for (int i = 0; i < gridCount; i++) {
			if (gridEntries[i].tileX == tileX && gridEntries[i].tileY == tileY) {
				found = gridEntries[i];
				return found;
			}
		}
		found = null;
		return found;
	}

	/**
	 * Draws monsters with the same tile-to-pixel conversion as the grid entries. It loads each one
	 * lazily without arguments and does not reset the clip between monsters.
	 */
	private void drawMonsters(Graphics graphics) {
		for (int i = 0; i < effectCount; i++) {
			SlotEntry monster = arrayH[i];
			if (mapView.isTileVisible(monster.tileX, monster.tileY)) {
				int baseX = (monster.tileX - mapView.originTileX()) * 32;
				int y = (monster.tileY - mapView.originTileY()) * 32 - mapView.offsetY;
				int x = baseX - mapView.offsetX;
				if (!monster.isLoaded()) {
					monster.load();
				}
				monster.draw(graphics, x, y);
			}
		}
	}

	// Reads another player's appearance; unknown players are requested instead
	private void recvPlayerInfo(PacketReader packet) {
		boolean hasBadge = false;
		int playerId = packet.readInt();
		CharSlot player = (CharSlot) PlayerManager.getInstance(this).getPlayer(playerId);
		if (player == null) {
			PlayerManager.getInstance(this).request(playerId);
		} else {
			player.name = packet.readString();
			player.title = packet.readString();
			// Only the value 1 sets VIP; every other value clears it.
			if (packet.readByte() == 1) {
				player.vip = true;
			} else {
				player.vip = false;
			}
			player.profession = packet.readByte();
			player.level = packet.readByte();
			player.bodyId = packet.readShort();
			player.bodyColor = packet.readByte();
			player.weaponId = packet.readShort();
			player.weaponLevel = packet.readByte();
			player.weaponColor = packet.readByte();
			player.headId = packet.readShort();
			player.hairId = packet.readShort();
			// Only the byte value 1 marks the player as mounted.
			player.mounted = (byte) (packet.readByte() == 1 ? 1 : 0);
			player.petId = packet.readShort();
			// The pet block of a string, byte, short and byte is present only when the pet id is
			// nonzero, so the reads that follow depend on this branch.
			if (player.petId != 0) {
				player.petName = packet.readString();
				player.petLevel = packet.readByte();
				player.petSkin = packet.readShort();
				player.petColor = packet.readByte();
			}
			player.moveTarget = packet.readShort();
			// A positive moveTarget means a movement block follows: a speed byte scaled by 4, so 3
			// becomes 12, then moveX as a short and moveY as a byte.
			if (player.moveTarget > 0) {
				player.moveSpeed = packet.readByte() * 4;
				player.beginMove();
				player.moveX = packet.readShort();
				player.moveY = packet.readByte();
			} else {
				// With no movement block, the player is put into a fixed motion state with the
				// arguments 0, 0, 0, 8.
				player.setMotion(0, 0, 0, 8);
			}
			player.teamFlag = packet.readByte();
			player.pkState = packet.readByte();
			player.badgeCount = packet.readByte();
			// hasBadge follows badgeCount: any positive level sets it, and zero or negative gives
			// the local default of false.
			player.hasBadge = player.badgeCount > 0 ? true : hasBadge;
			// The player is marked loaded only after every field has been read, and then handed
			// back to PlayerManager.
			player.loaded = true;
			PlayerManager.getInstance(this).setLoadingRole(player);
		}
	}

	/**
	 * Returns null when mapView or Camera.npcs is missing or no NPC stands on the tile; otherwise
	 * it returns the first match among the first Camera.npcCount entries.
	 */
	private GridEntry findMapNpc(int tileX, int tileY) {
		if (mapView != null && Camera.npcs != null) {
			for (int i = 0; i < Camera.npcCount; i++) {
				if (Camera.npcs[i].tileX == tileX && Camera.npcs[i].tileY == tileY) {
					return Camera.npcs[i];
				}
			}
			return null;
		}
		return null;
	}

    /*
     * Runs the in-map part of the game. Packet handlers take a PacketReader and turn server data into
     * panels, menus and messages. updateFrame is polled each frame: it finishes battles, drives
     * auto-routing, auto-pickup and patrol, and reads HUD buttons, flags and swipes. It then
     * dispatches to menus, outgoing commands or the moveUpBy, moveDownBy, moveLeftBy and moveRightBy
     * walkers, which advance the player tile by tile. Static fields share the connection, the player,
     * a scratch send buffer and HUD coordinates. Instance flags such as awaitingReply, autoPathPending
     * and pickupPending carry multi-frame work from one call to the next, so mapView, player and
     * mailPanel must be set before updateFrame runs.
     */

    /**
     * Writes the id as a short at offset 0 of sendBuffer and sends sub-packet 101 with length 2,
     * so only two bytes of the id reach the server.
     */
    public static void requestItemDef(int i) {
        Tools.debugLog("<GameEngine>reqItemDef:" + i);
        Tools.writeShort(sendBuffer, 0, i);
        connection.onSubPacket(101, sendBuffer, 2);
    }

    private void onMessageText(PacketReader packet) {
        addChatLine(packet.readString());
    }

    /**
     * Used when the right direction is held through checkInputFlag: moves right by the player's
     * stepRange pixels instead of the distance to the next tile edge.
     */
    private void moveToSpawn() {
        moveRightBy(player.stepRange);
    }

    /**
     * Reads a count byte, then that many UTF names, into a reused ResourceLoader. Each call
     * replaces its entry array before switching to the panel state.
     */
    private void readPlayerList(PacketReader packet) {
        if (fightPanel == null) {
            fightPanel = new ResourceLoader(this);
        }
        fightPanel.count = packet.readByte();
        fightPanel.entries = new ResourceEntry[fightPanel.count];
        for (int index = 0; index < fightPanel.count; index++) {
            fightPanel.entries[index] = new ResourceEntry();
            fightPanel.entries[index].name = packet.readString();
        }
        enterPanelState();
    }

    /**
     * On map 305 the checked tile first moves one step the way the player faces (2 up, 4 left, 6
     * right, 8 down; other values keep the player's own tile). A monster there, or on any of the 8
     * offset cells around the checked tile, sends save data. Otherwise map 280 opens the grid
     * menu, a spot on the tile opens a two-option menu, and any other case asks for the players
     * nearby (35, whose reply opens the NearPlayerPanel).
     */
    private void interactNearby() {
        int tileX = player.tileX;
        int tileY = player.tileY;
        if (mapView.mapId == 305) {
            if (player.direction == 2) {
                tileY--;
            } else if (player.direction == 4) {
                tileX--;
            } else if (player.direction == 6) {
                tileX++;
            } else if (player.direction == 8) {
                tileY++;
            }
            if (findGridEntry(tileX, tileY) != null) {
                sendHold();
                return;
            }
        }
        int index = 0;
        while (true) {
            // All 8 neighbour checks found no monster, so the fallback actions run.
            if (index >= 8) {
                if (mapView.mapId == 280) {
                    openMenuList();
                    break;
                }
                if (findMapNpc(tileX, tileY) != null) {
                    gameState = 25;
                    // Converts tile to screen pixels at 32 per tile relative to the camera; e.g.
                    // tile (10, 5) with camera tile (4, 2) places the menu at (192, 96).
                    int px = (tileX - mapView.getTileX()) * 32;
                    int py = (tileY - mapView.getTileY()) * 32;
                    MenuPanel.getInstance().showMenu(px, py, new String[]{"偷窃", "破坏"}, false);
                    break;
                }
                setTargetPage(0);
                break;
            }
            int[] offset = directionOffsets[index];
            if (findGridEntry(offset[0] + tileX, offset[1] + tileY) != null) {
                sendHold();
                break;
            }
            index++;
        }
    }

    /**
     * Type 0 carries server text; any other type reads nothing more and shows a fixed success
     * text.
     */
    private void showResultMessage(PacketReader packet) {
        byte type = packet.readByte();
        showTip(type, type == 0 ? packet.readString() : "学习成功！");
    }

    /**
     * Does nothing when gridCount is 0; otherwise lists the first gridCount labels in a menu at
     * the screen origin and enters state 27.
     */
    private void openMenuList() {
        if (gridCount != 0) {
            gameState = 27;
            String[] labels = new String[gridCount];
            for (int index = 0; index < gridCount; index++) {
                labels[index] = gridEntries[index].name;
            }
            MenuPanel.getInstance().showMenu(0, 0, labels, true);
            return;
        }
    }

    /**
     * Type 0 carries server text; other types show an empty message without reading more.
     */
    private void showDialogMessage(PacketReader packet) {
        byte type = packet.readByte();
        showMessage2(type, type == 0 ? packet.readString() : "");
    }

    /**
     * Takes the first neighbour cell holding an entity that is of kind 3, or any entity while
     * autoPathPending is set. It then clears autoPathPending, sends save data, marks pickupPending
     * and records the ring of cells around that entity.
     */
    private void findPathTarget() {
        int index = 0;
        while (index < directionOffsets.length) {
            GridEntry gridEntry = findGridEntry(player.tileX + directionOffsets[index][0], player.tileY + directionOffsets[index][1]);
            // Skips empty cells, and skips other kinds unless a tap-started auto path is pending.
            if (gridEntry == null || gridEntry.kind != 3 && !autoPathPending) {
                index++;
                continue;
            }
            autoPathPending = false;
            sendHold();
            pickupPending = true;
            // Remember the cells around the target; the flag clears once the player leaves them
            int[] dims = {directionOffsets.length, 2};
            // Builds an int[n][2] array, with n the number of direction offsets.
            monsterCells = (int[][]) Array.newInstance(int.class, dims);
            for (int j = 0; j < directionOffsets.length; j++) {
                // E.g. a target at cell (7, 3) with offset (-1, 0) records (6, 3).
                monsterCells[j][0] = gridEntry.tileX + directionOffsets[j][0];
                monsterCells[j][1] = gridEntry.tileY + directionOffsets[j][1];
            }
            break;
        }
    }

    /**
     * A 0 byte is followed by text to show; any other value only sets battleFlag.
     */
    private void handleTargetFlag(PacketReader packet) {
        if (packet.readByte() == 0) {
            addText(packet.readString());
        } else {
            battleFlag = true;
        }
    }

    // True when a held key or the matching swipe covers one of the given flags
    private boolean checkInputFlag(int flags) {
        // The key part needs both a matching bit in lastKeys and isInputReady; the swipe parts map
        // 0x1000 up, 0x2000 left, 0x4000 right and 0x8000 down. E.g. flags 0x4000 match on a held
        // right key or a right swipe.
        return ((connection.lastKeys & flags) != 0 && connection.isInputReady() ? 1 : 0) != 0 || (flags & 0x2000) != 0 && isSwipeLeft() || (flags & 0x4000) != 0 && isSwipeRight()
                || (flags & 0x1000) != 0 && isSwipeUp() || (0x8000 & flags) != 0 && isSwipeDown();
    }

    /**
     * Called once per frame. While a battle exists, the frame in which it finishes only cleans up
     * and returns. A running battle lets the rest of the frame run only when its code is 1, the
     * player is auto-moving and a route reply is awaited.
     */
    private void updateFrame() {
        int index = 0;
        // The dialog pendingAction says is open takes the input until it is answered: 1 a message;
        // 2 the main-task reminder (the next one waits its delay); 3 confirmQuit's question, whose
        // option 0 quits as the quit prompt does and option 1 shows the day's to-do list.
        if (pendingAction > 0) {
            Choice answer = DialogPanel.getInstance().handleEvent(connection.eventCode);
            if (answer.type == 2 || answer.type == 1) {
                if (pendingAction == 2) {
                    reconnecting = false;
                    autoPathStartTime = System.currentTimeMillis();
                    // 马上去 walks to the main task's first target, as the task panel's 自动寻路 does
                    Task task = player.getCurrentTask();
                    if (answer.type == 2 && task != null && task.getItemCount() > 0) {
                        moveToTarget(task.getFirstCount(0), task.getSecondCount(0), task.getThirdCount(0));
                        if (player.getActiveDialog() != null) {
                            routeToMission(task.getFirstCount(0), task.getSecondCount(0), task.getThirdCount(0));
                        }
                    }
                } else if (pendingAction == 3 && answer.type == 2) {
                    if (answer.value == 0) {
                        connection.stopGame();
                    } else {
                        openHelpPanel();
                    }
                }
                pendingAction = 0;
            }
            return;
        }
        if (battle != null) {
            if (battle.isFinished()) {
                // Offers the exit prompt once, guarded by dirty, when the battle ended with code 2
                // and the player has at least 20 coins.
                if (battle.code == 2 && !dirty && getPlayer().gold >= 20) {
                    Tools.debugLog("prompt go exittip ");
                    sendPetCommand(2);
                    dirty = true;
                }
                battle = null;
                if (auctionScreen != null) {
                    gameState = 35;
                    sendSetOption(1);
                }
            }
            if (battle == null || battle.code != 1 || !player.isAutoMoving || !awaitingReply) {
                return;
            }
        }
        // With chat open and buState -1 the dialog consumes the event; code 2 with value 0 sets
        // buState to 0, any other value closes chat, clears player.flags[2] and sends byte 9.
        if (chatVisible && buState == -1) {
            Choice result = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
            if (result.code == 2) {
                if (result.value == 0) {
                    if (chatVisible) {
                        buState = 0;
                    }
                } else {
                    chatVisible = false;
                    player.flags[2] = false;
                    sendByteInt((byte) 9, 0);
                }
            }
        } else if (mapView.mapId == 332) {
            // On map 332 the team button or flag 65536 sends command 12 for the first non-null
            // entity in the grid.
            if (checkTeamButton() || hasFlag(65536)) {
                for (; index < gridCount; index++) {
                    if (gridEntries[index] != null) {
                        sendCommand12(gridEntries[index].id);
                        break;
                    }
                }
            }
            if (mailPanel.isActive() && checkButtonAreaG()) {
                startDataLoad();
            }
        } else {
            if (awaitingReply) {
                // Waits while the player still has an event pending; stepAlongRoute runs only
                // while mapView reports busy.
                if (player.hasPendingEvent()) {
                    return;
                }
                if (mapView.mapId == targetX && player.tileX == savedX && player.tileY == savedY) {
                    awaitingReply = false;
                    mapView.remaining = 0;
                } else if (mapView.isBusy()) {
                    stepAlongRoute();
                }
            }
            // Auto-pickup scans neighbours only when no pickup and no route reply are outstanding.
            if (getPlayer().hasGuide && !pickupPending && !awaitingReply) {
                findPathTarget();
            }
            // Finishes a tap on an entity: once the map is ready, command 12 goes to the entity
            // still found at the remembered cell (cursorRow, cursorColumn).
            if (autoPathPending && mapView.isReady() && !awaitingReply) {
                autoPathPending = false;
                GridEntry gridEntry = findGridEntry(cursorRow, cursorColumn);
                if (gridEntry != null) {
                    sendCommand12(gridEntry.id);
                }
            }
            // interactLocked makes the route to the start mission happen once.
            if (!interactLocked && getPlayer().hasAutoTarget && getPlayer().startPos != null) {
                routeToMission(getPlayer().startMissionId, getPlayer().startPos[0], getPlayer().startPos[1]);
                interactLocked = true;
            }
            // dropPending makes the HP timer check run once.
            if (!dropPending) {
                dropPending = true;
                sendByteInt((byte) 26, AutoSettingPanel.playerHpLimit);
            }
            if (player.getCurrentTask() != null) {
                if (awaitingReply) {
                    // While routing, the reminder timer restarts when the two arrays stop
                    // comparing equal and dirty2 is not yet set.
                    if (!friendIds.equals(colCounts) && !dirty2) {
                        dirty2 = true;
                        autoPathStartTime = System.currentTimeMillis();
                        Tools.debugLog("--------------------------------------");
                    } else if (friendIds.equals(colCounts)) {
                        dirty2 = false;
                    }
                }
                // Shows the main-task reminder when enough time has passed since
                // autoPathStartTime; e.g. the first reminder waits retryDelays[0], then
                // autoPathStep becomes 1. Setting reconnecting and pendingAction also blocks this
                // branch while they stay set.
                if (!reconnecting && autoPathStep < 3 && pendingAction != 2 && System.currentTimeMillis() - autoPathStartTime > retryDelays[autoPathStep] && ecHandler == null) {
                    reconnecting = true;
                    dirty2 = false;
                    autoPathStep++;
                    pendingAction = 2;
                    // its targets, for 马上去, asked as the task panel asks them
                    if (!player.getCurrentTask().isDone()) {
                        sendMoveTo(player.getCurrentTask().getId());
                    }
                    String message = "你当前还有主线任务[c1]" + player.getCurrentTask().getName()
                            + "[c0]未完成，完成主线任务可获得[c3]丰厚的金钱和经验奖励，[c0]是否立即进行？";
                    DialogPanel.getInstance().showOptionsWithLabels("提示", null, new String[]{"马上去", "再等等"}, message, null);
                }
            }
            // HUD touch, flag and direction handling only runs when canOpenMenu returns false.
            if (!canOpenMenu()) {
                if (mailPanel.isActive() && checkButtonAreaG()) {
                    setFlags(1024);
                }
                if (player.isLeftButtonEnabled() && isInRange(boxWidth + panelBaseX, mapHudY + npcCount, buttonWidth, buttonHeight, false)) {
                    showInventory();
                }
                if (player.isRightButtonEnabled() && isInRange(altHudX + panelBaseX, altHudY + npcCount, buttonWidth, buttonHeight, false)) {
                    enterDataState();
                    arenaView.setPointMode(0);
                }
                if (checkButtonAreaR()) {
                    enterSkillState();
                }
                if (checkButtonAreaE()) {
                    sendCancel();
                }
                if (checkButtonAreaH()) {
                    sendQueryActivity(0);
                }
                if (checkButtonAreaA()) {
                    showInventory();
                }
                if (isBottomLeftTouched()) {
                    enterDataState();
                }
                if (isBottomTouched()) {
                    openWorldMap();
                }
                // Checks the footer arrow each frame and toggles the footer height when it is
                // touched.
                updateFootPic();
                if (checkButtonAreaR()) {
                    enterSkillState();
                }
                // The arena button is only active from level 25.
                if (getPlayer().level >= 25 && checkButtonAreaM()) {
                    Tools.debugLog("touched arena 2---" + getPlayer().level);
                    sendSetOption(1);
                }
                // Toggles mail mode: on selects channel option 0, menu mode 3 and sends 82 with 3;
                // off reverses each step. fullStateFlagB latches so the toggle does not repeat
                // while it stays true.
                if (isMailAvailable() && (checkButtonAreaN() || hasFlag(512)) && !fullStateFlagB) {
                    active = !active;
                    if (active) {
                        switchChannel(6, 0);
                        MainCanvas.menuMode = 3;
                        sendByteInt((byte) 82, 3);
                        tickCounter = -1;
                    } else {
                        switchChannel(6, 1);
                        MainCanvas.menuMode = 0;
                        sendByteInt((byte) 82, 0);
                        tickCounter = 50;
                    }
                    fullStateFlagB = true;
                }
                // mapType 0 loads player data; mapType 1 needs at least one free bag slot before
                // the daily chest is set.
                if ((hasFlag(512) || checkButtonAreaL()) && player.loadReady) {
                    if (mapType == 0) {
                        loadPlayerData();
                    } else if (mapType == 1) {
                        if (getPlayer().isBagFull()) {
                            showDialog("背包已满，请至少空出一格背包");
                        } else {
                            setDailyChest();
                        }
                    }
                }
                // Only when scrollOffset2 is 0 the first touched quick slot fires; e.g. on page 1
                // slot 2 passes arena value 7.
                int slotBase = bagPage2 * 5;
                if (skillBarOffset == 0) {
                    for (int slot = 0; slot < 5; slot++) {
                        if (isInRange(slotPositions[slot][0], slotPositions[slot][1], 50, 50, false)) {
                            handleMenuAction(getArenaValue(slot + slotBase));
                            break;
                        }
                    }
                }
                // The scroll button only advances scrollState from 0 to 1 or from 3 to 2; other
                // states ignore it.
                if (scrollState == 0 && isInRange(clientVersion, footerHeight, buttonWidth, buttonHeight, false)) {
                    scrollState = 1;
                } else if (scrollState == 3 && isInRange(clientVersion, footerHeight, buttonWidth, buttonHeight, false)) {
                    scrollState = 2;
                }
                // Directions are tested in the order up, left, right, down, each by flag bit,
                // swipe or swipe check; the first one matched is handled in its else branch. Only
                // when none match do the innermost branches handle buttons and screen taps.
                if (!isFlagEnabled(4096, true) && !isSwipeUp() && !checkSwipeUp()) {
                    if (!isFlagEnabled(8192, true) && !isSwipeLeft() && !checkSwipeLeft()) {
                        if (!isFlagEnabled(16384, true) && !isSwipeRight() && !checkSwipeRight()) {
                            if (!isFlagEnabled(32768, true) && !isSwipeDown() && !checkSwipeDown()) {
                                // Neither flag 131072 nor the pointer button is active, so the
                                // quit flag, team button, help button and taps are checked next.
                                if (!hasFlag(131072) && !isInRange(pointerX + panelBaseX, CODE_BANG + npcCount, buttonWidth, buttonHeight, false)) {
                                    // Flag 262144 requests quit: without fadeOutBlue or hasBr,
                                    // level 20 and above confirms directly and lower levels get a
                                    // chat prompt; otherwise it cancels.
                                    if (hasFlag(262144)) {
                                        if (!MainCanvas.fadeOutBlue && !MainCanvas.hasBr) {
                                            if (getPlayer().level >= 20) {
                                                confirmQuit();
                                            } else {
                                                showChat(7, 0, "是否退出游戏?");
                                            }
                                        } else {
                                            sendCancel();
                                        }
                                    } else if (!checkTeamButton() && !hasFlag(65536)) {
                                        // Neither flag 1 nor the help button is active, so the
                                        // flag, auto-seek and screen-tap branches are checked; the
                                        // help button itself flips bagPage2 in the else branch.
                                        if (!hasFlag(1) && !isInRange(bottomBarY + panelBaseX, btnHelpX + npcCount, buttonWidth, buttonHeight, false)) {
                                            if (hasFlag(2)) {
                                                handleMenuAction(1);
                                            } else if (hasFlag(1024)) {
                                                startDataLoad();
                                            } else if (hasFlag(2048)) {
                                                enterSkillState();
                                            } else if (autoSeekOn && player.flags[6]) {
                                                if (mapView.mapId == 1) {
                                                    autoSeekOn = false;
                                                    player.flags[6] = false;
                                                    sendByteInt((byte) 25, 0);
                                                } else if (!awaitingReply && !player.hasPendingEvent()) {
                                                    // The next leg waits for the hero's step under way, as the route's steps do: a
                                                    // move made during a step is queued (sendToggle(true) can end a leg mid-step).
                                                    // A player with a chain that is not linked does not
                                                    // patrol.
                                                    if (player.hasChain() && !player.isLinked()) {
                                                        return;
                                                    }
                                                    // Pick two distinct walkable points to walk back and forth between
                                                    if (levelExpTable == null) {
                                                        levelExpTable = new int[4];
                                                        // The first waypoint is the current tile when that
                                                        // is not blocked; random picks add 4, so coordinates
                                                        // start at 4 and the range shrinks by 8 tiles.
                                                        if (!mapView.isBlocked(player.tileX, player.tileY)) {
                                                            levelExpTable[0] = player.tileX;
                                                            levelExpTable[1] = player.tileY;
                                                        } else {
                                                            do {
                                                                levelExpTable[0] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                                levelExpTable[1] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                            } while (mapView.isBlocked(levelExpTable[0], levelExpTable[1]) || !mapView.isWalkable(levelExpTable[0], levelExpTable[1]));
                                                        }
                                                        do {
                                                            levelExpTable[2] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                            levelExpTable[3] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                        } while (mapView.isBlocked(levelExpTable[2], levelExpTable[3]) || !mapView.isWalkable(levelExpTable[2], levelExpTable[3]));
                                                        // Re-rolls the second waypoint until it differs from
                                                        // the first.
                                                        while (levelExpTable[0] == levelExpTable[2] && levelExpTable[1] == levelExpTable[3]) {
                                                            levelExpTable[2] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                            levelExpTable[3] = Tools.nextRandom(mapView.mapSize - 8) + 4;
                                                        }
                                                    }
                                                    if (lastIndex == 0) {
                                                        moveToTarget(mapView.mapId, levelExpTable[2], levelExpTable[3]);
                                                        lastIndex = 1;
                                                    } else if (lastIndex == 1) {
                                                        moveToTarget(mapView.mapId, levelExpTable[0], levelExpTable[1]);
                                                        lastIndex = 0;
                                                    }
                                                }
                                            } else if (isInRange(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, true)) {
                                                // A tap inside the 159x159 area at (0, offsetY * 2 +
                                                // 327) is ignored.
                                                if (isInRange(0, MainCanvas.offsetY * 2 + 327, 159, 159, true)) {
                                                    return;
                                                }
                                                if (!player.isAutoMoving) {
                                                    // getPing() and getSequence() are divided by 32 and
                                                    // added to the camera tile, so they act as pixel
                                                    // offsets; e.g. camera tile x 4 and getPing() 100
                                                    // target tile x 7.
                                                    moveToTarget(mapView.mapId, mapView.getTileX() + getPing() / 32, mapView.getTileY() + getSequence() / 32);
                                                    int startX = mapView.getTileX();
                                                    int endX = getPing() / 32 + startX;
                                                    int startY = mapView.getTileY();
                                                    int endY = getSequence() / 32 + startY;
                                                    // Looks for an entity on the tapped tile, then one
                                                    // and two tiles below it; a hit is remembered for
                                                    // the autoPathPending step on a later frame.
                                                    GridEntry gridEntry = findGridEntry(endX, endY);
                                                    if (gridEntry == null) {
                                                        gridEntry = findGridEntry(endX, endY + 1);
                                                    }
                                                    if (gridEntry == null) {
                                                        gridEntry = findGridEntry(endX, endY + 2);
                                                    }
                                                    if (gridEntry != null) {
                                                        autoPathPending = true;
                                                        cursorRow = gridEntry.tileX;
                                                        cursorColumn = gridEntry.tileY;
                                                    } else {
                                                        autoPathPending = false;
                                                    }
                                                    // Clears the touch and sets pendingTimeout so the
                                                    // same tap is not handled again.
                                                    connection.clearTouch();
                                                    BaseCanvas.pendingTimeout = -1000;
                                                }
                                            }
                                        } else if (bagPage2 == 0) {
                                            bagPage2 = 1;
                                        } else {
                                            bagPage2 = 0;
                                        }
                                    } else {
                                        interactNearby();
                                    }
                                } else {
                                    // Advances the first of brState, buState and bnState that is
                                    // still 0 to 1, only one per press.
                                    onPointerButton();
                                    if (brState == 0) {
                                        brState = 1;
                                    } else if (buState == 0) {
                                        buState = 1;
                                    } else if (bnState == 0) {
                                        bnState = 1;
                                    }
                                }
                            } else if (!player.isAutoMoving) {
                                // Down: held input shows equipment, otherwise the player walks 32
                                // minus player.offsetX pixels down, unless an event is pending.
                                resetDialogFlags();
                                if (player.hasPendingEvent()) {
                                    return;
                                }
                                if (checkInputFlag(32768)) {
                                    showEquipment();
                                } else {
                                    moveDownBy(32 - player.offsetX);
                                }
                            }
                        } else if (!player.isAutoMoving) {
                            // Right: held input moves by stepRange, otherwise the player walks to
                            // the next tile edge, unless an event is pending.
                            resetDialogFlags();
                            if (player.hasPendingEvent()) {
                                return;
                            }
                            if (checkInputFlag(16384)) {
                                moveToSpawn();
                            } else {
                                moveRightBy(32 - player.offsetX);
                            }
                        }
                    } else if (!player.isAutoMoving) {
                        // Left: held input uses the step move, otherwise the player walks to the
                        // next tile edge, unless an event is pending.
                        resetDialogFlags();
                        if (player.hasPendingEvent()) {
                            return;
                        }
                        if (checkInputFlag(8192)) {
                            moveLeftByStep();
                        } else {
                            moveLeftBy(32 - player.offsetX);
                        }
                    }
                } else if (!player.isAutoMoving) {
                    // Up: held input refreshes the hero frame, otherwise the player walks up,
                    // unless an event is pending.
                    resetDialogFlags();
                    if (player.hasPendingEvent()) {
                        return;
                    }
                    if (checkInputFlag(4096)) {
                        refreshHeroFrame();
                    } else {
                        moveUpBy(32 - player.offsetX);
                    }
                }
                if (monsterCells != null && pickupPending) {
                    int matched = 0;
                    // Counts ring cells until the one the player stands on; a count equal to the
                    // ring length means the player is on none of them.
                    for (int k = 0; k < monsterCells.length && (player.tileX != monsterCells[k][0] || player.tileY != monsterCells[k][1]); k++) {
                        matched++;
                    }
                    if (matched >= monsterCells.length) {
                        pickupPending = false;
                        for (; index < monsterCells.length; index++) {
                            monsterCells[index] = null;
                        }
                        monsterCells = null;
                        return;
                    }
                    return;
                }
            }
        }
    }

    // Walks the player up by a pixel distance, stopping at blocked tiles or triggers
    private void moveUpBy(int distance) {
        // Works in pixels, starting at the top of the current tile and stepping 32 up until the
        // target. cellOffset goes negative on entering a tile above. A blocked or occupied tile
        // sends 81 and stops at the last free tile; a trigger tile sends its slot choice and stops
        // inside it. E.g. tileY 5, offsetY 0, distance 32 enters tile 4: free moves 32 and reports
        // 1 tile, blocked moves 0.
        player.direction = 2;
        int pending = 0;
        int posY = player.tileY * 32;
        int startPos = posY + player.offsetY;
        int targetPos = startPos - distance;
        int delta;
        while (true) {
            // Clamps the last step so posY lands exactly on targetPos.
            if (posY < targetPos) {
                posY = targetPos;
            }
            int cellOffset = posY / 32 - player.tileY;
            if (cellOffset < 0 && (isOccupied(player.tileX, player.tileY + cellOffset) || !mapView.isWalkable(player.tileX, player.tileY + cellOffset))) {
                sendCodeEightyOne(2);
                delta = startPos - (player.tileY + cellOffset + 1) * 32;
                break;
            }
            if (cellOffset < 0) {
                pending = -cellOffset;
                SlotEntry entry = findEffect(player.tileX, player.tileY + cellOffset);
                if (entry != null) {
                    sendSlotChoice(entry.slotIndex);
                    delta = startPos - (player.tileY + cellOffset) * 32;
                    break;
                }
            }
            if (posY == targetPos) {
                delta = startPos - posY;
                break;
            }
            posY -= 32;
        }
        if (pending != 0) {
            // Reports how many tiles were entered, with direction 2.
            sendCommandPacket(2, pending);
        }
        if (delta != 0) {
            player.moveStep(2, delta);
        }
    }

    private void handleGridEntryUpdate(PacketReader packet) {
        // Reads an int id and a state byte; both are always read, and an unknown id is ignored.
        int id = packet.readInt();
        byte value = packet.readByte();
        GridEntry entry = findNpc(id);
        if (entry != null) {
            entry.setState(value);
        }
    }

    // Walks the player down by a pixel distance, stopping at blocked tiles or triggers
    private void moveDownBy(int distance) {
        // Mirrors moveUpBy downward: posY starts at the tile top and steps 32 down. When it passes
        // the target while still in the target's tile, the partial move is returned directly. E.g.
        // tileY 5, offsetY 0, distance 32 enters tile 6 and moves 32, or 0 if tile 6 is blocked.
        player.direction = 8;
        int pending = 0;
        int posY = player.tileY * 32;
        int startPos = posY + player.offsetY;
        int targetPos = startPos + distance;
        int delta;
        while (true) {
            if (posY > targetPos) {
                if (posY / 32 == targetPos / 32) {
                    delta = targetPos - startPos;
                    break;
                }
                posY = targetPos;
            }
            int cellOffset = posY / 32 - player.tileY;
            if (cellOffset > 0 && (isOccupied(player.tileX, player.tileY + cellOffset) || !mapView.isWalkable(player.tileX, player.tileY + cellOffset))) {
                sendCodeEightyOne(8);
                // Stops at the top of the tile before the blocked one, relative to the start
                // pixel.
                delta = (player.tileY + cellOffset - 1) * 32 - startPos;
                break;
            }
            if (cellOffset > 0) {
                SlotEntry entry = findEffect(player.tileX, player.tileY + cellOffset);
                if (entry != null) {
                    sendSlotChoice(entry.slotIndex);
                    delta = (player.tileY + cellOffset) * 32 - startPos;
                    pending = cellOffset;
                    break;
                }
                pending = cellOffset;
            }
            if (posY == targetPos) {
                delta = posY - startPos;
                break;
            }
            posY += 32;
        }
        if (pending != 0) {
            sendCommandPacket(8, pending);
        }
        if (delta != 0) {
            player.moveStep(8, delta);
        }
    }

    private void showAllyInvite(PacketReader packet) {
        // The short is read before the string because the arguments are evaluated left to right,
        // which matches the packet order.
        showChat(10, packet.readShort(),
                "您的盟友" + packet.readString() + "帮派邀请本帮协助防守本周的海外仙境之战。");
    }

    // Toggles the footer position when its arrow is touched
    private boolean updateFootPic() {
        // Lazily loads the footer image and starts with footerY at its height.
        if (bagImage == null) {
            bagImage = Tools.loadImageOrLog("/res/pic/foot05.png");
            footerY = bagImage.getHeight();
        }
        if (footerY == bagImage.getHeight()) {
            // A tap on the arrow area, at x screenWidth - 126 and widened by 20 pixels, switches
            // footerY between the image height and Tools.rowSize; botArrowImage must be loaded.
            if (isInRange(MainCanvas.screenWidth - 66 - 60, footerY - botArrowImage.getHeight(), botArrowImage.getWidth() + 20, botArrowImage.getHeight(), false)) {
                footerY = Tools.rowSize;
            }
        } else if (isInRange(MainCanvas.screenWidth - 66 - 60, footerY - botArrowImage.getHeight(), botArrowImage.getWidth() + 20, botArrowImage.getHeight(), false)) {
            footerY = bagImage.getHeight();
        }
        return false;
    }

    // Walks the player left by a pixel distance, stopping at blocked tiles or triggers
    private void moveLeftBy(int distance) {
        // Mirrors moveUpBy along x: posX steps 32 left from the tile's left edge, cellOffset goes
        // negative in tiles to the left, and blocked, occupied or trigger tiles end the walk.
        player.direction = 4;
        int pending = 0;
        int posX = player.tileX * 32;
        int startPos = posX + player.offsetX;
        int targetPos = startPos - distance;
        if (targetPos / 32 - player.tileX < -1) {

        }
        int delta;
        while (true) {
            if (posX < targetPos) {
                posX = targetPos;
            }
            int cellOffset = posX / 32 - player.tileX;
            if (cellOffset < 0 && (isOccupied(player.tileX + cellOffset, player.tileY) || !mapView.isWalkable(player.tileX + cellOffset, player.tileY))) {
                sendCodeEightyOne(4);
                delta = startPos - (player.tileX + cellOffset + 1) * 32;
                break;
            }
            if (cellOffset < 0) {
                pending = -cellOffset;
                SlotEntry entry = findEffect(player.tileX + cellOffset, player.tileY);
                if (entry != null) {
                    sendSlotChoice(entry.slotIndex);
                    delta = startPos - (player.tileX + cellOffset) * 32;
                    break;
                }
            }
            if (posX == targetPos) {
                delta = startPos - posX;
                break;
            }
            posX -= 32;
        }
        if (pending != 0) {
            sendCommandPacket(4, pending);
        }
        if (delta != 0) {
            player.moveStep(4, delta);
        }
    }

    private void openPanelByType(PacketReader packet) {
        // Types 1 to 3 start a popup, item popup or coin sprite; other values are ignored.
        switch (packet.readByte()) {
            case 1:
                Popup.startTimer();
                break;
            case 2:
                ItemPopup.start();
                break;
            case 3:
                CoinSprite.start();
                break;
            default:
                break;
        }
    }

    private boolean isBottomTouched() {
        // Needs bagImage to be non-null, since its size defines the touch area at the right edge.
        return isInRange(MainCanvas.screenWidth - 66, 0, bagImage.getWidth(), bagImage.getHeight() - 20, false);
    }

    // Walks the player right by a pixel distance, stopping at blocked tiles or triggers
    private void moveRightBy(int distance) {
        // Mirrors moveDownBy along x: posX steps 32 right from the tile's left edge. Blocked or
        // occupied tiles send 81 with direction 6, and trigger tiles stop the walk inside
        // themselves.
        player.direction = 6;
        int pending = 0;
        int posX = player.tileX * 32;
        int startPos = posX + player.offsetX;
        int targetPos = startPos + distance;
        int delta;
        while (true) {
            if (posX > targetPos) {
                if (posX / 32 == targetPos / 32) {
                    delta = targetPos - startPos;
                    break;
                }
                posX = targetPos;
            }
            int cellOffset = posX / 32 - player.tileX;
            if (cellOffset > 0 && (isOccupied(player.tileX + cellOffset, player.tileY) || !mapView.isWalkable(player.tileX + cellOffset, player.tileY))) {
                sendCodeEightyOne(6);
                delta = (player.tileX + cellOffset - 1) * 32 - startPos;
                break;
            }
            if (cellOffset > 0) {
                SlotEntry entry = findEffect(player.tileX + cellOffset, player.tileY);
                if (entry != null) {
                    sendSlotChoice(entry.slotIndex);
                    delta = (player.tileX + cellOffset) * 32 - startPos;
                    pending = cellOffset;
                    break;
                }
                pending = cellOffset;
            }
            if (posX == targetPos) {
                delta = posX - startPos;
                break;
            }
            posX += 32;
        }
        if (pending != 0) {
            sendCommandPacket(6, pending);
        }
        if (delta != 0) {
            player.moveStep(6, delta);
        }
    }

    private void dispatchDialog(PacketReader packet) {
        // Hands the whole packet to Camera.readState without reading anything here.
        Camera.readState(packet);
    }

    private boolean isBottomLeftTouched() {
        // Layout 0 uses a 119x60 area at (0, 58), layout 1 an 85x43 area at (0, 43); any other
        // layout never reports a touch.
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            touched = isInRange(0, 58, 119, 60, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRange(0, 43, 85, 43, false);
        }
        return touched;
    }

    /*
     * Decodes server packets into player, entity, NPC, trade and chat state, and drives local hero
     * movement and number drawing. Each handle method reads its fields from a PacketReader in the
     * exact order the server writes them, so reordering any read shifts every later field. The
     * handlers share the static player, the PlayerManager singleton and the panel fields, and they
     * switch screens by assigning gameState. Movement works in 32-pixel tiles: stepAlongRoute consumes
     * the Camera route a few pixels per call, while NPC moves use a position of tile*16+offset.
     */

	private void handleTradeMessage(PacketReader reader) {
// 交易消息
		byte tradeType = reader.readByte(); // 交易消息类型
		if (tradeType == 1) {
// 请求
			int reqId = reader.readInt(); // 触发请求玩家ID
			String reqName = reader.readString();
			byte flags = reader.readByte();
			byte reqLevel = reader.readByte(); // 玩家等级
			// Flag 0 labels the requester as a player, any other value as official.
			if (flags == 0) {
// 玩家
				showChat(1, reqId, "【[c1]玩家[c0]】" + "【" + reqName + "," + reqLevel + "级】" + "请求和你交易?");
			} else {
// 官方
				showChat(1, reqId, "【[c1]官方[c0]】" + "【" + reqName + "," + reqLevel + "级】" + "请求和你交易?");
			}
		} else if (tradeType != 2) {
			if (tradeType == 3) {
// 取消
				addText("对方取消交易");
				tradeWindow = null;
				resetState2();
			} else if (tradeType == 4) {
				// The payload lists both traders; the first id that is not the local player opens
				// the trade window and the loop stops.
				for (int loop = 0; loop < 2; loop++) {
					int playerId = reader.readInt();
					String junk = reader.readString();
					if (playerId != player.playerId) {
						openDialog(playerId, junk);
						break;
					}
				}
				if (reader.readByte() == 1) {
					return;
				}
			} else if (tradeType == 5) {
				// Sub-byte 0 carries one item slot, anything else carries the money offer.
				if (reader.readByte() == 0) {
					byte status = reader.readByte();
					byte format = reader.readByte();
					byte grid = reader.readByte();
					byte slot = reader.readByte();
					short itemCount = reader.readShort(); // 数量
					if (tradeWindow != null) {
						tradeWindow.setItem(status, format, grid, itemCount, slot);
					}
				} else {
					int money = reader.readInt();
					if (tradeWindow != null) {
						tradeWindow.setMoney(money);
					}
				}
			} else if (tradeType == 6) {
				if (tradeWindow != null) {
					tradeWindow.confirm();
				}
			} else if (tradeType == 7) {
				byte result = reader.readByte();
				// The window is closed and state reset whether or not the result was 1; only the
				// success text depends on it.
				if (result == 1) {
					addText("交易成功");
				}
				tradeWindow = null;
				resetState2();
			}
		}
	}

	private void handleStatUpdate(PacketReader reader) {
// 属性更新
		byte actionType = reader.readByte();
		int statType = reader.readByte(); // 属性类型
		int statValue = reader.readInt(); // 属性值
		switch (statType) {
		case 1:
			player.setSpeed(statValue);
			break;
		case 2:
			player.exp = statValue;
			break;
		case 3:
			player.maxExp = statValue;
			break;
		case 4:
			player.setAttack(statValue);
			break;
		case 5:
			player.setHitRate(statValue);
			break;
		case 6:
			player.setOuterPower(statValue);
			break;
		case 7:
			player.setInnerPower(statValue);
			break;
		case 8:
			if (actionType == 1) {
				player.setLevel(statValue);
				enterGame();
			}
			break;
		case 9:
			player.setMinAttack(statValue);
			break;
		case 10:
			player.setMaxAttack(statValue);
			break;
		case 11:
			player.setMinInnerAttack(statValue);
			break;
		case 12:
			player.setMaxInnerAttack(statValue);
			break;
		case 13:
			player.setCritical(statValue);
			break;
		case 14:
			player.setPhysicalDefense(statValue);
			break;
		case 15:
			player.setInnerDefense(statValue);
			break;
		case 16:
			player.setElementAttack(1, statValue);
			break;
		case 17:
			player.setElementAttack(2, statValue);
			break;
		case 18:
			player.setElementAttack(3, statValue);
			break;
		case 19:
			player.setElementAttack(4, statValue);
			break;
		case 20:
			player.setElementAttack(5, statValue);
			break;
		case 21:
			player.setElementResistance(1, statValue);
			break;
		case 22:
			player.setElementResistance(2, statValue);
			break;
		case 23:
			player.setElementResistance(3, statValue);
			break;
		case 24:
			player.setElementResistance(4, statValue);
			break;
		case 25:
			player.setElementResistance(5, statValue);
			break;
		case 26:
			player.setHp(statValue);
			break;
		case 27:
			player.setLife(statValue);
			break;
		case 28:
			player.setMaxHp(statValue);
			break;
		case 29:
			player.setMp(statValue);
			break;
		case 30:
			player.setMaxMp(statValue);
			break;
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
			PlayerData data = player;
			// Stats 33 to 38 become skill indexes 0 to 5, so 35 writes skill point 2.
			statType -= 33;
			data.setSkillPoint(statType, statValue);
			break;
		case 39:
			player.setHealing(statValue);
			break;
		case 40:
			player.setBankMoney(statValue);
			break;
		case 41:
			player.setExtraPoints(statValue);
			break;
		case 42:
			player.setExtraValue(statValue);
			break;
		case 43:
			player.setDeathProtection(statValue);
			break;
		case 44:
			player.updateMoney(statValue);
			break;
		case 45:
			// 切换时清除对应的服务时间
			switch (statValue) {
			case 0:
				player.setServiceTime(0, 0);
				player.setServiceMode(statValue);
				break;
			case 1:
				player.setBankServiceTime(0, 0);
				player.setServiceMode(statValue);
				break;
			case 2:
				player.setPetServiceTime(0, 0);
				player.setServiceMode(statValue);
				break;
			default:
				player.setServiceMode(statValue);
			}
			break;
		case 46:
			player.setServiceMode(statValue);
			break;
		case 47:
// Get new Chest
			player.chestTime = statValue;
			// The local receive time is stored beside the value so the countdown can later be
			// measured from this moment.
			player.chestTimeReceived = System.currentTimeMillis();
			Tools.debugLog("ge,Get new Chest time:" + statValue);
			break;
		case 48:
			player.setLabel(statValue == 0 ? null : "");
			break;
		case 49:
			player.controlMode = (byte) statValue;
			// updateMoney(0) runs after the control mode changes.
			player.updateMoney(0);
			break;
		}
	}

	private void handleServiceToggle(PacketReader reader) {
// 服务时间开关
		byte family = reader.readByte();
		byte serviceType = reader.readByte(); // 服务类型
		// The server sends an absolute end time in seconds; subtracting local seconds gives the
		// time left, so an end of now+1000 yields 1000.
		int endTime = reader.readInt() - (int) (System.currentTimeMillis() / 1000l); // 剩余秒数
		switch (family) {
		case 1:
			player.setServiceTime(serviceType, endTime);
			break;
		case 2:
			player.setBankServiceTime(serviceType, endTime);
			// The tip is shown only when that panel is open; the service time is stored either
			// way.
			if (battleTask != null) {
				battleTask.showTip("开启成功,请找钱庄老板查看。");
			}
			break;
		case 3:
			player.setPetServiceTime(serviceType, endTime);
			if (battleTask != null) {
				battleTask.showTip("开启成功,请找宠物仙子查看。");
			}
			break;
		default:
			break;
		}
	}

	private void handleDuelRequest(PacketReader reader) {
// 切磋请求
		if (reader.readByte() == 1) {
			int partnerId = reader.readInt();
			String partner = reader.readString();
			showChat(2, partnerId, partner + "要求和你切磋,是否同意?");
		}
	}

	private void handleSystemMessage(PacketReader reader) {
// 系统消息
		addText(reader.readString());
	}

	private void handlePkRequest(PacketReader reader) {
// PK请求
		int attackerId = reader.readInt();
		String attackerName = reader.readString();
		showChat(8, attackerId, attackerName + "请求和你PK?");
	}

	private void handleInfoMessage(PacketReader reader) {
// 信息消息
		showChatInput(reader.readString());
	}

	private void handleWarningMessage(PacketReader reader) {
// 警告消息
		String alertMsg = reader.readString();
		addChatLine(alertMsg);
	}

	private void handleChatMessage(PacketReader reader) {
// 聊天消息
		boolean hasFlag = true;
		String chatContent = reader.readString();
		// hasFlag ends true only when the trailing byte is exactly 1.
		if (reader.readByte() != 1) {
			hasFlag = false;
		}
		battleHandler.setLastMessage(chatContent);
		if (MainCanvas.customLoginEnabled) {
			// Chat lines go to channel 6 with sender id -1 and no name.
			battleHandler.addExtendedMessage(6, -1, null, chatContent, false, 0, false, hasFlag);
		} else {
			battleHandler.addMessage(6, -1, null, chatContent, false, hasFlag);
		}
	}

	private void handleEntityList(PacketReader reader) {
// 对象列表
		byte count = reader.readByte(); // 对象数量
		// count is a signed byte, so at most 127 entries are processed.
		for (int i = 0; i < count; i++) {
// 一个对象
			int playerId = reader.readInt(); // 对象ID
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			byte followers;
			boolean hasFollowers;
			// Despite its name, true means a follower count and follower ids come next.
			boolean streamEnded = reader.readByte() == 1; // 是否还有子对象
			if (streamEnded) {
				followers = reader.readByte(); // 子对象数量
				hasFollowers = true;
			} else {
				hasFollowers = false;
				followers = 0;
			}
// 添加到管理器
			if (PlayerManager.getInstance(this).isFull(followers + 1)) {
// 添加失败
				return;
			}
			PlayerManager.getInstance(this).addPlayer(playerId, x, y, dir);
			if (!hasFollowers) {
// 没有子对象
				continue;
			}
// 有子对象队列
			PlayerEntity parent = PlayerManager.getInstance(this).getPlayer(playerId);
			if (parent == null) {
				return;
			}
			// Members are cleared first so the follower list from this packet replaces any older
			// one.
			parent.clearMembers();
			for (int j = 0; j < followers; j++) {
				int followerId = reader.readInt();
				// A follower that is the local player is added as the real player object instead
				// of a new CharSlot.
				if (followerId == player.getId()) {
					parent.attachTo(player);
				} else {
					CharSlot slot = new CharSlot(this, followerId);
					PlayerManager.getInstance(this).addPlayer(followerId, slot);
					parent.attachTo(slot);
				}
			}
		}
	}

	private void handleEntityMove(PacketReader reader) {
// 角色移动
		int entityId = reader.readInt();
		byte dir = reader.readByte();
		byte distance = reader.readByte();
		// Moves of the local player are ignored here because local movement is driven on the
		// client.
		if (entityId != player.getId()) {
			PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
			if (entity != null) {
				// distance is in tiles and walk takes pixels, so 3 tiles become 96.
				entity.moveStep(dir, distance * 32);
			}
		}
	}

	private void handleEntityAction(PacketReader reader) {
// 角色动作
		byte actionType = reader.readByte(); // 动作类型

		// Action types: 1 clear team, 2 and 7 join a leader, 3 hand over leadership, 4 disband, 5
		// promote inside a team, 6 place a lone entity.
		if (actionType == 1) {
			int entityId = reader.readInt();
			PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
			if (entity != null) {
				entity.clearMembers();
			}
		} else if (actionType == 2) {
			int attackerId = reader.readInt();
			int targetId = reader.readInt();
			PlayerEntity attacker = PlayerManager.getInstance(this).getPlayer(attackerId);
			// Joining only proceeds when the leader exists and can lead and the target exists;
			// otherwise the position bytes stay unread.
			if (attacker == null || !attacker.hasChain()) {
				return;
			}
			PlayerEntity target = PlayerManager.getInstance(this).getPlayer(targetId);
			if (target == null) {
				return;
			}
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			attacker.attachTo(target);
			// The local player's position is not overwritten from the server.
			if (attackerId != player.getId()) {
				attacker.teleport(x, y, dir);
			}
		} else if (actionType == 3) {
			int targetEntityId = reader.readInt();
			int previousId = reader.readInt();
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			PlayerEntity targetEntity = PlayerManager.getInstance(this).getPlayer(previousId);
			PlayerEntity loopEntity = PlayerManager.getInstance(this).getPlayer(targetEntityId);
			if (targetEntity != null) {
				// The old leader is snapped to the sent position and loses its leader flag before
				// leaving its team.
				if (targetEntity.leader) {
					targetEntity.teleport(x, y, dir);
					targetEntity.leader = false;
				}
				if (targetEntity.chain != null) {
					targetEntity.breakChain();
				} else {
					targetEntity.targetId = 0;
				}
			}
			if (loopEntity != null) {
				loopEntity.leader = true;
				loopEntity.targetId = 0;
				if (loopEntity.chain != null) {
					// 把新队长换到队伍首位
					for (int i = 1; i < loopEntity.chain.count; i++) {
						if (loopEntity.playerId == loopEntity.chain.members[i].playerId) {
							PlayerEntity temp = loopEntity.chain.members[0];
							loopEntity.chain.members[0] = loopEntity;
							loopEntity.chain.members[i] = temp;
							break;
						}
					}
				} else {
					loopEntity.clearMembers();
				}
			}
		} else if (actionType == 4) {
			int entityId = reader.readInt();
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
			if (entity != null) {
				if (entityId != player.getId()) {
					entity.teleport(x, y, dir);
				}
				entity.unlinkAll();
			}
			// The local player's follow target is cleared when it is the entity that disbanded.
			if (entityId == player.targetId) {
				player.targetId = 0;
			}
		} else if (actionType == 5) {
			int entityId = reader.readInt();
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y

			PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
			if (entity == null || entity.chain == null) {
				return;
			}
			entity.chain.members[0].leader = false;
			entity.leader = true;
			entity.targetId = 0;
			// The old leader at index 0 is copied into the new leader's former slot, and the new
			// leader then takes index 0.
			for (int loop = 1; loop < entity.chain.count; loop++) {
				if (entity.chain.members[loop].playerId == entity.playerId) {
					entity.chain.members[loop] = entity.chain.members[0];
				}
			}
			entity.chain.members[0] = entity;
			if (entity.playerId == player.playerId) {
				awaitingReply = false;
			}
			entity.teleport(x, y, dir);
		} else if (actionType == 6) {
			int totalCount = reader.readInt();
			int targetId = reader.readInt(); // 对象ID
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			PlayerEntity target = PlayerManager.getInstance(this).getPlayer(targetId);
			if (target == null) {
				return;
			}
			if (target.chain != null) {
				target.breakChain();
			}
			target.setPosition(x, y, dir);
			// The first int of this action is stored as the entity's target id after it is placed.
			target.targetId = totalCount;
		} else if (actionType == 7) {
			int loopCount = reader.readInt();
			int attackerId = reader.readInt();
			byte dir = reader.readByte();
			byte x = reader.readByte();
			byte y = reader.readByte();
			PlayerEntity attacker = PlayerManager.getInstance(this).getPlayer(loopCount);
			if (attacker == null || !attacker.hasChain()) {
				return;
			}
			PlayerEntity target = PlayerManager.getInstance(this).getPlayer(attackerId);
			if (target == null) {
				return;
			}
			attacker.attachTo(target);
			if (loopCount != player.getId()) {
				attacker.teleport(x, y, dir);
			}
		}
	}

	private void handleEntitySpawn(PacketReader reader) {
// 出现对象
		int entityId = reader.readInt();
		// A spawn for the local player is ignored before any further field is read.
		if (entityId == player.getId()) {
			return;
		}
		byte isPresent = reader.readByte(); // 是否在场 1在 0不在
		if (isPresent == 1) { // 在场出现
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			PlayerManager.getInstance(this).addPlayer(entityId, x, y, dir);
			byte flag = reader.readByte(); // 是否包含追随者 0无 1有
			if (flag == 1) {
				PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
				if (entity != null) {
					entity.clearMembers();
					int followerCount = reader.readByte(); // 追随者数量
					for (int i = 0; i < followerCount; i++) {
						int followerId = reader.readInt();
						CharSlot follower = new CharSlot(this, followerId);
						PlayerManager.getInstance(this).addPlayer(followerId, follower);
						entity.attachTo(follower);
					}
				}
			}
		} else {
			// isPresent other than 1 means the entity left, so it is removed.
			PlayerManager.getInstance(this).removePlayer(entityId);
		}
	}

	private void handlePanelPacket(PacketReader reader) {
// 面板
		cancelWait();
		// With index 0 a NearPlayerPanel is only built when none exists and gameState is not 5;
		// otherwise the payload is ignored.
		if (activeIndex == 0) {
			if (gameState != 5) {
				if (rankScreen == null) {
					rankScreen = new NearPlayerPanel(this);
					rankScreen.load(reader);
					rankScreen.setActionType(0);
					gameState = 10;
				}
			}
		} else if (activeIndex == 1) {
			mailPanel.loadPanel(reader);
		} else if (activeIndex == 2) {
			// The BangWindow is reused across packets and reloaded each time.
			if (bangTask == null) {
				bangTask = new BangTask(this);
			}
			bangTask.load(reader);
			gameState = 16;
		}
	}

	private void handleItemNames(PacketReader reader) {
// 物品ID-NAME
		byte totalCount = reader.readByte();
		// The count is a signed byte, so one packet names at most 127 items.
		for (int difId = 0; difId < totalCount; difId++) {
			short itemId = reader.readShort();
			String name = reader.readString();
			player.setItemName(itemId, name);
		}
	}

	private void handleTextPacket(PacketReader reader) {
		String name = reader.readString();
		String phone = reader.readString();
		String qq = reader.readString();
		String url = reader.readString();
		String unused = reader.readString();
		sendStringsRequest(name, phone, qq, url, unused);
	}

	private void handleDialogPacket(PacketReader reader) {
// Open dialog
		sendRequest(reader.readByte(), reader.readString(), reader);
	}

	private void handleItemUpdate2(PacketReader reader) {
// 更新物品属性
		byte updateType = reader.readByte(); // 更新类型
		short itemId = reader.readShort(); // 物品ID
		// Type 0 refreshes, 1 renames, 2 removes; other types consume only the id.
		if (updateType == 0) {
			player.updateItem(itemId);
		} else if (updateType == 1) {
			String location = reader.readString();
			player.setItemName(itemId, location);
		} else if (updateType == 2) {
			player.removeItem(itemId);
		}
	}

	private void handleEquipUpdate(PacketReader reader) {
		byte bagType = reader.readByte();
		byte itemIndex = reader.readByte();
		short weaponId = reader.readShort();
		// An id of 0 means the slot is empty, so no item record follows.
		if (weaponId != 0) {
			Item weapon;
			if (bagType == 0) {
				weapon = player.getBagItem(itemIndex);
			} else {
				weapon = player.getEquipItem(itemIndex);
			}
			if (weapon != null) {
				readPlayerRecord(weapon, reader);
			}
		}
	}

	private void handleChannelMessage(PacketReader reader) {
// 频道消息
		boolean gender = true;
		// The reader is rewound to offset 0 so the channel byte is read from the start of the
		// payload.
		reader.setPosition(0);
		byte channelType = reader.readByte(); // 频道类型
		int fromId = reader.readInt(); // 发送人ID
		String fromName = reader.readString(); // 发送人名称
		String msg = reader.readString(); // 消息内容
		if (MainCanvas.customLoginEnabled) {
			// isVip is true only when the byte is 1; these two extra fields are read only in
			// extended mode.
			boolean isVip = reader.readByte() != 1 ? false : gender;
			byte uId = reader.readByte();
			battleHandler.addExtendedMessage(channelType, fromId, fromName, msg, isVip, uId, false, false);
		} else {
			battleHandler.addMessage(channelType, fromId, fromName, msg, false, false);
		}
		// Channel 5 lines are also copied to the battle screen, and channel 2 lines show as a
		// speech bubble over the sender.
		if (channelType == 5 && battleScreen != null) {
			battleScreen.showUnitChat(fromId, fromName, msg);
		}
		if (channelType == 2) {
			PlayerEntity p = PlayerManager.getInstance(this).getPlayer(fromId);
			if (p != null) {
				p.showChat(msg);
			}
		}
	}

	private void handleModeSet(PacketReader reader) {
// 模式设置
		focusY = reader.readByte();
	}

	private void handleQueryHot(PacketReader reader) {
		Tools.debugLog("<GameEngine>recvQueryHot:");
		// In states 6, 0, 3, 26, 20 and 21 the list opens as a hot list in a new DialogScreen
		// (state 19); anywhere else it opens the mail panel (state 13).
		if (gameState != 6 && gameState != 0 && gameState != 3 && gameState != 26 && gameState != 20 && gameState != 21) {
			Tools.debugLog("ge go mail ----");
			mailPanel.openMail(reader);
			gameState = 13;
		} else {
			dialogScreen = new DialogScreen(this);
			gameState = 19;
			dialogScreen.loadHotList(reader);
		}
	}

	private void checkLoadTimeout() {
// 加载超时检查
		if (!loading) {
			if (hasFlag(262144)) {
				DialogPanel.getInstance().showMessage("加载时间太长, 是否退出?");
				loading = true;
			}
			return;
		}
		Choice currentSelection = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
		// Choice 2 returns to the account connection, choice 1 dismisses the prompt; any other
		// value keeps polling on later calls.
		if (currentSelection.value == 2) {
			loading = false;
			connection.resetToAccountConnect();
		} else if (currentSelection.value == 1) {
			loading = false;
		}
	}

	private void handleShopOpen(PacketReader reader) {
		dialogScreen = null;
		// A fresh DialogScreen replaces any previous one each time a shop opens.
		dialogScreen = new DialogScreen(this);
		gameState = 20;
		dialogScreen.loadShop(reader);
	}

	private void handleTradeOpen(PacketReader reader) {
		dialogScreen = null;
		dialogScreen = new DialogScreen(this);
		gameState = 21;
		dialogScreen.loadTrade(reader);
	}

	private boolean canOpenMenu() {
// 是否可以打开某个菜单
		if (!isFlagEnabled(4096, true) && !hasFlag(4096) && !isSwipeUp() && !checkSwipeUp()) {
			if (!isFlagEnabled(8192, true) && !hasFlag(8192) && !isSwipeLeft() && !checkSwipeLeft()) {
				if (!isFlagEnabled(16384, true) && !hasFlag(16384) && !isSwipeRight() && !checkSwipeRight()) {
					return (isFlagEnabled(32768, true) || hasFlag(32768) || isSwipeDown() || checkSwipeDown())
							&& player.hasChain() && !player.isBusy();
				}
			}
		}
		return player.hasChain() && !player.isBusy();
	}

	private void stepAlongRoute() {
// 角色自动移动到目标
		if (mapView.remaining == 0) {
			int x = -1;
			int y = -1;
			while (!mapView.isEmpty()) {
				// Waypoints sharing the player's row or column are consumed and the last one
				// becomes the leg's end; the first waypoint that shares neither triggers a new
				// path search through walkTo.
				if (mapView.peekX() == player.tileX || mapView.peekY() == player.tileY) {
					x = mapView.peekX();
					y = mapView.peekY();
					mapView.advance();
				} else if (x != -1 && y != -1) {
					break;
				} else {
					moveToTarget(targetX, savedX, savedY);
					return;
				}
			}
			// An empty route with no usable waypoint leaves the hero standing.
			if (x == -1 || y == -1) {
				return;
			}
			if (player.tileX < x) {
				// Distance is counted in pixels minus the sub-tile offset: tileX 3, offsetX 10 and
				// target 5 give 2*32-10 = 54.
				mapView.remaining = (x - player.tileX) * 32 - player.offsetX;
				mapView.direction = 6; // 向右移动
			} else if (player.tileX > x) {
				mapView.remaining = (player.tileX - x) * 32 + player.offsetX;
				mapView.direction = 4; // 向左移动
			} else if (player.tileY > y) {
				mapView.remaining = (player.tileY - y) * 32 + player.offsetY;
				// Direction 2 moves toward smaller tileY and 8 toward larger, matching moveHero.
				mapView.direction = 2;
			} else if (player.tileY < y) {
				mapView.remaining = (y - player.tileY) * 32 - player.offsetY;
				mapView.direction = 8;
			}
		}
		int nextMoveLen;
		// Each call moves at most moveSpeed pixels; with speed 8, the 54-pixel leg takes six steps
		// of 8 and a final step of 6.
		if (mapView.remaining > player.moveSpeed) {
			nextMoveLen = player.moveSpeed;
		} else {
			nextMoveLen = mapView.remaining;
		}
		mapView.remaining -= nextMoveLen;
		refreshView(nextMoveLen);
	}

	private void handleRankOpen(PacketReader reader) {
		dialogScreen = null;
		dialogScreen = new DialogScreen(this);
		gameState = 26;
		dialogScreen.loadRanking(reader);
	}

	private void moveHero() {
// 英雄移动键盘控制
		int newX = 0;
		int newY = -1;
// 当前方向
		int direction = player.direction;
		// Direction 0 or below means the hero is not moving, so nothing is checked.
		if (direction > 0) {
			if (direction == 2) {
//向上移动
				newY = -1;
				newX = 0;
			} else if (direction == 8) {
// 向下移动
				newX = 0;
				newY = 1;
			} else if (direction == 4) {
// 向左移动
				newX = -1;
				newY = 0;
			} else if (direction == 6) {
// 向右移动
				newX = 1;
				newY = 0;
			} else {
				newY = 0;
			}
			player.facing = player.direction;
			// The tile one step ahead is tested, and a monster there makes the client send the
			// direction through sendCodeEightyOne.
			if (isOccupied(player.tileX + newX, newY + player.tileY)) {
				sendCodeEightyOne(player.direction);
			}
		}
	}

	private void handleNpcMove(PacketReader reader) {
// npc移动
		int npcId = reader.readUnsignedShort();
		GridEntry npc = findNpc(npcId);
		if (npc == null) {
			Tools.debugLog("NPC is null");
			return;
		}
		int targetPos = reader.readUnsignedShort(); // 目标坐标
		int movePos = reader.readUnsignedShort(); // 移动坐标
		// Positions count sixteenths of a tile, so 37 becomes tile 2 with offset 5.
		npc.destTile = (byte) (movePos / 16);
		npc.destOffset = (byte) (movePos % 16);
		npc.direction = reader.readByte(); // 移动方向
		// Speed arrives times 100, so 200 becomes 2.0 sixteenths per second.
		npc.speed = reader.readUnsignedShort() / 100.0f; // NPC移动速度
		npc.moveStart = System.currentTimeMillis();
		// Time is distance divided by speed: target 40 from tile 2 offset 3 (35) at speed 2.0
		// gives 500000/200 = 2500 ms.
		if (targetPos > npc.tile * 16 + npc.tileOffset) {
			npc.moveEnd = npc.moveStart + (long) ((targetPos - npc.tile * 16 - npc.tileOffset) * 1000 * 100 / (npc.speed * 100));
			// The animation rate is twice the speed moving forward, zero moving back, and the
			// plain speed when already at the target.
			npc.animRate = npc.speed * 2.0f;
		} else if (targetPos < npc.tile * 16 + npc.tileOffset) {
			npc.moveEnd = npc.moveStart + (long) ((npc.tile * 16 + npc.tileOffset - targetPos) * 1000 * 100 / (npc.speed * 100));
			npc.animRate = 0.0f;
		} else {
			npc.animRate = npc.speed;
		}
	}

	private void refreshHeroFrame() {
//移动主角
		moveUpBy(player.moveSpeed);
	}

	private void handleNpcSpeech(PacketReader reader) {
// 显示NPC聊天内容
		int npcId = reader.readUnsignedShort(); // NPC唯一编号
		GridEntry npc = findNpc(npcId);
		if (npc == null) {
			Tools.debugLog("NPC is null");
			return;
		}
		npc.speech = reader.readString(); // NPC聊天内容
		// Cached line layout is dropped so the new text is laid out from scratch, and the
		// timestamp and scroll restart its display.
		npc.speechLines = null;
		npc.speechCache = null;
		npc.layoutSpeech(npc.speech);
		npc.speechTime = System.currentTimeMillis();
		npc.speechScroll = 0;
	}

	/**
	 * 画数字
	 * 
	 * @param g       画笔
	 * @param mode    对齐模式 1右对齐 2居中
	 * @param centerX 对齐原点x坐标
	 * @param y       左上角y坐标
	 * @param num     数字
	 * @return 图片宽度
	 */
	public static int drawSmallNumber(Graphics g, int mode, int centerX, int y, int num) {
		// Digits are taken from the absolute value by repeated %10 and /10, so 305 is stored as 5,
		// 0, 3 with i = 3.
		int i = 0;
		if (num < 0) {
			int c = 0;
			i = 0;
			c = -num; // 取得绝对值
			while (c > 0) {
				int x = c % 10; // 得出个位数
				digitBuffer[i] = (byte) x; // 从小到大的数字序列
				i++;
				c /= 10;
			}
		} else {
			int c = 0;
			i = 0;
			c = num;
			while (c > 0) {
				int x = c % 10;
				digitBuffer[i] = (byte) x;
				i++;
				c /= 10;
			}
		}
		// Zero produces no digits in the loop, so a single 0 digit is forced here.
		if (num == 0) {
			digitBuffer[0] = 0;
			i = 1;
		}
		if (num < 0) {
			if (mode == 1) {
				// Alignment shifts left by the full width (mode 1) or half of it (mode 2); a
				// negative number adds one more 6-pixel cell.
				centerX -= (i + 1) * 6; // 负数要宽度+1
			} else if (mode == 2) {
				centerX -= (i + 1) * 3;
			}
		} else {
			if (mode == 1) {
				centerX -= i * 6;
			} else if (mode == 2) {
				centerX -= i * 3;
			}
		}
		// Drawing walks the buffer backwards so the most significant digit comes first; each glyph
		// is cut 5x10 from backImage2 at x = digit*5, y = 9.
		for (int k = i - 1; k >= 0; k--) { // 反向显示
			Tools.drawImageClipped(g, backImage2, digitBuffer[k] * 5, 9, 5, 10, centerX, y);
			centerX += 6; // 字宽
		}
		// 305 right-aligned at 100 draws at 82, 88 and 94 and returns 18; the extra cell for a
		// negative sign is not counted in this width.
		return i * 6; // 字宽
	}

    /*
     * Central game controller that keeps process-wide values in static fields and the current screen's
     * panels in instance fields, and moves between screens by setting gameState. Incoming server
     * packets go to recv methods, which read a PacketReader in the order its fields were written and
     * either pass it to a panel or show a text line. Panels are usually created on first use. Touch
     * helpers test fixed screen rectangles chosen by MainCanvas.layoutMode and drive the same
     * navigation as key presses. Startup work is spread over repeated loadResources calls, one step
     * per call counted by loopCount, and ends by entering the player's map once login data has
     * arrived.
     */

    // Takes the oldest entry off the name queue.
    private String popName() {
        if (recvNameCount != 0) {
            String name = nameQueue[0];
            // Shifts each remaining entry one slot toward the front, so a pop costs time in
            // proportion to the queue length. With A, B, C queued it returns A and leaves B, C
            // with size 2.
            for (int index = 0; index < recvNameCount - 1; index++) {
                nameQueue[index] = nameQueue[index + 1];
            }
            // Clears the last slot, which now duplicates its neighbour, so no stale reference
            // stays past the size.
            nameQueue[recvNameCount - 1] = null;
            recvNameCount--;
            return name;
        }
        // An empty queue yields null, so callers must check the result before using it.
        return null;
    }

    /**
     * Handles the nearby-players reply. A leading 0 byte means no one is near, and only a text
     * line is shown. Otherwise a new DialogPanel reads the rest, unless the game is in state 5, in
     * which case the remaining bytes are left unread.
     */
    private void recvNearbyPlayers(PacketReader packet) {
        if (packet.readByte() == 0) {
            addText("\u5468\u56f4\u6ca1\u6709\u4eba...");
        } else if (gameState != 5) {
            // A fresh panel is built for each reply and replaces any earlier dialog.
            bagScreen = new NearPlayerPanel(this);
            gameState = 8;
            bagScreen.load(packet);
        }
    }

    // Takes the oldest entry off the text queue.
    private String popText() {
        if (recvTextCount != 0) {
            String text = recvTexts[0];
            // Same front shift as popName: removing the oldest of n entries moves n-1 references.
            for (int index = 0; index < recvTextCount - 1; index++) {
                recvTexts[index] = recvTexts[index + 1];
            }
            recvTexts[recvTextCount - 1] = null;
            recvTextCount--;
            return text;
        }
        return null;
    }

    /**
     * Dispatches guild replies on their first byte. Most sub-types create guildPanel on first use,
     * let it read the rest of the packet and switch to state 16. Sub-types not listed here are
     * ignored, and their bytes stay unread.
     */
    private void recvGuildPacket(PacketReader packet) {
        byte type = packet.readByte();
        if (type == 2) {
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            guildPanel.readInfo(packet);
            gameState = 16;
        } else if (type == 7) {
            // An invitation carries the inviter's id and then the name. Both go to showChat with
            // mode 6, the name joined in front of the fixed question text.
            int inviterId = packet.readInt();
            String inviterName = packet.readString();
            showChat(6, inviterId, new StringBuilder(String.valueOf(inviterName))
                    .append("\u9080\u8bf7\u4f60\u52a0\u5165\u5e2e\u6d3e?").toString());
        } else if (type == 8) {
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            guildPanel.readApplications(packet);
            gameState = 16;
        } else if (type == 10) {
            cancelWait();
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            guildPanel.readMembers(packet);
            // The same member-list reply serves two pages, and guildListMode, set before the
            // request, decides which one opens.
            if (guildListMode == 1) {
                guildPanel.showPage(6);
                Tools.debugLog("ge , bangpai go type_bang_menberrank");
            } else if (guildListMode == 0) {
                Tools.debugLog("ge , bangpai go type_bang_menberlist");
                guildPanel.showPage(4);
            }
            gameState = 16;
        } else if (type == 12) {
            addText("\u5df2\u7ecf\u9000\u51fa\u5e2e\u6d3e");
            // Leaving the guild clears the player's guild data by passing 0, null, 0, 0 to
            // setGuild.
            player.setGuild(0, null, 0, 0);
        } else if (type == 13) {
            // Create and donate replies start with a status byte. Only 1 passes the rest to the
            // panel and changes state; any other value leaves both untouched.
            if (packet.readByte() == 1) {
                if (guildPanel == null) {
                    guildPanel = new GuildPanel(this);
                }
                guildPanel.readCreateResult(packet);
                gameState = 16;
            }
        } else if (type == 14) {
            if (packet.readByte() == 1) {
                if (guildPanel == null) {
                    guildPanel = new GuildPanel(this);
                }
                guildPanel.readDonateResult(packet);
                gameState = 16;
            }
        } else if (type == 19) {
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            // Log and update replies refresh the panel's data without changing gameState.
            guildPanel.readLog(packet);
        } else if (type == 20) {
            cancelWait();
            if (guildPanel == null) {
                guildPanel = new GuildPanel(this);
            }
            guildPanel.readUpdate(packet);
        } else if (type == 21) {
            // War data is read only while the war screen, state 12, is showing; otherwise the
            // packet is dropped.
            if (gameState == 12) {
                guildWarPanel.readData(packet);
            }
        } else if (type == 22) {
            byte rank = packet.readByte();
            player.setGuildRank(rank);
        }
    }

    /**
     * Per-frame input for the function menu. It picks the menu origin for the current layout,
     * applies any tap on a button, then handles one of up, down, left, right, cancel or confirm,
     * in that priority.
     */
    private void updateFunctionMenu() {
        int top;
        int left;
        if (MainCanvas.layoutMode == 0) {
            // Layout 0 adds the canvas offset when one is set. For example, an offset of (10, 20)
            // gives top 83 and left 284; without an offset they are 63 and 274.
            int offsetX = MainCanvas.isLandscape ? MainCanvas.offsetX : 0;
            top = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 63;
            left = offsetX + 274;
        } else if (MainCanvas.layoutMode == 1) {
            top = 45;
            left = 174;
        } else {
            top = 61;
            left = 274;
        }
        // A second tap on the selected button confirms it.
        boolean confirmed = false;
        // Each button's hit box is 30x16 at origin plus button offset. Tapping a different button
        // only selects it, and tapping the selected one sets confirmed.
        for (int index = 0; index < menuButtons.length; index++) {
            if (isInRange(left + menuButtons[index].x, top + menuButtons[index].y, 30, 16, false)) {
                if (selectedButton != index) {
                    selectedButton = index;
                } else {
                    confirmed = true;
                }
            }
        }
        if (hasFlag(4096) || isUpTouched()) {
            // findNextButton takes a direction code, paired here as 0 up, 2 down, 1 left and 3
            // right. A negative result means no button lies that way, and the current selection is
            // kept.
            int next = findNextButton(selectedButton, 0);
            if (next >= 0) {
                selectedButton = next;
            }
        } else if (hasFlag(32768) || isDownTouched()) {
            int next = findNextButton(selectedButton, 2);
            if (next >= 0) {
                selectedButton = next;
            }
        } else if (hasFlag(8192) || isLeftTouched()) {
            int next = findNextButton(selectedButton, 1);
            if (next >= 0) {
                selectedButton = next;
            }
        } else if (hasFlag(16384) || isRightTouched()) {
            int next = findNextButton(selectedButton, 3);
            if (next >= 0) {
                selectedButton = next;
            }
        } else if (hasFlag(262144)) {
            exitMenu();
        } else if (confirmed || hasFlag(131072) || hasFlag(65536) || isCenterTouched()) {
            // Releases and drops both menu images and leaves the menu before opening the chosen
            // button's action.
            botMsgImage.release();
            botMsgImage2.release();
            botMsgImage = null;
            botMsgImage2 = null;
            exitMenu();
            handleMenuAction(menuButtons[selectedButton].action);
        }
    }

    /**
     * An open charge panel reads the whole reply. Otherwise a status byte decides the message
     * shown as a text line.
     */
    private void recvChargeResult(PacketReader packet) {
        if (chargePanel != null) {
            chargePanel.readResult(packet);
        } else {
            String message;
            if (packet.readByte() == 1) {
                // With SDK payment, the reply also carries an order id, a success byte and a short
                // amount, which are handed to MainMidlet.requestPayment. The message is left empty
                // on this path.
                if (MainCanvas.altWorldMode) {
                    int orderId = packet.readInt();
                    boolean success = packet.readByte() == 1;
                    short amount = packet.readShort();
                    Tools.debugLog(">>> ------" + orderId);
                    MainMidlet.requestPayment(orderId, amount, success);
                    message = "";
                } else {
                    message = "\u5df2\u63d0\u4ea4\uff01\u7a0d\u540e\u60a8\u5c06\u6536\u5230\u5145\u503c\u662f\u5426\u6210\u529f\u7684\u901a\u77e5\u3002";
                }
            } else {
                message = "\u5145\u503c\u5931\u8d25\uff01\u6709\u95ee\u9898\u8bf7\u4e0e\u5ba2\u670d\u8054\u7cfb000-00000000\u3002";
            }
            // addText runs on every non-panel path, including the empty message from the SDK
            // branch.
            addText(message);
        }
    }

    /**
     * Stores a description on an already known item and flags it for rebuilding. Ids with no
     * ItemDef still have their id and text read, so the packet is consumed either way.
     */
    private void recvItemDesc(PacketReader packet) {
        short itemId = packet.readShort();
        String desc = packet.readString();
        ItemDef item = ItemManager.getInstance().getItem(itemId);
        if (item != null) {
            item.description = desc;
            Tools.debugLog("gameEngine recevie item desc, will remake, :" + desc);
            item.needsRebuild = true;
        }
    }

    /**
     * Right-arrow hit area. Layout 0 uses a 78x58 box at x+175 and y+227 plus any offset, and
     * layout 1 a fixed 48x45 box. Any other layout never reports a touch.
     */
    private boolean isRightTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.isLandscape ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 227;
            touched = isInRange(x + 175, y, 78, 58, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRange(119, 156, 48, 45, false);
        }
        return touched;
    }

    private void recvNotice(PacketReader packet) {
        showDialog(packet.readString());
    }

    /**
     * Left-arrow hit area, mirroring the right one at x+30 and y+228 in layout 0. Other layouts
     * besides 0 and 1 return false.
     */
    private boolean isLeftTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.isLandscape ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 228;
            touched = isInRange(x + 30, y, 78, 58, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRange(12, 156, 48, 45, false);
        }
        return touched;
    }

    /**
     * Passes everything after the first six characters of the string to runCommand. The string
     * must have at least six characters, or substring throws StringIndexOutOfBoundsException.
     */
    private void recvCommand(PacketReader packet) {
        addChatLine(packet.readString().substring(6));
    }

    /**
     * Down-arrow hit area: a tall 55x78 box below the centre in layout 0, and 45x48 at (67, 207)
     * in layout 1.
     */
    private boolean isDownTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.isLandscape ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 290;
            touched = isInRange(x + 114, y, 55, 78, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRange(67, 207, 45, 48, false);
        }
        return touched;
    }

    /**
     * Routes social replies by sub-type to listPanel or socialPanel, but only when that panel is
     * open. Replies for a closed panel are dropped unread.
     */
    private void recvSocialPacket(PacketReader packet) {
        byte type = packet.readByte();
        if (type == 1) {
            if (listPanel != null) {
                listPanel.readData(packet);
            }
        } else if (type == 10) {
            if (socialPanel != null) {
                socialPanel.readList(packet);
            }
        } else if (type == 11) {
            if (socialPanel != null) {
                socialPanel.readUpdate(packet);
            }
        } else if ((type == 3 || type == 4 || type == 5 || type == 12) && packet.readByte() == 0) {
            String message = packet.readString();
            if (socialPanel != null) {
                socialPanel.showMessage(message);
            }
        }
    }

    /**
     * Up-arrow hit area: a 55x78 box above the centre in layout 0, and 45x48 at (67, 100) in
     * layout 1.
     */
    private boolean isUpTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.isLandscape ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 143;
            touched = isInRange(x + 114, y, 55, 78, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRange(67, 100, 45, 48, false);
        }
        return touched;
    }

    /**
     * Any sub-type other than 12 switches to state 35 and gives the type and the rest of the
     * packet to the auction screen, which is created on first use. Type 12 is ignored.
     */
    private void recvAuctionPacket(PacketReader packet) {
        byte type = packet.readByte();
        if (type != 12) {
            gameState = 35;
            if (auctionScreen == null) {
                auctionScreen = new AuctionScreen(this);
            }
            auctionScreen.readData(type, packet);
        }
    }

    /**
     * Centre hit area, which lies between the four arrow boxes. It is 56x58 in layout 0 and 45x48
     * in layout 1, and no other layout reports a touch.
     */
    private boolean isCenterTouched() {
        boolean touched = false;
        if (MainCanvas.layoutMode == 0) {
            int x = MainCanvas.isLandscape ? MainCanvas.offsetX : 0;
            int y = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 226;
            touched = isInRange(x + 113, y, 56, 58, false);
        } else if (MainCanvas.layoutMode == 1) {
            touched = isInRange(67, 150, 45, 48, false);
        }
        return touched;
    }

    /**
     * A replay that arrives in arena mode first ends and releases the current battle, sets
     * replayState to 2 and leaves arena mode. If a battle still exists after that, a new
     * PacketReader built from this packet is stored in battle.pendingPacket for later. Otherwise
     * the replay starts at once.
     */
    private void recvArenaReplay(PacketReader packet) {
        Tools.debugLog("ge recvArenaReplay --");
        replayReceived = true;
        if (battleFlag) {
            endBattle();
            if (battleScreen != null) {
                battleScreen.release();
            }
            battleScreen = null;
            actionMode = 2;
            battleFlag = false;
        }
        if (battleScreen != null) {
            Tools.debugLog("GE SAVE battle!!");
            battleScreen.battleData = new PacketReader(packet);
        } else {
            readLoginPacket(packet);
        }
    }

    /**
     * Reads skill names from skill.dat: a two-byte count, then one read of up to 2048 bytes
     * holding all entries. The whole table has to fit in that buffer.
     */
    private void loadSkillNames() {
        byte[] buffer = new byte[2048];
        InputStream stream;
        try {
            stream = Tools.openResource("/res/dat/skill.dat");
        } catch (Exception e) {
            Tools.debugLog("open skill.dat error!");
            stream = null;
        }
        try {
            stream.read(buffer, 0, 2);
            short count = Tools.readShort(buffer, 0);
            stream.read(buffer, 0, 2048);
            StringBuffer log = new StringBuffer();
            int offset = 0;
            // Each entry: skill id, name length, name bytes.
            for (int index = 0; index < count; index++) {
                short skillId = Tools.readShort(buffer, offset);
                offset += 2;
                // The name length is read as a signed byte. For example, an entry with a four-byte
                // name advances the offset by 2 + 1 + 4 = 7.
                byte length = buffer[offset++];
                String name = Tools.readString(buffer, offset, length);
                offset += length;
                // Each name is registered as it is parsed; the log string only feeds the debug
                // output.
                setNameForId(skillId, name);
                log.append("<id=\"" + (int) skillId + "\" name=\"" + name + "\"/>| ");
            }
            Tools.debugLog(log.toString());
            stream.close();
        } catch (IOException e) {
            // a read error leaves the remaining skills unregistered
        }
    }

    /**
     * Rewinds to the packet start, then fills an existing ItemDef in wire order: id, type,
     * subtype, stackable flag, name, short price. Any nonzero flag byte counts as stackable.
     * Setting defined marks the item complete.
     */
    private void recvItemDef(PacketReader packet) {
        packet.setPosition(0);
        Tools.debugLog("<GameEngine>recvItemDef:");
        short itemId = packet.readShort();
        ItemDef item = ItemManager.getInstance().getItem(itemId);
        item.type = packet.readByte();
        item.subType = packet.readByte();
        if (packet.readByte() == 0) {
            item.stackable = false;
        } else {
            item.stackable = true;
        }
        item.name = packet.readString();
        Tools.debugLog("ge it.m_name = " + item.name);
        item.price = packet.readShort();
        item.defined = true;
    }

    /**
     * Reads monster.dat the same way as skill.dat: a two-byte count, then one read of up to 2048
     * bytes for all entries.
     */
    private void loadMonsterData() {
        byte[] buffer = new byte[2048];
        InputStream stream;
        try {
            stream = Tools.openResource("/res/dat/monster.dat");
        } catch (Exception e) {
            Tools.debugLog("Open Enemy data error!");
            stream = null;
        }
        try {
            stream.read(buffer, 0, 2);
            monsterCount = Tools.readShort(buffer, 0);
            monsterDefs = new Stats[monsterCount];
            stream.read(buffer, 0, 2048);
            int offset = 0;
            // Each entry: id, image id, five min/max pairs, type.
            for (int index = 0; index < monsterCount; index++) {
                // Each entry takes 2 + 2 + 10 + 1 = 15 bytes, so entry 3 starts at offset 45.
                short monsterId = Tools.readShort(buffer, offset);
                offset += 2;
                short imageId = Tools.readShort(buffer, offset);
                offset += 2;
                monsterDefs[index] = new Stats(monsterId);
                monsterDefs[index].setValue(imageId);
                // Attributes are numbered 1 to 5 here, and each has a min byte followed by a max
                // byte.
                for (int attribute = 1; attribute <= 5; attribute++) {
                    int min = Tools.readByte(buffer, offset);
                    offset++;
                    monsterDefs[index].setMin(attribute, min);
                    int max = Tools.readByte(buffer, offset);
                    offset++;
                    monsterDefs[index].setMax(attribute, max);
                }
                int type = Tools.readByte(buffer, offset);
                offset++;
                monsterDefs[index].setEnabled(type);
            }
            stream.close();
        } catch (IOException e) {
            // a read error leaves the remaining monsters undefined
        }
    }

    // Loads one group of resources per call; the final calls enter the map once login data is there.
    private void loadResources() {
        // Incrementing first means the first call runs step 1. Steps 1 to 11 each run once, step
        // 12 does nothing, and every later call tries map entry until login data is present.
        loopCount++;
        if (loopCount == 1) {
            if (btMenuImage4 == null) {
                btMenuImage4 = Tools.loadImage("/res/pic/btmenu4.png");
            }
            if (barImage2 == null) {
                barImage2 = Tools.loadImage("/res/pic/btmenu5.png");
            }
        } else if (loopCount == 2) {
            ItemManager.getInstance();
        } else if (loopCount == 3) {
            ItemManager.getInstance();
        } else if (loopCount == 4) {
            iconBottom = Tools.createImage("/res/pic/unloadedPlayer.png");
            Tools.debugLog("imgUnloadedPlayer ---m_loopcnt == 4");
        } else if (loopCount == 5) {
            hotkeyNameImage = Tools.loadImage("/res/pic/hotkeyName.png");
        } else if (loopCount == 6) {
            if (frames == null) {
                frames = new Image[23];
                for (int index = 0; index < frames.length; index++) {
                    // File names are one-based and two digits wide: index 0 loads hotkey01.png,
                    // and index 9 loads hotkey10.png.
                    frames[index] = Tools.loadImage(new StringBuilder("/res/pic/hotkey")
                            .append(index < 9 ? "0" + (index + 1) : Integer.toString(index + 1)).append(".png")
                            .toString());
                }
            }
            // Fixed ordering table for the 23 hotkeys. Index 0 keeps the default 0, and every
            // other entry is set explicitly.
            byte[] order = new byte[23];
            order[1] = 21;
            order[2] = 2;
            order[3] = 4;
            order[4] = 6;
            order[5] = 8;
            order[6] = 10;
            order[7] = 12;
            order[8] = 14;
            order[9] = 16;
            order[10] = 18;
            order[11] = 20;
            order[12] = 1;
            order[13] = 3;
            order[14] = 5;
            order[15] = 7;
            order[16] = 9;
            order[17] = 11;
            order[18] = 13;
            order[19] = 19;
            order[20] = 15;
            order[21] = 17;
            order[22] = 22;
            slotLabels = order;
            if (hpBarImage == null) {
                hpBarImage = Tools.loadImage("/res/pic/main01.png");
            }
            if (backImage == null) {
                backImage = Tools.loadImage("/res/pic/main02.png");
            }
            if (foot01Image == null) {
                foot01Image = Tools.loadImage("/res/pic/foot01.png");
            }
            // The touch pad, its knob and the action button (two frames) drawCursor draws.
            if (padImage == null) {
                padImage = Tools.loadImage("/res/pic/pad.png");
                padKnobImage = Tools.loadImage("/res/pic/padKnob.png");
                actionButtonImage = Tools.loadImage("/res/pic/actionButton.png");
            }
            if (addPointButton == null) {
                addPointButton = new Widget();
                addPointButton.loadSingle("addPoint", "addPoint");
                addPointButton.setAction(0);
                addPointButton.setLoop(true);
            }
            // The 960 variant of foot00 is chosen only in layout 0 with an offset and a nonzero
            // screenVariant. Layouts other than 0 and 1 load no foot00 image.
            if (foot00Image == null) {
                if (MainCanvas.layoutMode == 1) {
                    foot00Image = Tools.loadImage("/res/pic/foot00.png");
                } else if (MainCanvas.layoutMode == 0) {
                    if (MainCanvas.isLandscape) {
                        if (MainCanvas.pageIndex2 == 0) {
                            foot00Image = Tools.loadImage("/res/pic/foot00.png");
                        } else {
                            foot00Image = Tools.loadImage("/res/pic/foot00_960.png");
                        }
                    } else {
                        foot00Image = Tools.loadImage("/res/pic/foot00.png");
                    }
                }
            }
            if (buttonPanel == null) {
                buttonPanel = Tools.loadImage("/res/pic/foot03.png");
            }
            Tools.debugLog("load imgFoot03 = " + buttonPanel);
            if (bagImage == null) {
                bagImage = Tools.loadImage("/res/pic/foot05.png");
                // The height is cached only when the image is first loaded, together with the
                // image itself.
                footerY = bagImage.getHeight();
            }
            if (botArrowImage == null) {
                botArrowImage = Tools.loadImage("/res/pic/botmsg_arrow.png");
            }
            if (botChatImage == null) {
                botChatImage = Tools.loadImage("/res/pic/botchat.png");
            }
            if (arrowImage == null) {
                arrowImage = Tools.loadImage("/res/pic/tabTicker.png");
            }
        } else if (loopCount == 7) {
            if (cursorImage == null) {
                cursorImage = Tools.loadImage("/res/pic/binfo.png");
            }
            if (barImage == null) {
                barImage = Tools.loadImage("/res/pic/exp.png");
            }
            if (badgeImage == null) {
                badgeImage = Tools.loadImage("/res/pic/tinfo.png");
            }
        } else if (loopCount == 8) {
            if (backImage2 == null) {
                backImage2 = Tools.loadImage("/res/pic/digit.png");
            }
            if (bigDigitSheet == null) {
                bigDigitSheet = Tools.loadImage("/res/pic/digit_battle.png");
            }
            if (background == null) {
                background = Tools.loadImage("/res/pic/state.png");
            }
            // Unlike the images, the seeking animation is created anew on every pass through step
            // 8.
            nameTag = new Widget();
            nameTag.load("seeking", "seeking");
            nameTag.setAction(0);
            nameTag.setLoop(true);
        } else if (loopCount == 9) {
            tickerPanel = new TickerPanel();
            tickerPanel.init();
            // The second ticker panel exists only when the config enables it, so readers of
            // extraTickerPanel can find it null.
            if (MainCanvas.showTips) {
                extraTickerPanel = new TickerPanel();
                extraTickerPanel.init();
            }
        } else if (loopCount == 10) {
            loadSkillNames();
        } else if (loopCount == 11) {
            loadWorldData();
        } else if (loopCount != 12) {
            Tools.debugLog("load  m_loopcnt = " + loopCount);
            if (loginDone && player.roleInfo != null) {
                Tools.debugLog("load 2 m_loopcnt = " + loopCount);
                // Only the first set guide flag is used: the task guide, then the skill guide,
                // then the bag guide, which also shows a two-option prompt.
                if (player.guideFlags != null) {
                    if (player.guideFlags[0]) {
                        brState = 0;
                        flagP = true;
                    } else if (player.guideFlags[1]) {
                        brState = 0;
                        flagQ = true;
                    } else if (player.guideFlags[2]) {
                        buState = -1;
                        chatVisible = true;
                        DialogPanel.getInstance().showOptions("\u63d0\u793a",
                                new String[]{"\u8fdb\u5165\u6307\u5f15", "\u8df3\u8fc7\u6307\u5f15"},
                                "\u60a8\u7684\u80cc\u5305\u5df2\u6ee1\uff0c\u7acb\u5373\u6253\u5f00\u80cc\u5305\u6e05\u7406\u4e00\u4e0b\u5427\uff01",
                                null);
                    }
                }
                // enterMap must run before the music choice, because mapInfo is read right after
                // it. No music starts in states 30 or 5.
                enterMap(player.mapId, player.posX, player.posY, 8);
                if (gameState != 30 && gameState != 5) {
                    MainMidlet.playBgSound(getSceneMusic(mapView.mapId));
                }
                // Marks the end of loading by recording the time and clearing the canvas's loading
                // flag.
                loadFinishTime = System.currentTimeMillis();
                connection.loading = false;
            }
        }
    }

    /**
     * Loads the hero's figure (its body with the armour worn) only while it has none.
     */
    private void ensureEquipment() {
        if (player.bodySprite == null) {
            player.loadEquipment();
        }
    }

    /**
     * Advances each effect whose timer is zero or more. Effects with a negative timer are skipped
     * but stay in the array.
     */
    private void updateEffects() {
        for (int index = 0; index < effectCount; index++) {
            if (arrayH[index].timer >= 0.0F) {
                arrayH[index].update();
            }
        }
        if (arrayH[0] == null) {
            arrayH[0] = null;
        }
    }

    /**
     * Releases the current views before building a new ChatScreen, so each visit starts with a
     * fresh screen.
     */
    private void enterChatScreen() {
        gameState = 28;
        releaseViews();
        chatScreen = new ChatScreen(this);
        chatScreen.open();
    }

    private void enterBattleView() {
        gameState = 29;
        battleView.start();
    }

    private void enterField() {
        // Chooses state 30 in arena mode and 5 otherwise, and starts background sound 1 in both
        // cases.
        gameState = battleFlag ? 30 : 5;
        MainMidlet.playBgSound(1);
    }

    private void enterSelectState() {
        // Resets the list offset to 0 and the selection to -1 on each entry.
        gameState = 6;
        selectOffset = 0;
        selectIndex = -1;
    }

    private void enterSocialPanel() {
        gameState = 9;
        socialPanel = new SocialPanel(this);
    }

    /**
     * Opens a new task panel and preselects the configured entry when autoSelect is on and the
     * stored index is not -1. Guide step 2 continues the task guide and 4 the skill guide, and the
     * task guide wins when both are pending.
     */
    private void enterTaskPanel() {
        gameState = 11;
        taskPanel = new TaskMenu(this);
        taskPanel.resetState();
        if (player.missionPursue && player.missionId != -1) {
            taskPanel.setListIndex(player.missionId);
        }
        if (flagP) {
            brState = 2;
        } else if (flagQ) {
            brState = 4;
        }
    }

    private void enterFunctionPanel() {
        gameState = 17;
        functionPanel = new FunctionPanel(this);
        // its buttons: the function types but its own, in the main menu's order, four a row
        if (menuButtons == null) {
            menuButtons = new MenuButton[MENU_FUNCTIONS.length - 1];
            for (int i = 0, n = 0; i < MENU_FUNCTIONS.length; i++) {
                if (MENU_FUNCTIONS[i] != 18) {
                    menuButtons[n] = new MenuButton();
                    menuButtons[n].x = n % 4 * 64;
                    menuButtons[n].y = n / 4 * 32;
                    menuButtons[n++].action = MENU_FUNCTIONS[i];
                }
            }
        }
        selectedButton = 0;
        // the button art, normal and selected, as the main menu's cells read it (btmenu5.png)
        botMsgImage = botMsgImage2 = Tools.loadImage("/res/pic/btmenu5.png");
    }

    /** The function menu (state 17): each button's word on its 30 by 16 art, the selected one lit. */
    private void drawFunctionMenu(Graphics g) {
        // the origin updateFunctionMenu hit-tests from
        boolean offset = MainCanvas.layoutMode == 0 && MainCanvas.isLandscape;
        int left = MainCanvas.layoutMode == 1 ? 174 : 274 + (offset ? MainCanvas.offsetX : 0);
        int top = MainCanvas.layoutMode == 1 ? 45 : MainCanvas.layoutMode == 0 ? 63 + (offset ? MainCanvas.offsetY : 0) : 61;
        MainCanvas.drawDialogFrame(g, "\u529f\u80fd", "\u786e\u5b9a", "\u8fd4\u56de");
        MainCanvas.fillTranslucentRect(g, left - 20, top - 12, 4 * 64 + 8, 4 * 32 + 8, 0x624e2b);
        for (int i = 0; i < menuButtons.length; i++) {
            int x = left + menuButtons[i].x;
            int y = top + menuButtons[i].y;
            if (i == selectedButton) {
                g.drawRegion(botMsgImage2, 463 + cellWidth2, 0, 30, 16, 0, x, y, 20);
            } else {
                g.drawRegion(botMsgImage, 463, 0, 30, 16, 0, x, y, 20);
            }
            g.setColor(0xFFFFFF);
            g.drawString(FUNCTION_NAMES[menuButtons[i].action - 4], x + 15, y + 8 - (Tools.getLineHeight() >> 1), 17);
        }
    }

    private void enterGuildWar() {
        gameState = 12;
        if (guildWarPanel == null) {
            guildWarPanel = new GuildWarPanel(this);
        }
        guildWarPanel.open();
        guildWarPanel.refresh();
    }

    private void enterCharge() {
        // The panel is built with 3 and then configured twice: first with the player's account and
        // account type, then with 0 and 400.
        chargePanel = new ChargePanel(this, 3);
        chargePanel.configure(player.getAccount(), player.accountType);
        chargePanel.configure(0, 400);
        dialog = chargePanel;
        gameState = 4;
    }

    private void requestExit() {
        // session.closing is set before shutdown runs.
        connection.midlet.exitGame();
    }

    /*
     * GameEngine runs the in-game screens. It decodes server packets about menu entries, NPCs and
     * monsters into player, dialog and map state. It draws the login banner, the HUD with its sliding
     * skill bar, the touch pad and the main menu grid, and it encodes user actions into small packets
     * sent through the static connection. Almost everything is steered by the static gameState, which
     * packet handlers, battle start and end, interaction closing and pausing all read and overwrite,
     * so both what is drawn and how incoming data is treated depend on the order of these calls. The
     * draw methods also advance animation state such as the banner scroll and the skill bar slide, so
     * each must run once per frame for those animations to keep their speed.
     */

    /**
     * Decodes one menu packet whose layout depends on the leading id and on gameState, so every
     * branch must consume fields in exactly the order they were written.
     */
    private void handleMenuPacket(PacketReader reader) {
        int i = 0;
        int entryId = reader.readInt();

        // An id of 0 carries no title or entries; in state 12 it only deactivates the battle
        // handler.
        if (entryId == 0) {
            if (gameState == 12) {
                battleHandler.setActive(false);
            }
            return;
        }
        String title = reader.readString();

        // Entries addressed to the player's own id go straight into player data instead of a
        // dialog.
        if (entryId == player.getId()) {
            byte count = reader.readByte();
            for (; i < count; i++) {
                byte playerUpdateType = reader.readByte();
                short nameLength = reader.readShort();
                byte playerExtType = reader.readByte();
                byte playerVal1 = reader.readByte();
                int playerVal2 = reader.readInt();
                // The sixth field of each entry is read and dropped so the next entry starts at
                // the right offset.
                reader.readInt();
                player.setItem(playerUpdateType, nameLength, playerExtType, playerVal1, playerVal2);
            }
        } else {
            // The title has already been consumed here, so battleHandler receives the reader
            // positioned at the entry count.
            if (gameState == 12) {
                // battle screen
                battleHandler.handlePacket(reader);
            } else if (gameState != 5) {
                // Outside states 12 and 5 the entries become a type-3 Messenger; in state 5 the
                // rest of the packet is left unread and nothing is shown.
                dialog = new Messenger(this, 3);
                dialog.setTitle(entryId, title);
                byte count = reader.readByte();
                for (int j = 0; j < count; j++) {
                    byte playerUpdateType = reader.readByte();
                    short nameLength = reader.readShort();
                    byte playerExtType = reader.readByte();
                    byte playerVal1 = reader.readByte();
                    int playerVal2 = reader.readInt();
                    int playerVal3 = reader.readInt();
                    dialog.addEntry(playerUpdateType, nameLength, playerExtType, playerVal1, playerVal2, playerVal3);
                }
                // A trailing byte equal to 1 marks the dialog closable; it is then shown and
                // gameState switches to 4.
                dialog.closable = reader.readByte() == 1;
                dialog.show(0, 400);
                gameState = 4;
            }
        }
    }

    public static PlayerData getPlayer() {
        return player;
    }

    /**
     * Reads a count and then that many NPC records, creating a grid entry for each and refreshing
     * it once its movement fields are filled in.
     */
    private void recvNpcList(PacketReader msg) {
        byte npcTotal = msg.readByte();
        Tools.debugLog("----ge recv npc num = " + (int) npcTotal);
        for (int i = 0; i < npcTotal; i++) {
            short npcId = msg.readShort();
            String name = msg.readString();
            byte type = msg.readByte();
            byte style = msg.readByte();
            // Java evaluates arguments left to right, and type and style were already read, so the
            // field order is id, name, type, style, this byte, then move type.
            GridEntry npc0 = addGridEntry(npcId, name, msg.readByte(), type, style);
            npc0.moveType = msg.readByte();
            // Move types 0, 2, 3 and 4 carry only a direction; any other type carries a path: loop
            // flag, then start, end and current position, each followed by a step byte.
            if (npc0.moveType != 0 && npc0.moveType != 2 && npc0.moveType != 3 && npc0.moveType != 4) {
                byte varFlag = msg.readByte();
                npc0.looping = varFlag != 0;
                npc0.startPos = msg.readShort();
                npc0.startStep = msg.readByte();
                npc0.endPos = msg.readShort();
                npc0.endStep = msg.readByte();
                npc0.curPos = msg.readShort();
                npc0.curStep = msg.readByte();
            } else {
                npc0.direction = msg.readShort();
            }
            // Called only after every movement field is set, so refreshNpc sees the complete
            // record.
            refreshNpc(npcId);
        }
    }

    /**
     * The background image holds two banner-height strips: the top one is drawn whole, the lower
     * one is revealed a little more each frame.
     */
    private void drawLoginScreen(Graphics g) {
        connection.drawLoginScreen(g, "登录游戏", "登录", "返回");

        int h = MainCanvas.baseWidth;
        int h1 = MainCanvas.boxWidth;
        int h2 = MainCanvas.bannerWidth;
        int h3 = MainCanvas.bannerHeight;

        Tools.drawImageRegion(g, MainCanvas.getInstance().backgroundImage, 0, 0, h2, h3, h, h1);
        // In landscape the tip is shifted by the canvas offsets; portrait uses the bare 37, 70.
        if (MainCanvas.isLandscape) {
            Tools.drawWrappedText(g, "小窍门：" + MainCanvas.recentInfo, MainCanvas.offsetX + 37, MainCanvas.offsetY + 70, MainCanvas.screenWidth - 72, 0xffffff, 30);
        } else {
            Tools.drawWrappedText(g, "小窍门：" + MainCanvas.recentInfo, 37, 70, MainCanvas.screenWidth - 72, 0xffffff, 30);
        }
        // the lower half of the banner image scrolls in from the left
        Tools.drawImageRegion(g, MainCanvas.getInstance().backgroundImage, 0, h3, connection.lastKey, h3, h, h1);

        // The revealed width grows 8 px per frame and wraps to 0 at the banner width; with a 200
        // px banner the strip fills in 25 frames, then restarts empty.
        connection.lastKey += 8;
        if (connection.lastKey >= h2) {
            connection.lastKey = 0;
        }

        //加载中...
        g.setColor(0xffffff);
        // Centers the loading text: with a 480 px screen and 96 px of text, x is (480 - 96) / 2 =
        // 192.
        g.drawString("加载中...", (MainCanvas.screenWidth - Tools.stringWidth("加载中...")) / 2, h1 + 3, 20);

        // In sub-state 13 the canvas icon image is released once; setting it to null stops later
        // frames from releasing it again.
        if (subState == 13 && MainCanvas.getInstance().iconImage != null) {
            MainCanvas.getInstance().iconImage.release();
            MainCanvas.getInstance().iconImage = null;
        }
        // Drawn last so the dialog panel overlays the banner while loading.
        if (loading) {
            DialogPanel.getInstance().draw(g);
        }
    }

    /**
     * Draws the shared dialog panel while pendingAction is positive, else the question that the
     * PacketSender (battle) holds open.
     */
    private void drawPendingDialog(Graphics g) {
        if (pendingAction > 0) {
            DialogPanel.getInstance().draw(g);
        } else if (battle != null) {
            battle.draw(g);
        }
    }

    /**
     * Applies one action byte to the NPC with the given id; when no NPC matches, the action byte
     * is not read.
     */
    private void recvNpcAction(PacketReader reader) {
        GridEntry npc = findNpc(reader.readShort());
        if (npc != null) {
            npc.setAction(reader.readByte());
        }
    }

    // the clip width scales each bar; the bar image holds the strips stacked vertically
    private void drawPlayerInfo(Graphics g) {
        // Layout 0 uses 8 px bars on a 10 px pitch; layout 1 repeats the same steps at smaller
        // offsets with 5 px bars on a 7 px pitch.
        if (MainCanvas.layoutMode == 0) {
            drawPanelFrame(g, 0, 0);
            // The third argument drops from 41 to 38 once the level reaches 10.
            drawSmallNumber(g, 0, player.level >= 10 ? 38 : 41, 43, player.level);
            int barWidth = backImage.getWidth();
            // Clip width is hp * barWidth / maxHp, capped at the full width when hp exceeds max;
            // with a 100 px bar, 30 of 120 hp gives 25 px.
            g.setClip(53, 12, player.getHp() > player.getMaxHp() ? barWidth : player.getHp() * barWidth / player.getMaxHp(), 8);
            g.drawImage(backImage, 53, 12, 20);
            // The image is still drawn at y 12 while the clip starts at 22, so the clip shows
            // image rows 10 to 17, the next strip down; the exp clip at 32 shows rows 20 to 27.
            g.setClip(53, 22, player.getMp() > player.getMaxMp() ? barWidth : player.getMp() * barWidth / player.getMaxMp(), 8);
            g.drawImage(backImage, 53, 12, 20);
            g.setClip(53, 32, player.getExp() > player.getMaxExp() ? barWidth : player.getExp() * barWidth / player.getMaxExp(), 8);
            g.drawImage(backImage, 53, 12, 20);
            // Head portraits are loaded on first draw and cached on the player, so later frames
            // reuse them.
            if (player.headImage == null) {
                player.headImage = Tools.loadImage("/res/pic/head" + player.avatarId + ".png");
            }
            g.setClip(8, 8, 34, 34);
            g.drawImage(player.headImage, 8, 8, 20);
            Tools.resetClip(g);
            // A negative pet index means no active pet, and the second frame then shows icons[9]
            // with no bars.
            int petIndex = player.getPetIndex();
            if (petIndex >= 0) {
                Pet pet = player.getPet(petIndex);
                drawPanelFrame(g, 0, 58);
                drawSmallNumber(g, 0, pet.level >= 10 ? 38 : 41, 100, pet.level);
                if (player.petHeadImage == null) {
                    Stats template = findItemTypeById(pet.petId);
                    player.petHeadImage = Tools.loadImage("/res/head/mhead" + template.getValue() + ".png");
                }
                g.setClip(8, 66, 34, 34);
                g.drawImage(player.petHeadImage, 8, 66, 20);
                // Pet bars use the pet's own current and maximum values with the same strip
                // offsets, measured from y 70.
                g.setClip(53, 70, pet.hp * barWidth / pet.getMaxHp(), 8);
                g.drawImage(backImage, 53, 70, 20);
                g.setClip(53, 80, pet.mp * barWidth / pet.getMaxMp(), 8);
                g.drawImage(backImage, 53, 70, 20);
                g.setClip(53, 90, barWidth * pet.getExp() / pet.getMaxExp(), 8);
                g.drawImage(backImage, 53, 70, 20);
            } else {
                drawPanelFrame(g, 0, 58);
                g.setClip(8, 66, 34, 34);
                g.drawImage(frames[9], 8, 66, 20);
            }
        } else if (MainCanvas.layoutMode == 1) {
            drawPanelFrame(g, 0, 0);
            drawSmallNumber(g, 0, player.level >= 10 ? 25 : 28, 30, player.level);
            int barWidth = backImage.getWidth();
            g.setClip(37, 8, player.getHp() > player.getMaxHp() ? barWidth : player.getHp() * barWidth / player.getMaxHp(), 5);
            g.drawImage(backImage, 37, 8, 20);
            g.setClip(37, 15, player.getMp() > player.getMaxMp() ? barWidth : player.getMp() * barWidth / player.getMaxMp(), 5);
            g.drawImage(backImage, 37, 8, 20);
            g.setClip(37, 22, player.getExp() > player.getMaxExp() ? barWidth : player.getExp() * barWidth / player.getMaxExp(), 5);
            g.drawImage(backImage, 37, 8, 20);
            if (player.headImage == null) {
                player.headImage = Tools.loadImage("/res/pic/head" + player.avatarId + ".png");
            }
            g.setClip(5, 5, 34, 34);
            g.drawImage(player.headImage, 5, 5, 20);
            Tools.resetClip(g);
            int petIndex = player.getPetIndex();
            if (petIndex >= 0) {
                Pet pet = player.getPet(petIndex);
                drawPanelFrame(g, 0, 43);
                drawSmallNumber(g, 0, pet.level >= 10 ? 25 : 28, 71, pet.level);
                if (player.petHeadImage == null) {
                    Stats template = findItemTypeById(pet.petId);
                    player.petHeadImage = Tools.loadImage("/res/head/mhead" + template.getValue() + ".png");
                }
                g.setClip(5, 48, 34, 34);
                g.drawImage(player.petHeadImage, 5, 48, 20);
                g.setClip(37, 51, pet.hp * barWidth / pet.getMaxHp(), 5);
                g.drawImage(backImage, 37, 51, 20);
                g.setClip(37, 58, pet.mp * barWidth / pet.getMaxMp(), 5);
                g.drawImage(backImage, 37, 51, 20);
                g.setClip(37, 65, barWidth * pet.getExp() / pet.getMaxExp(), 5);
                g.drawImage(backImage, 37, 51, 20);
            } else {
                drawPanelFrame(g, 0, 43);
                g.setClip(5, 48, 34, 34);
                g.drawImage(frames[9], 5, 48, 20);
            }
        }
    }

    /**
     * Decodes a single NPC record in the same layout as one entry of recvNpcList, then refreshes
     * it.
     */
    private void recvNpcInfo(PacketReader reader) {
        short npcId = reader.readShort();
        String name = reader.readString();
        byte type = reader.readByte();
        byte style = reader.readByte();
        GridEntry npc = addGridEntry(npcId, name, reader.readByte(), type, style);
        npc.moveType = reader.readByte();
        if (npc.moveType != 0 && npc.moveType != 2 && npc.moveType != 3 && npc.moveType != 4) {
            byte flag = reader.readByte();
            npc.looping = flag != 0;
            npc.startPos = reader.readShort();
            npc.startStep = reader.readByte();
            npc.endPos = reader.readShort();
            npc.endStep = reader.readByte();
            npc.curPos = reader.readShort();
            npc.curStep = reader.readByte();
        } else {
            npc.direction = reader.readShort();
        }

        this.refreshNpc(npcId);
    }

    private void drawGameScreen(Graphics g) {
        Tools.resetClip(g);
        // First index into connection.skillSlots for the current page; page 1 starts at 5.
        int page2 = bagPage2 * 5;
        // While the bar is not fully slid out, the part from 10 px before the offset to the bar's
        // end is masked.
        if (bannerWidth - skillBarOffset > 0) {
            g.setClip(bottomBarY + skillBarOffset - 10, btnHelpX, bannerWidth - skillBarOffset, listHeight);
            DialogPanel.drawMask(g);
        }

        // Slots are clipped to the bar area, 3 px narrower than its width, so slots slid past the
        // edge are cut off.
        g.setClip(bottomBarY, btnHelpX, bannerWidth - 3, listHeight);

        for (int slot = 0; slot < 5; ++slot) {
            // Every slot is shifted by the same skillBarOffset, so the whole row slides together.
            int page1 = this.slotPositions[slot][0] + skillBarOffset;
            short y = this.slotPositions[slot][1];
            drawTertiaryArc2(g, connection.pressedKeys[page2 + slot], page1, y);
        }
        // Icon 3 is drawn at the bar's moving left edge.
        drawTertiaryArc2(g, 3, bottomBarY + skillBarOffset, btnHelpX);
        Tools.resetClip(g);
        // The arrow image holds square frames one image-height wide: frame 0 when closed, open or
        // closing, frame 1 while opening.
        if (scrollState == 0 || scrollState == 3 || scrollState == 2) {
            g.drawRegion(arrowImage, 0, 0, arrowImage.getHeight(), arrowImage.getHeight(), 0, clientVersion, footerHeight, 20);
        } else if (scrollState == 1) {
            g.drawRegion(arrowImage, arrowImage.getHeight(), 0, arrowImage.getHeight(), arrowImage.getHeight(), 0, clientVersion, footerHeight, 20);
        }
        // the skill bar slides open (state 1) or closed (state 2)
        if (scrollState == 1) {
            // With scrollSpeed 20 and width 100 the offsets run 20, 40, 60, 80, 100; the next
            // frame reaches 120, which is clamped to 100 and sets state 3.
            skillBarOffset += scrollSpeed;
            if (skillBarOffset > bannerWidth) {
                skillBarOffset = bannerWidth;
                scrollState = 3;
            }
        } else if (scrollState == 2) {
            // Closing stops as soon as the offset reaches 0 or below, clamping it to 0 and
            // returning to state 0.
            skillBarOffset -= scrollSpeed;
            if (skillBarOffset <= 0) {
                skillBarOffset = 0;
                scrollState = 0;
            }
        }
        // The bag hint appears only on page 0, pointing at slot 1.
        if (dataLoaded && bagPage2 == 0) {
            drawGuideArrow(g, slotPositions[1][0], slotPositions[1][1], "点这里打开背包");
        }

        int px = pointerX;
        int py = CODE_BANG;
        drawTertiaryArc2(g, 2, px, py);
        // Each guide hint appears only at its step 0; the menu hint also needs menuTipEnabled, and
        // the bu hint needs guideVisible, where step -1 draws the dialog panel instead.
        if (flagM && bnState == 0) {
            drawGuideArrow3(g, px, py, menuLabels[bnState]);
        }
        if (brState == 0) {
            drawGuideArrow3(g, px, py, battleLabels[brState]);
        }
        if (flagP) {
            if (buState == -1) {
                DialogPanel.getInstance().draw(g);
            } else if (buState == 0) {
                drawGuideArrow3(g, px, py, buLabels[buState]);
            }
        }
        // The add-point button shows for unspent player points first, and for pet points only when
        // the player has none.
        if (player.hasPlayerPoints()) {
            addPointButton.draw(g, boxWidth, mapHudY, 0);
        } else if (player.hasPetPoints()) {
            addPointButton.draw(g, altHudX, altHudY, 0);
        }
        // The friend button appears only when mail is available; its highlight arc is drawn first
        // so the button sits on top.
        if (isMailAvailable()) {
            if (fullStateFlagB) {
                drawSecondaryArc(g, btnFriendX, CODE_SWITCH);
            }
            drawTertiaryArc2(g, 20, btnFriendX, CODE_SWITCH);
        }

        drawTertiaryArc2(g, 21, zeroOffset, btnTradeX);
        drawTertiaryArc2(g, 1, altScreenWidth, arrowY);

        // The pad and action button are drawn last, above the rest of the HUD.
        drawCursor(g);
    }

    private void recvRemoveNpc(PacketReader reader) {
        removeNpc(reader.readShort());
    }

    private void drawCursor(Graphics g) {
        // The action button can look pressed only in gameState 0 with no battle sender.
        boolean isAlive = gameState == 0 && battle == null;
        if (MainCanvas.layoutMode == 0) {
            g.drawImage(padImage, barY, dragStartY, 3);

            // While any swipe check reports movement, the knob is centered on posX, posY by
            // subtracting half the knob height from each coordinate.
            if (isSwipeUp()
                    || isSwipeDown()
                    || isSwipeLeft()
                    || isSwipeRight()
                    || checkSwipeUp()
                    || checkSwipeDown()
                    || checkSwipeLeft()
                    || checkSwipeRight()) {
                g.drawRegion(padKnobImage, 0, 0, padKnobImage.getHeight(), padKnobImage.getHeight(), 0,
                        posX - (padKnobImage.getHeight() >> 1), posY - (padKnobImage.getHeight() >> 1), 20);
            }

            // The button image holds two square frames; the second, pressed frame is used while
            // the touch lies inside the button square and isAlive holds.
            if (MainCanvas.getInstance().isTouchIn(sxMail, skillTextWidth, actionButtonImage.getHeight(), actionButtonImage.getHeight()) && isAlive) {
                g.drawRegion(actionButtonImage, actionButtonImage.getHeight(), 0, actionButtonImage.getHeight(), actionButtonImage.getHeight(), 0, sxMail, skillTextWidth, 20);
            } else {
                g.drawRegion(actionButtonImage, 0, 0, actionButtonImage.getHeight(), actionButtonImage.getHeight(), 0, sxMail, skillTextWidth, 20);
            }

        } else if (MainCanvas.layoutMode == 1) {

            // This layout draws the same pad, knob and button as layout 0.
            g.drawImage(padImage, barY, dragStartY, 3);

            if (isSwipeUp()
                    || isSwipeDown()
                    || isSwipeLeft()
                    || isSwipeRight()
                    || checkSwipeUp()
                    || checkSwipeDown()
                    || checkSwipeLeft()
                    || checkSwipeRight()) {
                g.drawRegion(padKnobImage, 0, 0, padKnobImage.getHeight(), padKnobImage.getHeight(), 0,
                        posX - (padKnobImage.getHeight() >> 1), posY - (padKnobImage.getHeight() >> 1), 20);
            }

            if (MainCanvas.getInstance().isTouchIn(sxMail, skillTextWidth, actionButtonImage.getHeight(), actionButtonImage.getHeight()) && isAlive) {
                g.drawRegion(actionButtonImage, actionButtonImage.getHeight(), 0, actionButtonImage.getHeight(), actionButtonImage.getHeight(), 0, sxMail, skillTextWidth, 20);
            } else {
                g.drawRegion(actionButtonImage, 0, 0, actionButtonImage.getHeight(), actionButtonImage.getHeight(), 0, sxMail, skillTextWidth, 20);
            }
        }
    }

    /**
     * Each monster spawn is created by insertSlotEntry from an id short and three bytes, read in
     * argument order.
     */
    private void recvMonsterList(PacketReader msg) {
        Tools.debugLog("<GameEngine>recvMonster:");
        byte count = msg.readByte();
        for (int i = 0; i < count; i++) {
            SlotEntry spawnInfo = insertSlotEntry(msg.readShort(), msg.readByte(), msg.readByte(), msg.readByte());
            // A null entry ends the loop, leaving that entry's remaining fields and all later
            // entries unread.
            if (spawnInfo == null) {
                break;
            } else {
                spawnInfo.moveType = msg.readByte();
                // Move types 0, 2, 3 and 4 carry only a direction; others carry loop flag, speed,
                // and start and end positions with step bytes, but unlike NPCs no current
                // position.
                if (spawnInfo.moveType == 0 || spawnInfo.moveType == 2 || spawnInfo.moveType == 3 || spawnInfo.moveType == 4) {
                    spawnInfo.direction = msg.readShort();
                } else {
                    byte flag = msg.readByte();
                    spawnInfo.looping = flag != 0;
                    spawnInfo.speed = msg.readByte();
                    spawnInfo.startPos = msg.readShort();
                    spawnInfo.startStep = msg.readByte();
                    spawnInfo.endPos = msg.readShort();
                    spawnInfo.endStep = msg.readByte();
                }
            }
        }
    }

    /**
     * Sets inBattle and gameState 12 before starting the handler; battleFlag picks mode 2 when set
     * and 3 otherwise.
     */
    public void startBattle() {
        inBattle = true;
        gameState = 12;
        battleHandler.start();
        battleHandler.setMode(battleFlag ? 2 : 3);
    }

    /**
     * Packet 0x82 whose two-byte payload is the value written as a short.
     */
    public void sendIdRequest(int value) {
        Tools.writeShort(sendBuffer, 0, value);
        connection.onSubPacket(0x82, sendBuffer, 2);
    }

    /**
     * The five-byte payload puts the to slot first as a byte, then from as an int, the reverse of
     * the parameter order.
     */
    public void sendSwapSlots(int from, int to) {
        sendBuffer[0] = (byte) to;
        Tools.writeInt(sendBuffer, 1, from);
        connection.onSubPacket(0x5c, sendBuffer, 5);
    }

    public void resetState() {
        battleHandler.reset();
    }

    /**
     * Sends the flag and a zero byte; any non-zero flag also shows the waiting request text.
     */
    public void requestData(int flag) {
        sendBuffer[0] = (byte) flag;
        sendBuffer[1] = 0;
        connection.onSubPacket(13, sendBuffer, 2);
        if (flag != 0) {
            setRequest("读取数据中...", true);
        }
    }

    /**
     * Enters state 13 before starting the loader; startOtherLoad does the same with the other load
     * path.
     */
    void startDataLoad() {
        gameState = 13;
    }

    /**
     * Packet 17 with first byte 1 places the item; sendClearFlag uses the same packet with first
     * byte 0.
     */
    public void sendPlaceItem(int itemIndex) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) itemIndex;
        connection.onSubPacket(17, sendBuffer, 2);
    }

    /**
     * Marks inBattle before entering the load state, unlike calling startDataLoad directly.
     */
    public void startDataLoadBusy() {
        inBattle = true;
        startDataLoad();
    }

    /**
     * Packet 0x20 carries a zero byte, then the index as an int.
     */
    public void sendDropItem(int index) {
        sendBuffer[0] = 0;
        Tools.writeInt(sendBuffer, 1, index);
        connection.onSubPacket(0x20, sendBuffer, 5);
    }

    void startOtherLoad() {
        gameState = 13;
    }

    public void sendLearnSkill(int indexB) {
        sendBuffer[0] = (byte) indexB;
        connection.onSubPacket(35, sendBuffer, 1);
    }

    public void sendNextPage() {
        connection.initLoginScreen();
    }

    /**
     * Sends only the four-byte index.
     */
    public void sendBuyItem(int indexB) {
        Tools.writeInt(sendBuffer, 0, indexB);
        connection.onSubPacket(0x22, sendBuffer, 4);
    }

    public void sendRefresh() {
        connection.removeLoginScreen();
    }

    /**
     * Packet 0x1d starts with a sub-command byte: 11 here, 2 in sendUseSkill, 10 in sendEquipItem,
     * 3 in sendChatTarget and 5 in sendTradeItem; sendSetFlag's 29 is the same id in decimal with
     * sub-command 7.
     */
    public void sendShopSell(int indexB) {
        sendBuffer[0] = 11;
        Tools.writeInt(sendBuffer, 1, indexB);
        connection.onSubPacket(0x1d, sendBuffer, 5);
    }

    public void openOptions() {
        battleHandler.showOptions();
    }

    public void sendUseSkill(int indexB) {
        sendBuffer[0] = 2;
        Tools.writeInt(sendBuffer, 1, indexB);
        connection.onSubPacket(0x1d, sendBuffer, 5);
    }

    public void enterPauseState() {
        saveStateAndPause();
    }

    public void sendEquipItem(int indexB) {
        sendBuffer[0] = 10;
        Tools.writeInt(sendBuffer, 1, indexB);
        connection.onSubPacket(0x1d, sendBuffer, 5);
    }

    /**
     * Keeps the current gameState in savedState before switching to 22, so the earlier mode is not
     * lost.
     */
    public void saveStateAndPause() {
        savedState = gameState;
        gameState = 22;
    }

    public void sendSetFlag(int flag) {
        sendBuffer[0] = 7;
        sendBuffer[1] = (byte) flag;
        connection.onSubPacket(29, sendBuffer, 2);
    }

    public void openChat() {
        battleHandler.showChat();
    }

    public void sendChatTarget(int index) {
        sendBuffer[0] = 3;
        sendBuffer[1] = (byte) index;
        connection.onSubPacket(0x1d, sendBuffer, 3);
    }

    public void openTrade() {
        connection.initLobbyScreen();
    }

    public void sendTradeItem(int index) {
        sendBuffer[0] = 5;
        Tools.writeInt(sendBuffer, 1, index);
        connection.onSubPacket(0x1d, sendBuffer, 5);
    }

    /**
     * Cancels any wait and drops the handler; only interaction state 3 falls back to 0, other
     * states are kept.
     */
    public void closeInteract() {
        cancelWait();
        Tools.debugLog("<GameEigine>closeInteract:");
        ecHandler = null;
        if (gameState == 3) {
            gameState = 0;
        }
        // The level-3 tip shows once: its flag is cleared right after, and guide step 13 is
        // reported.
        if (player.tipFlags[6] && player.level == 3) {
            Tools.debugLog("close need show tip ");
            showDialog(tipTexts[1]);
            player.tipFlags[6] = false;
            sendByteInt((byte) 13, 1);
        }
    }

    public void sendClearFlag(int index) {
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) index;
        connection.onSubPacket(17, sendBuffer, 2);
    }

    /**
     * The battle view is disposed and released, with a collector hint, before the map is restored.
     */
    public void endBattle() {
        battleScreen.release();
        battleScreen = null;
        System.gc();
        inBattle = false;
        // In state 5 the map is re-entered: the pending map is loaded through changeMap when it
        // differs, otherwise the current map is cleared and entered again at the player's stored
        // position.
        if (gameState == 5) {
            if (mapView.mapId != pendingMapId) {
                Tools.debugLog("ge end battle ---1");
                enterScene(pendingMapId, pendingMapPart, pendingX, pendingY);
                mapView.clear();
            } else {
                mapView.clear();
                mapView.enter(player.mapId, player.mapPart, player.x, player.y);
                sceneState = 2;
                gameState = 0;
                // An interaction from another map is dropped; one that remains switches the game
                // to state 3.
                if (ecHandler != null && mapView.mapId != ecHandler.mapId) {
                    Tools.debugLog(">>Remove the interact that not belong this scene from battle!");
                    ecHandler = null;
                }
                if (ecHandler != null && gameState == 0) {
                    gameState = 3;
                }
            }
            // A state saved on screenStack replaces the one just chosen, but only while an
            // interaction is still held.
            if (!screenStack.empty() && ecHandler != null) {
                gameState = (Integer) screenStack.pop();
            }
            MainMidlet.playBgSound(getSceneMusic(mapView.mapId));
        } else {
            MainMidlet.playBgSound(getSceneMusic(mapView.mapId));
        }
        // A transform or effect with id 103 is cleared when the battle ends.
        if (player.getTransform() != null && player.getTransform().id == 103) {
            player.clearTransform();
        }
        if (player.getEffectId() == 103) {
            player.clearEffect();
        }
        PlayerManager.getInstance(this).onUpdate();
    }

    public void sendMoveTo(int direction) {
        Tools.writeShort(sendBuffer, 0, direction);
        connection.onSubPacket(38, sendBuffer, 2);
    }

    /**
     * Ping and leave-scene send a zero-length payload, so the buffer contents play no part.
     */
    public void sendPing() {
        connection.onSubPacket(143, sendBuffer, 0);
    }

    /**
     * Packet 0x10 takes a flag byte, 0 to close and 1 to open, followed by the chest index as a
     * byte.
     */
    public void sendCloseChest(int i) {
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) i;
        connection.onSubPacket(0x10, sendBuffer, 2);
    }

    public void sendLeaveScene() {
        connection.onSubPacket(144, sendBuffer, 0);
    }

    public void sendOpenChest(int i) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) i;
        connection.onSubPacket(0x10, sendBuffer, 2);
    }

    /**
     * Resets the selection to -1 and the pending text; the table is freed only when present, row
     * by row and then the outer array.
     */
    public void clearChestData() {
        Tools.debugLog("<GameEngine>destory ChestData");
        chestItems = null;
        chestIndex = -1;
        pendingText = null;
        if (chestData == null) {
            return;
        }
        for (int i = 0; i < chestData.length; i++) {
            chestData[i] = null;
        }
        chestData = null;
    }

    /**
     * Draws a 4 by 4 grid of cells on a translucent backing, with the highlighted cell in selected
     * art and guide hints on cells 1, 12 and 4.
     */
    private void renderMainMenu(Graphics g) {
        MainCanvas.drawDialogFrame(g, "主菜单", "确定", "返回");
        if (menuImage == null) {
            menuImage = Tools.loadImage("/res/pic/mmenu.png");
        }
        int MENU_CELL_WIDTH = cellWidth2, MENU_CELL_HEIGHT = buttonX;
        // Centers four cells: with an 800 px screen and 178 px cells, gridX = (800 - 712) / 2 =
        // 44.
        int gridX = (MainCanvas.screenWidth - (MENU_CELL_WIDTH << 2)) >> 1;
        int gridY = buttonY;
        int panelBgU, panelBgV;
        // layoutMode picks where the cell art starts in menuCellImage; in drawRegion the first
        // value is the source y and the second the source x.
        if (MainCanvas.layoutMode == 0) {
            panelBgU = 0;
            panelBgV = 463;
        } else if (MainCanvas.layoutMode == 1) {
            panelBgU = 55;
            panelBgV = 0;
        } else {
            panelBgU = 0;
            panelBgV = 0;
        }
        // The backing extends 3 px beyond the grid on every side.
        MainCanvas.fillTranslucentRect(g, gridX - 3, gridY - 3, (MENU_CELL_WIDTH << 2) + 6, (MENU_CELL_HEIGHT << 2) + 6, 0x624e2b);
        for (int i = 0; i < 16; ++i) {
            // Cells fill column by column: i = 5 is column 1, row 1, drawn at gridX + 178, gridY +
            // 75, with its icon taken from (66, 33) in mmenu.png.
            int x = i / 4;
            int y = i % 4;
            int id = x * 62 + 4;
            int id2 = y * 31 + 2;
            int cellX = gridX + x * MENU_CELL_WIDTH;
            int cellY = gridY + y * MENU_CELL_HEIGHT;
            if (i != menuIndex) {
                g.drawRegion(barImage2, panelBgV, panelBgU, cellWidth2, buttonX, 0, cellX, cellY, 20);
            } else {
                // The selected art sits one cell width to the right of the normal art.
                g.drawRegion(barImage2, panelBgV + cellWidth2, panelBgU, cellWidth2, buttonX, 0, cellX, cellY, 20);
            }
            // Centers the 62 by 29 icon in the cell: (178 - 62) / 2 = 58 px in and (75 - 29) / 2 =
            // 23 px down.
            g.drawRegion(menuImage, id, id2, 62, 29, 0, cellX + (cellWidth2 - 62 >> 1), cellY + (buttonX - 29 >> 1), 20);
            if (bnState == 1 && flagM && i == 1) {
                drawGuideArrow3(g, cellX, cellY, menuLabels[bnState]);
            }
            if (brState == 1 && i == 12) {
                drawGuideArrow(g, cellX, cellY, battleLabels[brState]);
            }
            if (buState == 1 && i == 4) {
                drawGuideArrow(g, cellX, cellY, buLabels[buState]);
            }
        }
        // MenuPanel is drawn over the grid while menuPanelState is 1.
        if (menuPanelState == 1) {
            MenuPanel.getInstance().draw(g);
        }
    }

    /*
     * GameEngine decodes item records from a PacketReader into Item objects and builds small outgoing
     * messages. Each message is written into the static sendBuffer and handed to the static connection
     * as a packet code plus a byte length. Menu actions are routed to those senders. The class also
     * draws a few overlays: hint sprites, face icons, a guide arrow and a centered label. Every sender
     * shares sendBuffer, so each message must be fully written and passed to onSubPacket before the
     * next sender overwrites it. The connection and player must be set before any method runs, and
     * images and widgets are loaded on first draw and then kept in fields.
     */

    // The fields read after the type byte depend on the item type.
    public void readPlayerRecord(Item item, PacketReader dst) {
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
        badgeHeights = new int[ItemData.equipSlotIds.length];
        boolean hasBadge = false;
        for (int i = 0; i < ItemData.equipSlotIds.length; i++) {
            Item item;
            if (banner != null) {
                item = banner[ItemData.equipSlotIds[i]];
            } else {
                item = getPlayer().getEquip(ItemData.equipSlotIds[i]);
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
    public boolean handleMenuAction(int action, TeamMember param) {
        boolean pageEnd = false;
        switch (action) {
            case 0:
                // Action 0 only shows a confirmation through bagPanel and sends nothing.
                bagPanel.showMessage("\u786e\u8ba4\u8981\u79bb\u5f00\u961f\u4f0d\u5417?");
                break;
            case 1:
                sendEquipItem(param.playerId);
                break;
            case 2:
                sendShopSell(param.playerId);
                break;
            case 3:
                sendCommand(5, param.playerId);
                break;
            case 4:
                sendValue(param.playerId);
                break;
            case 5:
                sendPosition(param.playerId, param.status);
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
                    sendTradeItem(param.playerId);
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
                sendUseSkill(param.playerId);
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
        mailPanel.show(action, message);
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
            hintPanels = new CoinSprite[CoinSprite.FRAME_RATE];
        }
        int panelIdx = -1;
        int emptySlot = -1;
        // One pass remembers the first empty slot and draws every live panel. A panel whose draw
        // returns true is removed, and panelIdx shows whether any panel existed this frame.
        for (int i = 0; i < CoinSprite.FRAME_RATE; ++i) {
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

    /*
     * Client-side game controller that draws map characters (name labels, status icons, chat bubbles,
     * sprites), HP bars, menu cells and guide arrows, and reads incoming pet and battle packets. It
     * also turns touch drags on the on-screen joystick into four direction checks and writes outgoing
     * requests into the shared static sendBuffer before handing them to connection.onSubPacket with a
     * packet id and byte length. Most drawing methods convert tile coordinates to screen pixels
     * through mapView and branch on MainCanvas.layoutMode, where 0 and 1 use different sprite-sheet
     * rows and offsets. actionMode selects what drawState renders each frame, and readLoginPacket and
     * setTimeoutTicks change it.
     */

    /**
     * Draw a character's name label with its status icons
     */
    public void drawPlayerLabel(Graphics g, CharSlot slot)
    {
      // Tile to pixel: 32-pixel tiles, with +16 taking the horizontal centre; for example tileX 10
      // with minTileX 8 gives 2*32+16 = 80.
      int rawX = (slot.tileX - this.mapView.getMinTileX()) * 32 + 16;
      // Bottom edge of the tile minus 2: tileY 5 with minTileY 3 gives (3)*32-2 = 94.
      int rawY = (slot.tileY - this.mapView.getMinTileY() + 1) * 32 - 2;
      int screenX = rawX + slot.offsetX;
      // Labels sit 28 pixels above the sprite anchor, and marked characters sit a further 8 above.
      int screenY = rawY + slot.offsetY + -28;
      if (slot.isMarked()) {
          screenY -= 8;
      }

      screenY -= this.mapView.getOffsetY();
      screenX -= this.mapView.getOffsetX();
      // Labels are drawn only for characters near the local player, so distant names are skipped
      // entirely.
      if (isWithinRadius(player.tileX, player.tileY, 
                         slot.tileX, slot.tileY)) {
        // The row width includes 18 extra pixels when a left icon precedes the name, so the icon
        // and name are centred together on screenX.
        int range = Tools.stringWidth(slot.name);
        if (slot.hasLeftIcon()) {
          range += 18;
        }
        int left_x = screenX - range / 2;
        // The icon row sits 53+14 = 67 pixels above the label anchor.
        int left_y = screenY - 53 - 14;
        if (slot.hasLeftIcon()) {
          Tools.drawImageClipped(g, background, 0, 12, 12, 12, left_x, 
                             left_y);
          left_x += 12;
        }
        int nameX = screenX - Tools.stringWidth(slot.name) / 2;
        int right_x = nameX - 12;
        // right_y is 15 above the icon row, so right_y + 15 lands back on left_y and every
        // right-hand icon shares the row.
        int right_y = left_y - 15;
        // Right-side icons stack leftward from 12 pixels before the name, each taking a 12-pixel
        // step in the order right icon, count badge, bottom icon; the source cells are the 12x12
        // tiles at rows 0, 12 and 24 of background.
        if (slot.hasRightIcon()) {
          Tools.drawImageClipped(g, background, 0, 0, 12, 
                             12, right_x, right_y + 15);
          right_x -= 12;
        }
        if (slot.getBadgeLevel() > 0) {
          slot.drawBadge(g, right_x + 3, 
                          right_y + 15);
          right_x -= 12;
        }
        if (slot.hasBottomIcon()) {
          Tools.drawImageClipped(g, background, 0, 24, 12, 
                             12, right_x, right_y + 15);
          right_x -= 12;
        }
        int color = 16771911;
        if (slot.isRed()) {
          color = 16748790;
        }
        if (MainCanvas.isTipsShown && slot.chatText == null)
        {
          slot.refreshLabel();
        }
        // The floating name tag is raised further when a chat line is present (line height + 16
        // instead of 12), so the tag clears the bubble text.
        if (slot.nameVisible && (slot.forceNameTag || !slot.isPlaying())) {
          int chatOffset = slot.chatText != null && slot.chatText.length() > 0 ? Tools.getLineHeight() + 16 : 12;
          nameTag.draw(g, (Tools.stringWidth(slot.name) >> 1) + nameX, 
                          right_y + 30 - Tools.getLineHeight() - chatOffset, 0);
        }

        if (slot.hasIcon) {
          if (slot.iconWidget != null) {
            // Characters with stateCode 8 and tier 100 get a larger vertical offset (60 instead of
            // 12, minus line height) for the icon widget.
            int iconY = slot.stateCode == 8 && 
              slot.tier == 100 ? 60 - 
              Tools.getLineHeight() : 12 - 
              Tools.getLineHeight();
            slot.iconWidget.draw(g, (Tools.stringWidth(slot.name) >> 1) + nameX, 
                            iconY + right_y, 0);
          }

        }
        else if (MainCanvas.isTipsShown && slot.chatText != null && slot.chatText.length() > 0)
        {
          // Shift is half the width difference between the bracketed chat text and the name, so
          // both are centred on the same column; the >> binds after the subtraction.
          int offsetx = Tools.stringWidth("『" + slot.chatText + "』") - 
            Tools.stringWidth(slot.name) >> 1;
          drawBorderedText(g, 
                                         "『" + slot.chatText + "』", nameX - 
                                         offsetx, right_y + 15 - Tools.getLineHeight() - 4, color);
        }

        // stateCode 8 with tier 100 uses a fixed +35 offset; all others use 30 minus the line
        // height.
        drawBorderedText(g, slot.name, nameX, 
                                       right_y + (
          slot.stateCode == 8 && 
          slot.tier == 100 ? 35 : 30 - 
          Tools.getLineHeight()), color);
      }
    }

    /**
     * Draws a bar in two pieces: a fixed 40-pixel left cap, then w-40 pixels taken from the right
     * end of a source strip ending at x 131 (layout 0) or 116 (layout 1), so any width up to the
     * strip length reuses the same art.
     */
    void drawHpBar2(Graphics g, short x, short y, short w, int curHp, int maxHp)
    {
        if (MainCanvas.layoutMode == 0)
        {
            g.drawRegion(this.barImage, 0, 96, 40, 32, 0, x, y, 20);
            g.drawRegion(this.barImage, 131 - (w - 40), 96, w - 40, 32, 0, x + 40, 
              y, 20);
            // Fill width is scaled to w-2 pixels; for example w 100, curHp 50, maxHp 200 gives
            // 98*50/200 = 24. maxHp must be nonzero.
            int pb = (w - 2) * curHp / maxHp;
            g.drawRegion(this.barImage, 0, 32, pb, 32, 0, x, y, 20);
        }
        else if (MainCanvas.layoutMode == 1)
        {
            g.drawRegion(this.barImage, 0, 72, 40, 24, 0, x, y, 20);
            g.drawRegion(this.barImage, 116 - (w - 40), 72, w - 40, 24, 0, x + 40, 
              y, 20);
            int pb = (w - 2) * curHp / maxHp;
            g.drawRegion(this.barImage, 0, 24, pb, 24, 0, x, y, 20);
        }
        drawLabeledCount(g, x + 6, y + 10, curHp, maxHp);
        g.setColor(0);
    }

    /**
     * Read bank pet data from network packet
     * 
     * Parses pet information from a bank/storage packet and populates a Pet object:
     * stats, equipment, skills and mount.
     */
    public void readBankPet(Pet pPet, PacketReader p)
    {
        // Counts the extra skills read at the end of the packet.
        int nLen = 0;

        // Leading short is skipped
        p.readShort();

        // Read basic pet identifiers
        pPet.fromBank = p.readByte() == 1;
        String name = p.readString();
        pPet.setName(name);
        pPet.stage = p.readByte();
        pPet.grade = p.readByte();
        pPet.level = p.readByte();

        Tools.debugLog("readbankpet name = " + name + ", level = " + 
          pPet.level);

        // Read combat stats
        pPet.hp = p.readInt();
        pPet.maxHp = p.readInt();
        pPet.attack = p.readInt();
        pPet.defense = p.readInt();
        pPet.speed = p.readInt();
        pPet.magic = p.readInt();
        pPet.luck = p.readInt();

        // Read growth and type information
        pPet.petId = p.readShort();
        pPet.exp = p.readInt();
        pPet.growth = p.readInt();
        pPet.growthBonus = p.readInt();

        // Read combat attributes
        pPet.dropRate = p.readShort();
        pPet.elemType = p.readByte();
        pPet.awakenLevel = p.readInt();

        // Read equipment
        pPet.equipId = p.readShort();
        Tools.debugLog("readbankpet name = " + name + ", pet.m_equipid = " + 
          pPet.equipId);

        // An equipId of 0 means no equipment, and then no item record follows in the packet;
        // otherwise readPlayerRecord consumes the item's bytes before the skill section.
        if (pPet.equipId != 0) {
            pPet.equipment = new Item(pPet.equipId);
            readPlayerRecord(pPet.equipment, p);

            pPet.equipIconId = pPet.equipment.level;
        }
        else {
            pPet.equipment = null;
            pPet.equipIconId = 0;
        }

        // Read skill information
        pPet.skillCount = p.readByte();
        // Always exactly five skill shorts follow, whatever skillCount says.
        for (int nSK = 0; nSK < 5; nSK++) {
            pPet.setSkill(nSK, p.readShort());
        }

        // Read mount
        pPet.mountId = p.readShort();
        for (int si = 0; si < 5; si++) {
            short sb = p.readShort();
            pPet.skillLevels[si] = sb;
        }
        // Stats are recomputed after the fixed sections and before the variable-length extra
        // skills are added.
        pPet.refreshStats();
        byte extraSkills = p.readByte();

        // Each extra skill entry is a short id followed by a byte level; a count of 0 or less
        // reads nothing.
        for (; nLen < extraSkills; nLen++) {
            short skillid = p.readShort();
            byte level = p.readByte();
            pPet.addSkill(skillid, level);
        }
        // Mount info is looked up from the type id (petId), after all packet bytes have been consumed.
        pPet.setMountInfo(findItemTypeById(pPet.petId));
    }

    /**
     * Builds a BattleScreen from the packet: an int parameter, a byte type, then the unit list,
     * and initialises it before deciding whether to switch to it.
     */
    public void readLoginPacket(PacketReader p)
    {
        PlayerManager.getInstance(this).setReady();

        // Cancel any waiting timers
        cancelWait();

        // Read battle initialization parameters
        int battleParam = p.readInt();
        byte battleType = p.readByte();

        // Initialize battle screen with configuration
        this.battleScreen = new BattleScreen(this, battleType, battleParam);

        // Read all battle units
        this.battleScreen.readUnits(p, this.battleFlag);

        // Initialize battle screen objects
        this.battleScreen.load();

        // Mode 2 is the running-game mode in drawState, so the battle view takes over at once; in
        // any other mode reloadPending is set for a later switch.
        if (this.actionMode == 2) {
          this.inBattle = true;
          // When gameState is already 12, only inBattle is set and the screen stack is left as is.
          if (gameState != 12) {
            connection.clearScreens();

            releaseViews();

            // Stores the current scene so the map can be restored after the battle.
            this.lastSceneId = this.mapView.sceneId;
            enterField();
          }
        }
        else {
          // Load later
          this.reloadPending = true;
        }
    }

    /**
     * Show text in the ticker, or queue it while the ticker is busy
     */
    public void addChatLine(String text)
    {
      // recvTexts must be allocated before a second line arrives; once it is full, further lines
      // are dropped without notice.
      if (this.ticker != null) 
      {
        if (this.recvTextCount < this.recvTexts.length) 
        {
          this.recvTexts[this.recvTextCount] = text;
          this.recvTextCount += 1;
        }
      } else {
        this.ticker = text;
      }
    }

    /**
     * Registers the name when both strings match and sends the credentials.
     */
    public void sendChatMessage(String name, String password)
    {
      // The name is registered only when both strings have at least 4 characters and are equal;
      // the credentials are sent in every case.
      if ((name.length() >= 4) && (password.length() >= 4) && 
        (name.equals(password))) {
        getPlayer().registerName(name);
      }
      sendLoginCredentials(name, password);
    }

    /**
     * Check for an upward drag on the on-screen joystick
     */
    public boolean isSwipeUp()
    {
      // Acts only on a released touch (state 0) whose timestamp is more than 500 ms old.
      if ((BaseCanvas.touchState == 0) && (System.currentTimeMillis() - BaseCanvas.touchStartTime > 500L))
      {
        int x1 = BaseCanvas.releaseX; int y1 = BaseCanvas.releaseY;
        int x = x1 - barY; int y = y1 - dragStartY;
        int x2 = BaseCanvas.pressX; int y2 = BaseCanvas.pressY;
        int x3 = x2 - barY; int y3 = y2 - dragStartY;
        // Upward means the release point lies above the centre with the vertical distance at least
        // the horizontal; a tie counts as vertical.
        if ((y < 0) && (Math.abs(y) >= Math.abs(x))) {
          float d1 = Tools.distance(x2, y2, barY, dragStartY);

          // The drag must start in the ring between 30 pixels and dragThreshold from the centre,
          // so taps at the centre and drags starting outside the stick are ignored.
          if ((d1 < dragThreshold) && (d1 > 30.0F)) {
            float d2 = Tools.distance(x1, y1, barY, dragStartY);
            // A release beyond the radius is projected back onto the circle: release (129, 247)
            // gives x 0, y -100, d2 100, so posX 129 and loginStep 347-60 = 287.
            if (d2 > dragThreshold) {
              this.posX = ((int)(dragThreshold * x / d2) + barY);
              this.loginStep = ((int)(dragThreshold * y / d2) + 
                dragStartY);
            } else {
              this.posX = x1;
              this.loginStep = y1;
            }
            return true;
          }
        }
      }
      return false;
    }

    public void setTimeoutTicks(int ticks)
    {
        // Mode 24 makes drawState show the error panel.
        this.actionMode = 24;
        // count carries a 20000 offset: ticks 5 gives 20005, ticks 0 gives -20000 and ticks -3
        // gives -20003, so positive ticks give values above 20000 and the rest give values at or
        // below -20000.
        if (ticks > 0)
            this.count = (ticks + 20000);
        else
            this.count = (-(20000 - ticks));
    }

    public void sendPosition(int x, int y) {
        connection.sendRequest(x, null);
    }

    public void setMoveTarget(int x, int y, int mapId)
    {
        // Clearing visible before storing the target is the only state change besides moveTarget.
        this.visible = false;
        this.friendIds[0] = x;
        this.friendIds[1] = y;
        this.friendIds[2] = mapId;
    }

    public void sendItemUse(int targetType, int targetId, int effectId, int value)
    {
      // Layout: byte 1, then targetType, value, targetId and effectId as single bytes; each
      // argument keeps only its low 8 bits, so 300 is sent as 44.
      sendBuffer[0] = 1;
      sendBuffer[1] = (byte)targetType;
      sendBuffer[2] = (byte)value;
      sendBuffer[3] = (byte)targetId;
      sendBuffer[4] = (byte)effectId;
      connection.onSubPacket(15, sendBuffer, 5);
    }

    public void sendTradeRequest(int type, int itemId, int quantity, int targetId, int extra)
    {
      sendBuffer[0] = (byte)type;
      sendBuffer[1] = (byte)itemId;
      sendBuffer[2] = (byte)quantity;
      sendBuffer[3] = (byte)targetId;
      sendBuffer[4] = (byte)extra;
      connection.onSubPacket(72, sendBuffer, 5);
      // The five bytes are also written to the debug log.
      Tools.logBytes(sendBuffer, 5);
    }

    public void sendNpcTalk(int npcId, String text) {
        connection.sendRequest(npcId, text);
    }

    /**
     * Send request packet (ID 161)
     */
    public void sendArenaRequest(int requestId, boolean mode)
    {
      Tools.debugLog("ge reqArena");
      // Layout: byte 5, the request id as a 4-byte int at offsets 1 to 4, and the mode as 1 or 0
      // at offset 5.
      sendBuffer[0] = 5;
      Tools.writeInt(sendBuffer, 1, requestId);
      sendBuffer[5] = ((byte)(!mode ? 0 : 1));
      connection.onSubPacket(161, sendBuffer, 6);
    }

    public void updateEffects(Graphics g)
    {
      // Nothing runs until Popup.phase leaves 0 and a map exists.
      if ((Popup.phase == 0) || (this.mapView == null)) { return;
      }
      Popup.checkTimeout();
      // l records the last slot that held a popup during this pass, and j the first empty slot.
      int l = -1; int j = -1;
      if (this.popups == null) {
        this.popups = new Popup[5];
      }
      for (int i = 0; i < 5; i++)
      {
        if (this.popups[i] != null)
        {
          // update returns true when a popup has finished, which frees its slot for reuse.
          if (this.popups[i].update(g)) {
            this.popups[i] = null;
            l = i;
          } else {
            l = i;
          }
        }
        else if (j == -1) {
          j = i;
        }
      }

      // While the phase is 1, at most one new popup is started per call, in the first free slot.
      if ((j != -1) && (Popup.phase == 1))
      {
        this.popups[j] = new Popup();
        this.popups[j].attach(this.mapView);
      }
      // The popup array is discarded and the phase reset only on a pass where every slot was
      // already empty and CoinSprite is in phase 2.
      if ((l == -1) && (CoinSprite.phase == 2))
      {
        Popup.phase = 0;
        this.popups = null;
      } 

      return;
    }

    public void drawGuideArrow3(Graphics g, int x, int y, String tip)
    {
      // The arrow widget and bubble image are created lazily on first use and then reused.
      if (this.guideArrow == null) {
        this.guideArrow = new Widget();

        this.guideArrow.load("guideArrow2", "guideArrow2");
        this.guideArrow.setFrame(0);
        this.guideArrow.setVisible(true);
      }
      if (this.arrowImage2 == null) {
        this.arrowImage2 = Tools.loadImageOrLog("/res/pic/guideArrowP.png");
      }

      int topy;
      // Layout 0 draws the arrow 45 pixels above y, with the tip bubble a further 30 pixels plus
      // its own height above it; the text is inset 4 pixels and wrapped to the bubble width minus
      // 2.
      if (MainCanvas.layoutMode == 0) {
        topy = y - 45;
        this.guideArrow.draw(g, x + 25, topy, 0);

        topy -= 30;
        topy -= this.arrowImage2.getHeight();
        Tools.drawImageAt(g, this.arrowImage2, x + 25 - (this.arrowImage2
          .getWidth() >> 1), topy);
        Tools.drawPlainText(g, tip, x + 25 - (this.arrowImage2
          .getWidth() >> 1) + 4, topy + 2, this.arrowImage2.getWidth() - 2, 
          0, Tools.rowHeight);
      } else if (MainCanvas.layoutMode == 1) {
        // Layout 1 uses smaller gaps (25 and 15) and shifts the bubble 35 pixels right, with a
        // narrower wrap width (image width minus 12).
        topy = y - 25;
        this.guideArrow.draw(g, x + 5 + 16, topy + 8, 0);

        topy -= 15;
        topy -= this.arrowImage2.getHeight();
        Tools.drawImageAt(g, this.arrowImage2, x + 5 - (this.arrowImage2
          .getWidth() >> 1) + 35, topy);
        Tools.drawPlainText(g, tip, x + 5 - (this.arrowImage2
          .getWidth() >> 1) + 35 + 4, topy + 2, this.arrowImage2
          .getWidth() - 12, 0, Tools.rowHeight);
      }
    }

    public void drawMenuItem(Graphics g, int x, int y, String text, int state)
    {
      if (MainCanvas.layoutMode == 0) {
        drawInfoBox(g, x, y, text, state);
      }
      else if (MainCanvas.layoutMode == 1)
      {
          // State 17 shifts the cell right by 27 pixels, half of the 55-pixel cell width.
          if (state == 17) {
            x += 27;
          }

          // The cell background is filled with whatever colour is current on g.
          g.fillRect(x, y, 55, 37);
          g.drawImage(this.menuItemImage, x, y - 69, 20);

          // Text is centred on the cell: x + 27 horizontally, and (37 - line height) / 2
          // vertically, so a line height of 17 gives 10; anchor 17 is top and horizontal centre.
          g.drawString(text, x + 27, y + 
            (37 - Tools.getLineHeight() >> 1), 17);
    }
  }

    public void drawPlayerSprite(Graphics g, CharSlot slot)
    {
      // Same tile-to-pixel conversion as drawPlayerLabel but without the label lift, so the sprite
      // sits at the character's anchor.
      int rawX = (slot.tileX - this.mapView.getMinTileX()) * 32 + 16;
      int rawY = (slot.tileY - this.mapView.getMinTileY() + 1) * 32 - 2;
      int screenX = rawX + slot.offsetX;
      int screenY = rawY + slot.offsetY;

      screenY -= this.mapView.getOffsetY();
      screenX -= this.mapView.getOffsetX();

      slot.draw(g, screenX, screenY);
    }

    void drawHpBarAlt(Graphics g, short x, short y, short w, int curHp, int maxHp)
    {
      if (MainCanvas.layoutMode == 0) {
        g.drawRegion(this.barImage, 0, 96, 40, 32, 0, x, y, 20);
        g.drawRegion(this.barImage, 131 - (w - 40), 96, w - 40, 32, 0, x + 40, 
          y, 20);
        // The product is taken in double, so large HP values cannot overflow int, and the fill is
        // clamped to w-2 when curHp exceeds maxHp.
        int pb = (int)((double)curHp * (w - 2) / maxHp);
        if (pb > w - 2) pb = w - 2;
        // The fill comes from row 64 (or 48 in layout 1), a different strip from drawHpBar2's rows
        // 32 and 24.
        g.drawRegion(this.barImage, 0, 64, pb, 32, 0, x, y, 20);
      } else if (MainCanvas.layoutMode == 1) {
        g.drawRegion(this.barImage, 0, 72, 40, 24, 0, x, y, 20);
        g.drawRegion(this.barImage, 116 - (w - 40), 72, w - 40, 24, 0, x + 40, 
          y, 20);
        int pb = (int)((double)curHp * (w - 2) / maxHp);
        if (pb > w - 2) pb = w - 2;
        g.drawRegion(this.barImage, 0, 48, pb, 24, 0, x, y, 20);
      }
      drawLabeledCount(g, x + 6, y + 10, curHp, maxHp);
      g.setColor(0);
    }

    public void showDialog(String message) {
        DialogPanel.getInstance().showMessage(message);
        // pendingAction 1 marks that a message dialog was opened by this call.
        this.pendingAction = 1;
    }

    public void sendLoginCredentials(String name, String password) {
        // Layout: bytes 1, 2, 1, a short name length, the name at 2 bytes per character, byte 1, a
        // short password length, then the password.
        this.sendBuffer[0] = 1;
        this.sendBuffer[1] = 2;
        this.sendBuffer[2] = 1;
        int len = name.length() * 2;
        Tools.writeShort(this.sendBuffer, 3, len);
        Tools.writeStringBE(this.sendBuffer, 5, name);
        // Name "abcd" gives len 8, so the marker byte goes at 13, the password length at 14 and
        // 15, and the password at 16, for a total of 24 bytes.
        int offset = 5 + len;
        this.sendBuffer[(offset++)] = 1;
        int passlen = password.length() * 2;
        Tools.writeShort(this.sendBuffer, offset, passlen);
        offset += 2;
        Tools.writeStringBE(this.sendBuffer, offset, password);
        int slen = offset + passlen;
        Tools.logBytes(sendBuffer, slen);
        connection.onSubPacket(13, this.sendBuffer, slen );
    }

    public boolean isSwipeDown() {
        if ((BaseCanvas.touchState == 0) && (System.currentTimeMillis() - BaseCanvas.touchStartTime > 500L))
        {
          int x1 = BaseCanvas.releaseX; int y1 = BaseCanvas.releaseY;
          int x = x1 - barY; int y = y1 - dragStartY;
          int x2 = BaseCanvas.pressX; int y2 = BaseCanvas.pressY;
          int x3 = x2 - barY; int y3 = y2 - dragStartY;
          // Mirror of isSwipeUp for a release below the centre; the same ring and clamping rules
          // apply.
          if ((y > 0) && (Math.abs(y) >= Math.abs(x))) {
            float d1 = Tools.distance(x2, y2, barY, dragStartY);

            if ((d1 < dragThreshold) && (d1 > 30.0F)) {
              float d2 = Tools.distance(x1, y1, barY, dragStartY);
              if (d2 > dragThreshold) {
                this.posX = ((int)(dragThreshold * x / d2) + barY);
                this.loginStep = ((int)(dragThreshold * y / d2) + 
                  dragStartY);
              } else {
                this.posX = x1;
                this.loginStep = y1;
              }
              return true;
            }
          }
        }
        return false;
    }

    /**
     * Send pet command (packet 171) and mark the pet active
     */
    public void sendPetCommand(int command)
    {
      sendBuffer[0] = (byte)command;
      // Packet 171 is shared with sendPetRelease; only activeIndex, set here to 1, differs
      // locally.
      this.activeIndex = 1;
      connection.onSubPacket(171, sendBuffer, 1);
    }

    public void sendPetStat(int stat, int amount)
    {
      // Only stat is written, as a 4-byte int, and the packet length is 4.
      Tools.writeInt(sendBuffer, 0, stat);
      connection.onSubPacket(168, sendBuffer, 4);
    }

    public void sendEquipChange(int param1, int param2, int param3)
    {
      sendBuffer[0] = (byte)param1;
      sendBuffer[1] = (byte)param2;
      sendBuffer[2] = (byte)param3;
      connection.onSubPacket(57, sendBuffer, 3);
    }

    public void sendTeamJoin(int action, int targetId, int subAction, int data) {
        // Layout: byte 1, action, targetId and subAction as bytes, then data as a 4-byte int at
        // offset 4, for 8 bytes in total.
        this.sendBuffer[0] = 1;
        this.sendBuffer[1] = (byte) action;
        this.sendBuffer[2] = (byte) targetId;
        this.sendBuffer[3] = (byte) subAction;
        Tools.writeInt(this.sendBuffer, 4, data);
        connection.onSubPacket(49, this.sendBuffer, 8);
    }

    public void sendNameRequest(int npcId, String menuText) {
        connection.openInputDialog(npcId, menuText);
    }

    public void drawState(Graphics g) {
      try {
        // Any other actionMode draws nothing this frame.
        switch (this.actionMode)
        {
        case 1:
          // The login branch loads one resource step before drawing, so loading advances once per
          // frame.
          loadResources();
          drawLoginScreen(g);
          break;
        case 2:
          renderState(g);
          // the system message (addText) over the screen for 40 frames, then the next one waiting
          if (banner != null) {
            int width = Tools.stringWidth(banner) + 40;
            drawTitledPanel(g, (MainCanvas.screenWidth - width) >> 1, MainCanvas.screenHeight / 3, banner, width, 20, 0xffffff);
            if (++bannerOffset2 == 40) {
              bannerOffset2 = 0;
              banner = popName();
            }
          }
          break;
        case 24:
          drawErrorPanel(g);
        }
      } catch (Exception e) {
        // Any exception from a frame is passed to recordError rather than escaping the draw call.
        recordError(e);
      }
    }

    /** The accepted trade with this player: its window (state 34) takes the input. */
    public void openDialog(int playerId, String name)
    {
      tradeWindow = new TradeWindow(this, name);
      gameState = 34;
    }

    public void openDialog(String name)
    {
      // Resets the request index and pending flag so the new dialog starts fresh.
      this.inDialog = true;
      this.nameText = name;
      this.requestIndex = 0;
      this.dialogPending = false;
    }

    /**
     * Check for a leftward drag on the on-screen joystick
     */
    public boolean isSwipeLeft()
    {
      if ((BaseCanvas.touchState == 0) && (System.currentTimeMillis() - BaseCanvas.touchStartTime > 500L))
      {
        int x1 = BaseCanvas.releaseX; int y1 = BaseCanvas.releaseY;
        int x = x1 - barY; int y = y1 - dragStartY;
        int x2 = BaseCanvas.pressX; int y2 = BaseCanvas.pressY;
        int x3 = x2 - barY; int y3 = y2 - dragStartY;
        // Mirror of isSwipeUp on the horizontal axis: the release must be left of the centre, with
        // the horizontal distance at least the vertical.
        if ((x < 0) && (Math.abs(x) >= Math.abs(y))) {
          float d1 = Tools.distance(x2, y2, barY, dragStartY);

          if ((d1 < dragThreshold) && (d1 > 30.0F)) {
            float d2 = Tools.distance(x1, y1, barY, dragStartY);
            if (d2 > dragThreshold) {
              this.posX = ((int)(dragThreshold * x / d2) + barY);
              this.loginStep = ((int)(dragThreshold * y / d2) + 
                dragStartY);
            } else {
              this.posX = x1;
              this.loginStep = y1;
            }
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Send pet command (packet 171) and mark the pet inactive
     */
    public void sendPetRelease(int subId)
    {
      sendBuffer[0] = (byte)subId;
      // Same packet as sendPetCommand; activeIndex 0 marks the pet inactive.
      this.activeIndex = 0;
      connection.onSubPacket(171, sendBuffer, 1);
    }

    public void sendShopBuy(int slot, int quantity)
    {
      // Layout: slot as 1 byte, then quantity as a 4-byte int, for 5 bytes.
      sendBuffer[0] = (byte)slot;
      Tools.writeInt(sendBuffer, 1, quantity);
      connection.onSubPacket(22, sendBuffer, 5);
    }

    public void sendTradeOffer(int param1, int param2, int param3)
    {
      // Layout: param1, fixed bytes 2 and 0, param2 as an int at offsets 3 to 6, byte 0 at 7, and
      // param3 as an int at 8 to 11, for 12 bytes on packet 13.
      sendBuffer[0] = (byte)param1;
      sendBuffer[1] = 2;
      sendBuffer[2] = 0;
      Tools.writeInt(sendBuffer, 3, param2);
      sendBuffer[7] = 0;
      Tools.writeInt(sendBuffer, 8, param3);
      connection.onSubPacket(13, sendBuffer, 12);
    }

    public void sendMailRequest(int recipientId, int d1, int d2, int subject)
    {
      // Layout: fixed bytes 5 and 0, then recipientId, d1, d2 and subject as single bytes.
      sendBuffer[0] = 5;
      sendBuffer[1] = 0;
      sendBuffer[2] = (byte)recipientId;
      sendBuffer[3] = (byte)d1;
      sendBuffer[4] = (byte)d2;
      sendBuffer[5] = (byte)subject;
      connection.onSubPacket(53, sendBuffer, 6);
    }

    public void sendFriendMessage(int friendId, String message) {
        // Does nothing when no interact handler is attached.
        if (this.ecHandler != null) {
            this.ecHandler.sendMessage(friendId, message);
        }
    }

    public void drawMenu(Graphics g) {
        this.battleHandler.draw(g);
    }

    void drawTertiaryArc2(Graphics g, int type, int x, int y)
    {
        int rawX = -4;
        // Types at or beyond the frame array are skipped entirely, including the background icon.
        if (type < this.frames.length)
        {
            drawIcon(g, x, y);

            // Types 6 and 7 add animated arcs only while their own flags are set.
            if ((type == 6) && (this.arcActive))
            {
                drawRotatingArc(g, x, y);
            }
            if ((type == 7) && (this.arcActive2))
            {
                drawTertiaryArc(g, x, y);
            }
            int labelY;
            int rawY;
            // Layout 1 shifts the frame 4 pixels left (rawY is applied to x) and 4 up (rawX is
            // applied to y), and lifts the label 10 pixels; layout 0 uses no shifts.
            if (MainCanvas.layoutMode == 1)
            {
                labelY = -10;
                rawY = -4;
            }
            else
            {
                labelY = 0;
                rawX = 0;
                rawY = 0;
            }
            g.drawImage(this.frames[type], rawY + (x + 8), rawX + (y + 8), 20);

            // Label cell from a two-column sheet
            g.drawRegion(this.hotkeyNameImage, this.slotLabels[type] % 2 * 
              altScreenHeight, this.slotLabels[type] / 2 * 
              bannerOffset, altScreenHeight, bannerOffset, 0, x - 4, 
              y + 30 + labelY, 20);
        }
    }

    public void showChatInput(String prompt)
    {
      // The sender is created on first use and reused for later prompts.
      if (this.battle == null) {
        this.battle = new PacketSender(this);
      }
      this.battle.setInput(prompt);
    }

    /**
     * Check for a rightward drag on the on-screen joystick
     */
    public boolean isSwipeRight()
    {
      if ((BaseCanvas.touchState == 0) && (System.currentTimeMillis() - BaseCanvas.touchStartTime > 500L))
      {
        int x1 = BaseCanvas.releaseX; int y1 = BaseCanvas.releaseY;
        int x = x1 - barY; int y = y1 - dragStartY;
        int x2 = BaseCanvas.pressX; int y2 = BaseCanvas.pressY;
        int x3 = x2 - barY; int y3 = y2 - dragStartY;
        // Mirror of isSwipeLeft for a release right of the centre.
        if ((x > 0) && (Math.abs(x) >= Math.abs(y))) {
          float d1 = Tools.distance(x2, y2, barY, dragStartY);

          if ((d1 < dragThreshold) && (d1 > 30.0F)) {
            float d2 = Tools.distance(x1, y1, barY, dragStartY);
            if (d2 > dragThreshold) {
              this.posX = ((int)(dragThreshold * x / d2) + barY);
              this.loginStep = ((int)(dragThreshold * y / d2) + 
                dragStartY);
            } else {
              this.posX = x1;
              this.loginStep = y1;
            }
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Set pending ranking index
     * 
     * Stores a ranking index for later use.
     */
    public void setRankIndex(int index)
    {
      // Only stored here; no shown method reads pendingSel.
      this.pendingSel = index;
    }

    public void sendLoadData(int reqCode, int param)
    {
      // Layout: reqCode, fixed bytes 1 and 0, then param as an int, for 7 bytes on packet 13,
      // which the login, rename and trade-offer sends also use with different second and third
      // bytes.
      this.sendBuffer[0] = (byte)reqCode;
      this.sendBuffer[1] = 1;
      this.sendBuffer[2] = 0;
      Tools.writeInt(this.sendBuffer, 3, param);
      connection.onSubPacket(13, this.sendBuffer, 7);
      // A request code of 0 sends quietly, without the loading notice.
      if (reqCode != 0) {
        setRequest("读取数据中...", true);
      }
      if (player.getSelectedRole() != null)
      {
        // The send time is recorded only when a role is selected.
        this.autoPathStartTime = System.currentTimeMillis();
      }
    }

    public void sendBagMove(int sourceSlot, int arg1, int targetSlot)
    {
      // Layout: source slot byte, arg1 as an int at offsets 1 to 4, and target slot byte at 5.
      this.sendBuffer[0] = (byte)sourceSlot;
      Tools.writeInt(this.sendBuffer, 1, arg1);
      this.sendBuffer[5] = (byte)targetSlot;
      connection.onSubPacket(52, this.sendBuffer, 6);
    }

    /**
     * Send skill request packet (ID 64) with four byte fields
     */
    public void sendSkillUse(int skillId, int targetIdx, int targetType, int targetIdx2)
    {
      sendBuffer[0] = (byte)skillId;
      sendBuffer[1] = (byte)targetIdx;
      sendBuffer[2] = (byte)targetType;
      sendBuffer[3] = (byte)targetIdx2;
      connection.onSubPacket(64, sendBuffer, 4);
    }

    public void sendStringCommandA(String text)
    {
      // Layout: byte 1, a short byte count, then the text at 2 bytes per character; "hi" gives 4
      // text bytes and a packet of 7.
      this.sendBuffer[0] = 1;
      int textBytes = text.length() * 2;
      Tools.writeShort(this.sendBuffer, 1, textBytes);
      Tools.writeStringBE(this.sendBuffer, 3, text);
      connection.onSubPacket(54, this.sendBuffer, 3 + 
        textBytes);
    }

    /**
     * Send rename packet (ID 13)
     * 
     * Data format:
     * - Byte 0: Index
     * - Byte 1: 1
     * - Byte 2: 1
     * - Bytes 3-4: String length in bytes
     * - Bytes 5+: Name string
     * 
     * @param index Item/pet index
     * @param name New name
     */
    public void sendRename(int index, String name)
    {
      sendBuffer[0] = (byte)index;
      sendBuffer[1] = 1;
      sendBuffer[2] = 1;
      // "Rex" gives 6 bytes, so the packet is 11 bytes long.
      int bytesLen = name.length() * 2;
      Tools.writeShort(sendBuffer, 3, bytesLen);
      Tools.writeStringBE(sendBuffer, 5, name);

      connection.onSubPacket(13, sendBuffer, bytesLen + 5);
    }

    public void drawMap(Graphics g)
    {
      // The overlay is drawn first, so the map's main draw paints over it; nothing is drawn while
      // the view is disabled.
      if (this.mapView.isEnabled()) {
        this.mapView.drawOverlay(g);
        this.mapView.draw(g);
      }
    }

    /**
     * Same icon, arc and frame drawing as drawTertiaryArc2 without the label cell: layout 1 shifts
     * the frame 4 pixels left and up, and layout 0 uses no shift.
     */
    void drawSkillSlotAlt(Graphics g, int type, int x, int y) {
      int tl = 0;
      int tl2 = -4;
      if (type < this.frames.length)
      {
          drawIcon(g, x, y);
        if ((type == 6) && (this.arcActive))
        {
          drawRotatingArc(g, x, y);
        }
        if ((type == 7) && (this.arcActive2))
        {
          drawTertiaryArc(g, x, y);
        }
        if (MainCanvas.layoutMode == 1)
        {
          tl = -4;
        }
        else
        {
          tl2 = 0;
        }
        g.drawImage(this.frames[type], tl + (x + 8), tl2 + (y + 8), 20);
      }
    }

    /*
     * Central game controller that holds state shared by the whole client as statics: screen state,
     * player data, the input hub and one send buffer. Drawing methods place HUD pieces on screen, such
     * as the player's name label, VIP badge, chest countdown, scrolling title bar and level-up effect,
     * by projecting player tile positions through the camera. The swipe checks read touch state from
     * BaseCanvas around one fixed control centre. Pending "go back" work is recorded with
     * setPendingFlag and the setPending* setters, then replayed by returnToPage. Every send* method
     * writes a payload into the shared sendBuffer from offset 0 and passes it to gameHost.onSubPacket
     * with a command code and length, so each packet must be handed off before the next send
     * overwrites the buffer.
     */

    static {
        // Slot-grid geometry for hitTestSlot: slot n has its top-left corner at column n%9 times
        // hudHeight plus cellWidth minus 25, and row n/9 times columnSpacing plus cellHeight minus
        // 25. For example, slot 10 gives x = 71 + 100 - 25 = 146 and y = 75 + 100 - 25 = 150.
        cellWidth = 100;
        cellHeight = 100;
        hudHeight = 71;
        columnSpacing = 75;
        closeButtonX = 402;
        barY = 129;
        dragStartY = 347;
        dragThreshold = 60;
    }

    /**
     * Runs one action chosen by actionMode; every other mode is a no-op.
     */
    public void dispatchAction() {
        switch(this.actionMode) {
            case 1:
                this.checkLoadTimeout();
                break;
            case 2:
                this.runSecondaryAction();
                break;
            case 24:
                this.sendBugReport();
                break;
            default:
                break;
        }
    }

        /**
         * Centres the camera on the player's current tile plus the pixel offset within that tile.
         */
        public void refreshCamera() {
            this.mapView.setTarget(player.tileX, player.tileY, player.offsetX, player.offsetY);
        }

    /**
     * activeIndex is stored before sendLearnSkill(1) runs, so the page is already set during that
     * call.
     */
    public void setTargetPage(int page) {
        this.activeIndex = page;
        this.sendLearnSkill(1);
    }

    /**
     * Buckets a level into tiers 0 to 3 by inclusive upper bounds of 50, 70 and 121. For example
     * 50 gives 0, 51 gives 1, 121 gives 2 and 122 gives 3; zero and negative levels give 0.
     */
    public int levelTier(int level) {
        return level <= 50 ? 0 : (level <= 70 ? 1 : (level <= 121 ? 2 : 3));
    }

    // Reopens the page that was active before the pending operation finished.
    public void returnToPage() {
        // Branches 1 to 5 share one sequence: look up an item index, reset the page, restore the
        // bag offset and cursor, build a CraftPanel in a mode of 1, 4, 6, 3 or 5, load the
        // equipment and item slot, then put battleTask in state 3. gotoState is not cleared here,
        // so a second call repeats the same return.
        if(getGotoState() == 1) {
            Tools.debugLog("----- goback to enforce!");
            // findItemIndex can yield -1 when the item is absent, as drawPlayerLabel's checks
            // show; that value goes to setSlot unchanged.
            int v0 = player.findItemIndex(610);
            // resetPageState runs before the offset and cursor are restored, so the restored
            // values are the last ones applied.
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 1);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            this.currentPage.applyResult();
            battleTask.setState(3);
        }
        else if(getGotoState() == 2) {
            Tools.debugLog("----- goback to refine!");
            int v0 = player.findItemIndex(612);
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 4);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            // With a remembered selection, the refine panel opens in state 1 on that attribute;
            // without one it opens in state 0.
            if(pendingSelection >= 0) {
                this.currentPage.setState(1);
                this.currentPage.setAttrIndex(pendingSelection);
                pendingSelection = -1;
            }
            else {
                this.currentPage.setState(0);
            }
            battleTask.setState(3);
        }
        else if(getGotoState() == 3) {
            // Same as branch 2 except that the CraftPanel mode is 6; the log text is the same as
            // branch 2's.
            Tools.debugLog("----- goback to refine!");
            int v0 = player.findItemIndex(612);
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 6);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            if(pendingSelection >= 0) {
                this.currentPage.setState(1);
                this.currentPage.setAttrIndex(pendingSelection);
                pendingSelection = -1;
            }
            else {
                this.currentPage.setState(0);
            }
            battleTask.setState(3);
        }
        else if(getGotoState() == 4) {
            Tools.debugLog("----- goback to green!");
            int v0 = player.findItemIndex(622);
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 3);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            battleTask.setState(3);
        }
        else if(getGotoState() == 5) {
            Tools.debugLog("----- goback to SETTING!");
            int v0 = player.findItemIndex(630);
            this.resetPageState();
            battleTask.setOffset(cellX);
            battleTask.setCursor(cellY);
            this.currentPage = new CraftPanel(this, 5);
            this.currentPage.setEquipment(cellIndex);
            this.currentPage.setSlot(1, v0, 1);
            battleTask.setState(3);
        }
        else if(getGotoState() == 6) {
            // Sends command 177 with gotoParam, then fills slot 1 of ecHandler only when that
            // handler exists.
            this.sendCommand177(gotoParam);
            int v0 = player.findItemIndex(623);
            if(this.ecHandler != null) {
                this.ecHandler.setSlot(1, v0, 1);
            }
        }
        else if(getGotoState() == 8) {
            // Branches 8 and 7 both just send command 177 with gotoParam.
            this.sendCommand177(gotoParam);
        }
        else if (getGotoState() == 7) {
            sendCommand177(gotoParam);
        }
        else if (getGotoState() == 9) {
            // Enters the data state first so arenaView is ready, then selects the remembered pet
            // and opens its rebirth dialog.
            enterDataState();
            arenaView.setSelectedPet(gotoIndex);
            arenaView.openRebirthDialog();
        }
        else if (getGotoState() == 10) {
            // Resets the page, then starts pet growth on battleTask for the remembered index.
            resetPageState();
            battleTask.startPetGrowup(gotoIndex);
        }
    }

    /**
     * Records which branch returnToPage should take and raises autoFlag.
     */
    public void setPendingFlag(int state) {
        this.gotoState = state;
        this.autoFlag = true;
    }

    public void setPendingIndex(int index) {
        this.pendingSelection = index;
    }

    public void setPendingArg(int arg) {
        this.gotoParam = arg;
    }

    public void setPendingTarget(int target) {
        this.gotoIndex = target;
    }

    /**
     * Creates the ExitPanel once and reuses it on later calls.
     */
    public void openHelpPanel() {
        if(this.eventScreen == null) {
            this.eventScreen = new ExitPanel(this, 0);
        }

        this.sendPetRelease(1);
        gameState = 37;
    }

    /**
     * Shows a centred two-option dialog, "quit the game directly" or "view today's tasks", titled
     * as a system prompt.
     */
    public void confirmQuit() {
        this.pendingAction = 3;
        DialogPanel.getInstance().showOptionsCentered("系统提示", new String[]{"直接退出游戏", "查看当日可做"}, null, "即将退出游戏，是否查看当日可做？", null, true);
    }

    // Swipe checks: a recent touch relative to the control centre (barY, dragStartY2) within dragThreshold.
    public boolean checkSwipeUp() {
        boolean v2 = false;
        // A touch counts only in touchState 2, or in touchState 0 when less than 500 ms have
        // passed since touchStartTime.
        if(BaseCanvas.touchState != 2 && (BaseCanvas.touchState != 0 || System.currentTimeMillis() - BaseCanvas.touchStartTime >= 500)) {
            return false;
        }
        int v0 = BaseCanvas.touchX;
        int v1 = BaseCanvas.touchY;
        int v3 = v0 - barY;
        int v4 = v1 - dragStartY;
        // Up means a negative dy that is at least as large as dx. For example, a touch at (129,
        // 300) gives dx 0, dy -47 and distance 47, which is under 60, so the result is true.
        if(v4 < 0 &&  Math.abs(v4) >= Math.abs(v3)) {
            // The result of this first distance call is discarded; the test below calls it again.
            Tools.distance(v0, v1, barY, dragStartY);
            if(Tools.distance(v0, v1, barY, dragStartY) < ((float)dragThreshold)) {
                this.posX = v0;
                this.posY = v1;
                // For a touch held longer than 500 ms, touchState is reset to 0 and the press
                // point moves to the current position, so the next swipe is measured from here.
                if(System.currentTimeMillis() - BaseCanvas.touchStartTime > 500) {
                    BaseCanvas.touchState = 0;
                    BaseCanvas.pressX = BaseCanvas.touchX;
                    BaseCanvas.pressY = BaseCanvas.touchY;
                }

                v2 = true;
            }
        }

        return v2;
    }

    public boolean checkSwipeDown() {
        boolean v2 = false;
        if(BaseCanvas.touchState != 2 && (BaseCanvas.touchState != 0 || System.currentTimeMillis() - BaseCanvas.touchStartTime >= 500)) {
            return false;
        }
        else {
            int v0 = BaseCanvas.touchX;
            int v1 = BaseCanvas.touchY;
            int v3 = v0 - barY;
            int v4 = v1 - dragStartY;
            // Down is the mirror of up: a positive dy that dominates dx, within dragThreshold of
            // the centre.
            if(v4 > 0 && Math.abs(v4) >= Math.abs(v3) && Tools.distance(v0, v1, barY, dragStartY) < ((float)dragThreshold)) {
                this.posX = v0;
                this.posY = v1;
                if(System.currentTimeMillis() - BaseCanvas.touchStartTime > 500) {
                    BaseCanvas.touchState = 0;
                    BaseCanvas.pressX = BaseCanvas.touchX;
                    BaseCanvas.pressY = BaseCanvas.touchY;
                }

                v2 = true;
            }

            return v2;
        }
    }

    public boolean checkSwipeLeft() {
        boolean v2 = false;
        if(BaseCanvas.touchState != 2 && (BaseCanvas.touchState != 0 || System.currentTimeMillis() - BaseCanvas.touchStartTime >= 500)) {
            return false;
        }

        int v0 = BaseCanvas.touchX;
        int v1 = BaseCanvas.touchY;
        int v3 = v0 - barY;
        int v4 = v1 - dragStartY;
        // Left means a negative dx that dominates dy, within dragThreshold.
        if(v3 < 0 &&  Math.abs(v3) >= Math.abs(v4) &&  Tools.distance(v0, v1, barY, dragStartY) < ((float)dragThreshold)) {
            this.posX = v0;
            this.posY = v1;
            if(System.currentTimeMillis() - BaseCanvas.touchStartTime > 500) {
                BaseCanvas.touchState = 0;
                BaseCanvas.pressX = BaseCanvas.touchX;
                BaseCanvas.pressY = BaseCanvas.touchY;
            }

            v2 = true;
        }

        return v2;
    }

    public boolean checkSwipeRight() {
        boolean v2 = false;
        if(BaseCanvas.touchState != 2 && (BaseCanvas.touchState != 0 || System.currentTimeMillis() - BaseCanvas.touchStartTime >= 500)) {
            return false;
        }

        int v0 = BaseCanvas.touchX;
        int v1 = BaseCanvas.touchY;
        int v3 = v0 - barY;
        int v4 = v1 - dragStartY;
        if(v3 > 0 &&  Math.abs(v3) >= Math.abs(v4)) {
            float v5 = Tools.distance(v0, v1, barY, dragStartY);
            // Unlike the other directions, right also needs a distance over 30. For example, (170,
            // 347) is 41 px away and returns true, while (150, 347) is 21 px away and returns
            // false.
            if(v5 < ((float)dragThreshold) && v5 > ((float)30)) {
                this.posX = v0;
                this.posY = v1;
                if(System.currentTimeMillis() - BaseCanvas.touchStartTime > 500) {
                    BaseCanvas.touchState = 0;
                    BaseCanvas.pressX = BaseCanvas.touchX;
                    BaseCanvas.pressY = BaseCanvas.touchY;
                }

                v2 = true;
            }
        }

        return v2;
    }

    /**
     * Reads gameHost.pressedKeys directly, with no bounds check on index.
     */
    public int getArenaValue(int index) {
        return connection.pressedKeys[index];
    }

    /**
     * Draws the first banner row at full width, then draws the second row clipped to titleScrollX,
     * so the second row appears to sweep across, and finally centres nameText in white just below
     * the dialog panel.
     */
    public void drawTitleBar(Graphics g) {
        int v1 = MainCanvas.baseWidth;
        int v3 = DialogPanel.panelY + DialogPanel.panelHeight;
        int v4 = MainCanvas.bannerWidth;
        int v5 = MainCanvas.bannerHeight;
        Tools.drawImageClipped(g, MainCanvas.getInstance().backgroundImage, 0, 0, v4, v5, v1, v3);
        titleScrollX += 8;
        if(titleScrollX >= v4) {
            this.titleScrollX = 0;
        }

        Tools.drawImageClipped(g, MainCanvas.getInstance().backgroundImage, 0, v5, this.titleScrollX, v5, v1, v3);
        String v0 = this.nameText;
        g.setColor(0xFFFFFF);
        g.drawString(v0, (MainCanvas.screenWidth - Tools.stringWidth(v0)) / 2, v3 + 3, 20);
    }

    /**
     * Loads both images on first use. A level v above 0 overlays the 8x7 cell at x = (v-1)*8 of
     * the level strip (v = 3 uses x 16); v of 0 or less draws only the base badge.
     */
    public void drawVipBadge(Graphics g, int v, int v2, int v3) {
        if(vipImage == null) {
            vipImage = Tools.loadImageOrLog("/res/pic/tx_vip.png");
        }

        if(vipLevelImage == null) {
            vipLevelImage = Tools.loadImageOrLog("/res/pic/tx_viplv.png");
        }

        Tools.drawImageAt(g, vipImage, v2, v3);
        if (v>0){Tools.drawImageClipped(g,vipLevelImage,(v-1)*8,0,8,7,v2+9,v3+9);}
    }

    public void resetDialogFlags() {
        this.awaitingReply = false;
        if(mapView != null) {
            mapView.stepCount = 0;
        }

        if (player.getPendingSlot() != null && !dirty2) {
            dirty2 = true;
            autoPathStartTime = System.currentTimeMillis();
        }
    }

    // Draws the chest countdown (mm:ss) or, once ready, the animated chest to claim.
    public void drawChestTimer(Graphics g) {
        Tools.fillScreen(g);
        if(this.chestIcon == null) {
            this.chestIcon = Tools.loadImageOrLog("/res/pic/chest.png");
        }

        // Remaining seconds equal chestTime (minutes) times 60 minus the whole seconds elapsed since
        // chestTimeReceived. For example, 5 minutes with 130 s elapsed leaves 170 s, shown as
        // "02:50"; once time runs out, both parts clamp to 0 and show "00:00".
        int v1 = this.getPlayer().chestTime * 60 - (int)((System.currentTimeMillis() - this.getPlayer().chestTimeReceived) / 1000L);
        int v2 = v1 / 60;
        int v4 = v1 % 60;
        if(v2 <= 0) {
            v2 = 0;
        }

        if(v4 <= 0) {
            v4 = 0;
        }

        String v5 = new StringBuilder(String.valueOf((v2 < 10 ? "0" : ""))).append(v2).append(":").append((v4 < 10 ? "0" : "")).append(v4).toString();
        // With chestTime at 0, only the screen fill above is drawn.
        if(this.getPlayer().chestTime != 0) {
            g.setColor(0xFFFFFF);
            // The countdown text shows only while the chest is not ready and no ChestWindow is
            // open; layoutMode 1 shifts it 6 px up and left.
            if (!getPlayer().isChestReady() && battleScene == null) {
                int v8=0;
                int v9=0;
                if(MainCanvas.layoutMode == 1) {
                    v8 = -6;
                    v9 = -6;
                }
                g.drawString(v5, bagPanelX + 25+v9, btnHomeX + 37+v8, 17);
            }
            if(getPlayer().isChestReady() && battleScene == null) {
                int v8;
                int v7=-6;
                // idleFrame runs from 1 to 23: values 1 to 8 draw the second 34x43 frame and 9 to
                // 23 the first, then it resets to 0, which gives a short blink for the "tap to
                // claim" state.
                ++this.idleFrame;
                this.drawIcon(g, bagPanelX, btnHomeX);
                if(MainCanvas.layoutMode == 1) {
                    v8 = -6;
                }
                else {
                    v8 = 0;
                    v7 = v8;
                }

                if(this.idleFrame > 8) {
                    Tools.drawImageClipped(g, this.chestIcon, 0, 0, 34, 43, bagPanelX + 10 + v7, btnHomeX + v8);
                }
                else {
                    Tools.drawImageClipped(g, this.chestIcon, 34, 0, 34, 43, bagPanelX + 10 + v7, btnHomeX + v8);
                }

                if(this.idleFrame > 22) {
                    this.idleFrame = 0;
                }

                g.drawString("点击领取", 0, btnHomeX + 37, 36);
            }
            else {
                // Fallback whenever the ready-chest branch did not run, including when a
                // ChestWindow is open: a static first frame with the same layoutMode offset.
                int v8;
                if(MainCanvas.layoutMode == 1) {
                    v8 = -6;
                    v8 = -6;
                }
                else {
                    v8 = 0;
                    v8 = 0;
                }
                drawIcon(g,bagPanelX,btnHomeX);
                Tools.drawImageClipped(g, this.chestIcon, 0, 0, 34, 43, bagPanelX + 10 + v8, btnHomeX + v8);
            }

        }
    }

    /**
     * Projects the player to screen as the tile delta times 32, plus 16, plus the in-tile offset,
     * minus the camera pixel offset. For example, tileX 10 with camera cell 5, offsetX 4 and
     * cameraOffsetX 3 gives 5*32 + 16 + 4 - 3 = 177.
     */
    public void drawPlayerLabel(Graphics g) {

        int v1 = (player.tileX - mapView.cameraCellX()) * 32 + 16;
        int v2 = v1 + player.offsetX;
        int v3 = ((player.tileY - mapView.cameraCellY() + 1)) * 32 - 2 + player.offsetY + -28;
        if(player.isRiding()) {
            v3 += -18;
        }

        int v3_1 = v3 - mapView.cameraOffsetY();
        int v2_1 = v2 - mapView.cameraOffsetX();
        // Label width grows with the digit count of the level: level 9 gives 16, 42 gives 22 and
        // 150 gives 28, plus 12 when a badge is shown.
        int v1_1 = player.level < 10 ? 16 : (player.level < 100 ? 22 : 28);
        if(player.hasBadge()) {
            v1_1 += 12;
        }

        int v1_2 = v2_1 - v1_1 / 2;
        if(player.hasBadge()) {
            Tools.drawImageClipped(g, this.background, 0, 12, 12, 12, v1_2, v3_1 - 53 + -14);
            v1_2 += 12;
        }

        // Small icons are placed leftward from the name start; each drawn icon moves the next one
        // 12 px further left.
        v1 = v2_1 - Tools.stringWidth(player.name) / 2;
        v2_1 = v1 + (-12);
        v1_1 = v3_1 - 50 + -18;
        if(player.hasIcon()) {
            Tools.drawImageClipped(g, this.background, 0, 0, 12, 12, v2_1, v1_1);
            v2_1 += -12;
        }

        if(player.getBadgeLevel() > 0) {
            player.drawBadge(g, v2_1 + 3, v1_1);
            v2_1 += -12;
        }

        // The third icon row is drawn if the player holds any one of the seven listed item ids.
        if(player.findItemIndex(1543) != -1 || player.findItemIndex(1544) != -1 ||player.findItemIndex(1558) != -1 || player.findItemIndex(1559) != -1 || player.findItemIndex(1560) != -1 || player.findItemIndex(1561) != -1 || player.findItemIndex(1562) != -1) {
            Tools.drawImageClipped(g, this.background, 0, 24, 12, 12, v2_1, v1_1);
            v2_1 += -12;
        }

        // The title is loaded lazily, only while tips are shown and no title is cached yet.
        if(MainCanvas.isTipsShown && player.title == null) {
            player.loadTitle();
        }

        if(player.showName && (player.nameVisible || !player.isOnline())) {
            int v4 = Tools.stringWidth(player.name) >> 1;
            int v5 = (player.title == null || player.title.length() <= 0) ? 15 : Tools.getLineHeight() + 19;
            this.nameTag.draw(g, v4 + v1, v1_1 - v5, 0);
        }

        if(player.showIcon) {
            int v4 = Tools.stringWidth(player.name) >> 1;
            // kind 8 with rank 100 uses a much lower icon and name offset than other players.
            int v5 = (player.stateCode == 8 && (player.rank == 100)) ? 52 - Tools.getLineHeight() : 4 - Tools.getLineHeight();
            player.nameIcon.draw(g, v4 + v1, v5 + v1_1, 0);
        }
        else if(MainCanvas.isTipsShown && player.title != null && player.title.length() > 0) {
            int v6 = (Tools.stringWidth("\u300e" + player.title + "\u300f") - Tools.stringWidth(player.name)) >> 1;
            this.drawBorderedText(g, "\u300e" + player.title + "\u300f", v1 - v6, v1_1 - Tools.getLineHeight() - 4, 65535);
        }

        int v4_1 = (player.stateCode == 8 && (player.rank == 100)) ? 35 : 15 - Tools.getLineHeight();
        this.drawBorderedText(g, player.name, v1, v1_1 + v4_1, 65535);
    }

    /**
     * Uses the same tile-to-screen projection as drawPlayerLabel, but 60 px higher, and lets
     * playerData draw the name.
     */
    public void drawPetInfo(Graphics g) {

        int v1 = (player.tileX - mapView.cameraCellX()) * 32 + 16;
        int v2 = v1 + player.offsetX;
        int v5 = -60;
        int v3 = ((player.tileY - mapView.cameraCellY() + 1)) * 32 - 2 + player.offsetY + v5;
        if(player.isRiding()) {
            v3 += -18;
        }

        int v3_1 = v3 - mapView.cameraOffsetY();
        int v2_1 = v2 - mapView.cameraOffsetX();
        player.drawName(g, v2_1, v3_1);
    }

    /**
     * Always draws the player first. While levelUpPending is set, it plays the "lvup" animation,
     * which is created once; when the animation finishes, it is reset and the flag cleared, so it
     * plays once per trigger.
     */
    public void drawLevelUp(Graphics g) {
        int v1 = (player.tileX - mapView.cameraCellX()) * 32 + 16 + player.offsetX;
        int v2 = ((player.tileY - mapView.cameraCellY() + 1)) * 32 - 2 + player.offsetY - mapView.cameraOffsetY();
        int v1_1 = v1 - mapView.cameraOffsetX();
        player.drawPlayer(g, v1_1, v2);
        if(this.levelUpPending) {
            if(this.levelUpEffect == null) {
                this.levelUpEffect = new Widget();
                this.levelUpEffect.setAnimation("lvup", "lvup");
                this.levelUpEffect.setVisible(false);
            }

            this.levelUpEffect.draw(g, v1_1, v2, 0);
            if(this.levelUpEffect.isDone()) {
                this.levelUpEffect.reset(0);
                this.levelUpPending = false;
            }
        }
    }

    /**
     * Out-of-range indexes are ignored rather than throwing.
     */
    public void drawIcon(Graphics g, int x, int y, int index) {
        if(index >= 0 && index < this.frames.length) {
            g.drawImage(this.frames[index], x, y, 0x14);
        }
    }

    // Maps a touch on the 9x4 slot grid or a key flag to the next selection.
    Choice hitTestSlot(int slotIndex) {
        int v0 = GameEngine.cellWidth;
        int v1 = GameEngine.cellHeight;
        int v3 = GameEngine.hudHeight;
        int v4 = GameEngine.columnSpacing;
        int v2;
        for(v2 = 0; v2 < 36; ++ v2) {
            // Tests the 36 touch cells in order, each 70x70 px, and the first hit wins. Tapping
            // the slot already selected returns Choice 2; tapping another slot returns Choice 6
            // with that slot.
            if(isInRange(v2 % 9* v3 + v0 - 25, v2 / 9 * v4+ v1 - 25, 70, 70, false)) {
                Choice v0_1 = slotIndex == v2 ? new Choice(2, slotIndex) : new Choice(6, v2);
                return v0_1;
            }
        }

        // Only the first set flag in this chain is examined, and a move that would leave the range
        // falls through to NONE. The bounds 0, 17, 5 and 12 mean key navigation covers 18 slots in
        // rows of 6: left and right move by 1, up and down move by 6.
        if(hasFlag(0x2000)) {
            if (slotIndex > 0) return new Choice(6, slotIndex - 1);
        } else if(hasFlag(0x4000)) {
            if (slotIndex < 17) return new Choice(7, slotIndex + 1);
        } else if(hasFlag(0x1000)) {
            if (slotIndex > 5) return new Choice(3, slotIndex - 6);
        } else if(hasFlag(0x8000)) {
            if(slotIndex < 12) return new Choice(4, slotIndex + 6);
        } else if(hasFlag(0x10000) || hasFlag(0x20000)) {
            return new Choice(2, slotIndex);
        } else if(hasFlag(0x40000)) {
            return new Choice(1, slotIndex);
        }

        return Choice.NONE;
    }

    public int getGotoState() {
        return gotoState;
    }

    /**
     * Despite its name, this only forwards index to gameHost.openChatPage.
     */
    public void setSoundVolume(int index) {
        connection.openChatPage(index);
    }

    /**
     * Sends command 8 with an empty payload; sendBuffer contents are ignored because the length is
     * 0.
     */
    public void sendCloseCommand() {
        connection.onSubPacket(0x8, sendBuffer, 0);
    }

    public void sendRefreshCommand() {
        connection.onSubPacket(0x1B, sendBuffer, 0);
    }

    /**
     * Linear search over the first cellCount entries that returns the name of the first matching
     * id, or null.
     */
    public String findSkillById(int id) {
        int v1;
        for(v1 = 0; v1 < this.cellCount; ++v1) {
            if(this.cells[v1].id == id) {
                return this.cells[v1].name;
            }
        }

        return null;
    }

    /**
     * Loads the table on first use, then matches on getMaxValue and returns the first hit among
     * itemCount2 entries, or null.
     */
    public Stats findItemTypeById(int id) {
        if(this.monsterDefs == null) {
            this.loadMonsterData();
        }

        int v1;
        for(v1 = 0; v1 < this.monsterCount; ++v1) {
            if(this.monsterDefs[v1].getMaxValue() == id) {
                return this.monsterDefs[v1];
            }
        }

        return null;
    }

    /**
     * An id of -1 returns null immediately; otherwise it returns the first element whose code
     * matches, or null.
     */
    public TextStyle findItemById(int id) {
        if(id == -1) {
            return null;
        }

        int v0;
        for(v0 = 0; v0 < this.messageList.size(); ++v0) {
            TextStyle v1 = (TextStyle) this.messageList.elementAt(v0);
            if(v1.code == id) {
                return v1;
            }
        }

        return null;
    }

    /**
     * Three-byte layout of selector 0, subCmd, value. Each value keeps only its low 8 bits, so 300
     * is sent as 44.
     */
    public void sendPairCommand(int subCmd, int value) {
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) subCmd;
        sendBuffer[2] = (byte) value;
        connection.onSubPacket(15, sendBuffer, 3);
    }

    /**
     * Same layout as sendPairCommand, with selector 2.
     */
    public void sendPairCommandB(int subCmd, int value) {
        sendBuffer[0] = 2;
        sendBuffer[1] = (byte) subCmd;
        sendBuffer[2] = (byte) value;
        connection.onSubPacket(15, sendBuffer, 3);
    }

    /**
     * Selector 1 and subCmd, then value as an int at offset 2, for 6 bytes in total on command 32.
     */
    public void sendPairCommandC(int subCmd, int value) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 2, value);
        connection.onSubPacket(32, sendBuffer, 6);
    }

    /**
     * Only subCmd 1 carries the int value (6 bytes); any other subCmd sends just the 2-byte header
     * and value is dropped.
     */
    public void sendPairCommandD(int subCmd, int value) {
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte) subCmd;
        int buffLen = 2;
        if(subCmd == 1) {
            Tools.writeInt(sendBuffer, 2, value);
            buffLen = 6;
        }

        connection.onSubPacket(33, sendBuffer, buffLen);
    }

    public void sendPairCommandE(int subCmd, int value) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 2, value);
        connection.onSubPacket(33, sendBuffer, 6);
    }

    /**
     * subCmd byte followed by an int value: 5 bytes on command 124.
     */
    public void sendPairCommandF(int subCmd, int value) {
        sendBuffer[0] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 1, value);
        connection.onSubPacket(124, sendBuffer, 5);
    }

    public void sendPairCommandG(int subCmd, int value) {
        sendBuffer[0] = 6;
        sendBuffer[1] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 2, value);
        connection.onSubPacket(29, sendBuffer, 6);
    }

    public void sendPairCommandH(int subCmd, int value) {
        sendBuffer[0] = 4;
        sendBuffer[1] = (byte) subCmd;
        Tools.writeInt(sendBuffer, 2, value);
        connection.onSubPacket(29, sendBuffer, 6);
    }

    /**
     * Selector 1, subCmd as an int at offset 1, value as a byte at offset 5. sendPairCommandK
     * differs only in its selector, 0.
     */
    public void sendPairCommandI(int subCmd, int value) {
        sendBuffer[0] = 1;
        Tools.writeInt(sendBuffer, 1, subCmd);
        sendBuffer[5] = (byte) value;
        connection.onSubPacket(19, sendBuffer, 6);
    }

    /**
     * Int at offset 0 and a byte at offset 4, with no selector byte.
     */
    public void sendPairCommandJ(int subCmd, int value) {
        Tools.writeInt(sendBuffer, 0, subCmd);
        sendBuffer[4] = (byte) value;
        connection.onSubPacket(69, sendBuffer, 5);
    }

    public void sendPairCommandK(int subCmd, int value) {
        sendBuffer[0] = 0;
        Tools.writeInt(sendBuffer, 1, subCmd);
        sendBuffer[5] = (byte) value;
        connection.onSubPacket(19, sendBuffer, 6);
    }

    /**
     * Two raw bytes on command 25, which sendTripleCommand and the B variant also use, with 3 and
     * 4 bytes.
     */
    public void sendPetAction(int subCmd, int value) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value;
        connection.onSubPacket(25, sendBuffer, 2);
    }

    public void sendTripleCommand(int subCmd, int value1, int value2) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value1;
        sendBuffer[2] = (byte) value2;
        connection.onSubPacket(25, sendBuffer, 3);
    }

    /**
     * The third field is written as a short, so values above 8 bits survive, unlike in
     * sendTripleCommand.
     */
    public void sendTripleCommandB(int subCmd, int value1, int value2) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value1;
        Tools.writeShort(sendBuffer, 2, value2);
        connection.onSubPacket(25, sendBuffer, 4);
    }

    /**
     * Nine bytes: int, byte, int.
     */
    public void sendTripleCommandC(int subCmd, int value1, int value2) {
        Tools.writeInt(sendBuffer, 0, subCmd);
        sendBuffer[4] = (byte) value1;
        Tools.writeInt(sendBuffer, 5, value2);
        connection.onSubPacket(51, sendBuffer, 9);
    }

    /**
     * After sending selector 20 on command 54, opens a "please wait" dialog.
     */
    public void sendTripleCommandD(int subCmd, int value1, int value2) {
        sendBuffer[0] = 20;
        Tools.writeInt(sendBuffer, 1, subCmd);
        sendBuffer[5] = (byte) value1;
        sendBuffer[6] = (byte) value2;
        connection.onSubPacket(54, sendBuffer, 7);
        this.openDialog("请稍候...");
    }

    public void sendTripleCommandF(int subCmd, int value1, int value2) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value1;
        sendBuffer[2] = (byte) value2;
        connection.onSubPacket(116, sendBuffer, 3);
    }

    public void sendQuadCommand(int subCmd, int value1, int value2, int value3) {
        sendBuffer[0] = (byte) subCmd;
        sendBuffer[1] = (byte) value1;
        sendBuffer[2] = (byte) value2;
        sendBuffer[3] = (byte) value3;
        connection.onSubPacket(63, sendBuffer, 4);
    }

    /**
     * Writes selector 16, a short holding the byte length (two per character), then the string
     * from offset 3. For example, "abc" gives length 6 and 9 bytes in total; a null str throws on
     * length().
     */
    public void sendStringCommand(String str) {
        sendBuffer[0] = 16;
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 1, len);
        Tools.writeStringBE(sendBuffer, 3, str);
        connection.onSubPacket(54, sendBuffer, len + 3);
    }

    /**
     * Identical to sendStringCommand except for selector 15.
     */
    public void sendStringCommandB(String str) {
        sendBuffer[0] = 15;
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 1, len);
        Tools.writeStringBE(sendBuffer, 3, str);
        connection.onSubPacket(54, sendBuffer, len + 3);
    }

    /**
     * No selector byte: the length short sits at offset 0 and the text at offset 2.
     */
    public void sendStringCommandC(String str) {
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 0, len);
        Tools.writeStringBE(sendBuffer, 2, str);
        connection.onSubPacket(172, sendBuffer, len + 2);
    }

    /**
     * Selector 14, then subCmd, then the length-prefixed text from offset 4.
     */
    public void sendNamedCommand(int subCmd, String str) {
        sendBuffer[0] = 14;
        sendBuffer[1] = (byte) subCmd;
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 2, len);
        Tools.writeStringBE(sendBuffer, 4, str);
        connection.onSubPacket(25, sendBuffer, len + 4);
    }

    public void sendNamedCommandB(int subCmd, String str) {
        sendBuffer[0] = 5;
        sendBuffer[1] = (byte) subCmd;
        int len = str.length() * 2;
        Tools.writeShort(sendBuffer, 2, len);
        Tools.writeStringBE(sendBuffer, 4, str);
        connection.onSubPacket(15, sendBuffer, len + 4);
    }

    /**
     * Null or empty strings send nothing.
     */
    public void sendNamedCommandC(int subCmd, String str) {
        if(str != null && str.length() != 0) {
            sendBuffer[0] = (byte) subCmd;
            int len = str.length() * 2;
            Tools.writeShort(sendBuffer, 1, len);
            Tools.writeStringBE(sendBuffer, 3, str);
            connection.onSubPacket(26, sendBuffer, len + 3);
        }
    }

    /**
     * Selector 9 followed by three shorts, for 7 bytes on command 161.
     */
    public void sendPetSettingCommand(int v, int petIndex, int skillIndex) {
        sendBuffer[0] = (byte) 9;
        Tools.debugLog("ge reqArenaSaveSetting, +" + v + ", pet_index = " + petIndex + ", petskill_index " + skillIndex);
        Tools.writeShort(sendBuffer, 1, v);
        Tools.writeShort(sendBuffer, 3, petIndex);
        Tools.writeShort(sendBuffer, 5, skillIndex);
        connection.onSubPacket(161, sendBuffer, 7);
    }

    /**
     * Drops the current PacketSender before sending the input string on command 172.
     */
    public void resetInput(String input) {
        battle = null;
        sendStringCommandC(input);
    }

    /*
     * Holds the shared game-session state (static screen state, player data, host canvas and one
     * reusable outgoing byte buffer) and turns UI actions into small binary payloads passed to
     * gameHost.onSubPacket with a sub-packet code and a byte length. Each send method fills sendBuffer
     * from index 0 and passes only the bytes it wrote, so each call overwrites the previous payload.
     * Some senders also store activeIndex first so later handling can tell which entry was acted on.
     * Other methods switch screenState and the bn/br/bu state bytes, open pages on the host, or drop
     * images and arrays when leaving the game.
     */

    /**
     * Replaces badgeCounts with a new array on every call, so counts never pile up across calls;
     * value v in badgeHeights adds one to slot v-1 and other values are skipped. Example: heights
     * {1,3,3,0} give counts {1,0,2,0}. The loop bound is Screen.entries.length, so badgeHeights
     * must be at least that long.
     */
    public void countBuckets() {
        badgeCounts = new int[4];
        for (int i10 = 0; i10 < ItemData.equipSlotIds.length; i10++) {
            if (badgeHeights[i10] == 1)
                badgeCounts[0]++;
            else if (badgeHeights[i10] == 2)
                badgeCounts[1]++;
            else if (badgeHeights[i10] == 3)
                badgeCounts[2]++;
            else if (badgeHeights[i10] == 4)
                badgeCounts[3]++;
        }
    }

    /**
     * Only state 3 while inBattle is true goes to openTrade; every other state, including 3
     * outside battle, is passed unchanged to the host's profile page.
     */
    public void onStateChange(int state) {
        if (state == 3 && inBattle)
            openTrade();
        else
            connection.openProfilePage(state);
    }

    /**
     * Stores k for later use and sends l as a 4-byte int under code 201.
     */
    public void sendCommand(int k, int l) {
        activeIndex = k;
        Tools.writeInt(sendBuffer, 0, l);
        connection.onSubPacket(201, sendBuffer, 4);
    }

    /**
     * The level-up (stat 8 with action 1): sets levelUpPending and queues a text line, then at
     * level 30 or above creates the AttributePointAssigner when none is waiting (the map shows it
     * as state 24); stage 10 clears flagK and stage 16 sends byte 21 with value 0.
     */
    public void enterGame() {
        levelUpPending = true;
        addText("\u606d\u559c\u5347\u7ea7\u4e86");
        if (infoPanel == null && player.getLevel() >= 30)
            infoPanel = new AttributePointAssigner(this);
        if (player.stage == 10)
            flagK = false;
        else if (player.stage == 16)
            sendByteInt((byte) 21, 0);
    }

    public void sendTick(int page) {
        connection.openModifyPage(page);
    }

    /**
     * Payload is [2][l][i as 4-byte int at 2..5], 6 bytes under code 53; the byte cast keeps only
     * the low 8 bits of l, so 300 would go out as 44.
     */
    public void sendMove(int l, int i) {
        sendBuffer[0] = 2;
        sendBuffer[1] = (byte) l;
        Tools.writeInt(sendBuffer, 2, i);
        connection.onSubPacket(53, sendBuffer, 6);
    }

    /**
     * Each field is released only when non-null and then set to null, so a second call finds
     * nothing to release. Some images are only dropped, not released. The shared ImageLoader cache
     * is cleared last, after PlayerManager releases its data.
     */
    public void releaseResources() {
        int i = 0;
        if (menuIcon != null) {
            menuIcon.release();
            menuIcon = null;
        }
        if (btMenuImage4 != null) {
            btMenuImage4.release();
            btMenuImage4 = null;
        }
        if (frames != null) {
            for (int l = 0; l < frames.length; l++)
                if (frames[l] != null) {
                    frames[l].release();
                    frames[l] = null;
                }

        }
        // Set to null even when frames was already null, outside the guard above.
        frames = null;
        if (chestPanel != null) {
            chestPanel.release();
            chestPanel = null;
        }
        if (bgImage != null) {
            bgImage.release();
            bgImage = null;
        }
        if (backFont != null) {
            backFont.release();
            backFont = null;
        }
        if (hpBarImage != null) {
            hpBarImage.release();
            hpBarImage = null;
        }
        if (backImage != null) {
            backImage.release();
            backImage = null;
        }
        if (foot00Image != null) {
            foot00Image.release();
            foot00Image = null;
        }
        if (buttonPanel != null) {
            buttonPanel.release();
            buttonPanel = null;
        }
        if (bagImage != null) {
            bagImage.release();
            bagImage = null;
        }
        if (cursorImage != null) {
            cursorImage.release();
            cursorImage = null;
        }
        if (barImage != null) {
            barImage.release();
            barImage = null;
        }
        if (badgeImage != null) {
            badgeImage.release();
            badgeImage = null;
        }
        if (background != null) {
            background.release();
            background = null;
        }
        if (messageList != null) {
            int j = messageList.size();
            for (int idx = 0; idx < j; idx++) {
                TextStyle Text1 = (TextStyle) messageList.elementAt(idx);
            }

            // Empties the list but keeps the Vector object, so messageList stays non-null.
            messageList.removeAllElements();
        }
        if (levelUpEffect != null) {
            levelUpEffect.release();
            levelUpEffect = null;
        }
        botMsgImage = null;
        botMsgImage2 = null;
        if (faceImage != null) {
            faceImage.release();
            faceImage = null;
        }
        errorImage = null;
        if (cells != null) {
            for (int k = 0; k < cells.length; k++)
                cells[k] = null;
            cells = null;
        }
        if (chatWindow != null) {
            chatWindow.clear();
            chatWindow = null;
        }
        chestIcon = null;
        PlayerManager.getInstance(this).release();
        if (gridEntries != null) {
            for (int i2 = 0; i2 < gridEntries.length; i2++)
                gridEntries[i2] = null;

            gridEntries = null;
        }
        if (arrayH != null) {
            for (int i1 = 0; i1 < arrayH.length; i1++)
                arrayH[i1] = null;

            arrayH = null;
        }
        if (monsterDefs != null) {
            for (int j1 = 0; j1 < monsterDefs.length; j1++)
                monsterDefs[j1] = null;

            monsterDefs = null;
        }
        if (arrayZ != null) {
            // Uses the counter i declared at the top of the method.
            for (; i < arrayZ.length; i++)
                arrayZ[i] = null;

            arrayZ = null;
        }
        ImageLoader.getInstance().clear();
    }

    public void sendGrade(int k) {
        connection.showChatItem(k);
    }

    /**
     * Payload is [9][l][k as 4-byte int at 2..5], 6 bytes under code 54; the byte comes before the
     * int here, the reverse of sendSlot.
     */
    public void sendTrade(int k, int l) {
        sendBuffer[0] = 9;
        sendBuffer[1] = (byte) l;
        Tools.writeInt(sendBuffer, 2, k);
        connection.onSubPacket(54, sendBuffer, 6);
    }

    public void sendHeartbeat(int page) {
        connection.openInputPage(page);
    }

    /**
     * The wait dialog opens only for k == 1; the payload is [10][k], 2 bytes under code 54, and l
     * is stored in activeIndex first.
     */
    public void requestData(int k, int l) {
        if (k == 1)
            openDialog("\u8bfb\u53d6\u6570\u636e\u4e2d...");
        activeIndex = l;
        sendBuffer[0] = 10;
        sendBuffer[1] = (byte) k;
        connection.onSubPacket(54, sendBuffer, 2);
    }

    /**
     * Only clears inDialog and logs.
     */
    public void cancelWait() {
        inDialog = false;
        Tools.debugLog("cancelWait ---- ");
    }

    public void sendAck(int i) {
        sendBuffer[0] = (byte) i;
        connection.onSubPacket(169, sendBuffer, 1);
    }

    /**
     * Payload is [7][l as 4-byte int at 1..4][k at 5], 6 bytes under code 54.
     */
    public void sendSlot(int k, int l) {
        sendBuffer[0] = 7;
        Tools.writeInt(sendBuffer, 1, l);
        sendBuffer[5] = (byte) k;
        connection.onSubPacket(54, sendBuffer, 6);
    }

    /**
     * screenState is set to 1 before the loading screen starts.
     */
    public void startLogin2() {
        gameState = 1;
        loadingScreen = new LoadingScreen(this);
        loadingScreen.start();
    }

    public void sendPair(int k, int l) {
        sendBuffer[0] = (byte) k;
        sendBuffer[1] = (byte) l;
        connection.onSubPacket(66, sendBuffer, 2);
    }

    /**
     * Chooses the action by buttonIndexes[i], so i must be a valid index there. Values 5, 6 or 21,
     * 7 and 9 send a request and open a wait dialog; 7 and 8 create bangTask on first use, 7
     * marking a pending request and 8 resetting it before sendRetire; 10 shows a confirm dialog on
     * bangTask with option 2. Other values do nothing, and the result is always false.
     */
    public boolean handleBang(int i) {
        Tools.debugLog("ganeEngine reqBang ----" + buttonIndexes[i]);
        if (buttonIndexes[i] == 5) {
            sendRequestMode13();
            openDialog("\u8bf7\u7a0d\u5019...");
        } else if (buttonIndexes[i] == 6 || buttonIndexes[i] == 21) {
            sendSetIndex(1);
            openDialog("\u8bf7\u7a0d\u5019...");
        } else if (buttonIndexes[i] == 7) {
            if (bangTask == null)
                bangTask = new BangTask(this);
            bangTask.requestPending = true;
            requestData(1, 0);
            openDialog("\u8bf7\u7a0d\u5019...");
        } else if (buttonIndexes[i] == 8) {
            if (bangTask == null)
                bangTask = new BangTask(this);
            bangTask.reset();
            sendRetire();
        } else if (buttonIndexes[i] == 9) {
            setTargetPage(2);
            openDialog("\u8bf7\u7a0d\u5019...");
        } else if (buttonIndexes[i] == 10)
            bangTask.showDialog("\u8131\u79bb\u540e3\u5929\u5185\u4e0d\u53ef\u52a0\u5165\u5176\u4ed6\u5e2e\u6d3e\uff0c\u786e\u8ba4\u8981\u8131\u79bb\u5417\uff1f", 2);
        return false;
    }

    /**
     * In battle, the camera index is saved into savedCameraIndex before enterMainState runs.
     * Otherwise screenState becomes 0 and only one state byte is reset: brState if flagP or flagQ,
     * else buState if chatVisible, else bnState if flagM.
     */
    public void resetState2() {
        if (inBattle) {
            savedCameraIndex = mapView.currentIndex;
            enterField();
        } else {
            gameState = 0;
            if (flagP || flagQ) {
                brState = 0;
                return;
            }
            if (chatVisible)
                buState = 0;
            else if (flagM)
                bnState = 0;
        }
    }

    /**
     * Shares code 18 with sendQuery; the first byte, 1 here and 2 there, tells the two apart.
     */
    public void sendRequest(int k) {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte) k;
        connection.onSubPacket(18, sendBuffer, 2);
    }

    /**
     * Two raw bytes under code 71; the sent bytes are logged after sending.
     */
    public void sendChannel(int k, int l) {
        sendBuffer[0] = (byte) k;
        sendBuffer[1] = (byte) l;
        connection.onSubPacket(71, sendBuffer, 2);
        Tools.logBytes(sendBuffer, 2);
    }

    /**
     * Builds a new BackPackWidget on every call rather than reusing the old one, then marks the
     * data as not loaded.
     */
    public void resetPageState() {
        gameState = 2;
        if (chatVisible)
            buState = 2;
        battleTask = new BackPackWidget(this, 2);
        battleTask.show();
        dataLoaded = false;
    }

    public void sendQuery(int k) {
        sendBuffer[0] = 2;
        sendBuffer[1] = (byte) k;
        connection.onSubPacket(18, sendBuffer, 2);
    }

    /**
     * Same two-byte layout as sendChannel but under code 73.
     */
    public void switchChannel(int k, int l) {
        sendBuffer[0] = (byte) k;
        sendBuffer[1] = (byte) l;
        connection.onSubPacket(73, sendBuffer, 2);
        Tools.debugLog("<GameEngine>reqSwitchChannel:");
        Tools.logBytes(sendBuffer, 2);
    }

    /*
     * Turns incoming server packets into changes to the shared player state and panels, and draws an
     * error screen that offers two choices. Each recv method reads fields from a PacketReader in a
     * fixed order, so the reads must match the server's layout exactly. Parsed data goes into the
     * static playerData or into whichever panel is active: battleHandler when activeIndex is 1,
     * tradeWindow, playerInfoPanel, bagPanel, arenaView or mapView. Replies go out through the static
     * sendBuffer and gameHost. Static fields such as gameState and tickCounter are shared by every
     * instance, and these handlers change them directly.
     */

  /**
   * Draws the error dialog in one of two layouts; layoutMode 0 places everything relative to
   * MainCanvas.offsetX/offsetY with wider panels, 1 uses fixed coordinates, and any other mode
   * draws only the dialog frame.
   */
  private void drawErrorPanel(Graphics g)
  {
    // The portrait is loaded on first draw; if loading returns null it is tried again on every
    // later draw.
    if (this.errorImage == null) {
      this.errorImage = Tools.loadImage("/res/pic/npc38.png");
    }
    MainCanvas.drawDialogBox(g, "出错提示", "确定", "返回");
    if (MainCanvas.layoutMode == 0)
    {
      MainCanvas.drawPanel(g, MainCanvas.offsetX + 10, MainCanvas.offsetY + 61, 568, 100);
      g.setColor(0);
      // The line count returned by drawPlainText, plus one, sets how many ruled lines go under the
      // message, so longer text gets more ruling.
      int lineCount = (Tools.drawPlainText(g, 
        "出错了，请描述之前的操作至系统信箱后重新进入游戏。", MainCanvas.offsetX + 18, 
        MainCanvas.offsetY + 61 + 11, 533, 0, 
        Tools.rowSize) + 1);
      MainCanvas.drawGridLines(g, 14923881, lineCount, MainCanvas.offsetX + 18, 
        MainCanvas.offsetY + 61 + 11 - Tools.offsetX, 533, Tools.rowSize);
      
      MainCanvas.drawPanel(g, MainCanvas.offsetX + 583, 
        MainCanvas.offsetY + 61, 208, 353);
      drawInfoBox(g, Tools.buttonW, Tools.buttonX, "解决方案", 20);
      MainCanvas.drawGridLines(g, 14923881, 7, Tools.buttonW, Tools.buttonX + 
        Tools.rowSize, 188, Tools.rowSize);
      g.setColor(0);
      Tools.drawPlainText(g, 
        "游戏出错了,您可以检查下是不是最新版本,或者直接联系客服", Tools.buttonW, 
        Tools.buttonX + Tools.rowSize + Tools.offsetX, 
        188, 0, Tools.rowSize);
      
      MainCanvas.drawPanel(g, MainCanvas.offsetX + 10, 
        MainCanvas.offsetY + 61 + 107, 568, 246);
      MainCanvas.drawHighlightBox(g, MainCanvas.offsetX + 18, 
        MainCanvas.offsetY + 61 + 115, 170, 232);
      if (this.errorImage != null) {
        Tools.drawImageAt(g, this.errorImage, MainCanvas.offsetX + 76, 
          MainCanvas.offsetY + 61 + 170);
      }
      MainCanvas.drawGridLines(g, 14923881, 4, MainCanvas.offsetX + 197, 
        MainCanvas.offsetY + 61 + 
        221, 354, Tools.rowSize);
      g.setColor(0);
      g.drawString("选择操作", MainCanvas.offsetX + 197, 
        MainCanvas.offsetY + 61 + 221 + Tools.offsetX, 0);
      int optionY = MainCanvas.offsetY + 61 + 221 + Tools.rowSize;
      // Draws both option labels one row apart; only the row matching selectedOption gets the
      // small highlight frame behind it.
      for (int index = 0; index < 2; index++)
      {
        if (this.selectedOption == index) {
          MainCanvas.drawSmallFrame(g, MainCanvas.offsetX + 197, 
            optionY, 354);
        }
        g.setColor(0);
        g.drawString(optionLabels[index], 
          MainCanvas.offsetX + 197, optionY + Tools.offsetX, 0);
        optionY += Tools.rowSize;
      }
    }
    else if (MainCanvas.layoutMode == 1)
    {
      MainCanvas.drawPanel(g, 4, 41, 342, 71);
      g.setColor(0);
      int lineCount = (Tools.drawPlainText(g, 
        "出错了，请描述之前的操作至系统信箱后重新进入游戏。", 10, 52, 325, 0, Tools.rowSize) + 1);
      MainCanvas.drawGridLines(g, 14923881, lineCount, 10, 52 - Tools.offsetX, 325, Tools.rowSize);
      
      MainCanvas.drawPanel(g, 348, 41, 128, 238);
      drawInfoBox(g, Tools.buttonW, Tools.buttonX, "解决方案", 20);
      // This layout rules Tools.textLines rows, while the wide layout above always rules 7.
      MainCanvas.drawGridLines(g, 14923881, Tools.textLines, Tools.buttonW, Tools.buttonX + 
        Tools.rowSize, 108, Tools.rowSize);
      g.setColor(0);
      Tools.drawPlainText(g, 
        "游戏出错了,您可以检查下是不是最新版本,或者直接联系客服", Tools.buttonW, 
        Tools.buttonX + Tools.rowSize + Tools.offsetX, 
        108, 0, Tools.rowSize);
      
      MainCanvas.drawPanel(g, 4, 114, 342, 165);
      MainCanvas.drawHighlightBox(g, 11, 121, 111, 154);
      if (this.errorImage != null) {
        Tools.drawImageAt(g, this.errorImage, 39, 142);
      }
      MainCanvas.drawGridLines(g, 14923881, 4, 128, 178, 212, Tools.rowSize);
      g.setColor(0);
      g.drawString("选择操作", 128, 178 + Tools.offsetX, 0);
      int optionY = 178 + Tools.rowSize;
      for (int index = 0; index < 2; index++)
      {
        if (this.selectedOption == index) {
          MainCanvas.drawSmallFrame(g, 128, optionY, 212);
        }
        g.setColor(0);
        g.drawString(this.optionLabels[index], 128, optionY + 
          Tools.offsetX, 0);
        optionY += Tools.rowSize;
      }
    }
  }

  /**
   * Reads a character's full appearance and state record, but only when the player id maps to an
   * occupied CharSlot; otherwise the rest of the record is left unread.
   */
  private void recvMonsterInfo(PacketReader reader)
  {
    boolean bool = true;
    byte stateType = 0;
    int playerId = reader.readInt();
    CharSlot pc = (CharSlot)
      PlayerManager.getInstance(this).getPlayer(playerId);
    if ((pc != null) && (pc.occupied == bool))
    {
      short firstId = reader.readShort();
      byte firstFlag = reader.readByte();
      short secondId = reader.readShort();
      byte secondFlag = reader.readByte();
      byte thirdFlag = reader.readByte();
      pc.posX = reader.readShort();
      pc.posY = reader.readShort();
      pc.faceLeft = (reader.readByte() == 1);
      // A nonzero buffId is followed by a title string and three more fields; a zero id is
      // followed by just one byte, which goes to setStatus.
      short buffId = reader.readShort();
      if (buffId != 0)
      {
        pc.title = reader.readString();
        pc.setBuff(buffId, 
          reader.readByte(), reader.readShort(), reader.readByte());
      }
      else
      {
        pc.setStatus(buffId, reader.readByte());
      }
      short stateId = reader.readShort();
      short stateValue;
      byte stateLevel;
      // The type, value and level fields are present only when stateId is nonzero; with a zero id
      // all three pass as 0.
      if (stateId != 0)
      {
        stateType = reader.readByte();
        stateValue = reader.readShort();
        stateLevel = reader.readByte();
      }
      else
      {
        stateLevel = 0;
        stateValue = 0;
      }
      // The last two bytes are read inside the argument list, after every field before them, which
      // keeps them in stream order.
      pc.applyState(stateId, stateType, stateValue, stateLevel, firstId, firstFlag, secondId, 
        secondFlag, thirdFlag, reader.readByte(), 
        reader.readByte());
    }
  }

  /**
   * Linear search returning the first entry standing on tile (typeId, subId), or null when there
   * is none or effectCount is 0.
   */
  private SlotEntry findEffect(int typeId, int subId)
  {
    for (int index = 0; index < this.effectCount; index++) {
      if ((this.arrayH[index].tileX == typeId) && 
        (this.arrayH[index].tileY == subId)) {
        return this.arrayH[index];
      }
    }
    return null;
  }

  /**
   * Reads 5 equipment slots and then 4 more stored at slots 5 to 8; a slot carries a record only
   * when its id is positive, and otherwise the existing slot is left unchanged.
   */
  private void recvEquipments(PacketReader reader)
  {
    for (int index = 0; index < 5; index++)
    {
      short itemId = reader.readShort();
      if (itemId > 0)
      {
        Item item = new Item(itemId);
        readPlayerRecord(item, reader);
        player.setSlot(index, item);
      }
    }
    for (int index = 0; index < 4; index++)
    {
      short itemId = reader.readShort();
      if (itemId > 0)
      {
        Item item = new Item(itemId);
        readPlayerRecord(item, reader);
        player.setSlot(index + 5, item);
      }
    }
    // Items are refreshed only when the item list already exists.
    if (player.itemList != null) {
      player.refreshItems();
    }
  }

  /**
   * Applies one numbered setting to player, auto-setting or canvas flags; some types count 1 as on
   * and others count 0 as on, so check each case before reusing a value.
   */
  private void applySettingUpdate(int type, int value)
  {
    int index;
    switch (type)
    {
    case 0: 
      player.missionPursue = (value == 1);
      Tools.debugLog("MissonPursue?" + (value == 1));
      break;
    case 1: 
      player.missionId = ((short)value);
      Tools.debugLog("MissonPursue ID:" + value);
      break;
    case 2: 
      player.autoMission = (value == 0);
      Tools.debugLog("AutoMissionInteract?:" + (value == 0));
      break;
    case 3: 
      player.missionState = value;
      break;
    case 4: 
      // -1 drops both mission arguments; any other value allocates the pair on demand and sets
      // only the first entry, and case 5 does the same for the second.
      if (value == -1)
      {
        player.missionArgs = null;
      }
      else
      {
        if (player.missionArgs == null) {
          player.missionArgs = new int[2];
        }
        player.missionArgs[0] = value;
      }
      break;
    case 5: 
      if (value == -1)
      {
        player.missionArgs = null;
      }
      else
      {
        if (player.missionArgs == null) {
          player.missionArgs = new int[2];
        }
        player.missionArgs[1] = value;
      }
      break;
    case 6: 
      player.missionFlag = (value == 0);
      break;
    case 7: 
    case 8: 
    case 9: 
      // Types 7 to 18 map to missionDone[0..11]; for example type 12 sets index 5. Types 7 to 9
      // count as done on value 2, the rest on value 0.
      player.missionDone[(type - 7)] = (value == 2);
      break;
    case 10: 
    case 11: 
    case 12: 
    case 13: 
    case 14: 
    case 15: 
    case 16: 
    case 17: 
    case 18: 
      player.missionDone[(type - 7)] = (value == 0);
      break;
    case 19: 
    case 20: 
    case 25: 
      // Types 19 to 25 map to the auto settings flags[0..6]: 19, 20 and 25 open on value 1, and 21 to 24 open
      // on value 0.
      player.flags[(type - 19)] = (value == 1);
      break;
    case 21: 
    case 22: 
    case 23: 
    case 24: 
      player.flags[(type - 19)] = (value == 0);
      break;
    case 26: 
      AutoSettingPanel.playerHpEnabled = true;
      AutoSettingPanel.playerHpLimit = value;
      break;
    case 27: 
      AutoSettingPanel.playerMpEnabled = true;
      AutoSettingPanel.playerMpLimit = value;
      break;
    case 28: 
      AutoSettingPanel.petHpEnabled = true;
      AutoSettingPanel.petHpLimit = value;
      break;
    case 29: 
      AutoSettingPanel.petMpEnabled = true;
      AutoSettingPanel.petMpLimit = value;
      break;
    
    case 56: 
      this.connected = (value == 1);
      // On disconnect, each of the 16 local key levels is sent back as setting type 57 plus its
      // index and applied locally, then setting 56 is sent with value 1.
      if (!this.connected)
      {
        for (index = 0; index < 16; index++)
        {
          sendByteInt((byte)(index + 57), 
            connection.pressedKeys[index]);
          connection.setLevel(index, 
            connection.pressedKeys[index]);
        }
        sendByteInt((byte)56, 1);
      }
      break;
    case 57: 
    case 58: 
    case 59: 
    case 60: 
    case 61: 
    case 62: 
    case 63: 
    case 64: 
    case 65: 
    case 66: 
    case 67: 
    case 68: 
    case 69: 
    case 70: 
    case 71: 
    case 72: 
      // Type 57 plus k sets level k, for example 60 sets level 3, but only while connected.
      if (this.connected) {
        connection.setLevel(type - 57, value);
      }
      break;
    case 82: 
      MainCanvas.menuMode = ((byte)value);
      if (MainCanvas.menuMode == 0) {
        tickCounter = -1;
      } else if (MainCanvas.menuMode == 1) {
        tickCounter = 30;
      } else if (MainCanvas.menuMode == 2) {
        tickCounter = 10;
      } else {
        tickCounter = 50;
      }
      break;
    case 83: 
      MainCanvas.isBgmPlaying = (value == 0);
      break;
    case 84: 
      MainCanvas.isTipsShown = (value == 0);
      break;
    case 85: 
      MainCanvas.isWideLayout = (value == 0);
      break;
    case 86: 
      MainCanvas.isAnimating = (value == 0);
      break;
    case 87: 
      MainCanvas.isScrolling = (value == 0);
      break;
    case 88: 
      MainCanvas.isKeyLocked = (value == 1);
      break;
    case 89: 
      MainCanvas.isRefreshing = (value == 0);
    }
  }

  /**
   * Reads a count and then (slot, item id, quantity) triples into the bag; items 611 and 615 also
   * trigger sendOpenChest for their slot right away.
   */
  private void recvEntityStates(PacketReader reader)
  {
    byte cnt = reader.readByte();
    for (int index = 0; index < cnt; index++)
    {
      byte slot = reader.readByte();
      short itemId = reader.readShort();
      Item item = new Item(itemId);
      item.quantity = reader.readByte();
      
      player.setBagItem(slot, item);
      if ((itemId == 611) || (itemId == 615)) {
        sendOpenChest(slot);
      }
    }
  }

  /**
   * Finds the nearest other cell in one direction: mode 0 same row with smaller column, 1 same
   * column with smaller row, 2 same row with larger column, any other mode same column with larger
   * row. Returns -1 when none exists. Example: row 2 cells at columns 0, 3 and 5, from column 5 in
   * mode 0, give the column-3 cell.
   */
  private int findNeighborIndex(int cell, int mode)
  {
    int neighbor = -1;
    if (mode == 0)
    {
      for (int index = 0; index < this.cellCount; index++) {
        if ((index != cell) && (this.cells[index].y == this.cells[cell]
          .y) && 
          (this.cells[index].x < this.cells[cell].x)) {
          if (neighbor >= 0)
          {
            if (this.cells[index].x > this.cells[neighbor].x) {
              neighbor = index;
            }
          }
          else {
            neighbor = index;
          }
        }
      }
    }
    else if (mode == 1)
    {
      for (int index = 0; index < this.cellCount; index++) {
        if ((index != cell) && (this.cells[index].x == this.cells[cell]
          .x) && 
          (this.cells[index].y < this.cells[cell].y)) {
          if (neighbor >= 0)
          {
            if (this.cells[index].y > this.cells[neighbor].y) {
              neighbor = index;
            }
          }
          else {
            neighbor = index;
          }
        }
      }
    }
    else if (mode == 2)
    {
      for (int index = 0; index < this.cellCount; index++) {
        if ((index != cell) && (this.cells[index].y == this.cells[cell]
          .y) && 
          (this.cells[index].x > this.cells[cell].x)) {
          if (neighbor >= 0)
          {
            if (this.cells[index].x < this.cells[neighbor].x) {
              neighbor = index;
            }
          }
          else {
            neighbor = index;
          }
        }
      }
    }
    else
    {
      for (int index = 0; index < this.cellCount; index++) {
        if ((index != cell) && (this.cells[index].x == this.cells[cell]
          .x) && 
          (this.cells[index].y > this.cells[cell].y)) {
          if (neighbor >= 0)
          {
            if (this.cells[index].y < this.cells[neighbor].y) {
              neighbor = index;
            }
          }
          else {
            neighbor = index;
          }
        }
      }
    }
    return neighbor;
  }

  /**
   * The kind byte and player id are always read first; kind 0 goes to the battle handler when
   * activeIndex is 1, else to playerInfoPanel if the id matches, and any other kind updates a
   * tradeWindow entry.
   */
  private void recvSkillCommand(PacketReader reader)
  {
    byte kind = reader.readByte();
    int playerId = reader.readInt();
    if (kind == 0)
    {
      if (this.activeIndex == 1)
      {
        this.battleHandler.handleBattlePacket(reader);
      }
      else if ((this.playerInfoPanel != null) && (playerId == this.playerInfoPanel.getPlayerId()))
      {
        this.playerInfoPanel.readSlot(reader);
      }
    }
  }

  /**
   * Packs two values as single bytes, so anything outside -128..255 is truncated, and sends them
   * as sub-packet 9 of length 2.
   */
  private void sendCommandPacket(int first, int second)
  {
    sendBuffer[0] = ((byte)first);
    sendBuffer[1] = ((byte)second);
    connection.onSubPacket(9, sendBuffer, 2);
  }

  /**
   * Renames the item slot with this id; if no slot matches, the name is read and dropped.
   */
  private void recvNameUpdate(PacketReader reader)
  {
    short itemId = reader.readShort();
    String name = reader.readString();
    TextStyle itemSlot = findItemById(itemId);
    if (itemSlot != null) {
      itemSlot.name = name;
    }
  }

  private void recvPetEffect(PacketReader reader)
  {
    // Only a leading 1 carries data; any other value ends the handler before the player id is
    // read.
    if (reader.readByte() != 1) {
      return;
    }
    int playerId = reader.readInt();
    byte slot = reader.readByte();
    // Routing priority: an open tradeWindow comes first, then the battle handler, then a
    // playerInfoPanel showing the same player.
    if (this.activeIndex == 1)
    {
      if (this.battleHandler != null) {
        this.battleHandler.handleBattleUpdate(reader);
      }
    }
    else if ((this.playerInfoPanel != null) && (playerId == this.playerInfoPanel.getPlayerId())) {
      this.playerInfoPanel.readPet(reader);
    }
  }

  private void recvPetList(PacketReader reader)
  {
    // Rewinds to the packet start so the count byte is read from offset 0 whatever has been read
    // before.
    reader.setPosition(0);
    byte cnt = reader.readByte();
    // Pets fill indices 0 to cnt-1; slots at or beyond cnt are not cleared here.
    for (int index = 0; index < cnt; index++)
    {
      Pet pet = new Pet();
      readPet(pet, reader);
      player.setPet(index, pet);
    }
    player.refreshPets();
  }

  private void recvPetAttribute(PacketReader reader)
  {
    byte slot = reader.readByte();
    short attrId = reader.readShort();
    // The value is read with the LE variant, so its byte order differs from the readInt fields
    // elsewhere.
    int attrValue = reader.readIntLE();
    Pet pet = player.getPet(slot);
    if (pet != null) {
      pet.setAttr(attrId, attrValue);
    }
  }

  private void recvPetChange(PacketReader reader)
  {
    // Action 1 creates or replaces the pet in a slot, 0 removes it and tells arenaView, 2 rereads
    // an existing pet and activates it; any other action reads nothing more.
    byte action = reader.readByte();
    byte slot;
    Pet newPet;
    Pet pet;
    if (action == 1)
    {
      slot = reader.readByte();
      newPet = new Pet();
      readPet(newPet, reader);
      player.setPet(slot, newPet);
    }
    else if (action == 0)
    {
      slot = reader.readByte();
      player.removePet(slot);
      if (this.arenaView != null) {
        this.arenaView.notifyRemoved(slot);
      }
    }
    else if (action == 2)
    {
      slot = reader.readByte();
      pet = player.getPet(slot);
      if (pet != null)
      {
        readPet(pet, reader);
        player.activatePet(slot);
      }
    }
  }

  private void recvUpdatePetParam(PacketReader reader)
  {
    Tools.debugLog("<recvUpdatePetParam:");
    byte slot = reader.readByte();
    byte param = reader.readByte();
    int value = reader.readInt();
    Pet pet = player.getPet(slot);
    if (pet != null) {
      // The value is always read, so unknown params consume the same bytes and change nothing;
      // short fields keep only the low 16 bits, so 70000 becomes 4464.
      switch (param)
      {
      case 1: 
        player.setPetStat(slot, value);
        // Param 1 goes through playerData, and the arena view is redrawn only while gameState is
        // 9.
        if (gameState == 9) {
          this.arenaView.refresh();
        }
        break;
      case 3: 
        pet.stamina = value;
        break;
      case 5: 
        pet.exp = value;
        break;
      case 6: 
        pet.maxExp = value;
        break;
      case 12: 
        pet.growth = ((short)value);
        break;
      case 13: 
        pet.skill1 = ((short)value);
        break;
      case 14: 
        pet.skill2 = value;
        break;
      case 15: 
        pet.attack = value;
        break;
      case 16: 
        pet.defense = value;
        break;
      case 17: 
        pet.speed = value;
        break;
      case 18: 
        pet.mood = value;
        break;
      case 19: 
        pet.loyalty = value;
        break;
      case 20: 
        pet.lifespan = value;
        break;
      case 21: 
        pet.grade = ((short)value);
        break;
      case 22: 
        pet.growthBonus = value;
        break;
      case 23: 
        pet.rank = value;
        break;
      default: 
        break;
      }
    }
  }

  private void recvEquipUpdate(PacketReader reader)
  {
    byte cnt = reader.readByte();
    for (int index = 0; index < cnt; index++)
    {
      short entryKey = reader.readShort();
      short entryValue = reader.readShort();
      
      player.setEntryPair(entryKey, entryValue);
    }
    // One trailing key is always read and cleared, even when the pair count is 0.
    short clearedKey = reader.readShort();
    player.clearEntry(clearedKey);
  }

  private void recvIconList(PacketReader reader)
  {
    byte cnt = reader.readByte();
    // The 11-entry state array is created once and reset to -1 on every packet before the icons
    // are applied.
    if (player.slotStates == null) {
      player.slotStates = new short[11];
    }
    for (int index = 0; index < player.slotStates.length; index++) {
      player.slotStates[index] = -1;
    }
    for (int index = 0; index < cnt; index++)
    {
      short iconId = reader.readShort();
      byte flag = reader.readByte();
      
      // Each listed icon is cleared first and set again only when its flag is 1, so any other flag
      // leaves it cleared.
      player.clearFlag(iconId);
      if (flag == 1) {
        player.setFlag(iconId);
      }
    }
  }

  /**
   * Replaces the three parallel arrays with cnt-sized ones; each entry is read as name, byte
   * value, label, in that order.
   */
  private void recvStringTable(PacketReader reader)
  {
    byte cnt = reader.readByte();
    player.names = new String[cnt];
    player.values = new int[cnt];
    player.labels = new String[cnt];
    for (int index = 0; index < cnt; index++) {
      player.values[index] = -1;
    }
    for (int index = 0; index < cnt; index++)
    {
      player.names[index] = reader.readString();
      player.values[index] = reader.readByte();
      player.labels[index] = reader.readString();
    }
    if ((this.chatScreen != null) && (this.chatScreen.panel != null)) {
      this.chatScreen.panel.setItemCount(cnt);
    }
  }

  private void recvSkillTable(PacketReader reader)
  {
    // Builds a 9 by 3 int table, the same shape as new int[9][3].
    this.chestData = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 9, 3 }));
    this.chestData[0][0] = reader.readByte();
    this.chestData[0][1] = reader.readShort();
    this.chestData[0][2] = reader.readByte();
    // The text string sits between row 0 and rows 1 to 8, so it must be read exactly here to keep
    // the later rows aligned.
    this.pendingText = reader.readString();
    for (int index = 1; index < 9; index++)
    {
      this.chestData[index][0] = reader.readByte();
      this.chestData[index][1] = reader.readShort();
      this.chestData[index][2] = reader.readByte();
    }
    // Marks new data as ready but not yet processed; the role-info packet does the same with
    // mapType 0.
    player.loadReady = true;
    this.mapType = 1;
    player.loadDone = false;
  }

  private void recvRoleInfo(PacketReader reader)
  {
    // Holds a short id and a byte read from the packet, followed by the same pendingText field the
    // skill table uses.
    this.chestItems = new int[2];
    this.chestItems[0] = reader.readShort();
    this.chestItems[1] = reader.readByte();
    this.pendingText = reader.readString();
    
    player.loadReady = true;
    this.mapType = 0;
    player.loadDone = false;
  }

  private void recvTitleUpdate(PacketReader reader)
  {
    byte action = reader.readByte();
    short titleId = reader.readShort();
    if (action == 0)
    {
      player.addTitle(titleId);
    }
    else if (action == 1)
    {
      player.removeTitle(titleId);
      Tools.debugLog("recvUpdateTitle:Remove Title" + titleId);
    }
  }

  private void recvPlayerPortrait(PacketReader reader)
  {
    // Only a leading 0 carries a position; the map view is created if absent and always given a
    // fresh point.
    if (reader.readByte() == 0)
    {
      if (this.mapView == null) {
        this.mapView = new Camera(this);
      }
      if (this.mapView.point != null) {
        this.mapView.point = null;
      }
      this.mapView.point = new ScenePoint();
      this.mapView.point.x = reader.readByte();
      this.mapView.point.y = reader.readByte();
    }
  }

  private void recvStatUpdate(PacketReader reader)
  {
    short entryKey = reader.readShort();
    short entryValue = reader.readShort();
    player.setEntryPair(entryKey, entryValue);
  }

  private void recvPetSkillReset(PacketReader reader)
  {
    byte slot = reader.readByte();
    // Clears the pet's skills and then applies cnt (skill id, level) pairs.
    byte cnt = reader.readByte();
    Pet pet = player.getPet(slot);
    pet.reset();
    for (int index = 0; index < cnt; index++)
    {
      short skillId = reader.readShort();
      byte skillLevel = reader.readByte();
      pet.addSkill(skillId, skillLevel);
    }
  }

  private void recvTeamEvent(PacketReader reader)
  {
    // Actions 2 and 5 read nothing further; 3, 7 and 8 load team data in three different formats
    // and switch gameState to 7; 4, 6 and 14 show a yes/no chat prompt.
    byte action = reader.readByte();
    int playerId;
    String playerName;
    byte rankIndex;
    byte level;
    if (action == 1)
    {
      if (reader.readByte() == 1) {
        addText("创建队伍成功");
      }
    }
    else if (action != 2) {
      if (action == 3)
      {
        // The team panel is created on first use and reused afterward.
        if (this.bagPanel == null) {
          this.bagPanel = new TeamPanel(this);
        }
        this.bagPanel.readTeamData(reader);
        gameState = 7;
      }
      else if (action == 4)
      {
        playerId = reader.readInt();
        playerName = reader.readString();
        rankIndex = reader.readByte();
        level = reader.readByte();
        Tools.debugLog("team opt 4---");
        
        // rankIndex is 1-based, so a rank of 1 shows ItemData.ranks[0] in the prompt text.
        showChat(4, 
          playerId, 
          playerName + "[" + ItemData.ranks[(rankIndex - 1)] + "," + level + "]请求加入队伍?");
      }
      else if (action != 5)
      {
        if (action == 6)
        {
          playerId = reader.readInt();
          playerName = reader.readString();
          rankIndex = reader.readByte();
          level = reader.readByte();
          showChat(5, 
            playerId, 
            playerName + "[" + ItemData.ranks[(rankIndex - 1)] + "," + level + "]邀请你加入队伍?");
        }
        else if (action == 7)
        {
          if (this.bagPanel == null) {
            this.bagPanel = new TeamPanel(this);
          }
          this.bagPanel.readTeamDataSimple(reader);
          gameState = 7;
        }
        else if (action == 8)
        {
          if (this.bagPanel == null) {
            this.bagPanel = new TeamPanel(this);
          }
          this.bagPanel.readTeamDataLevel(reader);
          gameState = 7;
        }
        else if (action == 14)
        {
          playerId = reader.readInt();
          playerName = reader.readString();
          rankIndex = reader.readByte();
          level = reader.readByte();
          showChat(9, 
            playerId, 
            playerName + "[" + ItemData.ranks[(rankIndex - 1)] + "," + level + "]邀请你返回队伍?");
        }
      }
    }
  }

    /*
     * Applies server packets that change the player's bag items, equipment and mail, and builds the
     * '|' separated tooltip text shown for an item. Every packet handler reads its fields in a fixed
     * order from the PacketReader, so any change to the read order must match the server's layout or
     * every later field is misread. The static gameState is shared state: the handlers read it to
     * decide whether to hide equipment or add extra text, and the mail handler sets it. Outgoing
     * requests go through one PacketSender that is created on first use and reused, or through the
     * shared static sendBuffer.
     */

  /**
   * Updates one bag slot in place: an id of 0 clears the slot and reads nothing more. Otherwise
   * the existing Item object in the slot is reused, or a new one is stored there. Either way the
   * layout is slot byte, id short, state byte, two skipped bytes, then the full item record.
   */
  private void handleItemUpdate(PacketReader packet) {
      byte slot = packet.readByte();
      short id = packet.readShort();
      Item item;
      if (id == 0) {
         player.removeItem(slot);
      } else {
         item = player.getItem(slot);
         if (item == null) {
            item = new Item(id);
            // The state byte comes before the record in both branches, so both branches leave the
            // reader at the same position before the skip.
            item.state = packet.readByte();
            player.setItem(slot, item);
         } else {
            // a different item in the same slot invalidates the cached data
            if (item.id != id) {
               item.cache = null;
            }

            item.id = id;
            item.state = packet.readByte();
         }

         // These two bytes sit between the state and the record in this packet only; handleItemAdd
         // reads the record right after the id, so the two layouts must not be merged.
         packet.skip(2);
         readPlayerRecord(item, packet);
      }

   }

   /**
    * Sets or clears one equipment slot. The layout is slot byte, id short, the record, then one
    * byte where 1 means true for addEquip. Unlike handleItemUpdate, the flag comes after the
    * record and no bytes are skipped. An id of 0 unequips the slot and reads no record or flag.
    */
   private void handleItemAdd(PacketReader packet) {
      boolean flagValue = true;
      byte slot = packet.readByte();
      short id = packet.readShort();
      if (id == 0) {
         player.removeEquip(slot);
      } else {
         Item item = new Item(id);
         readPlayerRecord(item, packet);
         boolean flag = packet.readByte() == 1 ? flagValue : false;
         player.addEquip(slot, item, flag);
      }

   }

   /**
    * All four header bytes are always read first, whatever the mode, so the rest of the packet
    * starts at the same place. Mode 1 may hide the slot while gameState is 2, then passes the
    * remaining bytes to battleTask if one exists; if battleTask is null they stay unread. Any
    * other mode changes the bag only on success. For example, mode 0, slot 3, state 5, result 1
    * calls setItemState(3, 5) and then refreshItem(3).
    */
   private void handleEquipChange(PacketReader packet) {
      byte mode = packet.readByte();
      byte slot = packet.readByte();
      byte state = packet.readByte();
      byte result = packet.readByte();
      if (mode == 1) {
         if (result == 1 && gameState == 2) {
            setEquipmentVisible(slot, false);
         }

         if (battleTask != null) {
            battleTask.onUseResult(packet);
         }
      } else if (result == 1) {
         player.setItemState(slot, state);
         player.refreshItem(slot);
      }

   }

   /**
    * Returns null unless the item exists, has been queried and has a template; otherwise it
    * returns lines joined by '|'. The branch is chosen by item.type: below 6 shows attack and
    * profession, 6–7 defense, hp and gender, 8 defense and mana, 9 defense and speed, 10–12 a
    * single stat, 13 materials, 15 and 19 remaining uses, 22 sockets, and 14/16 bonus flags. In
    * the colorize calls, code 1 marks an unmet requirement, 2 a basic attribute, 3 any other
    * attribute and 7 an immortal attribute.
    */
   public static String makeItemText(Item item) {
      PlayerData owner = getPlayer();
      StringBuffer buffer = new StringBuffer();
      String result = null;
      String text;
      if (item != null && item.isQueried() && item.template != null) {
         if (item.type < 6) {
            buffer.append("强化等级:");
            buffer.append(item.refineLevel);
            buffer.append('|');
            buffer.append("装备等级:");
            text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
            // The level text is colored as unmet when the owner's level is below the template
            // level; for example, owner level 30 and template level 35 colors it with 1.
            if (owner.level < item.template.level) {
               buffer.append(Tools.colorize(text, 1));
            } else {
               buffer.append(text);
            }

            // The item type itself stands for a profession here: the text is colored as unmet when
            // the owner's profession differs from item.type, and the name is taken from
            // professionNames at index type − 1.
            if (owner.profession != item.type) {
               buffer.append(Tools.colorize(ItemData.professionNames[item.type - 1], 1));
            } else {
               buffer.append(ItemData.professionNames[item.type - 1]);
            }

            buffer.append('|');
            buffer.append("攻击+" + item.attack);
            buffer.append('|');

            int i;
            // Attribute types start at 1, so type n reads attributeNames[n − 1]; each attribute
            // gets its own line, colored 2 or 3 depending on isBasicAttribute.
            for(i = 0; i < item.attributeCount; ++i) {
               text = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[i].type - 1])).append(":").append(item.attributes[i].value).toString();
               if (ItemData.isBasicAttribute(item.attributes[i].type)) {
                  buffer.append(Tools.colorize(text, 2));
               } else {
                  buffer.append(Tools.colorize(text, 3));
               }

               buffer.append('|');
            }

            if (item.immortalAttributes != null) {
               for(i = 0; i < item.immortalAttributes.length; ++i) {
                  buffer.append(Tools.colorize(new StringBuilder(String.valueOf(ItemData.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                  buffer.append('|');
               }
            }

            buffer.append("耐久度:" + item.durability);
            buffer.append('|');
            // A requirementType of 0 means no restriction and adds no line; otherwise
            // requirementNames is indexed by type − 1 and the line is colored 1 when
            // meetsRequirement fails.
            if (item.requirementType > 0) {
               buffer.append("装备限制:");
               text = new StringBuilder(String.valueOf(ItemData.requirementNames[item.requirementType - 1])).append(item.requirementValue).toString();
               if (!owner.meetsRequirement(item.requirementType, item.requirementValue)) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
            }

            if (item.template.description != null) {
               buffer.append(item.template.description);
            }
         } else {
            int i;
            // Types 6 and 7 reach this branch, because types below 6 were handled above.
            if (item.type < 8) {
               buffer.append("强化等级:" + (int) item.refineLevel);
               buffer.append('|');
               buffer.append("装备等级:");
               text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
               if (owner.level < item.template.level) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               text = new StringBuilder(String.valueOf(text)).append(item.template.level).append("级").toString();
               if (item.template.female) {
                  text = "女";
               } else {
                  text = "男";
               }

               // Gender is shown as 女 or 男 from the template and is colored as unmet when it
               // differs from the owner's gender.
               if (item.template.female != owner.female) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
               buffer.append("防御+" + (int) item.defense);
               buffer.append('|');
               buffer.append("气血+" + item.hp);
               buffer.append('|');

               for(i = 0; i < item.attributeCount; ++i) {
                  text = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[i].type - 1])).append(":").append(item.attributes[i].value).toString();
                  if (ItemData.isBasicAttribute(item.attributes[i].type)) {
                     Tools.log("---ge make green s = " + text + ", type = " + item.attributes[i].type);
                     buffer.append(Tools.colorize(text, 2));
                  } else {
                     buffer.append(Tools.colorize(text, 3));
                  }

                  buffer.append('|');
               }

               if (item.immortalAttributes != null) {
                  for(i = 0; i < item.immortalAttributes.length; ++i) {
                     buffer.append(Tools.colorize(new StringBuilder(String.valueOf(ItemData.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                     buffer.append('|');
                  }
               }

               buffer.append("耐久度:" + item.durability);
               buffer.append('|');
               if (item.requirementType > 0) {
                  buffer.append("装备限制:");
                  text = new StringBuilder(String.valueOf(ItemData.requirementNames[item.requirementType - 1])).append(item.requirementValue).toString();
                  if (!owner.meetsRequirement(item.requirementType, item.requirementValue)) {
                     buffer.append(Tools.colorize(text, 1));
                  } else {
                     buffer.append(text);
                  }

                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            } else if (item.type == 8) {
               buffer.append("强化等级:" + (int) item.refineLevel);
               buffer.append('|');
               buffer.append("装备等级:");
               text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
               if (owner.level < item.template.level) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
               buffer.append("防御+" + (int) item.defense);
               buffer.append('|');
               buffer.append("法力+" + item.mana);
               buffer.append('|');

               for(i = 0; i < item.attributeCount; ++i) {
                  text = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[i].type - 1])).append(":").append(item.attributes[i].value).toString();
                  if (ItemData.isBasicAttribute(item.attributes[i].type)) {
                     buffer.append(Tools.colorize(text, 2));
                  } else {
                     buffer.append(Tools.colorize(text, 3));
                  }

                  buffer.append('|');
               }

               if (item.immortalAttributes != null) {
                  for(i = 0; i < item.immortalAttributes.length; ++i) {
                     buffer.append(Tools.colorize(new StringBuilder(String.valueOf(ItemData.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                     buffer.append('|');
                  }
               }

               buffer.append("耐久度:" + item.durability);
               buffer.append('|');
               if (item.requirementType > 0) {
                  buffer.append("装备限制:");
                  text = new StringBuilder(String.valueOf(ItemData.requirementNames[item.requirementType - 1])).append(item.requirementValue).toString();
                  if (!owner.meetsRequirement(item.requirementType, item.requirementValue)) {
                     buffer.append(Tools.colorize(text, 1));
                  } else {
                     buffer.append(text);
                  }

                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            } else if (item.type == 9) {
               buffer.append("强化等级:" + (int) item.refineLevel);
               buffer.append('|');
               buffer.append("装备等级:");
               text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
               if (owner.level < item.template.level) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
               buffer.append("防御+" + (int) item.defense);
               buffer.append('|');
               buffer.append("速度+" + (int) item.speed);
               buffer.append('|');

               for(i = 0; i < item.attributeCount; ++i) {
                  text = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[i].type - 1])).append(":").append(item.attributes[i].value).toString();
                  if (ItemData.isBasicAttribute(item.attributes[i].type)) {
                     buffer.append(Tools.colorize(text, 2));
                  } else {
                     buffer.append(Tools.colorize(text, 3));
                  }

                  buffer.append('|');
               }

               if (item.immortalAttributes != null) {
                  for(i = 0; i < item.immortalAttributes.length; ++i) {
                     buffer.append(Tools.colorize(new StringBuilder(String.valueOf(ItemData.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                     buffer.append('|');
                  }
               }

               buffer.append("耐久度:" + item.durability);
               buffer.append('|');
               if (item.requirementType > 0) {
                  buffer.append("装备限制:");
                  text = new StringBuilder(String.valueOf(ItemData.requirementNames[item.requirementType - 1])).append(item.requirementValue).toString();
                  if (!owner.meetsRequirement(item.requirementType, item.requirementValue)) {
                     buffer.append(Tools.colorize(text, 1));
                  } else {
                     buffer.append(text);
                  }

                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            } else if (item.type < 13) {
               buffer.append("装备等级:");
               text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
               if (owner.level < item.template.level) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
               if (item.type == 10) {
                  buffer.append("法力+" + item.mana);
               } else if (item.type == 11) {
                  buffer.append("气血+" + item.hp);
               } else {
                  buffer.append("攻击+" + item.attack);
               }

               buffer.append('|');

               for(i = 0; i < item.attributeCount; ++i) {
                  text = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[i].type - 1])).append("+").append(item.attributes[i].value).toString();
                  if (ItemData.isBasicAttribute(item.attributes[i].type)) {
                     buffer.append(Tools.colorize(text, 2));
                  } else {
                     buffer.append(Tools.colorize(text, 3));
                  }

                  buffer.append('|');
               }

               if (item.immortalAttributes != null) {
                  for(i = 0; i < item.immortalAttributes.length; ++i) {
                     buffer.append(Tools.colorize(new StringBuilder(String.valueOf(ItemData.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                     buffer.append('|');
                  }
               }

               // This line is added only for these two template ids and only while gameState is 2;
               // it joins the item's partnerName with the owner's name.
               if ((item.template.id == 463 || item.template.id == 464) && gameState == 2) {
                  buffer.append(new StringBuilder(String.valueOf(item.partnerName)).append("与").append(owner.name).append("的定情信物").toString());
                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            } else if (item.type == 13) {
               // For these three ids, the first attribute entry is read as a count and a number of
               // days rather than a stat, so attributes[0] must exist.
               if (item.id == 2076 || item.id == 2077 || item.id == 2078) {
                  buffer.append(new StringBuilder(String.valueOf(item.attributes[0].type)).append("格 有效期").append(item.attributes[0].value).append("天").toString());
               } else {
                  if (item.level > 0) {
                     buffer.append("等级:" + (int) item.level);
                     buffer.append('|');
                  }

                  // Only the first attribute is shown for type 13, even when attributeCount is
                  // greater than 1.
                  if (item.attributeCount > 0) {
                     buffer.append(new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[0].type - 1])).append("+").append(item.attributes[0].value).toString());
                     buffer.append('|');
                     // For this id, isWeaponAttribute on the first attribute decides which
                     // crafting hint line follows.
                     if (item.id == 615) {
                        if (ItemData.isWeaponAttribute(item.attributes[0].type)) {
                           buffer.append("可制作：武器");
                        } else {
                           buffer.append("可制作：防具 玉佩 项链");
                        }

                        buffer.append('|');
                     }
                  }

                  if (item.template.description != null) {
                     buffer.append(item.template.description);
                  }
               }
            } else if (item.type != 14 && item.type != 16) {
               if (item.type == 15) {
                  if (item.id == 1101 || item.id == 1102 || item.id == 1103) {
                     buffer.append("剩余耐久:" + item.durability);
                     buffer.append('|');
                  }

                  if (item.template.description != null) {
                     buffer.append(item.template.description);
                  }
               } else if (item.type != 19) {
                  // Any type other than 15, 19 and 22 that gets this far shows only the template
                  // description.
                  if (item.type == 22) {
                     buffer.append("装备等级:");
                     buffer.append(new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString());
                     buffer.append('|');
                     buffer.append("防御+" + (int) item.defense);
                     buffer.append('|');
                     buffer.append("速度+" + (int) item.speed);
                     buffer.append('|');

                     // sockets come in order: emerald, aquamarine, then moonstone
                     for(i = 0; i < item.attributeCount; ++i) {
                        String slotText;
                        // Example: with emeraldSlots 2, aquamarineSlots 1 and attributeCount 4,
                        // sockets 0–1 use color 2, socket 2 uses color 3 and socket 3 is left
                        // uncolored. An entry with type 0 is an empty socket and shows what can be
                        // set in it; any other type shows the stat that is set.
                        if (item.attributes[i].type == 0) {
                           if (i < item.emeraldSlots) {
                              slotText = "可镶嵌祖母绿";
                           } else if (i < item.emeraldSlots + item.aquamarineSlots) {
                              slotText = "可镶嵌海蓝宝";
                           } else {
                              slotText = "可镶嵌月光石";
                           }
                        } else {
                           slotText = "已镶嵌：" + ItemData.attributeNames[item.attributes[i].type - 1] + "+" + item.attributes[i].value;
                        }

                        if (i < item.emeraldSlots) {
                           buffer.append(Tools.colorize(slotText, 2));
                        } else if (i < item.emeraldSlots + item.aquamarineSlots) {
                           buffer.append(Tools.colorize(slotText, 3));
                        } else {
                           buffer.append(slotText);
                        }

                        buffer.append('|');
                     }

                     buffer.append("耐久度:" + item.durability);
                     buffer.append('|');
                     if (item.template.description != null) {
                        buffer.append(item.template.description);
                     }
                  } else if (item.template.description != null) {
                     buffer.append(item.template.description);
                  }
               } else {
                  // For type 19, the durability field holds whatever is left: hp for health items,
                  // mana for 1805, a use count for 1809 and 1815, and durability for 1827–1829.
                  // Other ids show only the description.
                  if (item.isHealthItem()) {
                     buffer.append("剩余血量:" + item.durability);
                     buffer.append('|');
                  } else if (item.id == 1805) {
                     buffer.append("剩余法力:" + item.durability);
                     buffer.append('|');
                  } else if (item.id == 1809) {
                     buffer.append("剩余次数:" + item.durability);
                     buffer.append('|');
                  } else if (item.id == 1815) {
                     buffer.append("剩余次数:" + item.durability);
                     buffer.append('|');
                  } else if (item.id == 1827 || item.id == 1828 || item.id == 1829) {
                     buffer.append("剩余耐久:" + item.durability);
                     buffer.append('|');
                  }

                  if (item.template.description != null) {
                     buffer.append(item.template.description);
                  }
               }
            } else {
               // bit 1/4: percentage bonus, bit 2/8: flat bonus
               if ((item.bonusFlags & 1) == 1) {
                  buffer.append("气血+" + item.hp + "%");
                  buffer.append('|');
               } else if ((item.bonusFlags & 2) == 2) {
                  buffer.append("气血+" + item.hp);
                  buffer.append('|');
               }

               // For each pair, the percent bit wins over the flat bit. For example, bonusFlags 6
               // (binary 110) shows a flat hp line and a percent mana line, and flags 3 shows only
               // the percent hp line.
               if ((item.bonusFlags & 4) == 4) {
                  buffer.append("法力+" + item.mana + "%");
                  buffer.append('|');
               } else if ((item.bonusFlags & 8) == 8) {
                  buffer.append("法力+" + item.mana);
                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            }
         }

         // The template's isNew flag is cleared only when text was actually built, so an item that
         // has not been queried keeps its flag.
         item.template.isNew = false;
         Tools.log("ge makeItemText return s: " + buffer.toString());
         result = buffer.toString();
      } else {
         Tools.log(new StringBuilder("ge makeItemText , pi not query s: ").append(result).toString());
      }

      return result;
  }

  /**
   * The first call creates the shared PacketSender; every later call reuses that same instance.
   */
  private void sendRequest(byte code, String text, PacketReader packet) {
    if(this.battle == null) {
       this.battle  = new PacketSender(this);
    }

    this.battle.send(code, text, packet);
  }

  /**
   * Layout: byte 0 holds the type, then for each string a short byte length (two bytes per char)
   * followed by its chars, then the short value, then the server id if withServerId is set. The
   * whole buffer is sent as message 84. Example: text1 "ab" and text2 "c" give length 4 at offsets
   * 1–2, chars at 3–6, length 2 at 7–8, chars at 9–10 and the value at 11–12, so 13 bytes are
   * sent.
   */
  public static void sendFormPacket(int type, String text1, String text2, int value) {
  sendBuffer[0] = (byte) type;
  int offset = 0;
  // The offset is advanced with += 1 inside the call so that the first length lands right after
  // the type byte.
  int length = text1.length() * 2;
  Tools.writeShort(sendBuffer, offset += 1, length);
  Tools.writeChars(sendBuffer, offset + 2, text1);
  offset += 2 + length;
  length = text2.length() * 2;
  Tools.writeShort(sendBuffer, offset, length);
  Tools.writeChars(sendBuffer, offset + 2, text2);
  offset += 2 + length;
  Tools.writeShort(sendBuffer, offset, value);
  offset += 2;
  if(MainCanvas.withServerId) {
     Tools.writeShort(sendBuffer, offset, connection.getServerId());
     offset += 2;
  }

  connection.onSubPacket(84, sendBuffer, offset);
 }

  /**
   * The frame is cut from the top-left of hpBarImage, 119×60 in layout mode 0 or 85×43 in mode 1;
   * any other mode draws nothing.
   */
  private void drawPanelFrame(Graphics graphics, int x, int y) {
     if(MainCanvas.layoutMode == 0) {
         Tools.drawRegion(graphics, this.hpBarImage, 0, 0, 119, 60, x, y);
     } else if(MainCanvas.layoutMode == 1) {
         Tools.drawRegion(graphics, this.hpBarImage, 0, 0, 85, 43, x, y);
     }

  }

  /**
   * The eight arrays are parallel: index i in each one describes the same mail. gameState is
   * switched to 13 before the panel is filled.
   */
  private void showMailList(int[] ids, int[] kinds, String[] senders, Item[][] items, int[][] amounts, int[] values, String[] texts, int[] extras) {
     gameState = 13;
     this.mailPanel.showMails(ids, kinds, senders, items, amounts, values, texts, extras);
  }

  /**
   * Draws a one-pixel black outline by drawing the text at the four neighbouring offsets, then
   * draws the colored text last so it sits on top. Anchor 20 is TOP | LEFT in MIDP Graphics.
   */
  private void drawBorderedText(Graphics graphics, String text, int x, int y, int color) {
     graphics.setColor(0);
     graphics.drawString(text, x - 1, y, 20);
     graphics.drawString(text, x, y - 1, 20);
     graphics.drawString(text, x + 1, y, 20);
     graphics.drawString(text, x, y + 1, 20);
     graphics.setColor(color);
     graphics.drawString(text, x, y, 20);
  }

  /**
   * Linear scan that stops at the first match and returns false for an empty array. Each short is
   * widened to int before comparing, so a value outside the short range, such as 70000, never
   * matches.
   */
  public static boolean containsValue(int value, short[] values) {
     int length = values.length;
     boolean found = false;

     for(int i = 0; i < length; ++i) {
        short element = values[i];
        if(value == element) {
           found = true;
           break;
        }
     }

     return found;
  }

  private void handleSelect(PacketReader packet, boolean select) {
     // Any pending wait is cancelled before the packet is read, whatever the select flag is.
     this.cancelWait();
     short id = packet.readShort();
     String name = packet.readString();
     // The task is always added; the index returned by addTask is used only when select is true,
     // to switch to battle state and highlight that entry.
     int index = player.addTask(id, name);
     if(select) {
        this.enterTaskPanel();
        this.taskPanel.showTaskList(index, select);
     }
  }

  private void showInventory() {
     // Moves the focus down by the player's current focusIndex; showEquipment does the same thing
     // leftward.
     this.moveDownBy(player.focusIndex);
  }

  private void sendStringsRequest(String text1, String text2, String text3, String text4, String text5) {
     if(this.battle == null) {
        this.battle  = new PacketSender(this);
     }

     this.battle.sendStrings(text1, text2, text3, text4, text5);
  }

  /**
   * The first byte picks the reply: 0 enters the return state, 1 skips a byte and passes the
   * message to returnToLogin, 2 carries a mail list and 3 a receipt for one mail. Any other value
   * reads nothing further.
   */
  private void handleMailResponse(PacketReader packet) {
     byte type = packet.readByte();
     if(type == 0) {
        this.resetState2();
     } else if(type == 1) {
        packet.readByte();
        String message = packet.readString();
        this.showDialog(message);
     } else if(type == 2) {
        int count = packet.readUnsignedShort();
        if(count > 0) {
           int[] ids = new int[count];
           int[] kinds = new int[count];
           String[] senders = new String[count];
           int[][] amounts = new int[count][2];
           Item[][] items = new Item[count][2];
           int[] values = new int[count];
           String[] texts = new String[count];
           int[] extras = new int[count];

           // Each mail is read as id int, kind int, sender, then two pairs of amount and item id,
           // each followed by its record only when the id is nonzero, then value int, text and
           // extra int. An attachment with id 0 stays null, but its amount is still stored.
           for(int i = 0; i < count; ++i) {
              ids[i] = packet.readInt();
              kinds[i] = packet.readInt();
              senders[i] = packet.readString();
              amounts[i][0] = packet.readUnsignedShort();
              short itemId = packet.readShort();
              if(itemId != 0) {
                 items[i][0] = new Item(itemId);
                 this.readPlayerRecord(items[i][0], packet);
              }

              amounts[i][1] = packet.readUnsignedShort();
              itemId = packet.readShort();
              if(itemId != 0) {
                 items[i][1] = new Item(itemId);
                 this.readPlayerRecord(items[i][1], packet);
              }

              values[i] = packet.readInt();
              texts[i] = packet.readString();
              extras[i] = packet.readInt();
           }

           this.showMailList(ids, kinds, senders, items, amounts, values, texts, extras);
           // The early return keeps the "no mail" message and the reset of gameState to 0 for an
           // empty list only.
           return;
        }

        gameState = 0;
        this.addText("没有可收取的邮件");
     } else if(type == 3) {
        int mailId = packet.readInt();
        byte flag = packet.readByte();
        String text = packet.readString();
        this.showMailReceipt(mailId, flag, text);
     }

  }

  private void showEquipment() {
     this.moveLeftBy(player.focusIndex);
  }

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
            cellCount = Tools.readShortLE(abyte0, j);
            j += 2;
            cells = new MapCell[cellCount];
            for(k = 0; k < cellCount; k++) {
                cells[k] = new MapCell();
                cells[k].id = Tools.readShortLE(abyte0, j);
                j += 2;
                k1 = Tools.readShortLE(abyte0, j);
                j += 2;
                // k1 is a byte count, since the offset then moves forward by k1, so a
                // three-character name has k1 = 6.
                cells[k].name = Tools.readUtf16(abyte0, j, k1);
                j += k1;
                // The scaled product is cast to short, so values above 32767 wrap.
                cells[k].x = (short)(Tools.readShortLE(abyte0, j) * start_W);
                j += 2;
                cells[k].y = (short)(Tools.readShortLE(abyte0, j) * start_H);
                j += 2;
                cells[k].type = Tools.readShortLE(abyte0, j);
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
                if (k >= mailPanel.ids.length) {
                    k = 0;
                    break;
                }
                if (i == mailPanel.ids[k]) {
                    break;
                }
                k++;
            } while (true);
            addText((new StringBuilder(String.valueOf(mailPanel.names[k]))).append("的邮件收取").append(s).toString());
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
            moveToTarget(mapId, pointX, pointY);
            this.cursorRow = pointX;
            this.cursorColumn = pointY;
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
			player.flags[6] = false;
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
              player.flags[6] = false;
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
          player.flags[6] = false;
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
            player.namingRank = rank;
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
                if (l > gridEntries[j1].key) {
                    continue;
                }
                i1 = j1;
                break;
            }

            for (int k1 = gridCount; k1 > i1; k1--) {
                gridEntries[k1] = gridEntries[k1 - 1];
            }

            gridEntries[i1] = new GridEntry(i);
            gridEntries[i1].tileY = (byte)k;
            gridEntries[i1].key = (byte)l;
            gridEntries[i1].tileX = (byte)j;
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
        if (id == player.playerId) {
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
          player.flags[6] = false;
          sendByteInt((byte)25, 0);
          autoSeekOn = false;
        }

        // The map must be loaded before the player position is placed on it.
        mapView.loadMap(id, null);
        minimapDirty = true;
        iconImage = null;
        ensureEquipment();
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
                int target = chatWindow.getTargetId();
                // A target id of 0 means walking to savedX and savedY.
                if (target == 0) {
                    camX = savedX;
                    camY = savedY;
                } else {
                	ScenePoint pos = mapView.findExit(target, player.tileX, player.tileY);
                	if (pos == null) {
                		camX = -1;
                		camY = -1;
                	} else {
                		camX = pos.x;
                		camY = pos.y;
                	}
                	// Fall back to the path finder when the scene has no such target
                	if (camX == -1 || camY == -1) {
                		// The point returned by exitPoint is used as it stands.
                		pos = chatWindow.exitPoint(id, target);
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
        if(player.flags == null) player.flags = new boolean[7];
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

    /*
     * Builds outgoing packets in one shared static byte buffer and hands them to the connection,
     * routes incoming packets by type to handler methods, and plans walking routes within the current
     * map or toward another map. It also sets the static layout coordinates for two screen layouts and
     * draws slot popups, a face picker and tiled title and frame bars. Every sender writes its payload
     * into packetBuffer from offset 0 and then calls connection.sendPacket with an opcode and a byte
     * count. One packet must therefore be fully sent before the next is composed. initUnit2 overwrites
     * the layout statics, and the drawing methods read them later.
     */

    /**
     * Five-byte payload: a zero marker byte, then the int written by DrawUtil.writeInt at offset
     * 1.
     */
    public void sendValue(int value) {
        
        sendBuffer[0] = 0;
        Tools.writeInt(sendBuffer, 1, value);
        connection.onSubPacket(43, sendBuffer, 5);
        return;

    }

    /**
     * Opcode 22 is shared with sendFullCommand; here only the single subcode byte 11 is sent.
     */
    public void sendGuard() {
        
        sendBuffer[0] = 11;
        connection.onSubPacket(22, sendBuffer, 1);
        return;

    }

    public void sendSkillTarget(int targetId) {
        
        Tools.writeInt(sendBuffer, 0, targetId);
        connection.onSubPacket(122, sendBuffer, 4);
        return;

    }

    /**
     * Length 0, so the buffer contents are ignored and only the opcode goes out.
     */
    public void sendCancel() {
        
        connection.onSubPacket(56, sendBuffer, 0);
        return;

    }

    public void sendTarget(int targetId) {
        
        Tools.writeInt(sendBuffer, 0, targetId);
        connection.onSubPacket(44, sendBuffer, 4);
        return;

    }

    /**
     * sendConfirm, sendEnd, sendPass, sendUndo and sendRetreat all use opcode 29 and differ only
     * in the one subcode byte at offset 0.
     */
    public void sendConfirm() {
        
        sendBuffer[0] = 12;
        connection.onSubPacket(29, sendBuffer, 1);
        return;

    }

    public void sendMoveTarget(int targetId) {
        
        Tools.writeInt(sendBuffer, 0, targetId);
        connection.onSubPacket(123, sendBuffer, 4);
        return;

    }

    public void sendEnd() {
        
        sendBuffer[0] = 13;
        connection.onSubPacket(29, sendBuffer, 1);
        return;

    }

    public void sendUnitTarget(int targetId) {
        
        Tools.writeInt(sendBuffer, 0, targetId);
        connection.onSubPacket(133, sendBuffer, 4);
        return;

    }

    void sendPass() {
        
        sendBuffer[0] = 1;
        connection.onSubPacket(29, sendBuffer, 1);
        return;

    }

    /**
     * The index is narrowed to a byte, so only its low 8 bits survive; for example, 300 is sent as
     * 44.
     */
    public void sendItemIndex(int index) {
        
        sendBuffer[0] = 0;
        sendBuffer[1] = (byte)index;
        connection.onSubPacket(49, sendBuffer, 2);
        return;

    }

    public void sendUndo() {
        
        sendBuffer[0] = 8;
        connection.onSubPacket(29, sendBuffer, 1);
        return;

    }

    /**
     * sendSkillIndex, sendCommand, sendSpell and sendAttack all go through sendActionCode,
     * differing only in the code passed first (3, 4, 12 or 5).
     */
    public void sendSkillIndex(int value) {
        
        sendByteInt((byte) 3, value);
        return;

    }

    public void sendRetreat() {
        
        sendBuffer[0] = 9;
        connection.onSubPacket(29, sendBuffer, 1);
        return;

    }

    public void sendCommand(int value) {
        
        sendByteInt((byte) 4, value);
        return;

    }

    public void sendHold() {
        
        connection.onSubPacket(42, sendBuffer, 0);
        return;

    }

    public void sendSpell(int value) {
        
        sendByteInt((byte) 12, value);
        return;

    }

    public void sendWait() {
        
        connection.onSubPacket(109, sendBuffer, 0);
        return;

    }

    public void sendAttack(int value) {
        
        sendByteInt((byte) 5, value);
        return;

    }

    /**
     * allocateGridEntry picks the slot and sets type, position and value; the text is attached
     * afterwards, and the same array element is returned so callers can adjust it further.
     */
    public GridEntry addGridEntry(int type, String text, int x, int y, int value) {
        
        int index = insertGridEntry(type, x, y, value);
        gridEntries[index].name = text;
        return gridEntries[index];

    }

    /**
     * SlotFrame and InteractHandler are initialised before the layout values are rewritten. Mode 0
     * adds MainCanvas.offsetX and offsetY, often doubled, to base coordinates; for example,
     * offsetX 10 gives btnFriendX 766. Mode 1 uses fixed values.
     */
    public void initUnit2() {
        
        SlotFrame.init();
        InteractHandler.init();
        if (MainCanvas.layoutMode == 0) {
            boxWidth = 43;
            mapHudY = 48;
            altHudX = 43;
            altHudY = 106;
            bagPanelX = 3;
            btnFriendX = MainCanvas.offsetX * 2 + 746;
            CODE_SWITCH = MainCanvas.offsetY * 2 + 265;
            zeroOffset = MainCanvas.offsetX * 2 + 746;
            btnTradeX = MainCanvas.offsetY * 2 + 200;
            btnRankX = MainCanvas.offsetX * 2 + 530;
            btnSettingX = MainCanvas.offsetY * 2 + 414;
            pointerX = MainCanvas.offsetX * 2 + 614;
            CODE_BANG = MainCanvas.offsetY * 2 + 414;
            bottomBarY = 174;
            btnHelpX = MainCanvas.offsetY * 2 + 414;
            altScreenWidth = MainCanvas.offsetX * 2 + 746;
            arrowY = MainCanvas.offsetY * 2 + 134;
            clientVersion = MainCanvas.offsetX * 2 + 549;
            footerHeight = MainCanvas.offsetY * 2 + 427;
            tickCounter = 140;
            // Depends on clientVersion and bottomBarY being assigned above, so this line must stay
            // after them; with offsetX 0 it yields 549 - 174 = 375.
            bannerWidth = clientVersion - bottomBarY;
            listHeight = 55;
            altScreenHeight = 55;
            bannerOffset = 21;
            cellWidth = MainCanvas.offsetX + 100;
            cellHeight = MainCanvas.offsetY + 100;
            hudHeight = 71;
            columnSpacing = 75;
            cellWidth2 = 178;
            buttonX = 75;
            buttonY = MainCanvas.offsetY + 98;
            // Mode 0 never assigns bagPanelY, so it keeps its earlier value (413 by default); mode
            // 1 sets it to 143.
            panelBaseX = -10;
            npcCount = -10;
            buttonWidth = 70;
            buttonHeight = 70;
            barY = 129;
            dragStartY = MainCanvas.offsetY * 2 + 337;
            dragThreshold = 130;
            infoOffset = 50;
            // The five slots spread across offsetX in fifths, using integer division before
            // multiplying; offsetX 50 gives x values 238, 311, 385, 458 and 531. With offsetX 7,
            // offsetX / 5 * 2 is 2, not 2.8.
            slotPositions = new short[][]{{(short) (MainCanvas.offsetX / 5 + 228), (short) (MainCanvas.offsetY * 2 + 414)}, {(short) (MainCanvas.offsetX / 5 * 2 + 291), (short) (MainCanvas.offsetY * 2 + 414)}, {(short) (MainCanvas.offsetX / 5 * 3 + 355), (short) (MainCanvas.offsetY * 2 + 414)}, {(short) (MainCanvas.offsetX / 5 * 4 + 418), (short) (MainCanvas.offsetY * 2 + 414)}, {(short) (MainCanvas.offsetX + 481), (short) (MainCanvas.offsetY * 2 + 414)}};
            iconOffset = 66;
            panelHeight = (short) (MainCanvas.offsetY * 2 + 234);
            sxShop = 66;
            closeButtonX = (short) (MainCanvas.offsetY * 2 + 402);
            skillRowHeight = 14;
            panelX = (short) (MainCanvas.offsetY * 2 + 284);
            sxMail = 182;
            skillTextWidth = (short) (MainCanvas.offsetY * 2 + 284);
            cursorX = (short) (MainCanvas.offsetX * 2 + 696);
            barX = (short) (MainCanvas.offsetY * 2 + 379);

        } else if (MainCanvas.layoutMode == 1) {
            // Fixed coordinates for layout mode 1, with no offset terms.
            boxWidth = 32;
            mapHudY = 35;
            altHudX = 32;
            altHudY = 78;
            bagPanelX = 3;
            bagPanelY = 143;
            btnFriendX = 440;
            CODE_SWITCH = 194;
            zeroOffset = 440;
            btnTradeX = 143;
            btnRankX = 283;
            btnSettingX = 270;
            pointerX = 386;
            CODE_BANG = 275;
            bottomBarY = 85;
            btnHelpX = 275;
            altScreenWidth = 440;
            arrowY = 96;
            clientVersion = 338;
            footerHeight = 284;
            tickCounter = 40;
            bannerWidth = 251;
            listHeight = 41;
            altScreenHeight = 41;
            bannerOffset = 21;
            cellWidth = 40;
            cellHeight = 55;
            hudHeight = 46;
            columnSpacing = 50;
            cellWidth2 = 107;
            buttonX = 55;
            buttonY = 50;
            panelBaseX = -10;
            npcCount = -10;
            buttonWidth = 57;
            buttonHeight = 57;
            barY = 68;

            dragStartY = 230;
            dragThreshold = 80;
            infoOffset = 40;
            slotPositions = new short[][]{{127, 275}, {169, 275}, {212, 275}, {253, 275}, {295, 275}};
            iconOffset = 11;
            panelHeight = 179;
            sxShop = 11;
            closeButtonX = 277;
            // The only negative layout value; mode 0 uses 14 here.
            skillRowHeight = -7;
            panelX = 196;
            sxMail = 91;
            skillTextWidth = 196;
            cursorX = 421;
            barX = 262;
        }

    }

    /**
     * Subcode 19 followed by the caller's byte, on opcode 54.
     */
    public void sendByte(byte value)
    {
        sendBuffer[0] = 19;
        sendBuffer[1] = value;
        connection.onSubPacket(54, sendBuffer, 2);
        return;
    }

    /**
     * Sends the two bytes as given on opcode 146; sendBytePair below takes ints, narrows them to
     * bytes, and uses opcode 170 instead.
     */
    public void sendBytepair(byte one, byte two)
    {
        sendBuffer[0] = one;
        sendBuffer[1] = two;
        connection.onSubPacket(146, sendBuffer, 2);
        return;
    }

    /**
     * Type byte at offset 0 and the int at offsets 1 to 4, five bytes in all.
     */
    public void sendByteInt(byte type, int value)
    {
        sendBuffer[0] = type;
        Tools.writeInt(sendBuffer, 1, value);
        connection.onSubPacket(145, sendBuffer, 5);
        return;
    }

    public void sendBytePair(int first, int second)
    {
        sendBuffer[0] = (byte)first;
        sendBuffer[1] = (byte)second;
        connection.onSubPacket(170, sendBuffer, 2);
        return;
    }

    /**
     * Does nothing while the player is in an action that has not finished. Any walk in progress is
     * stopped first, and the request is remembered in targetX, savedX and savedY. On the same map
     * the player walks straight to the tile. On another map the player walks to the exit toward
     * the first map on the route from mapLinks. If mapLinks finds no route, nothing beyond the
     * stop and the saved request happens.
     */
    public void moveToTarget(int mapId, int destX, int destY)
    {
        if (!player.isInAction() || player.isActionDone())
        {
            if (player.isWalking())
            {
                player.stopWalking();
            }
            targetX = mapId;
            savedX = destX;
            savedY = destY;
            if (mapView.mapId == mapId)
            {
                camX = savedX;
                camY = savedY;
                // A -1 coordinate means there is no destination on this map, so the walk flag is
                // cleared and no path is searched.
                if (camX == -1 || camY == -1)
                {
                    awaitingReply = false;
                    return;
                }
                // startWalking runs only when findPath succeeds; otherwise awaitingReply keeps its
                // previous value.
                if (mapView.findPath(player.tileX, player.tileY, camX, camY, false))
                {
                    awaitingReply = true;
                    startWalking();
                }
                return;
            }
            // the route between maps, made on first use as routeToMission makes it
            if (chatWindow == null) {
                chatWindow = new PathFinder();
                chatWindow.load();
            }
            if (chatWindow.findRoute(mapView.mapId, mapId))
            {
                // Only the first hop of the route is used here; the player walks toward the exit
                // into that map, not toward the final tile.
                int nextMapId = chatWindow.nextMap();
                ScenePoint point = mapView.findExit(nextMapId, player.tileX, player.tileY);
                if (point == null)
                {
                    camX = -1;
                    camY = -1;
                } else
                {
                    camX = point.x;
                    camY = point.y;
                }
                // When the scene finds no exit toward the next map, the entrance coordinates from
                // mapLinks are used as the goal instead.
                if (camX == -1 || camY == -1)
                {
                    ScenePoint entrance = chatWindow.exitPoint(mapView.mapId, nextMapId);
                    camX = entrance.x;
                    camY = entrance.y;
                }
                lastMapId = nextMapId;
                int startX = player.tileX;
                int startY = player.tileY;
                // already standing on the exit: step onto a free neighbour first
                if (player.tileX == camX && player.tileY == camY && mapView.isPortal(player.tileX, player.tileY))
                    if (player.tileY > 0 && mapView.isWalkable(player.tileX, player.tileY - 1))
                    {
                        // Neighbours are tried in the order up, down, left, right, and only the
                        // first walkable one is used. For example, a player on portal tile (5,5)
                        // with (5,4) walkable starts the path from (5,4) and is shifted by 32
                        // upward. Starting the path from the portal itself would make the route
                        // begin on the exit tile.
                        startY = player.tileY - 1;
                        moveUpBy(32);
                    } else
                    if (player.tileY < mapView.getTileRows() - 1 && mapView.isWalkable(player.tileX, player.tileY + 1))
                    {
                        startY = player.tileY + 1;
                        moveDownBy(32);
                    } else
                    if (player.tileX > 0 && mapView.isWalkable(player.tileX - 1, player.tileY))
                    {
                        startX = player.tileX - 1;
                        moveLeftBy(32);
                    } else
                    if (player.tileX < mapView.getTileColumns() - 1 && mapView.isWalkable(player.tileX + 1, player.tileY))
                    {
                        startX = player.tileX + 1;
                        moveRightBy(32);
                    }
                // The path starts from the shifted tile when a step-off happened, otherwise from
                // the player's own tile.
                if (mapView.findPath(startX, startY, camX, camY, false))
                {
                    awaitingReply = true;
                    if (!player.isWalking())
                    {
                        startWalking();
                    }
                }
            }
        }
    }

    /**
     * The direction byte goes at offset 2, before the coordinates, even though it is the last
     * parameter; every value is narrowed to one byte.
     */
    public void sendMoveOrder(int unitId, int fromX, int fromY, int toX, int direction)
    {
        sendBuffer[0] = 1;
        sendBuffer[1] = (byte)unitId;
        sendBuffer[2] = (byte)direction;
        sendBuffer[3] = (byte)fromX;
        sendBuffer[4] = (byte)fromY;
        sendBuffer[5] = (byte)toX;
        connection.onSubPacket(15, sendBuffer, 6);
        return;
    }

    /**
     * Twelve-byte layout: type, int targetId at 1 to 4, first at 5, second at 6, int value at 7 to
     * 10, and last at 11.
     */
    public void sendFullCommand(int type, int targetId, int first, int second, int value, int last)
    {
        sendBuffer[0] = (byte)type;
        Tools.writeInt(sendBuffer, 1, targetId);
        sendBuffer[5] = (byte)first;
        sendBuffer[6] = (byte)second;
        Tools.writeInt(sendBuffer, 7, value);
        sendBuffer[11] = (byte)last;
        connection.onSubPacket(22, sendBuffer, 12);
        return;
    }

    /**
     * A 16-byte header ends with a short holding the text's byte length, which is two bytes per
     * char. For example, "abc" gives length 6 and a 22-byte packet. The buffer must hold 16 plus
     * twice the text length.
     */
    public void sendNamedCommand(int targetId, int first, int second, int third, int fourth, int value, String text)
    {
        sendBuffer[0] = 1;
        sendBuffer[1] = 0;
        Tools.writeInt(sendBuffer, 2, targetId);
        sendBuffer[6] = (byte)first;
        sendBuffer[7] = (byte)second;
        sendBuffer[8] = (byte)third;
        sendBuffer[9] = (byte)fourth;
        Tools.writeInt(sendBuffer, 10, value);
        int length = text.length() * 2;
        Tools.writeShort(sendBuffer, 14, length);
        Tools.writeStringBE(sendBuffer, 16, text);
        connection.onSubPacket(128, sendBuffer, length + 16);
        return;
    }

    /**
     * The GroupView is created on the first call and reused for every later one.
     */
    void showChat(int type, int id, String text)
    {
        if (battle == null)
            battle = new PacketSender(this);
        battle.show(type, id, text);
    }

    /**
     * Layout: mask, 4, 0, then int targetId at 3, a 1 at 7, the text length short at 8 and the
     * text from 10. Two pairs of a zero byte and an int follow. A 5-char text gives length 10: the
     * text ends at 20 and the packet at 30.
     */
    public void sendChatMessage(int mask, int targetId, String text, int extra1, int extra2)
    {
        sendBuffer[0] = (byte)mask;
        sendBuffer[1] = 4;
        sendBuffer[2] = 0;
        Tools.writeInt(sendBuffer, 3, targetId);
        sendBuffer[7] = 1;
        int length = text.length() * 2;
        Tools.writeShort(sendBuffer, 8, length);
        Tools.writeStringBE(sendBuffer, 10, text);
        int pos = 10 + length;
        sendBuffer[pos++] = 0;
        Tools.writeInt(sendBuffer, pos, extra1);
        pos += 4;
        sendBuffer[pos++] = 0;
        Tools.writeInt(sendBuffer, pos, extra2);
        pos += 4;
        connection.onSubPacket(13, sendBuffer, pos);
        return;
    }

    /**
     * Unlisted types fall through to dispatchCommand. Any exception a handler throws is caught and
     * passed to recordError, so later packets are still processed.
     */
    public void handlePacket(int type, PacketReader packetreader)
    {
        try
        {
            // While actionMode is 24, every incoming packet is discarded, including types that
            // dispatchCommand would handle.
            if (actionMode == 24)
                return;
            switch (type)
            {
            default:
                dispatchCommand(type, packetreader);
                break;
            
            case 4:
                readPlayer(packetreader);
                break;

            case 5:
                recvNpcList(packetreader);
                break;

            case 6:
                handleEntityList(packetreader);
                break;

            case 7:
                recvEquipments(packetreader);
                break;

            case 8:
                recvEntityStates(packetreader);
                break;

            case 9:
                handleEntityMove(packetreader);
                break;

            case 10:
                readMapChange(packetreader);
                break;

            case 11:
                handleEntitySpawn(packetreader);
                break;

            case 12:
                handleInteractPacket(packetreader);
                break;

            case 13:
                openInteract(packetreader);
                break;

            case 14:
                closeInteract();
                break;

            case 15:
                handleItemUpdate(packetreader);
                break;

            case 16:
                handleEquipUpdate(packetreader);
                break;

            case 17:
                handleEquipChange(packetreader);
                break;

            case 18:
                handleStatUpdate(packetreader);
                // A stat update also refreshes the loading screen when one exists.
                if (loadingScreen != null)
                {
                    loadingScreen.refresh();
                }
                break;

            case 19:
                recvSkillCommand(packetreader);
                break;

            case 109:
                handleShopOpen(packetreader);
                break;

            case 110:
                dispatchDialog(packetreader);
                break;

            case 111:
                // an NPC's words over its head (the answer to talking to it, 12)
                handleNpcSpeech(packetreader);
                break;

            case 112:
                dispatchCommand(type, packetreader);
                break;

            case 113:
                dispatchCommand(type, packetreader);
                break;

            case 114:
                dispatchCommand(type, packetreader);
                break;

            case 115:
                recvMonsterList(packetreader);
                break;

            case 21:
                // With battleFlag set, the battle screen is closed and cleared first, so the
                // packet then falls through to readLoginPacket below. Without the flag and with a
                // battle screen open, the packet is stored on the battle screen for later.
                if (battleFlag)
                {
                    sendRefresh2();
                    if (battleScreen != null)
                        battleScreen.release();
                    battleScreen = null;
                    actionMode = 2;
                    battleFlag = false;
                }
                if (battleScreen != null)
                {
                    Tools.debugLog("GE SAVE battle!!");
                    battleScreen.battleData = new PacketReader(packetreader);
                } else
                {
                    readLoginPacket(packetreader);
                }
                break;

            case 22:
                handleBattleMessage(packetreader);
                break;

            case 23:
                // A result with no battle screen open is ignored, and dropPending is then left
                // unchanged.
                if (battleScreen != null)
                {
                    battleScreen.readResult(packetreader, battleFlag);
                    dropPending = false;
                }
                break;

            // Unlike type 21, this type always goes straight to readLoginPacket, whatever the
            // battle state.
            case 135:
                readLoginPacket(packetreader);
                break;

            case 136:
                handleBattleMessage(packetreader);
                break;

            // Closes the battle screen but leaves the reference set; types 21 and 23 still see it
            // as non-null afterwards.
            case 137:
                if (battleScreen != null)
                    battleScreen.release();
                break;

            case 138:
                handleServiceToggle(packetreader);
                break;

            case 25:
                recvPetChange(packetreader);
                break;

            case 24:
                recvPetList(packetreader);
                
                break;

            case 28:
                recvStatUpdate(packetreader);
                break;

            case 26:
                handleChannelMessage(packetreader);
                break;

            case 29:
                recvTeamEvent(packetreader);
                break;

            case 31:
                handleSystemMessage(packetreader);
                break;

            case 30:
                handleEntityAction(packetreader);
                break;

            case 32:
                handlePkRequest(packetreader);
                break;

            case 33:
                handleDuelRequest(packetreader);
                break;

            case 34:
                recvPlayerInfo(packetreader);
                break;

            case 35:
                handlePanelPacket(packetreader);
                break;

            case 41:
                recvPetAttribute(packetreader);
                break;

            case 42:
                handleQueryHot(packetreader);
                break;

            case 43:
                recvSocialPacket(packetreader);
                break;

            case 45:
                recvSocialPacket(packetreader);
                break;

            case 46:
                recvSocialPacket(packetreader);
                break;

            case 47:
                handleMailResponse(packetreader);
                break;

            case 48:
                recvSocialPacket(packetreader);
                break;

            case 49:
                dispatchCommand(type, packetreader);
                break;

            case 50:
                handleMenuPacket(packetreader);
                break;

            case 51:
                handleChatMessage(packetreader);
                break;

            case 52:
                recvItemDesc(packetreader);
                break;

            case 122:
                recvSocialPacket(packetreader);
                break;
            }
        }
        catch (Exception exception)
        {
            recordError(exception);
        }
    }

    /**
     * Forwards to the connection, which shows a dialog with this id and image.
     */
    public void setImage(int id, Image image) { connection.showDialog(id, image); }

    /**
     * Relies on battleHandler having been assigned before the call.
     */
    public void setText(int id, String text) { battleHandler.setText(id, text); }

    /**
     * When visible is true, each slot matching idx that has an equipped item has its level reset
     * to 0. Otherwise, it is set to (refineLevel + 1) / 2; for example, 5 becomes 3, 4 becomes 2
     * and 0 stays 0. Equip stats are then recomputed, and glow widgets are created for the first
     * four entries whose equipGlow is positive.
     */
    public void setEquipmentVisible(int idx, boolean visible) { 
        if (visible == true)
        {
            for (int i = 0; i < ItemData.equipSlotIds.length; i++)
            {
                if (ItemData.equipSlotIds[i] == idx)
                    if (getPlayer().getEquip(ItemData.equipSlotIds[i]) != null)
                    {
                        badgeHeights[i] = 0;
                    }
            }

        } else
        {
            for (int i = 0; i < ItemData.equipSlotIds.length; i++)
            {
                if (ItemData.equipSlotIds[i] == idx)
                {
                    Item item = getPlayer().getEquip(ItemData.equipSlotIds[i]);
                    // A slot with nothing equipped keeps its previous level.
                    if (item == null)
                        continue;
                    if (item.refineLevel > 0)
                    {
                        if (badgeHeights[i] == 0 || badgeHeights[i] != (item.refineLevel + 1) / 2)
                        {
                            badgeHeights[i] = (item.refineLevel + 1) / 2;
                        }
                        
                    } else
                    if (badgeHeights[i] != (item.refineLevel + 1) / 2)
                    {
                        badgeHeights[i] = (item.refineLevel + 1) / 2;
                    }
                }
            }

        }
        countBuckets();
        // Only indexes 0 to 3 are checked, matching the four-entry equipEffects array and
        // equipEffectNames.
        for (int i = 0; i < 4; i++)
            if (badgeCounts[i] > 0)
            {
                if (badgeSprites == null)
                    badgeSprites = new Widget[4];
                if (badgeSprites[i] == null)
                {
                    badgeSprites[i] = new Widget();
                    badgeSprites[i].load(badgeNames[i], "eqpIconEff");
                    badgeSprites[i].setFrame(0);
                    badgeSprites[i].setLoop(true);
                }
            }

        // Set on every call, whichever branch ran.
        chestOpened = true;
    }

    /**
     * Layout: type, a count byte, then a zero byte and an int for each value, five bytes apiece.
     * The total is 2 + 5 × length; for example, three values make 17 bytes. The count is narrowed
     * to a byte.
     */
    public void sendIntArray(int type, int values[], int length)
    {

        sendBuffer[0] = (byte)type;
        sendBuffer[1] = (byte)length;
        int pos = 2;
        for (int i = 0; i < length; i++)
        {
            sendBuffer[pos++] = 0;
            Tools.writeInt(sendBuffer, pos, values[i]);
            pos += 4;
        }

        connection.onSubPacket(13, sendBuffer, pos);
        return;
    }

    /**
     * The count byte holds the number of ints, which is twice the number of pairs. Each pair takes
     * ten bytes, so two pairs make 2 + 20 = 22 bytes.
     */
    public void sendIntPairArray(int type, int firstValues[], int secondValues[], int length)
    {
        sendBuffer[0] = (byte)type;
        sendBuffer[1] = (byte)(length * 2);
        int pos = 2;
        for (int i = 0; i < length; i++)
        {
            sendBuffer[pos++] = 0;
            Tools.writeInt(sendBuffer, pos, firstValues[i]);
            pos += 4;
            sendBuffer[pos++] = 0;
            Tools.writeInt(sendBuffer, pos, secondValues[i]);
            pos += 4;
        }

        connection.onSubPacket(13, sendBuffer, pos);
        return;
    }

    /**
     * Popup.phase drives a small cycle. State 0 draws nothing. State 1 adds one new popup per
     * call into the first free slot. State 2 adds none and, once no popup is left, drops the array
     * and returns to 0. A popup whose draw returns true is finished and its slot is cleared.
     */
    public void drawEffects(Graphics g)
    {
        if (Popup.phase == 0 || mapView == null)
            return;
        int lastActive = -1;
        int firstFree = -1;
        Popup.checkTimeout();
        if (slotPopups == null)
            slotPopups = new Popup[Popup.maxCount];
        // lastActive is set even when a popup finishes on this frame, so the reset to state 0
        // happens one call after the last popup ends. firstFree counts only slots that were
        // already empty when the loop reached them.
        for (int i = 0; i < Popup.maxCount; i++)
            if (slotPopups[i] != null)
            {
                if (slotPopups[i].update(g))
                {
                    slotPopups[i] = null;
                    lastActive = i;
                }
                else
                    lastActive = i;
            } else
            if (firstFree == -1)
                firstFree = i;

        if (firstFree != -1 && Popup.phase == 1)
        {
            slotPopups[firstFree] = new Popup();
            slotPopups[firstFree].attach(mapView);
        }
        if (lastActive == -1 && Popup.phase == 2)
        {
            Popup.phase = 0;
            slotPopups = null;
        }
        return;
    }

    public void drawFaceSelector(Graphics g, int selected) {
        // The face sheet is loaded on first use and kept for later calls.
        if (faceImage == null)
            faceImage = Tools.loadImageOrLog("/res/pic/face.png");
        MainCanvas.drawDialogFrame(g, "\u9009\u62e9\u8868\u60c5", "\u786e\u5b9a", "\u8fd4\u56de");
        // The grid origin and the x and y steps come from layout statics that initUnit2 sets, so
        // the picker follows the active layout.
        int left = cellWidth;
        int top = cellHeight;
        int stepX = hudHeight;
        int stepY = columnSpacing;
        // blinking cursor behind the selected face
        int cursorFrameX = frame % 2 * 36;
        // The 36 × 36 cursor is taken from y 100 on the sheet, and its source x alternates between
        // 0 and 36 with the parity of count. It is drawn 5 pixels up and left so it surrounds the
        // 25-pixel face. Selected 11 lands in column 2, row 1. Drawing it before the faces keeps
        // it behind them.
        Tools.drawImageClipped(g, faceImage, cursorFrameX, 100, 36, 36, left + (selected % 9) * stepX - 5, top + (selected / 9) * stepY - 5);
        // Thirty-six faces in a 9-by-4 grid, each taken from a 25-pixel cell of the sheet in the
        // same column and row order.
        for (int i = 0; i < 36; i++)
        {
            int drawX = left + stepX * (i % 9);
            int drawY = top + stepY * (i / 9);
            int srcX = 25 * (i % 9);
            int srcY = 25 * (i / 9);
            Tools.drawImageClipped(g, faceImage, srcX, srcY, 25, 25, drawX, drawY);
        }
    }

    /**
     * Draws a three-slice bar: a 3-pixel left cap, the image's middle section (imageWidth - 6)
     * tiled, a partial tile for the remainder, then a 3-pixel right cap. The image must be wider
     * than 6 pixels. Width 100 with a 40-pixel image gives two 34-pixel tiles, a 26-pixel
     * remainder and the right cap at x + 97. The clip is reset to the full screen afterwards.
     */
    public void drawTitleBar(Graphics g, int x, int y, int width) {
        if (bgPanel == null)
        {
            bgPanel = Tools.loadImageOrLog("/res/pic/frameTitleBar.png");
        }

        int imageWidth = bgPanel.getWidth();
        int imageHeight = bgPanel.getHeight();
        // Clipping to the bar's own rectangle keeps every slice inside the requested width.
        g.setClip(x, y, width, imageHeight);
        Tools.drawImageClipped(g, bgPanel, 0, 0, 3, imageHeight, x, y);
        int drawX = x + 3;
        int tiles = (width - 6) / (imageWidth - 6);
        int rest = (width - 6) % (imageWidth - 6);
        int i = 0;
        if (tiles > 0)
        {
            for (i = 0; i < tiles; i++)
            {
                Tools.drawImageClipped(g, bgPanel, 3, 0, imageWidth - 6, imageHeight, drawX, y);
                drawX += imageWidth - 6;
            }

        }
        if (rest > 0)
        {
            Tools.drawImageClipped(g, bgPanel, 3, 0, rest, imageHeight, drawX, y);
            drawX += rest;
        }
        Tools.drawImageClipped(g, bgPanel, imageWidth - 3, 0, 3, imageHeight, drawX, y);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Anchors 0 and 20 draw from x. Anchor 17 shifts x left by half the width and redraws with
     * anchor 0. Any other anchor draws nothing.
     */
    public void drawFrameBar(Graphics g, int x, int y, int width, int anchor)
    {
        if (anchor == 20 || anchor == 0)
        {
            // Caps are 6 pixels wide, taken from source x 0 and 153, and the middle is tiled in
            // 100-pixel pieces from source x 6. Width 250 gives two tiles, leaving drawX at x +
            // 206 and a final piece 38 pixels wide.
            int tiles = (width - 12) / 100;
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            Tools.drawImageClipped(g, background, 0, 0, 6, 32, x, y);
            int drawX = x + 6;
            // The middle band is clipped to its own area so the final partial piece cannot spill
            // over the right cap; the clip is widened again before that cap is drawn.
            g.setClip(drawX, y, width - 12, 32);
            for (int i = 0; i < tiles; i++)
            {
                Tools.drawImageClipped(g, background, 6, 0, 100, 32, drawX, y);
                drawX += 100;
            }

            Tools.drawImageClipped(g, background, 6, 0, (width + x) - 6 - drawX, 32, drawX, y);
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            Tools.drawImageClipped(g, background, 153, 0, 6, 32, (x + width) - 6, y);
        } else
        if (anchor == 17)
            drawFrameBar(g, x - (width >> 1), y, width, 0);
    }

    /*
     * Draws the game's overlay widgets with MIDP Graphics, builds one-line item labels, and decodes
     * the player and pet records from server packets. Widget images (infoImage, arrowImage2, mainMenu)
     * are loaded on first draw and then reused, so draw calls need no setup step. readPlayer replaces
     * the static playerData, fills it field by field in wire order, and then sends a fixed series of
     * requests. sendPacket encodes into the shared static sendBuffer, and readPet and readPlayer
     * signal changes through the static selectedIndex.
     */

    /**
     * Loads the arrow sprite and label image on first use, then draws the sprite just below and
     * left of (x, y) and the label image farther left, with text wrapped inside it; the two layout
     * modes differ only in gaps and wrap width, and any other mode draws nothing.
     */
    public void drawGuideArrow(Graphics g, int x, int y, String text)
	{
		if (this.mainMenu == null)
		{
			this.mainMenu = new Widget();
			this.mainMenu.load("guideArrow", "guideArrow");
			this.mainMenu.setAlign(0);
			this.mainMenu.setVisible(true);
		}
		if (this.arrowImage2 == null)
		{
			this.arrowImage2 = Tools.loadImageOrLog("/res/pic/guideArrowP.png");
		}

		if (MainCanvas.layoutMode == 0)
		{
			int lx = x - 10;
			int ly = y + 16;
			this.mainMenu.draw(g, lx, ly, 0);

			int tx = lx - 30 - this.arrowImage2.getWidth();
			int ty = ly - 26;
			Tools.drawImageAt(g, this.arrowImage2, tx, ty);

			Tools.drawPlainText(g, text, tx + 4, ty + 2, this.arrowImage2.getWidth() - 2, 0, Tools.rowHeight);
		}
		else if (MainCanvas.layoutMode == 1)
		{
			int lx = x - 10;
			int ly = y + 16;
			this.mainMenu.draw(g, lx, ly, 0);

			int tx = lx - 20 - this.arrowImage2.getWidth();
			int ty = ly - 21;
			Tools.drawImageAt(g, this.arrowImage2, tx, ty);

			Tools.drawPlainText(g, text, tx + 4, ty + 2, this.arrowImage2.getWidth() - 12, 0, Tools.rowHeight);
		}
	}

    public void drawInfoBox(Graphics g, int x, int y, String text, int anchor)
	{
		if (this.infoImage == null)
		{
			this.infoImage = Tools.loadImageOrLog("/res/pic/binfo.png");
		}
		int bannerW = this.infoImage.getWidth();
		short bannerH = Tools.gridGap;

		// 17 is TOP|HCENTER in MIDP anchors; the banner itself is always drawn with anchor 20
		// (TOP|LEFT).
		if (anchor == 17)
		{
			x += (bannerW >> 1);
		}

		g.fillRect(x, y, bannerW, bannerH);
		g.drawImage(this.infoImage, x, y, 20);

		g.setColor(0xFFFFFF);
		// Centres the text horizontally in the banner and vertically by half the spare height
		// (gridGap minus line height).
		g.drawString(text, (bannerW >> 1) + x, y + ((bannerH - Tools.getLineHeight()) >> 1), 17);

		Tools.fillScreen(g);
	}

    /**
     * Builds a stretchable bar from one image: a 16 px left cap, repeated 70 px middle tiles, and
     * a 16 px right cap whose right edge is placed at x + width.
     */
    public void drawTitledPanel(Graphics g, int x, int y, String text, int width, int anchor, int textColor)
	{
		if (this.infoImage == null)
		{
			this.infoImage = Tools.loadImageOrLog("/res/pic/binfo.png");
		}

		int pieceW = this.infoImage.getWidth();
		short pieceH = Tools.gridGap;
		int halfW = width >> 1;

		if (anchor == 17)
		{
			x += halfW;
		}

		g.setClip(x, y, 16, pieceH);
		g.drawImage(this.infoImage, x, y, 20);

		// Enough tiles to cover the span between the caps; e.g. width 200 gives (168 / 70) + 1 = 3
		// tiles, 210 px from x + 16, and the right cap is drawn after them so it covers any
		// overrun.
		int regions = ((width - 32) / 70) + 1;

		int startX = x + 16;
		g.setClip(x, y, width, pieceH);
		for (int i = 0; i < regions; ++i)
		{
			g.drawRegion(this.infoImage, 16 - 2, 0, 70, pieceH, 0, startX, y, 20);
			startX += 70;
		}

		// Anchor 24 is TOP|RIGHT, so the cap ends exactly at x + width whatever the image width.
		g.drawRegion(this.infoImage, pieceW - 16, 0, 16, pieceH, 0, x + width, y, 24);

		if (text != null)
		{
			g.setColor(textColor);
			g.drawString(text, x + halfW, y + ((pieceH - Tools.getLineHeight()) >> 1), 17);
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * Converts tile coordinates to screen pixels with 32 px tiles relative to the camera; e.g.
	 * tileX 10 with camera tile 8 gives x1 = 2 * 32 + 16 = 80, and tileY 5 with camera tile 3
	 * gives y1 = 3 * 32 - 2 = 94. Another player's chat line goes there, over its name tag.
	 */
	public void drawMapObject(Graphics g, CharSlot obj)
	{
		int x1 = (obj.tileX - this.mapView.getCameraTileX()) * 32 + 16;
		int y1 = (obj.tileY - this.mapView.getCameraTileY() + 1) * 32 - 2;
		int px = x1 + obj.offsetX;
		// Raises the draw point 78 px above the tile base, and 18 px more when a name is shown, so
		// the name fits above.
		int py = y1 + obj.offsetY - 78;

		if (obj.isNameShown())
		{
			py -= 18;
		}
		py -= this.mapView.getOffsetY();
		// The object is drawn only when isWithinRadius accepts the player's tile and the object's
		// tile.
		if (isWithinRadius(player.tileX, player.tileY, obj.tileX, obj.tileY))
		{
			obj.drawChat(g, px - this.mapView.getOffsetX(), py);
		}
	}

    /**
     * Builds the label text and colour from the item's type and id, then draws it per minWidth: 0
     * is one line that scrolls when wider than limitWidth, 1 is wrapped text, and any other value
     * draws nothing.
     */
    public void drawItemTooltip(Graphics g, Item item, String suffix, int x, int y, int minWidth, int limitWidth)
	{
		int tipColor = 0;
		String tip = null;

		if (item == null || item.template == null)
		{
			return;
		}

		// An item whose data is not loaded draws nothing; an unavailable one shows only its name
		// in the current colour.
		if (item.template != null && !item.template.isLoaded())
		{
			Tools.debugLog("ge draw simple not ok !!!");
			return;
		}
		else if (!item.isAvailable())
		{
			g.drawString(item.template.name, x, y, 20);
			return;
		}

		// Black is set first so getPrefix below can change it, and the colour it leaves is read
		// back with getColor.
		g.setColor(0);
		tip = item.template.name;

		// Types below 10 get an optional "+level" and the prefix; types 10 to 12 get the prefix
		// and, for ids 463 and 464, the owner's name in front.
		if (item.template.type < 10)
		{
			String prefix = item.getPrefix(g);
			tipColor = g.getColor();
			if (item.refineLevel > 0)
			{
				tip = "+" + (int)item.refineLevel + prefix + item.template.name;
			}
			else
			{
				tip = prefix + item.template.name;
			}

			if (item.fairy != null)
			{
				tip += "(仙)";
			}
		}
		else if (item.template.type < 13)
		{
			String prefix = item.getPrefix(g);
			tip = prefix + tip;
			if (item.fairy != null)
			{
				tip += "(仙)";
			}
			tipColor = g.getColor();

			if ((item.template.id == 463 || item.template.id == 464) && item.ownerName != null && item.ownerName.length() != 0)
			{
				tip = item.ownerName + "的" + tip;
			}
		}
		else if (item.template.type == 13)
		{
			if (item.itemId == 610)
			{
				tip += " 用于强化装备";
			}
			else if (item.itemId == 611 || item.itemId == 640 || item.itemId == 641 || item.itemId == 642)
			{
				tip += " 等级" + item.level;
			}
			else if (item.itemId == 612)
			{
				tip += "用于强化附加属性";
			}
			else if (item.itemId == 615)
			{
				if (item.attrCount > 0)
				{
					// Attribute ids are 1-based, hence the minus one when indexing attrNames.
					tip = item.template.name + " " + ItemData.attributeNames[item.attributes[0].type - 1] + "+" + item.attributes[0].value;

					if (ItemData.isWeaponAttribute(item.attributes[0].type))
					{
						tip += ",武器";
						tipColor = 0xff0000;
					}
					else
					{
						tip += ",防具";
						tipColor = 0x885b0f;
					}
				}
			}
			else if (item.itemId == 622)
			{
				tip += " 用于制作绿装";
			}
			else if (item.itemId == 623)
			{
				tip += " 用于改变属性限制";
			}
			else if (item.itemId == 630)
			{
				tip += " 用于制作绿色首饰";
			}
			else if (item.itemId == 631)
			{
				tip += " 用于强化宠物的成长值";
			}
			else if (item.itemId == 633 || item.itemId == 634 || item.itemId == 635)
			{
				if (item.attrCount > 0)
				{
					tip = item.template.name + " " + ItemData.attributeNames[item.attributes[0].type - 1] + "+" + item.attributes[0].value;
					if (ItemData.isBasicAttribute(item.attributes[0].type))
					{
						tipColor = 0xc012;
					}
					else
					{
						tipColor = 0x00FF;
					}
				}
			}
			else if (item.itemId == 2076 || item.itemId == 2077 || item.itemId == 2078)
			{
				tip = item.template.name;
				if (item.attributes != null)
				{
					tip += " " + item.attributes[0].type + "格 有效期" + item.attributes[0].value + "天";
				}
			}
		}
		else if (item.template.type == 15)
		{
			if (item.itemId == 1101 || item.itemId == 1102 || item.itemId == 1103)
			{
				tip += " 剩余使用次数:" + item.value;
			}
		}
		else if (item.template.type == 14 || item.template.type == 16)
		{
			// Percent bits win over flat bits, and the mana text replaces the health text when
			// both are set; e.g. flags 0x5 show only the mana percent. tipColor stays 0 for these
			// types.
			if ((item.bonusFlags & 0x1) == 0x1)
			{
				tip = item.template.name + " 气血+" + item.hpBonus + "%";
			}
			else if ((item.bonusFlags & 0x0002) == 0x0002)
			{
				tip = item.template.name + " 气血+" + item.hpBonus;
			}
			if ((item.bonusFlags & 0x0004) == 0x0004)
			{
				tip = item.template.name + " 法力+" + item.mpBonus + "%";
			}
			else if ((item.bonusFlags & 0x0008) == 0x0008)
			{
				tip = item.template.name + " 法力+" + item.mpBonus;
			}
		}
		else if (item.template.type == 17)
		{
			if (item.itemId == 1005)
			{
				tip += " 等级" + item.level + " 经验值：" + item.value;
			}
			else if (item.itemId == 1006)
			{
				tip += " 吸收数:" + item.value + "/50";
			}
		}
		else if (item.template.type == 19)
		{
			if (item.itemId == 1801)
			{
				tip += " 人宠打怪经验翻倍";
			}
			else if (item.itemId == 1802)
			{
				tip += " 宠物打怪经验再翻倍";
			}
			else if (item.itemId == 1803)
			{
				tip += " 不受经验惩罚的限制";
			}
			else if (item.isHpItem())
			{
				tip += " 剩余血量" + item.value;
			}
			else if (item.itemId == 1805)
			{
				tip += " 剩余魔力" + item.value;
			}
			else if (item.itemId == 683)
			{
				tip += " 剩余血量" + item.value;
			}
			else if (item.itemId == 684)
			{
				tip += " 剩余魔力" + item.value;
			}
			else if (item.itemId == 1809)
			{
				tip += " 剩余使用次数:" + item.value;
			}
			else if (item.itemId == 1810)
			{
				tip += " 加速遇敌";
			}
			else if (item.itemId == 1811)
			{
				tip += " 增加遇敌数量";
			}
			else if (item.itemId == 1812)
			{
				tip += " 削弱遇怪的强度";
			}
			else if (item.itemId == 1813)
			{
				tip += " 不遇敌";
			}
			else if (item.itemId == 1814)
			{
				tip += " 消除不遇敌状态";
			}
			else if (item.itemId == 1815)
			{
				tip += " 剩余使用次数:" + item.value;
			}
			else if (item.itemId == 1816)
			{
				tip += " 用于创建帮派";
			}
			else if (item.itemId == 1817)
			{
				tip += " 用于强化宠物天生技能";
			}
			else if (item.itemId == 1843)
			{
				if (item.ownerName != null && item.ownerName.length() != 0)
				{
					tip = item.ownerName + "的" + tip;
				}
			}
		}

		// The suffix is added after the label is built, so it is also counted in the width test.
		if (suffix != null)
		{
			tip += suffix;
		}

		if (minWidth == 0x00)
		{
			if (Tools.stringWidth(tip) > limitWidth)
			{
				Tools.scrollTextStep(g, tip, x, y, limitWidth, 0x0005, tipColor);
			}
			else
			{
				g.setColor(tipColor);
				g.drawString(tip, x, y, 20);
			}
		}
		else if (minWidth == 0x0001)
		{
			Tools.drawPlainText(g, tip, x, y, limitWidth, tipColor, Tools.rowSize);
		}
	}

    /**
     * Draws a 40 px left piece, then a middle strip taken so it ends at source x 131 (mode 0) or
     * 116 (mode 1); e.g. width 100 in mode 0 takes 60 px from source x 71.
     */
    void drawHpBar(Graphics g, short x, short y, short width, int cur, int max)
	{
		if (MainCanvas.layoutMode == 0)
		{
			g.drawRegion(this.barImage, 0, 96, 40, 32, 0, x, y, 20);
			g.drawRegion(this.barImage, 131 - (width - 40), 96, width - 40, 32, 0, x + 40, y, 20);
			// Multiplying before dividing keeps precision; e.g. width 100, cur 50, max 200 gives
			// 98 * 50 / 200 = 24 px of fill.
			int fill = (width - 2) * cur / max;
			g.drawRegion(this.barImage, 0, 0, fill, 32, 0, x, y, 20);
		}
		else if (MainCanvas.layoutMode == 1)
		{
			g.drawRegion(this.barImage, 0, 72, 40, 24, 0, x, y, 20);
			g.drawRegion(this.barImage, 116 - (width - 40), 72, width - 40, 24, 0, x + 40, y, 20);
			int fill = (width - 2) * cur / max;
			g.drawRegion(this.barImage, 0, 0, fill, 24, 0, x, y, 20);
		}
		drawLabeledCount(g, x + 6, y + 10, cur, max);
		g.setColor(0);
	}

    /**
     * Reads one pet record in wire order into an existing pet; a null pet returns before anything
     * is read.
     */
    public void readPet(Pet pet, PacketReader reader)
	{
		if (pet == null)
		{
			return;
		}

		pet.petId = reader.readShort();
		pet.bound = reader.readByte() == 1;
		pet.setName(reader.readString());

		pet.level = reader.readByte();

        byte oldState = pet.state;
		pet.state = reader.readByte();

		// XOR keeps only bits that changed; e.g. old 0x08 and new 0x00 give 0x08, so the selection
		// flag is set.
		if (((oldState ^ pet.state) & 0x08) != 0)
		{
			selectedIndex = 1;
		}

		pet.exp = reader.readByte();
		pet.flag = reader.readByte();

		pet.hp = reader.readInt();
		pet.attack = reader.readInt();
		pet.defense = reader.readInt();
		pet.magic = reader.readInt();
		pet.speed = reader.readInt();
		pet.accuracy = reader.readInt();
		pet.evasion = reader.readInt();
		pet.growth = reader.readShort();
		pet.luck = reader.readInt();
		pet.maxHp = reader.readInt();
		pet.maxMp = reader.readInt();
		pet.skillId = reader.readShort();
		pet.grade = reader.readByte();
		pet.evo = reader.readInt();

		short oldEquip = pet.equipId;
		pet.equipId = reader.readShort();
		// Flags a change only when the id differs and the pet is then equipped, so clearing
		// equipment alone does not set it.
		if (oldEquip != pet.equipId && pet.isEquipped())
		{
			selectedIndex = 1;
		}

		if (pet.equipId != 0)
		{
			// The equipment record follows inline in the same packet and is read before tier, so
			// this branch must stay in this order.
			pet.equipment = new Item(pet.equipId);
			readPlayerRecord(pet.equipment, reader);
			pet.equipLevel = pet.equipment.level;
		}
		else
		{
			pet.equipment = null;
			pet.equipLevel = 0;
		}

		pet.tier = reader.readByte();

		for (int i = 0; i < 5; ++i)
		{
			pet.setSkill(i, reader.readShort());
		}

		pet.skillPoint = reader.readShort();

		for (int i = 0; i < 5; ++i)
		{
			short skillId = reader.readShort();
			pet.skillLevels[i] = skillId;
		}

		// Stats are recalculated after both skill arrays are filled and before effects are added.
		pet.recalc();

		// A zero or negative count reads no effects.
		byte effectCount = reader.readByte();
		for (int i = 0; i < effectCount; ++i)
		{
			pet.addEffect(reader.readShort(), reader.readByte());
		}

		pet.setStats(findItemTypeById(pet.petId));
	}

    /**
     * Creates a new GameState for the player and fills it in the exact order the server writes;
     * names of local variables do not always match the setters they feed, and the setter decides
     * where each value lands.
     */
    public void readPlayer(PacketReader reader)
	{
		int playerId = reader.readInt();
		String playerName = reader.readString();
		player = new PlayerData(this, playerId, playerName);

		player.setJob(reader.readByte());
		byte sex = reader.readByte();
		if (sex == 0)
		{
			player.female = false;
		}
		else
		{
			player.female = true;
		}

		player.setFaction(reader.readByte());

		short hairId = reader.readShort();
		byte equipFrame = reader.readByte();
		byte ornamentId = reader.readByte();

		player.setHair(hairId);
		player.setEquipLook(equipFrame, ornamentId, 8);

		byte vipLevel = reader.readByte();
		player.setVipLevel(vipLevel);

		int coins = reader.readInt();
		player.setGold(coins);

		for (int i = 0; i < 5; ++i)
		{
			short value = reader.readShort();
			player.setAttr(i + 1, value);
		}

		short basePoints = reader.readShort();
		player.setBase(basePoints);

		for (int i = 0; i < 5; ++i)
		{
			short value = reader.readShort();
			player.setSub(i + 1, value);
		}

		short luckValue = reader.readShort();
		player.setLuck(luckValue);

		int charm = reader.readInt();
		player.setCharm(charm);

		int wisdom = reader.readInt();
		player.setWisdom(wisdom);

		int strength = reader.readInt();
		player.setStrength(strength);

		int agility = reader.readInt();
		player.setAgility(agility);

		short level = reader.readShort();
		player.setLife(level);

		int vitality = reader.readInt();
		player.setMagic(vitality);

		int energy = reader.readInt();
		player.setSpirit(energy);

		short hpValue = reader.readShort();
		player.setRank(hpValue);

		int hpCurrent = reader.readInt();
		player.setMoney(hpCurrent);

		short mpValue = reader.readShort();
		player.setTitle(mpValue);

		short mpCurrent = reader.readShort();
		player.setFlags(mpCurrent);

		for (int i = 0; i < 6; ++i)
		{
			int skillValue = reader.readUnsignedShort();
			player.setSkillLevel(i, skillValue);
		}

		int skillPoints = reader.readInt();
		player.setSkillPoints(skillPoints);

		int partyFlags = reader.readInt();
		player.setHonor(partyFlags);

		int flagValue = reader.readInt();
		player.setFame(flagValue);

		int statusFlags = reader.readInt();
		player.setKarma(statusFlags);

		player.setMapFlag(reader.readByte());

		short posX = reader.readShort();
		player.setPosX(posX);

		short equipSlots = reader.readShort();
		player.setPosY(equipSlots);

		int storeValue = reader.readInt();
		this.battleHandler.setValue(storeValue);

		if (reader.readByte() == 1)
		{
			player.setMarked(true);
		}

		byte pendingFlags = reader.readByte();
		player.setStatus(reader.readByte());
		// Three bytes between the status and the buff fields are skipped.
		reader.skip(3);

		// the server sends end times in seconds; keep the time left
		player.buffFlag1 = reader.readByte();
		int buffEnd1 = reader.readInt();
		// E.g. an end time of 1000 s read at 900 s leaves 100, so timer 1 starts; a value of zero
		// or less adds no timer.
		player.buffTime1 = buffEnd1 - (int)(System.currentTimeMillis() / 1000L);
		player.buffFlag2 = reader.readByte();
		int buffEnd2 = reader.readInt();
		player.buffTime2 = buffEnd2 - (int)(System.currentTimeMillis() / 1000L);
		player.buffFlag3 = reader.readByte();
		int buffEnd3 = reader.readInt();
		player.buffTime3 = buffEnd3 - (int)(System.currentTimeMillis() / 1000L);

		// Flags read before the status byte are applied only after the buff times are known.
		player.applyFlags(pendingFlags);

		if (player.buffTime1 > 0)
		{
			player.addTimer(1, (long)player.buffTime1);
		}
		if (player.buffTime2 > 0)
		{
			player.addTimer(2, (long)player.buffTime2);
		}
		if (player.buffTime3 > 0)
		{
			player.addTimer(3, (long)player.buffTime3);
		}

		int guildId = reader.readInt();
		player.setGuild(guildId);

		String guildName = reader.readString();
		player.setTitleText(guildName);

		byte onlineFlag = reader.readByte();
		player.teamFlag = onlineFlag;

		// Once the record is decoded, the follow-up requests are sent in this fixed order, then
		// the UI state is reset.
		sendCommand7();
		sendCloseCommand();
		sendCommand24();
		sendRefreshCommand();
		sendCommand37();
		sendSetSlot(0);
		sendRequestRank();
		sendRequestMap();
		sendRequestExtra();
		sendPing();
		sendCommand47();
		this.hasUiAsset = true;
		this.frame = 0;

		mailPanel = new MailPanel(this);

		connection.accountSession.setPlayerId(playerId);

		// Players at level 15 or below also get command 21 with value 1.
		if (player.level <= 15)
		{
			sendByteInt((byte)21, 1);
		}
	}

	/**
	 * Puts the screen into mode 24 and stores a readable trace: the exception text with "|", then
	 * one "Class.method(line)" line per frame.
	 */
	void recordError(Exception err)
	{
		this.actionMode = 24;
		StringBuffer sb = new StringBuffer();
		String detail = err.getMessage();
		Tools.debugLog("detail = " + detail);
		sb.append(err.toString() + "|\n");

		StackTraceElement[] items = err.getStackTrace();
		for (int i = 0; i < items.length; ++i)
		{
			String txt = items[i].getClassName() + "." + items[i].getMethodName() + "(" + items[i].getLineNumber() + ")";
			sb.append(txt + "\n");
		}

		this.errorLog = sb.toString();
		Tools.debugLog("m_errmsg = " + this.errorLog);
	}

	/**
	 * The first text becomes the banner; while a banner exists, up to three more are kept in order
	 * and any further ones are dropped.
	 */
	public void addText(String text)
	{
		if (this.banner != null)
		{
			if (this.recvNameCount < 3)
			{
				this.nameQueue[this.recvNameCount] = text;
				this.recvNameCount++;
			}
		}
		else
		{
			this.banner = text;
		}
	}

    /**
     * Layout: two 0x01 bytes, a short byte length of the name (2 per char), the name from offset
     * 4, four single bytes, an int, a short byte length of the message, then the message. E.g.
     * name "ab" and message "hi" give 4 + 4 + 4 + 4 + 2 + 4 = 22 bytes sent.
     */
    public void sendPacket(String name, int idx, int channel, int mailType, int serverId, int itemId, String message)
	{
		sendBuffer[0] = 0x01;
		sendBuffer[1] = 0x01;

		int strLen = name.length() * 2;
		Tools.writeShort(sendBuffer, 2, strLen);
		Tools.writeStringBE(sendBuffer, 4, name);
		int pos = 4 + strLen;
		// Each of these values is cut to its low 8 bits.
		sendBuffer[pos++] = (byte)idx;
		sendBuffer[pos++] = (byte)channel;
		sendBuffer[pos++] = (byte)mailType;
		sendBuffer[pos++] = (byte)serverId;
		Tools.writeInt(sendBuffer, pos, itemId);
		pos += 4;

		int msgLen = message.length() * 2;
		Tools.writeShort(sendBuffer, pos, msgLen);
		pos += 2;
		Tools.writeStringBE(sendBuffer, pos, message);

		connection.onSubPacket(0x80, sendBuffer, pos + msgLen);
	}

	public void sendMessage(String sender, String text)
	{
		this.dialog.send(sender, text);
	}

    /**
     * Opens the request dialog for the given name, restarting requestIndex at 0 and keeping
     * isFighter in dialogPending.
     */
    public void setRequest(String name, boolean isFighter)
	{
		inDialog = true;
		this.nameText = name;
		this.requestIndex = 0;
		this.dialogPending = isFighter;
	}

    // ---- the running game's frame: MainCanvas hands it here (state 25); gameState picks the screen ----

    /**
     * MainCanvas calls this at every login before the enter-game body arrives: the loading runs
     * its steps again from the first one (drawState mode 1), then enterMap hands over to mode 2.
     */
    public void init() {
        // the HUD's layout (quick slots, buttons) for the screen size; nothing else runs it
        initUnit2();
        actionMode = 1;
        loopCount = 0;
        loginDone = false;
        gameState = 0;
    }

    /**
     * The enter-game body (102 after the ok byte) is the hero record readPlayer reads: the role
     * info the loading waits for, with the map (readMapChange), before it enters the map.
     */
    public void readEnterData(PacketReader reader) {
        readPlayer(reader);
        player.roleInfo = reader;
    }

    /** Last step of the loading: the hero enters the map and the running mode (2) takes the frames. */
    private void enterMap(int id, int x, int y, int part) {
        enterScene(id, part, x, y);
        actionMode = 2;
        // the main-task reminder waits its first delay from here
        autoPathStartTime = System.currentTimeMillis();
    }

    /**
     * 10, the map the server puts the hero on: short map, its name, byte x, byte y, byte part.
     * It is kept in pendingMap* (endBattle enters it after a battle); while loading, the player
     * records it and the loading may enter it (loginDone).
     */
    private void readMapChange(PacketReader reader) {
        pendingMapId = reader.readShort();
        reader.readString();
        pendingX = reader.readByte();
        pendingY = reader.readByte();
        pendingMapPart = reader.readByte();
        if (inBattle) {
            return;
        }
        if (actionMode == 2) {
            enterScene(pendingMapId, pendingMapPart, pendingX, pendingY);
        } else {
            player.setSceneInfo(pendingMapId, pendingMapPart, pendingX, pendingY);
            player.setPosX(pendingX);
            player.setPosY(pendingY);
            loginDone = true;
        }
    }

    /**
     * 38, a task's detail (the answer to sendMoveTo(task id) of the task panel): short id, then
     * its text "target|description|award", whose [nM,X,Y] runs are the places to walk to.
     */
    private void recvTaskInfo(PacketReader reader) {
        short id = reader.readShort();
        String text = reader.readString();
        for (int i = 0; i < player.getTaskCount(); i++) {
            if (player.getTask(i).getId() == id) {
                player.getTask(i).parseInfo(text);
            }
        }
    }

    /**
     * A chat form (page 31) closed: the battle phrase picked or typed in it (Inventory.chatText)
     * goes out once on the battle channel (5), the channel form's text on its channel; a form
     * closed with nothing chosen sends nothing.
     */
    public void onInputCancelled() {
        cancelWait();
        if (Inventory.chatText != null) {
            sendNamedCommandC(5, Inventory.chatText);
            Inventory.chatText = null;
        }
        // the channel form: its confirmed text (the draft it keeps) goes out on its channel once
        if (channelFormOpen) {
            channelFormOpen = false;
            sendNamedCommandC(WORLD_CHANNEL, Inventory.savedText);
        }
    }

    /** 22 and 136: the actions of one battle round, played by the open battle screen. */
    private void handleBattleMessage(PacketReader reader) {
        if (battleScreen != null) {
            battleScreen.readActions(reader);
        }
    }

    /**
     * Server ids handlePacket does not list: the replies that carry the id of their request
     * (84 recharge card, 87 activity list, 101 item definition, 201 the player record that
     * sendCommand(4, id) asks for: the player info panel, state 18; 63/64/66/67/71/72/116 the
     * crafting requests of CraftPanel; 154 the auto seek of sendToggle; 141 the hero's table, as the
     * page's choice sendNameOfIndex asks), and 20, an equipment slot (the one id between 19 and 21
     * the dispatcher leaves out), 27, one parameter of a pet (the one id between 26 and 28 it leaves
     * out, beside the pet packets 24 and 25); others are logged and dropped.
     */
    private void dispatchCommand(int type, PacketReader reader) {
        switch (type) {
            case 84:
                recvChargeResult(reader);
                break;
            case 87:
            case 152:
                handleMailPacket(reader);
                break;
            case 36:
                recvRoleInfo(reader);
                break;
            case 39:
                recvSkillTable(reader);
                break;
            case 40:
                // the newbie guide (1: the items it points at, the HUD's quick slots set and kept)
                handleGuidePacket(reader);
                break;
            case 44:
                // a notice for the ticker over the map
                onMessageText(reader);
                break;
            case 53:
                // trade (asked, opened, the partner's offer, ended), as the trade commands go out on 53
                handleTradeMessage(reader);
                break;
            case 54:
                // the guild's replies, as the guild commands go out on 54 (2: its data, state 16)
                recvGuildPacket(reader);
                break;
            case 108:
                // the players' stalls (state 21), beside the shop 109
                handleTradeOpen(reader);
                break;
            case 117:
                // the auction house (state 35)
                recvAuctionPacket(reader);
                break;
            case 119:
                // a ranking (state 26)
                handleRankOpen(reader);
                break;
            case 171:
                handleStatePacket(reader);
                break;
            case 145:
                handleSeekSettings(reader);
                break;
            case 154:
                // the auto seek asked for with 154 (sendToggle), answered or ended
                handleAutoSeekPacket(reader);
                break;
            case 37:
                // the hero's tasks, one a reply (short id, name), answering the login sequence's 37
                handleSelect(reader, false);
                break;
            case 38:
                recvTaskInfo(reader);
                break;
            case 89:
                // the tasks on offer (the task panel's second tab asked with 89)
                if (taskPanel != null) {
                    taskPanel.readTaskData(reader);
                }
                break;
            case 101:
                recvItemDef(reader);
                break;
            case 55:
                // an NPC gone from the map (those of the map the hero leaves, before the next map's 5)
                recvRemoveNpc(reader);
                break;
            case 27:
                recvUpdatePetParam(reader);
                break;
            case 20:
                // an equipment slot set or cleared (equip 29/10, take off 15/4)
                handleItemAdd(reader);
                break;
            case 63:
            case 64:
            case 66:
            case 67:
            case 71:
            case 72:
            case 116:
                // the crafting panel's results: enhance, its rate, green, sublimate, jade, carve, inlay
                if (currentPage != null) {
                    if (type == 63) {
                        currentPage.onEnhanceResult(reader);
                    } else if (type == 64) {
                        currentPage.readFromPacket(reader);
                    } else if (type == 66) {
                        currentPage.onGreenResult(reader);
                    } else if (type == 67) {
                        currentPage.onHolyResult(reader);
                    } else if (type == 71) {
                        currentPage.onJadeResult(reader);
                    } else if (type == 72) {
                        currentPage.onCarveResult(reader);
                    } else {
                        currentPage.onInlayResult(reader);
                    }
                }
                break;
            case 141:
                // the hero's table that the list page (state 28) shows, sent as it changes and in
                // answer to the page's choice (141)
                recvStringTable(reader);
                break;
            case 201:
                if (activeIndex == 4) {
                    playerInfoPanel = new PlayerInfoPanel(this);
                    playerInfoPanel.readPlayerInfo(reader);
                    gameState = 18;
                }
                break;
            default:
                Tools.debugLog("GameEngine: no handler for packet " + type);
                break;
        }
    }

    /**
     * One frame of the running game (actionMode 2): the open screen takes the input, and a screen
     * whose update reports it is done hands the frames back to the map (state 0).
     */
    private void runSecondaryAction() {
        frame++;
        switch (gameState) {
            case 0:
            case 3:
            case 6:
                // a level-up's point assignment (enterGame) waits for the map and for the answer to
                // a pending message (the battle's result); its question is put up again, as the
                // shared dialog has served that message since
                if (infoPanel != null && gameState == 0 && pendingAction == 0) {
                    infoPanel = new AttributePointAssigner(this);
                    gameState = 24;
                    break;
                }
                updateFrame();
                // the hero's step and the other players' moves go on, the view follows the hero
                player.stepOnce();
                PlayerManager.getInstance(this).tickPlayers();
                PlayerManager.getInstance(this).syncPosition();
                break;
            case 2:
                if (battleTask.update()) {
                    gameState = 0;
                }
                break;
            case 5:
            case 30:
                if (battleScreen != null) {
                    battleScreen.update(battleFlag);
                }
                if (battleScreen != null) {
                    battleScreen.handleKeys(battleFlag);
                }
                break;
            case 4:
                if (chargePanel != null ? chargePanel.update() : dialog.update()) {
                    chargePanel = null;
                    gameState = 0;
                }
                break;
            case 7:
                if (bagPanel.update()) {
                    gameState = 0;
                }
                break;
            case 8:
                if (bagScreen.handleInput()) {
                    bagScreen = null;
                    gameState = 0;
                }
                break;
            case 9:
                if (arenaView.update()) {
                    gameState = 0;
                }
                break;
            case 10:
                if (rankScreen.handleInput()) {
                    rankScreen = null;
                    gameState = 0;
                }
                break;
            case 11:
                if (taskPanel.handleInput()) {
                    gameState = 0;
                }
                break;
            case 13:
                if (mailPanel.update()) {
                    gameState = 0;
                }
                break;
            case 14:
                updateWorldMap();
                break;
            case 12:
                if (guildWarPanel.update()) {
                    gameState = 0;
                }
                break;
            case 17:
                // the soft keys' touch areas, as the panels' updates place them
                flushPackets();
                updateFunctionMenu();
                break;
            case 16:
                if (bangTask != null ? bangTask.update() : guildPanel.update()) {
                    bangTask = null;
                    guildPanel = null;
                    gameState = 0;
                }
                break;
            case 19:
            case 20:
            case 21:
            case 26:
                if (dialogScreen.update()) {
                    dialogScreen = null;
                    gameState = 0;
                }
                break;
            case 15:
                if (friendsScreen.handleInput()) {
                    gameState = 0;
                }
                break;
            case 18:
                if (playerInfoPanel.update()) {
                    playerInfoPanel = null;
                    gameState = 0;
                }
                break;
            case 23:
                if (battleScene.update()) {
                    battleScene.release();
                    battleScene = null;
                    gameState = 0;
                    // a chest still closed (daily, left unpicked) can be opened later
                    if (chestIndex != 0) {
                        player.loadReady = false;
                        mapType = -1;
                    }
                }
                break;
            case 24:
                if (infoPanel.handleInput()) {
                    infoPanel = null;
                    gameState = 0;
                }
                break;
            case 27:
                Choice pick = MenuPanel.getInstance().handleEvent(connection.eventCode);
                if (pick.type == 2) {
                    gameState = 0;
                    sendCommand12(gridEntries[pick.value].id);
                } else if (pick.type == 1) {
                    gameState = 0;
                }
                break;
            case 28:
                if (chatScreen.update()) {
                    gameState = 0;
                }
                break;
            case 32:
                if (confirmDialog.handleInput()) {
                    gameState = 0;
                }
                break;
            case 31:
                if (fightPanel.update()) {
                    gameState = 0;
                }
                break;
            case 33:
                updateMainMenu();
                break;
            case 35:
                if (auctionScreen.update()) {
                    gameState = 0;
                }
                break;
            case 37:
                if (eventScreen.update()) {
                    gameState = 0;
                }
                break;
            case 34:
                if (tradeWindow.update()) {
                    tradeWindow = null;
                    gameState = 0;
                }
                break;
            default:
                break;
        }
    }

    /** Draws the running game: the map under every screen but the battle, then the open screen. */
    private void renderState(Graphics g) {
        if (gameState == 5 || gameState == 30) {
            if (battleScreen != null) {
                battleScreen.draw(g, battleFlag);
            }
            return;
        }
        drawScene(g);
        switch (gameState) {
            case 0:
            case 3:
            case 6:
                drawOverlay(g);
                break;
            case 12:
                guildWarPanel.draw(g);
                break;
            case 17:
                drawFunctionMenu(g);
                break;
            case 2:
                battleTask.draw(g);
                break;
            case 4:
                if (chargePanel != null) {
                    chargePanel.draw(g);
                } else {
                    dialog.draw(g);
                }
                break;
            case 7:
                bagPanel.render(g);
                break;
            case 8:
                bagScreen.draw(g);
                break;
            case 13:
                mailPanel.draw(g);
                break;
            case 16:
                if (bangTask != null) {
                    bangTask.draw(g);
                } else {
                    guildPanel.draw(g);
                }
                break;
            case 19:
            case 20:
            case 21:
            case 26:
                dialogScreen.draw(g);
                break;
            case 35:
                auctionScreen.draw(g);
                break;
            case 34:
                tradeWindow.draw(g);
                break;
            case 9:
                arenaView.draw(g);
                break;
            case 10:
                rankScreen.draw(g);
                break;
            case 11:
                taskPanel.drawMain(g);
                break;
            case 14:
            case 27:
                MenuPanel.getInstance().draw(g);
                break;
            case 15:
                friendsScreen.draw(g);
                break;
            case 18:
                playerInfoPanel.drawPanel(g);
                break;
            case 23:
                battleScene.draw(g);
                break;
            case 24:
                infoPanel.draw(g);
                break;
            case 28:
                chatScreen.draw(g);
                break;
            case 32:
                confirmDialog.render(g);
                break;
            case 31:
                fightPanel.draw(g);
                break;
            case 33:
                renderMainMenu(g);
                break;
            case 37:
                eventScreen.draw(g);
                break;
            default:
                break;
        }
    }

    /** The map, its entities and the players on it (also the battle's background). */
    public void drawScene(Graphics g) {
        drawMap(g);
        drawGridEntries(g);
        drawMonsters(g);
        PlayerManager.getInstance(this).draw(g);
        PlayerManager.getInstance(this).drawPlayers(g);
        drawGridEntryNames(g);
        PlayerManager.getInstance(this).drawNames(g);
        updateEffects(g);
        drawEffects(g);
        drawHints(g);
    }

    /** What lies over the map: the HUD, the chat lines and a pending dialog (also over a battle). */
    public void drawOverlay(Graphics g) {
        if (gameState != 5 && gameState != 30) {
            drawPlayerInfo(g);
            drawGameScreen(g);
            drawChestTimer(g);
            // the ticker's text (addChatLine) runs across the map, then the next one waiting
            if (ticker != null && tickerPanel != null && tickerPanel.draw(g, ticker)) {
                ticker = popText();
            }
        }
        drawMenu(g);
        if (inDialog) {
            drawTitleBar(g);
        }
        drawPendingDialog(g);
    }

    /**
     * The round slot a HUD button or quick slot sits on (its picture is named nowhere: a plain ring, open in
     * the middle, where drawChestTimer writes the countdown before it).
     */
    public void drawIcon(Graphics g, int x, int y) {
        g.setColor(0x3c2a14);
        android.graphics.Paint ring = new android.graphics.Paint(g.getPaint());
        ring.setStyle(android.graphics.Paint.Style.STROKE);
        ring.setStrokeWidth(8);
        g.getCanvas().drawCircle(x + 32, y + 32, 28, ring);
    }

    /** The pet and role data screen (state 9), opened on the pet list. */
    private void enterDataState() {
        arenaView = new PetShowPanel(this);
        gameState = 9;
    }

    /** The skill button (and key #) opens the data screen, whose skill page is reached from a pet. */
    private void enterSkillState() {
        enterDataState();
    }

    /** The player list readPlayerList filled (state 31). */
    private void enterPanelState() {
        gameState = 31;
    }

    /** The world map (state 14): the places of world.dat; choosing one walks there. */
    private void openWorldMap() {
        if (cells == null) {
            loadWorldData();
        }
        if (cells == null) {
            return;
        }
        String[] names = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            names[i] = cells[i].name;
        }
        MenuPanel.getInstance().showMenu(0, 0, names, true);
        gameState = 14;
    }

    private void updateWorldMap() {
        Choice pick = MenuPanel.getInstance().handleEvent(connection.eventCode);
        if (pick.type == 2) {
            gameState = 0;
            routeToMission(cells[pick.value].id, -1, -1);
        } else if (pick.type == 1) {
            gameState = 0;
        }
    }

    /** Drops the open panels (before a battle or a new chat screen takes the frames). */
    private void releaseViews() {
        battleTask = null;
        bagPanel = null;
        rankScreen = null;
        taskPanel = null;
        playerInfoPanel = null;
        chatScreen = null;
        eventScreen = null;
        confirmDialog = null;
        currentPage = null;
    }

    /**
     * The error panel's frame (mode 24): up and down pick an option; OK sends the trace to the
     * system mailbox (id 0) first when that option is chosen, then the game logs in again.
     */
    private void sendBugReport() {
        if (hasFlag(4096) || hasFlag(32768)) {
            selectedOption = (byte) (1 - selectedOption);
        } else if (hasFlag(65536) || hasFlag(131072)) {
            if (selectedOption == 0 && errorLog != null) {
                connection.sendNamed(0, errorLog);
            }
            connection.resetToAccountConnect();
        }
    }

    /** Requests named by their command id (the login sequence in readPlayer, an entity, a return). */
    private void sendCommand7() {
        connection.onSubPacket(7, sendBuffer, 0);
    }

    private void sendCommand24() {
        connection.onSubPacket(24, sendBuffer, 0);
    }

    private void sendCommand37() {
        connection.onSubPacket(37, sendBuffer, 0);
    }

    private void sendCommand47() {
        connection.onSubPacket(47, sendBuffer, 0);
    }

    private void sendCommand12(int entityId) {
        Tools.writeShort(sendBuffer, 0, entityId);
        connection.onSubPacket(12, sendBuffer, 2);
    }

    private void sendCommand177(int param) {
        Tools.writeInt(sendBuffer, 0, param);
        connection.onSubPacket(177, sendBuffer, 4);
    }

    /** The grid entry (NPC) with the id, or null. */
    private GridEntry findNpc(int id) {
        for (int i = 0; i < gridCount; i++) {
            if (gridEntries[i].id == id) {
                return gridEntries[i];
            }
        }
        return null;
    }

    /** A listed NPC has all its fields: its sprite is loaded for the map. */
    private void refreshNpc(int id) {
        GridEntry npc = findNpc(id);
        if (npc != null) {
            npc.load(this);
        }
    }

    /** Drops the grid entry with the id, keeping the pool packed and in key order. */
    private void removeNpc(int id) {
        for (int i = 0; i < gridCount; i++) {
            if (gridEntries[i].id == id) {
                System.arraycopy(gridEntries, i + 1, gridEntries, i, gridCount - i - 1);
                gridEntries[--gridCount] = null;
                return;
            }
        }
    }

    /** Drops the monster with the id, keeping the pool packed and in key order. */
    private void removeMonster(int id) {
        for (int i = 0; i < effectCount; i++) {
            if (arrayH[i].slotIndex == id) {
                System.arraycopy(arrayH, i + 1, arrayH, i, effectCount - i - 1);
                arrayH[--effectCount] = null;
                return;
            }
        }
    }

    /** A route was found: the hero starts on its first leg. */
    private void startWalking() {
        mapView.remaining = 0;
        stepAlongRoute();
    }

    /** Left held: moves by the player's stepRange, as moveToSpawn does to the right. */
    private void moveLeftByStep() {
        moveLeftBy(player.stepRange);
    }

    /** The left HUD button (frame 20) that hides the other players. */
    private boolean checkButtonAreaN() {
        return isInRange(btnFriendX, CODE_SWITCH, buttonWidth, buttonHeight, false);
    }

    /** The chest under its countdown (drawChestTimer). */
    private boolean checkButtonAreaL() {
        return isInRange(bagPanelX, btnHomeX, buttonWidth, buttonHeight, false);
    }

    /** The hide-players button is offered on every map. */
    private boolean isMailAvailable() {
        return true;
    }

    /** Leaves the function menu for the map. */
    private void exitMenu() {
        gameState = 0;
    }

    /**
     * The nearest menu button from the current one in a direction (0 up, 1 left, 2 down, 3 right),
     * or -1 when none lies that way.
     */
    private int findNextButton(int current, int direction) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < menuButtons.length; i++) {
            int dx = menuButtons[i].x - menuButtons[current].x;
            int dy = menuButtons[i].y - menuButtons[current].y;
            int ahead = direction == 0 ? -dy : direction == 2 ? dy : direction == 1 ? -dx : dx;
            int distance = Math.abs(dx) + Math.abs(dy);
            if (i != current && ahead > 0 && distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * The 16 function types (the quick-slot types 4..19, hotkeyNN.png = type + 1) in the main
     * menu's cell order, column by column (cell 1 team, 4 bag, 12 tasks, as the guides point);
     * the function menu lists them in the same order. handleMenuAction opens each.
     */
    static final int[] MENU_FUNCTIONS = {9, 10, 14, 4, 5, 16, 15, 19, 6, 12, 7, 13, 8, 11, 17, 18};
    /** The function menu's word of each type, from type 4 on. */
    static final String[] FUNCTION_NAMES = {"\u81ea\u52a8", "\u80cc\u5305", "\u9891\u9053", "\u6295\u8bc9",
            "\u4efb\u52a1", "\u6280\u80fd", "\u961f\u4f0d", "\u5145\u503c", "\u804a\u5929", "\u53cd\u9988",
            "\u6d3b\u52a8", "\u5e2e\u6218", "\u5730\u56fe", "\u5e2e\u52a9", "\u529f\u80fd", "\u9009\u62e9"};
    /** The channel the channel form (type 6) speaks on: 1, the world (its text is limited to 50). */
    static final int WORLD_CHANNEL = 1;
    /** Set while the channel form is open: its confirmed text goes out there (onInputCancelled). */
    private boolean channelFormOpen;

    /**
     * A function type of MENU_FUNCTIONS (a quick slot, a main-menu cell, a function-menu button),
     * or 1, the HUD's activity button (frame 1) and the 1 key.
     */
    public void handleMenuAction(int type) {
        switch (type) {
            case 1:
            case 14:
                sendQueryActivity(0);
                break;
            case 4:
                friendsScreen = new AutoSettingPanel(this);
                gameState = 15;
                break;
            case 5:
                resetPageState();
                break;
            case 6:
                channelFormOpen = true;
                onStateChange(WORLD_CHANNEL);
                break;
            case 7:
                // the complaint form about customer service 01, to the GM's mailbox
                setSoundVolume(1);
                break;
            case 8:
                enterTaskPanel();
                break;
            case 9:
                enterSkillState();
                break;
            case 10:
                handleMenuAction(12, null);
                break;
            case 11:
                enterCharge();
                break;
            case 12:
                enterChatScreen();
                break;
            case 13:
                // the mail form to the GM with the feedback hint (MailWindow(MainCanvas))
                openMail();
                break;
            case 15:
                enterGuildWar();
                break;
            case 16:
                openWorldMap();
                break;
            case 17:
                openHelpPanel();
                break;
            case 18:
                enterFunctionPanel();
                break;
            case 19:
                enterSelectState();
                break;
            default:
                break;
        }
    }

    /**
     * The main-menu button opens the 4x4 main menu (state 33, drawn by renderMainMenu); its
     * guides point at cell 1 (team), 4 (bag) and 12 (tasks).
     */
    private void onPointerButton() {
        menuIndex = 0;
        gameState = 33;
    }

    private void updateMainMenu() {
        flushPackets();
        Choice pick = hitTestMenu(menuIndex);
        if (pick.type == 3 || pick.type == 4 || pick.type == 6 || pick.type == 7) {
            menuIndex = pick.value;
        } else if (pick.type == 1) {
            gameState = 0;
        } else if (pick.type == 2) {
            gameState = 0;
            handleMenuAction(MENU_FUNCTIONS[menuIndex]);
        }
    }

    /** The 16 cells of the main menu, column by column (renderMainMenu's layout). */
    private Choice hitTestMenu(int index) {
        int gridX = (MainCanvas.screenWidth - (cellWidth2 << 2)) >> 1;
        for (int i = 0; i < 16; i++) {
            if (isInRange(gridX + i / 4 * cellWidth2, buttonY + i % 4 * buttonX, cellWidth2, buttonX, false)) {
                return index == i ? new Choice(2, i) : new Choice(6, i);
            }
        }
        if (hasFlag(4096) && index % 4 > 0) {
            return new Choice(3, index - 1);
        } else if (hasFlag(32768) && index % 4 < 3) {
            return new Choice(4, index + 1);
        } else if (hasFlag(8192) && index >= 4) {
            return new Choice(6, index - 4);
        } else if (hasFlag(16384) && index < 12) {
            return new Choice(7, index + 4);
        } else if (hasFlag(65536) || hasFlag(131072)) {
            return new Choice(2, index);
        } else if (hasFlag(262144)) {
            return new Choice(1, index);
        }
        return Choice.NONE;
    }

    /** A 13 opens an interaction with the NPCs of this map (state 3 until 14 closes it). */
    private void openInteract(PacketReader reader) {
        ecHandler = new InteractHandler(this, mapView.mapId);
        if (gameState == 0) {
            gameState = 3;
        }
    }

    /** The action button beside the pad (drawCursor): OK's interaction with what is nearby. */
    private boolean checkTeamButton() {
        return isInRange(sxMail, skillTextWidth, actionButtonImage.getHeight(), actionButtonImage.getHeight(), false);
    }

    /**
     * drawGameScreen draws no button for the move (A), the cancel (E), the mail (G) and the arena
     * (M) hit tests, so only their keys reach them.
     */
    private boolean checkButtonAreaA() {
        return false;
    }

    private boolean checkButtonAreaE() {
        return false;
    }

    private boolean checkButtonAreaG() {
        return false;
    }

    /** The HUD's top right button (frame 1, type 1): the activities. */
    private boolean checkButtonAreaH() {
        return isInRange(altScreenWidth + panelBaseX, arrowY + npcCount, buttonWidth, buttonHeight, false);
    }

    private boolean checkButtonAreaM() {
        return false;
    }

    /** The HUD's right button under it (frame 21): the skills. */
    private boolean checkButtonAreaR() {
        return isInRange(zeroOffset + panelBaseX, btnTradeX + npcCount, buttonWidth, buttonHeight, false);
    }

    /**
     * The newbie chest (mapType 0, recvRoleInfo): the chest window (state 23) tells what it held,
     * chestItems = item id and count, pendingText = its name.
     */
    private void loadPlayerData() {
        battleScene = new ChestWindow(this, 0);
        battleScene.chestName = pendingText;
        battleScene.reward = chestReward(chestItems[0]);
        battleScene.load();
        gameState = 23;
    }

    /**
     * The daily chest (mapType 1): nine closed chests (chestIndex 0); row 0 of chestData is what
     * the pick gives (ChestWindow swaps it into the picked slot), pendingText its name.
     */
    private void setDailyChest() {
        battleScene = new ChestWindow(this, 1);
        battleScene.chestName = pendingText;
        battleScene.slotData = chestData;
        battleScene.rewards = new Item[chestData.length];
        for (int i = 0; i < chestData.length; i++) {
            if (chestData[i][0] == 1) {
                battleScene.rewards[i] = chestReward(chestData[i][1]);
            }
        }
        battleScene.saveSelection();
        chestIndex = 0;
        battleScene.load();
        gameState = 23;
    }

    /** A chest's item with its bag icon. */
    private Item chestReward(int id) {
        Item item = new Item(id);
        if (item.template != null) {
            item.icon = ImageLoader.getInstance().loadImage(item.template.value);
        }
        return item;
    }

    /** A battle that arrived while loading starts once the map is back (readLoginPacket's mode-2 path). */
    private void onSceneReloaded() {
        if (battleScreen != null) {
            inBattle = true;
            enterField();
        }
    }

    /** Set by the battle screen while its moves play. */
    public static boolean busy;

    /** A touch is waiting to be handled (BaseCanvas.touchX is set to -1000 once one is used). */
    public boolean isTouched() {
        return BaseCanvas.touchX > 0;
    }

    /** The mail window over the game, as openTrade opens the lobby. */
    public void openMail() {
        connection.initLoginScreen();
    }

    /** Leaving a panel for the shop: the open panels are dropped and the map takes the frames. */
    public void resetUi() {
        releaseViews();
        gameState = 0;
    }

    /** Set while the game is paused (MainCanvas defers the feedback toast meanwhile). */
    public boolean noticePending;

    /** The answer typed into a server prompt (input form 32, PacketSender); 0 is a cancelled form. */
    public void onTextInput(int ok, String text) {
        if (ok == 1) {
            resetInput(text);
        } else {
            battle = null;
        }
    }

    /** 信息查询 typed in (input 34): asks for the player's record (201 with kind 4, as NearPlayerPanel does). */
    public void lookupPlayer(int id, String name) {
        if (name == null) {
            sendCommand(4, id);
        }
    }

    /** An item's lock went on or off: packet 17 sets (1) or clears (0) it on the bag slot. */
    public void updateItemLock(int slot) {
        Item item = player.getBagItem(slot);
        if (item != null && item.locked) {
            sendPlaceItem(slot);
        } else {
            sendClearFlag(slot);
        }
    }

    /** The panel that asked for a number, text or name typed in (input forms 28, 27, 36). */
    public InputTarget inputTarget;

    /**
     * A scene's tune: the type of its world.dat entry picks one of the scene tunes of
     * MainMidlet.bgMusicIds (2 town, 3 outdoor, 4 sect, 5 dungeon); a map world.dat doesn't list
     * gets the town tune.
     */
    int getSceneMusic(int mapId) {
        if (cells == null) {
            loadWorldData();
        }
        for (int i = 0; cells != null && i < cells.length; i++) {
            if (cells[i] != null && cells[i].id == mapId && cells[i].type >= 0 && cells[i].type <= 3) {
                return 2 + cells[i].type;
            }
        }
        return 2;
    }

    /** A lost battle ends auto-seek, as the server's close-auto reply (handleAutoSeekPacket 0) does. */
    public void onDefeat() {
        player.autoSeeking = false;
        player.flags[6] = false;
        sendByteInt((byte) 25, 0);
        autoSeekOn = false;
    }
}
