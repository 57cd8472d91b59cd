package mobi.quadelia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 账号输入框：获得焦点或点击时列出全部已记住的账号
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
	}

	/**
	 * Filtering starts at once, so the remembered accounts show even before a letter is typed.
	 */
	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	public boolean performClick() {
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			showDropDown();
		}
		return super.performClick();
	}
}
