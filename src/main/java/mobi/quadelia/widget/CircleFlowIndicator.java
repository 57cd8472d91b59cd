/*
 * Draws a row of equal circles, one per page, with the current one in the active color; radius,
 * gap and colors come from resources. onSwitched stores count and position, relayouts and redraws,
 * and when fadeDelay is positive shows the view and starts an IndicatorFadeTask or resets the
 * running one; onAnimationEnd hides the view.
 */
package mobi.quadelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import mobi.quadelia.R;

/**
 * ViewFlow的圆点指示器：每张图一个圆点，当前一张用高亮色
 */
public class CircleFlowIndicator extends View implements Animation.AnimationListener {
	/** 切换后多少毫秒淡出，0 为不淡出 */
	int fadeDelay = 0;
	Animation fadeOut;
	Animation.AnimationListener animationListener = this;

	private int count = 0;
	private int current = 0;
	private final float radius;
	private final float separation;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IndicatorFadeTask fadeTask;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = getResources().getDimension(R.dimen.j7_radius);
		separation = getResources().getDimension(R.dimen.j7_circleSeparation);
		activePaint.setColor(getResources().getColor(R.color.j7_activeColor));
		inactivePaint.setColor(getResources().getColor(R.color.j7_inactiveColor));
	}

	/** ViewFlow切换到第 position 张（共 count 张） */
	final void onSwitched(int count, int position) {
		this.count = count;
		this.current = position;
		// A relayout is needed as well as a redraw because the measured width grows with the
		// count.
		requestLayout();
		invalidate();
		if (fadeDelay > 0) {
			setVisibility(VISIBLE);
			// Resetting a running task instead of starting another keeps a single fade timer per
			// indicator.
			if (fadeTask != null && fadeTask.running) {
				fadeTask.resetCounter();
			} else {
				fadeTask = new IndicatorFadeTask(this, (byte) 0);
				fadeTask.execute();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Circles plus the gaps between them plus one pixel: 3 circles of radius 5 with gap 4 give
		// 30 + 8 + 1 = 39, plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(count - 1, 0) * separation + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			// Centers step by one diameter plus the gap: with radius 5 and gap 4 they fall at 5,
			// 19 and 33 past the left padding.
			float x = getPaddingLeft() + radius + i * (2 * radius + separation);
			canvas.drawCircle(x, y, radius, i == current ? activePaint : inactivePaint);
		}
	}

	public void onAnimationEnd(Animation animation) {
		setVisibility(GONE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
