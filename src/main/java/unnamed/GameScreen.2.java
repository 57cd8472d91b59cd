/*
 * Turns incoming server packets into changes to the shared player state and panels, and draws an
 * error screen that offers two choices. Each recv method reads fields from a PacketReader in a
 * fixed order, so the reads must match the server's layout exactly. Parsed data goes into the
 * static playerData or into whichever panel is active: battleHandler when activeIndex is 1,
 * battleScreen2, chatPanel, bagPanel, arenaView or mapView. Replies go out through the static
 * sendBuffer and gameHost. Static fields such as gameState and tickCounter are shared by every
 * instance, and these handlers change them directly.
 */
package unnamed;
import java.lang.reflect.Array;

public class GameScreen
{
  /**
   * Shared screen state: the team handler sets it to 7, and a pet stat update refreshes arenaView
   * only while it is 9.
   */
  public static int gameState;
  /**
   * Set from the menu mode in applySettingUpdate: -1 for mode 0, 30 for mode 1, 10 for mode 2 and
   * 50 for any other mode.
   */
  public static int tickCounter;
  public static MainCanvas gameHost;
  public static PlayerData playerData;
  /**
   * Scratch buffer shared by every outgoing command; each send overwrites its first bytes, so it
   * must be used before the next send.
   */
  public static byte[] sendBuffer;
  static short menuPadding = 2;
  public static int clientVersion = 737;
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
  public int resultCode;
  public int hoverIndex;
  public PathFinder chatWindow;
  public boolean dirty;
  public int[] chestItems;
  public int[][] chestData;
  private Image errorImage;
  /**
   * Index (0 or 1) of the error-panel option drawn with a highlight frame.
   */
  private byte selectedOption;
  private int activeIndex;
  private ChatView chatScreen;
  private SeekController dialog;
  private TeamPanel bagPanel;
  private PlayerInfoPanel chatPanel;
  private PetTable battleScreen2;
  private DialogPanel bagScreen;
  /**
   * Grid cells searched by findNeighborIndex; only the first chatCount entries are looked at.
   */
  private MapCell[] cells;
  private short chatCount;
  private String pendingText;
  public Camera mapView;
  public PetShowPanel arenaView;
  public InputHandler chatPanel2;
  public Image background;
  public Image[] frames;
  /**
   * The two error-panel options, drawn in order; selectedOption indexes this array.
   */
  private String[] optionLabels = new String[] { "发送到系统信箱", "重新登陆" };
  public final int screenId;
  /**
   * Only the first effectCount entries are valid and searched by findEffect.
   */
  private SlotEntry[] effects;
  private byte effectCount;
  public int count;
  /**
   * When false, the per-key level updates for types 57 to 72 are ignored.
   */
  boolean connected;
  private int cellY;
  /**
   * Set to 1 by the skill-table packet and 0 by the role-info packet, telling the caller which of
   * chestData or chestItems was just loaded.
   */
  private int mapType;
  private Inventory battleHandler;
  public boolean active;
  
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
      MainCanvas.drawInnerFrame(g, MainCanvas.offsetX + 18, 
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
      MainCanvas.drawInnerFrame(g, 11, 121, 111, 154);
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
        pc.titleText = reader.readString();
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
   * Linear search returning the first effect that matches both type and sub id, or null when there
   * is none or effectCount is 0.
   */
  private SlotEntry findEffect(int typeId, int subId)
  {
    for (int index = 0; index < this.effectCount; index++) {
      if ((this.effects[index].effectType == typeId) && 
        (this.effects[index].effectSub == subId)) {
        return this.effects[index];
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
        playerData.setSlot(index, item);
      }
    }
    for (int index = 0; index < 4; index++)
    {
      short itemId = reader.readShort();
      if (itemId > 0)
      {
        Item item = new Item(itemId);
        readPlayerRecord(item, reader);
        playerData.setSlot(index + 5, item);
      }
    }
    // Items are refreshed only when the item list already exists.
    if (playerData.itemList != null) {
      playerData.refreshItems();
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
      playerData.missionPursue = (value == 1);
      Tools.debugLog("MissonPursue?" + (value == 1));
      break;
    case 1: 
      playerData.missionId = ((short)value);
      Tools.debugLog("MissonPursue ID:" + value);
      break;
    case 2: 
      playerData.autoMission = (value == 0);
      Tools.debugLog("AutoMissionInteract?:" + (value == 0));
      break;
    case 3: 
      playerData.missionState = value;
      break;
    case 4: 
      // -1 drops both mission arguments; any other value allocates the pair on demand and sets
      // only the first entry, and case 5 does the same for the second.
      if (value == -1)
      {
        playerData.missionArgs = null;
      }
      else
      {
        if (playerData.missionArgs == null) {
          playerData.missionArgs = new int[2];
        }
        playerData.missionArgs[0] = value;
      }
      break;
    case 5: 
      if (value == -1)
      {
        playerData.missionArgs = null;
      }
      else
      {
        if (playerData.missionArgs == null) {
          playerData.missionArgs = new int[2];
        }
        playerData.missionArgs[1] = value;
      }
      break;
    case 6: 
      playerData.missionFlag = (value == 0);
      break;
    case 7: 
    case 8: 
    case 9: 
      // Types 7 to 18 map to missionDone[0..11]; for example type 12 sets index 5. Types 7 to 9
      // count as done on value 2, the rest on value 0.
      playerData.missionDone[(type - 7)] = (value == 2);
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
      playerData.missionDone[(type - 7)] = (value == 0);
      break;
    case 19: 
    case 20: 
    case 25: 
      // Types 19 to 25 map to missionOpen[0..6]: 19, 20 and 25 open on value 1, and 21 to 24 open
      // on value 0.
      playerData.missionOpen[(type - 19)] = (value == 1);
      break;
    case 21: 
    case 22: 
    case 23: 
    case 24: 
      playerData.missionOpen[(type - 19)] = (value == 0);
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
            gameHost.pressedKeys[index]);
          gameHost.setLevel(index, 
            gameHost.pressedKeys[index]);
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
        gameHost.setLevel(type - 57, value);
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
      
      playerData.setBagItem(slot, item);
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
      for (int index = 0; index < this.chatCount; index++) {
        if ((index != cell) && (this.cells[index].row == this.cells[cell]
          .row) && 
          (this.cells[index].col < this.cells[cell].col)) {
          if (neighbor >= 0)
          {
            if (this.cells[index].col > this.cells[neighbor].col) {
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
      for (int index = 0; index < this.chatCount; index++) {
        if ((index != cell) && (this.cells[index].col == this.cells[cell]
          .col) && 
          (this.cells[index].row < this.cells[cell].row)) {
          if (neighbor >= 0)
          {
            if (this.cells[index].row > this.cells[neighbor].row) {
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
      for (int index = 0; index < this.chatCount; index++) {
        if ((index != cell) && (this.cells[index].row == this.cells[cell]
          .row) && 
          (this.cells[index].col > this.cells[cell].col)) {
          if (neighbor >= 0)
          {
            if (this.cells[index].col < this.cells[neighbor].col) {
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
      for (int index = 0; index < this.chatCount; index++) {
        if ((index != cell) && (this.cells[index].col == this.cells[cell]
          .col) && 
          (this.cells[index].row > this.cells[cell].row)) {
          if (neighbor >= 0)
          {
            if (this.cells[index].row < this.cells[neighbor].row) {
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
   * activeIndex is 1, else to chatPanel if the id matches, and any other kind updates a
   * battleScreen2 entry.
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
      else if ((this.chatPanel != null) && (playerId == this.chatPanel.getPlayerId()))
      {
        this.chatPanel.readSlot(reader);
      }
    }
    else if (this.battleScreen2 != null)
    {
      byte slot = reader.readByte();
      // Skips a short that is not used, so the pet record after it starts at the right offset.
      reader.readShort();
      readPet(this.battleScreen2.findEntry(slot), reader);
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
    gameHost.onSubPacket(9, sendBuffer, 2);
  }
  
  /**
   * Renames the item slot with this id; if no slot matches, the name is read and dropped.
   */
  private void recvNameUpdate(PacketReader reader)
  {
    short itemId = reader.readShort();
    String name = reader.readString();
    ItemSlot itemSlot = findItemById(itemId);
    if (itemSlot != null) {
      itemSlot.text = name;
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
    // Routing priority: an open battleScreen2 comes first, then the battle handler, then a
    // chatPanel showing the same player.
    if (this.battleScreen2 != null)
    {
      Pet pet = this.battleScreen2.getEntry(slot);
      if (pet != null)
      {
        readPet(pet, reader);
        pet.loaded = true;
      }
    }
    else if (this.activeIndex == 1)
    {
      if (this.battleHandler != null) {
        this.battleHandler.handleBattleUpdate(reader);
      }
    }
    else if ((this.chatPanel != null) && (playerId == this.chatPanel.getPlayerId())) {
      this.chatPanel.readPet(reader);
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
      playerData.setPet(index, pet);
    }
    playerData.refreshPets();
  }
  
  private void recvPetAttribute(PacketReader reader)
  {
    byte slot = reader.readByte();
    short attrId = reader.readShort();
    // The value is read with the LE variant, so its byte order differs from the readInt fields
    // elsewhere.
    int attrValue = reader.readIntLE();
    Pet pet = playerData.getPet(slot);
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
      playerData.setPet(slot, newPet);
    }
    else if (action == 0)
    {
      slot = reader.readByte();
      playerData.removePet(slot);
      if (this.arenaView != null) {
        this.arenaView.notifyRemoved(slot);
      }
    }
    else if (action == 2)
    {
      slot = reader.readByte();
      pet = playerData.getPet(slot);
      if (pet != null)
      {
        readPet(pet, reader);
        playerData.activatePet(slot);
      }
    }
  }
  
  private void recvUpdatePetParam(PacketReader reader)
  {
    Tools.debugLog("<recvUpdatePetParam:");
    byte slot = reader.readByte();
    byte param = reader.readByte();
    int value = reader.readInt();
    Pet pet = playerData.getPet(slot);
    if (pet != null) {
      // The value is always read, so unknown params consume the same bytes and change nothing;
      // short fields keep only the low 16 bits, so 70000 becomes 4464.
      switch (param)
      {
      case 1: 
        playerData.setPetStat(slot, value);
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
        pet.stats.bonus = ((short)value);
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
      
      playerData.setEntryPair(entryKey, entryValue);
    }
    // One trailing key is always read and cleared, even when the pair count is 0.
    short clearedKey = reader.readShort();
    playerData.clearEntry(clearedKey);
  }
  
  private void recvIconList(PacketReader reader)
  {
    byte cnt = reader.readByte();
    // The 11-entry state array is created once and reset to -1 on every packet before the icons
    // are applied.
    if (playerData.slotStates == null) {
      playerData.slotStates = new short[11];
    }
    for (int index = 0; index < playerData.slotStates.length; index++) {
      playerData.slotStates[index] = -1;
    }
    for (int index = 0; index < cnt; index++)
    {
      short iconId = reader.readShort();
      byte flag = reader.readByte();
      
      // Each listed icon is cleared first and set again only when its flag is 1, so any other flag
      // leaves it cleared.
      playerData.clearFlag(iconId);
      if (flag == 1) {
        playerData.setFlag(iconId);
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
    playerData.names = new String[cnt];
    playerData.values = new int[cnt];
    playerData.labels = new String[cnt];
    for (int index = 0; index < cnt; index++) {
      playerData.values[index] = -1;
    }
    for (int index = 0; index < cnt; index++)
    {
      playerData.names[index] = reader.readString();
      playerData.values[index] = reader.readByte();
      playerData.labels[index] = reader.readString();
    }
    if ((this.chatScreen != null) && (this.chatScreen.panel != null)) {
      this.chatScreen.panel.setCount(cnt);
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
    playerData.loadReady = true;
    this.mapType = 1;
    playerData.loadDone = false;
  }
  
  private void recvRoleInfo(PacketReader reader)
  {
    // Holds a short id and a byte read from the packet, followed by the same pendingText field the
    // skill table uses.
    this.chestItems = new int[2];
    this.chestItems[0] = reader.readShort();
    this.chestItems[1] = reader.readByte();
    this.pendingText = reader.readString();
    
    playerData.loadReady = true;
    this.mapType = 0;
    playerData.loadDone = false;
  }
  
  private void recvTitleUpdate(PacketReader reader)
  {
    byte action = reader.readByte();
    short titleId = reader.readShort();
    if (action == 0)
    {
      playerData.addTitle(titleId);
    }
    else if (action == 1)
    {
      playerData.removeTitle(titleId);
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
      this.mapView.point.px = reader.readByte();
      this.mapView.point.py = reader.readByte();
    }
  }
  
  private void recvStatUpdate(PacketReader reader)
  {
    short entryKey = reader.readShort();
    short entryValue = reader.readShort();
    playerData.setEntryPair(entryKey, entryValue);
  }
  
  private void recvPetSkillReset(PacketReader reader)
  {
    byte slot = reader.readByte();
    // Clears the pet's skills and then applies cnt (skill id, level) pairs.
    byte cnt = reader.readByte();
    Pet pet = playerData.getPet(slot);
    pet.reset();
    for (int index = 0; index < cnt; index++)
    {
      short skillId = reader.readShort();
      byte skillLevel = reader.readByte();
      pet.setSkill(skillId, skillLevel);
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
}
