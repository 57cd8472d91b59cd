package mobi.quadelia.net;

import android.graphics.drawable.Drawable;

/**
 * 图片加载完成的回调：失败时 drawable 为 null。
 */
public interface ImageLoadListener {
	void onImageLoaded(Drawable drawable, String url);
}
