/*
 * Runs seven crafting screens over the player's backpack, chosen by the type given to the
 * constructor: update() and draw(g) each dispatch on type to a matching pair of methods. All
 * screens share slotItems and slotCounts (backpack positions and stack sizes, -1 for an empty
 * slot), selectedSlot, a state value whose meaning differs per screen, the BackPackWidget picker
 * and the message flag. Input moves the selection, opens the picker to fill a slot, or sends a
 * request through the board, and the on*Result handlers show the server's reply. Types 4, 6 and 7
 * start in a state that reads attrMenu, so setEquipment must run before their first update.
 */
package unnamed;

// 装备强化、打造与宝石操作面板组件
class CraftPanel implements UiComponent {
    // 装备格子配置
	// 炼化格子起始位置
	static int slotX = 24;
	// 炼化格子起始Y位置
	static int slotY = 188;
	// 格子垂直间距
	static int slotSpacing = 75;
	// 信息文本起始坐标
	static int textX = 19, textY = 78, textWidth = 548;
	// 信息区域Y偏移
	static int panelOffsetY = 26;

	// 当前强化操作的成功率
	private byte successRate;
	// 强化前的属性值
	private short levelBefore;
	// 强化后的属性值
	private short levelAfter;
	// 当前选中的格子索引
	private int selectedSlot;
	// 宠铠镶嵌时选中的孔位
	private int pendingIndex;
	// 子弹窗组件
	private BackPackWidget picker;
	// 是否有消息在显示
	private boolean messagePending;
	// 是否已显示过道具使用提示
	private boolean hintShown;
	// 所属界面
	private GameEngine board;
	// 是否正在为第一个格子重新选择装备
	boolean pendingReplace = false;
	// 功能面板类型
	private byte type;
	// 各格子中物品的背包位置
    private byte[] slotItems;
	// 各格子中的物品数量
    private byte[] slotCounts;
	// 面板操作状态
	private int state;

    /**
     * Menu of the equipment's attributes (types 4 and 6) or holes (type 7). Only openAttributeMenu
     * builds it. It is created once and then reused, and it is read by the state-0 branches of
     * updateHolyEquip, updateHolyCrystal and updateInlay and by the menu draw helpers.
     */
    private DialogPanel attrMenu;
	/**
	 * Chosen attribute row. Indexes below attrCount address attributes, and higher ones address
	 * bonusAttrs[index - attrCount]. The initial -1 hides the attribute line in the draw methods.
	 * Picking a different equipment resets it to 0.
	 */
	private int selectedAttr;

	// 显示消息对话框
	private void showMessage(String text) {
        DialogPanel.getInstance().showMessage(text);
		// While this is set, the update methods pass input only to the dialog until a choice of
		// kind 1 or 2 dismisses it, and the draw methods paint the dialog on top.
		messagePending = true;
	}

	// 绘制当前显示的对话框
	private void showDialog(Graphics g) {
        DialogPanel.getInstance().draw(g);
	}

	// 构造炼化面板，type指定操作类型
	public CraftPanel(GameEngine board, int type) {
		this.board = board;
		this.type = (byte) type;
		// Four entries, though the screens use at most three. -1 marks an empty slot, which is why
		// the draw loops test for >= 0 before calling findItem.
		this.slotItems = new byte[4];
		this.slotCounts = new byte[4];
		for (int slot = 0; slot < 4; slot++) {
			this.slotItems[slot] = -1;
		}
		this.state = 0;
		selectedAttr = -1;
		// The geometry fields are static, so building any panel rewrites the layout that every
		// instance draws with. Layout 0 in landscape shifts the base values by the canvas offsets,
		// layout 1 uses smaller values, and any other mode keeps whatever was set before.
		if (MainCanvas.layoutMode == 0) {
			if (MainCanvas.isLandscape) {
				CraftPanel.slotX = MainCanvas.offsetX + 24;
				CraftPanel.slotY = MainCanvas.offsetY + 188;
				CraftPanel.slotSpacing = 75;
				CraftPanel.textX = MainCanvas.offsetX + 19;
				CraftPanel.textY = MainCanvas.offsetY + 78;
				CraftPanel.textWidth = 548;
				CraftPanel.panelOffsetY = 26;
			} else {
				CraftPanel.slotX = 24;
				CraftPanel.slotY = 188;
				CraftPanel.slotSpacing = 75;
				CraftPanel.textX = 19;
				CraftPanel.textY = 78;
				CraftPanel.textWidth = 548;
				CraftPanel.panelOffsetY = 26;
			}
		} else if (MainCanvas.layoutMode == 1) {
			CraftPanel.slotX = 16;
			CraftPanel.slotY = 128;
			CraftPanel.slotSpacing = 49;
			CraftPanel.textX = 12;
			CraftPanel.textY = 56;
			CraftPanel.textWidth = 328;
			CraftPanel.panelOffsetY = 20;
		}
	}

	// 更新装备强化面板交互
	private boolean updateEnhance() {
		// State 0 handles input on the three slots and state 1 hands frames to the picker. Returns
		// true only after a press in the square hit area, or after flag 262144 with no slot
		// tapped. Every other path returns false.
		boolean result = false;
		if (this.state == 0) {
			if (this.board.getGotoState() != -1) {
				this.board.setPendingFlag(-1);
			}
			if (this.messagePending) {
				Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
				if ((choice.kind == 2 || choice.kind == 1) && this.messagePending) {
					this.messagePending = false;
				}
			} else if (this.hintShown && Tools.isPremium()) {
				this.hintShown = false;
				if (GameEngine.getPlayer().flags[10]) {
					GameEngine.getPlayer().flags[10] = false;
					this.board.sendByteInt((byte) 17, 1);
				}
			} else {
				// Side of the square hit area at (Tools.rightX, Tools.rightW): 55 in layout 0 and
				// 35 in layout 1. In any other layout it is 0, so no press can land in it.
				int hitSize;
				if (MainCanvas.layoutMode == 0) {
					hitSize = 55;
				} else if (MainCanvas.layoutMode == 1) {
					hitSize = 35;
				} else {
					hitSize = 0;
				}
				if (!this.board.isInRange(Tools.rightX, Tools.rightW, hitSize, hitSize, false)) {
					// Tapping a slot selects it. Tapping the slot that is already selected sets
					// sameSlot, which below counts like flag 65536 and opens the picker for that
					// slot.
					int sameSlot = 0;
					for (int idx = 0; idx < 3; idx++) {
						if (this.board.isInRange(CraftPanel.slotX,
								CraftPanel.slotY + CraftPanel.slotSpacing * idx, SlotFrame.width, SlotFrame.height, false)) {
							if (this.selectedSlot != idx) {
								this.selectedSlot = idx;
							} else {
								sameSlot = 1;
							}
						}
					}
					// Flags 4096 and 32768 step the selection back or forward, clamped to 0..2,
					// and end the frame's handling.
					if (this.board.hasFlag(4096)) {
						if (this.selectedSlot > 0) {
							this.selectedSlot--;
						}
						return result;
					}
					if (this.board.hasFlag(32768)) {
						if (this.selectedSlot < 2) {
							this.selectedSlot++;
						}
						return result;
					}
					// Flag 131072 submits. Slot 1 must hold a gem that findItem still finds and
					// that is not locked. Slot 0, slot 1, slot 2 and the slot-2 count go out in
					// one command, and setRequest shows a waiting text that onEnhanceResult pairs
					// with cancelWait.
					if (this.board.hasFlag(131072)) {
						if (GameEngine.getPlayer().findItem(this.slotItems[1]) != null) {
							if (GameEngine.getPlayer().findItem(this.slotItems[1]).locked) {
								this.showMessage("强化宝石已加锁！");
								return result;
							}
							this.board.sendQuadCommand(this.slotItems[0], this.slotItems[1], this.slotItems[2], this.slotCounts[2]);
							this.board.setRequest("正在强化...", true);
							return result;
						}
						this.showMessage("强化宝石已用完，请添加或到商城购买！");
						return result;
					}
					// With neither a repeat tap nor flag 65536, no picker opens. In that case flag
					// 262144 makes the method return true.
					if (sameSlot == 0 && !this.board.hasFlag(65536)) {
						if (this.board.hasFlag(262144)) {
							result = true;
						}
						return result;
					}
					// Each slot opens the picker with its own filter and moves to state 1. Slot 1
					// reopens the picker only when its gem can no longer be found, so a gem that
					// is still present can't be swapped here. Slot 2 uses the same filter code 611
					// that the labels treat as a levelled item.
					if (this.selectedSlot == 0) {
						this.picker = new BackPackWidget(this.board, 1);
						this.picker.setFilter(10, 0);
						this.state = 1;
						return result;
					}
					if (this.selectedSlot == 1) {
						if (GameEngine.getPlayer().findItem(this.slotItems[1]) == null) {
							this.picker = new BackPackWidget(this.board, 1);
							this.picker.setFilter(610, 2);
							this.state = 1;
						}
						return result;
					}
					if (this.selectedSlot == 2) {
						this.picker = new BackPackWidget(this.board, 1);
						this.picker.setFilter(611, 1);
						this.state = 1;
					}
					return result;
				}
				// Reached only when the press lies inside the square hit area. The first slot's
				// backpack position is split into row and column at 18 per row. For example, 40
				// gives (2, 4), and an empty slot (-1) gives (0, -1) under Java's integer
				// division.
				this.board.resetUi();
				this.board.requestData(2);
				byte cell = this.slotItems[0];
				this.board.setCell(cell / 18, cell % 18);
				this.board.setPendingFlag(1);
				result = true;
			}
		} else if (this.state == 1 && this.picker.update()) {
			int itemId = this.picker.getResult();
			if (itemId >= 0 && GameEngine.getPlayer().findItem(itemId) != null) {
				this.slotItems[this.selectedSlot] = (byte) itemId;
				this.slotCounts[this.selectedSlot] = (byte) this.picker.getLastStatus();
				// Only this screen reports every accepted pick through applyResult, which sends
				// the whole slot set to the board.
				this.applyResult();
			}
			this.state = 0;
		}
		return result;
	}

	/**
	 * Builds the menu only for types 4, 6 and 7, and slot 0 must hold an item findItem finds. The
	 * options array keeps null entries and only fixes the row count: attrCount plus the bonusAttrs
	 * length, so 3 and 2 give 5 rows. This panel is passed along as well.
	 */
	private void openAttributeMenu(int type) {
		int extra = 0;
		if (type == 6 || type == 4 || type == 7) {
			Item item = GameEngine.getPlayer().findItem(this.slotItems[0]);
			byte count = item.attrCount;
			String[] options = new String[(item.bonusAttrs != null ? item.bonusAttrs.length : extra) + count];
			if (this.attrMenu == null) {
				this.attrMenu = new DialogPanel();
			}
			this.attrMenu.showOptions("选择属性", options, null, this);
		}
	}

	// 绘制装备强化面板界面
	private void drawEnhance(Graphics g) {
		// Draws in layer order: description, info box with the level change and success rate, the
		// three slots, the picker in state 1, and the message last so it stays on top.
		MainCanvas.drawDialogBox(g, "装备强化", "强化", "返回");
		PlayerData player = GameEngine.getPlayer();
		this.drawFrame(g);
		g.setColor(0);
		int nextY = Tools.drawPlainText(g, "强化成功后，等级提升强度提高，失败等级降低。成功概率与炼化石品质和数量有关。", CraftPanel.textX, CraftPanel.textY,
                CraftPanel.textWidth, 0, Tools.rowSize);
		int tx = CraftPanel.textX, ty = CraftPanel.textY;
		MainCanvas.drawGridLines(g, 14923881, nextY, tx, CraftPanel.panelOffsetY + ty, CraftPanel.textWidth, Tools.rowSize);
		short sx = Tools.buttonW, sy = Tools.buttonX;
		this.board.drawInfoBox(g, sx, sy, "强化数值", 20);
		this.board.drawSkillSlotAlt(g, 21, Tools.rightX, Tools.rightW);
		int row1 = sy + Tools.rowSize + Tools.offsetX;
		g.setColor(0);
		int row2 = row1 + Tools.rowSize;
		// levelBefore and levelAfter come from readFromPacket. The label reads 伤害 for item kinds
		// below 6 and 防御 otherwise, followed by a pair such as 120->135.
		if (this.slotItems[0] >= 0) {
			Item item = player.findItem(this.slotItems[0]);
			if (item != null) {
				String label;
				if (item.kind < 6) {
					label = "伤害";
				} else {
					label = "防御";
				}
				g.drawString(label, sx, row2, 20);
				int labelWidth = Tools.stringWidth(label);
				g.setColor(3329330);
				g.drawString(new StringBuilder(String.valueOf(Integer.toString(this.levelBefore))).append("->")
						.append(Integer.toString(this.levelAfter)).toString(), labelWidth + sx, row2, 20);
			}
		}
		int row3 = row2 + Tools.rowSize;
		g.setColor(0);
		g.drawString("成功率:", sx, row3, 20);
		int labelWidth2 = Tools.stringWidth("成功率:");
		g.setColor(3329330);
		// A rate of 35 shows as 35%. Until a packet arrives the rate is 0, which also keeps the
		// low-rate hint below from firing.
		g.drawString(new StringBuilder(String.valueOf(this.successRate)).append("%").toString(), labelWidth2 + sx, row3, 20);
		int row4 = row3 + Tools.rowSize;
		g.setColor(0);
		int cellX = CraftPanel.slotX;
		int cellY = CraftPanel.slotY;
		for (int idx = 0; idx < 3; idx++) {
			SlotFrame.draw(g, cellX, cellY);
			if (idx == this.selectedSlot) {
				SlotFrame.drawSelected(g, cellX, cellY);
			}
			Item item;
			if (this.slotItems[idx] >= 0) {
				item = player.findItem(this.slotItems[idx]);
			} else {
				item = null;
			}
			if (item != null) {
				// The template and icon are loaded on first draw and cached on the item, so later
				// frames skip the lookup. An image that loads as null is tried again every frame.
				if (item.icon == null) {
					if (item.template == null) {
						item.template = ItemManager.getInstance().getItem(item.getGoodsId());
					}
					item.icon = ImageLoader.getInstance().loadImage(item.template.value);
				}
				if (item.icon != null) {
					g.drawImage(item.icon, SlotFrame.iconOffsetX + cellX, SlotFrame.iconOffsetY + cellY, 20);
				}
				// Stacks above 1 get a count at the slot's lower right. 18 px are reserved for two
				// digits and 12 for one, so a count of 12 starts 18 px left of the right edge. The
				// y offset also uses SlotFrame.width.
				if (this.slotCounts[idx] > 1) {
					int countW = this.slotCounts[idx] > 9 ? 18 : 12;
					GameEngine.drawSmallNumber(g, 0, SlotFrame.width + cellX - countW,
							SlotFrame.width + cellY - 12, this.slotCounts[idx]);
				}
				String label;
				// Template types above 9, except 22, show the name, with a level prefix for item
				// id 611 (for example 3级 followed by the name). Types 9 and below, and type 22,
				// show +value followed by the name.
				if (item.template.type > 9 && item.template.type != 22) {
					if (item.itemId == 611) {
						label = new StringBuilder(String.valueOf(item.level)).append("级").append(item.template.name)
								.toString();
					} else {
						label = item.template.name;
					}
				} else {
					label = new StringBuilder("+").append(item.value).append(item.template.name)
							.toString();
				}
				g.setColor(0);
				g.drawString(label, cellX + 72, cellY + 21, 20);
			} else {
				g.setColor(11184810);
				if (idx == 1) {
					g.drawString("添加强化宝石", cellX + 72, cellY + 21, 20);
				} else if (idx == 2) {
					g.drawString("添加炼化石", cellX + 72, cellY + 21, 20);
				}
			}
			cellY += CraftPanel.slotSpacing;
		}
		if (this.state == 1) {
			this.picker.draw(g);
		}
		// Logged only for a known rate of 1..50, only while hintShown is clear and only while
		// player flag 10 is on. updateEnhance later clears both on a premium check.
		if (this.successRate != 0 && this.successRate <= 50 && !this.hintShown && GameEngine.getPlayer().flags[10]) {
			this.hintShown = true;
			Tools.logToSink("您当前的强化成功率较低，使用[c1]炼化石[c0]能够提升成功几率");
		}
		if (this.messagePending) {
			this.showDialog(g);
		}
	}

	// 类型2没有交互
	private boolean updateIdle() {
		boolean r = false;
		return r;
	}

	private void drawIdle(Graphics g) {
	}

	// 更新制作绿装交互
	private boolean updateGreenCrystal() {
		// Same two-state flow as updateEnhance, with two slots: equipment and green crystal.
		// Unlike that method, submitting sends only the two positions with no waiting text, and an
		// accepted pick is stored without calling applyResult.
		boolean result = false;
		if (this.state == 0) {
			if (this.messagePending) {
				Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
				if (choice.kind == 2 || choice.kind == 1) {
					this.messagePending = false;
				}
			} else {
				int hitSize;
				if (MainCanvas.layoutMode == 0) {
					hitSize = 55;
				} else if (MainCanvas.layoutMode == 1) {
					hitSize = 35;
				} else {
					hitSize = 0;
				}
				if (!this.board.isInRange(Tools.rightX, Tools.rightW, hitSize, hitSize, false)) {
					int sameSlot = 0;
					for (int idx = 0; idx < 2; idx++) {
						if (this.board.isInRange(CraftPanel.slotX,
								CraftPanel.slotY + CraftPanel.slotSpacing * idx, SlotFrame.width, SlotFrame.height, false)) {
							if (this.selectedSlot != idx) {
								this.selectedSlot = idx;
							} else {
								sameSlot = 1;
							}
						}
					}
					if (this.board.hasFlag(4096)) {
						if (this.selectedSlot > 0) {
							this.selectedSlot--;
						}
						return result;
					}
					if (this.board.hasFlag(32768)) {
						// Forward stepping stops at slot 1, since this screen has only two slots.
						if (this.selectedSlot < 1) {
							this.selectedSlot++;
						}
						return result;
					}
					if (this.board.hasFlag(131072)) {
						if (GameEngine.getPlayer().findItem(this.slotItems[1]) != null) {
							if (GameEngine.getPlayer().findItem(this.slotItems[1]).locked) {
								this.showMessage("绿水晶已加锁！");
								return result;
							}
							this.board.sendPair(this.slotItems[0], this.slotItems[1]);
							return result;
						}
						this.showMessage("绿水晶已用完，请添加或进入商城购买。");
						return result;
					}
					if (sameSlot == 0 && !this.board.hasFlag(65536)) {
						if (this.board.hasFlag(262144)) {
							result = true;
						}
						return result;
					}
					if (this.selectedSlot == 0) {
						this.picker = new BackPackWidget(this.board, 1);
						this.picker.setFilter(10, 4);
						this.state = 1;
						return result;
					}
					// The crystal slot opens the picker only while its item can't be found, so a
					// crystal that is still present isn't replaced from here.
					if (this.selectedSlot == 1 && GameEngine.getPlayer().findItem(this.slotItems[1]) == null) {
						this.picker = new BackPackWidget(this.board, 1);
						this.picker.setFilter(622, 3);
						this.state = 1;
					}
					return result;
				}
				// Leaving works as in updateEnhance, but sets pending flag 4.
				this.board.resetUi();
				this.board.requestData(2);
				byte cell = this.slotItems[0];
				this.board.setCell(cell / 18, cell % 18);
				this.board.setPendingFlag(4);
				result = true;
			}
		} else if (this.state == 1 && this.picker.update()) {
			int itemId = this.picker.getResult();
			if (itemId >= 0 && GameEngine.getPlayer().findItem(itemId) != null) {
				this.slotItems[this.selectedSlot] = (byte) itemId;
				this.slotCounts[this.selectedSlot] = (byte) this.picker.getLastStatus();
			}
			this.state = 0;
		}
		return result;
	}

	// 绘制制作绿装面板
	private void drawGreenCraft(Graphics g) {
		MainCanvas.drawDialogBox(g, "制作绿装", "制作", "返回");
		this.drawFrame(g);
		PlayerData player = GameEngine.getPlayer();
		// Read without a null check: item.hasAttrs() below requires slot 0 to hold an item that
		// findItem finds.
		Item item = player.findItem(this.slotItems[0]);
		g.setColor(0);
		int nextY = Tools.drawPlainText(g, "消耗绿水晶，为蓝装附加1~3条绿属性或改变绿属性。", CraftPanel.textX, CraftPanel.textY,
                CraftPanel.textWidth, 0, Tools.rowSize);
		int tx = CraftPanel.textX, ty = CraftPanel.textY;
		MainCanvas.drawGridLines(g, 14923881, nextY, tx, CraftPanel.panelOffsetY + ty, CraftPanel.textWidth, Tools.rowSize);
		short sx = Tools.buttonW, sy = Tools.buttonX;
		this.board.drawInfoBox(g, sx, sy, "绿色属性", 20);
		int row1 = sy + Tools.rowSize;
		this.board.drawSkillSlotAlt(g, 21, Tools.rightX, Tools.rightW);
		int row2 = Tools.offsetX + row1;
		g.setColor(0);
		// Only attributes that ItemData.isBasicAttribute accepts are listed, one row each, so
		// skipped attributes leave no gap.
		if (item.hasAttrs()) {
			for (int idx = 0; idx < item.attrCount; idx++) {
				if (ItemData.isBasicAttribute(item.attributes[idx].type)) {
					g.setColor(0, 192, 18);
					g.drawString(new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[idx].type - 1]))
							.append(":").append(item.attributes[idx].value).toString(), sx, row2, 20);
					row2 += Tools.rowSize;
				}
			}
		}
		int cellX = CraftPanel.slotX;
		int cellY = CraftPanel.slotY;
		for (int idx = 0; idx < 2; idx++) {
			SlotFrame.draw(g, cellX, cellY);
			if (idx == this.selectedSlot) {
				SlotFrame.drawSelected(g, cellX, cellY);
			}
			Item item2 = null;
			if (this.slotItems[idx] >= 0) {
				item2 = player.findItem(this.slotItems[idx]);
			}
			if (item2 != null) {
				if (item2.icon == null) {
					if (item2.template == null) {
						item2.template = ItemManager.getInstance().getItem(item2.getGoodsId());
					}
					item2.icon = ImageLoader.getInstance().loadImage(item2.template.value);
				}
				if (item2.icon != null) {
					g.drawImage(item2.icon, SlotFrame.iconOffsetX + cellX, SlotFrame.iconOffsetY + cellY, 20);
				}
				// Here the count is drawn at SlotFrame.countOffsetX near the slot's top, not at
				// the lower right as on the other screens.
				if (this.slotCounts[idx] > 1) {
					GameEngine.drawSmallNumber(g, 0, SlotFrame.countOffsetX + cellX, cellY + 1,
							this.slotCounts[idx]);
				}
				String label;
				if (item2.template.type > 9 && item2.template.type != 22) {
					if (item2.itemId == 611) {
						label = new StringBuilder(String.valueOf(item2.level)).append("级").append(item2.template.name)
								.toString();
					} else {
						label = item2.template.name;
					}
				} else {
					label = new StringBuilder("+").append(item2.value).append(item2.template.name)
							.toString();
				}
				g.setColor(0);
				g.drawString(label, cellX + 72, cellY + 21, 20);
			} else {
				g.setColor(11184810);
				if (idx == 1) {
					g.drawString("添加绿水晶", cellX + 72, cellY + 21, 20);
				}
			}
			cellY += CraftPanel.slotSpacing;
		}
		if (this.state == 1) {
			this.picker.draw(g);
		}
		if (this.messagePending) {
			this.showDialog(g);
		}
	}

	// 更新装备升华交互
	private boolean updateHolyEquip() {
		// Three states: 0 picks an attribute in attrMenu, 1 handles slot input, and 2 waits on the
		// picker. result starts true and is returned only from the menu's kind-1 choice, the
		// square hit area and flag 262144. Every other path ends with false.
		boolean result = true;
		if (this.state == 0) {
			Choice choice = attrMenu.handleEvent(MainCanvas.getInstance().eventCode);
			// Choice kind 2 stores the row index as selectedAttr and moves on to slot input. Kind
			// 1 returns true.
			if (choice.kind == 2) {
				this.selectedAttr = choice.index;
				this.state = 1;
			} else if (choice.kind == 1) {
				return result;
			}
		} else {
			if (this.state == 1) {
				if (this.messagePending) {
					Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
					if (choice.kind == 2 || choice.kind == 1) {
						this.messagePending = false;
					}
					return false;
				}
				int hitSize;
				if (MainCanvas.layoutMode == 0) {
					hitSize = 55;
				} else if (MainCanvas.layoutMode == 1) {
					hitSize = 35;
				} else {
					hitSize = 0;
				}
				// A press in the square hit area sends the chosen attribute with sendRequest and
				// sets pending flag 2 before returning true.
				if (this.board.isInRange(Tools.rightX, Tools.rightW, hitSize, hitSize, false)) {
					this.board.resetUi();
					this.board.requestData(2);
					byte cell = this.slotItems[0];
					this.board.setCell(cell / 18, cell % 18);
					this.board.sendRequest(this.selectedAttr);
					this.board.setPendingFlag(2);
					return result;
				}
				int sameSlot = 0;
				for (int idx = 0; idx < 3; idx++) {
					if (this.board.isInRange(CraftPanel.slotX,
							CraftPanel.slotY + CraftPanel.slotSpacing * idx, SlotFrame.width, SlotFrame.height, false)) {
						if (this.selectedSlot != idx) {
							this.selectedSlot = idx;
						} else {
							sameSlot = 1;
						}
					}
				}
				if (this.board.hasFlag(4096)) {
					if (this.selectedSlot > 0) {
						this.selectedSlot--;
					}
					return false;
				}
				if (this.board.hasFlag(32768)) {
					if (this.selectedSlot < 2) {
						this.selectedSlot++;
					}
					return false;
				}
				// Submits slot 0, the attribute index, the crystal, the refining stone and the
				// stone's count. Slot 1 must hold a crystal that is not locked.
				if (this.board.hasFlag(131072)) {
					if (GameEngine.getPlayer().findItem(this.slotItems[1]) != null) {
						if (GameEngine.getPlayer().findItem(this.slotItems[1]).locked) {
							this.showMessage("圣水晶已加锁！");
							return false;
						}
						this.board.sendFiveBytes(this.slotItems[0], this.selectedAttr, this.slotItems[1], this.slotItems[2],
                                this.slotCounts[2]);
						return false;
					}
					this.showMessage("圣水晶已用完，请添加或进入商城购买。");
					return false;
				}
				if (sameSlot == 0 && !this.board.hasFlag(65536)) {
					if (this.board.hasFlag(262144)) {
						return result;
					}
					return false;
				}
				// Re-picking the equipment sets pendingReplace, so that state 2 can tell a new
				// item from the same one.
				if (this.selectedSlot == 0) {
					this.picker = new BackPackWidget(this.board, 1);
					this.picker.setFilter(10, 6);
					this.state = 2;
					this.pendingReplace = true;
					return false;
				}
				if (this.selectedSlot == 1) {
					if (GameEngine.getPlayer().findItem(this.slotItems[1]) == null) {
						this.picker = new BackPackWidget(this.board, 1);
						this.picker.setFilter(612, 5);
						this.state = 2;
					}
					return false;
				}
				if (this.selectedSlot == 2) {
					this.picker = new BackPackWidget(this.board, 1);
					this.picker.setFilter(611, 1);
					this.state = 2;
				}
				return false;
			}
			if (this.state == 2 && this.picker.update()) {
				int itemId = this.picker.getResult();
				if (itemId >= 0 && GameEngine.getPlayer().findItem(itemId) != null) {
					// A different equipment makes the chosen attribute meaningless. The attribute
					// resets to 0, the menu is rebuilt for the new item, and state 0 asks for a
					// new choice. Picking the same item simply resumes state 1.
					if (this.pendingReplace) {
						if (this.slotItems[this.selectedSlot] != itemId) {
							this.selectedAttr = 0;
							this.slotItems[this.selectedSlot] = (byte) itemId;
							this.slotCounts[this.selectedSlot] = (byte) this.picker.getLastStatus();
							this.openAttributeMenu(type);
							this.state = 0;
						} else {
							this.state = 1;
						}
						this.pendingReplace = false;
					} else {
						this.slotItems[this.selectedSlot] = (byte) itemId;
						this.slotCounts[this.selectedSlot] = (byte) this.picker.getLastStatus();
						this.state = 1;
					}
				} else {
					// A cancelled or stale pick returns to state 1 and leaves pendingReplace as it
					// was.
					this.state = 1;
				}
			}
		}
		return false;
	}

	// 绘制属性选择面板
	private void drawSelectorPanel(Graphics g) {
        attrMenu.draw(g);
	}

	// 更新宠铠镶嵌交互
	private boolean updateInlay() {
		// Type 7 flow: state 0 chooses a hole in attrMenu, state 2 handles the two slots, and
		// state 1 waits on the picker. A pending message is checked before any state. result is
		// true only on the menu's kind-1 choice, on submit, or on flag 262144.
		boolean result = true;
		if (this.messagePending) {
			Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
			if (choice.kind == 2 || choice.kind == 1) {
				this.messagePending = false;
			}
			result = false;
		} else {
			if (this.state == 2) {
				int idx = 0;
                int hovered;
				// Stops at the first slot hit. A newly selected slot gives hovered 0, and the slot
				// that was already selected gives hovered 1 as a repeat tap.
				while (true) {
					if (idx >= 2) {
						hovered = 0;
						break;
					}

					if (this.board.isInRange(CraftPanel.slotX, CraftPanel.slotY + CraftPanel.slotSpacing * idx,
							SlotFrame.width, SlotFrame.height, false)) {
						if (this.selectedSlot != idx) {
							this.selectedSlot = idx;
							hovered = 0;
						} else {
							hovered = 1;
						}
						break;
					}

					idx++;
				}
				if (this.board.hasFlag(4096)) {
					if (this.selectedSlot > 0) {
						this.selectedSlot--;
					}
				} else if (this.board.hasFlag(32768)) {
					if (this.selectedSlot < 1) {
						this.selectedSlot++;
					}
				} else if (hovered == 0 && !this.board.hasFlag(65536)) {
					if (this.board.hasFlag(131072)) {
						// Submitting only needs slot 1 to be set (not -1). findItem is then called
						// on slot 0 for its hole counts, so slot 0 must hold an item.
						if (this.slotItems[1] != -1) {
							Item item = GameEngine.getPlayer().findItem(this.slotItems[0]);
							// 把孔位换算为请求编号：绿孔从0起，蓝孔从3起，白孔从6起
							int n;
							// With 2 green holes and 1 blue hole: index 1 gives 1, index 2 gives 2
							// - 2 + 3 = 3, and index 3 gives 3 - 3 + 6 = 6.
							if (this.pendingIndex >= item.greenSlots + item.blueSlots) {
								n = this.pendingIndex - (item.greenSlots + item.blueSlots) + 6;
							} else if (this.pendingIndex >= item.greenSlots) {
								n = this.pendingIndex - item.greenSlots + 3;
							} else {
								n = this.pendingIndex;
							}
							Tools.debugLog(new StringBuilder("equip will req pet setting,  n = ").append(n)
									.toString());
							this.board.sendTripleCommandF(this.slotItems[0], n, this.slotItems[1]);
							return result;
						}
						DialogPanel.getInstance().showMessage("请选择一颗拆分石。");
						this.messagePending = true;
					} else if (this.board.hasFlag(262144)) {
						return result;
					}
				} else if (this.selectedSlot == 1) {
					this.picker = new BackPackWidget(this.board, 1);
					this.state = 1;
				}
			} else if (this.state == 1) {
				if (this.picker.update()) {
					PlayerData player = GameEngine.getPlayer();
					int itemId = this.picker.getResult();
					if (itemId >= 0) {
						// An accepted pick must lie below bagOffset + (bagRows + 2) * 18. With
						// bagRows 3 and bagOffset 0, that bound is 90. Every outcome returns to
						// state 2.
						int rowBase = (player.bagRows + 2) * 18;
						if (itemId < player.bagOffset + rowBase
								&& GameEngine.getPlayer().findItem(itemId) != null) {
							this.slotItems[this.selectedSlot] = (byte) itemId;
							this.slotCounts[this.selectedSlot] = (byte) this.picker.getLastStatus();
						}
					}
					this.state = 2;
				}
			} else if (this.state == 0) {
				// choice.index is used directly as an index into attributes, so the menu rows must
				// line up one-to-one with the equipment's holes. slot 0 must also hold an item.
				Item item = GameEngine.getPlayer().findItem(this.slotItems[0]);
				Choice choice = attrMenu.handleEvent(MainCanvas.getInstance().eventCode);
				if (choice.kind == 2) {
					// Only a hole with type 0 can be chosen. An occupied hole shows a message
					// and the hole menu stays open.
					if (item.attributes[choice.index].type != 0) {
						this.messagePending = true;
						DialogPanel.getInstance()
								.showMessage("请选择一个未镶嵌的孔来镶嵌。");
					} else {
						this.pendingIndex = choice.index;
						Tools.debugLog(new StringBuilder("equip hand pet setting,  asel = ").append(this.pendingIndex)
								.toString());
						this.state = 2;
					}
				} else if (choice.kind == 1) {
					return result;
				}
			}
			result = false;
		}
		return result;
	}

	// 绘制选择菜单面板
	private void drawChoiceMenu(Graphics g) {
        attrMenu.draw(g);
	}

	// 更新饰品镶嵌交互
	private boolean updateJadeSetting() {
		// Type 5 uses the same two-slot flow as updateGreenCrystal. The differences are its own
		// picker filters, submission through sendChannel, and pending flag 5 on leaving.
		boolean result = false;
		if (this.state == 0) {
			if (this.messagePending) {
				Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
				if (choice.kind == 2 || choice.kind == 1) {
					this.messagePending = false;
				}
			} else {
				int hitSize;
				if (MainCanvas.layoutMode == 0) {
					hitSize = 55;
				} else if (MainCanvas.layoutMode == 1) {
					hitSize = 35;
				} else {
					hitSize = 0;
				}
				if (!this.board.isInRange(Tools.rightX, Tools.rightW, hitSize, hitSize, false)) {
					int sameSlot = 0;
					for (int idx = 0; idx < 2; idx++) {
						if (this.board.isInRange(CraftPanel.slotX,
								CraftPanel.slotY + CraftPanel.slotSpacing * idx, SlotFrame.width, SlotFrame.height, false)) {
							if (this.selectedSlot != idx) {
								this.selectedSlot = idx;
							} else {
								sameSlot = 1;
							}
						}
					}
					if (this.board.hasFlag(4096)) {
						if (this.selectedSlot > 0) {
							this.selectedSlot--;
						}
						return result;
					}
					if (this.board.hasFlag(32768)) {
						if (this.selectedSlot < 1) {
							this.selectedSlot++;
						}
						return result;
					}
					if (this.board.hasFlag(131072)) {
						if (GameEngine.getPlayer().findItem(this.slotItems[1]) != null) {
							if (GameEngine.getPlayer().findItem(this.slotItems[1]).locked) {
								this.showMessage("女娲石已加锁！");
								return result;
							}
							this.board.sendChannel(this.slotItems[0], this.slotItems[1]);
							return result;
						}
						this.showMessage("女娲石已用完，请添加或进入商城购买。");
						return result;
					}
					if (sameSlot == 0 && !this.board.hasFlag(65536)) {
						if (this.board.hasFlag(262144)) {
							result = true;
						}
						return result;
					}
					if (this.selectedSlot == 0) {
						this.picker = new BackPackWidget(this.board, 1);
						this.picker.setFilter(13, 12);
						this.state = 1;
						return result;
					}
					if (this.selectedSlot == 1 && GameEngine.getPlayer().findItem(this.slotItems[1]) == null) {
						this.picker = new BackPackWidget(this.board, 1);
						this.picker.setFilter(630, 11);
						this.state = 1;
					}
					return result;
				}
				this.board.resetUi();
				this.board.requestData(2);
				byte cell = this.slotItems[0];
				this.board.setCell(cell / 18, cell % 18);
				this.board.setPendingFlag(5);
				result = true;
			}
		} else if (this.state == 1 && this.picker.update()) {
			int itemId = this.picker.getResult();
			if (itemId >= 0 && GameEngine.getPlayer().findItem(itemId) != null) {
				this.slotItems[this.selectedSlot] = (byte) itemId;
				this.slotCounts[this.selectedSlot] = (byte) this.picker.getLastStatus();
			}
			this.state = 0;
		}
		return result;
	}

	// 绘制装备升华面板
	private void drawCarvingPanel(Graphics g) {
		// Draws type 4. In state 0 the attribute menu is drawn over the panel. In state 2 the
		// picker is drawn in place of any message.
		MainCanvas.drawDialogBox(g, "装备升华", "升华", "返回");
		this.drawFrame(g);
		PlayerData player = GameEngine.getPlayer();
		g.setColor(0);
		int nextY = Tools.drawPlainText(g, "消耗圣水晶，对选定属性进行升华。添加炼化石可提升强度，炼化石品质越高，属性提升越明显。",
				CraftPanel.textX, CraftPanel.textY, CraftPanel.textWidth, 0, Tools.rowSize);
		int tx = CraftPanel.textX;
		int ty = CraftPanel.textY;
		MainCanvas.drawGridLines(g, 14923881, nextY, tx, CraftPanel.panelOffsetY + ty, CraftPanel.textWidth, Tools.rowSize);
		short sx = Tools.buttonW;
		short sy = Tools.buttonX;
		this.board.drawInfoBox(g, sx, sy, "装备属性", 20);
		int row1 = Tools.rowSize + sy;
		this.board.drawSkillSlotAlt(g, 21, Tools.rightX, Tools.rightW);
		int row2 = Tools.offsetX + row1;
		g.setColor(0);
		// Attributes below attrCount are coloured by isBasicAttribute, and bonus attributes get a
		// third colour. attributeNames is indexed by type - 1. Slot 0 is read without a null
		// check, so selectedAttr >= 0 relies on an equipment being set.
		if (this.selectedAttr >= 0) {
			Item item = player.findItem(this.slotItems[0]);
			String label;
			if (this.selectedAttr < item.attrCount) {
				if (ItemData.isBasicAttribute(item.attributes[this.selectedAttr].type)) {
					g.setColor(0, 192, 18);
				} else {
					g.setColor(0, 0, 255);
				}
				label = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[this.selectedAttr].type - 1]))
						.append("+").append(item.attributes[this.selectedAttr].value).toString();
			} else {
				g.setColor(9699539);
				label = new StringBuilder(String.valueOf(ItemData.attributeNames[item.bonusAttrs[this.selectedAttr
						- item.attrCount].type - 1])).append("+")
						.append(item.bonusAttrs[this.selectedAttr - item.attrCount].value).toString();
			}
			g.drawString(label, sx, row2, 20);
		}
		int cellX = CraftPanel.slotX;
		int cellY = CraftPanel.slotY;
		for (int idx = 0; idx < 3; idx++) {
			SlotFrame.draw(g, cellX, cellY);
			if (idx == this.selectedSlot) {
				SlotFrame.drawSelected(g, cellX, cellY);
			}
			Item item;
			if (this.slotItems[idx] >= 0) {
				item = player.findItem(this.slotItems[idx]);
			} else {
				item = null;
			}
			if (item != null) {
				if (item.icon == null) {
					if (item.template == null) {
						item.template = ItemManager.getInstance().getItem(item.getGoodsId());
					}
					item.icon = ImageLoader.getInstance().loadImage(item.template.value);
				}
				if (item.icon != null) {
					g.drawImage(item.icon, SlotFrame.iconOffsetX + cellX, SlotFrame.iconOffsetY + cellY, 20);
				}
				if (this.slotCounts[idx] > 1) {
					int countW = this.slotCounts[idx] > 9 ? 18 : 12;
					GameEngine.drawSmallNumber(g, 0, SlotFrame.width + cellX - countW,
							SlotFrame.width + cellY - 12, this.slotCounts[idx]);
				}
				String label;
				// Unlike drawEnhance, type 22 here follows the type > 9 rule.
				if (item.template.type > 9) {
					if (item.itemId == 611) {
						label = new StringBuilder(String.valueOf(item.level)).append("级").append(item.template.name)
								.toString();
					} else {
						label = item.template.name;
					}
				} else {
					label = new StringBuilder("+").append(item.value).append(item.template.name)
							.toString();
				}
				g.setColor(0);
				g.drawString(label, cellX + 72, cellY + 21, 20);
			} else {
				g.setColor(11184810);
				if (idx == 1) {
					g.drawString("添加圣水晶", cellX + 72, cellY + 21, 20);
				} else if (idx == 2) {
					g.drawString("添加炼化石", cellX + 72, cellY + 21, 20);
				}
			}
			cellY += CraftPanel.slotSpacing;
		}
		if (this.state == 0) {
			this.drawChoiceMenu(g);
		}
		if (this.state == 2) {
			this.picker.draw(g);
		} else if (this.messagePending) {
			this.showDialog(g);
		}
	}

    // 更新饰品雕琢交互
	private boolean updateHolyCrystal() {
		// Type 6 mirrors updateHolyEquip step for step. The differences are pending flag 3 for the
		// square hit area, submission through sendTradeRequest, and filter (13, 7) for the
		// equipment picker.
		boolean result = true;
		if (this.state == 0) {
			Choice choice = attrMenu.handleEvent(MainCanvas.getInstance().eventCode);
			if (choice.kind == 2) {
				this.selectedAttr = choice.index;
				this.state = 1;
			} else if (choice.kind == 1) {
				return result;
			}
		} else {
			if (this.state == 1) {
				if (this.messagePending) {
					Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
					if (choice.kind == 2 || choice.kind == 1) {
						this.messagePending = false;
					}
					return false;
				}
				int hitSize;
				if (MainCanvas.layoutMode == 0) {
					hitSize = 55;
				} else if (MainCanvas.layoutMode == 1) {
					hitSize = 35;
				} else {
					hitSize = 0;
				}
				if (this.board.isInRange(Tools.rightX, Tools.rightW, hitSize, hitSize, false)) {
					this.board.resetUi();
					this.board.requestData(2);
					byte cell = this.slotItems[0];
					this.board.setCell(cell / 18, cell % 18);
					this.board.sendRequest(this.selectedAttr);
					this.board.setPendingFlag(3);
					return result;
				}
				int sameSlot = 0;
				for (int idx = 0; idx < 3; idx++) {
					if (this.board.isInRange(CraftPanel.slotX,
							CraftPanel.slotY + CraftPanel.slotSpacing * idx, SlotFrame.width, SlotFrame.height, false)) {
						if (this.selectedSlot != idx) {
							this.selectedSlot = idx;
						} else {
							sameSlot = 1;
						}
					}
				}
				if (this.board.hasFlag(4096)) {
					if (this.selectedSlot > 0) {
						this.selectedSlot--;
					}
					return false;
				}
				if (this.board.hasFlag(32768)) {
					if (this.selectedSlot < 2) {
						this.selectedSlot++;
					}
					return false;
				}
				if (this.board.hasFlag(131072)) {
					if (GameEngine.getPlayer().findItem(this.slotItems[1]) != null) {
						if (GameEngine.getPlayer().findItem(this.slotItems[1]).locked) {
							this.showMessage("圣水晶已加锁！");
							return false;
						}
						this.board.sendTradeRequest(this.slotItems[0], this.selectedAttr, this.slotItems[1], this.slotItems[2],
                                this.slotCounts[2]);
						return false;
					}
					this.showMessage("圣水晶已用完，请添加或进入商城购买。");
					return false;
				}
				if (sameSlot == 0 && !this.board.hasFlag(65536)) {
					if (this.board.hasFlag(262144)) {
						return result;
					}
					return false;
				}
				if (this.selectedSlot == 0) {
					this.picker = new BackPackWidget(this.board, 1);
					this.picker.setFilter(13, 7);
					this.state = 2;
					this.pendingReplace = true;
					return false;
				}
				if (this.selectedSlot == 1) {
					if (GameEngine.getPlayer().findItem(this.slotItems[1]) == null) {
						this.picker = new BackPackWidget(this.board, 1);
						this.picker.setFilter(612, 5);
						this.state = 2;
					}
					return false;
				}
				if (this.selectedSlot == 2) {
					this.picker = new BackPackWidget(this.board, 1);
					this.picker.setFilter(611, 1);
					this.state = 2;
				}
				return false;
			}
			if (this.state == 2 && this.picker.update()) {
				int itemId = this.picker.getResult();
				if (itemId >= 0 && GameEngine.getPlayer().findItem(itemId) != null) {
					if (this.pendingReplace) {
						if (this.slotItems[this.selectedSlot] != itemId) {
							this.selectedAttr = 0;
							this.slotItems[this.selectedSlot] = (byte) itemId;
							this.slotCounts[this.selectedSlot] = (byte) this.picker.getLastStatus();
							this.openAttributeMenu(type);
							this.state = 0;
						} else {
							this.state = 1;
						}
						this.pendingReplace = false;
					} else {
						this.slotItems[this.selectedSlot] = (byte) itemId;
						this.slotCounts[this.selectedSlot] = (byte) this.picker.getLastStatus();
						this.state = 1;
					}
				} else {
					this.state = 1;
				}
			}
		}
		return false;
	}

	// 绘制饰品镶嵌面板
	private void drawHolyEquip(Graphics g) {
		// Draws type 5: the equipment's basic attributes, then the two slots, then the picker in
		// state 1 and any message last.
		MainCanvas.drawDialogBox(g, "饰品镶嵌", "镶嵌", "返回");
		this.drawFrame(g);
		PlayerData player = GameEngine.getPlayer();
		g.setColor(0);
		int nextY = Tools.drawPlainText(g, "消耗女娲石，为蓝色饰品附加1~3条绿属性或改变绿属性。", CraftPanel.textX, CraftPanel.textY,
                CraftPanel.textWidth, 0, Tools.rowSize);
		int tx = CraftPanel.textX;
		int ty = CraftPanel.textY;
		MainCanvas.drawGridLines(g, 14923881, nextY, tx, CraftPanel.panelOffsetY + ty, CraftPanel.textWidth, Tools.rowSize);
		short sx = Tools.buttonW;
		short sy = Tools.buttonX;
		this.board.drawInfoBox(g, sx, sy, "饰品属性", 20);
		this.board.drawSkillSlotAlt(g, 21, Tools.rightX, Tools.rightW);
		int row1 = Tools.rowSize + sy;
		int row2 = Tools.offsetX + row1;
		g.setColor(0);
		Item item = player.findItem(this.slotItems[0]);
		if (item != null) {
			// The grid lines behind the attribute rows use fixed coordinates (117, width 150)
			// rather than the layout fields. One line is drawn per attrCount entry.
			MainCanvas.drawGridLines(g, 14923881, item.attrCount, sx, 117, 150, Tools.rowSize);
			g.setColor(0, 192, 18);
			for (int idx = 0; idx < item.attrCount; idx++) {
				if (ItemData.isBasicAttribute(item.attributes[idx].type)) {
					g.drawString(new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[idx].type - 1]))
							.append(":").append(item.attributes[idx].value).toString(), sx, row2, 20);
					row2 += Tools.rowSize;
				}
			}
		}
		int cellX = CraftPanel.slotX;
		int cellY = CraftPanel.slotY;
		for (int idx = 0; idx < 2; idx++) {
			SlotFrame.draw(g, cellX, cellY);
			if (idx == this.selectedSlot) {
				SlotFrame.drawSelected(g, cellX, cellY);
			}
			Item item2 = null;
			if (this.slotItems[idx] >= 0) {
				item2 = player.findItem(this.slotItems[idx]);
			}
			if (item2 != null) {
				if (item2.icon == null) {
					if (item2.template == null) {
						item2.template = ItemManager.getInstance().getItem(item2.getGoodsId());
					}
					item2.icon = ImageLoader.getInstance().loadImage(item2.template.value);
				}
				if (item2.icon != null) {
					g.drawImage(item2.icon, SlotFrame.iconOffsetX + cellX, SlotFrame.iconOffsetY + cellY, 20);
				}
				String label;
				// A slotted item that has no attributes and for which canOpen is true triggers
				// sendOpenChest from inside draw and is flagged opened. Meanwhile it is labelled
				// by its name.
				if (!item2.hasAttrs() && item2.canOpen()) {
					this.board.sendOpenChest(this.slotItems[idx]);
					item2.opened = true;
					label = item2.template.name;
				} else if (item2.template.type > 9) {
					label = item2.template.name;
				} else {
					label = new StringBuilder("+").append(item2.value).append(item2.template.name)
							.toString();
				}
				g.setColor(0);
				g.drawString(label, cellX + 72, cellY + 21, 20);
			} else {
				g.setColor(11184810);
				if (idx == 1) {
					g.drawString("添加女娲石", cellX + 72, cellY + 21, 20);
				}
			}
			cellY += CraftPanel.slotSpacing;
		}
		if (this.state == 1) {
			this.picker.draw(g);
		}
		if (this.messagePending) {
			this.showDialog(g);
		}
	}

	// 绘制饰品雕琢面板
	private void drawJadeInlay(Graphics g) {
		// Draws type 6, laid out like drawCarvingPanel, but slot 0 is checked for null before the
		// selected attribute is read.
		MainCanvas.drawDialogBox(g, "饰品雕琢", "雕琢", "返回");
		this.drawFrame(g);
		PlayerData player = GameEngine.getPlayer();
		g.setColor(0);
		int nextY = Tools.drawPlainText(g, "消耗圣水晶，对选定属性进行雕琢。添加炼化石可提升强度，炼化石品质越高，属性提升越明显。",
				CraftPanel.textX, CraftPanel.textY, CraftPanel.textWidth, 0, Tools.rowSize);
		int tx = CraftPanel.textX;
		int ty = CraftPanel.textY;
		MainCanvas.drawGridLines(g, 14923881, nextY, tx, CraftPanel.panelOffsetY + ty, CraftPanel.textWidth, Tools.rowSize);
		this.board.drawSkillSlotAlt(g, 21, Tools.rightX, Tools.rightW);
		short sx = Tools.buttonW;
		short sy = Tools.buttonX;
		this.board.drawInfoBox(g, sx, sy, "饰品属性", 20);
		int row1 = Tools.rowSize + sy;
		int row2 = Tools.offsetX + row1;
		g.setColor(0);
		if (this.selectedAttr >= 0) {
			Item item = player.findItem(this.slotItems[0]);
			if (item != null) {
				String label;
				if (this.selectedAttr < item.attrCount) {
					if (ItemData.isBasicAttribute(item.attributes[this.selectedAttr].type)) {
						g.setColor(0, 192, 18);
					} else {
						g.setColor(0, 0, 255);
					}
					label = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[this.selectedAttr].type - 1]))
							.append("+").append(item.attributes[this.selectedAttr].value).toString();
				} else {
					g.setColor(9699539);
					label = new StringBuilder(String.valueOf(ItemData.attributeNames[item.bonusAttrs[this.selectedAttr
							- item.attrCount].type - 1])).append("+")
							.append(item.bonusAttrs[this.selectedAttr - item.attrCount].value).toString();
				}
				g.drawString(label, sx, row2, 20);
			}
		}
		int cellX = CraftPanel.slotX;
		int cellY = CraftPanel.slotY;
		for (int idx = 0; idx < 3; idx++) {
			SlotFrame.draw(g, cellX, cellY);
			if (idx == this.selectedSlot) {
				SlotFrame.drawSelected(g, cellX, cellY);
			}
			Item item;
			if (this.slotItems[idx] >= 0) {
				item = player.findItem(this.slotItems[idx]);
			} else {
				item = null;
			}
			if (item != null) {
				if (item.icon == null) {
					if (item.template == null) {
						item.template = ItemManager.getInstance().getItem(item.getGoodsId());
					}
					item.icon = ImageLoader.getInstance().loadImage(item.template.value);
				}
				if (item.icon != null) {
					g.drawImage(item.icon, SlotFrame.iconOffsetX + cellX, SlotFrame.iconOffsetY + cellY, 20);
				}
				if (this.slotCounts[idx] > 1) {
					int countW = this.slotCounts[idx] > 9 ? 18 : 12;
					GameEngine.drawSmallNumber(g, 0, SlotFrame.width + cellX - countW,
							SlotFrame.width + cellY - 12, this.slotCounts[idx]);
				}
				String label;
				if (item.template.type > 9) {
					if (item.itemId == 611) {
						label = new StringBuilder(String.valueOf(item.level)).append("级").append(item.template.name)
								.toString();
					} else {
						label = item.template.name;
					}
				} else {
					label = new StringBuilder("+").append(item.value).append(item.template.name)
							.toString();
				}
				g.setColor(0);
				g.drawString(label, cellX + 72, cellY + 21, 20);
			} else {
				g.setColor(11184810);
				if (idx == 1) {
					g.drawString("添加圣水晶", cellX + 72, cellY + 21, 20);
				} else if (idx == 2) {
					g.drawString("添加炼化石", cellX + 72, cellY + 21, 20);
				}
			}
			cellY += CraftPanel.slotSpacing;
		}
		if (this.state == 0) {
			this.drawChoiceMenu(g);
		}
		if (this.state == 2) {
			this.picker.draw(g);
		} else if (this.messagePending) {
			this.showDialog(g);
		}
	}

	// 绘制宠铠镶嵌面板
	private void drawPetInlay(Graphics g) {
		// Draws type 7: the hint for an empty hole at selectedAttr, the two slots, and, depending
		// on state, the picker (1) or hole menu (0), with any message on top.
		MainCanvas.drawDialogBox(g, "宠铠镶嵌", "镶嵌", "返回");
		PlayerData player = GameEngine.getPlayer();
		this.drawFrame(g);
		g.setColor(0);
		int nextY = Tools.drawPlainText(g, "可在指定部位镶嵌一颗拆分石。其中蓝色为海蓝宝，绿色为祖母绿，白色为月光石。",
				CraftPanel.textX, CraftPanel.textY, CraftPanel.textWidth, 0, Tools.rowSize);
		MainCanvas.drawGridLines(g, 14923881, nextY, CraftPanel.textX, CraftPanel.textY + CraftPanel.panelOffsetY,
                CraftPanel.textWidth, Tools.rowSize);
		short sx = Tools.buttonW;
		short sy = Tools.buttonX;
		this.board.drawInfoBox(g, sx, sy, "宠铠属性", 20);
		int row1 = sy + Tools.rowSize + Tools.offsetX;
		g.setColor(0);
		if (this.selectedAttr >= 0) {
			Item item = player.findItem(this.slotItems[0]);
			// The gem name follows the same hole ranges as updateInlay: 祖母绿 below greenSlots, 海蓝宝
			// for the next blueSlots holes, and 月光石 for the rest. With 2 green and 1 blue hole,
			// index 2 shows 海蓝宝. Slot 0 is read without a null check.
			if (item.attributes[this.selectedAttr].type == 0) {
				if (this.selectedAttr < item.greenSlots) {
					g.drawString("可镶嵌祖母绿", sx, row1, 20);
				} else {
					int idx = this.selectedAttr;
					byte greenSlots = item.greenSlots;
					if (idx < item.blueSlots + greenSlots) {
						g.drawString("可镶嵌海蓝宝", sx, row1, 20);
					} else {
						g.drawString("可镶嵌月光石", sx, row1, 20);
					}
				}
			}
		}
		int cellX = CraftPanel.slotX;
		int cellY = CraftPanel.slotY;
		String label = "可在指定部位镶嵌一颗拆分石。其中蓝色为海蓝宝，绿色为祖母绿，白色为月光石。";
		for (int idx = 0; idx < 2; idx++) {
			SlotFrame.draw(g, cellX, cellY);
			if (idx == this.selectedSlot) {
				SlotFrame.drawSelected(g, cellX, cellY);
			}
			Item item;
			if (this.slotItems[idx] >= 0) {
				item = player.findItem(this.slotItems[idx]);
			} else {
				item = null;
			}
			if (item != null) {
				if (item.icon == null) {
					if (item.template == null) {
						item.template = ItemManager.getInstance().getItem(item.getGoodsId());
					}
					item.icon = ImageLoader.getInstance().loadImage(item.template.value);
				}
				if (item.icon != null) {
					g.drawImage(item.icon, SlotFrame.iconOffsetX + cellX, SlotFrame.iconOffsetY + cellY, 20);
				}
				// Black unless an attribute colours the label.
				g.setColor(0);
				// Labels are chosen in this order. An item with no attributes for which canOpen is
				// true triggers sendOpenChest. Kind 22 shows +value and the name. Otherwise the
				// first attribute's name and value are shown, coloured by isBasicAttribute, or the
				// plain name if there is no attribute.
				if (!item.hasAttrs() && item.canOpen()) {
					this.board.sendOpenChest(this.slotItems[idx]);
					item.opened = true;
					label = item.template.name;
				} else if (item.kind == 22) {
					label = new StringBuilder("+").append(item.value).append(item.template.name)
							.toString();
				} else if (item.attributes[0] != null) {
					if (ItemData.isBasicAttribute(item.attributes[0].type)) {
						g.setColor(0, 192, 18);
					} else {
						g.setColor(0, 0, 255);
					}
					label = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[0].type - 1])).append("+")
							.append(item.attributes[0].value).toString();
				} else {
					label = item.template.name;
				}
				g.drawString(label, cellX + 72, cellY + 21, 20);
			}
			cellY += CraftPanel.slotSpacing;
		}
		// The picker and the hole menu exclude each other by state, and a message is drawn after
		// either one.
		if (this.state == 1) {
			this.picker.draw(g);
		} else if (this.state == 0) {
			this.drawSelectorPanel(g);
		}
		if (this.messagePending) {
			this.showDialog(g);
		}
	}

	// 绘制所选装备的摘要行
	@Override
	public int drawContent(Graphics g, int x, int y) {
		// Header row for the menus of types 4, 6 and 7: the slot-0 equipment's icon and its
		// prefixed name. Returns 40 for these types even when the item is missing, and 0 for every
		// other type.
		int result = 0;
		if (this.type == 4 || this.type == 6 || this.type == 7) {
			Item item = GameEngine.getPlayer().findItem(this.slotItems[0]);
			if (item != null) {
				if (item.icon == null) {
					if (item.template == null) {
						item.template = ItemManager.getInstance().getItem(item.getGoodsId());
					}
					item.icon = ImageLoader.getInstance().loadImage(item.template.value);
				}
				if (item.icon != null) {
					g.drawImage(item.icon, x + 10, y + 5, 20);
				}
				String prefix = item.getPrefix(g);
				g.drawString(new StringBuilder(String.valueOf(prefix)).append(item.template.name)
						.toString(), x + 40, y + 10, 20);
			}
			result = 40;
		}
		return result;
	}

	// 绘制属性选择列表中的一行
	@Override
	public int drawContent(Graphics g, int index, int x, int y) {
		int result = 0;
		// Types 4 and 6 share the attribute rows, with the same three colours as the attribute
		// line in drawCarvingPanel. This overload always returns 0.
		if (this.type == 4 || this.type == 6) {
			Item item = GameEngine.getPlayer().findItem(this.slotItems[0]);
			int textX2 = x + 10;
			if (item != null) {
				String label;
				// Rows below attrCount come from attrs and the rest from bonusAttrs, shifted down.
				// With attrCount 3, row 4 shows bonusAttrs[1]. attrNames is indexed by type - 1,
				// so type 1 reads attrNames[0].
				if (index < item.attrCount) {
					if (ItemData.isBasicAttribute(item.attributes[index].type)) {
						g.setColor(0, 192, 18);
					} else {
						g.setColor(0, 0, 255);
					}
					label = new StringBuilder(String.valueOf(ItemData.attributeNames[item.attributes[index].type - 1])).append(":")
							.append(item.attributes[index].value).toString();
				} else {
					g.setColor(9699539);
					label = new StringBuilder(
							String.valueOf(ItemData.attributeNames[item.bonusAttrs[index - item.attrCount].type - 1])).append(":")
							.append(item.bonusAttrs[index - item.attrCount].value).toString();
				}
				g.drawString(label, textX2, y, 20);
			}
		} else if (this.type == 7) {
			Item item = GameEngine.getPlayer().findItem(this.slotItems[0]);
			int textX2 = x + 10;
			// For type 7 each row is a hole. The first greenSlots rows are green, the next
			// blueSlots rows blue, and the rest grey. With 2 green and 1 blue, row 2 is blue and
			// row 3 grey. type 0 marks an empty hole.
			if (index < item.greenSlots) {
				g.setColor(65280);
			} else if (index < item.greenSlots + item.blueSlots) {
				g.setColor(255);
			} else {
				g.setColor(5592405);
			}
			if (item.attributes[index].type == 0) {
				if (index < item.greenSlots) {
					g.drawString("可镶嵌祖母绿", textX2, y, 20);
				} else {
					byte greenSlots = item.greenSlots;
					if (index < item.blueSlots + greenSlots) {
						g.drawString("可镶嵌海蓝宝", textX2, y, 20);
					} else {
						g.drawString("可镶嵌月光石", textX2, y, 20);
					}
				}
			} else {
				// A filled hole shows 已镶嵌： followed by the stored attribute's name and value.
				g.drawString(new StringBuilder("已镶嵌：").append(ItemData.attributeNames[item.attributes[index].type - 1])
						.append("+").append(item.attributes[index].value).toString(), textX2, y, 20);
			}
		}
		return result;
	}

	// 设置装备
	public void setEquipment(int slot) {
		// Stores a backpack position as the equipment with count 1 and rebuilds the menu. For
		// types 4, 6 and 7, that menu is what update reads in state 0. The byte cast keeps only
		// the low 8 bits, so positions must fit 0..127.
		this.slotItems[0] = (byte) slot;
		this.slotCounts[0] = 1;
		this.openAttributeMenu(type);
	}

	// 设置格子中的物品与数量
	public void setSlot(int slot, int id, int count) {
		// No bounds check is made: slot must be 0..3, and id and count are narrowed to bytes.
		this.slotItems[slot] = (byte) id;
		this.slotCounts[slot] = (byte) count;
	}

	// 绘制当前面板
	public void draw(Graphics g) {
		// Types outside 1..7 draw nothing, matching update, which returns false for them.
		if (this.type == 1) {
			this.drawEnhance(g);
		} else if (this.type == 2) {
			this.drawIdle(g);
		} else if (this.type == 3) {
			this.drawGreenCraft(g);
		} else if (this.type == 4) {
			this.drawCarvingPanel(g);
		} else if (this.type == 5) {
			this.drawHolyEquip(g);
		} else if (this.type == 6) {
			this.drawJadeInlay(g);
		} else if (this.type == 7) {
			this.drawPetInlay(g);
		}
	}

	// 从网络包读取成功率与强化前后的属性值
	public void readFromPacket(PacketReader packet) {
		// The read order (byte, short, short) must match the packet layout. drawEnhance shows the
		// new values on its next frame.
		this.successRate = packet.readByte();
		this.levelBefore = packet.readShort();
		this.levelAfter = packet.readShort();
	}

	// 根据面板类型分发更新逻辑
	public boolean update() {
		// Unknown types return false.
		return this.type == 1 ? this
				.updateEnhance() : (this.type == 2 ? this.updateIdle()
                : (this.type == 3 ? this.updateGreenCrystal() : (this.type == 4 ? this.updateHolyEquip()
                        : (this.type == 5 ? this.updateJadeSetting() : (this.type == 6 ? this.updateHolyCrystal()
                                : (this.type == 7 ? this.updateInlay() : false))))));
	}

	// 将当前格子中的物品提交给服务器
	public void applyResult() {
		// Sends slots 0, 1 and 2 and the slot-2 count. It is called after each accepted pick on
		// the enhance screen and after each enhancement result.
		this.board.sendSkillUse(this.slotItems[0], this.slotItems[1], this.slotItems[2], this.slotCounts[2]);
	}

	/**
	 * Sets the attribute row from outside. The draw methods for types 4, 6 and 7 read it, and
	 * updateHolyEquip and updateHolyCrystal send it.
	 */
	public void setAttrIndex(int attrIndex) {
		this.selectedAttr = attrIndex;
	}

	// 绘制通用面板框体(背景栏)
	public void drawFrame(Graphics g) {
		// Background shared by every screen: the text panel, the right column, the slot panel, a
		// highlight box at the slot column, three grid rows spaced like the slots and seven info
		// rows. Layout 0 in landscape shifts everything by the canvas offsets, layout 1 is
		// smaller, and other modes draw nothing.
		if (MainCanvas.layoutMode == 0) {
			if (MainCanvas.isLandscape) {
				MainCanvas.drawPanel(g, Tools.panelX + MainCanvas.offsetX, Tools.panelY + MainCanvas.offsetY,
                        569, 109);
				MainCanvas.drawPanel(g, MainCanvas.offsetX + 584, Tools.panelY + MainCanvas.offsetY, 206,
                        Tools.panelH);
				MainCanvas.drawPanel(g, Tools.panelX + MainCanvas.offsetX, MainCanvas.offsetY + 174, 569, 240);
				MainCanvas.drawHighlightBox(g, MainCanvas.offsetX + 18, MainCanvas.offsetY + 182, 69, 218);
				MainCanvas.drawGridLines(g, 14923881, 3, MainCanvas.offsetX + 94, MainCanvas.offsetY + 245,
                        474, 75);
				MainCanvas.drawGridLines(g, 14923881, 7, Tools.buttonW,
						Tools.buttonX + Tools.rowSize, 170, Tools.rowSize);
			} else {
				MainCanvas.drawPanel(g, Tools.panelX, Tools.panelY, 569, 109);
				MainCanvas.drawPanel(g, 584, Tools.panelY, 206, Tools.panelH);
				MainCanvas.drawPanel(g, Tools.panelX, 174, 569, 240);
				MainCanvas.drawHighlightBox(g, 18, 182, 69, 218);
				MainCanvas.drawGridLines(g, 14923881, 3, 94, 245, 474, 75);
				MainCanvas.drawGridLines(g, 14923881, 7, Tools.buttonW,
						Tools.buttonX + Tools.rowSize, 170, Tools.rowSize);
			}
		} else if (MainCanvas.layoutMode == 1) {
			MainCanvas.drawPanel(g, Tools.panelX, Tools.panelY, 342, 71);
			MainCanvas.drawPanel(g, 348, Tools.panelY, 128, Tools.panelH);
			MainCanvas.drawPanel(g, Tools.panelX, 114, 342, 165);
			MainCanvas.drawHighlightBox(g, 10, 121, 50, 150);
			MainCanvas.drawGridLines(g, 14923881, 3, 68, 165, 272, 50);
			MainCanvas.drawGridLines(g, 14923881, 7, Tools.buttonW,
					Tools.buttonX + Tools.rowSize, 119, Tools.rowSize);
		}
	}

	// 设置面板操作状态
	public void setState(int state) {
		// Set from outside. State values mean different things per type, as laid out at the top of
		// each update method.
		this.state = state;
	}

    // 服务器返回强化结果
	public void onEnhanceResult(PacketReader packet) {
		// A code of 1 uses a fixed text. Any other code is followed by a server string, which is
		// read only in that case. The slot set is then sent again with applyResult, and cancelWait
		// pairs with the setRequest made on submission.
		String s = packet.readByte() == 1 ? "装备强化成功！" : packet.readString();
		DialogPanel.getInstance().showMessage(s);
		this.messagePending = true;
		this.applyResult();
		this.board.cancelWait();
	}

	public void onBlueCraftResult(PacketReader packet) {
		// Same reply format as onEnhanceResult (fixed text for 1, server string otherwise), but
		// without resending slots or calling cancelWait.
		String s = packet.readByte() == 1 ? "蓝装制作成功！" : packet.readString();
		DialogPanel.getInstance().showMessage(s);
		this.messagePending = true;
	}

	public void onGreenResult(PacketReader packet) {
		String s = packet.readByte() == 1 ? "成功生成绿色属性！" : packet.readString();
		DialogPanel.getInstance().showMessage(s);
		this.messagePending = true;
	}

	public void onHolyResult(PacketReader packet) {
		String s = packet.readByte() == 1 ? "成功提升装备属性！" : packet.readString();
		DialogPanel.getInstance().showMessage(s);
		this.messagePending = true;
	}

	public void onJadeResult(PacketReader packet) {
		String s = packet.readByte() == 1 ? "成功镶嵌饰品属性！" : packet.readString();
		DialogPanel.getInstance().showMessage(s);
		this.messagePending = true;
	}

	public void onInlayResult(PacketReader packet) {
		String s = packet.readByte() == 1 ? "镶嵌成功！属性值已附加。" : packet.readString();
		DialogPanel.getInstance().showMessage(s);
		this.messagePending = true;
	}

	public void onCarveResult(PacketReader packet) {
		String s = packet.readByte() == 1 ? "成功提升饰品属性！" : packet.readString();
		PlayerData player = GameEngine.getPlayer();
		// Clears every slot whose item findItem no longer finds, so the draw methods treat those
		// slots as empty instead of reading a stale position.
		for (int idx = 0; idx < 3; idx++) {
			if (this.slotItems[idx] >= 0 && player.findItem(this.slotItems[idx]) == null) {
				this.slotItems[idx] = -1;
			}
		}
		DialogPanel.getInstance().showMessage(s);
		this.messagePending = true;
	}
}
