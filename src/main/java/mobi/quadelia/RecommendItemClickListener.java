/*
 * Opens GameInfoActivity for a tapped recommended game, passing the item's id and name as extras.
 */
package mobi.quadelia;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import mobi.quadelia.info.AppInfo;

final class RecommendItemClickListener implements AdapterView.OnItemClickListener
{
	final  ActivityRecommendsList activity;
	RecommendItemClickListener(ActivityRecommendsList activity)
	{
		this.activity = activity;
	}


	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// position 0 is the header
		if(position == 0){
    		return;
    	}
			 
		// Positions are shifted by one for the header, so position 3 reads the loader's item 2.
		AppInfo app = (AppInfo)activity.loader.getItems().get(position - 1);
		Intent i = new Intent(activity, GameInfoActivity.class);
		i.putExtra("id", app.id);
		i.putExtra("name", app.name);
		activity.startActivity(i);
		
	}
}
