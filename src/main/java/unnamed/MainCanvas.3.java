package unnamed;

import util.MainMidlet;

public class MainCanvas  extends BaseCanvas  implements ListItemRenderer, ConnectionListener, Runnable
{
    public static int frameCount;

    public static int clientChannel = 1;

    public static boolean isLandscape = false;

    public static boolean hasDownload;

    public static boolean isSoundEnabled;

    public static boolean fadeOutBlue;

    public static boolean altWorldMode;

    public static boolean autoLoginMode;

    public static boolean fadeOutBlack;

    public static boolean fadeOutWhite;

    public static boolean createMode;

    public static boolean hasFlagU;

    public static boolean hasFlagV;

    public static boolean hasFlagW;

    public static boolean hasFlagX;

    /**
     * Screen state value; the update methods switch it, for example 1, 3, 10, 13 and 16.
     */
    public byte currentState;

    public GameWorld chatDialog;

    public static byte pageIndex2 = 0;

    public static int offsetX;

    public static int offsetY;

    public static byte layoutMode = 0;

    public static boolean customLoginEnabled = false;

    public static boolean customLoginFlag = false;

    public static int screenWidth;

    public static boolean isAutoConnect = false;

    public static String inputText = "";

    public static String loginAccount = "";

    public static String confirmText = "";

    public static String accountName = "";

    public static boolean isConfirmed = false;

    public static String channelName = "";

    public static String footerText = "";

    public static int screenWidth2;

    public static int boxWidth = 380;

    public static int bannerWidth = 510;

    public static boolean debugFlag = false;

    private static boolean dialogOpen;

    public int lastKey;

    public AccountManager accountSession;

    public CharInfo[] serverList;

    public boolean busy;

    public int[] actionMap;

    public MainMidlet midlet;
    private Image logoImage;
    private Image armorImage;
    private byte charFaction;
    private byte charTypeIndex;
    private byte charSexFlag;
    private String cachedText;

    /**
     * Index into serverList or cachedIcons. During role selection it can equal roleCount or more
     * when an empty slot is chosen.
     */
    private int selectedIndex;

    private int connectState2;

    /**
     * First visible row of the server list, or first visible slot of the role list.
     */
    private int firstSlot;

    private int itemOffset;

    private int itemTotal;

    private int listStartX;

    private int btnBX;

    private int btnBY;

    private int btnBW;

    private int leftPanelW;

    private int leftPanelH;

    private int hoverRow;

    private int hoverCol;

    private int backX;

    private int backY;

    private int backW;

    private int backH;

    private int animStep;

    private int animTotal;

    private NetClient connection;

    /**
     * Above 0 while a dialog is shown; 0 or -1 when none is shown.
     */
    private int errorCode;

    private boolean connectFlag = false;

    private boolean inTransfer;

    private boolean hasPendingHint;

    private byte defaultIndex;

    private ListLine buttonList;

    private ListLine hitMapB;

    private int accountTextX;

    private int accountTextY;

    private boolean inHelp;

    private byte dragMode;

    private byte altSlotIndex;

    private boolean canRelogin;

    public byte pendingAction = -1;

    public byte lastAction = -1;

    public String userName = "";

    public String userPassword = "";

    public String selectedName = "";

    public String extraParamOne = "";

    public String coinLabel = "";

    public String extraParamThree = "";

    public int eventCode = 0;

    public int[] pressedKeys = new int[16];

    public String bannerText = "";

    private CharSlot[] cachedIcons = null;

    private int roleCount = 0;

    boolean firstRun = true;

    boolean hasSave;

    int buttonY;

    static int buttonGap2 = 7;

    private void updateMainMenu()
    {
        boolean on = true;
        // A positive errorCode means a dialog is on screen. All input then goes to DialogPanel,
        // and the menu buttons and touch areas are skipped until it is dismissed.
        if (errorCode > 0)
        {
            if (errorCode == 101)
            {
                // For code 101, inTransfer decides what confirming does: it either retries the
                // login with pendingAction 1, or registers with the entered account.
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
                        // The credentials are copied before goRegister so that the register step
                        // sees the values that were just entered.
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
                else if (choice.code == 1)
                {
                    errorCode = 0;
                }
            }
            else if (errorCode == 8)
            {
                Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
                if (choice.code == 2)
                {
                    errorCode = 0;
                    // canRelogin is cleared before beginLogin, so confirming this dialog triggers
                    // at most one automatic relogin per arming.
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
            Choice choice = buttonList.handleKey(eventCode);
            // Both code 2 and code 8 activate the focused button. actionMap turns the button
            // position into an action id, so the button order can change without changing these
            // cases.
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
            // The two account-text touch areas only work when no platform flag is set. They share
            // x, width and height and differ only in y.
            if ((!customLoginEnabled) && (!isSoundEnabled) && (!hasFlagW) && (!altWorldMode) && (!fadeOutBlue) && (!fadeOutBlack) && (!fadeOutWhite) && (!hasFlagU) && (!hasFlagV))
            {
                // These touch checks are separate ifs, not else-ifs, so a single event can trigger
                // more than one of them.
                if (isTouchInside(accountTextX, accountTextY, itemTotal, listStartX, true))
                {
                    chatDialog = new GameWorld(this, 3);
                    chatDialog.setUserName(userName);
                    chatDialog.setPassword(userPassword);
                    Navigator.getInstance(midlet).navigateTo(chatDialog);
                }
                if (isTouchInside(accountTextX, itemOffset, itemTotal, listStartX, true))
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
                // Three buttons of width btnBW are placed side by side starting at btnBX. dragMode
                // keeps the index of the last one hit.
                for (int i = 0; i < 3; i++)
                {
                    int btnX = btnBX;
                    if (isTouchInside(btnBW * i + btnX, btnBY, btnBW, listStartX, true))
                    {
                        dragMode = (byte)i;
                    }
                }
            }
            if ((isSoundEnabled) && (isTouchInside(screenWidth - armorImage.getWidth(), buttonY - armorImage.getHeight(), armorImage.getWidth(), armorImage.getHeight(), true))) {
                sendPlatformCommand("http://bbs.18183.com/forum-game-1.html");
            }
            // The platform flags are tested in a fixed order and only the first one that is set
            // acts. Reordering them changes which handler runs when several flags are set.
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
            // The hit area is widened by 6 and heightened by 4 beyond the back button size.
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
            // Only the left half of the logo responds. Each tap toggles debugFlag and starts or
            // stops the background sound to match.
            if (isTouchInside(animStep, animTotal, logoImage.getWidth() >> 1, logoImage.getHeight(), false))
            {
                // Equivalent to !debugFlag, because on is always true.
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
     * Same dialog and button handling as the main menu, but without the code 8 relogin dialog, and
     * with action 7 opening the start screen.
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
                    chatDialog = new GameWorld(this, 4);
                    // Unlike action 0, this opens GameWorld type 4 with mode -1, passing the
                    // current credentials.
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
     * chatDialog is dropped and the wait state is set before connecting. hasSave chooses between
     * the guest path and the account connection.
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
     * Two-column server list. Touch, the confirm keys and the back key are handled, and the layout
     * depends on layoutMode and orientation.
     */
    private void updateCharacterList()
    {
        int leftX = 24;
        placeBackButtonScaled();
        // Number of two-column rows needed, rounded up. For example, 7 servers need 4 rows. The
        // scroll result is read only when there are more rows than the buttonGap2 rows shown.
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
        int rightX = 420;
        int leftW = 350;
        int rightW = 298;
        int startY;
        if (layoutMode == 0)
        {
            if (isLandscape)
            {
                // In landscape offsetX is added to the widths as well as to rightX.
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
        int clicked = 0;
        // Two columns per row: even indices on the left, odd indices on the right
        for (int row = 0; row < buttonGap2; row++)
        {
            if (isTouchInside(leftX, startY + Tools.rowSize * row, leftW, Tools.rowSize, true))
            {
                // Two columns share one row, so row r of the visible page holds index (firstSlot +
                // r) * 2 on the left and that value + 1 on the right. For example, firstSlot 2 and
                // row 1 give indices 6 and 7.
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
        // Selection needs two taps on the same cell or one confirm key. selectServer runs only
        // while pendingAction is 0 or 1, and its byte cast limits the index to 127.
        if ((clicked != 0) || ((eventCode & 0x20000) != 0) || ((eventCode & 0x10000) != 0))
        {
            if ((pendingAction == 0) || (pendingAction == 1))
            {
                selectServer((byte)selectedIndex);
            }
        }
        else if ((eventCode & 0x40000) != 0)
        {
            // The back key returns to state 1 and resets the selection to the first server.
            currentState = 1;
            selectedIndex = 0;
        }
    }

    /**
     * connectState2 is stepped by the 0x2000 and 0x4000 keys and clamped to 0..2. Confirm and back
     * both return to state 1.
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
     * Every confirm or back key leaves this prompt for state 1. No other input has an effect.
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

    private void sendHeartbeat()
    {
		// Sends opcode 102 using the shared send buffer.
		connection.dispatch(102, GameEngine.sendBuffer, 0);
		Tools.debugLog("maincanvas heartBeat 2");
	}


    /**
     * Role creation screen: faction, sex and type are cycled with paired arrows, and a confirmed
     * name dialog sends the create request.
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
                if (choice.code == 2)
                {
                    errorCode = 0;
                    cachedText = extraParamThree;
                    // Worked example: charTypeIndex 3 gives 5 when charSexFlag is 0 and 6
                    // otherwise. Since charTypeIndex stays within 1..4, typeCode stays within
                    // 1..8.
                    int typeCode = charSexFlag == 0 ? charTypeIndex * 2 - 1 : charTypeIndex * 2;
                    Tools.debugLog("go createwait 1--");
                    // The state and the waiting text are set before createRole is called, so the
                    // wait screen is already in place if the call returns at once.
                    currentState = 13;
                    if (altWorldMode)
                        setPendingName("角色创建中...，成功后将进入仙魔奇侠的世界中");
                    else
                        setPendingName("角色创建中...，成功后将进入魔与道的仙侠世界中");
                    createRole(cachedText, typeCode, charFaction);
                }
                else if (choice.code == 1)
                {
                    // Cancelling the name dialog clears the cached name and reopens name entry
                    // empty.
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
            Choice choice = hitMapB.handleKey(eventCode);
            int execType = -1;
            // The hitMapB indices come in pairs: 10/20 for faction, 11/21 for sex, 12/22 for type.
            // The first of each pair steps down, the second steps up.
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
                // Scrolling resets the shared scroll index.
                Tools.scrollIndex = 0;
            } else if (choice.code == 1) {
                currentState = 10;
                // Going back restores the selection saved in defaultIndex.
                selectedIndex = defaultIndex;
            } else if (choice.code == 8) {
                chatDialog = new GameWorld(this, 5);
                chatDialog.setUserName(cachedText);
                Navigator.getInstance(midlet).navigateTo(chatDialog);
            }
            switch (execType)
            {
            case 11:
                resetTurn();
                // charFaction wraps within 1..5 in both directions.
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
                // resetTurn runs for faction and sex changes but not for type changes.
                resetTurn();
                // Any non-zero value becomes 0 and 0 becomes 1, so the flag stays 0 or 1.
                charSexFlag = (byte)(charSexFlag != 0 ? 0 : one);
                break;
            case 13:
                // charTypeIndex wraps within 1..4 in both directions.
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
     * Role selection: three slots are visible from firstSlot onward, with arrows and keys moving
     * the selection and a back menu offering delete or cancel-delete.
     */
    private void updateCharacterSelect()
    {
        if (errorCode > 0) {
            Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
            if ((choice.code == 2) || (choice.code == 1))
                errorCode = -1;
        } else if (inHelp) {
            closeActivePageCheck();
        } else if (busy) {
            // While busy, input is not read and the load or login step runs for the current
            // channel.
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
                for (int slot = 0; slot < 3; slot++) {
                    if (isTouchInside(rowX + rowStep * slot, rowY, rowW, rowH, false)) {
                        // The first tap on a slot only moves the highlight. A second tap on the
                        // already selected slot counts as a confirm.
                        if (selectedIndex != firstSlot + slot) {
                            // selectedIndex can point past the last role when an empty slot is
                            // selected, so cachedIcons is only touched below roleCount.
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
                    // Mirror of the right-hand case: if the selection moves above the window,
                    // firstSlot follows it down by one.
                    if (firstSlot <= selectedIndex) {
                        return;
                    }
                    firstSlot--;
                    return;
                }
                if ((isTouchInside(x2, y2, w2, h2, false)) || ((eventCode & 0x4000) != 0)) {
                    if (errorCode > 0) {
                        return;
                    }
                    // Moving right is allowed up to index max(2, roleCount - 1). With one role
                    // this still reaches indices 1 and 2, which lets empty slots be picked for
                    // creating a role.
                    if (selectedIndex < 2 || selectedIndex < roleCount - 1) {
                        if (selectedIndex < roleCount) {
                            cachedIcons[selectedIndex].clear();
                        }
                        selectedIndex++;
                        if (selectedIndex < roleCount) {
                            cachedIcons[selectedIndex].startAnim(8, 32);
                        }
                    }
                    // Keeps the selection inside the three-slot window: firstSlot is raised to at
                    // least selectedIndex - 2. For example, selecting 4 with firstSlot 1 moves
                    // firstSlot to 2.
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
                    // A slot with a role id above zero logs in. Any other slot, whether empty or
                    // without an id, goes to role creation instead.
                    if ((selectedIndex < roleCount) && (cachedIcons[selectedIndex].roleId > 0)) {
                        altSlotIndex = (byte)selectedIndex;
                        // Same channel split as the busy branch above: createMode, channel 163 and
                        // altWorldMode load character data, and the rest use beginLogin2.
                        if ((!createMode) && (clientChannel != 163) && (!altWorldMode)) {
                            beginLogin2();
                        } else {
                            beginLoadCharData();
                        }
                    } else {
                        Tools.debugLog("----canvas go create hero ");
                        initBattle();
                    }
                    // All highlights are cleared after a confirm, whichever path was taken.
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
                    // hasPendingHint routes the following input to MenuPanel until a choice is
                    // made or the menu is cancelled.
                    hasPendingHint = true;
                    int panelY = 415;
                    if (layoutMode == 0) {
                        // In landscape the panel baseline moves down by twice offsetY.
                        if (isLandscape)
                            panelY = offsetY * 2 + 415;
                        else
                            panelY = 415;
                    } else if (layoutMode == 1)
                        panelY = 279;
                    if (selectedIndex < roleCount) {
                        String label = cachedIcons[selectedIndex].deleteState == 0 ? "删除角色" : "取消删除";
                        int menuX = ScreenSize.width - 110 - 9 + offsetX * 2;
                        // The menu is raised by its own height: two items when the slot holds a
                        // role, one when it is empty. This keeps its bottom edge at panelY.
                        int menuY = panelY - MenuPanel.itemHeight * 2;
                        MenuPanel.getInstance().showMenu(menuX, menuY, new String[] { label, "返回" }, false);
                    } else {
                        int menuX = ScreenSize.width - 110 - 9 + offsetX * 2;
                        int menuY = panelY - MenuPanel.itemHeight;
                        MenuPanel.getInstance().showMenu(menuX, menuY, new String[] { "返回" }, false);
                    }
                }
            } else {
                Choice choice = MenuPanel.getInstance().getResult(eventCode);
                if (choice.code == 2) {
                    short selection = MenuPanel.getInstance().getSelected();
                    // Only menu index 0 with selection 2 toggles deletion. Every other confirmed
                    // choice, including the single-item menu for an empty slot, drops the
                    // connection and goes back to the login state.
                    if ((choice.index != 0) || (selection != 2)) {
                        if (connection != null)
                        {
                            // The connection is stopped and released before the state changes, so
                            // returning to login starts without an open link.
                            connection.stop();
                            connection = null;
                        }
                        connectFlag = false;
                        currentState = 1;
                        for (int i1 = 0; i1 < roleCount; i1++) {
                            cachedIcons[i1].highlight = 0;
                        }
                        initLoginInfo();
                        // firstRun is set again so the next entry to the login screen runs its
                        // first-time setup.
                        firstRun = true;
                    } else if (cachedIcons[selectedIndex].deleteState == 0) {
                        // Deletion is requested for the role id, and the slot is marked locally
                        // with deleteState 1 and deleteTime 168 without waiting for a reply.
                        sendOpcode118(cachedIcons[selectedIndex].roleId);
                        cachedIcons[selectedIndex].deleteState = 1;
                        cachedIcons[selectedIndex].deleteTime = 168L;
                    } else {
                        // Cancelling deletion clears both the state and the time, so the menu
                        // label switches back on its next opening.
                        sendOpcode120(cachedIcons[selectedIndex].roleId);
                        cachedIcons[selectedIndex].deleteState = 0;
                        cachedIcons[selectedIndex].deleteTime = 0L;
                    }
                    hasPendingHint = false;
                } else if (choice.code == 1) {
                    hasPendingHint = false;
                }
            }
        }
    }
}
