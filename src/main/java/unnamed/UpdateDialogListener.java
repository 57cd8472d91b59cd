/*
 * On a click of any attached button, sets the canvas status text to a please-wait download notice
 * and then asks the midlet to start the download.
 */
package unnamed;

import android.content.DialogInterface;

import util.MainMidlet;

public class UpdateDialogListener implements
		android.content.DialogInterface.OnClickListener {

	final MainMidlet midlet;

	public UpdateDialogListener(MainMidlet mainMidlet) {
		super();
		midlet = mainMidlet;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainCanvas.recentInfo = "即将下载最新版客户端,请耐心等待..";
		midlet.startDownload();
	}

}
