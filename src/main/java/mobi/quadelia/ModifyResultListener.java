/*
 * Finishes a profile save for UserDataModifyActivity: it closes the progress dialog, then on
 * success stores the avatar URL, shows a short toast and closes the screen, or on failure shows an
 * error toast and keeps the form open. The three other AccountListener callbacks are empty.
 */
package mobi.quadelia;

import android.widget.Toast;

import mobi.quadelia.account.AccountListener;

// Referenced classes of package mobi.quadelia:
//            UserDataModifyActivity

final class ModifyResultListener
    implements AccountListener
{

    public final void onEdited(boolean flag)
    {
        // Both checks avoid dismissing a dialog that was never created or is already closed.
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if (flag)
        {
            // the saved avatar, where My account and the form read it
            activity.getSharedPreferences("egame_preference", 0).edit().putString("photoUrl", activity.avatarUrl).commit();
            Toast.makeText(activity.context, R.string.j7_modify_ok, 0).show();
            activity.finish();
            return;
        } else
        {
            Toast.makeText(activity.context, R.string.j7_modify_error, 0).show();
            return;
        }
    }

    public final void onPasswordChanged(boolean flag, String s)
    {
    }

    public final void onPayPasswordChanged(boolean flag, String s)
    {
    }

    public final void onRegistered(boolean flag, String s)
    {
    }

    ModifyResultListener(UserDataModifyActivity userdatamodifyactivity)
    {
        super();
        activity = userdatamodifyactivity;
    }

    final UserDataModifyActivity activity;
}
