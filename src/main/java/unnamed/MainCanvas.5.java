package unnamed;

import util.MainMidlet;

public class MainCanvas extends BaseCanvas implements ListItemRenderer, ConnectionListener, Runnable {
	public static boolean fadeOutBlue;
	public static boolean altWorldMode;
	public static boolean autoLoginMode;
	public static boolean fadeOutGrey;
	public static boolean fadeOutBlack;
	public static boolean fadeOutWhite;
	public static boolean hasFlagU;
	private static Image panelImage;
	private static Image buttonImage;
	public static int offsetX;
	public static int offsetY;
	public static int screenWidth;
	public static int screenHeight;
	public static int scrollY;
	public static String clientVersion = "MDN73";
	public static int clientChannel = 1;
	public static String clientVersion2 = "2.12";
	public static int channelId = 1;
	private static byte buttonStyle = 110;
	public static String deviceId = "";
	public static boolean isLandscape = false;
	public static byte pageIndex2 = 0;
	public static byte layoutMode = 0;
	public static boolean customLoginEnabled = false;
	public static boolean customLoginFlag = false;
	public static String accountName = "";
	public static boolean isConfirmed = false;
	public static String footerText = "";
	public static String buttonText1 = "";
	public static int bannerWidth = 510;
	public static int bannerHeight = 35;
	public static String recentInfo = "";
	public static boolean debugFlag = false;
	public int connectState;
	public byte currentState;
	public GameWorld chatDialog;
	public AccountManager accountSession;
	public CharInfo[] serverList;
	private Image armorImage;
	private byte charFaction;
	private byte charTypeIndex;
	private byte charSexFlag;
	private String cachedText;
	private long lastActionTime; // 上次操作时间
	private boolean autoEnter;
	Widget clickSound;
	public boolean busy;
	private int selectedIndex;
	private int connectState2;
	NetClient accountConnection;
	private NetClient connection;
	private GameEngine gameContext;
	private int errorCode;
	private boolean inTransfer;
	private byte defaultIndex;
	private boolean hasError;
	private boolean isClosing;
	private String latestVersion;
	private byte altSlotIndex;
	private boolean connectFlag = false;
	public int eventCode = 0;
	public byte pendingAction = -1;
	public byte lastAction = -1;
	public String userName = ""; // 用户名
	public String userPassword = ""; // 密码
	public String selectedName = "";
	public String extraParamOne = "";
	public String coinLabel = "";
	public String extraParamThree = "";
	private boolean isConnected = false;
	public String bannerText = "";
	public String lastMessage = "";
	private CharSlot[] cachedIcons = null;
	private int roleCount = 0;
	boolean firstRun = true;
	int dragStartY;
	int dragStartX;
	public MainMidlet midlet;

	public static void drawTitleBar(Graphics graphics, String text1, String text2) {
		if (layoutMode == 0) {
			graphics.setColor(0xffffff);
			if (isLandscape) {
				if (text1.length() > 0) {
					Tools.drawImageAt(graphics, buttonImage, 15, screenHeight - 53);
				}

				if (text2.length() > 0) {
					Tools.drawImageAt(graphics, buttonImage, screenWidth - 15 - 86, screenHeight - 53);
				}

				// The shift binds looser than the minus, so this is (86 - width) / 2 + 15, which
				// centers the label on the 86-pixel button at x 15. A 40-pixel label starts at x
				// 38. Anchors 36 and 40 are bottom-left and bottom-right in the MIDP anchor bits.
				graphics.drawString(text1, (86 - Tools.stringWidth(text1) >> 1) + 15, screenHeight - 24, 36);
				// This mirrors the left label: the right edge of a 40-pixel label sits 38 pixels
				// in from screenWidth.
				graphics.drawString(text2, screenWidth - 15 - (86 - Tools.stringWidth(text2) >> 1), screenHeight - 24, 40);
			} else {
				if (text1.length() > 0) {
					Tools.drawImageAt(graphics, buttonImage, 15, screenHeight - 53);
				}

				if (text2.length() > 0) {
					Tools.drawImageAt(graphics, buttonImage, screenWidth - 15 - 86, screenHeight - 53);
				}

				graphics.drawString(text1, (86 - Tools.stringWidth(text1) >> 1) + 15, screenHeight - 24, 36);
				graphics.drawString(text2, ScreenInfo.width - 15 - (86 - Tools.stringWidth(text2) >> 1), screenHeight - 24, 40);
			}
		} else if (layoutMode == 1) {
			if (text1.length() > 0) {
				Tools.drawImageAt(graphics, buttonImage, 7, screenHeight - 34);
			}

			if (text2.length() > 0) {
				Tools.drawImageAt(graphics, buttonImage, screenWidth - 7 - 56, screenHeight - 34);
			}

			graphics.setColor(0xffffff);
			graphics.drawString(text1, (56 - Tools.stringWidth(text1) >> 1) + 10, screenHeight - 14, 36);
			graphics.drawString(text2, ScreenInfo.width - 10 - (56 - Tools.stringWidth(text2) >> 1), screenHeight - 14, 40);
		}
	}

	public static void drawDialogBox(Graphics graphics, String text1, String text2, String text3) {
		Tools.fillScreen(graphics);
		if (layoutMode == 0) {
			if (isLandscape) {
				Tools.drawImageClipped(graphics, panelImage, 0, 0, 400, 67, offsetX, offsetY);
				// The same 400-pixel strip is drawn again with transform 2 at x + 400, so one
				// 400-wide image covers the 800-wide frame.
				graphics.drawImageRegion(panelImage, 0, 0, 400, 67, 2, offsetX + 400, offsetY + 0, 20);
				
				graphics.setColor(15120229);
				// The header is 67 tall, the body runs from y 67 to 408 (341 tall), and the
				// 72-tall footer starts at 408, giving 480 in total. The body and footer
				// coordinates must stay in step.
				graphics.fillRect(offsetX + 0, offsetY + 67, 800, 341);
				
				graphics.setColor(2498851);
				// These are 10-pixel side borders at x 0 and x 790 of the 800-wide frame.
				graphics.fillRect(offsetX + 0, offsetY + 67, 10, 341);
				graphics.fillRect(offsetX + 790, offsetY + 67, 10, 341);
				
				Tools.drawImageClipped(graphics, panelImage, 0, 67, 400, 72, offsetX + 0, offsetY + 408);
				graphics.drawImageRegion(panelImage, 0, 67, 400, 72, 2, offsetX + 400, offsetY + 408, 20);
			} else {
				Tools.drawImageClipped(graphics, panelImage, 0, 0, 400, 67, 0, 0);
				graphics.drawImageRegion(panelImage, 0, 0, 400, 67, 2, 400, 0, 20);
				
				graphics.setColor(15120229);
				graphics.fillRect(0, 67, 800, 341);
				
				graphics.setColor(2498851);
				graphics.fillRect(0, 67, 10, 341);
				graphics.fillRect(790, 67, 10, 341);
				
				Tools.drawImageClipped(graphics, panelImage, 0, 67, 400, 72, 0, 408);
				graphics.drawImageRegion(panelImage, 0, 67, 400, 72, 2, 400, 408, 20);
			}
		} else if (layoutMode == 1) {
			Tools.drawImageClipped(graphics, panelImage, 0, 0, 240, 47, 0, 0);
			graphics.drawImageRegion(panelImage, 0, 0, 240, 41, 2, 240, 0, 20);
			
			graphics.setColor(15120229);
			// The compact layout uses a 480 by 320 frame: a 47-pixel header, a 226-pixel body up
			// to y 273, a 47-pixel footer, and 4-pixel borders at x 0 and 476.
			graphics.fillRect(0, 47, 480, 226);
			
			graphics.setColor(2498851);
			graphics.fillRect(0, 47, 4, 226);
			graphics.fillRect(476, 47, 4, 226);
			
			Tools.drawImageClipped(graphics, panelImage, 0, 47, 240, 47, 0, 273);
			graphics.drawImageRegion(panelImage, 0, 47, 240, 47, 2, 240, 273, 20);
		}
		
		graphics.setColor(0xffffff);
		int titleY = 10;
		if (layoutMode == 0) {
			if (isLandscape) {
				titleY = offsetY;
			} else {
				titleY = 0;
			}
			// The title baseline is 15 below the frame top in the large layout and 8 in the
			// compact one.
			titleY += 15;
		} else if (layoutMode == 1) {
			titleY = 8;
		}
		
		graphics.drawString(text1, screenWidth >> 1, titleY, 17);
		drawPlayerNames(graphics, text2, text3);
	}

	private void onRegisterReply(PacketReader packet) {
		currentState = 1;
		if (packet.readByte() == 0) {
			initLoginInfo();
			userName = accountSession.account;
			userPassword = accountSession.password;
			// The reason string sits between the status byte and the flag byte, so it must be read
			// before the flag.
			String reason = packet.readString();
			if (packet.readByte() == 1) {
				// Error codes 101 and 103 tell the two failure dialogs apart; 101 also keeps the
				// suggested account and password.
				errorCode = 101;
				inTransfer = false;
				extraParamOne = packet.readString();
				coinLabel = packet.readString();
				Tools.debugLog("regist failed ----");
				String message = new StringBuilder(String.valueOf(reason)).append(",\u7cfb\u7edf\u5df2\u4e3a\u4f60\u63a8\u8350\u8d26\u53f7!|\u7528\u6237\u540d:[c1]")
						.append(extraParamOne).append("[c0]|\u5bc6\u7801:[c1]").append(coinLabel).append("[c0]|\u8bf7\u7262\u8bb0\u7528\u6237\u540d\u548c\u5bc6\u7801\u5c3d\u5feb\u53bb\u5b98\u7f51\u4fee\u6539")
						.toString();
				DialogPanel.getInstance().showOptionsWithLabels("\u6ce8\u518c\u5931\u8d25", null, new String[] { "\u7acb\u5373\u4f7f\u7528", "\u624b\u52a8\u6ce8\u518c" }, message, null);
			} else {
				errorCode = 103;
				DialogPanel.getInstance().showOptions("\u6ce8\u518c\u5931\u8d25", null, new StringBuilder(String.valueOf(reason)).append("|\u662f\u5426\u91cd\u65b0\u6ce8\u518c\u8d26\u53f7?").toString(),
						null);
			}
		} else {
			if (!accountSession.isReady()) {
				// The count is a signed byte, so the server list must hold 0 to 127 entries; a
				// larger count reads as negative and the array allocation throws.
				byte count = packet.readByte();
				serverList = new CharInfo[count];
				// Each entry is read as name, host, a short port, and an int group id. The reads
				// must follow the packet layout exactly.
				for (int index = 0; index < count; ++index) {
					serverList[index] = new CharInfo(this);
					serverList[index].name = packet.readString();
					serverList[index].host = packet.readString(); // 读取IP
					serverList[index].port = packet.readShort(); // 读取端口号
					serverList[index].groupId = packet.readInt();
				}
				pendingAction = 1;
				selectServer(0);
				return;
			}
			// Only lastAction values 1 and 0 continue the login; any other value leaves the reply
			// unhandled.
			if (lastAction == 1) {
				if (autoLoginMode) {
					initTitle2();
				}
				if (connection != null) {
					connection.stop();
				}
				Tools.debugLog("canvas recvReg m_wantRegistLogin == 1");
				pendingAction = 1;
				startLogin();
			} else if (lastAction == 0) {
				Tools.debugLog("canvas recvReg m_wantRegistLogin == 0");
				errorCode = 0;
				accountSession.login(userName, userPassword, "", debugFlag ? 1 : 0, (byte) 2);
				pendingAction = 1;
				startLogin();
			}
		}
	}

	private void beginLoadCharData() {
		isConnected = true;
		firstRun = false;
		lastActionTime = System.currentTimeMillis();
		currentState = 11;
		setPendingName("\u8bfb\u53d6\u6570\u636e\u4e2d...");
		if (Navigator.getInstance(midlet).getCurrent() != this) {
			Navigator.getInstance(midlet).navigateTo(this);
		}
		connectFlag = true;
		lastActionTime = System.currentTimeMillis();
		// busy selects the alternate slot index instead of the list selection.
		if (busy) {
			sendOpcode4(cachedIcons[altSlotIndex].id);
		} else {
			sendOpcode4(cachedIcons[selectedIndex].id);
		}
	}

	private void beginCreateCharacter() {
		Tools.debugLog("beginCreateCharSkynet ---");
		int index = findIndex(selectedName);
		currentState = 13;
		selectedName = serverList[index].name;
		Tools.debugLog("MainCanvas beginCreateCharSkynet, name = " + selectedName);
		if (Navigator.getInstance(midlet).getCurrent() != this) {
			Navigator.getInstance(midlet).navigateTo(this);
		}
		connectFlag = true;
		lastActionTime = System.currentTimeMillis();
		// Each character type owns two consecutive slot numbers: odd when charSexFlag is 0, even
		// otherwise. Type 3 gives 5 or 6. Type numbering must therefore start at 1, or slot 0 and
		// -1 appear.
		int slotType = charSexFlag == 0 ? charTypeIndex * 2 - 1 : charTypeIndex * 2;
		if (!altWorldMode) {
			setPendingName("\u89d2\u8272\u521b\u5efa\u4e2d...\uff0c\u6210\u529f\u540e\u5c06\u8fdb\u5165\u9b54\u4e0e\u9053\u7684\u4ed9\u4fa0\u4e16\u754c\u4e2d");
		} else {
			setPendingName("\u89d2\u8272\u521b\u5efa\u4e2d...\uff0c\u6210\u529f\u540e\u5c06\u8fdb\u5165\u4ed9\u9b54\u5947\u4fa0\u7684\u4e16\u754c\u4e2d");
		}
		sendCreatePlayer(cachedText, slotType, charFaction);
	}

	private void checkPendingRequest() {
		Choice choice = DialogPanel.getInstance().handleEvent(eventCode);
		// Result 2 stops the connection and the thread before handing latestVersion to the
		// platform. Result 1 stops the thread only when closing. Other results leave hasError set.
		if (choice.result == 2) {
			hasError = false;
			if (connection != null) {
				connection.stop();
			}
			stopThread();
			sendPlatformCommand(latestVersion);
		} else if (choice.result == 1) {
			hasError = false;
			if (isClosing) {
				stopThread();
			}
		}
	}

	private void checkAutoSave() {
		// Channels 53 and 163 take the same path; other channels never request a save.
		if (clientChannel == 53) {
			if (!midlet.isUnsupported()) {
				requestAutoSave();
				midlet.onReservedC(true);
			}
		} else if (clientChannel == 163) {
			if (!midlet.isUnsupported()) {
				requestAutoSave();
				midlet.onReservedC(true);
			}
		}
	}

	private void requestAutoSave() {
		Tools.debugLog("reqMumayisave ---");
		// The body is 4 bytes, a short style value and then a short channel, sent with opcode 160.
		Tools.writeShort(GameEngine.sendBuffer, 0, buttonStyle);
		Tools.writeShort(GameEngine.sendBuffer, 2, clientChannel);
		accountConnection.dispatch(160, GameEngine.sendBuffer, 4);
	}

	public static void drawGrid(Graphics graphics) {
		drawGridLines(graphics, 14923881, Tools.gridRows + 1, Tools.titleW, Tools.titleX, Tools.canvasH, Tools.rowSize);
	}

	public static void drawGridLines(Graphics graphics, int color, int rows, int x, int y, int width, int rowHeight) {
		graphics.setClip(x, y, width, rows * rowHeight);
		graphics.setColor(color);
		// This draws rows lines, one rowHeight apart. drawGrid passes gridRows + 1, so gridRows
		// rows get both top and bottom edges.
		for (int i = 0; i < rows; i++) {
			graphics.drawLine(x, y, x + width, y);
			y += rowHeight;
		}
		Tools.fillScreen(graphics);
	}

	public static void drawMessageBox(Graphics graphics, String title, String text1, String text2) {
		Tools.fillScreen(graphics);
		if (layoutMode == 0) {
			if (isLandscape) {
				Tools.drawImageClipped(graphics, panelImage, 0, 0, 400, 67, 0, 0);
				// The width beyond ScreenInfo.width is filled by repeating the last image column
				// (x 399) one pixel at a time. With screenWidth 854 and width 800, 54 columns go
				// at x 400 to 453, and the mirrored half anchored right at 854 covers the rest.
				// When screenWidth is not larger, nothing repeats.
				int repeats = screenWidth - ScreenInfo.width;
				for (int i = 0; i < repeats; i++) {
					graphics.drawImageRegion(panelImage, 399, 0, 1, 67, 0, i * 1 + 400, 0, 20);
				}
				// Anchor 24 pins the right edge of the mirrored half to screenWidth, so the header
				// reaches the right edge at any width.
				graphics.drawImageRegion(panelImage, 0, 0, 400, 67, 2, screenWidth, 0, 24);
				Tools.drawImageClipped(graphics, panelImage, 0, 67, 400, 72, 0, screenHeight - 72);
				for (int i = 0; i < repeats; i++) {
					Tools.drawImageClipped(graphics, panelImage, 399, 67, 1, 72, i * 1 + 400, screenHeight - 72);
				}
				graphics.drawImageRegion(panelImage, 0, 67, 400, 72, 2, screenWidth, screenHeight - 72, 24);
			} else {
				Tools.drawImageClipped(graphics, panelImage, 0, 0, 400, 67, 0, 0);
				graphics.drawImageRegion(panelImage, 0, 0, 400, 67, 2, 400, 0, 20);
				Tools.drawImageClipped(graphics, panelImage, 0, 67, 400, 72, 0, 408);
				graphics.drawImageRegion(panelImage, 0, 67, 400, 72, 2, 400, 408, 20);
			}
		} else if (layoutMode == 1) {
			Tools.drawImageClipped(graphics, panelImage, 0, 0, 240, 47, 0, 0);
			graphics.drawImageRegion(panelImage, 0, 0, 240, 41, 2, 240, 0, 20);
			Tools.drawImageClipped(graphics, panelImage, 0, 47, 240, 47, 0, 273);
			graphics.drawImageRegion(panelImage, 0, 47, 240, 47, 2, 240, 273, 20);
		}
		
		int sceneWidth = 800;
		int labelY = 10;
		if (layoutMode == 0) {
			sceneWidth = offsetX * 2 + 781;
			labelY = isLandscape ? 15 : 15;
		} else if (layoutMode == 1) {
			sceneWidth = 472;
			labelY = 8;
		}
		
		if (isLandscape) {
			drawPanel(graphics, Tools.tinyGap, Tools.listItemH, sceneWidth, Tools.screenSpan + offsetY * 2);
		} else {
			drawPanel(graphics, Tools.tinyGap, Tools.listItemH, sceneWidth, Tools.screenSpan);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xffffff);
		graphics.drawString(title, screenWidth >> 1, labelY, 17);
		drawTitleBar(graphics, text1, text2);
	}

	private void onQuickRegisterReply(PacketReader packet) {
		if (packet.readByte() == 0) {
			// A failed quick registration stops the connection and returns to state 1 with the
			// error dialog.
			errorCode = 1;
			String errorMsg = packet.readString();
			currentState = 1;
			Tools.debugLog("regist failed ----");
			if (connection != null) {
				connection.stop();
			}
			DialogPanel.getInstance().showOptions("\u6ce8\u518c\u5931\u8d25", null, errorMsg, null);
			errorCode = 1;
		} else {
			Tools.debugLog("---recv quick reg succ ");
			userName = packet.readString();
			userPassword = packet.readString();
			// The server-generated credentials are used to log in at once and are also shown to
			// the player.
			accountSession.login(userName, userPassword, "", debugFlag ? 1 : 0, (byte) 2);
			selectedName = "";
			String message = new StringBuilder("\u606d\u559c\u4f60\u6ce8\u518c\u300a\u9b54\u4e0e\u9053OL\u300b\u6210\u529f\uff01 \u4ee5\u4e0b\u662f\u4f60\u7684\u8d26\u53f7\u4fe1\u606f:|\u7528\u6237\u540d:[c1]")
					.append(userName).append("[c0]|\u5bc6\u7801:[c1]").append(userPassword).append("[c0]|\u63d0\u793a\uff1a\u6b64\u8d26\u53f7\u5bc6\u7801\u4e3a\u7cfb\u7edf\u63a8\u8350\uff0c\u8bf7\u7262\u8bb0\u81ea\u5df1\u7684\u8d26\u53f7\u5bc6\u7801.")
					.toString();
			DialogPanel.getInstance().showOptions("\u6ce8\u518c\u6210\u529f", null, message, null);
			errorCode = 1;
			currentState = 1;
		}
	}

	public static void drawPanels(Graphics graphics) {
		if (layoutMode == 0) {
			if (isLandscape) {
				drawPanel(graphics, Tools.tinyGap + offsetX, Tools.listItemH + offsetY, 111, Tools.screenSpan);
				drawPanel(graphics, offsetX + 125, Tools.listItemH + offsetY, 453, Tools.screenSpan);
				// The three columns end at 111 + tinyGap, 578 and 791, leaving a 9-pixel margin
				// inside the 800-wide frame.
				drawPanel(graphics, offsetX + 582, Tools.listItemH + offsetY, 209, Tools.screenSpan);
				drawSidePanel(graphics, offsetX + 15, offsetY + 66, 99, 344);
			} else {
				drawPanel(graphics, Tools.tinyGap, Tools.listItemH, 111, Tools.screenSpan);
				drawPanel(graphics, 125, Tools.listItemH, 453, Tools.screenSpan);
				drawPanel(graphics, 582, Tools.listItemH, 209, Tools.screenSpan);
				drawSidePanel(graphics, 15, 66, 99, 344);
			}
		} else if (layoutMode == 1) {
			drawPanel(graphics, Tools.tinyGap, Tools.listItemH, 88, Tools.screenSpan);
			drawPanel(graphics, 95, Tools.listItemH, 251, Tools.screenSpan);
			// 348 + 128 ends at 476, where the compact right border begins.
			drawPanel(graphics, 348, Tools.listItemH, 128, Tools.screenSpan);
			drawSidePanel(graphics, 8, 45, 79, 230);
		}
	}

	private void onGuestReply(PacketReader packet) {
		int one = 1;
		byte type = packet.readByte();
		Tools.debugLog("recvGuest " + type);
		if (type == 1) {
			userName = packet.readString(); // 用户名
			userPassword = packet.readString(); // 密码
			serverList = new CharInfo[1];
			serverList[0] = new CharInfo(this);
			serverList[0].host = packet.readString();
			// The guest reply carries its single server as host, an int port, group id and then
			// name. This differs from the short-port list in the register reply.
			serverList[0].port = packet.readInt(); // 端口
			serverList[0].groupId = packet.readInt();
			serverList[0].name = packet.readString();
			selectedName = serverList[0].name;
			// The old connection is stopped before it is replaced, so two clients never stay open
			// at once.
			if (connection != null) {
				connection.stop(); // 停止连接
			}
			isConnected = false;
			connection = new NetClient(this);
			connection.setAddress(serverList[0].host, serverList[0].port);
			chatDialog = null;
			currentState = 17;
			setPendingName("\u6b63\u5728\u8fdb\u5165\u6e38\u620f,\u8bf7\u7a0d\u5019...");
			// The new client is only started here when autoEnter is set; otherwise it stays
			// configured but idle.
			if (autoEnter) {
				connection.start2();
			}
			accountSession.login(userName, userPassword, serverList[0].name, !debugFlag ? 0 : one, (byte) 2);
		} else if (type == 0) {
			String errorMsg = packet.readString(); // 读错误信息
			Tools.debugLog("recvguest m_errormsg = " + errorMsg);
			errorCode = 104;
			DialogPanel.getInstance().showMessage(errorMsg);
			currentState = 1;
			returnToLogin();
		}
	}

	private synchronized void paintByState(Graphics graphics) {
		System.currentTimeMillis();
		// connectState counts paint calls, one per frame.
		connectState++;
		graphics.setFont(Tools.font);
		// 绘制不同状态
		switch (currentState) {
		case -3:
			drawConnecting(graphics);
			break;
		case -2:
			drawUpdate(graphics);
			break;
		case -1:
			drawVersionCheck(graphics);
			break;
		case 1:
		case 18:
			if (autoLoginMode) {
				if (!accountSession.isReady())
					drawSimpleMain(graphics);
				else
					drawMain(graphics);
			} else
				drawMain(graphics);
			break;
		case 2:
			drawHelp(graphics);
			break;
		case 3:
			drawAbout(graphics);
			break;
		case 5:
			// Without a custom login image and with no fade flag set, state 5 draws nothing here.
			if (customLoginEnabled && customLoginFlag) {
				Tools.fillScreen(graphics);
				graphics.drawImage(armorImage, 0, 0, 20);
			} else {
				if (fadeOutBlack) {
					Tools.fillScreen(graphics);
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(armorImage, screenWidth >> 1, screenHeight >> 1, 3);
				} else if (fadeOutGrey) {
					Tools.fillScreen(graphics);
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(armorImage, screenWidth >> 1, screenHeight >> 1, 3);
				} else if (fadeOutWhite) {
					Tools.fillScreen(graphics);
					graphics.setColor(0xffffff);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(armorImage, screenWidth >> 1, screenHeight >> 1, 3);
				} else if (fadeOutBlue) {
					Tools.fillScreen(graphics);
					graphics.setColor(0x1f1f1f);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(armorImage, screenWidth >> 1, screenHeight >> 1, 3);
				}
			}
			break;
		case 6:
			drawRoleCreate(graphics);
			break;
		case 7:
			drawLogin(graphics);
			break;
		case 10:
			drawRoleSelect(graphics);
			break;
		case 11:
			drawServerSelect(graphics);
			if (errorCode > 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 12:
			drawServerSelect(graphics);
			if (errorCode > 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 13:
			drawServerSelect(graphics);
			if (errorCode > 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 14:
		case 15:
			drawConnecting(graphics);
			if (errorCode > 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 16:
		case 17:
			drawConnecting(graphics);
			// Unlike the states above, any nonzero code shows the dialog here, including negative
			// ones.
			if (errorCode != 0) {
				DialogPanel.getInstance().draw(graphics);
			}
			break;
		case 19:
			if (autoLoginMode) {
				if (!accountSession.isReady())
					drawSimpleMain(graphics);
				else
					drawMain(graphics);
			} else
				drawMain(graphics);
			break;
		case 20:
			drawServerSelect(graphics);
			break;

		case 25:
			// gameContext must be set before the state becomes 25.
			gameContext.draw(graphics);
			break;

		}

		Tools.fillScreen(graphics);
		drawSoftKeys(graphics);
		boolean debugOn = Tools.debugEnabled;
		graphics.setColor(0);
	}

	private void onCreateCharReply(PacketReader packet) {
		if (packet.readByte() == 1) { // 成功
			// On success one byte is skipped, then a short id, name, kind byte and state byte
			// follow in that order.
			packet.skip(1);
			
			// The slot at defaultIndex is created only if empty; an existing slot is overwritten
			// in place.
			if (cachedIcons[defaultIndex] == null) {
				cachedIcons[defaultIndex] = new CharSlot(gameContext, 0);
			}
			cachedIcons[defaultIndex].id = packet.readShort();
			cachedIcons[defaultIndex].name = packet.readString();
			cachedIcons[defaultIndex].kind = packet.readByte();
			cachedIcons[defaultIndex].state = packet.readByte();
			cachedIcons[defaultIndex].group = 1;
			cachedIcons[defaultIndex].sexFlag = charSexFlag != 0;
			cachedIcons[defaultIndex].pose = 8;
			roleCount++;
			startNameEntry("\u8bfb\u53d6\u6570\u636e\u4e2d...");
			cachedIcons[defaultIndex].init();
			sendOpcode4(cachedIcons[defaultIndex].id);
		} else {
			String errorMsg = packet.readString();
			// On failure, state 6 returns to character creation; code 102 means the reply also
			// carries a suggested name.
			currentState = 6;
			if (packet.readByte() == 1) {
				errorCode = 102;
				extraParamThree = packet.readString();
				Tools.debugLog("recvCreateChar strCandidateNickname  = " + extraParamThree);
				String message = new StringBuilder(String.valueOf(errorMsg)).append("|\u7cfb\u7edf\u5df2\u4e3a\u4f60\u63a8\u8350\u89d2\u8272\u540d!|\u63a8\u8350\u89d2\u8272\u540d:[c1]")
						.append(extraParamThree).append("[c0]|\u662f\u5426\u4f7f\u7528?").toString();
				DialogPanel.getInstance().showOptionsWithLabels("\u5931\u8d25", null, new String[] { "\u4f7f\u7528", "\u91cd\u65b0\u53d6\u540d" }, message, null);
			} else {
				errorCode = 1;
				DialogPanel.getInstance().showOptions("\u5931\u8d25", null, errorMsg, null);
			}
		}
	}

	// 按触摸状态在对应坐标绘制点击标记
	private void drawSoftKeys(Graphics graphics) {
		// The widget is created once and reused every frame.
		if (clickSound == null) {
			clickSound = new Widget();
			clickSound.setSounds("Click", "Click");
			clickSound.setAlpha(0);
			clickSound.setVisible(true);
		}
		if (pointerState == 2) {
			clickSound.setAlpha(0);
			clickSound.setVisible(true);
			clickSound.reset();
			dragStartY = pressX;
			dragStartX = pressY;
		} else if (pointerState == 1) {
			dragStartY = releaseX;
			dragStartX = releaseY;
			// On release the marker is hidden; press and move keep it visible.
			clickSound.setVisible(false);
		} else if (pointerState == 0) {
			clickSound.setVisible(true);
			dragStartY = moveX;
			dragStartX = moveY;
		}
		clickSound.draw(graphics, dragStartY, dragStartX, 0);
	}

	public static void drawFrame2(Graphics graphics, int x, int y, int width, int height) {
		drawSidePanel(graphics, x, y, width, height);
	}
}
