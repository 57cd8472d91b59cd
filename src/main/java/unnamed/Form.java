/*
 * Builds an Android view tree for a list of FormItems. append records items and, once the form is
 * displayed, also posts the new view onto the UI thread; initDisplay inflates the base layout,
 * adds an optional title and each item's view in order, and picks the focus target. Item changes
 * reach the listener through handleInput, and release frees every item and drops the view
 * references.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Form extends BaseScreen {
	ScrollView scrollView;
	LinearLayout contentLayout;
	private LinearLayout rootLayout;
	private ItemListener itemListener;
	BaseMidlet host;
	TextView focusView;
	/**
	 * Counts FormTextField items only; -1 turns off requestFocusView, and as a byte, values above
	 * 127 wrap when set.
	 */
	private byte foucsIndex = 0;

	/**
	 * Holds FormItem objects in display order; the returned append index points into this list.
	 */
	private java.util.List items = new ArrayList();
	private String title = null;

	public Form(String title) {
		this.title = title;
		screenType = 1;
	}

	@Override
	public void initDisplay(BaseMidlet parent) {
		ScreenHost screenT = BaseMidlet.getScreenHost();
		int screenResId = screenT.getResourceId("layout.midpform");
		ScrollView midpFormBase = (ScrollView) (screenT.inflateView(screenResId));
		int outLinearLayoutResId = screenT.getResourceId("id.midpform_linearlayout");
		rootLayout = (LinearLayout) midpFormBase.findViewById(outLinearLayoutResId);

		contentLayout = new LinearLayout(BaseMidlet.getContext());
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(contentLayout);
		
		midpFormBase.setBackgroundColor(0xffffffff);
		this.scrollView = midpFormBase;

		// A title view is added only for a non-empty title.
		if (title != null && !title.equals("")) {
			TextView titleView = new TextView(BaseMidlet.getContext());
			titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			titleView.setBackgroundColor(0xffffffff);

			titleView.setTextColor(0xff0000ff);
			titleView.setText(title);
			contentLayout.addView(titleView);
		}
		
		this.host = parent;
		int i = 0;
		this.focusView = null;

		// position among the text fields only
		int num = 0;
		for (i = 0; i < items.size(); i++) {
			FormItem item = (FormItem) this.items.get(i);
			item.attach(parent, this.scrollView);

			View itemVView = item.getView();
			itemVView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			contentLayout.addView(itemVView);

			Tools.debugLog("Form initDisplay!!");
			
			// With items [label, field, field] and focus index 1, the second field's TextView
			// becomes focusView.
			if ((item instanceof FormTextField)){
				if(num == this.foucsIndex){
					TextView wtf = ((FormTextField) item).getTextView();
					this.focusView = wtf;
					Tools.debugLog("Form initDisplay, is TextField get = "+num+", foucsedTv = "+item.getLabel());
				}
				num++;				
			}			
		}
	}

	@Override
	protected void handleInput(FormItem sender) {
		if (itemListener == null || sender == null) {
			return;
		}
		// The listener runs while holding Navigator.LOCK_HIDE, so it is serialized with other code
		// that locks it.
		synchronized (Navigator.LOCK_HIDE) {
			itemListener.onItemChanged(sender);
		}
	}

	public int append(FormItem item) {
		if (contentLayout != null) {
			Log.d("test ", "----form append a item !!!!");
			// When the form is already displayed, the view is added on the UI thread; the item
			// still goes into the list below, so a later initDisplay includes it.
			BaseMidlet.getScreenHost().runOnUiThread(new AppendItemTask(this, item));
		} 
		
		this.items.add(item);
		
		item.setOwner(this);

		return items.size() - 1;
	}

	public void onReady() {

	}

	public void setFocusIndex(int index) {
		foucsIndex = (byte) index;
	}

	/**
	 * Takes effect at the next initDisplay, which creates the title view.
	 */
	public void setTitle(String newTitle) {
		title = newTitle;
	}

	@Override
	public void release() {
		for (int i = 0; i < items.size(); i++) {
			FormItem item = (FormItem) items.get(i);
			item.release();
		}
		rootLayout = null;
		contentLayout = null;
		host = null;
		scrollView = null;
	}

	@Override
	public View getScrollView() {
		return scrollView;
	}

	@Override
	public ViewGroup getRootLayout() {
		return rootLayout;
	}

	@Override
	public void requestFocusView() {
		if (foucsIndex == -1) {
			return;
		}
		if (focusView == null) {
			return;
		}
		focusView.requestFocus();
	}
}
