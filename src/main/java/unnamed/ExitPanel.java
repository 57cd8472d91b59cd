/*
 * A two-tab panel: tab 0 lists the day's activities and tab 1 shows five login-reward days. Server
 * packets reach onDataReceived, which fills the list or the login state, switches the tab and
 * clears the host's wait text that update set when it sent the request. update runs once per frame
 * and handles the open dialog first, then tab clicks, then input for the current tab; draw paints
 * the same layout, and the panel also acts as the list's renderer. Hit rectangles in update repeat
 * the coordinates used in draw, so both must change together.
 */
package unnamed;

public class ExitPanel implements ListItemRenderer {
	/**
	 * Tab captions; the array index is the value stored in selected.
	 */
	static final String tabLabels[] = { "当日可做", "登陆奖励" };

	private GameEngine host;
	ListBox list;
	int selected; // 当前选项
	String caption;
	int index;

	/**
	 * Rows of the activity list from a type-1 packet; null until one arrives, and left as they
	 * were when a packet carries zero rows.
	 */
	MenuItemData items[];
	boolean showingDetail;
	byte detailMode; // 0 提示框，1 寻路选项框
	/**
	 * Item shown in the open dialog and its index, which is restored as the list position when the
	 * dialog closes.
	 */
	MenuItemData detail;
	int detailIndex;
	private Image icon;

	/**
	 * Login day from a type-2 packet, compared with each row's day number t+1; rewardState nonzero
	 * draws today's row as claimed, zero draws a claim button.
	 */
	byte currentDay;
	byte rewardState;

	public ExitPanel(GameEngine host, int index) {
		this.host = host;
		this.caption = "正在载入..";
		this.index = index;
		icon = Tools.loadImageOrLog("/res/pic/explore.png");
	}

	/**
	 * Builds a "|"-separated message of title, time, NPC and reward, then shows a plain message
	 * (mode 0) when waypointX is -1, or a route/cancel dialog (mode 1) otherwise. items must be
	 * set and index in range.
	 */
	private void goDetail(int index) {
		Tools.debugLog("exittip goDetail index = " + index);
		this.detailIndex = index;
		detail = items[index];
		String rawMessage = detail.title + "|" + "活动时间:" + detail.iconPath + "|" + "活动npc:" + detail.tooltip
				+ "|" + "活动奖励:" + detail.command;
		showingDetail = true;
		if (detail.action.waypointX == -1) {
			DialogPanel.getInstance().showMessage(rawMessage);
			detailMode = 0;
		} else {
			String[] ops = { "寻路", "取消" };
			DialogPanel.getInstance().showOptionsWithLabels(detail.subtitle,
					null, ops, rawMessage, null);
			detailMode = 1;
		}
	}

	private void drawIcon(Graphics g, int x, int y) {
		// The clip and the image use the same half-width shift, so the icon is clipped to its own
		// bounds.
		g.clipRect(x + (icon.getWidth() >> 1), y, icon.getWidth(), icon.getHeight());
		g.drawImage(icon, x + (icon.getWidth() >> 1), y, 20);
	}

	/**
	 * Used for type-3 packets; mode 0 lets either dialog choice close it.
	 */
	private void showTip(String text) {
		DialogPanel.getInstance().showMessage(text);
		showingDetail = true;
		detailMode = (byte) 0;
	}

	/**
	 * Stacks the labels from padY by lineGap, highlighting the selected one; update hit-tests
	 * these same rectangles.
	 */
	private void drawTabs(Graphics g) {
		int y = Tools.padY;
		for (int i = 0; i < tabLabels.length; i++) {
			if (selected == i) {
				g.setColor(0x4ffdff);
			} else {
				g.setColor(0xa8a8a8);
			}
			host.drawCenteredLabel(g, Tools.padX, y, tabLabels[i], 20);
			y += Tools.lineGap;
		}
	}

	/**
	 * Paints frame, backdrop, tabs and tab content first, and any open dialog last so it sits on
	 * top.
	 */
	public void draw(Graphics g) {
		if (this.selected == 0) {
			MainCanvas.getInstance();
			MainCanvas.drawDialogBox(g, "当日可做", "确定", "返回");
		} else if (this.selected == 1) {
			MainCanvas.getInstance();
			MainCanvas.drawDialogBox(g, "登陆奖励", "确定", "返回");
		}

		MainCanvas.drawBackdrop(g, MainCanvas.layoutMode);
		// Claim button width, 60 in layout mode 1 and 100 otherwise; update uses the same values
		// for its hit test.
		int rptWidth = 100;
		if (MainCanvas.layoutMode == 1){
        	rptWidth = 60;	
		}
		
		drawTabs(g);
		Tools.fillScreen(g);
		if (this.selected == 0) {
			host.drawTitleBar(g, Tools.subW - 4, Tools.buttonX, Tools.maxHeight);

			if (this.list != null) {
				g.setColor(0x00FFFFFF);
				int y = list.getY() - Tools.getLineHeight() - 8;
				g.drawString("名称", list.getX() + 10, y, 0);
				g.drawString("奖励", Tools.buttonY - 40, y, 0);
				// The detail column sits at list x + 90 + selectIndex cursor widths;
				// drawBackgroundSelected and update use the same formula.
				int selectIndex = 0;
				if (MainCanvas.layoutMode == 1){
					selectIndex = 2;					
				}else {
					selectIndex =3;
				}
				g.drawString("详情", list.getX() + 9 * 10 + selectIndex * host.cursorImage.getWidth(), y, 0);
				this.list.draw(g);
			}
		} else if (this.selected == 1) {
			g.setColor(0x00000000);
			g.drawString("连续登录可领取登录礼包，记得明日再来哦！", Tools.titleW, Tools.buttonX, 20);
			int x = Tools.subW;
			int y = Tools.buttonX + Tools.rowSize + Tools.offsetX;
			// Row t is day t+1; with currentDay 3 and rewardState 0, days 1-2 show as received,
			// day 3 gets the claim button, days 4-5 show as claimable.
			for (int t = 0; t < 5; t++) {
				if (t + 1 < (int)currentDay) {
					g.setColor(0x809278);
					g.drawString("第" + (t + 1) + "天", x, y, 20);
					g.drawString("登陆礼包" + (t + 1), Tools.buttonY, y, 20);
					g.drawString("已领过", Tools.buttonW, y, 20);
				} else if (t + 1 > (int)currentDay) {
					g.setColor(0x809278);
					g.drawString("第" + (t + 1) + "天", x, y, 20);
					g.drawString("登陆礼包" + (t + 1), Tools.buttonY, y, 20);
					g.drawString("可领取", Tools.buttonW, y, 20);
				} else if (t + 1 == (int)currentDay) {
					if (rewardState != 0) {
						g.setColor(0x809278);						
						g.drawString("第" + (t + 1) + "天", x, y, 20);
						g.drawString("登陆礼包" + (t + 1), Tools.buttonY, y, 20);
						g.drawString("已领过", Tools.buttonW, y, 20);
					} else {
						g.setColor(0x000000);
						g.drawString("第" + (t + 1) + "天", x, y, 20);
						g.drawString("登陆礼包" + (t + 1), Tools.buttonY, y, 20);
						// Drawn at y - offsetX, the same rectangle update checks for a claim
						// click.
						host.drawTitledPanel(g, Tools.buttonW, y-Tools.offsetX,"领取",rptWidth,20, 0xffffff);
					}
				}
				y = y + Tools.rowSize;
			}
		}

		MainCanvas.drawGrid(g);
		if (this.showingDetail) {
			DialogPanel.getInstance().draw(g);
		}
	}

	/**
	 * Draws only the row frame; row text comes from drawBackgroundSelected.
	 */
	@Override
	public void drawItem(Graphics g, int index, int x, int y, int key,
			int tag, int width) {
		MainCanvas.drawSmallFrame(g, x, y, key);
	}

	@Override
	public void drawItemSelected(Graphics g, int index, int x, int y, int key,
			int tag, int width, ListBox box) {
	}

	/**
	 * The first byte picks the packet kind: 1 activity list, 2 login state, 3 tip text.
	 */
	public void onDataReceived(PacketReader reader) {
		int type = reader.readByte();
		if (type == 1) {
			this.caption = reader.readString();

			Tools.debugLog("exit foreword = " + caption);
			int num = reader.readByte();
			Tools.debugLog("exit num = " + num);
			if (num > 0) {
				items = new MenuItemData[num];
				for (int t = 0; t < num; t++) {
					MenuItemData item = new MenuItemData(this);
					item.subtitle = reader.readString();
					item.title = reader.readString();
					item.iconPath = reader.readString();
					item.tooltip = reader.readString();
					item.command = reader.readString();
					AwardInfo ad = new AwardInfo();
					// X is read as a short and Y, Z as bytes; X of -1 marks an entry with no route
					// in goDetail and update.
					ad.waypointX = reader.readShort();
					ad.waypointY = reader.readByte();
					ad.waypointZ = reader.readByte();
					item.action = ad;
					items[t] = item;
					Tools.debugLog("exit ad.wp = " + ad.waypointX + ", "
							+ ad.waypointY + ", " + ad.waypointZ);
				}
				// A new list is built for each packet, with this panel as renderer and the scroll
				// reset to the top.
				this.list = new ListBox(Tools.titleW, Tools.buttonX + Tools.rowSize, Tools.canvasH, Tools.rowSize,
						Tools.charSpacing, num, 20);
				list.setRenderer(this);
				list.resetScroll();
			} else {
				this.list = null;
			}
			// Switches to the list tab and clears the wait text shown when the request was sent.
			this.selected = 0;
			host.cancelWait();
		} else if (type == 2) {
			this.currentDay = reader.readByte();
			this.rewardState = reader.readByte();
			Tools.debugLog("exit tip , currentDay = " + currentDay);
			Tools.debugLog("exit tip , currentstate = " + rewardState);
			// Switches to the login tab once its state has arrived.
			this.selected = 1;
			host.cancelWait();
		} else if (type == 3) {
			String tip = reader.readString();
			showTip(tip);
		}
	}

	/**
	 * Returns true when a route is chosen or, after flushPackets, when a host flag asks for it;
	 * every other path returns false.
	 */
	public boolean update() {
		if (this.showingDetail) {
			// While a dialog is open, input goes only to it and the rest of update is skipped.
			Choice dr = DialogPanel.getInstance().handleEvent(
					MainCanvas.getInstance().eventCode);
			if (this.detailMode == 1) {
				if (dr.choice == 2) {
					BaseCanvas.keyState = -1000;
					this.showingDetail = false;
					AwardInfo ad = this.detail.action;
					if (ad.waypointX != -1) {
						// Moves to the waypoint and copies its Y and Z into the host's cursor row
						// and column.
						this.host.moveToTarget(ad.waypointX, ad.waypointY,
								ad.waypointZ);
						this.host.cursorRow = ad.waypointY;
						this.host.cursorColumn = ad.waypointZ;
					}
					return true;
				} else if (dr.choice == 1) {
					BaseCanvas.keyState = -1000;
					if (this.list != null) {
						// Puts the list selection back on the row whose detail was opened.
						this.list.setDownIndex(detailIndex);
					}
					this.showingDetail = false;
				}
			} else if (this.detailMode == 0) {
				if (dr.choice == 2 || dr.choice == 1) {
					BaseCanvas.keyState = -1000;
					if (this.list != null) {
						this.list.setDownIndex(detailIndex);
					}
					this.showingDetail = false;
				}
			}
			return false;
		}
		// Clicking a tab other than the current one sends request 1 or 2 and shows a wait text;
		// the reply packet sets selected again. Only the first hit tab counts.
		for (int i = 0; i < 2; i++) {
			if (this.host.isInRange(Tools.padX, Tools.padY + i * Tools.lineGap,
					Tools.gridCellW, Tools.gridCellH, false)) {
				if (i != this.selected) {
					selected = i;
					if (selected == 1) {
						host.sendPetRelease(2);
						host.setRequest("请等待..", true);
					}else if (selected == 0) {
						host.sendPetRelease(1);
						host.setRequest("请等待..", true);
					}
				}
				break;
			}
		}
		int selectIndex = 3;
		int rptWidth = 100;
		if (MainCanvas.layoutMode == 1){
			rptWidth = 60;
			selectIndex = 2;					
		}
		if (selected == 0) {
			// Hit-tests the detail column of each visible row; row t maps to item topIndex + t, so
			// with top index 4 a click on t 2 opens item 6, only if it exists.
			for (int t = 0; t < Tools.charSpacing; t++) {
				if (this.host.isInRange(Tools.titleW + 9 * 10 + host.cursorImage.getWidth() * selectIndex - (icon.getWidth() >> 1),
						Tools.buttonX + Tools.rowSize + Tools.rowSize * t, icon.getWidth() * 3,
						Tools.rowSize, false)) {
					BaseCanvas.keyState = -1000;
					if (this.list != null && this.list.getTopIndex() + t < items.length) {
						goDetail(this.list.getTopIndex() + t);
					}
					// A detail-column hit ends the frame here, so list keys and flags are not
					// handled on that frame.
					return false;
				}
			}

			if (this.list != null) {
				this.list.handleKey(MainCanvas.getInstance().eventCode);
			}

			this.host.flushPackets();

			// One flag opens the detail of the list's current row; the other makes update return
			// true.
			if (this.host.hasFlag(131072)) {
				if (this.list != null) {
					goDetail(this.list.getIndex());
				}
			} else if (this.host.hasFlag(262144)) {
				return true;
			}
		} else if (this.selected == 1) {
			int x = Tools.subW;
			int y = Tools.buttonX + Tools.rowSize + Tools.offsetX;
			// Only today's row with rewardState 0 reacts, using the same coordinates as the draw
			// loop.
			for (int t = 0; t < 5; t++) {
				if (t + 1 < currentDay) {
				} else if (t + 1 > currentDay) {
				} else if (t + 1 == currentDay) {
					if (rewardState != 0) {
					} else {
						if (this.host.isInRange(Tools.buttonW,
								y-Tools.offsetX,
								 rptWidth, Tools.rowSize, false)) {
							Tools.debugLog("GO reward --- ");
							// After request 3, sends 2, the same request the login tab sends, so a
							// new type-2 reply refreshes currentDay and rewardState.
							this.host.sendPetRelease(3);
							this.host.sendPetRelease(2);
						}
					}
				}
				y = y + Tools.rowSize;
			}
			
			this.host.flushPackets();
			// In the login tab either flag makes update return true.
			if (this.host.hasFlag(131072)) {
				return true;
			} else if (this.host.hasFlag(262144)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Choice getKeyResult() {
		return null;
	}

	@Override
	public void drawBackground(Graphics g, int index, int x, int y, int key,
			int width, int tag) {
	}

	/**
	 * Draws one row: subtitle under the name heading, command under the reward heading, and the
	 * detail icon; index must be within items.
	 */
	@Override
	public void drawBackgroundSelected(Graphics g, int index, int x, int y,
			int key, int width, int tag, ListBox box) {
		Tools.fillScreen(g);
		box.canSelect(index);
		y += Tools.offsetX;
		g.setColor(0x000000);
		g.drawString(items[index].subtitle, x + 10, y, 20);
		int step = Tools.buttonY - 40;
		g.drawString(items[index].command, step, y, 20);
		int selectIndex = 3;
		if (MainCanvas.layoutMode == 1){
			selectIndex = 2;			
		}
		drawIcon(g, x + 9 * 10 + selectIndex * host.cursorImage.getWidth(), y);
	}

	
}
