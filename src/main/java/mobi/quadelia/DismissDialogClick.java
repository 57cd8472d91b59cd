/*
 * Click handler that closes the account screen's servicePopup; it ignores the clicked view and
 * does nothing else.
 */
package mobi.quadelia;

import android.view.View;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class DismissDialogClick
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        activity.servicePopup.dismiss();
    }

    DismissDialogClick(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
