package unnamed;

import android.os.Message;
import java.util.Vector;

import util.MainMidlet;

public class MainCanvas extends BaseCanvas implements ActionListener, ConnectionListener, Runnable {
   public static boolean isSoundEnabled;
   public static boolean fadeOutBlue;
   public static boolean altWorldMode;
   public static boolean hasBr;
   public static boolean autoLoginMode;
   public static boolean fadeOutBlack;
   public static boolean fadeOutWhite;
   public static boolean createMode;
   public static boolean hasFlagU;
   public static boolean hasFlagV;
   public static boolean hasFlagW;
   public static String clientVersion = "MDN73";
   public static int clientChannel = 1;
   private static byte buttonStyle = 110;
   public static String deviceId = "";
   public static boolean optionFlag = false;
   public static boolean customLoginEnabled = false;
   public static boolean customLoginFlag = false;
   public static String inputText = "";
   public static String inputBuffer = "";
   public static String email = "";
   public static String deviceToken = "";
   public static String accountName = "";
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
   public static String channelName = "";
   public static String accountToken = "";
   public static String buttonText1 = "";
   public static String gggUserId = "";
   public static String hintText2 = "";
   public static String regExtra = "";
   public static String extraText = "";
   public static int bannerWidth = 510;
   public static boolean accountFlag = false;
   public int connectState;
   public byte currentState;
   public long elapsedTime;
   public Image backgroundImage;
   public Image frameImage;
   public Image iconImage;
   boolean hasSave;
   /**
    * 对话框
    */
   public DialogPanel2 chatDialog;
   public AccountManager accountSession;
   private byte charFaction;
   private byte charTypeIndex;
   private byte charSexFlag;
   private String cachedText;
   private long lastActionTime;
   private int cacheX;
   public boolean busy = false;
   private int selectedIndex;
   private int keyState2;
   private int firstSlot;
   NetClient accountConnection;
   private NetClient connection;// 通信类
   private GameScreen gameContext;
   private int errorCode;
   private byte defaultIndex;
   private byte altSlotIndex;
   private boolean connectFlag = false;
   protected int keyState = 0;
   public int lastKeys = 0;
   public int eventCode = 0;
   public byte pendingAction = -1;
   public byte lastAction = -1;
   private boolean charSelectDone = false;
   /**
    * 账号
    */
   public String userName = "";
   /**
    * 密码
    */
   public String userPassword = "";
   public String selectedName = "";

   private CharSlot[] cachedIcons = null;
   private int roleCount = 0; // 角色数量
   boolean firstRun = true;
   Monster[] monsterList;
   int monsterIndex;
   Vector messageQueue;
   private byte dragMode;
   public MainMidlet midlet;

   private void handleLoginReply(PacketReader packet) {
      this.errorCode = 0;
      Tools.debugLog("--- recv Main Login -----");

      // Failure path. The second byte picks the text: codes 0, 2 and 3 map to errorCode 3, 4 and
      // 5, shown from errorTexts at index errorCode - 1.
      if (packet.readByte() == 0) {
         byte errCode = packet.readByte();

         if (errCode == 0) {
            errorCode = 3;
            DialogPanel.getInstance().showOptions("失败", null,
                  ItemData.errorTexts[errorCode - 1], null);
         }

         if (errCode == 2) {
            errorCode = 4;
            DialogPanel.getInstance().showOptions("失败", null,
                  ItemData.errorTexts[errorCode - 1], null);
            // Only when this short equals 10000 does a server string follow. A non-empty one is
            // shown after the generic text.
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
                  ItemData.errorTexts[errorCode - 1], null);
         }

         // After any failure the screen returns to state 1, selection resets to slot 0, and the
         // connection is stopped.
         currentState = 1;
         Tools.debugLog("error msg = " + ItemData.errorTexts[errorCode - 1]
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
         // The two extra strings are present only when hasBr is set. Otherwise four bytes are
         // skipped before the role count.
         inputText = packet.readString();
         inputBuffer = packet.readString();
      } else {
         packet.skip(4);
      }
      Tools.debugLog("canvas read char !!");
      cachedIcons = null;
      // The role count is clamped to 0..6, the size of the slot array, so a negative or oversized
      // byte can never index past cachedIcons. Any data for roles beyond six is left unread.
      roleCount = packet.readByte();
      cachedIcons = new CharSlot[6];
      if (roleCount < 0) {
         roleCount = 0;
      } else if (roleCount > cachedIcons.length) {
         roleCount = cachedIcons.length;
      }
      int count = roleCount;
      for (int i = 0; i < count; i++) {
         // The array was just recreated, so every slot is empty here and gets a new HeroSlot.
         if (cachedIcons[i] == null) {
            cachedIcons[i] = new CharSlot(gameContext, 0);
         }

         cachedIcons[i].charId = packet.readShort();
         // A charId of zero or less marks an empty slot. No further fields are read for it, so the
         // reader stays aligned only if the server sends nothing more for that slot.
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
            // The short is taken as seconds and integer-divided into whole hours: 7200 gives 2,
            // and 3599 gives 0.
            cachedIcons[i].hours = (packet.readShort() / 3600);

            cachedIcons[i].frameType = 8;
            cachedIcons[i].updateFrame();
         }
      }
      if (roleCount > 0) {
         // Only the first slot gets the highlighted frame.
         cachedIcons[0].setFrame(8, 32);
         Tools.debugLog("canvas go --0" + roleCount);
      }

      if (autoLoginMode) {
         runAutoLogin();
      }

      // Credentials are saved on every successful reply, before any state branch.
      accountSession.saveAccount(userName, userPassword, selectedName, accountFlag ? 1 : 0,
            dragMode);
      Tools.debugLog("canvas go GAME_SELCHAR--1");

      // On the first successful reply after a connect, this only moves to character selection
      // (state 10) or, for pendingAction 1, clears the roles and hands off to handlePendingLogin.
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
            handlePendingLogin();
         }
         return;
      }

      // State 11 means a character was chosen. While busy, the select request uses altSlotIndex
      // instead of selectedIndex. firstRun is set again so the following reply is treated as a
      // fresh login.
      if (currentState == 11) {
         connectFlag = true;
         lastActionTime = System.currentTimeMillis();
         if (!busy) {
            requestSelectChar(cachedIcons[selectedIndex].charId);
         } else {
            requestSelectChar(cachedIcons[altSlotIndex].charId);
         }
         firstRun = true;
         return;
      }

      if (currentState == 13) {
         Tools.debugLog("------canvas req createchar charname = "
               + cachedText);

         firstRun = true;
         connectFlag = true;
         lastActionTime = System.currentTimeMillis();

         // Class index and sex are packed into one type value. Sex 0 gives the odd value 2n-1, any
         // other value gives the even 2n. For example, charTypeIndex 3 becomes 5 or 6.
         int charType = 0;
         if (charSexFlag == 0) {
            charType = charTypeIndex * 2 - 1;
         } else {
            charType = charTypeIndex * 2;
         }

         if (!altWorldMode) {
            showWaitTip("角色创建中...，成功后将进入魔与道的仙侠世界中");
         } else {
            showWaitTip("角色创建中...，成功后将进入仙魔奇侠的世界中");
         }
         sendCreatePlayer(cachedText, charType, charFaction);
      }

   }

   /**
    * Builds the create-player packet (command 3): slot byte, name length short, name, then the
    * packed type (passed as exp), the faction (passed as career) and a constant 2. Channel 163
    * also appends the channel short.
    */
   private void sendCreatePlayer(String name, int exp, int career) {
      Tools.debugLog("canvas reqCreatePlayer --- " + name);

      // Every send method writes the shared static GameScreen.sendBuffer starting at offset 0, so
      // two packets must never be built at the same time.
      GameScreen.sendBuffer[0] = this.defaultIndex;
      // The length counts bytes, two per character. A 4-char name writes 8, and the type byte
      // lands at offset 11.
      int nameLength = name.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, 1, nameLength);
      Tools.writeStringBE(GameScreen.sendBuffer, 3, name);
      int i = nameLength + 3;
      GameScreen.sendBuffer[i++] = (byte) exp;
      GameScreen.sendBuffer[i++] = (byte) career;
      GameScreen.sendBuffer[i++] = 2;
      // 渠道 163 额外附带渠道号
      if (clientChannel == 163) {
         Tools.writeShort(GameScreen.sendBuffer, i, clientChannel);
         i += 2;
      }

      connection.dispatch(3, GameScreen.sendBuffer, i);
   }

   /**
    * The payload starts with a little-endian short holding the name length in bytes, then the
    * UTF-16 name, then the file data at offset 2 + length.
    */
   private void handleResourceReply(byte[] packetData, int packetSize) {
      short nameLength = Tools.readShortLE(packetData, 0);
      String resourceName = Tools.readUtf16(packetData, 2, nameLength);
      int dataStart = 2 + nameLength;

      Tools.debugLog("ge recv a get res, str = " + resourceName);

      messageQueue.removeElement(resourceName);
      // 取得资源文件名
      String key = resourceName.substring(resourceName.indexOf("res/n5800")
            + "res/n5800".length());

      accountSession.saveResource(key, packetData, dataStart, packetSize - dataStart);
      // Every waiting monster whose name matches is loaded from the same bytes and removed from
      // the list while holding ViewState.lock. monsterIndex drops once per match.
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
      // The next request goes out only after a reply, so only one resource request is in flight at
      // a time, in queue order.
      if (messageQueue.size() >= 1) {
         requestResource((String) messageQueue.elementAt(0));
      }

   }

   /**
    * Account login (command 167) sends five length-prefixed strings in fixed order, then
    * buttonStyle as a short and a trailing 1. The order must match what the server parses.
    */
   private void sendAccountLogin() {
      int counter = 0;
      int dataLength = accountName.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameScreen.sendBuffer, counter, accountName);
      counter += dataLength;

      dataLength = email.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameScreen.sendBuffer, counter, email);
      counter += dataLength;

      dataLength = deviceToken.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameScreen.sendBuffer, counter, deviceToken);
      counter += dataLength;

      dataLength = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameScreen.sendBuffer, counter, clientVersion);
      counter += dataLength;

      dataLength = deviceId.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, counter, dataLength);
      counter += 2;
      Tools.writeStringBE(GameScreen.sendBuffer, counter, deviceId);
      counter += dataLength;

      // buttonStyle is a byte widened to fill the two-byte field.
      Tools.writeShort(GameScreen.sendBuffer, counter, buttonStyle);
      counter += 2;
      GameScreen.sendBuffer[counter] = 1;
      counter++;
      connection.dispatch(167, GameScreen.sendBuffer, counter);
      Tools.debugLog("<MainCanvas> tx reqLogin");
   }

   // 按渠道选择登录请求
   private void sendLogin() {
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
         // Default login (command 1) sends userName, userPassword, clientVersion, buttonStyle,
         // clientChannel, dragMode and a trailing 1. Each string is a byte-length short followed
         // by UTF-16 characters. For a 2-char name and password and the 5-char version, the
         // strings fill 24 bytes, the two shorts bring it to 28, and 30 bytes are sent.
         int counter = 0;
         int dataLength = userName.length() * 2;
         Tools.writeShort(GameScreen.sendBuffer, counter, dataLength);
         Tools.writeStringBE(GameScreen.sendBuffer, counter + 2, userName);
         counter += 2 + dataLength;
         dataLength = userPassword.length() * 2;
         Tools.writeShort(GameScreen.sendBuffer, counter, dataLength);
         Tools.writeStringBE(GameScreen.sendBuffer, counter + 2, userPassword);
         counter += 2 + dataLength;
         dataLength = clientVersion.length() * 2;
         Tools.writeShort(GameScreen.sendBuffer, counter, dataLength);
         Tools.writeStringBE(GameScreen.sendBuffer, counter + 2, clientVersion);
         counter += 2 + dataLength;
         Tools.writeShort(GameScreen.sendBuffer, counter, buttonStyle);
         Tools.writeShort(GameScreen.sendBuffer, counter + 2, clientChannel);
         counter += 2 + 2;
         GameScreen.sendBuffer[counter] = dragMode;
         GameScreen.sendBuffer[counter + 1] = 1;
         connection.dispatch(1, GameScreen.sendBuffer, counter + 2);
         Tools.debugLog("<MainCanvas>reqLogin");
      }
   }

   private void sendNdLogin() {
      int offset = 0;
      int length = ndUserName.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, ndUserName);
      offset += 2 + length;
      length = ndPassword.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, ndPassword);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      GameScreen.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqNDLogin");
   }

   private void sendInappLogin() {
      int offset = 0;
      int length = inappToken.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, inappToken);
      offset += 2 + length;
      length = hintText.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, hintText);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      GameScreen.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqInappLogin");
   }

   /**
    * Same layout as the default login, except extraText is inserted after dragMode and before the
    * trailing 1.
    */
   private void sendSkynetLogin() {
      int offset = 0;
      int length = hintText2.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, hintText2);
      offset += 2 + length;
      length = regExtra.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, regExtra);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      offset++;
      length = extraText.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, extraText);
      offset += 2 + length;
      GameScreen.sendBuffer[offset] = 1;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 1);
      Tools.debugLog("<MainCanvas>reqSkynetLogin");
   }

   private void sendUcLogin() {
      int offset = 0;
      int length = ucAccount.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, ucAccount);
      offset += 2 + length;
      length = ucToken.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, ucToken);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      GameScreen.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqUCLogin");
   }

   /**
    * The first string is always the literal "test". accountToken and buttonText1 follow dragMode,
    * before the trailing 1.
    */
   private void sendGbLogin() {
      int offset = 0;
      int length = "test".length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, "test");
      offset += 2 + length;
      length = channelName.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, channelName);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      offset++;
      length = accountToken.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, accountToken);
      offset += 2 + length;
      length = buttonText1.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, buttonText1);
      offset += 2 + length;
      GameScreen.sendBuffer[offset] = 1;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 1);
      Tools.debugLog("<MainCanvas>reqGBLogin");
   }

   private void sendJoy7Login() {
      int offset = 0;
      int length = joy7UserId.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, joy7UserId);
      offset += 2 + length;
      length = joy7Id.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, joy7Id);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      GameScreen.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqJoy7Login");
   }

   private void sendGggLogin() {
      int offset = 0;
      int length = gggUserId.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, gggUserId);
      offset += 2 + length;
      // The second string is sent empty: a zero length and no characters, so two bytes in all.
      length = "".length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, "");
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      GameScreen.sendBuffer[offset + 1] = 1;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 2);
      Tools.debugLog("<MainCanvas>reqGGGLogin");
   }

   /**
    * Unlike the default layout, this one ends at dragMode with no trailing 1.
    */
   private void send553Login() {
      int offset = 0;
      int length = user553Id.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, user553Id);
      offset += 2 + length;
      length = user553Key.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, user553Key);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 1);
      Tools.debugLog("<MainCanvas>req553Login");
   }

   /**
    * pptvName goes first and pptvLoginId second. Like send553Login, it ends at dragMode.
    */
   private void sendPptvLogin() {
      Tools.debugLog("----> PPTV lgId: " + pptvLoginId + ", name: "
            + pptvName);
      int offset = 0;
      int length = pptvName.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, pptvName);
      offset += 2 + length;
      length = pptvLoginId.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, pptvLoginId);
      offset += 2 + length;
      length = clientVersion.length() * 2;
      Tools.writeShort(GameScreen.sendBuffer, offset, length);
      Tools.writeStringBE(GameScreen.sendBuffer, offset + 2, clientVersion);
      offset += 2 + length;
      Tools.writeShort(GameScreen.sendBuffer, offset, buttonStyle);
      Tools.writeShort(GameScreen.sendBuffer, offset + 2, clientChannel);
      offset += 2 + 2;
      GameScreen.sendBuffer[offset] = dragMode;
      connection.dispatch(1, GameScreen.sendBuffer, offset + 1);
      Tools.debugLog("<MainCanvas>req553Login");
   }

   /**
    * Goes over accountConnection rather than the game connection (command 103) and carries only
    * buttonStyle and clientChannel, 4 bytes in all.
    */
   private void sendServerListRequest() {
      Tools.debugLog("<MainCanvas>reqListServer:");
      int i = 0;
      Tools.writeShort(GameScreen.sendBuffer, i, buttonStyle);
      Tools.debugLog(">>>>>>" + (int) GameScreen.sendBuffer[0] + ","
            + (int) GameScreen.sendBuffer[1]);
      i += 2;
      Tools.writeShort(GameScreen.sendBuffer, i, clientChannel);
      accountConnection.dispatch(103, GameScreen.sendBuffer, i + 2);
   }

   /**
    * Posts message 14 to the midlet handler only when bit 0x40000 of eventCode is set.
    */
   private void sendRefreshMessage() {
      if ((eventCode & 0x40000) != 0) {
         Message localMessage = midlet.getHandler().obtainMessage(14);
         midlet.getHandler().sendMessage(localMessage);
      }
   }

   private void sendRefreshMessageAgain() {
      if ((eventCode & 0x40000) != 0) {
         Message localMessage = midlet.getHandler().obtainMessage(14);
         midlet.getHandler().sendMessage(localMessage);
      }
   }
}
