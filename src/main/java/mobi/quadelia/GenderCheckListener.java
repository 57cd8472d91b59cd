/*
 * Maps the gender radio buttons to the profile's gender field: male stores 1, female stores 2, and
 * any other checked id leaves the value unchanged.
 */
package mobi.quadelia;

import android.widget.RadioGroup;

// Referenced classes of package mobi.quadelia:
//            UserDataModifyActivity

final class GenderCheckListener
    implements android.widget.RadioGroup.OnCheckedChangeListener
{

    public final void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        if (i == R.id.j7_radiomale)
        {
            // AvatarSelectListener writes the same field, so the later of a radio change and an
            // avatar pick wins.
            activity.gender = 1;
            return;
        }
        if (i == R.id.j7_radiofemale)
            activity.gender = 2;
    }

    GenderCheckListener(UserDataModifyActivity userdatamodifyactivity)
    {
        super();
        activity = userdatamodifyactivity;
    }

    final UserDataModifyActivity activity;
}
