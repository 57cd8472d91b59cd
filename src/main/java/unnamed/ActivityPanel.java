/*
 * Shows a three-tab list of activities and lets the player act on one entry. readData fills the
 * entries from a server packet, builds a ListBox that calls back into this panel to draw each row,
 * and ends the wait indicator. handleInput switches tabs by touch: it asks the server for that
 * tab's list and drops the current list until new data arrives. It then hands key events to the
 * list and acts on a confirmed entry. render draws the dialog frame, the tabs, three column
 * headers and then the list.
 */
package unnamed;

public class ActivityPanel implements ListItemRenderer {
	/**
	 * The three tab captions; handleInput's hit-test loop is bounded by the literal 3, which has
	 * to match this array's length.
	 */
	static final String[] DAY_LABELS;
	private GameEngine game;
	private int selectedIndex;
	private ActivityEntry[] entries;
	ListBox listView;

	static {
		DAY_LABELS = new String[] { "\u4eca\u65e5\u6d3b\u52a8", "\u660e\u65e5\u6d3b\u52a8", "\u8282\u65e5\u6d3b\u52a8" };
	}

	public ActivityPanel(GameEngine game) {
		this.game = game;
	}

	private void drawTabs(Graphics g) {
		int y = Tools.padY;
		for (int i = 0; i < DAY_LABELS.length; i++) {
			// The selected tab gets the highlight colour and the others are grey; each later tab
			// is drawn one lineGap lower, matching the hit boxes in handleInput.
			if (selectedIndex == i)
				g.setColor(0x4ffdff);
			else
				g.setColor(0xa8a8a8);
			game.drawCenteredLabel(g, Tools.padX, y, DAY_LABELS[i], 20);
			y += Tools.lineGap;
		}
	}

	public void render(Graphics g) {
		MainCanvas.getInstance();
		MainCanvas
				.drawDialogBox(g, "\u6d3b\u52a8\u5217\u8868", "\u786e\u5b9a", "\u8fd4\u56de");
		MainCanvas.drawBackdrop(g, MainCanvas.layoutMode);
		drawTabs(g);
		game.drawTitleBar(g, Tools.subW - 4, Tools.buttonX, Tools.maxHeight);
		g.setColor(0xffffff);
		g.drawString(
				"\u6d3b\u52a8\u540d\u79f0",
				Tools.subW,
				Tools.buttonX
						+ (game.bgPanel.getWidth() - Tools.getLineHeight() >> 1),
				0);
		g.drawString(
				"\u6d3b\u52a8\u65f6\u95f4",
				Tools.buttonY,
				Tools.buttonX
						+ (game.bgPanel.getWidth() - Tools.getLineHeight() >> 1),
				0);
		g.drawString(
				"\u6d3b\u52a8\u4f4d\u7f6e",
				Tools.buttonW,
				Tools.buttonX
						+ (game.bgPanel.getWidth() - Tools.getLineHeight() >> 1),
				0);
		// listView is null while a tab request is pending or when the server sent no entries, so
		// only the headers show.
		if (listView != null)
			listView.draw(g);
		MainCanvas.drawGrid(g);
	}

	@Override
	public void drawItem(Graphics g, int itemIndex, int x, int y, int width,
			int height, int option) {
		MainCanvas.drawSmallFrame(g, x, y, width);
	}

	@Override
	public void drawItemSelected(Graphics g, int itemIndex, int x, int y,
			int width, int height, int option, ListBox caller) {
	}

	public void readData(PacketReader packet) {
		// The tab index comes from the server, so the highlighted tab always matches the data just
		// received.
		selectedIndex = packet.readByte();
		byte count = packet.readByte();
		if (count < 0)
			count = 0;
		entries = new ActivityEntry[count];
		for (int i = 0; i < count; i++) {
			// Each record is read in a fixed order: name, text, award name, an int and two bytes
			// for the target, then a state byte. Reordering these reads would misalign every later
			// record.
			String name = packet.readString();
			Tools.debugLog("acti, recv name = " + name);
			String text = packet.readString();
			AwardInfo award = new AwardInfo();
			award.name = packet.readString();
			award.waypointX = packet.readInt();
			award.waypointY = packet.readByte();
			award.waypointZ = packet.readByte();
			entries[i] = new ActivityEntry(this);
			entries[i].name = name;
			entries[i].text = text;
			entries[i].award = award;
			entries[i].state = packet.readByte();
		}
		// With no entries the list is cleared, so render draws no rows and handleInput falls
		// through to the close flags.
		if (count != 0) {
			listView = new ListBox(Tools.titleW, Tools.titleX, Tools.canvasH,
					Tools.rowSize, Tools.charSpacing, count, 20);
			listView.setRenderer(this);
		} else
			listView = null;
		// Ends the wait started by setRequest when handleInput switched tabs.
		game.cancelWait();
	}

	public boolean handleInput() {
		boolean done = false;
		// Only the first tab under the touch point counts. Touching the current tab does nothing;
		// touching another one sends a query, clears the list and shows a wait message until
		// readData runs.
		for (int i = 0; i < 3; i++) {
			if (!game.isInRange(Tools.padX, Tools.padY + Tools.lineGap * i,
					Tools.gridCellW, Tools.gridCellH, false))
				continue;
			if (i != selectedIndex) {
				selectedIndex = i;
				game.sendQueryActivity(i);
				listView = null;
				game.setRequest("\u8bf7\u7a0d\u5019..", true);
			}
			break;
		}
		// Sends any query queued by the tab switch above.
		game.flushPackets();
		if (listView != null) {
			Choice result = listView.handleKey(MainCanvas.getInstance().eventCode);
			// Code 2 acts on the entry and closes the panel, and code 1 only closes it.
			if (result.code == 2) {
				int index = result.index;
				// An entry in state 5 sends option 1 instead of moving the player. Any other state
				// moves to the award's three coordinates and stores the last two as the cursor row
				// and column.
				if (entries[index].state != 5) {
					game.moveToTarget(entries[index].award.waypointX,
							entries[index].award.waypointY,
							entries[index].award.waypointZ);
					game.autoPathPending = true;
					game.cursorRow = entries[index].award.waypointY;
					game.cursorColumn = entries[index].award.waypointZ;
					// The mission route is only started when showInventory returns a non-null
					// value.
					if (GameEngine.getPlayer().showInventory() != null)
						game.routeToMission(entries[index].award.waypointX,
								entries[index].award.waypointY,
								entries[index].award.waypointZ);
				} else
					game.sendSetOption(1);
				done = true;
			} else if (result.code == 1)
				done = true;
		} else if (game.hasFlag(131072) || game.hasFlag(262144))
			done = true;
		return done;
	}

	@Override
	public Choice getKeyResult() {
		return null;
	}

	@Override
	public void drawBackground(Graphics g, int itemIndex, int x, int y,
			int width, int height, int option) {
		g.setColor(0xfdde8c);
		g.fillRect(x, y, width, height);
	}

	@Override
	public void drawBackgroundSelected(Graphics g, int itemIndex, int x, int y,
			int width, int height, int option, ListBox caller) {
		// Draws a row's text: name at x+10, then text and award name at the same x positions as
		// the column headers in render. A state-1 row is red, and a row for which the list reports
		// canSelect is red whatever its state.
		Tools.fillScreen(g);
		int textX = x + 10;
		int textY = Tools.offsetX + y;
		if (entries[itemIndex].state == 1)
			g.setColor(0xff0000);
		else
			g.setColor(0);
		if (caller.canSelect(itemIndex))
			g.setColor(0xff0000);
		g.drawString(entries[itemIndex].name, textX, textY, 20);
		short textColumnX = Tools.buttonY;
		g.drawString(entries[itemIndex].text, textColumnX, textY, 20);
		short awardX = Tools.buttonW;
		g.drawString(entries[itemIndex].award.name, awardX, textY, 20);
	}
}
