package unnamed;

import util.MainMidlet;

public class MainCanvas extends BaseCanvas implements ActionListener, ConnectionListener, Runnable {

   public static int frameCount;
   public static boolean hasDownload;
   public static boolean hasFlagF;
   public static boolean isSoundEnabled;
   public static boolean fadeOutBlue;
   public static boolean altWorldMode;
   public static boolean hasBr;
   public static boolean autoLoginMode;
   public static boolean fadeOutGrey;
   public static boolean fadeOutBlack;
   public static boolean fadeOutWhite;
   public static boolean hasFlagR;
   public static boolean isPaused;
   public static boolean createMode;
   public static boolean hasFlagU;
   public static boolean hasFlagV;
   public static boolean hasFlagW;
   public static boolean inHelp;
   public static String[] labelStrings;
   public static byte currentPage;
   private static boolean isPointerPressed;
   private static boolean isPointerDragged;
   private static boolean inputReady;
   public static int offsetX;
   public static int offsetY;
   public static int screenWidth;
   public static int screenHeight;
   public static int scrollX;
   public static int scrollY;
   public static float scaleX;
   public static String inputBuffer = "";
   public static boolean isLandscape = false;
   public static byte pageIndex2 = 0;
   public static byte layoutMode = 0;
   public static boolean customLoginEnabled = false;
   public static boolean isAutoConnect = false;
   public static boolean debugFlag = false;
   public static String accountName = "";
   public static String channelName = "";
   public static String loginAccount = "";
   public static String accountToken = "";
   public static String buttonText1 = "";
   public static String extraInfo = "";
   public static String promptText = "";
   public static String statusText = "";
   public static String hintText = "";
   public static int baseWidth = 380;
   public static int boxWidth = 145;
   public static int bannerWidth = 510;
   public static int bannerHeight = 35;
   public static String recentInfo = "";
   public static boolean customLoginFlag = false;
   static int buttonGap2 = 7;
   protected Thread gameThread;
   public long lastInputTime;
   public byte currentState;
   public long elapsedTime;
   public Image backgroundImage;
   boolean hasSave;
   public DialogPanel chatDialog;
   public AccountManager accountSession;
   public int lastKey;
   SpriteSet createHeroWidget;
   SpriteSet buttonPanel;
   public CharInfo[] serverList;
   Scene menuScene;
   ListBox cameraView;
   private Image backgroundPanel;
   private long lastActionTime;
   private int cacheX;
   private int cacheY;
   public boolean busy;
   private int selectedIndex;
   private int scrollRow;
   private int firstSlot;
   Connection accountConnection;
   private Connection connection;
   private GameScreen gameContext;
   private MailWindow chatPage;
   private ChannelChatWindow dialogScreen;
   private ChatPanel lobbyScreen;
   private int animationOffset;
   private int errorCode;
   private boolean charSelectDone;
   private boolean hasPendingHint;
   private HitMap hitMap;
   private boolean hasError;
   private boolean connectFlag = false;
   protected int keyState = 0;
   public int lastKeys = 0;
   public int eventCode = 0;
   public byte pendingAction = -1;
   public byte lastAction = -1;
   private boolean awaitingHeartbeat = false;
   public String userName = "";
   public String userPassword = "";
   public String selectedName = "";
   public String nickName = "";
   public String serverTitle = "";
   public String versionName = "";
   public int[] pressedKeys = new int[16];
   private boolean isConnected = false;
   public String statusMessage = "";
   private CharSlot[] cachedIcons = null;
   private int roleCount = 0;
   Thread animThread = null;
   boolean firstRun = true;
   boolean hasInput;
   private byte dragMode;
   private int lastTouchX;
   private int lastTouchY;
   public MainMidlet midlet;

   private void drawConnecting(Graphics g) {
      this.drawLoginScreen(g, "登录游戏", "登录", "返回");
      int barX = boxWidth;
      int barY = baseWidth;
      int barWidth = bannerWidth;
      Tools.drawImageClipped(g, this.backgroundImage, 0, 0, barWidth, bannerHeight, barX, barY);
      if(isLandscape) {
         Tools.drawPlainText(g, "小窍门：" + recentInfo, offsetX + 31, offsetY + 69, ItemData.screenWidth - 72, 16777215, 30);
      } else {
         Tools.drawPlainText(g, "小窍门：" + recentInfo, 31, 69, ItemData.screenWidth - 72, 16777215, 30);
      }

      // scrolling progress bar
      this.animationOffset += 8;
      // The bar grows 8 pixels per frame and wraps once it reaches barWidth (510). The widest fill
      // drawn is therefore 504, since 504 + 8 = 512 wraps to 0.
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
      // Centres the text horizontally. Anchor 20 is TOP|LEFT, so x is the left edge.
      g.drawString(status, (screenWidth - Tools.stringWidth(status)) / 2, barY + 3, 20);
   }

   private void drawBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, ItemData.screenWidth, ItemData.screenHeight);
   }

   /**
    * Draws only in state 10. Every cachedIcons entry below roleCount must be non-null: the slot
    * loop reads level and deleteFlag without a null check.
    */
   private void drawRoleSelect(Graphics g) {
      int slotStep = 199;
      int slotHeight = 184;
      int slotWidth = 163;
      int bottomOffset = 45;
      if(this.currentState == 10) {
         Tools.fillScreen(g);
         g.setColor(2498851);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // The left label reads login for an existing role (level > 0) and create for an empty or
         // out-of-range slot.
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
            drawOutlineBox(g, x, y, slotWidth, slotHeight);
            if(slot == this.selectedIndex) {
               g.setColor(387821);
               g.drawRect(x + 3, y + 3, slotWidth - 7, slotHeight - 7);
               g.setColor(16777215);
               g.drawRect(x + 4, y + 4, slotWidth - 9, slotHeight - 9);
               if(this.selectedIndex < this.roleCount && this.cachedIcons[this.selectedIndex].deleteFlag == 1) {
                  g.setColor(0);
                  // Anchor 17 is TOP|HCENTER, so the text is centred under the frame's bottom
                  // edge.
                  g.drawString("角色删除剩余时间:" + this.cachedIcons[this.selectedIndex].deleteHoursLeft + "小时", (slotWidth >> 1) + x, y + slotHeight, 17);
               }
            }

            if(slot < this.roleCount && this.cachedIcons[slot].level > 0) {
               this.cachedIcons[slot].draw(g, slotWidth / 2 + x, y + slotHeight - bottomOffset);
            }

            x += slotStep;
         }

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

   private void drawRoleCreate(Graphics g) {
      int imageY = 0;
      drawMessageBox(g, "人物创建", "创建", "返回");
      // Loaded once and kept for later frames.
      if(this.backgroundPanel == null) {
         this.backgroundPanel = Tools.loadImageOrLog("/res/pic/castsamplebg.png");
      }

      if(layoutMode == 0) {
         short leftX = Tools.tinyGap;
         short leftY = Tools.listItemH;
         // In landscape every panel and box is shifted by the screen offsets, and the panel
         // heights grow by twice offsetY.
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
         drawOutlineBox(g, boxX, boxY, 225, 328);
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
         drawOutlineBox(g, 8, 44, 164, 232);
         g.drawImage(this.backgroundPanel, 10, 46, 20);
      }

      this.hitMap.draw(g);
      this.createHeroWidget.drawAll(g);
      if(this.errorCode > 0) {
         DialogPanel.getInstance().draw(g);
      }
   }

   /**
    * Payload is 5 bytes: the int at offset 0 and a flag byte 1 at offset 4, sent as message 173.
    * The buffer is the shared static send buffer, so each send overwrites what the last one left.
    */
   private void sendSelectRole(int roleId) {
      Tools.writeInt(GameScreen.sendBuffer, 0, roleId);
      GameScreen.sendBuffer[4] = (byte)1;
      this.accountConnection.dispatch(173, GameScreen.sendBuffer, 5);
   }

   /**
    * The custom layout is 13 bytes: 1, serverId at offset 1, then zeros at 5 and 9. Otherwise only
    * the low 16 bits go out, high byte first, so 300 is sent as 0x01 0x2C.
    */
   private void sendHandGame(int serverId) {
      Tools.debugLog("send hand sid = " + serverId);
      if(customLoginEnabled) {
         GameScreen.sendBuffer[0] = (byte)1;
         Tools.writeBigInt(GameScreen.sendBuffer, 1, serverId);
         Tools.writeBigInt(GameScreen.sendBuffer, 5, 0);
         Tools.writeBigInt(GameScreen.sendBuffer, 9, 0);
         this.connection.send(GameScreen.sendBuffer, 13);
      } else {
         GameScreen.sendBuffer[0] = (byte)(serverId >> 8 & 255);
         GameScreen.sendBuffer[1] = (byte)(serverId & 255);
         this.connection.send(GameScreen.sendBuffer, 2);
      }

   }

   /**
    * Same as sendHandGame but sent on the account link. The short form keeps only the low byte of
    * serverId after the 48, so 300 is sent as 44.
    */
   private void sendHandAccount(int serverId) {
      Tools.debugLog("send hand sid = " + serverId);
      if(customLoginEnabled) {
         GameScreen.sendBuffer[0] = (byte)1;
         Tools.writeBigInt(GameScreen.sendBuffer, 1, serverId);
         Tools.writeBigInt(GameScreen.sendBuffer, 5, 0);
         Tools.writeBigInt(GameScreen.sendBuffer, 9, 0);
         this.accountConnection.send(GameScreen.sendBuffer, 13);
      } else {
         GameScreen.sendBuffer[0] = (byte)48;
         GameScreen.sendBuffer[1] = (byte)serverId;
         this.accountConnection.send(GameScreen.sendBuffer, 2);
      }

   }

   /**
    * Does nothing if a link already exists. hasSave is cleared here, so callers that test it keep
    * taking the open-connection path.
    */
   public void openAccountConnection() {
      Tools.debugLog("maincanvas -- createAccConn");
      if(this.accountConnection == null) {
         this.hasSave = false;
         this.accountConnection = new Connection(this);
         this.accountConnection.parseAddress(this.getServerAddress());
         this.accountConnection.start2();
         this.startDrawThread();
         this.animThread.start();
      }

   }

   /**
    * Clearing hasSave makes the next enterGame, goCharSelect, goRegister or startLogin reopen the
    * link instead of sending on a dead one.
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
    * Copies the 16 key slots into attribute ids 57 to 72.
    */
   public void saveRoleAttributes() {
      for(int index = 0; index < 16; ++index) {
         this.gameContext.setAttribute((byte)(index + 57), this.pressedKeys[index]);
      }

   }

   public void initLoginScreen() {
      this.chatPage = new MailWindow(this);
      Navigator.getInstance(this.midlet).navigateTo(this.chatPage);
   }

   public void removeLoginScreen() {
      Navigator.getInstance(this.midlet).navigateTo(this.chatPage);
   }

   public void resumeMainCanvas() {
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.openOptions();
   }

   public void resumeAfterLoad() {
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.enterPauseState();
   }

   public synchronized void resetProtocol() {
      this.gameContext.openChat();
      Navigator.getInstance(this.midlet).navigateTo(this);
   }

   public void initLobbyScreen() {
      this.lobbyScreen = new ChatPanel(this);
      Navigator.getInstance(this.midlet).navigateTo(this.lobbyScreen);
   }

   /**
    * Navigates only when another screen is current, so calling it while this canvas is shown does
    * nothing extra.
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
    * Servers are laid out two per row, so 5 servers need (5 + 1) / 2 = 3 rows. Landscape widens
    * and heightens the overlay by twice the screen offsets. The selection and first visible slot
    * restart at 0.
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
    * Returns -1 when selectedName is not in serverList. In that case it also switches to the
    * server list with pendingAction 0.
    */
   public int getServerId() {
      int index = this.findIndex(this.selectedName);
      int serverId;
      if(index == -1) {
         this.pendingAction = (byte)0;
         this.goServerList();
         serverId = -1;
      } else {
         serverId = this.serverList[index].serverId;
      }

      return serverId;
   }

   public void selectServer() {
      int index = this.findIndex(this.selectedName);
      if(index == -1) {
         this.pendingAction = (byte)0;
         this.goServerList();
      } else {
         this.connectToServer(index);
      }

   }

   public void beginLogin() {
      this.busy = true;
      resetToAccountConnect();
      this.enterGame();
   }

   /**
    * The state is set before the branch, so it holds whether the request is sent now or the link
    * is opened first. With hasSave set, selectedName must be in serverList: findIndex returning -1
    * would index the array with -1.
    */
   public void enterGame() {
      this.currentState = 20;
      if(this.hasSave) {
         int index = this.findIndex(this.selectedName);
         this.sendSelectRole(this.serverList[index].serverId);
      } else {
         this.openAccountConnection();
      }

   }

   public void goCharSelect() {
      this.chatDialog = null;
      this.currentState = 18;
      if(this.hasSave) {
         this.requestRoleList();
      } else {
         this.openAccountConnection();
      }

   }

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
    * Leaves in eventCode only the bits set now that were clear on the previous call. Example:
    * lastKeys 5 and keyState 7 give (5 ^ 7) & 7 = 2, so a held key fires once and not on every
    * tick.
    */
   public void updateKeyEdges() {
      // keys newly pressed since the last call
      this.eventCode = (this.lastKeys ^ this.keyState) & this.keyState;
      this.lastKeys = this.keyState;
   }

   /**
    * True only if some key has been pressed and more than 200 ms have passed since the last press.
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
    * Index currentPage must lie within labelStrings when custom login is off.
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

   public void sendLoginRequest() {
      this.accountSession.login(this.userName, this.userPassword, this.selectedName, customLoginFlag?1:0, this.dragMode);
   }

   /**
    * In the named-server branch, pendingAction is set after startLogin. Anything startLogin runs
    * directly therefore still sees the previous value. The other branch sets it first.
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

   public void onEnterPressed() {
      if(this.validateRegistration()) {
         this.startLogin();
         this.pendingAction = (byte)0;
      }

   }

   void openNewLoginDialog() {
      this.closeAccountConnection();
      this.selectedIndex = 0;
      this.charSelectDone = false;
      this.chatDialog = new DialogPanel(this, 1);
      this.chatDialog.setText("");
      this.chatDialog.setTitle("");
      this.chatDialog.setHint("");
      this.chatDialog.setSelection(-1);
      Navigator.getInstance(this.midlet).navigateTo(this.chatDialog);
   }

   /**
    * Runs under the canvas lock, as resetProtocol does. The heartbeat goes out once every cacheY
    * calls while connectFlag is set. With cacheY at 0 or below it goes out on every call.
    */
   public synchronized void tick() {
      int slot = 0;
      // periodic heartbeat while connected
      if(this.connectFlag) {
         ++this.cacheX;
         if(this.cacheX >= this.cacheY) {
            this.sendHeartbeat();
            this.cacheX = 0;
            this.awaitingHeartbeat = false;
         }
      }

      Choice result;
      switch(this.currentState) {
         case -2:
            this.updatePreload();
            break;
         case -1:
            this.updateInit();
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
         // Holds state 5 for at least 3000 ms from elapsedTime before moving on to the title.
         case 5:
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
         // While errorCode is 0, a back press or 30 s with no action opens a dialog. While it is
         // non-zero, events go to DialogManager instead. Result 2 returns to state 1, and result 1
         // dismisses the dialog and restarts the 30 s wait, so the prompt can come back.
         case 11:
            this.placeBackButtonScaled();
            if(this.errorCode == 0) {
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
               // Cancelling registration also clears the entered credentials.
               result = DialogPanel.getInstance().handleEvent(this.eventCode);
               if(result.result == 2) {
                  this.currentState = 1;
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
               // Stopping the link and clearing connectFlag also stops the heartbeat. Cached role
               // slots are reset to state 0 up to roleCount, and slot starts at 0 on every call.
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
            this.midlet.refreshGame();
            break;
         case 25:
            this.gameContext.dispatchAction();
            break;
         default:
            break;
      }

   }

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
         // Bit 262144 is the one tick() tests as the back/cancel request in states 11 to 17.
         // handleTouchArea sets the same value for the right touch area.
         this.keyState |= 262144;
      } else if(keyCode == -5) {
         this.keyState |= 65536;
      }

   }

   /**
    * A new press clears the drag and ready flags. The last touch point is kept for later pointer
    * handling.
    */
   @Override
   public void onPointerPressed(int x, int y) {
      this.lastTouchX = x;
      this.lastTouchY = y;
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
    * Overwrites eventCode rather than OR-ing into it. The right area is tested last, so where both
    * areas contain the touch, 262144 wins over 131072.
    */
   public void handleTouchArea(int leftX, int y, int width, int height, int rightX) {
      if(this.isTouchInside(leftX, y, width, height, false)) {
         this.eventCode = 131072;
      }

      if(this.isTouchInside(rightX, y, width, height, false)) {
         this.eventCode = 262144;
      }

   }

   public void showDialog(int type, Image image) {
      this.chatDialog = new DialogPanel(this, type, image);
      this.chatDialog.setImage(image);
      this.chatDialog.setSelection(-1);
      Navigator.getInstance(this.midlet).navigateTo(this.chatDialog);
   }
}
