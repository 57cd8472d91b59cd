/*
 * Switches the account screen's password field, found by the j7_pwd_input id, between plain and
 * masked text as the bound compound button is checked or unchecked.
 */
package mobi.quadelia;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class PasswordVisibilityToggle
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // HideReturnsTransformationMethod shows the characters as typed and
        // PasswordTransformationMethod masks them; the field is looked up by id on every change
        // rather than through the activity's pwdInput field.
        if (flag)
        {
            ((EditText)activity.findViewById(R.id.j7_pwd_input)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            return;
        } else
        {
            ((EditText)activity.findViewById(R.id.j7_pwd_input)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            return;
        }
    }

    PasswordVisibilityToggle(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
