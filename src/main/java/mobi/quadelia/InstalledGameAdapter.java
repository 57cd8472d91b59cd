/*
 * Cursor adapter for the installed-games list. newView inflates a row once and stores an
 * InstalledGameHolder as its tag. bindView reads appId, name, size, version, _package and iconUrl
 * from the current cursor row into that holder and wires each option view to its listener.
 * Listeners read either a package name or the holder back from the view's tag. The activity's
 * isRefreshing, checkedIndex and loadingView fields decide which one row shows its options panel.
 */
package mobi.quadelia;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import mobi.quadelia.util.AppUtils;

public final class InstalledGameAdapter extends CursorAdapter {

    final ActivityMyGameList activity;
    
    private Context context;
    private Cursor cursor;

    /**
     * InstalledIconCallback searches this list for the ImageView tagged with a loaded icon's URL.
     */
    ListView listView;

    public InstalledGameAdapter(ActivityMyGameList activity, ListView lv, Context context, Cursor cursor) {
        // autoRequery is false, so the cursor is not requeried automatically when its data
        // changes.
        super(context, cursor, false);
        this.activity = activity;
        this.cursor = cursor;
        this.context = context;
        listView = lv;
    }

    public void bindView(View view, Context context, Cursor cursor)
    {
    	// The holder comes from newView, which must have run for this view first.
    	InstalledGameHolder holder = (InstalledGameHolder)view.getTag();
    	
    	holder.appId = cursor.getInt(cursor.getColumnIndex("appId"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        holder.nameView.setText(name);
        int size = cursor.getInt(cursor.getColumnIndex("size"));
        holder.sizeView.setText( AppUtils.formatSize(size));
        String app_cur_version = cursor.getString(cursor.getColumnIndex("version"));
        holder.versionView.setText("v"+app_cur_version);
        // The open and play listeners get the package name as their tag; the other options get the
        // holder so they can read appId and nameView.
        holder.optionsLayout1.setTag(cursor.getString(cursor.getColumnIndex("_package")));     
        // New listener objects are attached on every bind, replacing the ones left from the row's
        // previous data.
        holder.optionsLayout1.setOnClickListener(new InstalledGameOpenListener(this));
        
        holder.playButton.setTag(cursor.getString(cursor.getColumnIndex("_package")));
        holder.playButton.setOnClickListener(new GamePlayClickListener(this));
        
        holder.optionsLayout2.setTag(holder);
        holder.optionsLayout2.setOnClickListener(new OpenGameInfoListener(this));
        
        holder.detailsButton.setTag(holder);
        holder.detailsButton.setOnClickListener(new OpenGameDetailsListener(this));
        
        holder.optionsLayout3.setTag(holder);
        holder.optionsLayout3.setOnClickListener(new ShareLayoutClickListener(this));
        
        holder.shareButton.setTag(holder);
        holder.shareButton.setOnClickListener(new ShareButtonClickListener(this));
        
        holder.optionsLayout4.setTag(holder);
        holder.optionsLayout4.setOnClickListener(new CommentLayoutClickListener(this));
        
        holder.commentButton.setTag(holder);
        holder.commentButton.setOnClickListener(new CommentButtonClickListener(this));
        
        holder.optionsLayout5.setTag(holder);
        holder.optionsLayout5.setOnClickListener(new UninstallLayoutClickListener(this));
        
        holder.uninstallButton.setTag(holder);
        holder.uninstallButton.setOnClickListener(new UninstallClickListener(this));

        // A recycled row shows its options panel only while it binds the row that is open.
        boolean open = activity.isRefreshing && activity.checkedIndex == cursor.getPosition();
        holder.optionsPanel.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            // Recording the panel lets MyGameItemClickListener hide it when another row is opened.
            activity.loadingView = holder.optionsPanel;
        }

        String url = cursor.getString(cursor.getColumnIndex("iconUrl"));
        // InstalledIconCallback, passed to load, finds this view through the URL tag. When load
        // returns null, the placeholder is shown in the meantime.
        holder.iconView.setTag(url);
        Drawable img = activity.state.load(url, context, true, new InstalledIconCallback(this));//加载应用图标
        if (img == null) {
        	holder.iconView.setImageResource(R.drawable.j7_holderimage_small);
        }else {
			holder.iconView.setImageDrawable(img);
        }
    }
 
    /**
     * Looks up every child view once per inflated row, so bindView can reuse the references when
     * the list recycles the row.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {      
        View v = activity.getLayoutInflater().inflate(R.layout.j7_installed_item, parent, false);
        InstalledGameHolder holder = new InstalledGameHolder(activity);
        holder.nameView = (TextView)v.findViewById(R.id.j7_name);
        holder.iconView = (ImageView)v.findViewById(R.id.j7_icon);
        holder.sizeView = (TextView)v.findViewById(R.id.j7_app_size);
        holder.versionView = (TextView)v.findViewById(R.id.j7_app_cur_version);
        holder.optionsLayout1 = (LinearLayout)v.findViewById(R.id.linearLayout1);
        holder.optionsLayout2 = (LinearLayout)v.findViewById(R.id.linearLayout2);
        holder.optionsLayout3 = (LinearLayout)v.findViewById(R.id.linearLayout3);
        holder.optionsLayout4 = (LinearLayout)v.findViewById(R.id.linearLayout4);
        holder.optionsLayout5 = (LinearLayout)v.findViewById(R.id.linearLayout5);
        holder.optionsPanel = (LinearLayout)v.findViewById(R.id.j7_linearLayout);
        
        holder.playButton = (Button)v.findViewById(R.id.j7_game_play);
        holder.detailsButton  = (Button)v.findViewById(R.id.j7_game_details);
        holder.shareButton   = (Button)v.findViewById(R.id.j7_game_share);
        holder.commentButton   = (Button)v.findViewById(R.id.j7_game_comment);
        holder.uninstallButton   = (Button)v.findViewById(R.id.j7_game_uninstall);
        v.setTag(holder);
        return v;
    }    
   
}
