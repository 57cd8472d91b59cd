/*
 * Validates the registration password length as it is typed, setting passwordValid on the activity
 * and updating the hint below the field with how many more bytes are needed or still allowed.
 */
package mobi.quadelia;

import android.text.Editable;
import android.text.TextWatcher;

// Referenced classes of package mobi.quadelia:
//            RegisterActivity

final class PasswordWatcher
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
        // The length is counted in bytes of the platform default charset, so a character outside
        // ASCII counts as more than one; with UTF-8 a CJK character counts as three.
        int l = charsequence.toString().getBytes().length;
        if (l < 6)
        {
            if (activity.passwordValid)
                activity.passwordValid = false;
            // Empty text restores the input hint; otherwise the hint asks for the missing bytes,
            // so 4 bytes asks for 2 more.
            if (l == 0)
                activity.passwordHint.setText(R.string.j7_pwdinput_hint);
            else
                activity.passwordHint.setText(String.format(activity.getResources().getString(R.string.j7_user_input_need), new Object[] {
                    Integer.valueOf(6 - l)
                }));
        } else
        if (l <= 14 && l >= 6)
        {
            if (!activity.passwordValid)
                activity.passwordValid = true;
            // Remaining room, e.g. 10 bytes leaves 4. Above 14 bytes the password is invalid and
            // the previous hint is kept.
            int l1 = 14 - l;
            activity.passwordHint.setText(String.format(activity.getResources().getString(R.string.j7_user_input_can), new Object[] {
                Integer.valueOf(l1)
            }));
        } else
        {
            activity.passwordValid = false;
        }
    }

    PasswordWatcher(RegisterActivity registeractivity)
    {
        super();
        activity = registeractivity;
    }

    final RegisterActivity activity;
}
