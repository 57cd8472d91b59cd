/*
 * Switches the profile editing screen between its content and loading views on two message codes;
 * any other code is ignored.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;

// Referenced classes of package mobi.quadelia:
//            UserDataModifyActivity

final class ModifyHandler extends Handler
{

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        // Code 9 shows the loading view and hides the content, 10 does the reverse; GONE (8) frees
        // the hidden view's space.
        if (message.what == 9)
        {
            activity.contentView.setVisibility(8);
            activity.loadingView.setVisibility(0);
        } else
        if (message.what == 10)
        {
            activity.loadingView.setVisibility(8);
            activity.contentView.setVisibility(0);
            return;
        }
    }

    ModifyHandler(UserDataModifyActivity userdatamodifyactivity)
    {
        super();
        activity = userdatamodifyactivity;
    }

    final UserDataModifyActivity activity;
}
