/*
 * A cursor-backed app list. newView inflates a row and stores a ViewHolder in its tag. bindView
 * fills that holder from the cursor and the app database: name, size, installed and new version,
 * download button and icon. Icons load through the activity's dataLoader, and ImageLoadCallback
 * finishes late loads by finding the ImageView tagged with the icon URL.
 */
package mobi.quadelia;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.DownloadButton;

public final class UpdatableListAdapter extends CursorAdapter {
    ListView listView;
    private Cursor cursor;
    private Context context;
    final ActivityUpdatableList activity;


    public UpdatableListAdapter(ActivityUpdatableList activity, ListView listView, Context context, Cursor c) {
        // Passing false turns off CursorAdapter's auto-requery.
        super(context, c, false);
        this.activity = activity;
        this.cursor = c;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The holder comes from newView, and every field is rewritten here, so recycled rows show
        // only the current record.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.appId = cursor.getInt(cursor.getColumnIndex("appId"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        holder.nameView.setText(name);
        int sizeKb = cursor.getInt(cursor.getColumnIndex("size"));
        holder.sizeView.setText(""+ AppUtils.formatSize(sizeKb));

        //get new app version
        AppDatabase db = AppDatabase.getInstance(activity);
        // getApp and getInstalledApp must both return a record for appId, since their results are
        // dereferenced without checks.
        AppInfo appInfo = db.getApp(holder.appId);
        holder.actionButton.bindApp(appInfo);

        //old version
        String curVersion = db.getInstalledApp(holder.appId).version;
        holder.curVersionView.setText(""+curVersion);

        //new version
        holder.newVersionView.setText(""+appInfo.version);

        String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
        // Tagging with the URL first lets ImageLoadCallback find this view, and a recycled row's
        // new tag keeps an older load from landing here.
        holder.iconView.setTag(iconUrl);
        Drawable d = activity.dataLoader.loadDrawable(iconUrl, context, true, new ImageLoadCallback(this));
        // A null result shows the placeholder, which ImageLoadCallback replaces if it later
        // delivers a drawable.
        if (d == null) {
            holder.iconView.setImageResource(R.drawable.j7_holderimage_small);
        } else {
            holder.iconView.setImageDrawable(d);
        }


    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Passing parent with false gives the row the list's layout params without attaching it.
        View v = inflater.inflate(R.layout.j7_updatable_item, parent, false);
        ViewHolder holder = new ViewHolder(activity);
        holder.nameView = (TextView) v.findViewById(R.id.j7_name);
        holder.iconView = (ImageView) v.findViewById(R.id.j7_icon);
        holder.sizeView = (TextView) v.findViewById(R.id.j7_size);
        holder.actionButton = (DownloadButton) v.findViewById(R.id.j7_action);
        holder.curVersionView = (TextView) v.findViewById(R.id.j7_app_cur_version);
        holder.newVersionView = (TextView) v.findViewById(R.id.j7_app_new_version);
        holder.arrowView = (ImageView) v.findViewById(R.id.j7_updata_arrows);

        // Each row's download button reports toggles to the activity's myGames badge.
        holder.actionButton.setListener(new DownloadToggleListener(this));
        v.setTag(holder);
        return v;
    }
}
