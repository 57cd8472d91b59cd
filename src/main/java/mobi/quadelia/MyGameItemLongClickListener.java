/*
 * Answers every long press on a my-games row by returning true, which marks it handled without
 * taking any other action.
 */
package mobi.quadelia;

import android.view.View;
import android.widget.AdapterView;

final class MyGameItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
    final ActivityMyGameList activity;
 
	MyGameItemLongClickListener(ActivityMyGameList activity) {
		this.activity = activity;
	}
	
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		return true;
	}

}
