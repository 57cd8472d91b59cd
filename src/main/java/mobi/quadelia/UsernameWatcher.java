/*
 * Validates the registration username length as it is typed, keeping usernameValid on the activity
 * and a hint with the bytes still allowed.
 */
package mobi.quadelia;

import android.text.Editable;
import android.text.TextWatcher;

// Referenced classes of package mobi.quadelia:
//            RegisterActivity

final class UsernameWatcher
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
        // Bytes of the platform default charset are counted, so non-ASCII characters use up more
        // of the 18-byte limit.
        int l = charsequence.toString().getBytes().length;
        if (l <= 0)
        {
            if (activity.usernameValid)
                activity.usernameValid = false;
            int i1 = 1 - l;
            // Empty text clears the flag and restores the input hint.
            if (l == 0)
                activity.usernameHint.setText(R.string.j7_userinput_hint);
            else
                activity.usernameHint.setText(String.format(activity.getResources().getString(R.string.j7_user_input_need), new Object[] {
                    Integer.valueOf(i1)
                }));
        } else
        if (l <= 18 && l > 0)
        {
            if (!activity.usernameValid)
                activity.usernameValid = true;
            // For example 5 bytes leaves 13. Above 18 bytes neither the flag nor the hint is
            // changed, so both keep their last values.
            int j1 = 18 - l;
            activity.usernameHint.setText(String.format(activity.getResources().getString(R.string.j7_user_input_can), new Object[] {
                Integer.valueOf(j1)
            }));
        }
    }

    UsernameWatcher(RegisterActivity registeractivity)
    {
        super();
        activity = registeractivity;
    }

    final RegisterActivity activity;
}
