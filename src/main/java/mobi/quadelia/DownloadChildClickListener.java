/*
 * Opens the game page for a tapped download-list entry by taking its AppInfo from the activity's
 * per-group child lists and passing the game's id and name to GameInfoActivity.
 */
package mobi.quadelia;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import mobi.quadelia.download.AppInfo;

/**
 * 点击下载列表的一项：打开该游戏的主页
 */
final class DownloadChildClickListener implements ExpandableListView.OnChildClickListener {
	final ActivityDownloadList activity;

	DownloadChildClickListener(ActivityDownloadList activity) {
		this.activity = activity;
	}

	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// childLists holds one list per group, so the group position picks the list and the child
		// position picks the entry.
		AppInfo app = (AppInfo) ((ArrayList) activity.childLists.get(groupPosition)).get(childPosition);
		Intent intent = new Intent(activity, GameInfoActivity.class);
		intent.putExtra("id", app.id);
		intent.putExtra("name", app.name);
		activity.startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
