/*
 * Toggles a row's options panel in the my-games list and closes the previously open one.
 * isRefreshing together with checkedIndex marks the open row, and loadingView holds its panel.
 */
package mobi.quadelia;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import mobi.quadelia.util.AppUtils;

final class MyGameItemClickListener implements AdapterView.OnItemClickListener {
	
    final ActivityMyGameList activity;
 
	MyGameItemClickListener(ActivityMyGameList activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		String s = "positon  = "+position;
		AppUtils.logClick();
		// Tapping the open row again closes its panel and clears isRefreshing.
		if(activity.isRefreshing && activity.checkedIndex == position){
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.j7_linearLayout);
			if(View.GONE != linearLayout.getVisibility()){
				linearLayout.setVisibility(View.GONE);
			}
			activity.isRefreshing = false;
			return;			
		}
		activity.checkedIndex = position;		
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.j7_linearLayout);
		linearLayout.setVisibility(View.VISIBLE);
		if(null != activity.loadingView){
	    	 if(activity.loadingView != linearLayout){
	    		 activity.loadingView.setVisibility(View.GONE);
	    	 }	    	
	    }
		 activity.loadingView = (LinearLayout) view.findViewById(R.id.j7_linearLayout);
		activity.isRefreshing = true;
		
		// Near the end of the loaded rows, the list scrolls one row past the tap. For example,
		// with loadedCount 10 and minIndex 4, position 9 scrolls to 10, while position 3 never
		// scrolls.
		int minIndex = activity.pageIndex == 800 ? 2: 4;		
		if(position >= activity.loadedCount-1 && position > minIndex){
			activity.listView.smoothScrollToPosition(position+1);
	    }
	}

}
