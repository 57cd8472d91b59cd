/*
 * Holds the shared game-session state (static screen state, player data, host canvas and one
 * reusable outgoing byte buffer) and turns UI actions into small binary payloads passed to
 * gameHost.onSubPacket with a sub-packet code and a byte length. Each send method fills sendBuffer
 * from index 0 and passes only the bytes it wrote, so each call overwrites the previous payload.
 * Some senders also store activeIndex first so later handling can tell which entry was acted on.
 * Other methods switch screenState and the bn/br/bu state bytes, open pages on the host, or drop
 * images and arrays when leaving the game.
 */
package unnamed;
import java.util.Vector;

public class GameEngine {
    public static int screenState;
    public static int debugLevel;
    public static boolean globalFlag;
    public static MainCanvas gameHost;
    public static PlayerData playerData;
    /**
     * Reused by every send method; the longest payload written here is 6 bytes (indices 0 to 5),
     * so it must hold at least that many.
     */
    public static byte[] sendBuffer;
    public static Image screenImage;
    public static int CODE_RETRY = 130;
    public static int CODE_SWITCH = 134;
    public static int CODE_BANG = 413;
    Image bgImage;
    Image backFont;
    public Image hpBarImage;
    public Image backImage, bagImage;
    public Image badgeImage;
    public Widget chestPanel;
    /**
     * Read by countBuckets at the same indices as Screen.entries; only the values 1 to 4 are
     * counted.
     */
    public int badgeHeights[];
    public int badgeCounts[];
    private LoadingScreen loadingScreen;

    public boolean flagK, dataLoaded, flagM, flagP, flagQ, chatVisible;

    private Image menuIcon;
    private Image chestIcon;
    private Image cornerImage;
    private Image buttonPanel;
    private Image botMsgImage;
    private Image botMsgImage2;
    private Image barImage;
    private Image faceImage;
    private Image errorImage;

    private int activeIndex;
    private BackPackWidget battleTask;
    private StateElement targetSelector;
    private BangTask bangTask;
    private PathFinder guildPanel;
    private AttributePointAssigner infoPanel;
    private GuideScreen guideScreen;

    private Stats[] arrayJ;

    private Vector messageList;

    private MapCell[] arrayM;

    private boolean inDialog;

    private SkillSlot[] arrayX;

    private Popup[] arrayZ;
    private int savedCameraIndex;
    private boolean levelUpPending;
    private Widget levelUpEffect;
    public Camera mapView;
    public boolean inBattle;
    public PetShowPanel arenaView;
    public Image cursorImage;
    public Image bgPanel;
    public Image background;
    public Image iconBottom;
    public Image btMenuImage4;
    public Image barImage2;
    public Image frames[];
    public byte[] fileBuffer;
    private int buttonIndexes[];
    private GridEntry[] arrayF;
    private SlotEntry[] arrayH;
    public byte bnState, brState, buState;

    /**
     * Replaces badgeCounts with a new array on every call, so counts never pile up across calls;
     * value v in badgeHeights adds one to slot v-1 and other values are skipped. Example: heights
     * {1,3,3,0} give counts {1,0,2,0}. The loop bound is Screen.entries.length, so badgeHeights
     * must be at least that long.
     */
    public void countBuckets() {
        badgeCounts = new int[4];
        for (int i10 = 0; i10 < Screen.entries.length; i10++) {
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
            gameHost.openProfilePage(state);
    }


    /**
     * Stores k for later use and sends l as a 4-byte int under code 201.
     */
    public void sendCommand(int k, int l) {
        activeIndex = k;
        Tools.writeInt(sendBuffer, 0, l);
        gameHost.onSubPacket(201, sendBuffer, 4);
    }

    /**
     * Sets levelUpPending and queues a text line, then creates the AttributePointAssigner only
     * once, the first time this runs at level 30 or above; stage 10 clears flagK and stage 16
     * sends byte 21 with value 0.
     */
    public void enterGame() {
        levelUpPending = true;
        addText("\u606d\u559c\u5347\u7ea7\u4e86");
        if (infoPanel == null && playerData.getLevel() >= 30)
            infoPanel = new AttributePointAssigner(this);
        if (playerData.stage == 10)
            flagK = false;
        else if (playerData.stage == 16)
            sendByteInt((byte) 21, 0);
    }

    public void sendTick(int page) {
        gameHost.openModifyPage(page);
    }

    /**
     * Payload is [2][l][i as 4-byte int at 2..5], 6 bytes under code 53; the byte cast keeps only
     * the low 8 bits of l, so 300 would go out as 44.
     */
    public void sendMove(int l, int i) {
        sendBuffer[0] = 2;
        sendBuffer[1] = (byte) l;
        Tools.writeInt(sendBuffer, 2, i);
        gameHost.onSubPacket(53, sendBuffer, 6);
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
        if (cornerImage != null) {
            cornerImage.release();
            cornerImage = null;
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
        if (arrayM != null) {
            for (int k = 0; k < arrayM.length; k++)
                arrayM[k] = null;
            arrayM = null;
        }
        if (guildPanel != null) {
            guildPanel.clear();
            guildPanel = null;
        }
        chestIcon = null;
        PlayerManager.getInstance(this).release();
        if (arrayF != null) {
            for (int i2 = 0; i2 < arrayF.length; i2++)
                arrayF[i2] = null;

            arrayF = null;
        }
        if (arrayH != null) {
            for (int i1 = 0; i1 < arrayH.length; i1++)
                arrayH[i1] = null;

            arrayH = null;
        }
        if (arrayJ != null) {
            for (int j1 = 0; j1 < arrayJ.length; j1++)
                arrayJ[j1] = null;

            arrayJ = null;
        }
        if (arrayX != null) {
            for (int k1 = 0; k1 < arrayX.length; k1++)
                arrayX[k1] = null;

            arrayX = null;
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
        gameHost.showChatItem(k);
    }

    /**
     * Payload is [9][l][k as 4-byte int at 2..5], 6 bytes under code 54; the byte comes before the
     * int here, the reverse of sendSlot.
     */
    public void sendTrade(int k, int l) {
        sendBuffer[0] = 9;
        sendBuffer[1] = (byte) l;
        Tools.writeInt(sendBuffer, 2, k);
        gameHost.onSubPacket(54, sendBuffer, 6);
    }

    public void sendHeartbeat(int page) {
        gameHost.openInputPage(page);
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
        gameHost.onSubPacket(54, sendBuffer, 2);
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
        gameHost.onSubPacket(169, sendBuffer, 1);
    }

    /**
     * Payload is [7][l as 4-byte int at 1..4][k at 5], 6 bytes under code 54.
     */
    public void sendSlot(int k, int l) {
        sendBuffer[0] = 7;
        Tools.writeInt(sendBuffer, 1, l);
        sendBuffer[5] = (byte) k;
        gameHost.onSubPacket(54, sendBuffer, 6);
    }

    /**
     * screenState is set to 1 before the loading screen starts.
     */
    public void startLogin2() {
        screenState = 1;
        loadingScreen = new LoadingScreen(this);
        loadingScreen.start();
    }

    public void sendPair(int k, int l) {
        sendBuffer[0] = (byte) k;
        sendBuffer[1] = (byte) l;
        gameHost.onSubPacket(66, sendBuffer, 2);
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
            enterMainState();
        } else {
            screenState = 0;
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
        gameHost.onSubPacket(18, sendBuffer, 2);
    }

    /**
     * Two raw bytes under code 71; the sent bytes are logged after sending.
     */
    public void sendChannel(int k, int l) {
        sendBuffer[0] = (byte) k;
        sendBuffer[1] = (byte) l;
        gameHost.onSubPacket(71, sendBuffer, 2);
        Tools.logBytes(sendBuffer, 2);
    }

    /**
     * Builds a new BackPackWidget on every call rather than reusing the old one, then marks the
     * data as not loaded.
     */
    public void resetPageState() {
        screenState = 2;
        if (chatVisible)
            buState = 2;
        battleTask = new BackPackWidget(this, 2);
        battleTask.show();
        dataLoaded = false;
    }

    public void sendQuery(int k) {
        sendBuffer[0] = 2;
        sendBuffer[1] = (byte) k;
        gameHost.onSubPacket(18, sendBuffer, 2);
    }

    /**
     * Same two-byte layout as sendChannel but under code 73.
     */
    public void switchChannel(int k, int l) {
        sendBuffer[0] = (byte) k;
        sendBuffer[1] = (byte) l;
        gameHost.onSubPacket(73, sendBuffer, 2);
        Tools.debugLog("<GameEngine>reqSwitchChannel:");
        Tools.logBytes(sendBuffer, 2);
    }


}
