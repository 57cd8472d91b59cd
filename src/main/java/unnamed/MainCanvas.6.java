package unnamed;

import util.MainMidlet;

/**
 * Main canvas of the client: draws the login-side screens and handles the
 * related server replies.
 */
public class MainCanvas extends BaseCanvas implements ActionListener, CommandListener, Runnable
{
  public static boolean hasDownload;
  public static boolean isSoundEnabled;
  public static boolean fadeOutBlue;
  public static boolean altWorldMode;
  public static boolean hasBr;
  public static boolean fadeOutGrey;
  public static boolean fadeOutBlack;
  public static boolean fadeOutWhite;
  public static boolean createMode;
  public static boolean hasFlagU;
  public static boolean hasFlagV;
  public static boolean hasFlagW;

  static MainCanvas instance;

  public static int offsetX;
  public static int offsetY;
  public static int screenWidth;
  public static int screenHeight;

  public static String clientVersion = "MDN73";
  public static int clientChannel = 1;
  public static String clientVersion2 = "2.12";
  public static int channelId = 1;

  public static boolean isLandscape = false;
  public static byte layoutMode = 0;
  public static boolean customLoginEnabled = false;
  public static boolean debugFlag = false;
  public static String pptvName = "";

  // Position and size of the scrolling loading banner
  public static int boxWidth = 380;
  public static int baseWidth = 145;
  public static int bannerWidth = 510;
  public static int bannerHeight = 35;

  public static String recentInfo = "";
  public static boolean toggleOn = false;

  // Number of visible rows in the server list
  static int buttonGap2 = 7;

  public byte currentState;
  public Image backgroundImage;
  /**
   * Also used by the loading screens as the current fill width of the scrolling banner.
   */
  public int lastKey;
  int buttonY;
  public CharInfo[] serverList;

  private Image cursorImage;
  private Image backgroundImage2;
  private Image armorImage;
  private Image buttonPanelB;
  private Image bootsImage;
  private int heartbeatValue;
  private int selectedIndex;
  private int connectState2;
  private int firstSlot;
  private Image cursorPanel;
  private Image overlayImage;
  private Image frameImage3;
  private Image borderImage;
  private Image tabBarImage;
  private int itemOffset;
  private int accountBoxX;
  private int accountBoxY;
  private int btnAX;
  private int btnAY;
  private int btnBX;
  private int btnBY;
  private int btnBW;
  private int btnCX;
  private int btnCY;
  private int btnDX;
  private int btnDY;
  private int btnPanelX;
  private int btnPanelY;
  private int btnPanelW;
  private int btnPanelH;
  private int dragOffsetX;
  private int dragOffsetY;
  private int backX;
  private int backY;
  private int backW;
  private int backH;
  private int animStep;
  private int animTotal;
  private GameScreen gameContext;
  /**
   * A value above 0 makes drawMain and drawSimpleMain draw the dialog.
   */
  private int errorCode;
  private HitMap buttonList;
  private int accountTextX;
  private int accountTextY;
  private boolean hasError;
  // Set when the server marks the new version as a forced update
  private boolean isClosing;
  private String latestVersion;
  private boolean canRelogin;
  private boolean connectFlag = false;

  // 2 selects the saved server once the list arrives; 0 and 1 show the list
  public byte pendingAction = -1;

  private boolean charSelectDone = false;
  public String userName = "";
  public String userPassword = "";
  public String selectedName = "";
  /**
   * Holds up to 16 key codes.
   */
  public int[] pressedKeys = new int[16];
  private boolean isConnected = false;
  public String bannerText = "";
  public String lastMessage = "";
  private byte dragMode;
  public MainMidlet midlet;

  private static final int backGroundColor = 2498851;
  private static final int ring_color = 14923881;

  /**
   * The first byte decides the outcome. On 0 a description string follows and errorCode 12 makes
   * drawMain show the dialog. Any other value switches to the game screen.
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
      releaseResources();

      closeAccountConnection();

      midlet.dealMissionOrder(0);

      // The game screen is created once and reused on later logins, but it is re-initialised every
      // time.
      if (gameContext == null) {
        gameContext = new GameScreen(this);
      }
      gameContext.init();

      // Marks the canvas as handed over to the game screen.
      currentState = 25;

      gameContext.sendCommand((byte) 19, 0);
      gameContext.sendCommand((byte) 20, 0);
      gameContext.sendCommand((byte) 25, 0);
      gameContext.sendCommand((byte) 22, 0);

      gameContext.sendByteCommand((byte) 90, (byte) 1);

      // The remaining bytes of this packet are handed to the game screen, so nothing may be read
      // from the reader after the state byte before this call.
      gameContext.readEnterData(dis);

      charSelectDone = true;
      connectFlag = true;
      canRelogin = true;
    }

  }

  private void drawUpdate(Graphics bd1) {
    bd1.setColor(0);
    bd1.fillRect(0, 0, ItemData.canvasWidth, ItemData.canvasHeight);
    drawLoginScreen(bd1, "更新资源", "", "");

    if (isLandscape)
      Tools.drawWrappedText(bd1, ItemData.tips[Tools.tipIndex], offsetX + 37, offsetY + 70,
              (ItemData.canvasWidth - 72), 0xffffff, 30);
    else
      Tools.drawWrappedText(bd1, ItemData.tips[Tools.tipIndex], 37, 70,
              (ItemData.canvasWidth - 72), 0xffffff, 30);
    final int x = 0, y = 0;
    final int throw_breakpoint = baseWidth;
    final int throw_end_test = boxWidth;
    final int ill_address = bannerWidth;
    final int h = bannerHeight;

    // The full strip comes from the top row of the image, and the partial fill from the row below,
    // drawn bannerHeight pixels lower in the source.
    Tools.drawRegion(bd1, backgroundImage, x, y, ill_address, h, throw_breakpoint,
            throw_end_test);
    // The banner fill advances 8 pixels per frame and restarts at bannerWidth. With 510, the 64th
    // frame reaches 512 and resets to 0.
    lastKey += 8;
    if (lastKey >= (ill_address)) {
      lastKey = 0;
    }
    Tools.drawRegion(bd1, backgroundImage, x, y + h, lastKey, h, throw_breakpoint,
            throw_end_test);
    String str = bannerText;
    bd1.setColor(0xffffff);
    // Both text lines sit just under the banner, whose top is boxWidth.
    bd1.drawString(str, (screenWidth - Tools.stringWidth(str)) / 2, throw_end_test + 3, 20);

    bd1.drawString(lastMessage, (screenWidth - Tools.stringWidth(lastMessage)) / 2,
            throw_end_test + 3 + Tools.lineHeight, 20);
  }

  /** Draws a highlighted box. */
  public static void drawHighlightBox(Graphics g, int x, int y, int width, int height) {
    // The outline is 1 pixel wide and the fill is inset by 2, leaving a 1-pixel gap. For width 20
    // the fill is 16 wide.
    g.setClip(x, y, width, height);
    g.setColor(9203517);
    g.drawRect(x, y, width - 1, height - 1);
    final int b = 2;
    g.fillRect(x + b, y + b, width - (2 * b), height - (2 * b));
    Tools.resetClip(g);
  }

  private void onVersionReceived(PacketReader dis) {

    // Without custom login the rest of the packet is left unread and hasError is cleared. With it,
    // the order is a force-update byte, the message, then the latest version string.
    if (!customLoginEnabled) {
      hasError = false;
      return;
    }
    hasError = true;
    int forceUpdate = dis.readByte();
    // Only a value of exactly 1 counts as forced, and forced updates get an extra notice appended
    // to the server message.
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

  private void drawVersionCheck(Graphics bd1) {
    bd1.setColor(0);
    bd1.fillRect(0, 0, ItemData.canvasWidth, ItemData.canvasHeight);
    drawLoginScreen(bd1, "检查版本", "", "");

    Tools.drawWrappedText(bd1, recentInfo, 37, 70,
            (ItemData.canvasWidth - 72), 0xffffff, 30);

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
   * Wire format: a one-byte count, then per server name, address, an int id and a status that is
   * an int when customLoginEnabled is set and a short otherwise. The status width must match the
   * server, or every later field is misread.
   */
  private void onServerListReceived(PacketReader dis) {

    int len = dis.readByte();

    serverList = new CharInfo[len];
    for (int i = 0; i < len; i++) {
      serverList[i] = new CharInfo(this);
      serverList[i].name = dis.readString();
      serverList[i].address = dis.readString();
      serverList[i].id = dis.readInt();
      if (customLoginEnabled)
        serverList[i].status = dis.readInt();
      else
        serverList[i].status = dis.readShort();

    }
    // A pendingAction of 2 picks the saved server by name without showing the list; if the name is
    // missing it drops to 0 so the list is shown instead. Any other value, such as the initial -1,
    // only stores the list.
    if (pendingAction == 2) {
      final int index = findIndex(selectedName);

      if (index == -1) {
        pendingAction = 0;
        goServerList();
      } else {
        selectServer(index);
      }
    } else if (pendingAction == 1 || pendingAction == 0) {
      goServerList();
    }

  }

  private void drawLogin(Graphics bd1) {
    bd1.setColor(0);
    bd1.fillRect(0, 0, ItemData.canvasWidth, ItemData.canvasHeight);
    drawLoginScreen(bd1, "登录游戏", "", "取消");

    Tools.drawWrappedText(bd1, recentInfo, 37, 70,
            (ItemData.canvasWidth - 72), 0xffffff, 30);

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

  private void onServerStateReceived(PacketReader dis) {
    int serverId = dis.readInt();
    int state = dis.readByte();
    boolean confirmed = (state == 1);
    // A description string follows only when the state is not 1; on refusal the canvas returns to
    // state 1 and the account connection is closed.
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

  private void drawMain(Graphics bd1) {

    Tools.resetClip(bd1);

    Tools.drawImage(bd1, cursorPanel, 0, 0);

    bd1.setColor(0xffffff);

    // The account and password box is drawn only when none of these layout or platform flags is
    // set.
    if (!customLoginEnabled && !isSoundEnabled && !altWorldMode && !fadeOutBlue && !fadeOutBlack && !fadeOutWhite && !createMode && !hasFlagU && !hasFlagV) {
      Tools.drawImage(bd1, frameImage3, accountBoxX, accountBoxY);

      if (userName != null)
        bd1.drawString(userName, accountTextX, accountTextY + 1, 20);
      if (userPassword != null) {
        // password is shown masked
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        // The password is masked with one asterisk per character, so only its length shows.
        for (int i = 0; i < userPassword.length(); i++) {
          buffer.append("*");
        }
        bd1.drawString(buffer.toString(), accountTextX, 1 + itemOffset, 20);
      }

    }

    Tools.resetClip(bd1);
    Tools.drawImage(bd1, overlayImage, btnAX, btnAY);
    bd1.drawString(selectedName, dragOffsetX, dragOffsetY, 20);

    // Touched buttons use the second row of their sprite, offset by the button height.
    if (BaseCanvas.isTouched(btnPanelX, btnPanelY, btnPanelW, btnPanelH)) {
      Tools.drawRegion(bd1, buttonPanelB, 0, btnPanelH, btnPanelW, btnPanelH, btnPanelX, btnPanelY);
    } else {
      Tools.drawRegion(bd1, buttonPanelB, 0, 0, btnPanelW, btnPanelH, btnPanelX, btnPanelY);
    }

    // back btn
    if (BaseCanvas.isTouched(backX, backY, backW, backH))
      Tools.drawRegion(bd1, bootsImage, 0, backH, backW, backH, backX, backY);
    else
      Tools.drawRegion(bd1, bootsImage, 0, 0, backW, backH, backX, backY);

    // backgroundImage2 holds two states side by side; the left half is drawn while toggleOn is set
    // and the right half otherwise.
    if (toggleOn)
      Tools.drawRegion(bd1, backgroundImage2, 0, 0, (backgroundImage2.getWidth() >> 1),
              backgroundImage2.getHeight(), animStep, animTotal);
    else
      Tools.drawRegion(bd1, backgroundImage2, ((backgroundImage2.getWidth() >> 1)), 0,
              (backgroundImage2.getWidth() >> 1), backgroundImage2.getHeight(), animStep, animTotal);

    if (hasDownload) {
      Tools.drawImage(bd1, tabBarImage, btnCX, btnCY);
      // The cursor moves one button width per step of dragMode.
      Tools.drawImage(bd1, cursorImage, btnBX + (dragMode) * btnBW, btnBY);
    }

    if (hasBr) {
      Tools.drawImage(bd1, borderImage, btnDX, btnDY);
    }
    if (isSoundEnabled) {
      Tools.drawImage(bd1, armorImage, screenWidth - armorImage.getWidth(), buttonY - armorImage.getHeight());
    }
    buttonList.draw(bd1);
    // version in the bottom bar
    final int height = screenHeight - Tools.lineHeight + 5;

    bd1.setClip(0, height, screenWidth, Tools.lineHeight);

    bd1.setColor(0x144242);
    final int y = height + Tools.textTopOffset;
    bd1.drawString(new StringBuilder(String.valueOf(clientVersion2)).append("版").toString(), 12, y, 20);
    // A positive errorCode is what keeps the dialog drawn each frame.
    if (errorCode > 0) {
      DialogPanel.getInstance().draw(bd1);
    }
    Tools.resetClip(bd1);
  }

  private void onRoleResult(PacketReader dis) {

    int state = dis.readByte();
    // Both outcomes set errorCode 12, so the dialog is drawn whether deletion failed or succeeded.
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

  private void drawSimpleMain(Graphics bd1) {

    Tools.resetClip(bd1);

    Tools.drawImage(bd1, cursorPanel, 0, 0);

    if (BaseCanvas.isTouched(btnPanelX, btnPanelY, btnPanelW, btnPanelH)) {
      Tools.drawRegion(bd1, buttonPanelB, 0, btnPanelH, btnPanelW, btnPanelH, btnPanelX, btnPanelY);
    } else {
      Tools.drawRegion(bd1, buttonPanelB, 0, 0, btnPanelW, btnPanelH, btnPanelX, btnPanelY);
    }

    if (toggleOn)
      Tools.drawRegion(bd1, backgroundImage2, 0, 0, (backgroundImage2.getWidth() >> 1),
              backgroundImage2.getHeight(), animStep, animTotal);
    else
      Tools.drawRegion(bd1, backgroundImage2, ((backgroundImage2.getWidth() >> 1)), 0,
              (backgroundImage2.getWidth() >> 1), backgroundImage2.getHeight(), animStep, animTotal);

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

  private void onHeartbeat(PacketReader dis) {
    // Receiving a heartbeat also marks character selection as done.
    heartbeatValue = dis.readInt();
    charSelectDone = true;
    Tools.log("main canvas recvheart " + heartbeatValue);
  }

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
    // Layout 0 shifts both panels by offsetX, layout 1 uses a narrower fixed layout, and any other
    // value keeps leftX 24 and gap 350 and draws no panels.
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
    // Each visible row shows indices 2i and 2i+1, each checked against the list length so a short
    // or odd-sized list leaves blank cells.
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
    drawGridLines(bd1, ring_color, buttonGap2, leftX, lineY, gap, Tools.lineHeight);
    drawGridLines(bd1, ring_color, buttonGap2, rightEndX, lineY, width, Tools.lineHeight);

    Scene.getInstance().draw(bd1);
  }

  public static MainCanvas getInstance() {
    // Returns the stored instance, which stays null until it is assigned.
    return instance;
  }

  private void drawHelp(Graphics bd1) {
    drawBackground(bd1);
    bd1.setRgb(255, 255, 255);
    // A connectState2 of 1 shows the first help page; any other value shows the second.
    if (connectState2 == 1) {
      bd1.drawString("Q:不能登陆游戏怎么办？", 10, 10, 20);
      int next_y = 10 + (Tools.fontHeight() + 2);
      String str = "A:不能登陆游戏怎么办？解决的方法有以下几个：";
      // Each wrapped block returns the y below its last line, and the next block starts one font
      // height plus 2 further down.
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, ItemData.canvasWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
      str = "1、检查您是否下载了最新版本的江湖客户端";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, ItemData.canvasWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
      str = "2、检查您下载的版本是不是您手机的专用版本";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, ItemData.canvasWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
    } else {
      int next_y = 10;
      String str = "3、可能是手机所在地的当地网络问题，无法连入网络，这个问题暂时较难解决，如果您周围的朋友也无法登录，一般都是这个问题。";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, ItemData.canvasWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
      str = "4、诺基亚系列手机请确保手机设置了接入点，具体设置方法请至wap.game.example查询";
      next_y = Tools.drawWrappedText(bd1, str, 10, next_y, ItemData.canvasWidth - 20, 0xffffff, 0);
      next_y += Tools.fontHeight() + 2;
      str = "更多信息请至wap.game.example查询";
      bd1.drawString(str, 10, next_y, 20);
    }
  }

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
    // One more line than lineCount is drawn so the last text row is closed below.
    for (int i = 0; i < (Tools.lineCount + 1); ++i) {
      bd1.drawLine(x, y, ItemData.canvasWidth - 24, y);
      y += h;
    }

    // Text is placed one font height above each ruled line so it rests on the line. The first
    // branch starting at row 2 leaves the top two lines empty.
    int y_start = y_top - Tools.fontHeight();

    bd1.setColor(0);

    // Only the first matching flag picks the contact text, in the order checked here.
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
      Tools.drawWrappedText(bd1, str, x, y_start + (h * 3), (ItemData.canvasWidth - 24),
              0, Tools.lineHeight);
    } else if (hasFlagW) {
      String str = "有任何遊戲相關問題，請email到：gm@service.example，我們會第一時間為您服務。或可直接於示例手遊平台了解相關訊息：www.platform.example 、www.platform2.example";
      Tools.drawWrappedText(bd1, str, x, y_start, (ItemData.canvasWidth - 24), 0, Tools.lineHeight);
    } else {
      bd1.drawString("开发公司：示例公司", x, y_start, 20);

      bd1.drawString("官方网站：wap.game.example", x, y_start + h, 20);

      bd1.drawString("客服电话：021-00000000", x, y_start + (h * 2), 20);

      bd1.drawString("客服工作时间：7*24小时", x, y_start + (h * 3), 20);
    }
  }


}
