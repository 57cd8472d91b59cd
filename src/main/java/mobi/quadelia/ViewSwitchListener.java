/*
 * Turns the switch state into a panel code for UserDataModifyActivity.showPanel: true gives 10 and
 * false gives 9, the same codes ModifyHandler uses for content and loading.
 */
package mobi.quadelia;

import mobi.quadelia.widget.SwitchListener;

// Referenced classes of package mobi.quadelia:
//            UserDataModifyActivity

final class ViewSwitchListener
    implements SwitchListener
{

    public final void onSwitched(boolean flag)
    {
        if (flag)
        {
            activity.showPanel(10);
            return;
        } else
        {
            activity.showPanel(9);
            return;
        }
    }

    ViewSwitchListener(UserDataModifyActivity userdatamodifyactivity)
    {
        super();
        activity = userdatamodifyactivity;
    }

    final UserDataModifyActivity activity;
}
