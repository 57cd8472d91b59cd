/*
 * Runs on the looper it was created on and turns messages posted by AccountHomeActivity into UI
 * changes: the account and password error codes pop a prompt dialog, and defaultWhat hides the
 * question button.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import mobi.quadelia.widget.ToastDialog;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class AccountHandler extends Handler
{

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        // Both error codes read their dialog text from the message's Bundle key "msg"; codes
        // matching none of the three are ignored, and defaultWhat sets the button to GONE (8),
        // freeing its layout space.
        if (message.what == activity.accountErrorWhat)
            (new ToastDialog(activity.context, activity.context.getResources().getString(R.string.j7_prompt), message.getData().getString("msg"))).show();
        else
        if (message.what == activity.pwdErrorWhat)
            (new ToastDialog(activity.context, activity.context.getResources().getString(R.string.j7_prompt), message.getData().getString("msg"))).show();
        else
        if (message.what == activity.defaultWhat)
            ((Button)activity.findViewById(R.id.j7_question)).setVisibility(8);
    }

    AccountHandler(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
