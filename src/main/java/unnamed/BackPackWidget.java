/*
 * Runs a backpack screen in one of two modes chosen at construction. Mode 1 lets a caller pick a
 * bag item, and a count, that passes an optional filter, then reports it through getResult and
 * getLastStatus. Mode 2 is the full inventory and equipment page, with a per-item action menu.
 * update and draw dispatch on mode, and each mode is a state machine over the field state that
 * decides which shared singleton panel (PackGrid, MenuPanel, DialogPanel, NumberPicker, Scene)
 * reads input and draws. drawContent, drawLabel, drawPickerItem and find let those panels and the
 * sprite set call back in for item data and images. onSkillResult, onUseResult and onResponse turn
 * server results into a message plus a popup flag.
 */
package unnamed;

class BackPackWidget
		implements UiComponent, ItemIconPainter, StringResolver, ConnectionListener {
	// Ids of the items highlighted by the guide.
	public static int[] quickItemIds;

	/**
	 * Menu captions indexed by action code: updateEquipMode copies optionLabels[menuOps[row]] into
	 * each menu row, and its 22 entries cover action codes 0 to 21 handled by handleItemMenu.
	 */
	private static String[] optionLabels;

	static {
		optionLabels = (new String[] { "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "" });
	}

	static final String[] buLabels = { "", "", "", "", "", "" };

	/**
	 * Rejection texts indexed by filterMode: when a picked item fails the active filter,
	 * updateSelectMode shows entry filterMode, so the 13 entries line up with filter modes 0 to
	 * 12.
	 */
	private static final String[] errorMessages = { "", "", "", "", "",
			"", "", "", "", "", "", "", "" };

	/**
	 * Becomes true at step 9 of loadNextEquip, after initBadges has run; drawEquipMode draws set
	 * badges only while it is true, and show clears it so the next opening loads again.
	 */
	private boolean loaded;

	/**
	 * List of pets opened in state 5; its selected index names the pet used by state 6, by
	 * popupKind 3 in handlePopup and by drawContent.
	 */
	DialogPanel dialog;

	/**
	 * Pet detail dialog with two buttons, shown in state 6 for the pet selected in dialog.
	 */
	DialogPanel subDialog;

	/**
	 * First description line to show, counted from zero; Scene scroll choices set it and
	 * drawContent passes petSlot + 1 to descText.draw. Every open of a detail view resets it to 0.
	 */
	public int petSlot;

	/**
	 * Line count of the shown item description, written by drawContent; while it exceeds
	 * actionDelay the Scene scroll bar draws and receives input.
	 */
	public int damageValue;

	/**
	 * Visible description lines, textAreaHeight / (fontHeight + 2); for example a 200 px text area
	 * and an 18 px font give 200 / 20 = 10 lines.
	 */
	public int actionDelay;

	/**
	 * Index 0 to 8 of the focused equipment cell in states 12, 13 and 14; toEquipIndex turns it
	 * into a slot number. drawItemInfo also compares it with bagExtCells.
	 */
	private int cursor;

	private int petIndex;

	/**
	 * Count chosen in select mode, returned by getLastStatus; it is 1 whenever no number picker
	 * was needed.
	 */
	private int resultCount;

	/**
	 * Bag index chosen in select mode, or -1 after a cancel; returned by getResult.
	 */
	private int resultSlot;

	/**
	 * Number of leading menuOps entries that are valid for the menu being shown.
	 */
	private int menuCount;

	/**
	 * Screen state. Equipment mode uses 0 grid, 1 item menu, 2 item detail, 3 craft page, 4 sort
	 * menu, 5 pet list, 6 pet detail, 7 option menu, 8 and 9 place lists, 10 result message, 12
	 * equipment detail, 13 equipment cursor, 14 equipment menu; select mode uses 0 grid, 1 number
	 * picker, 2 detail.
	 */
	private int state;

	/**
	 * Reset to 0 before each grid draw and raised whenever an equipment icon is loaded.
	 */
	private int itemCounter;

	/**
	 * While true, updateEquipMode sends all input to handlePopup and drawEquipMode draws the
	 * message over everything else.
	 */
	private boolean hasPopup;

	/**
	 * Chooses what handlePopup does when the popup is confirmed; 0, set by showTip, only closes
	 * it.
	 */
	private int popupKind;

	/**
	 * Skill ids read by onSkillResult; set to 0 when nothing was learnt and to -1 just before a
	 * pet item is sent in action 19.
	 */
	private int skillIdA;

	private int skillIdB;

	/**
	 * Frames left for a select-mode notice: showNotice sets 12, drawPanel lowers it by one per
	 * draw, and dismissing it in updateSelectMode sets -1.
	 */
	private int messageTimer;

	/**
	 * Action code for each row of the current menu; rows map to codes through this array and to
	 * captions through optionLabels. The longest menu built here has 9 rows, so 10 slots are
	 * enough.
	 */
	private int[] menuOps = new int[10];

	/**
	 * Filter argument whose meaning depends on filterMode: an exact item id for modes 1, 2, 3, 5,
	 * 8, 9 and 11, or an exclusive upper bound on template type for the others.
	 */
	private int filterType = -1;

	/**
	 * Filter rule for select mode; -1 turns filtering off. setFilter sets both fields together.
	 */
	private int filterMode = -1;

	/**
	 * Progress of loadNextEquip: 0 to 8 load equipment slots, 9 initialises badges, and 10 or more
	 * does nothing until show resets it.
	 */
	private byte stepIndex = 0;

	private GameEngine game;

	/**
	 * 1 selects an item for a caller, 2 is the full equipment page; update returns false for any
	 * other value, while draw uses the equipment drawing for anything but 1.
	 */
	private int mode;

	/**
	 * When true, select mode refuses items whose locked flag is set; only the mode constructor
	 * turns it on, and only for mode 1.
	 */
	private boolean locked;

	/**
	 * 0 makes select mode return any item that passes filters 8 to 10, as one unit, without the
	 * usability or lock checks; set through setFlag.
	 */
	private byte subMode;

	SpriteSet packWidget;

	/**
	 * Builds the widget in select mode with the lock check off. The shared PackGrid gets this
	 * engine, is reset and activated, so whatever grid selection it held before is dropped.
	 */
	BackPackWidget(GameEngine game) {
		this.game = game;
		PackGrid.getInstance().setGame(this.game);
		PackGrid.getInstance().reset();
		PackGrid.getInstance().setActive(true);
		mode = 1;
		locked = false;
		filterType = -1;
		filterMode = -1;
		subMode = 1;
		if (packWidget == null) {
			Tools.debugLog("back pack new a widget !!!");
			// The layout file is loaded as a sprite set with this object passed for its callbacks,
			// so drawLabel and find serve its labelled sprites and images.
			packWidget = new SpriteSet(this, this, "/res/ui/widget_pack_info.xma");
		}
	}

	/**
	 * Same setup as the other constructor, but with the mode chosen by the caller; mode 1 also
	 * turns on the lock check.
	 */
	BackPackWidget(GameEngine game, int mode) {
		this.game = game;
		PackGrid.getInstance().setGame(this.game);
		PackGrid.getInstance().reset();
		PackGrid.getInstance().setActive(true);
		this.mode = mode;
		if (mode == 1) {
			locked = true;
		}
		subMode = 1;
		if (packWidget == null) {
			Tools.debugLog("back pack new a widget !!!");
			packWidget = new SpriteSet(this, this, "/res/ui/widget_pack_info.xma");
		}
		// In the equipment page, when game.chatVisible is set and buState is 2, the matching label
		// from GameEngine.buLabels opens as a tip right away.
		if (mode == 2) {
			if (this.game.chatVisible && this.game.buState == 2) {
				Tools.debugLog("BackPack cons 2-----------------   ");
				showTip(GameEngine.buLabels[this.game.buState]);
			}
			stepIndex = 0;
		}
		// Moves grid focus to the first highlighted item, so the focus starts on the cell that
		// drawPanel and drawEquipMode outline.
		if (quickItemIds != null) {
			PackGrid.getInstance().focusItem(quickItemIds[0]);
		}
	}

	/**
	 * Draws an item's display name at x, y using anchor 20, which is Graphics.TOP | Graphics.LEFT.
	 * Template types below 10 and type 22 get a plus sign with the refine level, then the prefix,
	 * then the name; types 10 to 12 get prefix and name; the other types get the plain name, and
	 * item 615 of type 13 is also coloured by its first attribute. The colour starts black, and
	 * getPrefix receives the Graphics as well.
	 */
	public static String drawItemName(Item item, Graphics g, int x, int y) {
		g.setColor(0);
		String s;
		// The outer test separates types 10 and up, other than 22, which get no refine mark, from
		// types below 10 and type 22, which can show one.
		if (item.template.type >= 10 && item.template.type != 22) {
			if (item.template.type < 13) {
				String s1 = item.getPrefix(g);
				s = (new StringBuilder(String.valueOf(s1)))
						.append(item.template.name).toString();
				if (item.isSpecial())
					s = (new StringBuilder(String.valueOf(s)))
							.append("").toString();
			} else if (item.template.type == 13) {
				// For item 615 the text is red when its first attribute is a weapon attribute and
				// brown (136, 91, 15) otherwise; the attributeCount check below makes sure
				// attributes[0] exists before it is read.
				if (item.id == 615) {

					if (item.attributeCount > 0) {
						s = item.template.name;

						if (ItemData.isWeaponAttribute(item.attributes[0].type))
							g.setColor(255, 0, 0);
						else
							g.setColor(136, 91, 15);

						if (item.isSpecial())
							s = (new StringBuilder(String.valueOf(s)))
									.append("").toString();
					} else {
						s = (new StringBuilder(String.valueOf(item.template.name)))
								.append("").toString();
					}

				} else {
					s = item.template.name;
					if (item.isSpecial())
						s = (new StringBuilder(String.valueOf(s))).append("")
								.toString();
				}
			} else {
				s = item.template.name;
				if (item.isSpecial())
					s = (new StringBuilder(String.valueOf(s))).append("")
							.toString();
			}
		} else {
			String s1 = item.getPrefix(g);
			if (item.refineLevel > 0) {
				// For example refineLevel 3, prefix P and name N give "+3PN"; with refineLevel 0
				// the plus part is left out. The cast prints the level as a number rather than a
				// character.
				s = (new StringBuilder("+")).append((int) item.refineLevel).append(s1)
						.append(item.template.name).toString();
			} else {
				s = (new StringBuilder(String.valueOf(s1)))
						.append(item.template.name).toString();
			}
			if (item.isSpecial())
				s = (new StringBuilder(String.valueOf(s))).append("").toString();
		}
		g.drawString(item.template.type < 13 && item.suffix != null
				? (new StringBuilder(String.valueOf(s))).append("").toString()
				: s, x, y, 20);
		return null;
	}

	/**
	 * Shows a message that waits for confirmation; the mode argument becomes popupKind, which
	 * decides what handlePopup does on confirm.
	 */
	private void showPrompt(int mode, String msg, boolean flag) {
		hasPopup = true;
		popupKind = mode;
		DialogPanel.getInstance().showMessage(msg);
	}
	
	/**
	 * Fills the info strip, sprite 120. With no item it draws text only on page 3: the extension
	 * info when cursor is below bagExtCells and time is left, or else a fixed message. With an
	 * item it draws a tooltip up to 350 px wide, adding a note on page 3 while the grid has focus.
	 */
	private void drawItemInfo(Graphics g, Item item, int x, int y) {
		PlayerData plr = GameEngine.getPlayer();
		g.setColor(0);

		if (item == null) {
			// A null item on any other page draws nothing.
			if (PackGrid.getInstance().getPage() == 3)
				if (cursor < plr.bagExtCells && plr.bagExtTime > 0) {
					g.setColor(0);
					if (plr.bagExtInfo != null) {
						// Text wider than the 280 px strip is handed to scrollTextStep instead of
						// being drawn as it is.
						if (Tools.stringWidth(plr.bagExtInfo) > 280) {
							Tools.scrollTextStep(g, plr.bagExtInfo, x, y, 280, 5, 0);
						} else {
							g.drawString(plr.bagExtInfo, x, y, 20);
						}
					}
				} else {
					g.setColor(0);
					if (Tools.stringWidth("\u8be5\u884c\u56ca\u683c\u5c1a\u672a\u5f00\u542f\uff0c\u53ef\u901a\u8fc7\u5341\u5996\u526f\u672c\u83b7\u5f97") > 280) {
						Tools.scrollTextStep(g,
								"\u8be5\u884c\u56ca\u683c\u5c1a\u672a\u5f00\u542f\uff0c\u53ef\u901a\u8fc7\u5341\u5996\u526f\u672c\u83b7\u5f97", x, y,
								280, 5, 0);
					} else {
						g.drawString("\u8be5\u884c\u56ca\u683c\u5c1a\u672a\u5f00\u542f\uff0c\u53ef\u901a\u8fc7\u5341\u5996\u526f\u672c\u83b7\u5f97", x,
								y, 20);
					}
				}
		} else if (item.template != null) {
			if (PackGrid.getInstance().getPage() == 3
					&& PackGrid.getInstance().isGridFocused()) {

				// The else-if below tests the exact opposite of this condition, so one of the two
				// tooltips always draws for a focused item on page 3.
				if (cursor < plr.bagExtCells && plr.bagExtTime > 0) {
					String s = plr.bagExtInfo == null ? null : "("
							+ plr.bagExtInfo + ")";
					game.drawItemTooltip(g, item, s, x, y, 0, 350);
				} else if (cursor >= plr.bagExtCells || plr.bagExtTime <= 0) {
					game.drawItemTooltip(
							g,
							item,
							"(\u8be5\u884c\u56ca\u683c\u5df2\u5931\u6548\uff0c\u8bf7\u79fb\u51fa\u540e\u4f7f\u7528\u3002)",
							x, y, 0, 350);
				}
			} else {
				game.drawItemTooltip(g, item, null, x, y, 0, 350);
			}
		}
	}


	/**
	 * Draws the select-mode screen in this order: frame, panels and avatar, sprite widgets, bag
	 * grid, highlights for listed items, then the number picker or dialog for the current state,
	 * and last the notice.
	 */
	private void drawPanel(Graphics g) {
		MainCanvas.drawDialogBox(g, "", "", "");

		// Layout 0 uses the large coordinates, shifted by the canvas offsets in landscape; layout
		// 1 uses a smaller set of fixed coordinates.
		if (MainCanvas.layoutMode == 0) {

			if (MainCanvas.isLandscape) {
				MainCanvas.drawPanel(g, Tools.panelLeft
						+ MainCanvas.offsetX, Tools.panelTop
						+ MainCanvas.offsetY, 0x184, Tools.panelHeight);

				MainCanvas.drawPanel(g, MainCanvas.offsetX + 400,
						Tools.panelTop + MainCanvas.offsetY, 0x187, 0x112);
				MainCanvas.drawPanel(g, MainCanvas.offsetX + 400,
						MainCanvas.offsetY + 340, 0x187, 0x4a);

				MainCanvas.drawHighlightBox(g, MainCanvas.offsetX + 12,
						MainCanvas.offsetY + 66, 0xe0, 0x109);
				GameEngine.getPlayer().drawAvatar(g,
						MainCanvas.offsetX + 125,
						MainCanvas.offsetY + 239);
			} else {
				MainCanvas.drawPanel(g, Tools.panelLeft, Tools.panelTop, 0x184, Tools.panelHeight);

				MainCanvas.drawPanel(g, 400, Tools.panelTop, 0x187, 0x112);
				MainCanvas.drawPanel(g, 400, 340, 0x187, 0x4a);

				MainCanvas.drawHighlightBox(g, 12, 66, 0xe0, 0x109);
				GameEngine.getPlayer().drawAvatar(g, 125, 239);
			}

		} else if (MainCanvas.layoutMode == 1) {
			MainCanvas.drawPanel(g, Tools.panelLeft, Tools.panelTop, 0xea, Tools.panelHeight);
			MainCanvas.drawHighlightBox(g, 6, 45, 0x86, 0xaa);
			MainCanvas.drawPanel(g, 240, Tools.panelTop, 0xec, 194);
			MainCanvas.drawPanel(g, 240, 236, 0xec, 43);
			GameEngine.getPlayer().drawAvatar(g, 72, 176);
		}

		packWidget.drawAll(g);

		itemCounter = 0;

		drawGrid(g);

		// Outlines every listed item that sits on the visible page. A bag index holds 18 cells per
		// page in rows of 6; for example index 25 gives page 25 / 18 = 1 and cell 25 % 18 = 7,
		// which is column 7 % 6 = 1 and row 7 / 6 = 1.
		if (quickItemIds != null && state == 0) {
			for (int i = 0; i < quickItemIds.length; i++) {
				int j = PackGrid.getInstance().indexOfItem(quickItemIds[i]);
				if (j != -1) {
					int k = j / 18;
					int l = j % 18;
					if (k == PackGrid.getInstance().getPage()) {
						int i1 = PackGrid.gridLeft + PackGrid.cellStepX
								* (l % 6);
						int j1 = PackGrid.gridTop
								+ (l / 6) * PackGrid.cellStepY;
						// The outline is inset 1 px and drawn 3 px smaller than the cell so it
						// stays inside the cell border.
						g.setColor(0xfb00);
						g.drawRect(i1 + 1, j1 + 1, PackGrid.cellWidth - 3,
								PackGrid.cellHeight - 3);
						game.drawGuideArrow2(g, i1, j1, "\u70b9\u51fb\u9009\u4e2d\u9053\u5177");
					}
				}
			}
		}

		// State 1 is the number picker and state 2 the detail dialog; both draw over the grid.
		if (state == 1)
			NumberPicker.getInstance().draw(g);
		if (state == 2)
			DialogPanel.getInstance().draw(g);

		// The timer counts frames, so a notice from showNotice stays up for 12 draws unless a
		// confirm or cancel clears it first.
		if (messageTimer > 0) {
			drawMessage(g);
			messageTimer--;
		}
	}

	private void drawDialog(Graphics g) {
		dialog.draw(g);
	}

	private void drawSubDialog(Graphics g) {
		subDialog.draw(g);
	}

	private void drawMenu(Graphics g) {
		MenuPanel.getInstance().draw(g);
	}

	/**
	 * Fills the 10-row place list from the player's marked places, each shown as name(y,z). A
	 * missing name is looked up once from waypointX and kept in place.name, so later frames reuse
	 * it. Rows without a place keep the dashes placed there when the list opened. setWidth is
	 * called once per filled row, in order.
	 */
	private void drawFlyList(Graphics g) {
		PlayerData plr = GameEngine.getPlayer();

		for (int i = 0; i < 10; i++) {
			AwardInfo place = plr.getMarkedPlace(i);
			if (place != null) {
				if (place.name == null)
					place.name = game.findSkillById(place.waypointX);
				String s = place.name
						+ "(" + Integer.toString(place.waypointY) + ","
						+ Integer.toString(place.waypointZ) + ")";

				MenuPanel.getInstance().setItem(s, i);
				MenuPanel.getInstance().setWidth(Tools.stringWidth(s));
			}
		}
		MenuPanel.getInstance().draw(g);
	}

	/**
	 * One select-mode step. It returns true once a result is ready: resultSlot and resultCount
	 * hold the bag index and count, or resultSlot is -1 after a cancel.
	 */
	private boolean updateSelectMode() {
		// Pending packets are handled before input, so the item read below reflects the newest bag
		// contents.
		game.flushPackets();
		// While a notice is up, input goes only to the dialog; confirm or cancel sets the timer to
		// -1 so drawPanel stops drawing it.
		if (messageTimer > 0) {
			Choice choice = DialogPanel.getInstance().handleInput(
					MainCanvas.getInstance().eventCode);
			if (choice.type == 2 || choice.type == 1)

				messageTimer = -1;

			return false;
		}

		if (state == 0) {

			Choice choice = PackGrid.getInstance().handleInput(MainCanvas.getInstance().eventCode);
			// Choice types 2 and 8 both count as picking the focused cell; an empty cell is
			// ignored.
			if (choice.type == 2 || choice.type == 8) {
				Tools.debugLog("--- backPack pressed ok");
				PlayerData plr = GameEngine.getPlayer();
				int i = PackGrid.getInstance().getSelectedIndex();
				Item item = plr.getBagItem(i);
				if (item == null)
					return false;

				// With subMode 0 only filter modes 8, 9 and 10 apply. The item then returns at
				// once as a single unit, skipping the usability, lock and count steps below.
				if (subMode == 0) {
					// Mode 8 needs the exact id with no attributes, mode 9 only the exact id, and
					// mode 10 a template type below filterType with a nonzero grade.
					if (filterMode == 8) {
						if (item.id != filterType || item.attributeCount > 0) {

							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 9) {
						if (item.id != filterType) {

							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 10
							&& (item.template.type >= filterType
									|| item.grade == 0)) {
						showNotice(errorMessages[filterMode]);
						return false;
					}

					resultSlot = i;
					resultCount = 1;
					return true;
				}

				// Cells beyond the player's usable bag extension cannot be picked at all.
				if (!PackGrid.isUsable(plr, i)) {
					showNotice("\u8be5\u884c\u56ca\u683c\u5df2\u5931\u6548\uff0c\u4e0d\u80fd\u64cd\u4f5c\uff01");
					return false;
				}

				if (locked && item.locked) {
					showNotice("\u8be5\u7269\u54c1\u5df2\u52a0\u9501\uff0c\u8bf7\u89e3\u9501\u540e\u518d\u64cd\u4f5c\uff01");
					return false;
				}

				// Modes 1, 2, 3, 5 and 11 need the exact item id. Mode 0 needs a type below
				// filterType or type 22. Modes 4 and 6 need a type below the bound and a nonzero
				// grade. Modes 7 and 12 also need a type of at least 10; for example filterType 13
				// then accepts graded items of types 10 to 12.
				if (filterMode >= 0) {
					if (filterMode == 0) {
						if (item.template.type >= filterType
								&& item.template.type != 22) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 1) {
						if (item.id != filterType) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 2) {
						if (item.id != filterType) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 3) {
						if (item.id != filterType) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 4) {
						if (item.template.type >= filterType
								|| item.grade == 0) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 5) {
						if (item.id != filterType) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 6) {
						if (item.template.type >= filterType
								|| item.grade == 0) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 7) {
						if (item.template.type < 10
								|| item.template.type >= filterType
								|| item.grade == 0) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 11) {
						if (item.id != filterType) {
							showNotice(errorMessages[filterMode]);
							return false;
						}
					} else if (filterMode == 12
							&& (item.template.type < 10
									|| item.template.type >= filterType
									|| item.grade == 0)) {
						showNotice(errorMessages[filterMode]);
						return false;
					}
				}

				if (subMode == 0) {
					resultSlot = i;
					resultCount = 1;
					return true;
				}

				// A stack of one needs no count, so it returns at once.
				if (item.count <= 1) {
					resultSlot = i;
					resultCount = 1;
					return true;
				}

				// Bigger stacks open the number picker with the stack size as its limit, and the
				// next steps run in state 1.
				NumberPicker.getInstance().open(item.count, "",
						this);

				NumberPicker.getInstance().setTitle("");

				state = 1;
				return false;
			} else if (choice.type == 1) {
				resultSlot = -1;
				return true;
			}

		} else if (state == 1) {
			// Picker confirm goes back to the grid and accepts only counts from 1 to the stack
			// size; for example with a stack of 5, a value of 7 or 0 is dropped and no result is
			// returned.
			Choice choice = NumberPicker.getInstance().handleInput(MainCanvas.getInstance().eventCode);

			if (choice.type == 2) {
				PlayerData plr = GameEngine.getPlayer();

				state = 0;
				Item item = plr.getBagItem(PackGrid.getInstance().getSelectedIndex());
				if (item == null)
					return false;

				int i = choice.value;
				if (i > 0 && i <= item.count) {
					resultSlot = PackGrid.getInstance().getSelectedIndex();
					resultCount = i;
					return true;
				}

			} else if (choice.type == 1) {
				state = 0;
			}

		} else if (state == 2) {
			// In detail state, engine flags 8192 or 16384 pass input to the grid; a type 6 or 7
			// choice moves to the bag index in choice.value and reopens the detail for that item,
			// asking for its description first when none is known.
			if (game.hasFlag(8192) || game.hasFlag(16384)) {
				Choice choice = PackGrid.getInstance().handleInput(MainCanvas.getInstance().eventCode);
				if (choice.type == 6 || choice.type == 7) {
					int k = choice.value;
					PlayerData plr = GameEngine.getPlayer();
					Item item = plr.getBagItem(k);
					if (item != null) {
						if (item.template.description == null) {
							game.sendCodeEightyThree(item.id);
						}

						petSlot = 0;
						actionDelay = DialogPanel.textAreaHeight
								/ (Tools.fontHeight() + 2);

						Scene.getInstance().setup(
								Scene.posX,
								Scene.posY,
								Scene.length, 10, actionDelay);

						DialogPanel.getInstance().open("", null, null, this);

					} else {
						updateSelectMode();
					}
				} else if (choice.type == 0) {
					return false;
				}
			} else {
				// Otherwise the dialog reads input. Confirm or cancel returns to the grid, and the
				// Scene scroll bar reads input only when the description has more lines than fit.
				Choice choice = DialogPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
				if (choice.type == 2 || choice.type == 1) {
					state = 0;
					return false;
				}

				if (damageValue > actionDelay) {
					Choice scrollChoice = Scene.getInstance().handleInput(
							MainCanvas.getInstance().eventCode);

					if (scrollChoice.type == 3) {
						petSlot = scrollChoice.value;
					} else if (scrollChoice.type == 4) {
						petSlot = scrollChoice.value;
					} else if (scrollChoice.type == 11) {
						petSlot = scrollChoice.value;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Carries out the chosen row of the item menu: choice.value indexes menuOps, which
	 * updateEquipMode filled, to give an action code. state drops to 0 first, and actions that
	 * open another screen set their own state. Most actions on locked items stop with a tip.
	 */
	private void handleItemMenu() {
		Choice choice = MenuPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
		if (choice.type == 2) {
			PlayerData plr = GameEngine.getPlayer();
			int i = PackGrid.getInstance().getSelectedIndex();
			Item item = plr.getBagItem(i);
			// The cell may have emptied since the menu opened; then the menu just closes.
			if (item == null) {
				state = 0;
				return;
			}

			state = 0;
			switch (menuOps[choice.value]) {
			// Detail view: asks for the item definition and description if missing, wraps the
			// description to the dialog width, and sizes the scroll area to actionDelay lines.
			case 0:
				if (!item.isDetailLoaded())
					GameEngine.requestItemDef(item.id);

				if (item.template.description == null)
					game.sendCodeEightyThree(item.id);

				Tools.debugLog("backpack go item detail ");
				state = 2;
				petSlot = 0;
				actionDelay = DialogPanel.textAreaHeight
						/ (Tools.fontHeight() + 2);

				item.buildDescription(DialogPanel.textWidth);
				DialogPanel.getInstance().open("", null, null, this);
				Scene.getInstance().setup(
						Scene.posX,
						Scene.posY,
						Scene.length, 10, actionDelay);

				petSlot = 0;
				break;

			// Equipping a listed item while game.chatVisible is set removes it from the highlight
			// list, and clears the list when it was the last one.
			case 1:
				game.sendEquipItem(PackGrid.getInstance().getSelectedIndex());

				if (game.chatVisible) {
					if (isQuickItem(item)) {
						if (quickItemIds.length > 1)
							removeQuickSlot(item.id);
						else
							quickItemIds = null;
					}
				}

				break;

			// Discard asks for confirmation with popupKind 1, so confirming makes handlePopup send
			// the bag index with a count of 1. Types 17 and 18 are refused. The guide flag at
			// index 2 is cleared and byte code 9 is sent.
			case 2:
				if (item.template.type != 17 && item.template.type != 18) {
					if (item.locked)
						showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c");
					else {

						showPrompt(1, "\u786e\u5b9a\u8981\u4e22\u5f03\u5417\uff1f",
								false);
						game.chatVisible = false;
						GameEngine.getPlayer().guideFlags[2] = false;
						game.sendByteInt((byte) 9, 0);
					}
				} else {
					showTip("\u4efb\u52a1\u54c1\u65e0\u6cd5\u4e22\u5f03");
				}
				break;

			case 3:
			case 4:
			default:
				break;

			// Use. A few item ids open their own flows below; any other item is used one unit at a
			// time.
			case 5:
				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u4f7f\u7528\uff01");
					break;
				}
				// Item 631 opens the list of the player's pets in state 5, with each row labelled
				// by pet name.
				if (item.id == 631) {
					state = 5;
					if (plr.getPetCount() > 0)
						petIndex = 0;
					else
						petIndex = -1;
					dialog = new DialogPanel();
					int j = GameEngine.getPlayer()
							.getPetCount();
					String as1[] = new String[j];
					for (int l = 0; l < j; l++)
						as1[l] = GameEngine.getPlayer()
								.getPet(l).name;

					dialog.open("",
							as1, null, this);
					break;
				}
				// Item 1809 opens a four-row option menu next to its cell in state 7. The position
				// uses the cell within its page; for example bag index 20 gives cell 2, so x =
				// gridLeft + 2 * cellStepX + 30 + offsetX and y = gridTop + 30 + offsetY.
				if (item.id == 1809) {
					state = 7;
					int k = PackGrid.getInstance().getSelectedIndex()
							% 18;
					int i1 = PackGrid.gridLeft
							+ (k % 6)
							* PackGrid.cellStepX + 30
							+ MainCanvas.offsetX;
					int k1 = PackGrid.gridTop
							+ (k / 6) * PackGrid.cellStepY + 30
							+ MainCanvas.offsetY;
					MenuPanel.getInstance().show(
							i1,
							k1,
							new String[] {
									"",
									"",
									"",
									"" },
							2);
					break;
				}
				// Item 1815 is refused while in a team. Otherwise state 8 opens a 10-row place
				// list centred for a 110 px width, and the places are requested first when the
				// player has none.
				if (item.id == 1815) {
					if (plr.isInTeam()) {
						showTip("\u7ec4\u961f\u65f6\u4e0d\u53ef\u4f7f\u7528\u98de\u884c\u7b26");
						break;
					}
					state = 8;
					String as[] = new String[10];
					if (!plr.hasMarkedPlaces())
						game.sendRequestExtra();
					Tools.debugLog("backpack go use fly ");
					for (int j1 = 0; j1 < 10; j1++)
						as[j1] = "---------";

					MenuPanel
							.getInstance()
							.showList((MainCanvas.screenWidth - 110) >> 1,
									50, as, true);
					break;
				}
				if (item.id == 1834) {
					showTip("");
					break;
				}
				// Items 2076 to 2078 ask for confirmation with popupKind 4, which uses the item
				// when confirmed. The message starts with the first attribute's type when present
				// and a space otherwise. A different text applies when an extension of the
				// matching kind is still active.
				if (item.id == 2076 || item.id == 2077
						|| item.id == 2078) {
					// Item 2076 also needs bagRows of at least 1; without it only a notice
					// appears.
					if (item.id == 2076 && plr.bagRows < 1) {
						showPrompt(0, "\u8bf7\u5148\u5f00\u542f\u7b2c\u4e09\u884c\u56ca\uff01", true);
						break;
					}
					switch (item.id) {
					case 2076:

						if (plr.bagExtCells > 0
								&& plr.bagExtTime > 0) {
							showPrompt(4,
									(item.attributes != null && item.attributes[0] != null ? ""
											+ item.attributes[0].type
											: " ")
											+ "\u683c\u884c\u56ca\u66ff\u6362\u5df2\u7ecf\u88c5\u5907\u7684"
											+ plr.bagExtCells
											+ "",
									item.attributes != null
											&& item.attributes[0] != null);
							break;
						}
						showPrompt(4, (new StringBuilder(String.valueOf((item.attributes == null || item.attributes[0] == null
								? " "
								: (new StringBuilder()).append(item.attributes[0].type).toString()))))
								.append("\u683c\u7b2c\u56db\u884c\u56ca\uff1f").toString(), item.attributes != null && item.attributes[0] != null);
						break;

					case 2077:

						if (plr.storeExtCells > 0
								&& plr.storeExtTime > 0) {
							showPrompt(
									4,
									(item.attributes != null
											&& item.attributes[0] != null ? ""
											+ item.attributes[0].type
											: " ")
											+ "\u683c\u4ed3\u5e93\u680f\u66ff\u6362\u5df2\u7ecf\u88c5\u5907\u7684"
											+ plr.storeExtCells
											+ "",
									item.attributes != null
											&& item.attributes[0] != null);
						} else {
							showPrompt(
									4,
									(item.attributes != null
											&& item.attributes[0] != null ? ""
											+ item.attributes[0].type
											: " ")
											+ "",
									item.attributes != null
											&& item.attributes[0] != null);
						}
						break;

					case 2078:

						if (plr.petStoreExtCells > 0
								&& plr.petStoreExtTime > 0) {
							showPrompt(
									4,
									(item.attributes != null
											&& item.attributes[0] != null ? ""
											+ item.attributes[0].type
											: " ")
											+ "\u683c\u5ba0\u7269\u4ed3\u5e93\u66ff\u6362\u5df2\u7ecf\u88c5\u5907\u7684"
											+ plr.petStoreExtCells
											+ "",
									item.attributes != null
											&& item.attributes[0] != null);
							break;
						}
						showPrompt(4, (new StringBuilder(String.valueOf((item.attributes == null || item.attributes[0] == null
								? " "
								: (new StringBuilder()).append(item.attributes[0].type).toString()))))
								.append("").toString(), item.attributes != null && item.attributes[0] != null);
						break;

					default:
						break;
					}

					break;
				}
				// A used item of type 17 that is on the highlight list clears the whole list.
				if (isQuickItem(item) && item.template.type == 17)
					quickItemIds = null;
				game.cancelWait();
				game.sendItemUse(i, 0, 0, 1);
				break;

			// Pet equipment goes to the battle pet with change code 11 for type 22 and 6 for the
			// rest; without a battle pet nothing is sent.
			case 6:
				if (item.locked && item.template.type != 22) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u4f7f\u7528\uff01");
					break;
				}
				state = 0;
				int i1 = plr.getBattlePetIndex();
				if (i1 >= 0)
					if (item.template.type == 22)
						game.sendEquipChange(11, i1,
								i);
					else
						game.sendEquipChange(6, i1, i);
				break;

			// Crafting needs item 610 in the bag. If it is missing, popupKind 5 offers the shop
			// flow in handlePopup. Otherwise a craft page in mode 1 gets the item and the 610
			// stack, then state 3 hands control to that page.
			case 7:
				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
					break;
				}
				state = 0;
				if (plr.findItemSlot(610) == -1)
					showPrompt(5,
							"\u60a8\u80cc\u5305\u91cc\u6ca1\u6709\u5f3a\u5316\u5b9d\u77f3\uff01\u7acb\u5373\u53bb\u5546\u57ce\u8d2d\u4e70\uff1f", true);
				else {
					// An existing craft page is kept rather than replaced, and state 3 then runs
					// whatever page is already set.
					if (game.currentPage == null) {
						game.currentPage = new CraftPanel(
								game, 1);
						game.currentPage
								.setEquipment(i);
						game.currentPage.setSlot(1,
								plr.findItemSlot(610),
								1);
						game.currentPage.applyResult();
					}
					state = 3;
				}
				break;

			// Craft mode 2 needs no extra stack, so it opens straight away.
			case 8:
				if (game.currentPage == null) {
					game.currentPage = new CraftPanel(game,
							2);
					game.currentPage.setEquipment(i);

				}
				state = 3;
				break;

			// Craft mode 3 needs a nonzero grade and item 622; without the stack, popupKind 6
			// offers the shop flow.
			case 9:
				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
					break;
				}
				if (item.grade == 0) {
					showTip("\u53ea\u6709\u84dd\u88c5\u624d\u53ef\u4ee5\u505a\u7eff\u88c5");
					break;
				}
				if (plr.findItemSlot(622) == -1) {
					showPrompt(6, "\u60a8\u80cc\u5305\u91cc\u6ca1\u6709\u7eff\u6c34\u6676\uff01\u7acb\u5373\u53bb\u5546\u57ce\u8d2d\u4e70\uff1f", true);
					break;
				}
				if (game.currentPage == null) {
					game.currentPage = new CraftPanel(game,
							3);
					game.currentPage
							.setEquipment(i);
					game.currentPage.setSlot(1,
							plr.findItemSlot(622), 1);
				}
				state = 3;
				break;

			// Craft mode 4 needs at least one attribute and item 612; without the stack, popupKind
			// 7 offers the shop flow.
			case 10:
				if (!item.isDetailLoaded())
					GameEngine.requestItemDef(item.id);

				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
					break;
				}
				if (item.attributeCount == 0) {
					showTip("\u53ea\u6709\u84dd\u88c5\u548c\u7eff\u88c5\u53ef\u4ee5\u5347\u534e");
					break;
				}
				if (plr.findItemSlot(612) == -1) {
					showPrompt(7, "\u60a8\u80cc\u5305\u91cc\u6ca1\u6709\u5723\u6c34\u6676\uff01\u7acb\u5373\u53bb\u5546\u57ce\u8d2d\u4e70\uff1f", true);
					break;
				}
				if (game.currentPage == null) {
					game.currentPage = new CraftPanel(game,
							4);
					game.currentPage
							.setEquipment(i);
					game.currentPage.setSlot(1,
							plr.findItemSlot(612), 1);
				}
				state = 3;
				break;

			// Flips the item's flag in player data and sends the new lock state for that bag
			// index.
			case 11:
				state = 0;
				plr.toggleItemFlag(i);

				game.updateItemLock(i);
				break;
			case 12:
				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
					break;
				}

				// For type 22, the loop stops at the first attribute whose type and value are both
				// 0; if the loop runs to attributeCount there is no free slot and a tip appears.
				// Other types need a nonzero grade and item 630, or else popupKind 9.
				if (item.template.type == 22) {
					int i2 = 0;
					// Look for the first empty socket.
					for (i2 = 0; i2 < item.attributeCount; i2++) {
						if (item.attributes[i2].type == 0
								&& item.attributes[i2].value == 0) {
							break;
						}
					}

					if (i2 == item.attributeCount) {
						showTip("\u8be5\u88c5\u5907\u6ca1\u6709\u591a\u4f59\u7684\u5b54\u53ef\u4ee5\u9576\u5d4c\uff01");
						break;
					}
					if (game.currentPage == null) {
						game.currentPage = new CraftPanel(game, 7);
						game.currentPage.setEquipment(i);
					}

				} else {
					if (item.grade == 0) {
						showTip("\u53ea\u6709\u9274\u5b9a\u8fc7\u7684\u9996\u9970\u624d\u53ef\u80fd\u9576\u5d4c");
						break;
					}
					if (plr.findItemSlot(630) == -1) {
						showPrompt(9, "\u60a8\u80cc\u5305\u91cc\u6ca1\u6709\u5973\u5a32\u77f3\uff01\u7acb\u5373\u53bb\u5546\u57ce\u8d2d\u4e70\uff1f", true);
						break;
					}
					if (game.currentPage == null) {
						game.currentPage = new CraftPanel(game, 5);
						game.currentPage.setEquipment(i);
						game.currentPage
								.setSlot(1, plr.findItemSlot(630), 1);
					}
				}

				state = 3;
				break;

			// Craft mode 6 needs a nonzero grade and item 612; a missing stack gives popupKind 8.
			case 13:
				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
					break;
				}
				if (item.grade == 0) {
					showTip("\u53ea\u6709\u9274\u5b9a\u8fc7\u7684\u9996\u9970\u624d\u53ef\u80fd\u96d5\u7422");
					break;
				}
				if (plr.findItemSlot(612) == -1) {
					showPrompt(8, "\u60a8\u80cc\u5305\u91cc\u6ca1\u6709\u5723\u6c34\u6676\uff01\u7acb\u5373\u53bb\u5546\u57ce\u8d2d\u4e70\uff1f", true);
					break;
				}
				if (game.currentPage == null) {
					game.currentPage = new CraftPanel(game, 6);
					game.currentPage.setEquipment(i);
					game.currentPage
							.setSlot(1, plr.findItemSlot(612), 1);
				}
				state = 3;
				break;
			// For item 1815 this opens the same place list as use, in state 9, which later sends
			// with mode 1 instead of 0.
			case 14:
				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
					break;
				}
				if (item.id == 1815) {
					state = 9;
					String[] as2 = new String[10];
					if (!plr.hasMarkedPlaces()) {
						game.sendRequestExtra();
					}
					Tools.debugLog("backpack go signaddr ");
					for (int i3 = 0; i3 < 10; i3++)
						as2[i3] = "---------";

					MenuPanel
							.getInstance()
							.showList((MainCanvas.screenWidth - 110) >> 1,
									50, as2, true);
					break;
				}
				break;
			case 15:
				state = 0;
				PackGrid.getInstance().arrange();
				break;
			// Uses one unit without checking the lock.
			case 16:
				game.sendItemUse(i, 0, 0, 1);
				break;
			// Uses the whole stack in one request, passing item.count.
			case 17:
				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
					break;
				}
				game.cancelWait();
				game.sendItemUse(i, 0, 0, item.count);

				break;
			// Stack discard asks with popupKind 2, so confirming sends the item's full count;
			// types 17 and 18 are refused.
			case 18:
				if (item.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
					break;
				}
				if (item.template.type == 17 || item.template.type == 18) {

					showTip("\u4efb\u52a1\u54c1\u65e0\u6cd5\u4e22\u5f03");
				} else {
					showPrompt(2, "", false);
				}
				break;
			// Type 21 items need an unlocked battle pet; the skill ids are set to -1 before the
			// item is sent, and onSkillResult fills them from the reply.
			case 19:
				if (item.template.type == 21) {
					if (plr.getBattlePetIndex() == -1) {
						showTip("\u53ea\u5bf9\u51fa\u6218\u5ba0\u4f7f\u7528\uff0c\u8bf7\u51c6\u5907\u597d\u51fa\u6218\u5ba0");
					} else {
						Pet pet = plr.getPet(plr.getBattlePetIndex());
						if (pet == null)
							break;
						if (pet.locked) {
							showTip("\u8bf7\u89e3\u9501\u5ba0\u7269\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01");
							break;
						}
						skillIdB = skillIdA = -1;
						game.sendEquipChange(6, plr.getBattlePetIndex(), i);
					}
				}
				break;

			// Locking needs a security password of at least one character; the lock flag is set
			// locally and then sent.
			case 20:
				if (plr.getSecurityPassword() != null && plr.getSecurityPassword().length() >= 1) {
					item.locked = true;
					game.updateItemLock(i);
				} else {
					showTip("");
				}
				break;

			// Sends name request 39 and stores the bag index in game.itemCount for use when the
			// reply comes.
			case 21:
				game.sendNameRequest(39, "");
				game.itemCount = i;
				break;
			}
		} else if (choice.type == 1) {
			state = 0;
		}
	}

	/**
	 * Removes an id from the highlight list into an array one entry shorter; for example {5, 9,
	 * 12} without 9 becomes {5, 12}. The id must be in the list, as the isQuickItem check before
	 * the call makes sure.
	 */
	private void removeQuickSlot(int i) {
		int buffer[] = new int[quickItemIds.length];
		System.arraycopy(quickItemIds, 0, buffer, 0,
				quickItemIds.length);
		quickItemIds = new int[quickItemIds.length - 1];
		for (int i2 = 0, i3 = 0; i3 < buffer.length; i3++) {
			if (buffer[i3] != i) {
				quickItemIds[i2] = buffer[i3];
				i2++;
			}
		}
	}

	/**
	 * Draws the equipment page: the same frame and panels as select mode, plus set badges, the
	 * grid with highlights, and then the overlay for the current state. In state 3 the craft page
	 * draws on its own and nothing else is drawn.
	 */
	private void drawEquipMode(Graphics g) {
		if (state == 3) {
			game.currentPage.draw(g);
			return;
		}
		MainCanvas.drawDialogBox(g, "", "", "");

		if (MainCanvas.layoutMode == 0) {
			if (MainCanvas.isLandscape) {
				MainCanvas.drawPanel(g, Tools.panelLeft + MainCanvas.offsetX,
						Tools.panelTop + MainCanvas.offsetY, 0x184, Tools.panelHeight);

				MainCanvas.drawPanel(g, MainCanvas.offsetX + 400,
						Tools.panelTop + MainCanvas.offsetY, 0x187, 0x112);
				MainCanvas.drawPanel(g, MainCanvas.offsetX + 400,
						MainCanvas.offsetY + 340, 0x187, 0x4a);

				MainCanvas.drawHighlightBox(g, MainCanvas.offsetX + 12,
						MainCanvas.offsetY + 66, 0xe0, 0x109);
				GameEngine.getPlayer().drawAvatar(g,
						MainCanvas.offsetX + 125,
						MainCanvas.offsetY + 239);
			} else {
				MainCanvas.drawPanel(g, Tools.panelLeft, Tools.panelTop, 0x184, Tools.panelHeight);

				MainCanvas.drawPanel(g, 400, Tools.panelTop, 0x187, 0x112);
				MainCanvas.drawPanel(g, 400, 340, 0x187, 0x4a);

				MainCanvas.drawHighlightBox(g, 12, 66, 0xe0, 0x109);
				GameEngine.getPlayer().drawAvatar(g, 125, 239);
			}

		} else if (MainCanvas.layoutMode == 1) {
			MainCanvas.drawPanel(g, Tools.panelLeft, Tools.panelTop, 0xea, Tools.panelHeight);
			MainCanvas.drawHighlightBox(g, 6, 45, 0x86, 0xaa);
			MainCanvas.drawPanel(g, 240, Tools.panelTop, 0xec, 194);
			MainCanvas.drawPanel(g, 240, 236, 0xec, 43);
			GameEngine.getPlayer().drawAvatar(g, 72, 176);
		}

		packWidget.drawAll(g);
		// Badge offset from the equipment sprite: 28 px in layout 0, 18 in layout 1, 0 otherwise.
		int off = MainCanvas.layoutMode == 0 ? 28
				: MainCanvas.layoutMode == 1 ? 18 : 0;
		if (loaded) {
			// Count equipped pieces per set level to draw the set badges.
			int[] count = new int[4];
			// Each equipment sprite id is 111 plus the index into equipSlotIds. setLevel maps to a
			// badge tier (setLevel + 1) / 2, so levels 1 and 2 give tier 1 and levels 7 and 8 give
			// tier 4; count[tier - 1] counts pieces, and the badge lights once that count equals
			// badgeCounts for the tier.
			for (int i = 0; i < ItemData.equipSlotIds.length; i++) {
				Item item = GameEngine.getPlayer().getEquip(
						ItemData.equipSlotIds[i]);
				ButtonSprite widget = packWidget.findSprite(i + 111);

				if (widget != null) {
					if (item != null && item.setLevel > 0) {
						int type = (item.setLevel + 1) / 2;
						boolean yes = false;
						count[type - 1]++;
						// chestOpened lights a single badge and is cleared at once, so only one
						// piece uses it per opening.
						if (game.chestOpened) {
							game.chestOpened = false;
							yes = true;
						} else if (count[type - 1] == game.badgeCounts[type - 1])
							yes = true;

						if (game.badgeSprites != null)
							if (game.badgeSprites[type - 1] != null)

								game.badgeSprites[type - 1].draw(
										g, widget.getX() + off,
										widget.getY() + off, 0, yes);
					}
				}
			}

		}


		itemCounter = 0;

		drawGrid(g);

		if (quickItemIds != null && state == 0) {
			for (int i = 0; i < quickItemIds.length; i++) {
				int j = PackGrid.getInstance().indexOfItem(quickItemIds[i]);
				if (j != -1) {
					int k = j / 18;
					int l = j % 18;
					if (k == PackGrid.getInstance().getPage()) {
						int i1 = PackGrid.gridLeft + PackGrid.cellStepX
								* (l % 6);
						int j1 = PackGrid.gridTop
								+ (l / 6) * PackGrid.cellStepY;
						g.setColor(0xfb00);
						g.drawRect(i1 + 1, j1 + 1, PackGrid.cellWidth - 3,
								PackGrid.cellHeight - 3);
						game.drawGuideArrow2(g, i1, j1, "\u70b9\u51fb\u7269\u54c1\u8fdb\u884c\u64cd\u4f5c");
					}
				}
			}
		}

		// States 1 and 14 show a menu over the grid.
		if (state == 1 || state == 14) {
			MenuPanel.getInstance().draw(g);
		}

		// Highlighted items get an arrow on the second menu row, the row that updateEquipMode
		// preselects for them; with buState 3 the arrow goes to the second-last row instead.
		if (state == 1) {
			int offset = PackGrid.getInstance().getSelectedIndex();
			Item item1 = GameEngine.getPlayer().getBagItem(
					offset);
			if (item1 != null && game.chatVisible && isQuickItem(item1)) {
				short le = MenuPanel.getInstance().getX();
				short tp = MenuPanel.getInstance().getY();
				int tp2 = tp + MenuPanel.lineHeight;
				game.drawGuideArrow2(g, le, tp2, "\u70b9\u51fb\u4f7f\u7528\u53ef\u4ee5\u6253\u5f00\u793c\u76d2");
			} else if (item1 != null && game.chatVisible && game.buState == 3) {
				short le = MenuPanel.getInstance().getX();
				short tp = MenuPanel.getInstance().getY();
				int tp2 = tp + MenuPanel.lineHeight
						* (MenuPanel.getInstance().getItemCount() - 2);
				game.drawGuideArrow2(g, le, tp2, GameEngine.buLabels[game.buState]);
			}
		}

		// Detail views draw the dialog plus either the scroll bar, when the text is longer than
		// actionDelay lines, or the idle bar.
		if (state == 2 || state == 12) {
			DialogPanel.getInstance().draw(g);
			if (damageValue > actionDelay)
				Scene.getInstance().draw(g);
			else
				Scene.getInstance().drawIdle(g);
		} else if (state == 4) {
			MenuPanel.getInstance().draw(g);
		} else if (state == 5) {
			drawDialog(g);
		} else if (state == 6) {
			drawSubDialog(g);
		} else if (state == 7) {
			drawMenu(g);
		} else if (state == 8 || state == 9) {
			drawFlyList(g);
		} else if (state == 10) {
			DialogPanel.getInstance().draw(g);
		}
		// The popup draws last so it covers every other overlay.
		if (hasPopup) {
			drawMessage(g);
		}
	}

	private void drawGrid(Graphics g) {
		PackGrid.getInstance().draw(g);
	}

	/**
	 * Handles the popup started by showPrompt, showTip or onUseResult; it returns true only when
	 * the page should close. A confirm first checks guide flags 4, 5 and 11 for states 0, 1 and 2:
	 * a set flag is cleared, its byte code 11, 12 or 18 is sent, and the confirm ends there.
	 */
	private boolean handlePopup() {
		Choice choice = DialogPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
		if (choice.type == 2) {
			if (state == 0) {
				if (GameEngine.getPlayer().guideFlags[4]) {
					hasPopup = false;
					GameEngine.getPlayer().guideFlags[4] = false;
					game.sendByteInt((byte) 11, 1);
					return false;
				}
			} else if (state == 1) {
				if (GameEngine.getPlayer().guideFlags[5]) {
					hasPopup = false;
					GameEngine.getPlayer().guideFlags[5] = false;
					game.sendByteInt((byte) 12, 1);
					return false;
				}
			} else if (state == 2
					&& GameEngine.getPlayer().guideFlags[11]) {
				GameEngine.getPlayer().guideFlags[11] = false;
				game.sendByteInt((byte) 18, 1);
				hasPopup = false;
				return false;
			}

			hasPopup = false;
			// Kinds 1 and 2 send the selected bag index with a count of 1 or the full stack. Kind
			// 3 sends item 631 for the pet chosen in dialog. Kind 4 uses one unit.
			if (popupKind == 1) {
				game.sendPairCommand(PackGrid.getInstance().getSelectedIndex(), 1);
			} else if (popupKind == 2) {
				Item item = GameEngine.getPlayer().getBagItem(
						PackGrid.getInstance().getSelectedIndex());
				if (item != null)
					game.sendPairCommand(PackGrid.getInstance().getSelectedIndex(),
							item.count);
			} else if (popupKind == 3) {
				int i = GameEngine.getPlayer().findItemSlot(631);
				game.sendEquipChange(6, dialog.getSelectedIndex(), i);
			} else if (popupKind == 4) {
				game.cancelWait();
				game.sendItemUse(PackGrid.getInstance().getSelectedIndex(), 0, 0, 1);
			} else if (popupKind == 5) {
				game.resetUi();
				game.requestData(2);
				game.setCell(
						PackGrid.getInstance().offset,
						PackGrid.getInstance().selectedCell);
				game.setPendingFlag(1);
				return true;
			} else if (popupKind == 6) {
				game.resetUi();
				game.requestData(2);
				game.setCell(
						PackGrid.getInstance().offset,
						PackGrid.getInstance().selectedCell);
				game.setPendingFlag(4);
				return true;
			} else if (popupKind == 7) {
				game.resetUi();
				game.requestData(2);
				game.setCell(
						PackGrid.getInstance().offset,
						PackGrid.getInstance().selectedCell);
				game.setPendingFlag(2);
				return true;
			} else if (popupKind == 8) {
				game.resetUi();
				game.requestData(2);
				game.setCell(
						PackGrid.getInstance().offset,
						PackGrid.getInstance().selectedCell);
				game.setPendingFlag(3);
				return true;
			} else if (popupKind == 9) {
				game.resetUi();
				game.requestData(2);
				game.setCell(
						PackGrid.getInstance().offset,
						PackGrid.getInstance().selectedCell);
				game.setPendingFlag(5);
				return true;
			}
		} else if (choice.type == 1) {
			hasPopup = false;
		}

		return false;
	}

	// Loads one equipment slot per call, then the equipment set once.
	private void loadNextEquip() {
		// Steps 0 to 8 read equipSlotIds[stepIndex], so that array needs at least 9 entries. Each
		// empty slot still counts as a step, which means every slot is checked after 9 calls.
		switch (stepIndex) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			Item item = GameEngine.getPlayer().getEquip(
					ItemData.equipSlotIds[stepIndex]);
			if (item != null) {
				item.template = ItemManager.getInstance()
						.getItem(item.getTemplateId());
				if (item.template != null)
					item.icon = ImageLoader.getInstance().loadImage(
							item.template.value);
				itemCounter++;
			}
			stepIndex++;
			break;
		// Badges are set up once per show, since loaded stays true until show clears it.
		case 9:
			if (!loaded) {

				loaded = true;
				game.initBadges((Item[]) null);
			}
			stepIndex++;
			break;
		default:
			break;
		}
	}

	private void drawMessage(Graphics g) {
		DialogPanel.getInstance().draw(g);
	}

	/**
	 * One equipment-page step; it returns true when the page should close. loadNextEquip runs each
	 * frame, so icons fill in over the first ten updates.
	 */
	private boolean updateEquipMode() {
		loadNextEquip();

		// Packets are not handled while a menu state (1, 4, 7, 8, 9 or 14) is open, which keeps
		// the menu's item from changing underneath it.
		if (state != 9 && state != 1 && state != 4
				&& state != 14 && state != 7
				&& state != 8) {
			game.flushPackets();
		}
		if (hasPopup)
			return handlePopup();
		if (state == 0) {
			Choice choice = PackGrid.getInstance().handleInput(MainCanvas.getInstance().eventCode);
			// Choice type 8 opens the three-row sort menu in state 4. The menu's bottom edge is
			// 415, offsetY + 415 in landscape, or 279 in layout 1, and its top sits three
			// lineHeights above that.
			if (choice.type == 8) {
				state = 4;

				int le = 415;
				if (MainCanvas.layoutMode == 0) {
					if (MainCanvas.isLandscape)
						le = MainCanvas.offsetY
								+ 415;
				} else if (MainCanvas.layoutMode == 1)
					le = 279;

				MenuPanel
						.getInstance()
						.showList((MainCanvas.isLandscape ? MainCanvas.offsetX
								: 0) + 9,
								le
										- MenuPanel.lineHeight
										* 3,
								new String[] { "", "",
										"" }, false);
			} else if (choice.type == 2) {
				PlayerData plr = GameEngine.getPlayer();
				int i = PackGrid.getInstance().getSelectedIndex();
				Item item = plr.getBagItem(i);
				// A cell past the usable extension that holds an item gets only detail, arrange,
				// discard and lock or unlock.
				if (!PackGrid.isUsable(plr, i) && item != null) {
					menuOps[0] = 0;
					menuOps[1] = 15;
					menuOps[2] = 2;
					if (item.locked)
						menuOps[3] = 21;
					else
						menuOps[3] = 20;
					menuCount = 4;

				} else {
					if (item == null || item.template == null)
						return false;



					// The menu depends on template type. The last row is always lock (20) or
					// unlock (21), chosen from item.locked; for example an unlocked type 14 item
					// gets codes 0, 5, 17, 6, 15, 2, 18, 20, which is 8 rows.
					if (item.template.type < 10) {
						menuOps[0] = 0;
						menuOps[1] = 1;
						menuOps[2] = 7;
						menuOps[3] = 9;
						menuOps[4] = 10;
						menuOps[5] = 11;
						menuOps[6] = 15;
						menuOps[7] = 2;
						if (item.locked)
							menuOps[8] = 21;
						else
							menuOps[8] = 20;
						menuCount = 9;
					} else if (item.template.type < 13) {
						menuOps[0] = 0;
						menuOps[1] = 1;
						menuOps[2] = 12;
						menuOps[3] = 13;
						menuOps[4] = 11;
						menuOps[5] = 15;
						menuOps[6] = 2;
						if (item.locked)
							menuOps[7] = 21;
						else
							menuOps[7] = 20;
						menuCount = 8;
					} else if (item.template.type == 13) {
						if (item.id == 631) {
							menuOps[0] = 0;
							menuOps[1] = 5;
							menuOps[2] = 15;
							menuOps[3] = 2;
							if (item.locked)
								menuOps[4] = 21;
							else
								menuOps[4] = 20;
							menuCount = 5;
						} else if (item.id == 2076
								|| item.id == 2077
								|| item.id == 2078) {
							menuOps[0] = 0;
							menuOps[1] = 5;
							menuOps[2] = 15;
							menuOps[3] = 2;
							if (item.locked)
								menuOps[4] = 21;
							else
								menuOps[4] = 20;
							menuCount = 5;
						} else {
							menuOps[0] = 0;
							menuOps[1] = 15;
							menuOps[2] = 2;
							if (item.locked)
								menuOps[3] = 21;
							else
								menuOps[3] = 20;
							menuCount = 4;
						}
					} else if (item.template.type == 14) {
						menuOps[0] = 0;
						menuOps[1] = 5;
						menuOps[2] = 17;
						menuOps[3] = 6;
						menuOps[4] = 15;
						menuOps[5] = 2;
						menuOps[6] = 18;
						if (item.locked)
							menuOps[7] = 21;
						else
							menuOps[7] = 20;
						menuCount = 8;
					} else if (item.template.type == 16) {
						if (item.id == 750 || item.id == 780) {
							menuOps[0] = 0;
							menuOps[1] = 6;
							menuOps[2] = 15;
							menuOps[3] = 2;
							if (item.locked)
								menuOps[4] = 21;
							else
								menuOps[4] = 20;
							menuCount = 5;
						} else {
							menuOps[0] = 0;
							menuOps[1] = 5;
							menuOps[2] = 17;
							menuOps[3] = 6;
							menuOps[4] = 15;
							menuOps[5] = 2;
							menuOps[6] = 18;
							if (item.locked)
								menuOps[7] = 21;
							else
								menuOps[7] = 20;
							menuCount = 8;
						}
					} else if (item.template.type == 15) {
						menuOps[0] = 0;
						menuOps[1] = 5;
						menuOps[2] = 15;
						menuOps[3] = 2;
						if (item.locked)
							menuOps[4] = 21;
						else
							menuOps[4] = 20;
						menuCount = 5;
					} else if (item.template.type == 17) {
						menuOps[0] = 0;
						menuOps[1] = 5;
						menuOps[2] = 15;
						menuOps[3] = 2;
						if (item.locked)
							menuOps[4] = 21;
						else
							menuOps[4] = 20;
						menuCount = 5;
					} else if (item.template.type == 18) {
						menuOps[0] = 0;
						menuOps[1] = 5;
						menuOps[2] = 15;
						menuOps[3] = 2;
						if (item.locked)
							menuOps[4] = 21;
						else
							menuOps[4] = 20;
						menuCount = 5;
					} else if (item.template.type == 19) {
						if (item.id == 1815) {
							menuOps[0] = 0;
							menuOps[1] = 5;
							menuOps[2] = 14;
							menuOps[3] = 15;
							menuOps[4] = 2;
							if (item.locked)
								menuOps[5] = 21;
							else
								menuOps[5] = 20;
							menuCount = 6;
						} else if (item.id == 1827
								|| item.id == 1828
								|| item.id == 1829) {
							menuOps[0] = 0;
							menuOps[1] = 16;
							menuOps[2] = 15;
							menuOps[3] = 2;
							if (item.locked)
								menuOps[4] = 21;
							else
								menuOps[4] = 20;
							menuCount = 5;
						} else {
							menuOps[0] = 0;
							menuOps[1] = 5;
							menuOps[2] = 15;
							menuOps[3] = 2;
							if (item.locked)
								menuOps[4] = 21;
							else
								menuOps[4] = 20;
							menuCount = 5;
						}
					} else if (item.template.type == 21) {
						menuOps[0] = 0;
						menuOps[1] = 19;
						menuOps[2] = 15;
						menuOps[3] = 2;
						if (item.locked)
							menuOps[4] = 21;
						else
							menuOps[4] = 20;
						menuCount = 5;
					} else if (item.template.type == 22) {
						menuOps[0] = 0;
						menuOps[1] = 6;
						menuOps[2] = 7;
						menuOps[3] = 12;
						menuOps[4] = 11;
						menuOps[5] = 15;
						menuOps[6] = 2;
						if (item.locked)
							menuOps[7] = 21;
						else
							menuOps[7] = 20;
						menuCount = 8;
					} else {
						menuOps[0] = 0;
						menuOps[1] = 15;
						menuOps[2] = 2;
						if (item.locked)
							menuOps[3] = 21;
						else
							menuOps[3] = 20;
						menuCount = 4;
					}
					Tools.debugLog("backpack is " + item.id);
					// When game.chatVisible is set, items 1804 and 1822 replace the menu with four
					// rows led by action 19; any other item sets buState 3 so drawEquipMode points
					// at the second-last row.
					if (game.chatVisible) {

						if (item.id == 1804 || item.id == 1822) {
							Tools.debugLog("backpack is \u50a8\u8840\u77f3");
							menuOps[0] = 0;
							menuOps[1] = 19;
							menuOps[2] = 15;

							if (item.locked)
								menuOps[3] = 21;
							else
								menuOps[3] = 20;
							menuCount = 4;

						} else {
							game.buState = 3;

						}

					}

				}

				String as[] = new String[menuCount];
				for (int l1 = 0; l1 < menuCount; l1++)
					as[l1] = optionLabels[menuOps[l1]];

				// The menu opens next to the cell: value % 18 gives the cell within its page, then
				// column and row come from % 6 and / 6. For example value 25 gives cell 7, column
				// 1 and row 1.
				int k1 = choice.value % 18;
				int i2 = PackGrid.gridLeft + PackGrid.cellStepX * (k1 % 6)
						+ 30 + MainCanvas.offsetX;
				int i1 = PackGrid.gridTop
						+ (k1 / 6) * PackGrid.cellStepY + 30 + MainCanvas.offsetY;
				MenuPanel.getInstance().show(i2, i1, as, 2);

				// Highlighted items preselect row 1; otherwise, when game.chatVisible is set, the
				// second-last row is preselected.
				if (isQuickItem(item))
					MenuPanel.getInstance().setSelected(1);
				else if (game.chatVisible)
					MenuPanel.getInstance().setSelected(
							MenuPanel.getInstance().getItemCount() - 2);

				state = 1;
			} else if (choice.type == 1) {
				quickItemIds = null;
				return true;
			}
			// A touch on one of the nine equipment cells moves to equipment cursor mode and
			// deactivates the grid.
			int j1 = findSelectedCell();
			if (j1 != -1) {
				PackGrid.getInstance().setActive(false);
				Tools.debugLog("---back go state_choose_equip, cursel = "
						+ cursor);

				state = 13;
				cursor = j1;
			}
		} else if (state == 1) {
			handleItemMenu();
		} else if (state == 2) {
			if (game.hasFlag(8192) || game.hasFlag(16384)) {
				Choice choice = PackGrid.getInstance().handleInput(MainCanvas.getInstance().eventCode);
				if (choice.type == 6 || choice.type == 7) {
					int i = PackGrid.getInstance().getSelectedIndex();
					PlayerData plr = GameEngine.getPlayer();
					Item item = plr.getBagItem(i);
					if (item != null) {
						if (item.template.description == null) {
							game.sendCodeEightyThree(item.id);
						}

						petSlot = 0;
						actionDelay = DialogPanel.textAreaHeight
								/ (Tools.fontHeight() + 2);

						Scene.getInstance().setup(
								Scene.posX,
								Scene.posY,
								Scene.length, 10, actionDelay);

						DialogPanel.getInstance().open("", null, null, this);

					} else {
						updateEquipMode();
					}
				} else if (choice.type == 0) {

				}

			} else {
				Choice choice = DialogPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
				if (choice.type == 2 || choice.type == 1) {
					state = 0;
				} else if (damageValue > actionDelay) {
					Choice scrollChoice = Scene.getInstance().handleInput(
							MainCanvas.getInstance().eventCode);
					if (scrollChoice.type == 3) {
						petSlot = scrollChoice.value;
					} else if (scrollChoice.type == 4) {
						petSlot = scrollChoice.value;
					} else if (scrollChoice.type == 11) {
						petSlot = scrollChoice.value;
					}
				}
			}
		} else if (state == 4) {
			// Sort menu: rows 0 and 1 send code 78 with that row number, any other row refreshes
			// the bag, and each choice returns to the grid.
			Choice choice = MenuPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
			if (choice.type == 1) {
				state = 0;
			} else if (choice.type == 2) {
				if (choice.value == 0)
					game.sendCodeSeventyEight(0);
				else if (choice.value == 1)
					game.sendCodeSeventyEight(1);
				else
					GameEngine.getPlayer().refreshBag();

				state = 0;
			}
		} else if (state == 5) {
			// A chosen pet opens its detail dialog in state 6; a value of -1 or a cancel returns
			// to the grid.
			Choice choice = dialog.handleInput(MainCanvas.getInstance().eventCode);
			if (choice.type == 2) {
				if (choice.value != -1) {
					subDialog = new DialogPanel();
					Pet pet = GameEngine.getPlayer().getPet(dialog.getSelectedIndex());
					subDialog.openWithButtons((new StringBuilder(String.valueOf(pet.name)))
							.append(pet.isVariant() ? "" : "").toString(), null, new String[] { "",
									"" }, null, this, true);

					PetShowPanel.init_icons();
					state = 6;
				} else {
					state = 0;
				}
			} else if (choice.type == 1) {
				state = 0;
			}
		} else if (state == 6) {
			// The confirm checks that item 631 is still in the bag, that the pet is unlocked and
			// that no pet equipment is on it; a pet above level 1 is only sent after the popupKind
			// 3 confirmation. Cancel goes back to the list.
			Choice choice = subDialog.handleInput(MainCanvas.getInstance().eventCode);
			if (choice.type == 2) {
				PlayerData plr = GameEngine.getPlayer();
				int i = plr.findItemSlot(631);
				if (i == -1) {
					showTip("");
					return false;
				}

				Pet pet = plr.getPet(dialog.getSelectedIndex());
				if (pet.locked) {
					showTip("\u8bf7\u89e3\u9501\u540e\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c!");
					return false;
				}
				if (pet.equipId > 0) {
					showTip("\u8bf7\u5378\u4e0b\u5ba0\u7269\u94e0\u7532\u540e\u518d\u4f7f\u7528\u5f52\u5143\u9732!");
					return false;
				}
				if (pet.level > 1) {
					showPrompt(3,
							"\u5f52\u539f\u540e\u5ba0\u7269\u7b49\u7ea7\u5c06\u56de\u52301\u7ea7\uff0c\u5e76\u9057\u5fd8\u6240\u6709\u5929\u751f\u6280\u80fd",
							true);
					return false;
				}

				Tools.debugLog("backpack state_pet_growup --- ");
				game.sendEquipChange(6, dialog.getSelectedIndex(), i);
			} else if (choice.type == 1) {
				state = 5;
			}

			// A box of 50 px in layout 0 or 35 px in layout 1, placed just below the pet info,
			// opens the pet page with the pet as target and pending flag 10.
			int j = 0;
			int i1 = 0;
			if (MainCanvas.layoutMode == 0) {
				j = 50;
				i1 = 50;
			} else if (MainCanvas.layoutMode == 1) {
				j = 35;
				i1 = 35;
			}

			if (game.isInRange(PetShowPanel.iconX, PetShowPanel.contentBottom + 2, i1, j,
					false)) {
				game.resetUi();
				game.requestData(3);
				game.setPendingTarget(dialog.getSelectedIndex());
				game.setPendingFlag(10);
				game.setRequest("", true);
			}
		} else if (state == 7) {
			// The row chosen in the option menu is sent as the third argument of the item use.
			Choice choice = MenuPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
			if (choice.type == 2) {
				state = 0;

				game.cancelWait();
				game.sendItemUse(PackGrid.getInstance().getSelectedIndex(), 0,
						choice.value, 1);
			} else if (choice.type == 1) {
				state = 0;
			}
		} else if (state == 8 || state == 9) {
			// Choosing a place sends the move order with mode 0 in state 8 or mode 1 in state 9;
			// state 9 also asks for the place list again. Either way the page closes.
			Choice choice = MenuPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);

			if (choice.type == 2) {

				if (state == 8) {
					game.cancelWait();
					game.sendMoveOrder(PackGrid.getInstance().getSelectedIndex(), 0,
							0, choice.value, 1);
				} else {
					game.sendMoveOrder(PackGrid.getInstance().getSelectedIndex(), 0,
							1, choice.value, 1);
					game.sendRequestExtra();
				}
				return true;
			} else if (choice.type == 1) {
				state = 0;
			}
		} else if (state == 13) {
			// Equipment cursor. Tapping the focused cell again, or flags 65536 or 131072, opens
			// its menu. Flag 1 returns to the grid, flags 16384 and 8192 step forward or back
			// through the cells 0 to 8 with wrap-around, and flag 262144 closes the page.
			int j = 0;
			int curSel = findSelectedCell();
			if (curSel != -1) {
				if (curSel != cursor) {
					cursor = curSel;
				} else {
					j = 1;
				}
			}
			if (game.hasFlag(1)) {
				state = 0;
				PackGrid.getInstance().setActive(true);
			} else if (game.hasFlag(16384)) {
				cursor++;
				if (cursor == 9)
					cursor = 0;
			} else if (game.hasFlag(8192)) {

				cursor--;
				if (cursor == -1)
					cursor = 8;
			} else if (j == 0 && !game.hasFlag(65536) && !game.hasFlag(131072)) {
				if (game.hasFlag(262144))
					return true;
			} else {

				PlayerData plr = GameEngine.getPlayer();
				Item item = plr.getEquip(toEquipIndex(cursor));
				if (item == null)
					return false;
				state = 14;

				Tools.debugLog("back pack   press ok!!! ");
				menuOps[0] = 0;
				menuOps[1] = 3;
				menuCount = 2;

				String as[] = new String[2];
				for (int l1 = 0; l1 < menuCount; l1++)
					as[l1] = optionLabels[menuOps[l1]];

				int i2 = 0;
				int i1 = 0;
				// Cells 0, 3, 5 and 7 are in the first column, cell 1 in the second, and the rest
				// in the third; rows are cells 0 to 2, then pairs 3-4, 5-6 and 7-8. For example
				// cursor 6 places the menu at x = 2 * cellStepX + 65 + offsetX and y = 2 *
				// cellStepY + 100 + offsetY.
				if (cursor == 0 || cursor == 3 || cursor == 5
						|| cursor == 7) {
					i2 = MainCanvas.offsetX + 65;
				} else if (cursor == 1) {
					i2 = PackGrid.cellStepX + 65 + MainCanvas.offsetX;
				} else {
					i2 = PackGrid.cellStepX * 2 + 65 + MainCanvas.offsetX;
				}
				if (cursor < 3) {
					i1 = MainCanvas.offsetY + 100;
				} else if (cursor < 5) {
					i1 = PackGrid.cellStepY + 100 + MainCanvas.offsetY;
				} else if (cursor < 7) {
					i1 = PackGrid.cellStepY * 2 + 100
							+ MainCanvas.offsetY;
				} else {
					i1 = PackGrid.cellStepY * 3 + 100
							+ MainCanvas.offsetY;
				}
				MenuPanel.getInstance().show(i2, i1, as, 1);
			}
			// A touch on the bag grid leaves cursor mode and passes the same event to the grid so
			// the touch also selects there.
			if (PackGrid.getInstance().isTouched()) {
				state = 0;
				PackGrid.getInstance().setActive(true);
				PackGrid.getInstance().handleInput(MainCanvas.getInstance().eventCode);
			}
		} else if (state == 14) {
			// Row 0 opens the equipment detail in state 12, row 1 sends sendSetRole for the slot,
			// and cancel returns to the cursor.
			Choice choice = MenuPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
			if (choice.type == 2) {
				PlayerData plr = GameEngine.getPlayer();
				int i = toEquipIndex(cursor);
				Item item = plr.getEquip(i);
				if (item == null)
					return false;
				if (choice.value == 0) {
					if (!item.isDetailLoaded())
						GameEngine.requestItemDef(item.id);
					item.buildDescription(DialogPanel.textWidth);
					DialogPanel.getInstance().open("", null, null, this);
					petSlot = 0;
					actionDelay = DialogPanel.textAreaHeight
							/ (Tools.fontHeight() + 2);

					Scene.getInstance().setup(
							Scene.posX,
							Scene.posY,
							Scene.length, 10, actionDelay);

					state = 12;
				} else if (choice.value == 1) {
					game.sendSetRole(i);
					state = 13;
				}
			} else if (choice.type == 1) {
				state = 13;
			}
		} else if (state == 12) {

			// In equipment detail, flags 8192 and 16384 step the cursor with wrap-around and
			// reopen the detail for the new slot.
			if (game.hasFlag(8192) || game.hasFlag(16384)) {
				if (game.hasFlag(8192)) {

					cursor--;
					if (cursor == -1)
						cursor = 8;
				} else {

					cursor++;
					if (cursor == 9)
						cursor = 0;
				}

				int i = toEquipIndex(cursor);
				PlayerData plr = GameEngine.getPlayer();
				Item item1 = plr.getEquip(i);
				if (item1 != null) {
					if (item1.template.description == null)
						game.sendCodeEightyThree(item1.id);
					DialogPanel.getInstance().open("", null, null, this);
					petSlot = 0;
					actionDelay = DialogPanel.textAreaHeight
							/ (Tools.fontHeight() + 2);

					Scene.getInstance().setup(
							Scene.posX,
							Scene.posY,
							Scene.length, 10, actionDelay);

				} else {
					updateEquipMode();
				}
			} else {
				Choice choice = DialogPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
				if (choice.type == 2 || choice.type == 1) {
					state = 13;
				} else if (damageValue > actionDelay) {
					Choice scrollChoice = Scene.getInstance().handleInput(
							MainCanvas.getInstance().eventCode);
					if (scrollChoice.type == 3) {
						petSlot = scrollChoice.value;
					} else if (scrollChoice.type == 4) {
						petSlot = scrollChoice.value;
					} else if (scrollChoice.type == 11) {
						petSlot = scrollChoice.value;
					}
				}
			}
		} else if (state == 3) {
			// The craft page runs until its update returns true; it is then cleared so the next
			// craft action makes a new page.
			if (game.currentPage.update()) {
				state = 0;
				game.currentPage = null;
			}
		} else if (state == 10) {
			Choice choice = DialogPanel.getInstance().handleInput(MainCanvas.getInstance().eventCode);
			if (choice.type == 2 || choice.type == 1) {
				state = 0;
			}
		}

		return false;
	}

	/**
	 * Content callback for DialogPanel. In states 2 and 12 it draws the bag or equipment item:
	 * icon, name, and description lines starting at petSlot + 1, actionDelay lines at a time,
	 * loading the template and icon when missing. It returns the height used, which is 0 for every
	 * state except the state 5 header.
	 */
	@Override
	public int drawContent(Graphics g, int i, int j) {
		if (state == 2 || state == 12) {
			PlayerData plr = GameEngine.getPlayer();
			Item item;
			if (state == 2) {
				item = plr.getBagItem(PackGrid.getInstance().getSelectedIndex());
			} else {
				item = plr.getEquip(toEquipIndex(cursor));
			}

			if (item != null) {
				int x = i + 10;
				int y = j;

				if (item.icon == null) {
					if (item.template == null) {
						item.template = ItemManager.getInstance()
								.getItem(item.getTemplateId());
					}

					item.icon = ImageLoader.getInstance().loadImage(
							item.template.value);
				}

				if (item.icon != null) {
					g.drawImage(item.icon, x, y, 20);
				}

				drawItemName(item, g, x + 28, y);

				if (item.descText == null) {
					item.buildDescription(DialogPanel.textWidth);
				}
				// Descriptions whose template has dynamicDesc are rebuilt on every draw, so
				// changing values stay current.
				if (item.template.dynamicDesc) {
					item.buildDescription(DialogPanel.textWidth);
				}

				// The line count goes to damageValue and the Scene total; the update methods use
				// it to decide whether scrolling is possible.
				if (item.descText != null) {
					damageValue = item.descText.getLineCount();
					if (damageValue != 0) {
						Scene.getInstance().setTotal(damageValue);
					}

					item.descText.draw(g, item.descText, x, y + 30,
							Tools.fontHeight() + 2, petSlot + 1,
							actionDelay);
				}
			}

			return 0;
		}

		// Header row for the pet list, with a rule below it and a height of fontHeight + 8; anchor
		// 24 aligns the second label to the right.
		if (state == 5) {
			g.setColor(0);
			g.drawString("", i + 20, j, 20);

			g.drawString("", i + 420, j, 24);

			g.drawLine(i, j + Tools.fontHeight() + 3, i + 440, j
					+ Tools.fontHeight() + 3);
			return Tools.fontHeight() + 8;
		}

		// The bottom of the pet info is stored in PetShowPanel.contentBottom, and state 6 places
		// its touch box from that value.
		if (state == 6) {
			if (GameEngine.getPlayer().getPetCount() != 0) {
				PetShowPanel.contentBottom = PetShowPanel.drawPetInfo(g, GameEngine
						.getPlayer().getPet(dialog.getSelectedIndex()), i, j);
			}
		}

		return 0;
	}

	/**
	 * Row callback for the pet list: row i draws that pet's level at j + 400 and takes 30 px.
	 */
	@Override
	public int drawContent(Graphics g, int i, int j, int k) {
		if (state == 5) {
			Pet pet = GameEngine.getPlayer().getPet(i);
			g.setColor(0);

			g.drawString((new StringBuilder(String.valueOf(pet.level)))
					.toString(), j + 400, k, 20);
			return 30;
		}

		return 0;
	}

	public void setState(int i) {
		state = i;
	}

	/** Opens the page afresh: the equipment icons load again one per update. */
	public void show() {
		state = 0;
		stepIndex = 0;
		loaded = false;
	}

	/**
	 * i becomes filterType and j becomes filterMode, the pair that updateSelectMode checks.
	 */
	public void setFilter(int i, int j) {
		filterType = i;
		filterMode = j;
	}

	public void draw(Graphics g) {
		if (mode == 1)
			drawPanel(g);
		else
			drawEquipMode(g);
	}

	/**
	 * Sprite label callback keyed by sprite id: 101 to 110 draw player stats in a framed box, 111
	 * to 119 draw the nine equipment cells, and 120 draws the info strip.
	 */
	@Override
	public void drawLabel(Graphics g, int i, short le, short tp, short width) {
		PlayerData plr = GameEngine.getPlayer();
		if (i >= 101 && i <= 110) {
			g.fillRect(le, tp, width, 26);
			MainCanvas.getInstance().drawFrame(g, le, tp, width, 20);

			// Text sits 6 px right and 3 px down inside the frame; the HP and MP bars undo that
			// inset to fill the box.
			le += 6;
			tp += 3;

			switch (i) {
			case 101:

				le -= 6;
				tp -= 3;
				game.drawHpBar(g, le, tp, width, plr.getHp(), plr.getMaxHp());
				break;

			case 102:

				le -= 6;
				tp -= 3;
				game.drawHpBar2(g, le, tp, width, plr.getMp(), plr.getMaxMp());
				break;

			case 103:
				g.drawString((new StringBuilder()).append(plr.getLevel()).toString(), le, tp,
						20);
				break;

			case 104:
				g.drawString((new StringBuilder()).append(plr.getPower()).toString(), le, tp,
						20);
				break;

			case 105:
				g.drawString((new StringBuilder()).append(plr.getAttack()).toString(), le, tp,
						20);
				break;

			case 106:
				g.drawString((new StringBuilder()).append(plr.getDefense()).toString(), le, tp,
						20);
				break;

			case 107:
				g.drawString((new StringBuilder()).append(plr.getHitRate()).toString(), le, tp,
						20);
				break;

			case 108:
				g.drawString((new StringBuilder()).append(plr.getDodgeRate()).toString(), le, tp,
						20);
				break;

			case 109:
				g.drawString((new StringBuilder()).append(plr.getCritRate()).toString(), le, tp,
						20);
				break;

			case 110:
				g.drawString((new StringBuilder()).append(plr.getSpeed()).toString(), le, tp,
						20);
				break;

			default:
				break;
			}
		} else if (i >= 111 && i <= 119) {
			// Only the equipment page in states 12 to 14 draws the cursor, on the cell whose
			// sprite id is cursor + 111.
			if ((state == 13 || state == 14 || state == 12)
					&& mode == 2 && cursor == i - 111)

				PackGrid.drawCursor(g, le, tp);

			Item item = plr.getEquip(toEquipIndex(i - 111));
			if (item != null) {
				if (item.icon == null) {
					item.template = ItemManager.getInstance()
							.getItem(item.getTemplateId());
					item.icon = ImageLoader.getInstance().loadImage(
							item.template.value);

					itemCounter++;
				}
				if (item.icon != null) {
					// A durability warning appears only on sprites 111, 112, 114, 115 and 119,
					// which are cells 0, 1, 3, 4 and 8, or slots 4, 0, 2, 1 and 3.
					if (item.durability == 0
							&& (i == 111 || i == 112 || i == 115 || i == 114 || i == 119))
						PackGrid.drawWarning(g, le, tp);

					g.drawImage(item.icon,
							le + PackGrid.iconOffsetX,
							tp + PackGrid.iconOffsetY,
							20);
				}

				if (item.locked) {
					Tools.drawIcon(g,
							PackGrid.lockIcon,
							le + 20, tp + 20);
				}
			}
		} else if (i == 120) {

			// With the grid focused the strip describes the selected bag cell; otherwise it
			// describes the equipment slot under cursor.
			if (PackGrid.getInstance().isGridFocused()) {
				Item item1 = plr.getBagItem(PackGrid.getInstance().getSelectedIndex());
				drawItemInfo(g, item1, le, tp);
			} else {
				Item item = plr.getEquip(toEquipIndex(cursor));
				if (item != null)
					drawItemInfo(g, item, le, tp);
			}
		}
	}

	/**
	 * Reads a status byte. If nonzero, two skill ids follow, and a '|'-separated message is built
	 * with both skill names and each skill of the battle pet with its level. If zero, both ids
	 * become 0 and a fixed text is shown. Either result moves to state 10; a missing battle pet
	 * returns before that.
	 */
	public void onSkillResult(PacketReader packetreader) {

		if (packetreader.readByte() != 0) {
			skillIdA = packetreader.readInt();
			skillIdB = packetreader.readInt();
			StringBuffer sb = new StringBuffer();

			sb.append("");

			sb.append('|');
			TextStyle textstyle = game.findItemById(skillIdA);
			sb.append("");
			sb.append(textstyle == null ? ""
					: textstyle.name);

			sb.append('|');
			textstyle = game.findItemById(skillIdB);
			sb.append("");

			sb.append(textstyle == null ? ""
					: textstyle.name);

			sb.append('|');
			sb.append('|');
			sb.append("");

			sb.append('|');
			PlayerData plr = GameEngine.getPlayer();
			Pet pet = plr.getPet(plr.getBattlePetIndex());
			if (pet == null)
				return;
			for (int i = 0; i < pet.getSkillCount(); i++) {
				int j = pet.getSkillId(i);
				textstyle = game.findItemById(j);
				sb.append((new StringBuilder(String.valueOf(textstyle.name)))
						.append("   ").toString());
				sb.append((new StringBuilder()).append(pet.getSkillLevel(i)).toString());
				sb.append('|');
			}

			DialogPanel.getInstance().showMessage(sb.toString());
		} else {
			skillIdB = skillIdA = 0;
			StringBuffer sb = new StringBuffer();

			sb.append("");

			sb.append('|');
			sb.append("\u4f60\u5df2\u7ecf\u5b66\u4f1a\u4e86\u8be5\u6280\u80fd\uff01");

			DialogPanel.getInstance().showMessage(sb.toString());
		}

		state = 10;
	}

	/**
	 * Notice used by select mode; drawPanel shows it for 12 frames.
	 */
	public void showNotice(String msg) {
		messageTimer = 12;
		DialogPanel.getInstance().showMessage(msg);
	}

	/**
	 * Drives the step for the current mode; for any mode but 1 or 2 it returns false.
	 */
	public boolean update() {
		if (mode == 1)
			return updateSelectMode();
		else if (mode == 2)
			return updateEquipMode();
		return false;
	}

	/**
	 * Compares the item id with each highlighted id; an empty or null list gives false.
	 */
	public boolean isQuickItem(Item item) {
		if (quickItemIds != null) {
			for (int i = 0; i < quickItemIds.length; i++) {
				if (item.id == quickItemIds[i])
					return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Asks for the definition and description of the selected bag item when they are still
	 * missing, so a later detail view can show them.
	 */
	public void checkSelectedItem() {
		int offset = PackGrid.getInstance().getSelectedIndex();
		Item item1 = GameEngine.getPlayer().getBagItem(
				offset);
		if (item1 != null) {
			if (!item1.isDetailLoaded())
				GameEngine.requestItemDef(item1.id);
			if (item1.template != null && item1.template.description == null)
				game.sendCodeEightyThree(item1.id);
		}
	}

	public void setOffset(int i) {
		PackGrid.getInstance().offset = i;
	}

	/**
	 * Picker callback: draws the icon and name of the selected bag item, loading the template and
	 * icon when missing.
	 */
	@Override
	public void drawPickerItem(Graphics g, int i, int j) {
		PlayerData plr = GameEngine.getPlayer();
		Item item = plr.getBagItem(PackGrid.getInstance().getSelectedIndex());
		if (item != null) {
			if (item.icon == null) {
				if (item.template == null) {
					item.template = ItemManager.getInstance()
							.getItem(item.getTemplateId());
				}

				item.icon = ImageLoader.getInstance().loadImage(
						item.template.value);
			}
			if (item.icon != null) {
				g.drawImage(item.icon, i, j, 20);
			}

			if (item.template != null && item.template.name != null) {
				g.drawString(item.template.name, i + 30, j, 20);
			}
		}
	}

	/**
	 * A status byte of 1 shows a fixed success text; any other value is followed by a server
	 * string. The popup flag makes the equipment page wait for confirm or cancel.
	 */
	public void onUseResult(PacketReader packetreader) {
		String s = null;
		if (packetreader.readByte() == 1)
			s = "\u9576\u5d4c\u6210\u529f\uff01\u5c5e\u6027\u503c\u5df2\u9644\u52a0\u3002";
		else
			s = packetreader.readString();

		DialogPanel.getInstance().showMessage(s);
		hasPopup = true;
	}

	/**
	 * popupKind 0 means confirming only closes the message.
	 */
	public void showTip(String s2) {
		hasPopup = true;
		popupKind = 0;

		DialogPanel.getInstance().showMessage(s2);
	}

	public int getResult() {
		return resultSlot;
	}

	/**
	 * Every image name resolves to the shared PackGrid.uiResource.
	 */
	@Override
	public Image find(String s) {
		return PackGrid.uiResource;
	}

	public void setCursor(int x) {
		cursor = x;
	}

	/**
	 * Reads a byte, skips one, then reads another; a tip with the following string appears only
	 * when the first is 1 and the second is 0.
	 */
	public void onResponse(PacketReader packetreader) {
		byte first = packetreader.readByte();
		packetreader.skip(1);
		byte second = packetreader.readByte();
		if (first == 1 && second == 0)
			showTip(packetreader.readString());
	}

	public int getLastStatus() {
		return resultCount;
	}

	public void setFlag(int i) {
		subMode = (byte) i;
	}

	/**
	 * Returns the equipment cell (0 to 8) under the current touch, or -1. The first row has three
	 * cells 77 px apart (43 in layout 1), and rows 1 to 3 have two cells 152 px apart (86 in
	 * layout 1). For example in landscape, cell 4 lies at x = 171 + offsetX, y = 138 + offsetY. A
	 * later match overwrites an earlier one, and other layout modes give -1.
	 */
	public int findSelectedCell() {
		int currentIndex = -1;

		if (MainCanvas.layoutMode == 0) {
			if (MainCanvas.isLandscape) {

				currentIndex = -1;
				for (int i = 0; i < 3; i++) {
					if (game.isInRange(19 + i * 77
							+ MainCanvas.offsetX,
							73 + MainCanvas.offsetY,
							PackGrid.cellWidth, PackGrid.cellHeight, false)) {
						currentIndex = i;
					}
				}

				for (int i = 0; i < 2; i++) {
					if (game.isInRange(
							19 + i * 152
									+ MainCanvas.offsetX,
							138 + MainCanvas.offsetY,
							PackGrid.cellWidth, PackGrid.cellHeight, false)) {
						currentIndex = 3 + i;
					}
				}

				for (int i = 0; i < 2; i++) {
					if (game.isInRange(
							19 + i * 152
									+ MainCanvas.offsetX,
							203 + MainCanvas.offsetY,
							PackGrid.cellWidth, PackGrid.cellHeight, false)) {
						currentIndex = 5 + i;
					}
				}

				for (int i = 0; i < 2; i++) {
					if (game.isInRange(
							19 + i * 152
									+ MainCanvas.offsetX,
							267 + MainCanvas.offsetY,
							PackGrid.cellWidth, PackGrid.cellHeight, false)) {
						currentIndex = 7 + i;
					}
				}

				return currentIndex;
			}

			currentIndex = -1;
			for (int i = 0; i < 3; i++) {
				if (game.isInRange(19 + i * 77, 73,
						PackGrid.cellWidth, PackGrid.cellHeight, false)) {
					currentIndex = i;
				}
			}

			for (int i = 0; i < 2; i++) {
				if (game.isInRange(19 + i * 152, 138,
						PackGrid.cellWidth, PackGrid.cellHeight, false)) {
					currentIndex = 3 + i;
				}
			}

			for (int i = 0; i < 2; i++) {
				if (game.isInRange(19 + i * 152, 203,
						PackGrid.cellWidth, PackGrid.cellHeight, false)) {
					currentIndex = 5 + i;
				}
			}

			for (int i = 0; i < 2; i++) {
				if (game.isInRange(19 + i * 152, 267,
						PackGrid.cellWidth, PackGrid.cellHeight, false)) {
					currentIndex = 7 + i;
				}
			}

		} else if (MainCanvas.layoutMode == 1) {
			currentIndex = -1;
			for (int i = 0; i < 3; i++) {
				if (game.isInRange(11 + i * 43, 51,
						PackGrid.cellWidth, PackGrid.cellHeight, false)) {
					currentIndex = i;
				}
			}

			for (int i = 0; i < 2; i++) {
				if (game.isInRange(11 + i * 86, 91,
						PackGrid.cellWidth, PackGrid.cellHeight, false)) {
					currentIndex = 3 + i;
				}
			}

			for (int i = 0; i < 2; i++) {
				if (game.isInRange(11 + i * 86, 131,
						PackGrid.cellWidth, PackGrid.cellHeight, false)) {
					currentIndex = 5 + i;
				}
			}

			for (int i = 0; i < 2; i++) {
				if (game.isInRange(11 + i * 86, 171,
						PackGrid.cellWidth, PackGrid.cellHeight, false)) {
					currentIndex = 7 + i;
				}
			}

			return currentIndex;
		}

		return currentIndex;
	}

	// Maps an equipment widget cell to the player's equipment slot.
	public int toEquipIndex(int i) {
		return i == 0 ? 4
				: i == 1 ? 0
						: i == 2 ? 5 : i == 3 ? 2
								: i == 4 ? 1
										: i == 5 ? 7 : i == 6 ? 8 : i == 7 ? 6
												: i == 8 ? 3 : 0;
	}

	/**
	 * Opens the pet list with pet i selected, then opens that pet's detail at once in state 6, so
	 * cancel there returns to the list in state 5.
	 */
	public void startPetGrowup(int i) {
		petIndex = -1;
		dialog = new DialogPanel();
		int j = GameEngine.getPlayer().getPetCount();
		String as1[] = new String[j];
		for (int l = 0; l < j; l++)
			as1[l] = GameEngine.getPlayer().getPet(l).name;

		dialog.open("",
				as1, null, this);
		dialog.setSelectedIndex(i);
		subDialog = new DialogPanel();
		Pet pet = GameEngine.getPlayer().getPet(dialog.getSelectedIndex());
		subDialog.openWithButtons((new StringBuilder(String.valueOf(pet.name))).append(pet.isVariant() ? "" : "").toString(), null,
				new String[] { "", "" }, null, this,
				true);

		state = 6;
	}

}
