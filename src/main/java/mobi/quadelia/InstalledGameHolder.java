package mobi.quadelia;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View references for one installed-game row, filled once in newView. optionsLayout1 through
 * optionsLayout5 open, show info, share, comment and uninstall; optionsPanel holds the row's buttons.
 */
public final class InstalledGameHolder {
    final ActivityMyGameList activity;

    public int appId;
	public ImageView iconView;
	public TextView  nameView;
    public TextView  sizeView;
    public TextView  versionView;
    public LinearLayout optionsLayout1;
    public LinearLayout optionsLayout2;
    public LinearLayout optionsLayout3;
    public LinearLayout optionsLayout4;
    public LinearLayout optionsLayout5;
    public LinearLayout optionsPanel;
    public Button       playButton;
    public Button       detailsButton;
    public Button       shareButton;
    public Button       commentButton;
    public Button       uninstallButton;
    
    public InstalledGameHolder(ActivityMyGameList activity)
    {
        this.activity = activity;
    }
}
