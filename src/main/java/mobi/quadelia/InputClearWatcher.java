/*
 * Keeps the account field's clear button visible exactly while the field has text, hiding it as
 * INVISIBLE (4) when empty so its layout space stays.
 */
package mobi.quadelia;

import android.text.Editable;
import android.text.TextWatcher;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class InputClearWatcher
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
        // Unlike the password watcher, focus is not checked here, so the button also shows for a
        // filled field without focus.
        if (charsequence.length() == 0)
            activity.clearAccountButton.setVisibility(4);
        else
            activity.clearAccountButton.setVisibility(0);
    }

    InputClearWatcher(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
