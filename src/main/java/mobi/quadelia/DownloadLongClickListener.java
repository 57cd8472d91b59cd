/*
 * Handles a long press on a download-list entry by asking for confirmation and then removing the
 * game. Deleting removes the database row and the downloaded package, tells DownloadService the
 * download is cancelled, and refreshes the list.
 */
package mobi.quadelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.service.DownloadService;
import mobi.quadelia.util.AppConfig;

/**
 * 长按下载列表的一项：确认后取消下载并删除安装包
 */
final class DownloadLongClickListener implements AdapterView.OnItemLongClickListener {
	final ActivityDownloadList activity;

	DownloadLongClickListener(ActivityDownloadList activity) {
		this.activity = activity;
	}

	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// A long press reports a flat position across groups and children, so it is converted to a
		// packed group/child position first.
		long packed = ((ExpandableListView) parent).getExpandableListPosition(position);
		if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// Returning false for a group header leaves that long press unconsumed, so only game
			// entries open the dialog.
			return false;
		}
		final AppInfo app = (AppInfo) ((ArrayList) activity.childLists.get(
				ExpandableListView.getPackedPositionGroup(packed))).get(ExpandableListView.getPackedPositionChild(packed));
		// The dialog is built on the parent activity when this list runs inside one, and on the
		// list activity otherwise.
		new AlertDialog.Builder(activity.getParent() != null ? activity.getParent() : activity)
				.setTitle(app.name)
				.setPositiveButton(R.string.j7_msg_btn_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// deleteApp removes the package file before it deletes the row, because
						// the file path is read from that row.
						AppDatabase.getInstance(activity).deleteApp(app.id);
						// stops a transfer still running
						Intent intent = new Intent(activity, DownloadService.class);
						intent.putExtra("appId", app.id);
						intent.putExtra("apkName", app.apkName);
						intent.putExtra("status", AppConfig.DOWNLOAD_CANCELLED);
						// The intent carries the id, the package name and the cancelled status,
						// which the service uses to stop a transfer that is still running.
						activity.startService(intent);
						activity.refreshList();
					}
				})
				.setNegativeButton(R.string.j7_alert_dialog_cancel, null).show();
		return true;
	}
}
