/*
 * Clears the password input field when clicked; any TextWatcher on it, such as FocusClearWatcher,
 * then sees length 0 and can hide the clear button.
 */
package mobi.quadelia;

import android.view.View;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class ClearSecondFieldClick
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        activity.pwdInput.setText("");
    }

    ClearSecondFieldClick(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
