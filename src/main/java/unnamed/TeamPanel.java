/*
 * Shows a team screen with four tabs and a member list whose columns depend on which of three
 * packet readers filled it. Each reader parses the members, sets mode and builds a ListBox with
 * this object as its row renderer, or leaves list null when no members arrived; render and update
 * then branch on mode. update handles one event per call. An open popup takes it first, then an
 * open option menu, then a tab hit test, then the list. A list confirm fills optionIds and opens
 * the menu, and a menu choice goes to game.handleMenuAction with the highlighted member.
 */
package unnamed;

class TeamPanel implements ListItemRenderer {

	public TeamPanel(GameEngine game) {
		this.game = game;
	}

	/**
	 * Mode 1 header: name, member-count and level titles, each centred vertically in the title bar
	 * because the minus binds before the shift; a 40-pixel panel with 20-pixel lines puts the text
	 * at buttonX + 10. The list, the grid overlay and, when open, the option menu are drawn over
	 * it in that order.
	 */
	private void drawHeader(Graphics graphics) {
		game.drawTitleBar(graphics, Tools.subW - 4, Tools.buttonX,
				Tools.maxHeight);
		graphics.setColor(0xffffff);
		graphics.drawString("玩家名称", Tools.subW, Tools.buttonX
				+ (game.bgPanel.getHeight() - Tools.getLineHeight() >> 1), 0);
		graphics.drawString("队员数", Tools.buttonY, Tools.buttonX
				+ (game.bgPanel.getHeight() - Tools.getLineHeight() >> 1), 0);
		graphics.drawString("等级", Tools.buttonW, Tools.buttonX
				+ (game.bgPanel.getHeight() - Tools.getLineHeight() >> 1), 0);
		if (list != null) {
			list.draw(graphics);
		}
		MainCanvas.drawGrid(graphics);
		if (menuOpen) {
			MenuPanel.getInstance().draw(graphics);
		}
	}

	/**
	 * Mode 2 header with two columns. While the guided flow (game.flagM) is on, bnState 3 draws an
	 * arrow at a fixed spot and bnState 4 draws one at the open menu's left edge; each takes its
	 * label from GameEngine.menuLabels[bnState].
	 */
	private void drawLevelHeader(Graphics graphics) {
		game.drawTitleBar(graphics, Tools.subW - 4, Tools.buttonX,
				Tools.maxHeight);
		graphics.setColor(0xffffff);
		graphics.drawString("玩家名称", Tools.subW, Tools.buttonX
				+ (game.bgPanel.getHeight() - Tools.getLineHeight() >> 1), 0);
		graphics.drawString("等级", Tools.buttonW, Tools.buttonX
				+ (game.bgPanel.getHeight() - Tools.getLineHeight() >> 1), 0);
		if (list != null) {
			list.draw(graphics);
		}
		MainCanvas.drawGrid(graphics);
		if (game.flagM && game.bnState == 3) {
			game.drawGuideArrow2(graphics, Tools.buttonY + 15, Tools.buttonX
					+ Tools.rowSize, GameEngine.menuLabels[game.bnState]);
		}
		if (menuOpen) {
			MenuPanel.getInstance().draw(graphics);
			if (game.flagM && game.bnState == 4) {
				game.drawGuideArrow(graphics, MenuPanel.getInstance().getX()
						+ 5, MenuPanel.getInstance().getY(),
						GameEngine.menuLabels[game.bnState]);
			}
		}
	}

	/**
	 * Mode 3 header: the same two columns as mode 2, with no guide arrows.
	 */
	private void drawNameHeader(Graphics graphics) {
		game.drawTitleBar(graphics, Tools.subW - 4, Tools.buttonX,
				Tools.maxHeight);
		graphics.setColor(0xffffff);
		graphics.drawString("玩家名称", Tools.subW, Tools.buttonX
				+ (game.bgPanel.getHeight() - Tools.getLineHeight() >> 1), 0);
		graphics.drawString("等级", Tools.buttonW, Tools.buttonX
				+ (game.bgPanel.getHeight() - Tools.getLineHeight() >> 1), 0);
		if (list != null) {
			list.draw(graphics);
		}
		MainCanvas.drawGrid(graphics);
		if (menuOpen) {
			MenuPanel.getInstance().draw(graphics);
		}
	}

	/**
	 * Draw order sets what covers what: frame and backdrop first, then the tab labels, then the
	 * mode's header, list and menu, and the popup last. While mode is still 0, only the frame and
	 * the tabs appear.
	 */
	public void render(Graphics graphics) {
		MainCanvas.getInstance();
		MainCanvas.drawDialogBox(graphics, "队伍", "确定", "返回");
		MainCanvas.drawBackdrop(graphics, MainCanvas.layoutMode);
		drawMemberList(graphics);
		if (mode == 1)
			drawHeader(graphics);
		else if (mode == 2)
			drawLevelHeader(graphics);
		else if (mode == 3)
			drawNameHeader(graphics);
		if (popupShown)
			DialogPanel.getInstance().draw(graphics);
	}

	/**
	 * The row background is the small frame at the row's position and width; height is not passed
	 * on.
	 */
	@Override
	public void drawBackground(Graphics graphics, int itemIndex, int x, int y,
			int width, int height, int subIndex) {
		MainCanvas.drawSmallFrame(graphics, x, y, width);
	}

	@Override
	public void drawBackgroundSelected(Graphics graphics, int itemIndex, int x,
			int y, int width, int height, int subIndex, ListBox listBox) {
	}

	/**
	 * Wire layout: one skipped byte, a signed member-count byte, then for each member an int id, a
	 * string name and the bytes roleId, level and status. With zero members, list becomes null and
	 * update falls through to the flag checks.
	 */
	public void readTeamData(PacketReader packet) {
		packet.readByte();
		byte memberCount = packet.readByte();
		members = new TeamMember[memberCount];
		for (int i = 0; i < memberCount; i++) {
			TeamMember member = new TeamMember();
			member.playerId = packet.readInt();
			member.name = packet.readString();
			member.roleId = packet.readByte();
			member.level = packet.readByte();
			member.status = packet.readByte();
			members[i] = member;
		}
		mode = 1;
		if (memberCount > 0) {
			list = new ListBox(Tools.titleW, Tools.titleX, Tools.canvasH,
					Tools.rowSize, Tools.charSpacing, memberCount, 20);
			list.setRenderer(this);
		} else {
			list = null;
		}
		game.cancelWait();
	}

	/**
	 * While popupShown is true, update sends every event to the popup and render draws it on top.
	 */
	void showMessage(String message) {
		popupShown = true;
		DialogPanel.getInstance().showMessage(message);
	}

	/**
	 * Hit-tests the tab rectangles at the positions drawMemberList uses and stops at the first
	 * hit. A switch saves the old tab in previousIndex and returns handleMenuAction's answer for
	 * that tab id. A hit on tab 2 while on tab 0 sends id 10. Touching the tab already selected,
	 * or no tab at all, returns false.
	 */
	public boolean selectSlot() {
		boolean sent = false;
		for (int i = 0; i < memberIds.length; i++) {
			if (game.isInRange(Tools.padX, Tools.padY + Tools.lineGap * i,
					Tools.gridCellW, Tools.gridCellH, false)) {
				if (i != selectedIndex) {
					previousIndex = selectedIndex;
					selectedIndex = i;
					sent = joinTeam(memberIds[i]);
				}
				break;
			}
		}
		return sent;
	}

	public boolean joinTeam(int id) {
		return game.handleMenuAction(id, null);
	}

	@Override
	public Choice getKeyResult() {
		return null;
	}

	/**
	 * Tabs stack downward from padY in steps of lineGap, the same spots selectSlot tests; the
	 * selected tab is cyan and the rest are grey.
	 */
	public void drawMemberList(Graphics graphics) {
		int y = Tools.padY;
		for (int i = 0; i < memberIds.length; i++) {
			if (i == selectedIndex) {
				graphics.setColor(0x4ffdff);
			} else {
				graphics.setColor(0xa8a8a8);
			}
			game.drawCenteredLabel(graphics, Tools.padX, y,
					ItemData.actionNames[memberIds[i]], 20);
			y += Tools.lineGap;
		}
	}

	/**
	 * Fills the row rectangle with one flat colour and draws no text; all row text comes from
	 * drawItemSelected.
	 */
	@Override
	public void drawItem(Graphics graphics, int itemIndex, int x, int y,
			int w, int h, int subIndex) {
		graphics.setColor(0xfdde8c);
		graphics.fillRect(x, y, w, h);
	}

	/**
	 * Every mode starts with the role name in blue brackets, where roleId counts from 1 (roleId 1
	 * reads roleNames[0]). Then comes the name, red when listBox.canSelect allows the row, and the
	 * level at column buttonW. Mode 3 appends (暂离) when status is 1. In mode 2 the level keeps the
	 * name's colour, since no reset comes between them. Mode 1 adds status out of 3 at buttonY: 2
	 * shows "2/3" in black, 3 shows "3/3" in red.
	 */
	@Override
	public void drawItemSelected(Graphics graphics, int itemIndex, int x,
			int y, int w, int h, int subIndex, ListBox listBox) {
		if (mode == 3) {
			int ey = y + Tools.offsetX;
			int ex = x + 10;
			graphics.setColor(0, 84, 255);
			String label = "[" + ItemData.roleNames[members[itemIndex].roleId - 1] + "]";
			graphics.drawString(label, ex, ey, 20);
			graphics.setColor(0);
			if (listBox != null && listBox.canSelect(itemIndex))
				graphics.setColor(0xff0000);
			graphics.drawString(members[itemIndex].name
					+ ((members[itemIndex].status == 1) ? "(暂离)" : ""), ex
					+ Tools.stringWidth(label) + 2, ey, 20);
			graphics.setColor(0);
			graphics.drawString(Integer.toString(members[itemIndex].level),
					Tools.buttonW, ey, 20);
		} else if (mode == 2) {
			graphics.setColor(0, 84, 255);
			int eye = Tools.offsetX + y;
			int ben = x + 10;
			String temp = "[" + ItemData.roleNames[members[itemIndex].roleId - 1] + "]";
			graphics.drawString(temp, ben, eye, 20);
			graphics.setColor(0);
			if (listBox != null && listBox.canSelect(itemIndex))
				graphics.setColor(0xff0000);
			graphics.drawString(members[itemIndex].name, ben
					+ Tools.stringWidth(temp) + 2, eye, 20);
			graphics.drawString(Integer.toString(members[itemIndex].level),
					Tools.buttonW, eye, 20);
		} else if (mode == 1) {
			int by = Tools.offsetX + y;
			int bx = x + 10;
			graphics.setColor(0, 84, 255);
			String label = "[" + ItemData.roleNames[members[itemIndex].roleId - 1] + "]";
			graphics.drawString(label, bx, by, 20);
			graphics.setColor(0);
			if (listBox != null && listBox.canSelect(itemIndex))
				graphics.setColor(0xff0000);
			graphics.drawString(members[itemIndex].name, bx + Tools.stringWidth(label)
					+ 1, by, 20);
			if (members[itemIndex].status < 3)
				graphics.setColor(0);
			else
				graphics.setColor(0xff, 0, 0);
			graphics.drawString(
					Integer.toString(members[itemIndex].status) + "/3",
					Tools.buttonY, by, 20);
			graphics.setColor(0);
			graphics.drawString(Integer.toString(members[itemIndex].level),
					Tools.buttonW, by, 20);
		}
	}

	/**
	 * Same layout as readTeamData but with no status byte, so status is never read here. In the
	 * guided flow it moves bnState to 3, so drawLevelHeader shows the first arrow.
	 */
	public void readTeamDataSimple(PacketReader packet) {
		packet.readByte();
		byte memberCount = packet.readByte();
		members = new TeamMember[memberCount];
		for (int i = 0; i < memberCount; i++) {
			TeamMember member = new TeamMember();
			member.playerId = packet.readInt();
			member.name = packet.readString();
			member.roleId = packet.readByte();
			member.level = packet.readByte();
			members[i] = member;
		}
		mode = 2;
		if (memberCount > 0) {
			list = new ListBox(Tools.titleW, Tools.titleX, Tools.canvasH,
					Tools.rowSize, Tools.charSpacing, memberCount, 20);
			list.setRenderer(this);
		} else {
			list = null;
		}
		if (game.flagM) {
			game.bnState = 3;
		}
		game.cancelWait();
	}

	/**
	 * Needs a non-null list; update calls it only from its list branches. The menu's y follows the
	 * highlighted row on screen: relative index 2 with rowSize 30 gives 2*30+70 = 130, and x is
	 * fixed at 300. Labels come from the first optionCount ids only.
	 */
	public void openOptionMenu() {
		menuOpen = true;
		int menuY = list.getRelativeIndex() * Tools.rowSize + 70;
		String[] items = new String[optionCount];
		for (int i = 0; i < optionCount; i++) {
			items[i] = ItemData.actionNames[optionIds[i]];
		}
		MenuPanel.getInstance().show(300, menuY, items, true);
	}

	/**
	 * Unlike the other two readers, this one skips no leading byte. Members carry a status byte.
	 */
	public void readTeamDataLevel(PacketReader packet) {
		byte memberCount = packet.readByte();
		members = new TeamMember[memberCount];
		for (int i = 0; i < memberCount; i++) {
			TeamMember member = new TeamMember();
			member.playerId = packet.readInt();
			member.name = packet.readString();
			member.roleId = packet.readByte();
			member.level = packet.readByte();
			member.status = packet.readByte();
			members[i] = member;
		}
		mode = 3;
		if (memberCount > 0) {
			list = new ListBox(Tools.titleW, Tools.titleX, Tools.canvasH,
					Tools.rowSize, Tools.charSpacing, memberCount, 20);
			list.setRenderer(this);
		} else {
			list = null;
		}
		game.cancelWait();
	}

	/**
	 * Returns true after the popup's leave request, a tab switch that handleMenuAction accepts, a
	 * list action 1, or a set flag when the list is empty; a menu confirm returns
	 * handleMenuAction's own result. Otherwise it returns false.
	 */
	public boolean update() {
		int eventCode = MainCanvas.getInstance().eventCode;
		boolean stateChanged = false;
		// Popup action 2 sends the leave-team request. Action 1 dismisses the popup and restores
		// the tab that was active before the last switch.
		if (popupShown) {
			Choice result = DialogPanel.getInstance().handleEvent(eventCode);
			if (result.action == 2) {
				game.sendLeaveTeam();
				popupShown = false;
				stateChanged = true;
			} else if (result.action == 1) {
				popupShown = false;
				selectedIndex = previousIndex;
			}
		} else if (mode == 1) {
			if (menuOpen) {
				Choice result = MenuPanel.getInstance().handleInput(eventCode);
				// A confirm closes the menu and passes the chosen option id and the highlighted
				// member to handleMenuAction, whose result update returns.
				if (result.action == 2) {
					menuOpen = false;
					return game.handleMenuAction(optionIds[result.index], members[list.getIndex()]);
				}
				if (result.action == 1) {
					menuOpen = false;
				}
			} else {
				game.flushPackets();
				if (selectSlot()) {
					return true;
				}
				if (list != null) {
					Choice result = list.handleKey(MainCanvas.getInstance().eventCode);
					if (result.action == 2) {
						// Mode 1 menu: ids 13, 3, 4, 5, 6.
						optionIds[0] = 13;
						optionIds[1] = 3;
						optionIds[2] = 4;
						optionIds[3] = 5;
						optionIds[4] = 6;
						optionCount = 5;
						openOptionMenu();
					} else if (result.action == 1) {
						return true;
					}
				} else if (game.hasFlag(131072) || game.hasFlag(262144)) {
					return true;
				}
			}
		} else if (mode == 2) {
			if (menuOpen) {
				Choice result = MenuPanel.getInstance().handleInput(eventCode);
				// This local shadows the selectedIndex field, which holds the tab; here it is the
				// highlighted list row, checked against members.length before use.
				int selectedIndex = list.getIndex();
				if (result.action == 2) {
					// A confirm ends the guided flow, while a cancel returns it to step 3 so the
					// first arrow reappears.
					if (game.flagM) {
						game.flagM = false;
						game.bnState = -1;
					}
					menuOpen = false;
					if (selectedIndex < members.length) {
						return game.handleMenuAction(optionIds[result.index], members[selectedIndex]);
					}
				} else if (result.action == 1) {
					if (game.flagM) {
						game.bnState = 3;
					}
					menuOpen = false;
				}
			} else {
				game.flushPackets();
				if (selectSlot()) {
					return true;
				}
				if (list != null) {
					Choice result = list.handleKey(MainCanvas.getInstance().eventCode);
					if (result.action == 2) {
						optionIds[0] = 10;
						optionIds[1] = 3;
						optionIds[2] = 4;
						optionIds[3] = 5;
						optionIds[4] = 6;
						optionCount = 5;
						openOptionMenu();
						// Opening the menu moves the guided flow from step 3 to 4, which moves the
						// arrow onto the menu.
						if (game.bnState == 3) {
							game.bnState = 4;
						}
					} else if (result.action == 1) {
						return true;
					}
				} else if (game.hasFlag(131072) || game.hasFlag(262144)) {
					return true;
				}
			}
		} else if (mode == 3) {
			if (menuOpen) {
				Choice result = MenuPanel.getInstance().handleInput(eventCode);
				if (result.action == 2) {
					menuOpen = false;
					return game.handleMenuAction(optionIds[result.index], members[list.getIndex()]);
				} else if (result.action == 1) {
					menuOpen = false;
				}
			} else {
				game.flushPackets();
				if (selectSlot()) {
					return true;
				} else {
					if (list != null) {
						Choice result = list.handleKey(MainCanvas.getInstance().eventCode);
						if (result.action == 2) {
							// The options depend on whether the player is members[0] and whether
							// the highlighted row is the player. If the player is first, their own
							// row gets id 0 and any other row gets ids 1–6. If not, their own row
							// gets 7, 0, 8 and any other row gets 3–6. These four cases cover
							// every combination, so optionIds is always refilled before
							// openOptionMenu runs.
							if (result.index == 0 && members[0].playerId == GameEngine.getPlayer().playerId) {
								optionIds[0] = 0;
								optionCount = 1;
							} else if (result.index != 0 && members[0].playerId == GameEngine.getPlayer().playerId) {
								optionIds[0] = 1;
								optionIds[1] = 2;
								optionIds[2] = 3;
								optionIds[3] = 4;
								optionIds[4] = 5;
								optionIds[5] = 6;
								optionCount = 6;
							} else if (members[0].playerId != GameEngine.getPlayer().playerId && members[result.index].playerId == GameEngine.getPlayer().playerId) {
								optionIds[0] = 7;
								optionIds[1] = 0;
								optionIds[2] = 8;
								optionCount = 3;
							} else if (members[0].playerId != GameEngine.getPlayer().playerId && members[result.index].playerId != GameEngine.getPlayer().playerId) {
								optionIds[0] = 3;
								optionIds[1] = 4;
								optionIds[2] = 5;
								optionIds[3] = 6;
								optionCount = 4;
							}
							openOptionMenu();
						} else if (result.action == 1) {
							return true;
						}
					} else if (game.hasFlag(131072) || game.hasFlag(262144)) {
						return true;
					}
				}
			}
		}
		return stateChanged;
	}

	/**
	 * Index into memberIds of the highlighted tab.
	 */
	int selectedIndex;

	private GameEngine game;

	ListBox list;

	/**
	 * The tab before the last switch, restored when the popup is cancelled.
	 */
	int previousIndex;

	/**
	 * Up to six action ids for the option menu; only the first optionCount are valid.
	 */
	private int[] optionIds = new int[6];

	/** The tabs, as handleMenuAction numbers them: the team (12), the teams (11), invite (10), create (9). */
	static int[] memberIds = {12, 11, 10, 9};

	/**
	 * Filled by the readers; list rows index it one to one.
	 */
	private TeamMember[] members;

	private boolean menuOpen;

	private int optionCount;

	/**
	 * 1, 2 or 3 according to which reader ran last; 0 until then, in which case update returns
	 * false.
	 */
	private int mode;

	boolean popupShown;
}
