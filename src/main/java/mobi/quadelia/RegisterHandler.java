/*
 * Shows a prompt dialog on the registration screen for messages with the errorWhat code, using the
 * text stored under "msg" in the message's Bundle; every other code is ignored.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;

import mobi.quadelia.widget.ToastDialog;

// Referenced classes of package mobi.quadelia:
//            RegisterActivity

final class RegisterHandler extends Handler
{

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (message.what == activity.errorWhat)
            (new ToastDialog(activity.context, activity.context.getResources().getString(R.string.j7_prompt), message.getData().getString("msg"))).show();
    }

    RegisterHandler(RegisterActivity registeractivity)
    {
        super();
        activity = registeractivity;
    }

    final RegisterActivity activity;
}
