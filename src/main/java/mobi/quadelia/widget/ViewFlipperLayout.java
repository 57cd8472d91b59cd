/*
 * Three-page image banner: a ViewFlipper of three ImageViews with a row of three dots marking the
 * page shown. Pages change through showNext, showPrevious or a horizontal fling. Each of these
 * sets a direction-matched animation pair, flips, then repaints the dots from the flipper's
 * displayed child. loadImages and setBanner fill the images through ImageLoader, with a
 * placeholder for any image the loader does not return at once. setBanner also stores widths,
 * count and titles and attaches a touch listener to each page.
 */
package mobi.quadelia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import mobi.quadelia.R;
import mobi.quadelia.net.ImageLoader;

/**
 * 首页滚动焦点图
 * 
 */
public class ViewFlipperLayout extends LinearLayout implements
		GestureDetector.OnGestureListener {
	ViewFlipper flipper;
	/**
	 * The three page ImageViews, indexed by URL position in loadImages and setBanner.
	 */
	List images;
	private List dots;
	private int pageCount;
	private int currentPage;
	float scale;
	int[] widths;
	int count;
	String[] titles;
	private List dotViews;
	Context context = this.getContext();
	private ImageLoader imageLoader = new ImageLoader();
	private boolean bannerLoaded = false;
	private View root;

	public ViewFlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// With attachToRoot true, the layout's views become children of this view, and root is
		// this view itself.
		root = LayoutInflater.from(this.context).inflate(
				R.layout.j7_viewflipper_layout, this, true);
		this.flipper = (ViewFlipper) root.findViewById(R.id.j7_viewflipper);
		// pageCount is still 0 here. It serves only as the list's initial capacity, and the list
		// still grows to three.
		this.images = new ArrayList(pageCount);
		this.images.add((ImageView) root.findViewById(R.id.j7_img0));
		this.images.add((ImageView) root.findViewById(R.id.j7_img2));
		this.images.add((ImageView) root.findViewById(R.id.j7_img4));

		this.dots = new ArrayList();
		this.dots.add(root.findViewById(R.id.j7_v_dot0));
		this.dots.add(root.findViewById(R.id.j7_v_dot1));
		this.dots.add(root.findViewById(R.id.j7_v_dot2));

		this.pageCount = 3;
		this.currentPage = 0;
		this.dotViews = new ArrayList(pageCount);
		// 焦点清除，焦点变换
		updateDots(flipper.getDisplayedChild());
	}

	/**
	 * Gives the dot at index the focused background and the other two the gray one; index 1, for
	 * example, focuses the middle dot. Only 0, 1 and 2 are handled, and any other index leaves the
	 * dots unchanged.
	 */
	void updateDots(int index) {
		switch (index) {
		case 0:
			((View) dots.get(index)).setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.j7_dot_focused));
			((View) dots.get(1)).setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.j7_dot_gray));
			((View) dots.get(2)).setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.j7_dot_gray));
			break;
		case 1:
			((View) dots.get(index)).setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.j7_dot_focused));
			((View) dots.get(0)).setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.j7_dot_gray));
			((View) dots.get(2)).setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.j7_dot_gray));
			break;
		case 2:
			((View) dots.get(index)).setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.j7_dot_focused));
			((View) dots.get(1)).setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.j7_dot_gray));
			((View) dots.get(0)).setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.j7_dot_gray));
			break;
		}
	}

	public final void showNext() {
		// 实现展开显示
		flipper.setInAnimation(context, R.anim.j7_in_rightleft);
		flipper.setOutAnimation(context, R.anim.j7_out_rightleft);
		flipper.showNext();
		updateDots(flipper.getDisplayedChild());
	}

	public final void loadImages(String urls[]) {
		// urls may have at most three entries, one per page; a fourth makes images.get throw. A
		// null from the loader shows the horizontal placeholder, and each FlipperImageCallback is
		// given its page index.
		for (int i = 0; i < urls.length; i++) {
			final int index = i;
			Drawable img = this.imageLoader.load(urls[i], this.context, true,
					new FlipperImageCallback(this, index));
			if (img == null) {
				((ImageView) this.images.get(i))
						.setImageResource(R.drawable.j7_home_page_horizontal);
			} else {
				((ImageView) this.images.get(i)).setImageDrawable(img);
			}
		}
	}

	/**
	 * 设置旋播图片及参数
	 * 
	 */
	public final void setBanner(String urls[], int[] width, int count,
			String[] title) {
		// The arrays are stored as given. The same three-page limit on urls applies as in
		// loadImages, and each page also gets a FlipperTouchListener with its index.
		this.widths = width;
		this.count = count;
		this.titles = title;
		this.bannerLoaded = true;

		for (int i = 0; i < urls.length; i++) {
			final int index = i;
			Drawable img = this.imageLoader.load(urls[i], this.context, true,
					new FlipperThumbCallback(this, index));
			if (img == null) {
				((ImageView) this.images.get(i))
						.setImageResource(R.drawable.j7_home_page_horizontal);
			} else {
				((ImageView) this.images.get(i)).setImageDrawable(img);
			}
			((ImageView) this.images.get(i)).setOnTouchListener(
					new FlipperTouchListener(this, index));
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	public final void showPrevious() {
		flipper.setInAnimation(context, R.anim.j7_in_leftright);
		flipper.setOutAnimation(context, R.anim.j7_out_leftright);
		flipper.showPrevious();
		updateDots(flipper.getDisplayedChild());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 向左滑动
		if (e1.getX() > e2.getX()) {
			flipper.setInAnimation(context, R.anim.j7_in_rightleft);
			flipper.setOutAnimation(context, R.anim.j7_out_rightleft);
			flipper.showNext();
			updateDots(flipper.getDisplayedChild());

		}
		// 向右滑动
		else if (e1.getX() < e2.getX()) {
			flipper.setInAnimation(context, R.anim.j7_in_leftright);
			flipper.setOutAnimation(context, R.anim.j7_out_leftright);
			flipper.showPrevious();
			updateDots(flipper.getDisplayedChild());
		} else {
			return false;
		}
		return true;
	}// end onFling

	/**
	 * The remaining gesture callbacks do nothing, returning false where a result is required, so
	 * only flings change the page.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
