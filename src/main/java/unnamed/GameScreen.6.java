/*
 * Draws the game's overlay widgets with MIDP Graphics, builds one-line item labels, and decodes
 * the player and pet records from server packets. Widget images (infoImage, arrowImage2, mainMenu)
 * are loaded on first draw and then reused, so draw calls need no setup step. readPlayer replaces
 * the static playerData, fills it field by field in wire order, and then sends a fixed series of
 * requests. sendPacket encodes into the shared static sendBuffer, and readPet and readPlayer
 * signal changes through the static selectedIndex.
 */
package unnamed;

public class GameScreen
{

    public static int tickCounter;
    public static GameConfig gameHost;
    public static PlayerData playerData;
    /**
     * Shared outgoing buffer: sendPacket writes from offset 0 on every call, so a packet must be
     * handed to gameHost before the next one is built.
     */
    public static byte[] sendBuffer;
    /**
     * Set to 1 by readPet when a pet's state bit 0x08 flips or its equipment changes.
     */
    public static int selectedIndex = 0;
    public static int btnTradeX = 194;
    public static int btnRankX = 530;
    public static int btnRightX = 737;
    static short skillTextWidth = 284;
    static short cursorX = 182;
    static short barX = 284;
    static int barY = 129;
    public Widget mainMenu;
    public int[] chestItems;
    public int[][] chestData;
    /**
     * Filled by recordError with the exception text and one line per stack frame.
     */
    private String errorLog;
    public boolean visible;
    private Image barImage;
    private Image arrowImage2;
    private SeekController dialog;
    private boolean inDialog;
    private int requestIndex;
    private String nameText;
    private boolean dialogPending;
    private int lastMapId;
    /**
     * The first text passed to addText; later texts go to recvNames, up to three.
     */
    private String banner;
    private int recvNameCount;
    public Camera mapView;
    public int frame;
    public PetShowPanel arenaView;
    public InputHandler chatPanel2;
    public Image infoImage;
    public Image background;
    public Image[] frames;
    private String[] recvNames;
    public int count;
    private int cellX;
    private int actionMode;
    private boolean hasUiAsset;
    private Inventory battleHandler;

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

		if (GameConfig.layoutMode == 0)
		{
			int lx = x - 10;
			int ly = y + 16;
			this.mainMenu.draw(g, lx, ly, 0);

			int tx = lx - 30 - this.arrowImage2.getWidth();
			int ty = ly - 26;
			Tools.drawImageAt(g, this.arrowImage2, tx, ty);

			Tools.drawPlainText(g, text, tx + 4, ty + 2, this.arrowImage2.getWidth() - 2, 0, Tools.rowHeight);
		}
		else if (GameConfig.layoutMode == 1)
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

		g.fillRect(x, y, 16, pieceH);
		g.drawImage(this.infoImage, x, y, 20);

		// Enough tiles to cover the span between the caps; e.g. width 200 gives (168 / 70) + 1 = 3
		// tiles, 210 px from x + 16, and the right cap is drawn after them so it covers any
		// overrun.
		int regions = ((width - 32) / 70) + 1;

		int startX = x + 16;
		g.fillRect(x, y, width, pieceH);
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
		g.fillRect(0, 0, ItemData.frameWidth, ItemData.frameHeight);
	}

	/**
	 * Converts tile coordinates to screen pixels with 32 px tiles relative to the camera; e.g.
	 * tileX 10 with camera tile 8 gives x1 = 2 * 32 + 16 = 80, and tileY 5 with camera tile 3
	 * gives y1 = 3 * 32 - 2 = 94.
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
		if (isWithinRadius(playerData.tileX, playerData.tileY, obj.tileX, obj.tileY))
		{
			obj.draw(g, px - this.mapView.getOffsetX(), py);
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

		if (item == null || item.itemData == null)
		{
			return;
		}

		// An item whose data is not loaded draws nothing; an unavailable one shows only its name
		// in the current colour.
		if (item.itemData != null && !item.itemData.isLoaded())
		{
			Tools.debugLog("ge draw simple not ok !!!");
			return;
		}
		else if (!item.isAvailable())
		{
			g.drawString(item.itemData.name, x, y, 20);
			return;
		}

		// Black is set first so getPrefix below can change it, and the colour it leaves is read
		// back with getColor.
		g.setColor(0);
		tip = item.itemData.name;

		// Types below 10 get an optional "+level" and the prefix; types 10 to 12 get the prefix
		// and, for ids 463 and 464, the owner's name in front.
		if (item.itemData.type < 10)
		{
			String prefix = item.getPrefix(g);
			tipColor = g.getColor();
			if (item.enhanceLevel > 0)
			{
				tip = "+" + (int)item.enhanceLevel + prefix + item.itemData.name;
			}
			else
			{
				tip = prefix + item.itemData.name;
			}

			if (item.fairy != null)
			{
				tip += "(仙)";
			}
		}
		else if (item.itemData.type < 13)
		{
			String prefix = item.getPrefix(g);
			tip = prefix + tip;
			if (item.fairy != null)
			{
				tip += "(仙)";
			}
			tipColor = g.getColor();

			if ((item.itemData.id == 463 || item.itemData.id == 464) && item.ownerName != null && item.ownerName.length() != 0)
			{
				tip = item.ownerName + "的" + tip;
			}
		}
		else if (item.itemData.type == 13)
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
					tip = item.itemData.name + " " + ItemData.attrNames[item.attrs[0].id - 1] + "+" + item.attrs[0].value;

					if (ItemData.isWeapon(item.attrs[0].id))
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
					tip = item.itemData.name + " " + ItemData.attrNames[item.attrs[0].id - 1] + "+" + item.attrs[0].value;
					if (ItemData.isPercent(item.attrs[0].id))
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
				tip = item.itemData.name;
				if (item.attrs != null)
				{
					tip += " " + item.attrs[0].id + "格 有效期" + item.attrs[0].value + "天";
				}
			}
		}
		else if (item.itemData.type == 15)
		{
			if (item.itemId == 1101 || item.itemId == 1102 || item.itemId == 1103)
			{
				tip += " 剩余使用次数:" + item.value;
			}
		}
		else if (item.itemData.type == 14 || item.itemData.type == 16)
		{
			// Percent bits win over flat bits, and the mana text replaces the health text when
			// both are set; e.g. flags 0x5 show only the mana percent. tipColor stays 0 for these
			// types.
			if ((item.bonusFlags & 0x1) == 0x1)
			{
				tip = item.itemData.name + " 气血+" + item.hpBonus + "%";
			}
			else if ((item.bonusFlags & 0x0002) == 0x0002)
			{
				tip = item.itemData.name + " 气血+" + item.hpBonus;
			}
			if ((item.bonusFlags & 0x0004) == 0x0004)
			{
				tip = item.itemData.name + " 法力+" + item.mpBonus + "%";
			}
			else if ((item.bonusFlags & 0x0008) == 0x0008)
			{
				tip = item.itemData.name + " 法力+" + item.mpBonus;
			}
		}
		else if (item.itemData.type == 17)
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
		else if (item.itemData.type == 19)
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
		if (GameConfig.layoutMode == 0)
		{
			g.drawRegion(this.barImage, 0, 96, 40, 32, 0, x, y, 20);
			g.drawRegion(this.barImage, 131 - (width - 40), 96, width - 40, 32, 0, x + 40, y, 20);
			// Multiplying before dividing keeps precision; e.g. width 100, cur 50, max 200 gives
			// 98 * 50 / 200 = 24 px of fill.
			int fill = (width - 2) * cur / max;
			g.drawRegion(this.barImage, 0, 0, fill, 32, 0, x, y, 20);
		}
		else if (GameConfig.layoutMode == 1)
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

		pet.hpMax = reader.readInt();
		pet.atk = reader.readInt();
		pet.def = reader.readInt();
		pet.mag = reader.readInt();
		pet.spd = reader.readInt();
		pet.hit = reader.readInt();
		pet.dodge = reader.readInt();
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
			pet.equipItem = new Item(pet.equipId);
			readPlayerRecord(pet.equipItem, reader);
			pet.equipLevel = pet.equipItem.rank;
		}
		else
		{
			pet.equipItem = null;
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
			pet.skills[i] = (short)skillId;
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
		playerData = new PlayerData(this, playerId, playerName);

		playerData.setJob(reader.readByte());
		byte sex = reader.readByte();
		if (sex == 0)
		{
			playerData.female = false;
		}
		else
		{
			playerData.female = true;
		}

		playerData.setFaction(reader.readByte());

		short hairId = reader.readShort();
		byte equipFrame = reader.readByte();
		byte ornamentId = reader.readByte();

		playerData.setHair(hairId);
		playerData.setEquipLook(equipFrame, ornamentId, 8);

		byte vipLevel = reader.readByte();
		playerData.setVipLevel(vipLevel);

		int coins = reader.readInt();
		playerData.setGold(coins);

		for (int i = 0; i < 5; ++i)
		{
			short value = reader.readShort();
			playerData.setAttr(i + 1, value);
		}

		short basePoints = reader.readShort();
		playerData.setBase(basePoints);

		for (int i = 0; i < 5; ++i)
		{
			short value = reader.readShort();
			playerData.setSub(i + 1, value);
		}

		short luckValue = reader.readShort();
		playerData.setLuck(luckValue);

		int charm = reader.readInt();
		playerData.setCharm(charm);

		int wisdom = reader.readInt();
		playerData.setWisdom(wisdom);

		int strength = reader.readInt();
		playerData.setStrength(strength);

		int agility = reader.readInt();
		playerData.setAgility(agility);

		short level = reader.readShort();
		playerData.setLife(level);

		int vitality = reader.readInt();
		playerData.setMagic(vitality);

		int energy = reader.readInt();
		playerData.setSpirit(energy);

		short hpValue = reader.readShort();
		playerData.setRank(hpValue);

		int hpCurrent = reader.readInt();
		playerData.setMoney(hpCurrent);

		short mpValue = reader.readShort();
		playerData.setTitle(mpValue);

		short mpCurrent = reader.readShort();
		playerData.setFlags(mpCurrent);

		for (int i = 0; i < 6; ++i)
		{
			int skillValue = reader.readUnsignedShort();
			playerData.setSkillLevel(i, skillValue);
		}

		int skillPoints = reader.readInt();
		playerData.setSkillPoints(skillPoints);

		int partyFlags = reader.readInt();
		playerData.setHonor(partyFlags);

		int flagValue = reader.readInt();
		playerData.setFame(flagValue);

		int statusFlags = reader.readInt();
		playerData.setKarma(statusFlags);

		playerData.setMapFlag(reader.readByte());

		short posX = reader.readShort();
		playerData.setPosX(posX);

		short equipSlots = reader.readShort();
		playerData.setPosY(equipSlots);

		int storeValue = reader.readInt();
		this.battleHandler.setValue(storeValue);

		if (reader.readByte() == 1)
		{
			playerData.setMarked(true);
		}

		byte pendingFlags = reader.readByte();
		playerData.setStatus(reader.readByte());
		// Three bytes between the status and the buff fields are skipped.
		reader.skip(3);

		// the server sends end times in seconds; keep the time left
		playerData.buffFlag1 = reader.readByte();
		int buffEnd1 = reader.readInt();
		// E.g. an end time of 1000 s read at 900 s leaves 100, so timer 1 starts; a value of zero
		// or less adds no timer.
		playerData.buffTime1 = buffEnd1 - (int)(System.currentTimeMillis() / 1000L);
		playerData.buffFlag2 = reader.readByte();
		int buffEnd2 = reader.readInt();
		playerData.buffTime2 = buffEnd2 - (int)(System.currentTimeMillis() / 1000L);
		playerData.buffFlag3 = reader.readByte();
		int buffEnd3 = reader.readInt();
		playerData.buffTime3 = buffEnd3 - (int)(System.currentTimeMillis() / 1000L);

		// Flags read before the status byte are applied only after the buff times are known.
		playerData.applyFlags(pendingFlags);

		if (playerData.buffTime1 > 0)
		{
			playerData.addTimer(1, (long)playerData.buffTime1);
		}
		if (playerData.buffTime2 > 0)
		{
			playerData.addTimer(2, (long)playerData.buffTime2);
		}
		if (playerData.buffTime3 > 0)
		{
			playerData.addTimer(3, (long)playerData.buffTime3);
		}

		int guildId = reader.readInt();
		playerData.setGuild(guildId);

		String guildName = reader.readString();
		playerData.setTitleText(guildName);

		byte onlineFlag = reader.readByte();
		playerData.teamFlag = onlineFlag;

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
		sendLogout();
		sendBuyRequest();
		sendCommand47();
		this.hasUiAsset = true;
		this.frame = 0;

		chatPanel2 = new InputHandler(this);

		gameHost.accountSession.setPlayerId(playerId);

		// Players at level 15 or below also get command 21 with value 1.
		if (playerData.level <= 15)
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
				this.recvNames[this.recvNameCount] = text;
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

		gameHost.onSubPacket(0x80, sendBuffer, pos + msgLen);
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
}
