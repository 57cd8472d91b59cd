/*
 * The row view cache used by UpdatableListAdapter and GameItemClickListener. The adapter finds the
 * views once per row and sets appId on each bind, and the click listener reads appId and nameView.
 */
package mobi.quadelia;

import android.widget.ImageView;
import android.widget.TextView;

import mobi.quadelia.widget.DownloadButton;

public final class ViewHolder {
    public TextView nameView;
    public ImageView iconView;
    public TextView sizeView;
    public TextView curVersionView;
    public DownloadButton actionButton;
    public TextView newVersionView;
    public ImageView arrowView;

    final ActivityUpdatableList activity;
    public int appId;

    public ViewHolder(ActivityUpdatableList activity) {
        this.activity = activity;
    }
}
