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
package unnamed;

/**
 * Game client core: map labels and bars, touch joystick checks and outgoing packets.
 */
public class GameEngine
{
    public static int         gameState;
    public static int         tickCounter;
    public static boolean     soundEnabled;
    public static MainCanvas  connection;
    public static PlayerData  player;
    /**
     * Scratch buffer shared by every send method; each call overwrites it from offset 0, so its
     * contents only hold until the next send, and it must be long enough for the longest packet,
     * which is the login credentials.
     */
    public static byte[]      sendBuffer;
    static short              menuCount     = 2;
    public static int         btnSettingX              = 413;
    public static int         clientVersion  = 737;
    public static int         altScreenHeight          = 737;
    public static int         bannerOffset    = 130;
    /**
     * X coordinate of the joystick centre used by all four swipe checks, paired with dragStartY as
     * the Y coordinate.
     */
    static int                barY                     = 129;
    static int                dragStartY               = 347;
    /**
     * Joystick radius in pixels: a drag must start inside it, and the reported knob position is
     * clamped to it.
     */
    static int                dragThreshold            = 60;
    Image                     auxImage;
    public Widget             guideArrow;
    /**
     * Set by the swipe checks to the knob X, clamped to the joystick circle; loginStep receives
     * the matching Y.
     */
    public int                posX;
    public int                loginStep;
    long                      lastNetCheck;
    public boolean            flagM;
    public boolean            visible;
    public boolean            dirty2;
    private Widget            nameTag;
    private Image             barImage;
    private Image             arrowImage2;
    private byte              pendingAction;
    private long              autoPathStartTime;
    private int               activeIndex;
    private BattleScreen      battleScreen;
    private PacketSender      battle;
    private boolean           arcActive2;
    private boolean           inDialog;
    private int               requestIndex;
    private String            nameText;
    private boolean           dialogPending;
    private Popup[]           popups;
    private int               lastSceneId;
    private String            ticker;
    private int               recvTextCount;
    private boolean           arcActive;
    private int               pendingSel;
    private boolean           battleFlag;
    public Camera             mapView;
    public int                frame;
    public boolean            inBattle;
    public InteractHandler    interactHandler;
    public ResourceLoader     fightPanel;
    public PetShowPanel       arenaView;
    public Image              menuItemImage;
    public Image              background;
    public Image              btMenuImage4;
    public Image              barImage2;
    public Image[]            frames;
    public byte[]             slotLabels;
    Image                     hotkeyNameImage;
    /**
     * Holds lines that arrive while ticker is busy, up to recvTexts.length entries, with
     * recvTextCount as the fill level.
     */
    private String[]          recvTexts;
    public int                count;
    public byte               stateFlag;
    /**
     * Three entries written by setMoveTarget: x, y and map id.
     */
    public int[]              moveTarget;
    private int               cellY;
    /**
     * Selects the drawState branch: 1 draws the login screen, 2 the running game and 24 the error
     * panel.
     */
    private int               actionMode;
    private Inventory         battleHandler;
    private boolean           reloadPending;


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
        if (slot.getBadgeCount() > 0) {
          slot.drawCountBadge(g, right_x + 3, 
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
        pPet.type = p.readShort();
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
            pPet.equip = new Item(pPet.equipId);
            readPlayerRecord(pPet.equip, p);

            pPet.equipIconId = pPet.equip.itemLevel;
        }
        else {
            pPet.equip = null;
            pPet.equipIconId = 0;
        }

        // Read skill information
        pPet.skillCount = p.readByte();
        // Always exactly five skill shorts follow, whatever skillCount says.
        for (int nSK = 0; nSK < 5; nSK++) {
            pPet.setSkillLevel(nSK, p.readShort());
        }

        // Read mount
        pPet.mountId = p.readShort();
        for (int si = 0; si < 5; si++) {
            short sb = p.readShort();
            pPet.skillLevels[si] = (short) sb;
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
        // Mount info is looked up from typeId, after all packet bytes have been consumed.
        pPet.setMountInfo(findItemTypeById(pPet.typeId));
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
        this.battleScreen.initOnShow();

        // Mode 2 is the running-game mode in drawState, so the battle view takes over at once; in
        // any other mode reloadPending is set for a later switch.
        if (this.actionMode == 2) {
          this.inBattle = true;
          // When gameState is already 12, only inBattle is set and the screen stack is left as is.
          if (gameState != 12) {
            connection.clearScreens();

            clearReferences();

            // Stores the current scene so the map can be restored after the battle.
            this.lastSceneId = this.mapView.sceneId;
            enterMainState();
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
      if ((touch.state == 0) && (System.currentTimeMillis() - touch.timeStamp > 500L))
      {
        int x1 = touch.x; int y1 = touch.y;
        int x = x1 - barY; int y = y1 - dragStartY;
        int x2 = touch.startX; int y2 = touch.startY;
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
        connection.sendPacket(x,y);
    }

    public void setMoveTarget(int x, int y, int mapId)
    {
        // Clearing visible before storing the target is the only state change besides moveTarget.
        this.visible = false;
        this.moveTarget[0] = x;
        this.moveTarget[1] = y;
        this.moveTarget[2] = mapId;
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
        drawBackground(g, x, y, text, state);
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

      slot.drawCharSlot(g, screenX, screenY);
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
        if ((touch.state == 0) && (System.currentTimeMillis() - touch.timeStamp > 500L))
        {
          int x1 = touch.x; int y1 = touch.y;
          int x = x1 - barY; int y = y1 - dragStartY;
          int x2 = touch.startX; int y2 = touch.startY;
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
          loadResourcesStep();
          drawLoginScreen(g);
          break;
        case 2:
          renderState(g);
          break;
        case 24:
          drawErrorPanel(g);
        }
      } catch (Exception e) {
        // Any exception from a frame is passed to recordError rather than escaping the draw call.
        recordError(e);
      }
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
      if ((touch.state == 0) && (System.currentTimeMillis() - touch.timeStamp > 500L))
      {
        int x1 = touch.x; int y1 = touch.y;
        int x = x1 - barY; int y = y1 - dragStartY;
        int x2 = touch.startX; int y2 = touch.startY;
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
        if (this.interactHandler != null) {
            this.interactHandler.sendMessage(friendId, message);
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
      if ((touch.state == 0) && (System.currentTimeMillis() - touch.timeStamp > 500L))
      {
        int x1 = touch.x; int y1 = touch.y;
        int x = x1 - barY; int y = y1 - dragStartY;
        int x2 = touch.startX; int y2 = touch.startY;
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

    public void sendStringCommand(String text)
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

}
