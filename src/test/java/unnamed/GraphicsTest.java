/*
 * Checks how Graphics draws, reading back pixels from a 40 by 40 black ARGB bitmap that
 * Robolectric's native graphics mode really renders into. The tests cover images and strings
 * placed by MIDP anchor bits, a clip that setClip replaces and clipRect narrows, outlines one
 * pixel wider than their size, and regions cut from an image and transformed. Each test draws
 * through the Graphics made in setUp on a fresh bitmap, then reads single pixels or the bounding
 * box that ink() finds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** MIDP drawing rules kept by Graphics, checked on the pixels of a Bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * Opaque ARGB values that drawn pixels read back as. setColor takes 24-bit RGB such as
	 * 0xff0000, so these constants show that full alpha is added.
	 */
	private static final int RED = 0xffff0000;
	private static final int BLUE = 0xff0000ff;
	private Bitmap bitmap;
	private Graphics g;

	@Before
	public void setUp() {
		bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// Black is the background every assertion compares against, and ink() treats any other
		// pixel as drawn.
		bitmap.eraseColor(0xff000000);
		g = new Graphics(new Canvas(bitmap));
	}

	/**
	 * A one-row image with one pixel for each colour, left to right, so image(RED, BLUE, RED) is 3
	 * by 1.
	 */
	private static Image image(int... colors) {
		Bitmap b = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < colors.length; i++) {
			b.setPixel(i, 0, colors[i]);
		}
		return new Image(b);
	}

	private static Image square(int size, int color) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return new Image(b);
	}

	/** Bounds of the pixels that are not black: left, top, right, bottom (inclusive). */
	private int[] ink() {
		// The 99 and -1 starting values lie outside the 40 pixel bitmap, so the first drawn pixel
		// sets all four edges. With nothing drawn, right stays below left.
		int[] box = { 99, 99, -1, -1 };
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != 0xff000000) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
			}
		}
		return box;
	}

	@Test
	public void imagesArePlacedByTheirAnchor() {
		// Anchor 3 is VCENTER 2 plus HCENTER 1. The 4 pixel square starts at 10 - 4/2 = 8 and
		// covers 8 to 11, so (12, 12) stays black.
		g.drawImage(square(4, RED), 10, 10, 3); // VCENTER | HCENTER
		assertEquals(RED, bitmap.getPixel(8, 8));
		assertEquals(RED, bitmap.getPixel(11, 11));
		assertEquals(0xff000000, bitmap.getPixel(12, 12));

		// Anchor 40 is BOTTOM 32 plus RIGHT 8. The point (30, 30) is the exclusive bottom-right
		// corner, so the square covers 26 to 29.
		g.drawImage(square(4, BLUE), 30, 30, 40); // BOTTOM | RIGHT
		assertEquals(BLUE, bitmap.getPixel(26, 26));
		assertEquals(BLUE, bitmap.getPixel(29, 29));
		assertEquals(0xff000000, bitmap.getPixel(30, 30));

		g.drawImage(square(4, BLUE), 0, 0, 0); // 0 is TOP | LEFT
		assertEquals(BLUE, bitmap.getPixel(0, 0));
		assertEquals(BLUE, bitmap.getPixel(3, 3));
	}

	@Test
	public void stringsArePlacedByTheirAnchor() {
		g.setColor(0xffffff);
		// Anchor 17 is TOP 16 plus HCENTER 1. The centre may be off by up to 2 pixels because
		// glyphs do not fill their advance exactly.
		g.drawString("WW", 20, 5, 17); // TOP | HCENTER
		int[] top = ink();
		assertTrue(top[1] >= 5);
		assertTrue(Math.abs((top[0] + top[2]) / 2 - 20) <= 2);

		bitmap.eraseColor(0xff000000);
		// With a bottom-right anchor, all ink must lie above and to the left of (20, 35).
		g.drawString("WW", 20, 35, 40); // BOTTOM | RIGHT
		int[] bottom = ink();
		assertTrue(bottom[3] < 35);
		assertTrue(bottom[2] < 20);
	}

	@Test
	public void setClipReplacesTheClipAndClipRectNarrowsIt() {
		g.setColor(0xff0000);
		g.setClip(0, 0, 5, 5);
		g.fillRect(0, 0, 20, 20);
		assertEquals(RED, bitmap.getPixel(4, 4));
		assertEquals(0xff000000, bitmap.getPixel(5, 5));

		// (12, 12) turns red although it lies outside the first clip, so the old clip was dropped
		// rather than intersected. (7, 7) lies outside both clips.
		g.setClip(10, 10, 5, 5);
		g.fillRect(0, 0, 20, 20);
		assertEquals(RED, bitmap.getPixel(12, 12));
		assertEquals(0xff000000, bitmap.getPixel(7, 7));

		bitmap.eraseColor(0xff000000);
		g.setClip(0, 0, 40, 40);
		// The intersection of the full clip with 30..49 is 30..39, so (29, 29) stays unpainted.
		g.clipRect(30, 30, 20, 20);
		g.fillRect(0, 0, 40, 40);
		assertEquals(RED, bitmap.getPixel(35, 35));
		assertEquals(0xff000000, bitmap.getPixel(29, 29));
	}

	@Test
	public void outlinesCoverOneMorePixelThanTheirSize() {
		g.setColor(0x0000ff);
		// The outline covers 2 to 6 inclusive, which is 5 pixels for a width of 4, and the
		// interior pixel (4, 4) stays black.
		g.drawRect(2, 2, 4, 4);
		assertEquals(BLUE, bitmap.getPixel(2, 2));
		assertEquals(BLUE, bitmap.getPixel(6, 6));
		assertEquals(0xff000000, bitmap.getPixel(4, 4));
		assertEquals(0xff000000, bitmap.getPixel(7, 7));

		g.drawLine(10, 20, 14, 20);
		assertEquals(BLUE, bitmap.getPixel(10, 20));
		assertEquals(BLUE, bitmap.getPixel(14, 20));
		assertEquals(0xff000000, bitmap.getPixel(15, 20));
	}

	@Test
	public void regionsAreCutAndTurned() {
		Image strip = image(RED, BLUE, RED);
		// The source is x 1, y 0, 2 by 1 with transform 0, drawn at (0, 0) with anchor 20, which
		// is TOP 16 plus LEFT 4. That copies the blue and red pixels.
		g.drawRegion(strip, 1, 0, 2, 1, 0, 0, 0, 20); // blue, red
		assertEquals(BLUE, bitmap.getPixel(0, 0));
		assertEquals(RED, bitmap.getPixel(1, 0));
		assertEquals(0xff000000, bitmap.getPixel(2, 0));

		g.drawRegion(strip, 1, 0, 2, 1, 2, 0, 5, 20); // mirrored: red, blue
		assertEquals(RED, bitmap.getPixel(0, 5));
		assertEquals(BLUE, bitmap.getPixel(1, 5));

		// Transform 5 swaps width and height, so the 2 by 1 region lands as 1 by 2 and (11, 10)
		// stays black.
		g.drawRegion(strip, 1, 0, 2, 1, 5, 10, 10, 20); // turned 90 degrees clockwise: blue above red
		assertEquals(BLUE, bitmap.getPixel(10, 10));
		assertEquals(RED, bitmap.getPixel(10, 11));
		assertEquals(0xff000000, bitmap.getPixel(11, 10));
	}
}
