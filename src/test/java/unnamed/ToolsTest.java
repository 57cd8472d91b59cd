/*
 * Checks static helpers of Tools on a Robolectric MainActivity with native graphics:
 * openCommonAsset prefers a copy saved in app storage over the APK asset, payloads use big-endian
 * numbers and length-prefixed UTF-16 strings, the little-endian readers serve frame headers, and
 * drawPlainText wraps and colours text on a real bitmap.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lorlazo.MainActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Where Tools finds game files, the byte codec of packets and data files, and marked-up text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).get();
	}

	private static Properties read(InputStream in) throws Exception {
		Properties p = new Properties();
		p.load(in);
		in.close();
		return p;
	}

	@Test
	public void aDownloadedCopyComesBeforeTheApkAsset() throws Exception {
		assertEquals("127.0.0.1:7001", read(Tools.openCommonAsset("/modao.txt")).getProperty("w_ip"));

		// A downloaded copy is stored under the decimal hashCode of its path, and writing one must
		// switch the next open away from the APK's value.
		FileOutputStream out = activity.openFileOutput(String.valueOf("/modao.txt".hashCode()), 0);
		out.write("w_ip=10.0.2.2:9\n".getBytes("ISO-8859-1"));
		out.close();
		assertEquals("10.0.2.2:9", read(Tools.openCommonAsset("/modao.txt")).getProperty("w_ip"));

		// A path found neither in storage nor in the APK yields null, not an exception.
		assertNull(Tools.openVipAsset("/res/ui/missing.xma"));
	}

	@Test
	public void payloadsAreBigEndianWithUtf16Strings() {
		byte[] b = new byte[16];
		Tools.writeShort(b, 0, 0x1234);
		Tools.writeInt(b, 2, 0x01020304);
		assertArrayEquals(new byte[] { 0x12, 0x34, 1, 2, 3, 4 }, java.util.Arrays.copyOf(b, 6));
		// Reads signed, so 0xFFFE becomes -2.
		assertEquals(-2, Tools.readShort(new byte[] { (byte) 0xff, (byte) 0xfe }, 0));

		byte[] s = new byte[8];
		// Returns 6: a two-byte length of 4 (two UTF-16 units), then 00 41 and 4E 2D, leaving the
		// last two bytes zero.
		assertEquals(6, Tools.writeString(s, 0, "A\u4e2d"));
		assertArrayEquals(new byte[] { 0, 4, 0, 0x41, 0x4e, 0x2d, 0, 0 }, s);
		assertEquals("A\u4e2d", Tools.readString(s, 2, 4));
	}

	@Test
	public void frameHeadersAndLocalTablesAreLittleEndian() {
		assertEquals(0x1234, Tools.readShortLE(new byte[] { 0x34, 0x12 }, 0));
		assertEquals(-2, Tools.readShortLE(new byte[] { (byte) 0xfe, (byte) 0xff }, 0));
		// Starts at offset 1, skipping the 9, and reads 4 bytes as two little-endian units.
		assertEquals("A\u4e2d", Tools.readUtf16(new byte[] { 9, 0x41, 0, 0x2d, 0x4e }, 1, 4));
	}

	@Test
	public void textWrapsAtBarsAndWidthAndTakesColourMarks() {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bitmap));
		// '|' forces a break even though 200 px fits both halves.
		assertEquals(2, Tools.drawPlainText(g, "ab|cd", 0, 0, 200, 0xffffff, 20));
		int w = Tools.stringWidth("abc");
		// The width fits exactly "abc", so "abcabc" splits after its third character.
		assertEquals(2, Tools.drawPlainText(g, "abcabc", 0, 0, w, 0xffffff, 20));

		bitmap.eraseColor(0);
		// After clearing, every non-zero pixel comes from this draw, and the colorize mark must
		// override the white default.
		assertEquals(1, Tools.drawPlainText(g, Tools.colorize("WW", 6), 0, 0, 200, 0xffffff, 20));
		int drawn = 0;
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 60; x++) {
				if (bitmap.getPixel(x, y) != 0) {
					assertEquals(0xffff0000, bitmap.getPixel(x, y));
					drawn++;
				}
			}
		}
		assertEquals(true, drawn > 0);
		// toPlainText strips the mark, so the width matches the bare text.
		assertEquals(Tools.stringWidth("WW"), Tools.stringWidth(Tools.toPlainText(Tools.colorize("WW", 6))));
	}
}
