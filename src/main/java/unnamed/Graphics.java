package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * MIDP drawing on an Android Canvas. Coordinates are pixels from the top left; setClip replaces
 * the clip (clipRect narrows it); strings and images are placed by a MIDP anchor: HCENTER 1,
 * VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64; 0 means TOP|LEFT.
 */
public class Graphics {
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;
	private static final int BASELINE = 64;

	private Canvas canvas;
	private final Paint paint;
	private int color;
	private int saveCount;

	public Graphics(Canvas canvas) {
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setTextSize(Tools.fontSize());
		setColor(0);
		setCanvas(canvas);
	}

	/** Points this Graphics at another canvas, with the whole canvas as the clip. */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		saveCount = canvas.save();
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setColor(int rgb) {
		color = rgb & 0xffffff;
		paint.setColor(0xff000000 | color);
	}

	public void setColor(int red, int green, int blue) {
		setColor(((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff));
	}

	public void setRgb(int red, int green, int blue) {
		setColor(red, green, blue);
	}

	public int getColor() {
		return color;
	}

	/** There is one font; its size comes from the midlet. */
	public void setFont(int font) {
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void clipRect(int x, int y, int width, int height) {
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/** The outline covers width + 1 by height + 1 pixels. */
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		fillRect(x, y, width + 1, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y, 1, height + 1);
		fillRect(x + width, y, 1, height + 1);
	}

	/** Both end points are drawn. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
		canvas.drawPoint(x1 + 0.5f, y1 + 0.5f, paint);
		canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	/** Angles in degrees, counter-clockwise from three o'clock. */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, paint);
	}

	public void drawString(String text, int x, int y, int anchor) {
		paint.setStyle(Paint.Style.FILL);
		if ((anchor & HCENTER) != 0) {
			x -= (int) paint.measureText(text) / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= (int) paint.measureText(text);
		}
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int baseline;
		if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else if ((anchor & BOTTOM) != 0) {
			baseline = y - metrics.descent;
		} else if ((anchor & VCENTER) != 0) {
			baseline = y - (metrics.ascent + metrics.descent) / 2;
		} else {
			baseline = y - metrics.ascent;
		}
		canvas.drawText(text, x, baseline, paint);
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		if (image == null) {
			return;
		}
		Bitmap bitmap = image.getBitmap();
		canvas.drawBitmap(bitmap, anchorX(x, bitmap.getWidth(), anchor), anchorY(y, bitmap.getHeight(), anchor), null);
	}

	/**
	 * Draws the width x height region at (srcX, srcY) of the image, turned by a MIDP transform:
	 * 0 none, 1 mirror + rot180, 2 mirror, 3 rot180, 4 mirror + rot270, 5 rot90, 6 rot270,
	 * 7 mirror + rot90 (rotations clockwise).
	 */
	public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		if (image == null) {
			return;
		}
		boolean turned = transform >= 4;
		int w = turned ? height : width;
		int h = turned ? width : height;
		x = anchorX(x, w, anchor);
		y = anchorY(y, h, anchor);
		// dest = (a * u + b * v + c, d * u + e * v + f) for a point (u, v) of the region
		float a, b, c, d, e, f;
		switch (transform) {
		case 1: a = 1; b = 0; c = 0; d = 0; e = -1; f = height; break;
		case 2: a = -1; b = 0; c = width; d = 0; e = 1; f = 0; break;
		case 3: a = -1; b = 0; c = width; d = 0; e = -1; f = height; break;
		case 4: a = 0; b = 1; c = 0; d = 1; e = 0; f = 0; break;
		case 5: a = 0; b = -1; c = height; d = 1; e = 0; f = 0; break;
		case 6: a = 0; b = 1; c = 0; d = -1; e = 0; f = width; break;
		case 7: a = 0; b = -1; c = height; d = -1; e = 0; f = width; break;
		default: a = 1; b = 0; c = 0; d = 0; e = 1; f = 0; break;
		}
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { a, b, c - a * srcX - b * srcY + x, d, e, f - d * srcX - e * srcY + y, 0, 0, 1 });
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		canvas.drawBitmap(image.getBitmap(), matrix, null);
		canvas.restore();
	}

	public void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}
}
