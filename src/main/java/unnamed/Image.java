package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A picture held as an Android Bitmap: loaded ones come from Tools, blank mutable ones from
 * createImage.
 */
public class Image {
	private Bitmap bitmap;

	Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** A mutable white image to draw into through getFrame. */
	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		return new Image(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** A Graphics that draws into this image. */
	public Graphics getFrame() {
		return new Graphics(new Canvas(bitmap));
	}

	/** Frees the pixels; the image must not be drawn afterwards. */
	public void release() {
		bitmap.recycle();
	}
}
