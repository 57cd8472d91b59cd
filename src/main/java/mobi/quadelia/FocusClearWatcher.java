/*
 * Shows or hides the clear button for the password field as its text changes, showing it only
 * while the password field holds focus.
 */
package mobi.quadelia;

import android.text.Editable;
import android.text.TextWatcher;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class FocusClearWatcher
    implements TextWatcher
{

    public final void afterTextChanged(Editable editable)
    {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // INVISIBLE (4) keeps the button's layout space. With text but no focus in pwdInput, the
        // visibility is left as it was.
        if (charsequence.length() == 0)
            activity.clearPwdButton.setVisibility(4);
        else
        if (activity.pwdInput.findFocus() != null)
            activity.clearPwdButton.setVisibility(0);
    }

    FocusClearWatcher(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
