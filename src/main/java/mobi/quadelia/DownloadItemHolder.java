/*
 * Per-row view references and app id for the download list; DownloadListAdapter.getChildView fills
 * one for each row it builds and stores it as the row's tag.
 */
package mobi.quadelia;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.quadelia.widget.DownloadButton;

public final class DownloadItemHolder {

	final ActivityDownloadList activity;
	public int appId;
	public DownloadButton actionButton;
	public ImageView iconView;
	public TextView  nameView;
    public TextView  sizeView;
    public TextView  versionView;
    public TextView  percentView;
    public ProgressBar progressBar;
    

	public DownloadItemHolder(ActivityDownloadList activity) {
		this.activity = activity;
	}

}
