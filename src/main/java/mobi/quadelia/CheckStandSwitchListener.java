/*
 * A switch listener for the check stand that holds the activity but ignores every switch change.
 */
package mobi.quadelia;

import mobi.quadelia.widget.SwitchListener;

final class CheckStandSwitchListener
    implements SwitchListener
{

    final CheckStandActivity activity;

    CheckStandSwitchListener(CheckStandActivity checkstandactivity)
    {
        activity = checkstandactivity;
    }

    public final void onSwitched(boolean flag)
    {
    }
}
