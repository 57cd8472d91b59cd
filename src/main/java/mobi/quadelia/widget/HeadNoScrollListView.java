package mobi.quadelia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 列表头部（横向滑动的推荐图）不随列表拦截手势的ListView
 */
public class HeadNoScrollListView extends ListView {
	private View headLayout;

	public HeadNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setHeadLayout(View headLayout) {
		this.headLayout = headLayout;
	}

	/**
	 * A touch that starts on the shown head goes to the head's own views, so a sideways swipe
	 * there moves the pictures rather than the list.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (headLayout != null && headLayout.getParent() == this
				&& ev.getY() < headLayout.getBottom()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
