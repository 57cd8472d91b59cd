/*
 * Shows another player's profile: name, guild, level, profession, exp, hp, nine equipped items and
 * a pet. readPlayerInfo fills the fields from a packet and resets the panel. After that, update
 * calls tick, which loads one image per call and handles touch and flag input over a ten-cell
 * grid. Cells 0–9 map to item slots through slotFor, and cell 8 is the pet. readPet and readSlot
 * apply later packets. drawPanel and the drawLabel callback render the grid, quality badges and a
 * scrollable description of the selected cell. The description scroll state (scrollOffset,
 * currentFrame, maxFrame) is shared by the draw, selection and input paths.
 */
package unnamed;

public class PlayerInfoPanel implements UiComponent, StringResolver, ConnectionListener {
	private int playerId;
	private byte kind;
	private boolean active;
	private String name;
	private short level;
	private int exp;
	private byte element;
	private int guildId;
	private String guildName;
	private int hp;
	private Pet pet;
	/**
	 * Grid cell index 0–9; 8 is the pet cell, and every other value is turned into an index into
	 * slots by slotFor.
	 */
	private int selectedSlot;
	/**
	 * 0 makes update run tick; 1 makes it run refreshScroll and makes drawPanel draw the dialog
	 * overlay.
	 */
	private byte mode;
	private int scrollOffset;
	private int currentFrame;
	/**
	 * Passed to drawFrames as the line count and compared with currentFrame to choose between the
	 * scroller's top and bottom drawing.
	 */
	private int maxFrame;
	private boolean official;
	private boolean vip;
	private byte vipLevel;
	private boolean loaded;
	/**
	 * Incremental loading step: readPlayerInfo resets it to 0, and tick advances it once per call
	 * until it stays at 10.
	 */
	public int stage = 0;
	private boolean online = false;
	private GameEngine host;
	/**
	 * Nine items indexed by slot id, as written by readPlayerInfo and readSlot; null means an
	 * empty slot.
	 */
	private Item[] slots;
	Scene scroller;
	static SpriteSet widgets;

	/**
	 * Returns true only when flag 262144 is set, no already-selected cell was touched, and neither
	 * flag 131072 nor 65536 is set; every other path returns false.
	 */
	private boolean tick() {
		boolean closePanel = false;
		switch (stage) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// Stages 0–8 load one equipment image per call, in ItemData.equipSlotIds order, so
			// loading is spread over nine updates.
			Item item = slots[ItemData.equipSlotIds[stage]];
			if (item != null && item.image == null) {
				item.template = ItemManager.getInstance().getItem(item.getItemId());
				item.image = ImageLoader.getInstance().loadImage(item.template.value);
			}
			stage++;
			break;
		case 9:
			if (pet != null && pet.portrait == null) {
				pet.portrait = ImageLoader.getInstance().loadImage("/res/head/mhead" + pet.getAvatar().getValue() + ".png");
			}
			stage++;
			break;
		// Stage is not advanced here, so the badge setup runs once, guarded by loaded, and later
		// calls stay at this step.
		case 10:
			if (!loaded && slots != null) {
				host.initBadges(slots);
				loaded = true;
			}
			break;
		default:
			break;
		}
		boolean acted = false;
		// Touch hit tests over four rows of 3, 2, 2 and 3 cells, giving indices 0–2, 3–4, 5–6 and
		// 7–9. A touch on a new cell selects it; a touch on the current cell sets acted.
		if (MainCanvas.layoutMode == 0) {
			int dx = 0;
			int dy = 0;
			// In landscape, the grid is shifted by the canvas offsets; layout 1 uses fixed
			// coordinates.
			if (MainCanvas.isLandscape) {
				dx = MainCanvas.offsetX;
				dy = MainCanvas.offsetY;
			}
			int i;
			for (i = 0; i < 3; i++) {
				if (host.isInRange(26 + dx + i * 77, dy + 152, SlotFrame.slotWidth,
						SlotFrame.slotHeight, false)) {
					if (selectedSlot != i) {
						selectedSlot = i;
						refreshSelection();
					} else {
						acted = true;
					}
				}
			}
			for (i = 0; i < 2; i++) {
				if (host.isInRange(26 + dx + i * 152, dy + 218, SlotFrame.slotWidth,
						SlotFrame.slotHeight, false)) {
					int slot = 3 + i;
					if (selectedSlot != slot) {
						selectedSlot = slot;
						refreshSelection();
					} else {
						acted = true;
					}
				}
			}
			for (i = 0; i < 2; i++) {
				if (host.isInRange(26 + dx + i * 152, dy + 282, SlotFrame.slotWidth,
						SlotFrame.slotHeight, false)) {
					int slot = 5 + i;
					if (selectedSlot != slot) {
						selectedSlot = slot;
						refreshSelection();
					} else {
						acted = true;
					}
				}
			}
			for (i = 0; i < 3; i++) {
				if (host.isInRange(26 + dx + i * 77, dy + 346, SlotFrame.slotWidth,
						SlotFrame.slotHeight, false)) {
					int slot = 7 + i;
					if (selectedSlot != slot) {
						selectedSlot = slot;
						refreshSelection();
					} else {
						acted = true;
					}
				}
			}
		} else if (MainCanvas.layoutMode == 1) {
			int i;
			for (i = 0; i < 3; i++) {
				if (host.isInRange(11 + i * 43, 109, SlotFrame.slotWidth, SlotFrame.slotHeight,
						false)) {
					if (selectedSlot != i) {
						selectedSlot = i;
						refreshSelection();
					} else {
						acted = true;
					}
				}
			}
			for (i = 0; i < 2; i++) {
				if (host.isInRange(11 + i * 86, 149, SlotFrame.slotWidth, SlotFrame.slotHeight,
						false)) {
					int slot = 3 + i;
					if (selectedSlot != slot) {
						selectedSlot = slot;
						refreshSelection();
					} else {
						acted = true;
					}
				}
			}
			for (i = 0; i < 2; i++) {
				if (host.isInRange(11 + i * 86, 189, SlotFrame.slotWidth, SlotFrame.slotHeight,
						false)) {
					int slot = 5 + i;
					if (selectedSlot != slot) {
						selectedSlot = slot;
						refreshSelection();
					} else {
						acted = true;
					}
				}
			}
			for (i = 0; i < 3; i++) {
				if (host.isInRange(11 + i * 43, 229, SlotFrame.slotWidth, SlotFrame.slotHeight,
						false)) {
					int slot = 7 + i;
					if (selectedSlot != slot) {
						selectedSlot = slot;
						refreshSelection();
					} else {
						acted = true;
					}
				}
			}
		}
		// Flag navigation runs only when nothing was activated: 8192 and 16384 step the index by
		// one within 0–9, while 4096 and 32768 move between rows.
		if (!acted && !host.hasFlag(131072) && !host.hasFlag(65536)) {
			if (host.hasFlag(262144)) {
				return true;
			} else if (host.hasFlag(8192)) {
				if (selectedSlot > 0) {
					--selectedSlot;
					refreshSelection();
				}
			} else if (host.hasFlag(16384)) {
				if (selectedSlot < 9) {
					++selectedSlot;
					refreshSelection();
				}
			} else if (host.hasFlag(4096)) {
				// E.g. from 5 the index becomes 3, from 4 it becomes 2, and from 9 it becomes 6;
				// the second check moves 7 or 8 to 5. Cells 0–2 stay put.
				if (selectedSlot != 5 && selectedSlot != 6) {
					if (selectedSlot == 3) {
						selectedSlot = 0;
					} else if (selectedSlot == 4) {
						selectedSlot = 2;
					}
				} else {
					selectedSlot -= 2;
				}

				if (selectedSlot != 7 && selectedSlot != 8) {
					if (selectedSlot == 9) {
						selectedSlot = 6;
					}
				} else {
					selectedSlot = 5;
				}

				refreshSelection();
			} else if (host.hasFlag(32768)) {
				// E.g. 0 or 1 go to 3, 2 goes to 4, 3 or 4 add two, 5 goes to 7 and 6 goes to 9;
				// cells 7–9 stay put.
				if (selectedSlot != 0 && selectedSlot != 1) {
					if (selectedSlot == 2) {
						selectedSlot = 4;
					} else if (selectedSlot != 3 && selectedSlot != 4) {
						if (selectedSlot == 5) {
							selectedSlot = 7;
						} else if (selectedSlot == 6) {
							selectedSlot = 9;
						}
					} else {
						selectedSlot += 2;
					}
				} else {
					selectedSlot = 3;
				}

				refreshSelection();
			}
		} else if (selectedSlot != 8) {
			int slotIdx = slotFor(selectedSlot);
			if (slots[slotIdx] == null) {
				// An empty slot returns before the scroller event is read, so no scroll change
				// happens in that call.
				return closePanel;
			}
			if (!slots[slotIdx].hasAnimation()) {
				host.sendPairCommandK(playerId, slotIdx);
			}
		} else if (pet != null && !pet.isSummoned()) {
			host.sendPairCommandI(playerId, -1);
		}
		// Choice kinds 3, 4 and 11 from the scroller each set the first visible line directly.
		int evt = MainCanvas.getInstance().eventCode;
		Choice choice = scroller.getChoice(evt);
		if (choice.kind == 3) {
			scrollOffset = choice.value;
		} else if (choice.kind == 4) {
			scrollOffset = choice.value;
		} else if (choice.kind == 11) {
			scrollOffset = choice.value;
		}
		return closePanel;
	}

	/**
	 * Dialog choices of kind 1 or 2 return the panel to mode 0. Scene scrolling is read only when
	 * the text has more frames than maxFrame.
	 */
	private void refreshScroll() {
		int evt = MainCanvas.getInstance().eventCode;
		Choice choice = DialogPanel.getInstance().handleEvent(evt);
		if (choice.kind == 2) {
			mode = 0;
		} else if (choice.kind == 1) {
			mode = 0;
		}
		if (currentFrame <= maxFrame) {
			return;
		}
		choice = Scene.getInstance().getChoice(evt);
		if (choice.kind == 3) {
			scrollOffset = choice.value;
		} else if (choice.kind == 4) {
			scrollOffset = choice.value;
		} else if (choice.kind == 11) {
			scrollOffset = choice.value;
		}
	}

	public int getPlayerId() {
		return playerId;
	}

	/**
	 * Registers the panel's own Scene as the canvas handler, so scroll events reach scroller.
	 */
	PlayerInfoPanel(GameEngine host) {
		this.host = host;
		slots = new Item[9];
		scroller = new Scene();
		MainCanvas.getInstance().setHandler(scroller);
		scroller.setColor(DialogPanel.textWidth);
	}

	/**
	 * Maps a grid cell to a slot index, e.g. cell 0 to slot 4 and cell 9 to slot 3. Cell 8 and any
	 * value outside 0–9 give 0.
	 */
	public int slotFor(int sel) {
		int idx;
		if (sel == 0) {
			idx = 4;
		} else if (sel == 1) {
			idx = 0;
		} else if (sel == 2) {
			idx = 5;
		} else if (sel == 3) {
			idx = 2;
		} else if (sel == 4) {
			idx = 1;
		} else if (sel == 5) {
			idx = 7;
		} else if (sel == 6) {
			idx = 8;
		} else if (sel == 7) {
			idx = 6;
		} else {
			if (sel != 9)
				return 0;
			idx = 3;
		}
		return idx;
	}

	/**
	 * Draws the selected item's icon, name and paged text, or the pet's portrait and stats, offset
	 * 10 pixels into the area; it returns 0 on every path.
	 */
	@Override
	public int drawContent(Graphics g, int x, int y) {
		if (selectedSlot != 8) {
			int slot = slotFor(selectedSlot);
			if (slots[slot] == null)
				return 0;
			Item item = slots[slot];
			x += 10;
			y += 10;
			if (item.image != null) {
				g.drawImage(item.image, x, y, 20);
			}
			if (item.textFormat == null) {
				item.initFormat(DialogPanel.textWidth);
			}
			g.setColor(0);
			BackPackWidget.drawItemName(item, g, x + 28, y);
			y += 25;
			currentFrame = item.textFormat.getFrameCount();
			if (currentFrame != 0) {
				Scene.getInstance().setScrollIndex(currentFrame);
			}
			item.textFormat.drawFrames(g, item.textFormat, x, y, Tools.getLineHeight() + 2,
					scrollOffset + 1, maxFrame);
		} else if (pet != null) {
			if (pet.portrait == null) {
				pet.portrait = Tools
						.loadImageOrLog("/res/head/mhead" + pet.getAvatar().getValue() + ".png");
			}
			x += 10;
			y += 10;
			g.drawImage(pet.portrait, x, y - 5, 20);
			g.setColor(0);
			g.drawString(pet.name, x + 38, y, 20);
			int rowSize = Tools.rowHeight;
			y += 30;
			int canvasW = DialogPanel.textWidth;
			int lineCount = maxFrame;
			g.fillRect(x, y, canvasW, lineCount * rowSize + rowSize);
			// Moving y up by scrollOffset rows scrolls the pet stat lines, e.g. offset 2 with
			// rowSize 20 starts 40 pixels higher.
			y -= scrollOffset * rowSize;
			g.setColor(0);
			g.drawString("等级:" + pet.level, x, y, 20);
			y += rowSize;
			g.drawString("寿命:" + pet.lifespan, x, y, 20);
			y += rowSize;
			if (pet.relation > 0) {
				g.drawString("属相:" + ItemData.relationNames[pet.relation - 1], x, y, 20);
			} else {
				g.drawString("属相:无", x, y, 20);
			}

			y += rowSize;
			g.drawString("成长:" + ItemData.growthNames[pet.getGrowthIndex() - 1], x, y, 20);
			y += rowSize;
			PetShowPanel.drawGrowth(g, pet, x, y);
		}
		return 0;
	}

	@Override
	public int drawContent(Graphics g, int x, int y, int w) {
		return 0;
	}

	/**
	 * Draws an offline message and stops until readPlayerInfo sets online. Otherwise it draws the
	 * frame, grid, badges, the info title and the selected cell's details, and the dialog overlay
	 * last when mode is 1.
	 */
	public void drawPanel(Graphics g) {
		if (!online) {
			g.drawString("用户已离线", 50, 50, 20);
			return;
		}
		MainCanvas.drawDialogBox(g, "信息查询", "确定", "取消");
		int i;
		int w;
		int infoY;
		int x;
		// Each layout sets the info column's x, infoY and width w; any other layout mode uses the
		// unshifted layout-0 values without drawing panels.
		if (MainCanvas.layoutMode == 0) {
			if (MainCanvas.isLandscape) {
				w = 389;
				i = Tools.tinyGap + MainCanvas.offsetX;
				MainCanvas.drawPanel(g, i, Tools.listItemH + MainCanvas.offsetY, w,
						Tools.screenSpan);
				MainCanvas.drawPanel(g, MainCanvas.offsetX + 402,
						Tools.listItemH + MainCanvas.offsetY, w, Tools.screenSpan);
				MainCanvas.drawHighlightBox(g, MainCanvas.offsetX + 19,
						MainCanvas.offsetY + 144, 224, 267);
				x = MainCanvas.offsetX + 414;
				infoY = MainCanvas.offsetY + 77;
			} else {
				w = 389;
				i = Tools.tinyGap;
				MainCanvas.drawPanel(g, i, Tools.listItemH, w, Tools.screenSpan);
				MainCanvas.drawPanel(g, 402, Tools.listItemH, w, Tools.screenSpan);
				MainCanvas.drawHighlightBox(g, 19, 144, 224, 267);
				x = 414;
				infoY = 77;
			}
			w = 331;
		} else if (MainCanvas.layoutMode == 1) {
			w = 234;
			i = Tools.tinyGap;
			MainCanvas.drawPanel(g, i, Tools.listItemH, w, Tools.screenSpan);
			MainCanvas.drawPanel(g, 240, Tools.listItemH, 236, Tools.screenSpan);
			MainCanvas.drawHighlightBox(g, 6, 101, 134, 174);
			w = 213;
			infoY = 45;
			x = 244;
		} else {
			x = 414;
			infoY = 77;
			w = 331;
		}
		if (widgets != null) {
			widgets.drawAll(g);
		}
		// offset of the quality badge inside a slot
		if (MainCanvas.layoutMode == 0) {
			i = 28;
		} else if (MainCanvas.layoutMode == 1) {
			i = 18;
		} else {
			i = 0;
		}
		// Badges are drawn only after tick's last stage has called initBadges.
		if (loaded) {
			int[] badgeCounts = new int[4];
			for (int order = 0; order < ItemData.equipSlotIds.length; order++) {
				Item item = slots[ItemData.equipSlotIds[order]];
				SpriteSet ss = widgets;
				// Sprite ids 111–118 go to the first eight slots and order 8 jumps to 120,
				// skipping 119, which drawLabel uses for the pet.
				int vatIndex = 111 + (order > 7 ? order + 1 : order);
				ButtonSprite frame = ss.findSprite(vatIndex);
				if (frame != null && item != null && item.tier > 0) {
					// Tiers pair into four badge groups: tier 1 or 2 gives 1, tier 5 gives (5+1)/2
					// = 3, and tier 7 or 8 gives 4.
					int badgeIdx = (item.tier + 1) / 2;
					badgeCounts[badgeIdx - 1]++;
					boolean animated;
					// chestOpened is consumed by the first badge drawn, which gets true as the
					// last draw argument. Later badges get true only when their running group
					// count equals host.badgeCounts for that group.
					if (host.chestOpened) {
						host.chestOpened = false;
						animated = true;
					} else {
						animated = badgeCounts[badgeIdx - 1] == host.badgeCounts[badgeIdx - 1];
					}
					if (host.badgeSprites != null && host.badgeSprites[badgeIdx - 1] != null) {
						host.badgeSprites[badgeIdx - 1].draw(g, frame.getX() + i, frame.getY() + i,
								0, animated);
					}
				}
			}
		}
		// i is reused here as the row height for the info text.
		i = Tools.rowSize;
		if (selectedSlot == 8) {
			host.drawInfoBox(g, x, infoY, "宠物介绍", 20);
		} else {
			host.drawInfoBox(g, x, infoY, "物品介绍", 20);
		}
		infoY += i;
		MainCanvas.drawGridLines(g, 14923881, 7, x, infoY, w, i);
		// Centres text in a row, e.g. rowSize 30 and line height 20 move it down 5 pixels.
		infoY += ((Tools.rowSize - Tools.getLineHeight()) >> 1);
		if (selectedSlot == 8) {
			g.setColor(0);
			// Pet details appear only for a summoned pet; otherwise the pet cell's info area stays
			// empty.
			if (pet != null && pet.isSummoned()) {
				if (pet.portrait == null) {
					pet.portrait = Tools.loadImageOrLog(
							"/res/head/mhead" + pet.getAvatar().getValue() + ".png");
				}
				g.drawImage(pet.portrait, x, infoY - 5, 20);

				if (pet.getGrowthIndex() >= 1) {
					g.drawString(ItemData.growthTitles[pet.getGrowthIndex() - 1], x + w, infoY, 24);
				}

				g.drawString(pet.name, x + 38, infoY, 20);
				g.setColor(0);
				infoY += i;
				int lineCount = maxFrame;
				g.fillRect(x, infoY, DialogPanel.textWidth, lineCount * i);
				infoY -= scrollOffset * i;
				g.setColor(0);
				g.drawString("等级:" + pet.level, x, infoY, 20);
				infoY += i;
				g.drawString("寿命:" + pet.lifespan, x, infoY, 20);
				infoY += i;
				if (pet.relation > 0) {
					g.drawString("属相:" + ItemData.relationNames[pet.relation - 1], x, infoY, 20);
				} else {
					g.drawString("属相:无", x, infoY, 20);
				}
				infoY += i;
				if (pet.getGrowthIndex() >= 1) {
					g.drawString("成长:" + ItemData.growthNames[pet.getGrowthIndex() - 1], x, infoY, 20);
				}
				infoY += i;
				int growthW = 331 - 168;
				if (MainCanvas.layoutMode == 0) {
					growthW = 200;
				} else if (MainCanvas.layoutMode == 1) {
					growthW = 213 - 93;
				}

				PetShowPanel.drawGrowthCompact(g, pet, x, infoY, growthW, i);
				if (currentFrame > maxFrame) {
					scroller.drawTop(g);
				} else {
					scroller.drawBottom(g);
				}
			}
		} else {
			int slotIdx = slotFor(selectedSlot);
			g.setColor(0);
			if (slots[slotIdx] != null) {
				Item item = slots[slotIdx];
				if (item.image != null) {
					g.drawImage(item.image, x, infoY, 20);
				}
				BackPackWidget.drawItemName(item, g, x + 28, infoY);
				infoY += i;
				g.setColor(0);
				// Items without animation show fixed stat lines; animated items show their paged
				// text instead.
				if (!slots[slotIdx].hasAnimation()) {
					// Template types below 6 show attack, and 6–9 show defense plus hp for 6–7, mp
					// for 8 and speed for 9.
					if (item.template.type < 6) {
						g.drawString("装备等级:" + item.template.level, x, infoY, 20);
						infoY += i;
						g.drawString("攻击+" + item.attackBonus, x, infoY, 20);
						infoY += i;
					} else if (item.template.type < 10) {
						g.drawString("装备等级:" + item.template.level, x, infoY, 20);
						infoY += i;
						g.drawString("防御+" + item.defenseBonus, x, infoY, 20);
						infoY += i;
						if (item.template.type < 8) {
							g.drawString("气血+" + item.hpBonus, x, infoY, 20);
						} else if (item.template.type == 8) {
							g.drawString("法力+" + item.mpBonus, x, infoY, 20);
						} else {
							g.drawString("速度+" + item.speedBonus, x, infoY, 20);
						}
						infoY += i;
					} else if (item.kind == 14 || item.kind == 16) {
						// Bit 1 shows hp as a percentage and bit 2 as a flat value; bits 4 and 8
						// do the same for mp, and at most one form per stat is drawn.
						if ((item.flags & 1) == 1) {
							g.drawString("气血+" + item.hpBonus + "%", x, infoY, 20);
							infoY += i;
						} else if ((item.flags & 2) == 2) {
							g.drawString("气血+" + item.hpBonus, x, infoY, 20);
							infoY += i;
						}
						if ((item.flags & 4) == 4) {
							g.drawString("法力+" + item.mpBonus + "%", x, infoY, 20);
							infoY += i;
						} else if ((item.flags & 8) == 8) {
							g.drawString("法力+" + item.mpBonus, x, infoY, 20);
							infoY += i;
						}
					}
				} else {
					// The first draw of an item's text builds its format and resets scrolling to
					// the first line.
					if (item.textFormat == null) {
						item.initFormat(DialogPanel.textWidth);
						scrollOffset = 0;
						maxFrame = Tools.charSpacing - 1;
						scroller.setViewport(Tools.titleY + Tools.canvasW, Tools.titleX,
								Tools.charSpacing * Tools.rowSize, maxFrame, maxFrame);
					}
					g.setColor(0);
					currentFrame = item.textFormat.getFrameCount();
					if (currentFrame != 0) {
						scroller.setScrollIndex(currentFrame);
					}
					item.textFormat.drawFrames(g, item.textFormat, x, infoY, i, scrollOffset + 1,
							maxFrame);
				}
				if (currentFrame > maxFrame) {
					scroller.drawTop(g);
				} else {
					scroller.drawBottom(g);
				}
			}
		}
		// Mode 1 draws the shared dialog and scene indicator over everything else.
		if (mode == 1) {
			DialogPanel.getInstance().draw(g);
			if (currentFrame > maxFrame) {
				Scene.getInstance().drawTop(g);
			} else {
				Scene.getInstance().drawBottom(g);
			}
		}
	}

	/**
	 * Called by widgets for each sprite. Ids 111–120 are grid cells whose cell index is id − 111,
	 * and ids 121–129 are text boxes.
	 */
	@Override
	public void drawLabel(Graphics g, int id, short px, short py, short pw) {
		if (id >= 111 && id <= 120) {
			if (selectedSlot == id - 111) {
				SlotFrame.drawAt(g, px, py);
			}
			// Id 119 is cell 8, the pet portrait; other cell ids draw the item from slotFor,
			// loading its template and image on first use.
			if (id == 119) {
				if (pet != null) {
					if (pet.portrait == null) {
						pet.portrait = Tools.loadImageOrLog(
								"/res/head/mhead" + pet.getAvatar().getValue() + ".png");
					}
					g.drawImage(pet.portrait, SlotFrame.headX + px, SlotFrame.headY + py, 20);
				}
			} else {
				Item item = slots[slotFor(id - 111)];
				if (item != null) {
					if (item.image == null) {
						item.template = ItemManager.getInstance().getItem(item.getItemId());
						item.image = ImageLoader.getInstance().loadImage(item.template.value);
					}
					if (item.image != null) {
						g.drawImage(item.image, SlotFrame.innerX + px, SlotFrame.innerY + py, 20);
					}
				}
			}
		} else if (id >= 121 && id <= 129) {
			// Each text box gets a 26-pixel background and frame. Ids 125, 128 and 129 draw only
			// the box.
			int h = 26;
			g.fillRect(px, py, pw, h);
			MainCanvas.getInstance().drawFrame(g, px, py, pw, 20);
			short textX = (short) (px + 6);
			short textY = (short) (py + 3);
			String s;
			switch (id) {
			case 121: {
				g.setColor(0);
				g.drawString(name, textX, textY, 20);
				if (official) {
					g.setColor(16711680);
					s = "【官方】";
				} else {
					g.setColor(2919470);
					s = "【玩家】";
				}
				int tagX = textX + Tools.stringWidth(name);
				g.drawString(s, tagX, textY, 20);
				int iconX = Tools.stringWidth(s) + tagX;
				g.setColor(0);
				if (MainCanvas.customLoginEnabled && vip) {
					host.drawVipBadge(g, vipLevel, iconX, textY);
				}
				break;
			}
			case 122:
				if (guildId > 0) {
					g.drawString(guildName, textX, textY, 20);
				}
				break;
			case 123:
				g.drawString(Integer.toString(level), textX, textY, 20);
				break;
			case 124:
				if (element > 0) {
					g.drawString(ItemData.professionNames[element - 1], textX, textY, 20);
				}
				break;

			case 126:
				s = Integer.toString(exp);
				g.drawString(s, textX, textY, 20);
				break;
			case 127:
				s = Integer.toString(hp);
				g.drawString(s, textX, textY, 20);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Reads fields in the order the packet sends them: id, kind, active flag, name, level,
	 * element, pet id, guild id (then a guild name only if positive), nine item id and quality
	 * pairs, exp, hp, the official flag, and the vip fields only when custom login is enabled.
	 */
	public void readPlayerInfo(PacketReader mf) {
		// Restarting at stage 0 and clearing online hide the panel and reload every image after
		// the new data arrives.
		stage = 0;
		online = false;
		playerId = mf.readInt();

		kind = mf.readByte();
		byte s = mf.readByte();

		if (s == 0) {
			active = false;
		} else {
			active = true;
		}

		name = mf.readString();
		level = mf.readByte();

		element = mf.readByte();
		short petId = mf.readShort();

		if (petId > 0) {
			pet = new Pet(petId);
			Stats ms = host.findItemTypeById(petId);
			pet.setMountInfo(ms);
		} else {
			pet = null;
		}
		/* 玩家在帮派信息 */
		guildId = mf.readInt();
		Tools.debugLog("Playerinfo m_bangpai = " + guildId);
		if (guildId > 0) {
			guildName = mf.readString();
		}

		// Quality is stored as the item's tier, which drives the badge group in drawPanel.
		for (int i = 0; i < 9; ++i) {
			short itemId = mf.readShort();

			byte quality = mf.readByte();

			// Slot ids of 0 or below leave that slot empty.
			if (itemId > 0) {
				Item item = new Item(itemId);
				slots[i] = item;
				slots[i].tier = quality;
			} else {
				slots[i] = null;
			}
		}

		exp = mf.readInt();
		hp = mf.readShort();

		/* 玩家是否是官方人员 */
		official = mf.readByte() == 1;
		if (MainCanvas.customLoginEnabled) {
			vip = mf.readByte() == 1;
			vipLevel = mf.readByte();

			Tools.debugLog("--read playerinfo , m_isVip = " + vip
					+ ", m_vipLvl = " + vipLevel);
		}

		online = true;
		loaded = false;
		mode = 0;
		// The sprite set is rebuilt for each profile, with this panel as both label drawer and
		// image resolver, and selection returns to cell 0 before refreshSelection asks for its
		// details.
		widgets = new SpriteSet(this, this, "/res/ui/widget_player_info.xma");
		selectedSlot = 0;
		refreshSelection();
	}

	/**
	 * Ignored when the profile has no pet. Otherwise the host fills the pet's stats, and scrolling
	 * is set for 12 lines against a page of charSpacing − 1.
	 */
	public void readPet(PacketReader mf) {
		Tools.debugLog("--will readpet 0");
		if (pet != null) {
			host.readPet(pet, mf);
			pet.dirty = true;
			scrollOffset = 0;
			maxFrame = Tools.charSpacing - 1;
			currentFrame = 12;
			scroller.setViewport(Tools.titleY + Tools.canvasW, Tools.titleX,
					Tools.charSpacing * Tools.rowSize, currentFrame, maxFrame);
		}
	}

	/**
	 * Pending packets are processed before input, so data read this frame is visible to tick.
	 */
	public boolean update() {
		host.flushPackets();
		if (mode == 0) {
			return tick();
		}
		if (mode == 1) {
			refreshScroll();
		}
		return false;
	}

	/**
	 * Every image name resolves to the same slot frame image.
	 */
	@Override
	public Image find(String s) {
		return SlotFrame.image;
	}

	/**
	 * Prepares the newly selected cell. Items without animation send command K for their details;
	 * animated items set up paged text. Empty slots do nothing.
	 */
	void refreshSelection() {
		if (selectedSlot != 8) {
			int slot = slotFor(selectedSlot);
			if (slots[slot] == null) {
				return;
			}
			if (!slots[slot].hasAnimation()) {
				host.sendPairCommandK(playerId, slot);
			} else {
				Item item = slots[slot];
				if (item.textFormat == null) {
					item.initFormat(DialogPanel.textWidth);
					scrollOffset = 0;
					maxFrame = Tools.charSpacing - 1;
					scroller.setViewport(Tools.titleY + Tools.canvasW, Tools.titleX,
							Tools.charSpacing * Tools.rowSize, maxFrame, maxFrame);
				} else {
					maxFrame = Tools.charSpacing - 1;
					scroller.setViewport(Tools.titleY + Tools.canvasW, Tools.titleX,
							Tools.charSpacing * Tools.rowSize, maxFrame, maxFrame);
					currentFrame = item.textFormat.getFrameCount();
					if (currentFrame != 0) {
						scroller.setScrollIndex(currentFrame);
					}
				}
			}
		} else if (pet == null || pet.isSummoned()) {
			// A missing or summoned pet only resets scrolling to 12 lines.
			scrollOffset = 0;
			maxFrame = Tools.charSpacing - 1;
			currentFrame = 12;
			scroller.setViewport(Tools.titleY + Tools.canvasW, Tools.titleX,
					Tools.charSpacing * Tools.rowSize, currentFrame, maxFrame);
		} else {
			host.sendPairCommandI(playerId, -1);
			scrollOffset = 0;
			maxFrame = Tools.charSpacing - 1;
			scroller.setViewport(Tools.titleY + Tools.canvasW, Tools.titleX,
					Tools.charSpacing * Tools.rowSize, maxFrame, maxFrame);
		}
	}

	/**
	 * Reads the slot index and item id first, then drops updates whose index falls outside the
	 * nine slots.
	 */
	public void readSlot(PacketReader reader) {
		byte slotIndex = reader.readByte();
		int itemId = reader.readShort();

		if (slotIndex < 0 || slotIndex >= slots.length) {
			return;
		}

		// Item id 0 empties the slot; any other id updates the item held there, creating it if
		// the slot is empty.
		if (itemId == 0) {
			slots[slotIndex] = null;
		} else {
			Item item = slots[slotIndex];
			if (item == null) {
				item = new Item(itemId);
				slots[slotIndex] = item;
			}
			host.readPlayerRecord(item, reader);
		}
	}
}
