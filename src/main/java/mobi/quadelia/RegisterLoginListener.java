/*
 * Reports a login result on the registration screen: it closes the login dialog, then on success
 * shows a short toast and finishes the activity, and on failure shows a failure toast and stays;
 * logout is empty.
 */
package mobi.quadelia;

import android.widget.Toast;

import mobi.quadelia.account.LoginListener;

// Referenced classes of package mobi.quadelia:
//            RegisterActivity

final class RegisterLoginListener
    implements LoginListener
{

    public final void login(boolean flag, String s)
    {
        if (activity.loginDialog.isShowing() && activity.loginDialog != null)
            activity.loginDialog.dismiss();
        if (flag)
        {
            Toast.makeText(activity.context, R.string.j7_login_success, 0).show();
            activity.finish();
            return;
        } else
        {
            Toast.makeText(activity.context, R.string.j7_login_fail, 0).show();
            return;
        }
    }

    public final void logout(boolean flag)
    {
    }

    RegisterLoginListener(RegisterActivity registeractivity)
    {
        super();
        activity = registeractivity;
    }

    final RegisterActivity activity;
}
