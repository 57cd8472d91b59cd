/*
 * Expandable list of download entries, where children holds one list of AppInfo per group. Group 0
 * is drawn as finished downloads, and group 1 as in-progress ones whose progress is read from
 * AppDatabase. getChildView builds a fresh DownloadItemHolder for each row and fills its text,
 * progress and action button. It then tags the icon view with its URL so that DownloadIconCallback
 * can place an icon that arrives after the row is returned. All group headers use one status
 * layout.
 */
package mobi.quadelia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.DownloadButton;

public final class DownloadListAdapter extends BaseExpandableListAdapter {

    final ActivityDownloadList activity;
    /**
     * One ArrayList of AppInfo per group, indexed by group position and then by child position.
     */
    private ArrayList children;
    private Context context;
    /**
     * Only its size is used, as the group count.
     */
    private ArrayList groups;
    /**
     * DownloadIconCallback searches this list for the ImageView tagged with a loaded icon's URL.
     */
    ExpandableListView listView;

    public DownloadListAdapter(ActivityDownloadList activity, ExpandableListView listView, Context context, ArrayList groups, ArrayList children) {
        this.activity = activity;
        this.context = context;
        this.listView = listView;
        this.groups = groups;
        this.children = children;
    }

    /**
     * Rows read their AppInfo straight from children, so no child object is exposed here.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DownloadItemHolder itemHolder;
        String url;
        float percent;
        View view;
        AppInfo app = null;
        // Group and child positions must be in range for children, or get throws
        // IndexOutOfBoundsException.
        app = (AppInfo) ((ArrayList) children.get(groupPosition)).get(childPosition);
             AppDatabase db = AppDatabase.getInstance(context);
        if (groupPosition == 0){//完成下载项
        	// convertView is not reused in this branch; a new row and holder are inflated on every
        	// call.
        	view = activity.getLayoutInflater().inflate(R.layout.j7_downloading_item, parent, false);
	        itemHolder = new DownloadItemHolder(activity);
	        view.setTag(itemHolder);
	        itemHolder.nameView = ((TextView) view.findViewById(R.id.j7_name));
	        itemHolder.iconView = ((ImageView) view.findViewById(R.id.j7_icon));
	        itemHolder.sizeView = ((TextView) view.findViewById(R.id.j7_size));
	        itemHolder.actionButton = ((DownloadButton) view.findViewById(R.id.j7_action));
          itemHolder.versionView = ((TextView) view.findViewById(R.id.j7_version));
	        itemHolder.appId = app.id;
	        itemHolder.nameView.setText(app.name);
          itemHolder.versionView.setText("v"+app.version);
	        itemHolder.sizeView.setText("大小: " + AppUtils.formatSize(app.size));
        	itemHolder.percentView = ((TextView) view.findViewById(R.id.j7_tv_percentage));
        	itemHolder.progressBar = (ProgressBar)view.findViewById(R.id.j7_progress);
        	// Finished entries bind through bindApp and are drawn at full progress, with 100%
        	// shown in green.
        	itemHolder.actionButton.bindApp(app);
        	itemHolder.percentView.setText("100%");
        	itemHolder.percentView.setTextColor(Color.GREEN);
        	itemHolder.progressBar.setProgress(100);
        }else if(groupPosition == 1){//正在下载项
        	view = activity.getLayoutInflater().inflate(R.layout.j7_downloading_item, parent, false);
	        itemHolder = new DownloadItemHolder(activity);
	        view.setTag(itemHolder);
	        itemHolder.nameView = ((TextView) view.findViewById(R.id.j7_name));
	        itemHolder.iconView = ((ImageView) view.findViewById(R.id.j7_icon));
	        itemHolder.sizeView = ((TextView) view.findViewById(R.id.j7_size));
	        itemHolder.actionButton = ((DownloadButton) view.findViewById(R.id.j7_action));
          itemHolder.versionView = ((TextView) view.findViewById(R.id.j7_version));
	        itemHolder.appId = app.id;
	        itemHolder.nameView.setText(app.name);
          itemHolder.versionView.setText("v"+app.version);
        	itemHolder.sizeView.setText("大小: " + AppUtils.formatSize(app.size));
        	itemHolder.percentView = ((TextView) view.findViewById(R.id.j7_tv_percentage));
        	itemHolder.progressBar = (ProgressBar)view.findViewById(R.id.j7_progress);
        	// In-progress entries bind through bindPausedApp instead.
        	itemHolder.actionButton.bindPausedApp(app);
        	 
        	// Progress is the downloaded size as a share of app.size. For example, 512 of 2048
        	// gives 25, drawn as bar value 25 and as the text "25.0%" because percent is a float.
        	percent = db.getDownloadedSize(app.id)*100 / app.size;
        	itemHolder.progressBar.setProgress((int)percent);
        	// Tags built from the app name let these two views be found later with
        	// findViewWithTag.
        	itemHolder.progressBar.setTag(app.name);
        	itemHolder.percentView.setTag(app.name+"text");
        	itemHolder.percentView.setText(percent+"%");
        }else {
        	// Other groups reuse convertView and only fill its text and view references.
        	view = convertView;
	        itemHolder = new DownloadItemHolder(activity);
	        view.setTag(itemHolder);
	        itemHolder.nameView = ((TextView) view.findViewById(R.id.j7_name));
	        itemHolder.iconView = ((ImageView) view.findViewById(R.id.j7_icon));
	        itemHolder.sizeView = ((TextView) view.findViewById(R.id.j7_size));
	        itemHolder.actionButton = ((DownloadButton) view.findViewById(R.id.j7_action));
          itemHolder.versionView = ((TextView) view.findViewById(R.id.j7_version));
	        itemHolder.appId = app.id;
	        itemHolder.nameView.setText(app.name);
          itemHolder.versionView.setText("v"+app.version);
        	itemHolder.sizeView.setText("大小: " + AppUtils.formatSize(app.size));
        	itemHolder.percentView = ((TextView) view.findViewById(R.id.j7_tv_percentage));
        	itemHolder.progressBar = (ProgressBar)view.findViewById(R.id.j7_progress);
        }
		
        
        url = app.iconUrl;
        // DownloadIconCallback, passed to load below, finds this view by its URL tag. When load
        // returns null, the placeholder is shown in the meantime.
        itemHolder.iconView.setTag(url);
        Drawable img = activity.state.load(url, context, true, new DownloadIconCallback(this));//加载应用图标
        if (img == null) {
        	 itemHolder.iconView.setImageResource(R.drawable.j7_holderimage_small);//加载图标失效，采用默认图标
        }else {
			itemHolder.iconView.setImageDrawable(img);
        }
        return view;
    }

    public int getChildrenCount(int groupPosition) {
    	// An empty children list yields 0 for any group; otherwise groupPosition must be a valid
    	// index into children.
    	if(children.size()>0){
    		return ((ArrayList)children.get(groupPosition)).size();
    	}else{
    		return 0;
    	}   
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    
/**
 * Every group gets the same freshly inflated status layout; groupPosition and convertView are not
 * used.
 */
public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
{
return activity.getLayoutInflater().inflate(R.layout.j7_download_status, parent, false);
}

    /**
     * The ids are the positions themselves, as returned by getGroupId and getChildId.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int i, int j) {
        return true;
    }

}
