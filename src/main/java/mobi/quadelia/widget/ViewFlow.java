/*
 * Shows one adapter item at a time, keeping a single child that is rebuilt from the adapter on
 * every selection change, and moves by swipe or a timed rotation. setSelection stores the position
 * and calls access$600, which rebuilds the child, wraps past the end to 0 and tells the indicator
 * the position modulo itemCount. a() starts rotation, b() stops it, d() resets before new data.
 */
package mobi.quadelia.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向滑动、自动轮播的推荐图：一次只显示适配器的一项，左右滑动或定时切换
 */
public class ViewFlow extends AdapterView<Adapter> {
	/** 自动轮播间隔 */
	private static final long FLOW_DELAY = 4000L;

	/** index of the shown child; one child is kept at a time */
	int b = 0;
	/** adapter position shown */
	int c = 0;
	Adapter o;

	/**
	 * Dot count; positions map back by modulo, so c = 7 with 3 pictures lights dot 1.
	 */
	private int itemCount = 1;
	private CircleFlowIndicator indicator;
	/**
	 * Checked on every tick, so rotation ends once b() clears it.
	 */
	private boolean flowing = false;
	private float downX;
	private final int touchSlop;
	private final ViewFlowDataObserver dataObserver = new ViewFlowDataObserver(this);
	private final Handler flowHandler = new Handler();
	private final Runnable flowTask = new Runnable() {
		public void run() {
			if (flowing) {
				setSelection(c + 1);
				flowHandler.postDelayed(this, FLOW_DELAY);
			}
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 开始自动轮播 */
	public final void a() {
		flowing = true;
		// Removing first keeps a single pending tick even when a() is called again.
		flowHandler.removeCallbacks(flowTask);
		flowHandler.postDelayed(flowTask, FLOW_DELAY);
	}

	/** 停止自动轮播 */
	public final void b() {
		flowing = false;
		flowHandler.removeCallbacks(flowTask);
	}

	/** 实际的图片张数（指示器的圆点数） */
	public final void a(int count) {
		// Zero or negative counts become 1 so the modulo in access$600 never divides by zero.
		itemCount = count > 0 ? count : 1;
	}

	public final void a(CircleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
	}

	/** 换新数据前复位：停止轮播，清空当前视图 */
	public final void d() {
		b();
		removeAllViewsInLayout();
		c = 0;
		b = 0;
	}

	@Override
	public Adapter getAdapter() {
		return o;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter's observer is dropped so its changes no longer reach this view.
		if (o != null) {
			o.unregisterDataSetObserver(dataObserver);
		}
		o = adapter;
		if (o != null) {
			o.registerDataSetObserver(dataObserver);
		}
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return getChildAt(b);
	}

	@Override
	public void setSelection(int position) {
		// Negative positions clamp to 0; wrapping past the end happens in access$600.
		c = position < 0 ? 0 : position;
		access$600(this);
	}

	/**
	 * Puts the adapter's view for the current position in place and moves the indicator.
	 */
	static void access$600(ViewFlow flow) {
		flow.removeAllViewsInLayout();
		flow.b = 0;
		if (flow.o != null && flow.o.getCount() > 0) {
			// Past the last item wraps to the first: with 4 items, c = 4 becomes 0, which makes
			// rotation loop.
			if (flow.c >= flow.o.getCount()) {
				flow.c = 0;
			}
			// No view is recycled; the adapter builds a new one each switch.
			View child = flow.o.getView(flow.c, null, flow);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			flow.addViewInLayout(child, 0, params, true);
		}
		if (flow.indicator != null) {
			// The indicator is told even when there is no adapter or it is empty.
			flow.indicator.onSwitched(flow.itemCount, flow.c % flow.itemCount);
		}
		flow.requestLayout();
		flow.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are measured exactly at this view's own size.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}

	/** 横向滑动超过触摸阈值时由本视图接管手势，点击仍交给图片 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			// A down is never intercepted, so taps still reach the picture.
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// Swiping left shows the next item, swiping right the previous, but not before the
			// first; within the slop nothing changes.
			if (dx < -touchSlop) {
				setSelection(c + 1);
			} else if (dx > touchSlop && c > 0) {
				setSelection(c - 1);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending tick so rotation does not run after the view leaves the window.
		flowHandler.removeCallbacks(flowTask);
	}
}
