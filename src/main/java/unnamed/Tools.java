package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Log;

import com.lorlazo.MainActivity;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The game's utility functions: log, files, images, text, the byte codec of packets and data
 * files, and the layout metrics of the panels.
 */
public class Tools {
	private static final String TAG = "game";

	/** From the "debug" key of /modao.txt. */
	public static Boolean debugEnabled = Boolean.FALSE;
	/** From the "res_type" key of /modao.txt: 0 resources come with the APK, 1 all are downloaded. */
	public static byte sizeTier;
	/** The one font the game draws with (Graphics.setFont). */
	public static int font;
	/** How far scrollTextStep has moved its text to the left. */
	public static int scrollIndex;
	/** Which tip the loading screen shows. */
	public static int tipIndex;

	// Layout metrics of the panels, set by initScreenData for the layout (800x480 or 480x320).
	/** The panel frame: left margin, top, height. */
	public static short tinyGap, listItemH, screenSpan;
	public static short panelLeft, panelTop, panelHeight;
	public static short panelX, panelY, panelH;
	/** The tab column: label x, first tab y, tab step, tab hit size. */
	public static short padX, padY, lineGap, gridCellW, gridCellH;
	/** The content panel: text x, header y, header width, second and third column x, first column title x. */
	public static short subW, buttonX, maxHeight, buttonY, buttonW, subY;
	/** Its lists: row height, text y in a row, x, y, width, visible rows; the narrow list: x, width. */
	public static short rowSize, offsetX, titleW, titleX, canvasH, charSpacing, subX, titleY, canvasW;
	public static short listX, listY, listWidth, listRows, itemTextY, gridRows, lineCount;
	/** Text: line step of wrapped text, banner line height, text offsets, info banner height, text rows. */
	public static short rowHeight, lineHeight, textTopOffset, textOffsetY, gridGap, textLines;
	/** The point of the item slot in the craft panel's right part. */
	public static short rightX, rightW;

	private static final Random random = new Random();
	private static Paint textPaint;
	private static final int[] MARKUP_COLORS = { 0, 0xffff00, 0x00ff00, 0x00bfff, 0xff00ff, 0xff8000, 0xff0000, 0xffd700 };

	public static void initScreenData() {
		boolean small = MainCanvas.layoutMode == 1;
		tinyGap = panelLeft = panelX = (short) (small ? 4 : 9);
		listItemH = panelTop = panelY = (short) (small ? 40 : 60);
		screenSpan = panelHeight = panelH = (short) (small ? 239 : 354);
		padX = (short) (small ? 10 : 19);
		padY = (short) (small ? 50 : 76);
		lineGap = (short) (small ? 38 : 56);
		gridCellW = (short) (small ? 76 : 92);
		gridCellH = (short) (small ? 30 : 44);
		subW = subY = (short) (small ? 103 : 139);
		buttonX = (short) (small ? 48 : 72);
		maxHeight = canvasH = listWidth = (short) (small ? 366 : 640);
		buttonY = (short) (small ? 260 : 420);
		buttonW = (short) (small ? 380 : 640);
		rowSize = (short) (small ? 24 : 36);
		offsetX = itemTextY = (short) (small ? 4 : 8);
		titleW = titleY = listX = (short) (subW - 4);
		titleX = subX = listY = (short) (buttonX + rowSize);
		charSpacing = gridRows = listRows = 8;
		canvasW = (short) (small ? 230 : 400);
		lineCount = 5;
		rowHeight = (short) (small ? 18 : 26);
		lineHeight = (short) (small ? 20 : 30);
		textTopOffset = textOffsetY = (short) (small ? 2 : 4);
		gridGap = (short) (small ? 20 : 30);
		textLines = (short) (small ? 5 : 7);
		rightX = (short) (small ? 380 : 650);
		rightW = (short) (small ? 80 : 120);
	}

	// ---- log

	public static void debugLog(String text) {
		if (Boolean.TRUE.equals(debugEnabled)) {
			Log.d(TAG, text);
		}
	}

	public static void log(String text) {
		debugLog(text);
	}

	/** Logs the first length bytes in hex. */
	public static void logBytes(byte[] data, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(Integer.toHexString((data[i] & 0xff) | 0x100).substring(1)).append(' ');
		}
		debugLog(text.toString());
	}

	/** Logs a hint to the player. */
	public static void logToSink(String text) {
		debugLog(text);
	}

	/** No paid membership is known to this client. */
	public static boolean isPremium() {
		return false;
	}

	// ---- files and images

	/**
	 * Opens a game file by its path ("/res/dat/item.dat"): the copy the updater downloaded or
	 * unpacked (an app-private file named by the path's hash code) first, then the APK asset at
	 * the path without its leading "/". Null when neither exists. It reads through the activity
	 * the updater writes with, which exists before the midlet (the start reads /modao.txt).
	 */
	public static InputStream openCommonAsset(String path) {
		Context context = MainActivity.getInstance();
		try {
			return context.openFileInput(String.valueOf(path.hashCode()));
		} catch (FileNotFoundException e) {
			// not downloaded: the APK's copy
		}
		try {
			return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		} catch (IOException e) {
			debugLog("no file " + path);
			return null;
		}
	}

	public static InputStream openResource(String path) {
		return openCommonAsset(path);
	}

	public static InputStream openVipAsset(String path) {
		return openCommonAsset(path);
	}

	/** Closes c, if there is one; a failure to close is only logged. */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The picture at path, or null when it is missing or unreadable. */
	public static Image loadImage(String path) {
		InputStream in = openCommonAsset(path);
		if (in == null) {
			return null;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new Image(bitmap);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// already read
			}
		}
	}

	public static Image loadImageOrLog(String path) {
		Image image = loadImage(path);
		if (image == null) {
			Log.w(TAG, "image not loaded: " + path);
		}
		return image;
	}

	public static Image createImage(String path) {
		return loadImage(path);
	}

	// ---- text

	static float fontSize() {
		return BaseMidlet.current != null ? BaseMidlet.current.getFontSize() : 16;
	}

	private static synchronized Paint textPaint() {
		if (textPaint == null || textPaint.getTextSize() != fontSize()) {
			textPaint = new Paint();
			textPaint.setTextSize(fontSize());
		}
		return textPaint;
	}

	public static int stringWidth(String text) {
		return (int) textPaint().measureText(text);
	}

	/** Height of a line of text, from the top of the highest glyph to the bottom of the lowest. */
	public static int getLineHeight() {
		Paint.FontMetricsInt metrics = textPaint().getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	public static int fontHeight() {
		return getLineHeight();
	}

	/** Marks text to be drawn in colour code (1..7) by drawPlainText. */
	public static String colorize(String text, int code) {
		return "[c" + code + "]" + text + "[c0]";
	}

	/** The text without colour marks. */
	public static String toPlainText(String text) {
		return text.replaceAll("\\[c\\d\\]", "");
	}

	/** The text as given, marks included. */
	public static String toRawText(String text) {
		return text;
	}

	/**
	 * Draws text wrapped to width, a line every lineHeight pixels from y: '|' and '\n' break a
	 * line, "[cN]" switches to colour code N (0 back to color). Returns the number of lines.
	 */
	public static int drawPlainText(Graphics g, String text, int x, int y, int width, int color, int lineHeight) {
		return drawText(g, text, x, y, width, color, -1, lineHeight);
	}

	public static int drawWrappedText(Graphics g, String text, int x, int y, int width, int color, int lineHeight) {
		return drawText(g, text, x, y, width, color, -1, lineHeight);
	}

	/** As drawPlainText, with the parts in [brackets] drawn in highlight. */
	public static int drawWrappedText(Graphics g, String text, int x, int y, int width, int color, int highlight, int lineHeight) {
		return drawText(g, text, x, y, width, color, highlight, lineHeight);
	}

	private static int drawText(Graphics g, String text, int x, int y, int width, int color, int highlight, int lineHeight) {
		int lines = 1;
		int cx = x;
		int current = color;
		g.setColor(color);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '[' && i + 3 < text.length() && text.charAt(i + 1) == 'c'
					&& Character.isDigit(text.charAt(i + 2)) && text.charAt(i + 3) == ']') {
				int code = text.charAt(i + 2) - '0';
				current = code == 0 || code >= MARKUP_COLORS.length ? color : MARKUP_COLORS[code];
				g.setColor(current);
				i += 3;
				continue;
			}
			if (c == '|' || c == '\n') {
				lines++;
				cx = x;
				continue;
			}
			String glyph = String.valueOf(c);
			int w = stringWidth(glyph);
			if (cx + w > x + width && cx > x) {
				lines++;
				cx = x;
			}
			if (highlight >= 0 && c == '[') {
				g.setColor(highlight);
			}
			g.drawString(glyph, cx, y + (lines - 1) * lineHeight, 20);
			if (highlight >= 0 && c == ']') {
				g.setColor(current);
			}
			cx += w;
		}
		return lines;
	}

	/**
	 * Draws one step of text scrolling leftwards inside width pixels: each call moves it step
	 * pixels (scrollIndex), and it starts over once it has passed.
	 */
	public static void scrollTextStep(Graphics g, String text, int x, int y, int width, int step, int color) {
		int textWidth = stringWidth(text);
		if (scrollIndex > textWidth) {
			scrollIndex = -width;
		}
		g.clipRect(x, y, width, getLineHeight());
		g.setColor(color);
		g.drawString(text, x - scrollIndex, y, 20);
		resetClip(g);
		scrollIndex += step;
	}

	// ---- drawing

	/** Draws the width x height part at (srcX, srcY) of the image with its top left at (x, y). */
	public static void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y) {
		g.drawRegion(image, srcX, srcY, width, height, 0, x, y, 20);
	}

	public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y) {
		drawImageClipped(g, image, srcX, srcY, width, height, x, y);
	}

	public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y) {
		drawImageClipped(g, image, srcX, srcY, width, height, x, y);
	}

	/** Draws the image with its top left at (x, y). */
	public static void drawImageAt(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, 20);
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		drawImageAt(g, image, x, y);
	}

	public static void drawIcon(Graphics g, Image image, int x, int y) {
		drawImageAt(g, image, x, y);
	}

	/** Draws a part of the image turned by a MIDP transform, with its top left at (x, y). */
	public static void drawImage(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height, int transform) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
	}

	/** Opens the clip to the whole screen again (callers run it before and after clipped drawing). */
	public static void fillScreen(Graphics g) {
		resetClip(g);
	}

	/** Clips to the whole design screen again. */
	public static void resetClip(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	public static void fillCircle(Graphics g, int centerX, int centerY, int radius) {
		g.fillArc(centerX - radius, centerY - radius, radius * 2, radius * 2, 0, 360);
	}

	/** Fills the rectangle with fillColor and outlines it with frameColor. */
	public static void drawFramedRect(Graphics g, int x, int y, int width, int height, int fillColor, int frameColor) {
		g.setColor(fillColor);
		g.fillRect(x, y, width, height);
		g.setColor(frameColor);
		g.drawRect(x, y, width - 1, height - 1);
	}

	// ---- byte codec: packet payloads and skill.dat/monster.dat are big-endian, the frame header
	// and item.dat/world.dat little-endian

	public static void writeShort(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) (value >> 8);
		buffer[offset + 1] = (byte) value;
	}

	public static void writeInt(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}

	public static void writeBigInt(byte[] buffer, int offset, int value) {
		writeInt(buffer, offset, value);
	}

	/** Writes the characters as UTF-16BE (2 bytes each), without a length. */
	public static void writeStringBE(byte[] buffer, int offset, String text) {
		for (int i = 0; i < text.length(); i++) {
			writeShort(buffer, offset + i * 2, text.charAt(i));
		}
	}

	public static void writeChars(byte[] buffer, int offset, String text) {
		writeStringBE(buffer, offset, text);
	}

	/** Writes the byte length as a short, then the characters; returns the bytes written. */
	public static int writeString(byte[] buffer, int offset, String text) {
		writeShort(buffer, offset, text.length() * 2);
		writeStringBE(buffer, offset + 2, text);
		return 2 + text.length() * 2;
	}

	public static short readShortLE(byte[] buffer, int offset) {
		return (short) ((buffer[offset] & 0xff) | (buffer[offset + 1] << 8));
	}

	public static short readShort(byte[] buffer, int offset) {
		return (short) ((buffer[offset] << 8) | (buffer[offset + 1] & 0xff));
	}

	public static int readByte(byte[] buffer, int offset) {
		return buffer[offset];
	}

	/** length bytes of UTF-16BE characters. */
	public static String readString(byte[] buffer, int offset, int length) {
		char[] chars = new char[length / 2];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) readShort(buffer, offset + i * 2);
		}
		return new String(chars);
	}

	/** length bytes of UTF-16LE characters. */
	public static String readUtf16(byte[] buffer, int offset, int length) {
		char[] chars = new char[length / 2];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) readShortLE(buffer, offset + i * 2);
		}
		return new String(chars);
	}

	// ---- numbers

	/** A random number from 0 to bound - 1. */
	public static int nextRandom(int bound) {
		return random.nextInt(bound);
	}

	public static float distance(int x1, int y1, int x2, int y2) {
		return (float) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
	}
}
