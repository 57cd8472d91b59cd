/*
 * A two-tab auto-settings screen. The first tab holds HP/MP recovery limits and two item toggles;
 * the second holds automatic behaviour toggles. draw paints the dialog frame, the tab labels and
 * the page of selectedTab. handleInput first lets select change the tab from a tap, then either
 * handles checkbox and value-box taps or, while waitingForLimit is set, forwards events to the
 * shared DialogPanel. Toggle changes go out through sendByteInt right away. The four limits and
 * their switches are static, so every instance shares them, while the other toggles live in the
 * player's flags array.
 */
package unnamed;

public class AutoSettingPanel {
	/**
	 * Row labels of the second tab; index 1 is finished at draw time with the repeat count and a
	 * closing text.
	 */
	private static final String[] autoOptionLabels = new String[] { "自动接受组队/入队邀请", "自动寻怪(剩余战斗",
			"组队时跟随队长离开当前地图", "队长/单人遇到十妖时避开战斗",
			"宠物忠诚度低于70时自动使用口粮" };
	/**
	 * Indexes 0 to 5 label the six checkbox rows of the first tab; 6 and 7 are the HP and MP
	 * suffixes drawn after the value boxes.
	 */
	private static final String[] limitOptionLabels = new String[] { "人物气血低于", "人物法力低于",
			"自动使用双倍修炼令", "宠物气血低于", "宠物法力低于", "自动使用宠双修炼符",
			"%时,自动补满气血", "%时,自动补满法力" };

	/**
	 * Each limit is sent with codes 26 (player HP), 27 (player MP), 28 (pet HP) and 29 (pet MP),
	 * and only while its matching switch is on.
	 */
	public static int playerHpLimit, playerMpLimit, petHpLimit, petMpLimit;
	/**
	 * When a switch is turned off, 0 is sent under its code in place of the limit.
	 */
	public static boolean playerHpEnabled, playerMpEnabled, petHpEnabled,
			petMpEnabled;
	/**
	 * select tests exactly two tab cells, matching the two names here.
	 */
	static String[] tabNames = new String[] { "设置1", "设置2" };

	private GameEngine gameView;

	private int selectedTab; // 标签索引
	/**
	 * Key stepping reaches only 0, 1, 3 and 4, the rows that have value boxes.
	 */
	private int selectedItem; // 设置项索引
	private Image hookImage; // 勾选框图片
	private Image hookBoxImage; // 勾选框背景图片
	/**
	 * True from the second tap on a value box until the dialog returns confirm or cancel; while
	 * set, handleInput routes events to DialogPanel and drawLimitPage draws it on top.
	 */
	private boolean waitingForLimit;

	public AutoSettingPanel(GameEngine gameView) {
		this.gameView = gameView;
		selectedTab = 0;
		selectedItem = 0;
		hookImage = Tools.loadImageOrLog("/res/pic/hook.png");
		hookBoxImage = Tools.loadImageOrLog("/res/pic/hookbox.png");
	}

	/**
	 * Maps first-tab rows to state: 0, 1, 3 and 4 read the static switches, 2 and 5 read flags 0
	 * and 1, and any other index is false.
	 */
	private boolean isOptionOn(int index) {
		boolean ret = false;
		PlayerData pd = GameEngine.getPlayer();

		switch (index) {
		case 0:
			ret = playerHpEnabled;
			break;
		case 1:
			ret = playerMpEnabled;
			break;
		case 2:
			ret = pd.flags[0];
			break;
		case 3:
			ret = petHpEnabled;
			break;
		case 4:
			ret = petMpEnabled;
			break;
		case 5:
			ret = pd.flags[1];
			break;

		}
		return ret;
	}

	/**
	 * Tab cells are stacked lineGap apart from padY, the same positions drawTabs uses; the first
	 * hit becomes selectedTab.
	 */
	private void select(){
		// 标签选择
		for (int i = 0; i < 2; i++) {
			if (gameView.isInRange(Tools.padX, Tools.padY + Tools.lineGap
					* i, Tools.gridCellW, Tools.gridCellH, false)) {
				if (i != selectedTab) {
					selectedTab = i;
				}
				return;
			}
		}
	}

	/**
	 * Second-tab rows map to flags 2, 6, 3, 4 and 5 in order, the same mapping handleInput
	 * toggles.
	 */
	private boolean isFlagOn(int index) {
		boolean ret = false;
		PlayerData pd = GameEngine.getPlayer();

		switch (index) {
		case 0:
			ret = pd.flags[2];
			break;
		case 1:
			ret = pd.flags[6];
			break;
		case 2:
			ret = pd.flags[3];
			break;
		case 3:
			ret = pd.flags[4];
			break;
		case 4:
			ret = pd.flags[5];
			break;

		}
		return ret;
	}

	/**
	 * Rows are rowSize apart, with the checkbox at titleW and the label at width. width is 189,
	 * plus offsetX in landscape layout 0, or 126 in layout 1.
	 */
	private void drawLimitPage(Graphics g) {
		int sx = Tools.titleW;
		short subY = Tools.subX;
		int sy = Tools.offsetX + subY;

		int width = 189;
		int boxWidth = 49;
		if (MainCanvas.layoutMode == 0) {
			if (MainCanvas.isLandscape) {
				width += MainCanvas.offsetX;
			}
			boxWidth = 49;
		} else if (MainCanvas.layoutMode == 1) {
			width = 126;
			boxWidth = 35;
		}

		for (int i = 0; i < 6; i++) {
			g.drawImage(hookBoxImage, sx, sy - 3, 0);
			if (isOptionOn(i)) {
				g.drawImage(hookImage, sx, sy - 3, 0);
			}
			g.setColor(0);
			g.drawString(limitOptionLabels[i], width, sy, 0);
			// Every row's box starts after the width of label 0, so the boxes line up; handleInput
			// hit-tests the same x1. For example, with layout 1 the box spans width+w to
			// width+w+35 and the suffix starts at its right edge.
			int width1 = Tools.stringWidth(limitOptionLabels[0]);
			int x = width + width1;
			// Rows 0 and 3 carry HP boxes, rows 1 and 4 MP boxes; rows 2 and 5 are only a checkbox
			// and a label.
			if (i == 0 || i == 3) {
				String color = null;
				if (i == selectedItem) {
					MainCanvas.drawHighlightBox(g, x, sy - 3, boxWidth, 20);
				} else {
					MainCanvas.getInstance().drawFrame(g, x, sy - 3, boxWidth, 20);
				}
				if (i == 0) {
					color = String.valueOf(playerHpLimit);
					g.drawString(color, x + 8, sy, 20);
				} else if (i == 3) {
					color = String.valueOf(petHpLimit);
					g.drawString(color, x + 8, sy, 20);
				}
				x += boxWidth;
				g.drawString(limitOptionLabels[6], x, sy, 0);
			}
			if (i == 1 || i == 4) {
				if (i == selectedItem) {
					MainCanvas.drawHighlightBox(g, x, sy - 3, boxWidth, 20);
				} else {
					MainCanvas.getInstance().drawFrame(g, x, sy - 3, boxWidth, 20);
				}
				if (i == 1) {
					g.drawString(String.valueOf(playerMpLimit), x + 8, sy, 20);
				} else if (i == 4) {
					g.drawString(String.valueOf(petMpLimit), x + 8, sy, 20);
				}
				x += boxWidth;
				g.drawString(limitOptionLabels[7], x, sy, 0);
			}

			sy += Tools.rowSize;
		}

		MainCanvas.drawGrid(g);

		// Drawn last so the prompt covers the page.
		if (waitingForLimit) {
			DialogPanel.getInstance().draw(g);
		}
	}

	private void drawAutoPage(Graphics g) {
		int width = 189;
		short subY = Tools.subX;
		if (MainCanvas.layoutMode == 0) {
			if (MainCanvas.isLandscape) {
				width += MainCanvas.offsetX;
			}
		} else if (MainCanvas.layoutMode == 1) {
			width = 126;
		}

		int y = subY + Tools.offsetX;
		int sx = Tools.titleW;

		int optionNum = autoOptionLabels.length;
		for (int i = 0; i < optionNum; i++) {
			// 勾选框
			g.drawImage(hookBoxImage, sx, y - 3, 0);
			if (isFlagOn(i)) {
				g.drawImage(hookImage, sx, y - 3, 0);
			}

			// 标签
			g.setColor(0);
			g.drawString(autoOptionLabels[i], width, y, 20);

			// 剩余战斗次数
			if (i == 1) {
				g.drawString(
						String.valueOf(GameEngine.getPlayer().repeatCount)
								+ "次)", width + Tools.stringWidth(autoOptionLabels[i]),
						y, 20);
			}

			y += Tools.rowSize;
		}

		MainCanvas.drawGrid(g);
	}

	/**
	 * Frame, backdrop and tabs are drawn before the page, so the page draws over them.
	 */
	public void draw(Graphics g) {
		MainCanvas.getInstance();

		MainCanvas.drawDialogBox(g, "自动设置", "确定", "返回");
		MainCanvas.drawBackdrop(g, MainCanvas.layoutMode);

		drawTabs(g);	//绘制标签

		Tools.fillScreen(g);


		if (selectedTab == 0) {
			drawLimitPage(g);
		} else if (selectedTab == 1) {
			drawAutoPage(g);
		}
	}

	/**
	 * Returns true only when flag 262144 or 131072 is seen on a page while no limit prompt is
	 * open.
	 */
	public boolean handleInput() {
		boolean ret = false;

		select();
		// a tap on the soft keys (确定, 返回) is their key
		gameView.flushPackets();

		PlayerData pd = GameEngine.getPlayer();

		// 下限设置
		if (selectedTab == 0) {
			if (!waitingForLimit) {
				int x = Tools.titleW;
				int boxWidth = 49;
				int startX = 189;
				if (MainCanvas.layoutMode == 0) {
					if (MainCanvas.isLandscape) {
						startX += MainCanvas.offsetX;
					}
				} else if (MainCanvas.layoutMode == 1) {
					boxWidth = 35;
					startX = 126;
				}
				int y = Tools.subX;

				for (int i = 0; i < 6; i++) {
					// 点击复选框
					if (gameView.isInRange(x, y, Tools.rowSize,
							Tools.rowSize, false)) {
						// Switching on sends the stored limit and switching off sends 0; for
						// example, a player HP limit of 30 toggled on sends (26, 30), then toggled
						// off sends (26, 0).
						switch (i) {
						case 0:
							playerHpEnabled = !playerHpEnabled;
							if (playerHpEnabled) {
								gameView.sendByteInt(
										(byte) 26, playerHpLimit);
							} else {
								gameView.sendByteInt(
										(byte) 26, 0);
							}
							break;
						case 1:
							playerMpEnabled = !playerMpEnabled;
							if (playerMpEnabled) {
								gameView.sendByteInt(
										(byte) 27, playerMpLimit);
							} else {
								gameView.sendByteInt(
										(byte) 27, 0);
							}
							break;
						case 2:
							// Flags 0 and 1 go out as 1 for on and 0 for off, under codes 19 and
							// 20.
							pd.flags[0] = !pd.flags[0];
							gameView.sendByteInt(
									(byte) 19,
									pd.flags[0] ? 1 : 0);
							break;
						case 3:
							petHpEnabled = !petHpEnabled;
							if (petHpEnabled) {
								gameView.sendByteInt(
										(byte) 28, petHpLimit);
							} else {
								gameView.sendByteInt(
										(byte) 28, 0);
							}
							break;
						case 4:
							petMpEnabled = !petMpEnabled;
							if (petMpEnabled) {
								gameView.sendByteInt(
										(byte) 29, petMpLimit);
							} else {
								gameView.sendByteInt(
										(byte) 29, 0);
							}
							break;
						case 5:
							pd.flags[1] = !pd.flags[1];
							gameView.sendByteInt(
									(byte) 20,
									pd.flags[1] ? 1 : 0);
							break;
						}
					}

					// 下限数值
					if (i == 0 || i == 3 || i == 1 || i == 4) {

						int width1 = Tools.stringWidth(limitOptionLabels[0]);
						int x1 = startX + width1;

						if (gameView.isInRange(x1, y, boxWidth, Tools.rowSize,
								false)) {
							// The first tap only selects the box; a tap on the box already
							// selected opens the shared dialog and sets waitingForLimit, so later
							// calls route events there.
							if (selectedItem != i) {
								selectedItem = i;
							} else {
								DialogPanel
										.getInstance()
										.openInput(99, "请设置下限:", null);
								String limitName = "";
								if (i == 0) {
									limitName = "人物气血";
								} else if (i == 1) {
									limitName = "人物法力";
								} else if (i == 3) {
									limitName = "宠物气血";
								} else if (i == 4) {
									limitName = "宠物法力";
								}
								DialogPanel.getInstance().showMessage(
										limitName + "下限");
								waitingForLimit = true;
							}
						}
					}
					y += Tools.rowSize;
				}

				// 选项项
				if (gameView.hasFlag(32768)) {
					selectedItem++;
					if (selectedItem == 2) {
						selectedItem = 3;
					}
					if (selectedItem > 4) {
						selectedItem = 0;
					}
				} else if (gameView.hasFlag(4096)) {
					selectedItem--;
					if (selectedItem == 2) {
						selectedItem = 1;
					}
					if (selectedItem < 0) {
						selectedItem = 4;
					}
				}

				// Sends flag 6, the second tab's repeat toggle, which is never sent when it is
				// tapped.
				if (gameView.hasFlag(262144)
						|| gameView.hasFlag(131072)) {
					gameView.sendToggle(pd.flags[6]);
					ret = true;
				} else {
					gameView.hasFlag(65536);
				}

			} else {
				// Result 2 stores the returned value into the limit of selectedItem and sends it
				// only if that switch is on; result 1 closes without change, and any other result
				// keeps waiting.
				Choice er = DialogPanel.getInstance().handleEvent(
						MainCanvas.getInstance().eventCode);
				if (er.result == 2) {
					if (selectedItem == 0) {
						playerHpLimit = er.value;
						if (playerHpEnabled) {
							gameView.sendByteInt((byte) 26,
									playerHpLimit);
						}
					} else if (selectedItem == 1) {
						playerMpLimit = er.value;
						if (playerMpEnabled) {
							gameView.sendByteInt((byte) 27,
									playerMpLimit);
						}
					} else if (selectedItem == 3) {
						petHpLimit = er.value;
						if (petHpEnabled) {
							gameView.sendByteInt((byte) 28,
									petHpLimit);
						}
					} else if (selectedItem == 4) {
						petMpLimit = er.value;
						if (petMpEnabled) {
							gameView.sendByteInt((byte) 29,
									petMpLimit);
						}
					}
					waitingForLimit = false;
				} else if (er.result == 1) {
					waitingForLimit = false;
				}
			}
		} else if (selectedTab == 1) {
			// 选项设置
			int x = Tools.titleW;
			int y = Tools.subX;
			int rh = Tools.rowSize;

			// Tab-two checkboxes are rh-square cells at titleW, one per row from subX.
			for (int i = 0, optionNum = autoOptionLabels.length; i < optionNum; i++) {
				if (gameView.isInRange(x, y + rh * i, rh, rh, false)) {
					switch (i) {
					case 0:
						// Codes 21 to 24 carry the inverse of the flag: 0 when the flag is now on,
						// 1 when off.
						pd.flags[2] = !pd.flags[2];
						gameView.sendByteInt((byte) 21,
								pd.flags[2] ? 0 : 1);
						break;
					case 1:
						// Flag 6 changes only locally here; it is sent by sendToggle when 131072
						// or 262144 arrives.
						pd.flags[6] = !pd.flags[6];
						break;
					case 2:
						pd.flags[3] = !pd.flags[3];
						gameView.sendByteInt((byte) 22,
								pd.flags[3] ? 0 : 1);
						break;
					case 3:
						pd.flags[4] = !pd.flags[4];
						gameView.sendByteInt((byte) 23,
								pd.flags[4] ? 0 : 1);
						break;
					case 4:
						pd.flags[5] = !pd.flags[5];
						gameView.sendByteInt((byte) 24,
								pd.flags[5] ? 0 : 1);
						break;
					}
				}
			}

			if (gameView.hasFlag(131072)
					|| gameView.hasFlag(262144)) {
				gameView.sendToggle(pd.flags[6]);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * 绘制标签
	 */
	public void drawTabs(Graphics g) {
		// The selected tab is drawn in cyan and the others in grey, stacked lineGap apart at the
		// cells select tests.
		int tabY = Tools.padY;

		for (int i = 0; i < tabNames.length; i++) {
			if (i == selectedTab) {
				g.setColor(0x4FFDFF);
			} else {
				g.setColor(0xA8A8A8);
			}

			gameView.drawCenteredLabel(g, Tools.padX, tabY, tabNames[i],
					20);
			tabY += Tools.lineGap;
		}
	}
}
