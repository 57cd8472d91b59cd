/*
 * Holds the in-map game screen: shared static layout values, per-instance panels and flags, and
 * two fixed pools of map entities. Grid entries sit in pendingPackets, counted by pendingCount,
 * and monsters sit in queuedPackets, counted by queuedCount. The draw methods walk these pools,
 * turn each tile position into screen pixels through mapView, load an entity the first time it is
 * visible, and draw it. The packet handlers read fields in a fixed order, so each read must match
 * the sender's byte layout. Tile lookups scan the grid pool and Camera's NPC array.
 */
package unnamed;
import java.util.Stack;
import java.util.Vector;

public class GameScreen {
	public static int screenState;

	public static int tickCounter;

	public static int bagIcon;

	public static int rowOffset;

	public static int panelBaseX;

	public static boolean paused;

	/**
	 * Static, so every instance shares it; the constructor overwrites it, and the last GameScreen
	 * built wins.
	 */
	public static MainCanvas gameHost;

	public static PlayerData playerData;

	/**
	 * Shared 2048-byte outgoing buffer; it is reallocated each time a GameScreen is constructed,
	 * so earlier references to the old array go stale.
	 */
	public static byte[] sendBuffer;

	public static Image testIcon;

	public static Image CommandMenu;

	static short NumberBlink = 2;

	public static int selectedIndex = 0;

	public static int panelWidth = 370;

	public static int MailView = 413;

	public static int altHudX = 370;

	public static int altHudY = 413;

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

	public static int CODE_BANG = 413;

	public static int bottomBarY = 737;

	public static int btnHelpX = 194;

	public static int btnHomeX = 130;

	public static int altScreenWidth = 737;

	public static int arrowY = 130;

	public static int clientVersion = 737;

	public static int footerHeight = 130;

	public static int bannerWidth = 737;

	public static int listHeight = 130;

	public static int altScreenHeight = 737;

	public static int bannerOffset = 130;

	static int cellWidth = 100;

	static int cellHeight = 100;

	static int hudHeight = 71;

	static int columnSpacing = 75;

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

	static int barY = 129;

	static int dragStartY = 347;

	static int dragThreshold = 60;

	static int infoOffset = 84;

	// Offsets of the eight neighbouring tiles
	static final int[][] moveOffsets = {{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};

	public static final String[] menuLabels = {"\u70b9\u8fd9\u91cc\u6253\u5f00\u4e3b\u83dc\u5355", "\u70b9\u8fd9\u91cc\u6253\u5f00\u961f\u4f0d", "\u9009\u62e9\u9080\u8bf7\u52a0\u5165\uff0c\u6309OK\u952e\u8fdb\u5165", "\u70b9\u8fd9\u91cc\u6253\u5f00\u4ea4\u4e92\u83dc\u5355", "\u70b9\u8fd9\u91cc\u9009\u62e9\u9080\u8bf7\u52a0\u5165"};

	public static final String[] battleLabels = {"\u70b9\u8fd9\u91cc\u6253\u5f00\u4e3b\u83dc\u5355", "\u70b9\u8fd9\u91cc\u6253\u5f00\u4efb\u52a1", "\u70b9\u8fd9\u91cc\u67e5\u770b\u53ef\u63a5\u4efb\u52a1", "\u70b9\u8fd9\u91cc\u81ea\u52a8\u5bfb\u8def\u63a5\u4efb\u52a1", "\u70b9\u8fd9\u91cc\u8fdb\u5165\u4efb\u52a1\u8be6\u60c5", "\u70b9\u84dd\u8272\u6587\u5b57\u53ef\u81ea\u52a8\u5bfb\u8def"};

	public static final String[] buLabels = {"\u70b9\u8fd9\u91cc\u6253\u5f00\u4e3b\u83dc\u5355", "\u70b9\u8fd9\u91cc\u6253\u5f00\u80cc\u5305", "\u70b9\u51fb\u9009\u4e2d\u8981\u4e22\u5f03\u7684\u7269\u54c1\u540e\u6253\u5f00\u83dc\u5355", "\u70b9\u4e22\u5f03\u5bf9\u7269\u54c1\u8fdb\u884c\u4e22\u5f03"};

	/**
	 * Starts null and nothing here fills it, so readers must handle the null case.
	 */
	public static int[] levelExpTable = null;

	public static int lastIndex = 0;

	public static int autoPathStep = 0;

	static final String[] badgeNames = {
			"eqpIconEff_blue", "eqpIconEff_green", "eqpIconEff_red", "eqpIconEff_purle"
	};

	private static byte[] digitBuffer = new byte[10];

	public static int retryCount = 0;

	public static int lastAction = 0;

	Image bgImage;

	Image backFont;

	public Image faceImg;

	public Image offImg;

	public Image btOnImg;

	public Image btClsImg;

	public Image btMIDRImg;

	public Image msgImg;

	public Image msgBImg;

	public Image egImage;

	public Widget chestPanel;

	public Widget altSprite;

	public Widget addPointButton;

	public boolean errorShown;

	public boolean errorPending;

	public int hoverSlot;

	public int focusY;

	public PathFinder chatWindow;

	public boolean dirty;

	public int posX;

	public int pageIndex;

	public int itemCount;

	public boolean reconnecting;

	public Widget[] menuItems;

	public int[] itemXs;

	public int[] itemYs;

	public boolean itemsLoaded;

	long lastNetCheckTime;

	public boolean dailyChestSet;

	public int[] chestItems;

	public int[][] chestData;

	private String lastExceptionText;

	private InfoDialog loginScreen;

	public boolean gridReady;

	public int gridWidth;

	public int gridHeight;

	public int[][] grid;

	public boolean hideOthers;

	public boolean showHints;

	public boolean showTips;

	public boolean autoFight;

	public boolean autoPick;

	public boolean musicEnabled;

	public boolean soundEnabled;

	public boolean vibrateEnabled;

	public boolean lowQuality;

	public boolean active;

	private Widget nameTag;

	private Image menuIcon;

	private Image chestIcon;

	private boolean minimapDirty;

	private Image cornerImage;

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

	private StatusPanel chatScreen;

	private BackPackWidget battleTask;

	private SeekController dialog;

	private BattleScreen battleScreen;

	private TeamPanel bagPanel;

	private NearPlayerPanel rankScreen;

	private TaskMenu actionPanel;

	private PlayerInfoPanel chatPanel;

	private AnnouncePanel battleScreen2;

	private DialogPanel bagScreen;

	private NoticePanel bangTask;

	private ChatView battle;

	private TradePanel bfView;

	private PathFinder guildPanel;

	private ItemPanel dialogScreen;

	private CompanionPanel petScreen;

	private RankPanel hudPanel;

	private AttributePointAssigner infoPanel;

	private GuildPanel guideScreen;

	private ActivityPanel confirmDialog;

	private ArenaPanel auctionScreen;

	private ExitPanel eventScreen;

	private AutoSettingPanel friendsScreen;

	private HelpPanel boardScreen;

	private boolean menuOpen;

	private boolean subMenuOpen;

	private int menuX;

	private int menuY;

	private int menuIndex;

	private EffectSlot[] effectSlots;

	private int itemCount2;

	private Vector messageList;

	private MenuEntry[] menuEntries;

	private short chatCount;

	private int menuSelection;

	private int hoverIndex2;

	private int points;

	private int exchangeExp;

	private boolean inDialog;

	private int requestIndex;

	private String nameText;

	private boolean dialogPending;

	private PanelEntry[] panelEntries;

	private HintPanel[] hintPanels;

	private MarkEntry[] markEntries;

	private boolean awaitingReply;

	private int targetX;

	private int savedX;

	private int savedY;

	private int camX;

	private int camY;

	private int lastMapId;

	private int scrollOffset2;

	private int scrollState;

	private int lastSceneId;

	private int entryX;

	private int entryY;

	private int entryZ;

	private String banner;

	private int bannerOffset2;

	private int recvNameCount;

	private String ticker;

	private int tickerOffset;

	private int recvTextCount;

	private boolean levelUpPending;

	private Widget levelUpEffect;

	private boolean arcActive;

	private boolean fullStateFlagA;

	private boolean fullStateFlagB;

	private int secondaryArcAngle;

	private boolean autoFlag;

	private String pendingText;

	private boolean battleFlag;

	public Camera mapView;

	public int frame;

	public boolean inBattle;

	public ChestWindow battleScene;

	public InteractHandler ecHandler;

	public ResourceLoader fightPanel;

	public PetShowPanel arenaView;

	public InputHandler chatPanel2;

	public CraftPanel currentPage;

	public Image cursorImage;

	public Image bgPanel;

	public Image background;

	public Image iconBottom;

	public Image btMenuImage4;

	public Image uiPanel20;

	public Image[] frames;

	public byte[] rawBytes;

	Image hotkeyNameImage;

	private Stack screenStack = new Stack();

	private int idleFrame = 0;

	private String[] optionLabels = {"\u53d1\u9001\u5230\u7cfb\u7edf\u4fe1\u7bb1", "\u91cd\u65b0\u767b\u9646"};

	private final String errorMessage = "\u51fa\u9519\u4e86\uff0c\u8bf7\u63cf\u8ff0\u4e4b\u524d\u7684\u64cd\u4f5c\u81f3\u7cfb\u7edf\u4fe1\u7bb1\u540e\u91cd\u65b0\u8fdb\u5165\u6e38\u620f\u3002";

	/**
	 * Each delay is twice the one before it, giving three growing waits.
	 */
	private final int[] retryDelays = {30000, 60000, 120000};

	private int[] buttonIndexes = new int[6];

	private String[] recvNames = new String[3];

	private String[] recvTexts = new String[6];

	public final int screenWidth = 225;

	/**
	 * Fixed capacity of 30; only indexes 0 to pendingCount - 1 are used, and every loop here stops
	 * at pendingCount rather than the array length.
	 */
	private GridEntry[] pendingPackets = new GridEntry[30];

	/**
	 * A byte, so it can count past the array's 30 slots but not past 127.
	 */
	private byte pendingCount = 0;

	/**
	 * Monster pool with the same layout rule as pendingPackets: valid entries are packed from
	 * index 0 up to queuedCount - 1.
	 */
	private SlotEntry[] queuedPackets = new SlotEntry[30];

	private byte queuedCount = 0;

	short[][] slotPositions = {{594, 413}, {613, 340}, {668, 287}, {737, 262}};

	String[] tipTexts = {
			"\u6bcf\u6b21\u5347\u7ea7\u5c06\u83b7\u5f975\u4e2a\u5c5e\u6027\u70b9\uff0c[c1]\u6309\u6570\u5b57\u952e3[c0]\u6253\u5f00\u4eba\u7269\u72b6\u6001\u754c\u9762\uff0c\u53ef\u5206\u914d\u5c5e\u6027",
			"\u6bcf\u6b21\u5347\u7ea7\u5c06\u83b7\u5f975\u4e2a\u5c5e\u6027\u70b9\uff0c\u70b9\u51fb[c1]\u5c4f\u5e55\u4e0b\u65b9\u4e2d\u95f4\u7684\u52a0\u53f7\u56fe\u6807[c0]\u53ef\u5206\u914d\u5c5e\u6027\u3002",
			"\u5f53\u524d\u753b\u9762\u5e27\u6570\u8f83\u4f4e\uff0c[c1]\u6309\u6570\u5b57\u952e9[c0]\u53ef\u4ee5\u5c4f\u853d\u5468\u8fb9\u73a9\u5bb6\uff0c\u63d0\u5347\u6e38\u620f\u6d41\u7545\u5ea6",
			"\u5f53\u524d\u753b\u9762\u5e27\u6570\u8f83\u4f4e\uff0c[\u70b9\u51fb[c1]\u5c4f\u5e55\u5de6\u8fb9\u7684\u5c4f\u853d\u56fe\u6807[c0]\u53ef\u63d0\u5347\u6e38\u620f\u6d41\u7545\u5ea6",
			"\u518d\u6b21\u6309\u4e0b[c1]\u6570\u5b57\u952e9[c0]\u53ef\u4ee5\u53d6\u6d88\u5c4f\u853d\u6548\u679c",
			"\u518d\u6b21\u70b9\u51fb[c1]\u5c4f\u5e55\u5de6\u8fb9\u7684\u5c4f\u853d\u56fe\u6807[c0]\u53ef\u4ee5\u53d6\u6d88\u5c4f\u853d\u6548\u679c"};

	public int count = 0;

	public byte bnState = -1;

	public byte brState = -1;

	public byte buState = -1;

	public int[] friendIds = new int[3];

	public int[] colCounts = new int[3];

	boolean connected = false;

	private int cellIndex = -1;

	private int gotoState = -1;

	private int cellX = 0;

	private int cellY = 0;

	private int pendingSelection = -1;

	private int gotoParam = -1;

	private int gotoIndex = -1;

	public boolean loading = false;

	public int chestIndex = -1;

	private int mapType = -1;

	public int cooldown = -1;

	boolean isReplayFlag = false;

	short[] tierOneIds = {1, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 280, 300
	};

	short[] tierTwoIds = {3, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 151, 152, 153, 154, 155, 156, 157, 302, 303, 304, 306, 307, 310, 311, 312, 324, 325, 326, 327, 328, 329, 330, 331
	};

	short[] tierThreeIds = {200, 210, 220, 230, 240};

	private int actionMode;

	private boolean hasUiAsset;

	private Inventory battleHandler;

	private boolean showExtras;

	private byte bagPage2;

	public boolean exitRequested;

	private boolean reloadPending;

	/**
	 * Inventory receives this instance before the constructor ends, so at that point it sees
	 * actionMode and hasUiAsset already set but showExtras, bagPage2, exitRequested and
	 * reloadPending still at their defaults.
	 */
	GameScreen(MainCanvas host) {
		gameHost = host;
		sendBuffer = new byte[2048];
		actionMode = 1;
		// Resets MainCanvas state while setting up the screen, after the static host and buffer
		// are in place.
		MainCanvas.reset();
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
		for (int i = 0; i < pendingCount; i++) {
			GridEntry entry = pendingPackets[i];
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
		SlotEntry monster = addMonster(packet.readShort(), packet.readByte(), packet.readByte(), packet.readByte());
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
		for (int i = 0; i < pendingCount; i++) {
			GridEntry entry = pendingPackets[i];
			// The null check here allows empty slots below pendingCount, unlike the other loops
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
			for (int i = 0; i < pendingCount; i++) {
				GridEntry entry = pendingPackets[i];
				if (tileX == entry.tileX && tileY == entry.tileY) {
					return true;
				}
			}
			if (mapView != null) {
				// Scans the static Camera.npcs array up to the shared MapNpc.count, so the array
				// must hold at least that many entries.
				for (int i = 0; i < MapNpc.count; i++) {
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
			for (int i = 0; i < pendingCount; i++) {
				GridEntry entry = pendingPackets[i];
				if (tileX == entry.tileX && tileY == entry.tileY) {
					// A side effect of the query: when the awaited target map and saved tile match
					// as well, the wait ends and mapView's moveState is reset to 0. A later call
					// with the same arguments then uses the first mode.
					if (targetX == mapView.mapId && savedX == tileX && savedY == tileY) {
						awaitingReply = false;
						mapView.moveState = 0;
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
	 * assumes no empty slots below pendingCount.
	 */
	private GridEntry findGridEntry(int tileX, int tileY) {
		GridEntry found;
		for (int i = 0; i < pendingCount; i++) {
			if (pendingPackets[i].tileX == tileX && pendingPackets[i].tileY == tileY) {
				found = pendingPackets[i];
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
		for (int i = 0; i < queuedCount; i++) {
			SlotEntry monster = queuedPackets[i];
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
		CharSlot player = (CharSlot) PlayerManager.getInstance(this).find(playerId);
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
			player.mounted = packet.readByte() == 1;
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
			player.badgeLevel = packet.readByte();
			// hasBadge follows badgeLevel: any positive level sets it, and zero or negative gives
			// the local default of false.
			player.hasBadge = player.badgeLevel > 0 ? true : hasBadge;
			// The player is marked loaded only after every field has been read, and then handed
			// back to PlayerManager.
			player.loaded = true;
			PlayerManager.getInstance(this).update(player);
		}
	}

	/**
	 * Returns null when mapView or Camera.npcs is missing or no NPC stands on the tile; otherwise
	 * it returns the first match among the first MapNpc.count entries.
	 */
	private MapNpc findMapNpc(int tileX, int tileY) {
		if (mapView != null && Camera.npcs != null) {
			for (int i = 0; i < MapNpc.count; i++) {
				if (Camera.npcs[i].tileX == tileX && Camera.npcs[i].tileY == tileY) {
					return Camera.npcs[i];
				}
			}
			return null;
		}
		return null;
	}
}
