/*
 * Handles the registration result for RegisterActivity; only onRegistered acts, and the other
 * three AccountListener callbacks are empty.
 */
package mobi.quadelia;

import android.widget.Toast;

import mobi.quadelia.account.AccountListener;

// Referenced classes of package mobi.quadelia:
//            RegisterActivity

final class RegisterResultListener
    implements AccountListener
{

    public final void onEdited(boolean flag)
    {
    }

    public final void onPasswordChanged(boolean flag, String s)
    {
    }

    public final void onPayPasswordChanged(boolean flag, String s)
    {
    }

    public final void onRegistered(boolean flag, String s)
    {
        if (activity.progressDialog.isShowing() && activity.progressDialog != null)
            activity.progressDialog.dismiss();
        if (flag)
        {
            // On success control passes to access$300, with no toast here.
            RegisterActivity.access$300(activity);
            return;
        } else
        {
            Toast.makeText(activity.context, activity.getResources().getString(R.string.j7_register_error), 0).show();
            // The server text s is passed along with errorWhat, the code RegisterHandler turns
            // into a prompt dialog.
            RegisterActivity.access$100(activity, activity.errorWhat, s);
            return;
        }
    }

    RegisterResultListener(RegisterActivity registeractivity)
    {
        super();
        activity = registeractivity;
    }

    final RegisterActivity activity;
}
