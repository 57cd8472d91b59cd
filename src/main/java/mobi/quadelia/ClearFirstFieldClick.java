/*
 * Clears the account input field when clicked; setText fires any TextWatcher on that field, so a
 * watcher such as InputClearWatcher sees an empty text.
 */
package mobi.quadelia;

import android.view.View;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class ClearFirstFieldClick
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        activity.accountInput.setText("");
    }

    ClearFirstFieldClick(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
