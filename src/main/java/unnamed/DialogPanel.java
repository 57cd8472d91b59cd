/*
 * A single shared modal dialog. One of showMessage, the showOptions variants or openInput sets its
 * title, text, option list or number prompt; draw paints it and handleEvent turns each event code
 * into a Choice. Results are 2 for confirm and 1 for cancel; 3 and 4 report up and down when there
 * are no options, and 5 is passed through from the list. While inputMax is non-negative, number
 * handling takes precedence, and confirm or cancel ends it. The dialog is also the renderer of its
 * own option ListBox.
 */
package unnamed;

public class DialogPanel implements ListItemRenderer {
	/**
	 * getInstance creates it once, so the static layout below reflects the layoutMode at that
	 * time.
	 */
	static DialogPanel instance;

	public static Image barImage;

	/**
	 * panelX centres the panel horizontally; the other values come from the constructor's layout
	 * table.
	 */
	public static int panelX, panelY;
	public static int panelWidth, panelHeight;
	public static int textWidth, contentWidth;
	public static int titleHeight, buttonWidth;
	/** Height left for text between the title and the buttons. */
	public static int textAreaHeight;

	/**
	 * Loaded lazily and only once: loadImages fills the grid images, and drawButton fills
	 * buttonImage.
	 */
	static Image gridImageA, gridImageB, buttonImage;

	public static final String[] buttonLabels = new String[] { "确定", "取消" };

	/**
	 * A null or empty array selects the key handling without a list in handleEvent.
	 */
	String[] options;
	boolean centered;
	protected UiComponent contentView;
	TextFormat textBlock;
	ListBox scrollList;
	private int selectedIndex;
	/** Largest number the prompt of openInput accepts; -1 when no number is asked for. */
	private int inputMax = -1;
	private int inputValue;

	String[] buttonTexts = buttonLabels;
	String title = "";

	/**
	 * Layout 0 gives a 510×360 panel and layout 1 a 320×238 panel; any other layoutMode leaves the
	 * static values as they were.
	 */
	public DialogPanel() {
		if (barImage == null) {
			barImage = Tools.loadImageOrLog("/res/pic/nbar.png");
		}
		loadImages();
		if (MainCanvas.layoutMode == 0) {
			if (MainCanvas.isLandscape) {
				panelY = MainCanvas.offsetY + 57;
				panelWidth = 510;
				panelHeight = 360;
				textWidth = 435;
				titleHeight = 60;
				buttonWidth = 97;
				contentWidth = 233;
			} else {
				panelY = 57;
				panelWidth = 510;
				panelHeight = 360;
				textWidth = 435;
				titleHeight = 60;
				buttonWidth = 97;
				contentWidth = 233;
			}
		} else if (MainCanvas.layoutMode == 1) {
			panelY = 41;
			panelWidth = 320;
			panelHeight = 238;
			textWidth = 279;
			titleHeight = 32;
			buttonWidth = 72;
			contentWidth = 164;
		}

		// For example, with screenWidth 640 and panelWidth 510 the result is (640-510)>>1 = 65.
		panelX = (MainCanvas.screenWidth - panelWidth) >> 1;
		// One titleHeight is taken off for the title strip and one for the button strip: 238-2×32
		// = 174 in layout 1, and 360-2×60 = 240 in layout 0.
		textAreaHeight = panelHeight - titleHeight * 2;
	}

	public static DialogPanel getInstance() {
		if (instance == null) {
			instance = new DialogPanel();
		}
		return instance;
	}

	/**
	 * 绘制按钮
	 */
	public static void drawButton(Graphics g, int x, int y,
			String label, int anchor) {
		// The image holds two button states stacked vertically, so one state is half its height.
		if (buttonImage == null) {
			buttonImage = Tools.loadImageOrLog("/res/pic/nbar5.png");
		}
		int width = buttonImage.getWidth();
		int height = buttonImage.getHeight() >> 1;
		// Anchor 17 means x is given as the centre, so it is turned into the left edge before
		// drawing.
		if (anchor == 17) {
			x -= width >> 1;
		}

		// When touched, the image is drawn one half-height higher so that its lower state falls on
		// the button area.
		if (MainCanvas.getInstance().isTouchIn(x, y, width, height)) {
			g.fillRect(x, y, width, height);
			g.drawImage(buttonImage, x, y - height, 20);
			g.drawString(label, x + (width >> 1), y
					+ (height - Tools.getLineHeight() >> 1), 17);
		} else {
			g.fillRect(x, y, width, height);
			g.drawImage(buttonImage, x, y, 20);
			g.drawString(label, x + (width >> 1), y
					+ (height - Tools.getLineHeight() >> 1), 17);
		}
	}

	/**
	 * Tiles 24 by 16 cells of 40 px, which covers 960×640 from the origin.
	 */
	public static void drawGridA(Graphics g) {
		int gx = 0;
		for (int i = 0; i < 24; i++) {
			int gy = 0;
			for (int j = 0; j < 16; j++) {
				g.drawImage(gridImageA, gx, gy, 20);
				gy += 40;
			}
			gx += 40;
		}
	}

	public static void drawGridB(Graphics g) {
		int gx = 0;
		for (int i = 0; i < 24; i++) {
			int gy = 0;
			for (int j = 0; j < 16; j++) {
				g.drawImage(gridImageB, gx, gy, 20);
				gy += 40;
			}
			gx += 40;
		}
	}

	public static void loadImages() {
		if (gridImageA == null) {
			gridImageA = Tools.loadImage("/res/pic/test.png");
		}
		if (gridImageB == null) {
			gridImageB = Tools.loadImage("/res/pic/test2.png");
		}
	}

	public Choice handleInput(int eventCode) {
		return handleEvent(eventCode);
	}

	/**
	 * With options, list results 2, 1 and 5 are forwarded and selectedIndex follows the list.
	 * Without options, the bits are tested in a fixed order: 0x1000 gives 3, 0x8000 gives 4,
	 * 0x40000 gives 1, and 0x10000 or 0x20000 gives 2, so the first match wins.
	 */
	public Choice handleEvent(int eventCode) {
		if (inputMax >= 0) {
			return handleNumber(eventCode);
		}
		if (options != null && options.length != 0) {
			Choice er = scrollList.handleKey(eventCode);
			selectedIndex = er.value;
			if (er.result == 2) {
				return new Choice(2, er.value);
			}
			if (er.result == 1) {
				return new Choice(1, er.value);
			}
			if (er.result == 5) {
				return new Choice(5, er.value);
			}
		} else {
			if ((eventCode & 0x1000) != 0) {
				return new Choice(3, -1);
			}
			if ((eventCode & 0x8000) != 0) {
				return new Choice(4, -1);
			}
			if ((eventCode & 0x40000) != 0) {
				return new Choice(1, -1);
			}
			if ((eventCode & 0x10000) != 0
					|| (eventCode & 0x20000) != 0) {
				return new Choice(2, -1);
			}
		}
		Choice ret = null;
		// Otherwise a touch on the left button confirms and one on the right cancels; lastKeyCode
		// is set to -1000 after either. Anything else yields Choice.NONE.
		if (isLeftButtonHit()) {
			BaseCanvas.lastKeyCode = -1000;
			if (options != null && options.length != 0) {
				selectedIndex = scrollList.getKeyResult();
				ret = new Choice(2, selectedIndex);
			} else {
				ret = new Choice(2, -1);
			}
		} else if (isRightButtonHit()) {
			BaseCanvas.lastKeyCode = -1000;
			if (options != null && options.length != 0) {
				ret = new Choice(1, selectedIndex);
			} else {
				ret = new Choice(1, -1);
			}
		} else {
			ret = Choice.NONE;
		}
		return ret;
	}

	/**
	 * A black fill and the grid pattern cover the screen first, then the bar image, title and
	 * button labels are drawn, then the content.
	 */
	public void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		if (MainCanvas.fadeOutGrey) {
			drawGridB(g);
		} else {
			drawGridA(g);
		}

		g.drawImage(barImage, panelX, panelY, 20);

		// 绘制标题
		if (title != null) {
			g.setColor(0xFFFFFF);
			if (centered) {
				g.drawString(title,
						panelX + (panelWidth - Tools.stringWidth(title) >> 1),
						panelY + (titleHeight - Tools.getLineHeight() >> 1), 20);
			} else {
				g.drawString(title, panelX + 15, panelY
						+ (titleHeight - Tools.getLineHeight() >> 1), 20);
			}
		}

		// 绘制按钮标签
		if (buttonTexts != null) {
			g.setColor(0xFFFFFF);
			g.drawString(buttonTexts[0], panelX
					+ (buttonWidth - Tools.stringWidth(buttonTexts[0]) >> 1),
					(panelY + panelHeight)
							- (titleHeight - Tools.getLineHeight() >> 1), 36);

			g.drawString(buttonTexts[1], panelX + panelWidth
					- (buttonWidth - Tools.stringWidth(buttonTexts[1]) >> 1),
					(panelY + panelHeight)
							- (titleHeight - Tools.getLineHeight() >> 1), 40);
		}

		// drawY moves down past the content view or text block, so the number or the list starts
		// below it.
		int drawY = panelY + titleHeight;
		int lineHeight = Tools.rowHeight;
		if (contentView != null) {
			drawY += contentView.drawContent(g, panelX + 10, drawY);
		} else if (textBlock != null) {
			TextFormat.drawText(g, textBlock, panelX + 10, drawY - lineHeight,
					Tools.getLineHeight() + 2);
			drawY += lineHeight * textBlock.getLines();
		}
		if (inputMax >= 0) {
			g.setColor(0);
			g.drawString(Integer.toString(inputValue), panelX + (panelWidth >> 1), drawY + 10, 17);
		}
		if (options != null) {
			scrollList.setY(drawY);
			// Counts the rows fitting from drawY to the top of the button strip. For example, in
			// layout 1 with no content, drawY is 41+32 = 73, and (238-32+41-73) = 174 is divided
			// by rowSize.
			int rows = (panelHeight - titleHeight + (panelY - drawY))
					/ Tools.rowSize;
			scrollList.setRowCount(rows);
			scrollList.draw(g);
		}
	}

	@Override
	public void drawBackground(Graphics g, int index, int x, int y,
			int width, int height, int flags) {
	}

	/**
	 * With a content view, row text starts at panelX plus the width that view reports; rows the
	 * list says can be selected are drawn in red, the rest in black.
	 */
	@Override
	public void drawBackgroundSelected(Graphics g, int index, int x,
			int y, int width, int height, int flags, ListBox list) {
		y += Tools.offsetX;
		int textX = contentView != null ? panelX
				+ contentView.drawContent(g, index, x, y) : panelX + 10;
		g.setColor(0);
		if (list != null && list.canSelect(index)) {
			g.setColor(0xFF0000);
		}
		if (options[index] != null) {
			g.drawString(options[index], textX, y, 20);
		}
	}

	/**
	 * The left button is the bottom-left buttonWidth×titleHeight area of the panel; the right
	 * button is the same area at the bottom right.
	 */
	public boolean isLeftButtonHit() {
		return MainCanvas.getInstance().isTouchInside(panelX,
				panelY + panelHeight - titleHeight, buttonWidth, titleHeight,
				false);
	}

	public boolean isRightButtonHit() {
		return MainCanvas.getInstance().isTouchInside(
				panelX + panelWidth - buttonWidth,
				panelY + panelHeight - titleHeight, buttonWidth, titleHeight,
				false);
	}

	/**
	 * Turns the dialog into a plain message with default buttons and leaves number mode.
	 */
	public void showMessage(String msg) {
		title = "提示";
		options = null;
		textBlock = null;
		if (msg != null) {
			textBlock = new TextFormat(msg, textWidth);
		}
		contentView = null;
		selectedIndex = 0;
		buttonTexts = buttonLabels;
		inputMax = -1;
	}

	public void showOptions(String title, String[] options, String prefix,
			UiComponent view) {
		this.title = title;
		this.options = options;
		contentView = null;
		textBlock = null;
		if (prefix != null) {
			textBlock = new TextFormat(prefix, textWidth);
		}
		contentView = view;
		selectedIndex = 0;
		inputMax = -1;
		buttonTexts = buttonLabels;
		createScrollList(this.options);
	}

	public void showOptionsWithLabels(String title, String[] options,
			String[] btnTexts, String prefix, UiComponent view) {
		this.title = title;
		this.options = options;
		contentView = null;
		textBlock = null;
		if (prefix != null) {
			textBlock = new TextFormat(prefix, textWidth);
		}
		contentView = view;
		selectedIndex = 0;
		inputMax = -1;
		if (btnTexts != null) {
			buttonTexts = btnTexts;
		} else {
			buttonTexts = buttonLabels;
		}
		createScrollList(this.options);
	}

	public void showOptionsCentered(String title, String[] options,
			String[] btnTexts, String prefix, UiComponent view,
			boolean centered) {
		this.title = title;
		this.centered = centered;
		this.options = options;
		contentView = null;
		textBlock = null;
		if (prefix != null) {
			textBlock = new TextFormat(prefix, textWidth);
		}
		contentView = view;
		selectedIndex = 0;
		inputMax = -1;
		if (btnTexts != null) {
			buttonTexts = btnTexts;
		} else {
			buttonTexts = buttonLabels;
		}
		createScrollList(this.options);
	}

	void createScrollList(String[] list) {
		// A null list leaves any earlier scrollList in place; the list is built at the panel
		// origin, and draw moves it to drawY.
		if (list != null) {
			int width = textWidth;
			scrollList = new ListBox(panelX, panelY, width, Tools.rowSize, 6,
					list.length, 20);
			scrollList.setRenderer(this);
			scrollList.setEnabled(true);
			scrollList.getScrollBar().setTrackColor(Scene.trackColor);
			scrollList.getScrollBar().setThumbColor(Scene.thumbColor);
			scrollList.getScrollBar().setBorderColor(Scene.borderColor);
		}
	}

	@Override
	public Choice getKeyResult() {
		return null;
	}

	@Override
	public void drawItem(Graphics g, int index, int x, int y, int width,
			int height, int flags) {
		g.setColor(0xD89209);

		g.drawRect(x + 1, y + 1, width, height);
	}

	@Override
	public void drawItemSelected(Graphics g, int index, int x, int y,
			int width, int height, int flags, ListBox list) {

	}

	public void open(String title, String[] options, String prefix, UiComponent view) {
		showOptions(title, options, prefix, view);
	}

	public void show(String title, String[] options, String prefix, UiComponent view) {
		showOptions(title, options, prefix, view);
	}

	public void openWithButtons(String title, String[] options, String[] btnTexts,
			String prefix, UiComponent view, boolean centered) {
		showOptionsCentered(title, options, btnTexts, prefix, view, centered);
	}

	/**
	 * Asks for a number from 0 to max: digit keys type it, up and down step it, confirm returns
	 * it as the value of result 2.
	 */
	public void openInput(int max, String title, UiComponent view) {
		// showOptions clears inputMax, so number mode is set after it.
		showOptions(title, null, null, view);
		inputMax = max;
		inputValue = 0;
	}

	private Choice handleNumber(int eventCode) {
		// Digit keys arrive as bits 1 (digit 0) to 512 (digit 9).
		for (int d = 0; d < 10; d++) {
			if ((eventCode & (1 << d)) != 0) {
				int v = inputValue * 10 + d;
				inputValue = v > inputMax ? inputMax : v;
				return Choice.NONE;
			}
		}
		// Up and down step by one inside 0..inputMax; at a bound the step branch is skipped and
		// the confirm and cancel tests run.
		if ((eventCode & 0x1000) != 0 && inputValue < inputMax) {
			inputValue++;
		} else if ((eventCode & 0x8000) != 0 && inputValue > 0) {
			inputValue--;
		} else if ((eventCode & 0x10000) != 0 || (eventCode & 0x20000) != 0 || isLeftButtonHit()) {
			inputMax = -1;
			return new Choice(2, inputValue);
		} else if ((eventCode & 0x40000) != 0 || isRightButtonHit()) {
			inputMax = -1;
			return new Choice(1, inputValue);
		}
		return Choice.NONE;
	}

	/** Shades whatever the clip leaves open, as behind the dialog. */
	public static void drawMask(Graphics g) {
		// Paints the same backdrop that draw paints before the panel.
		loadImages();
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		if (MainCanvas.fadeOutGrey) {
			drawGridB(g);
		} else {
			drawGridA(g);
		}
	}

	public void setSelectedIndex(int index) {
		// handleEvent also overwrites selectedIndex from the list.
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
}
