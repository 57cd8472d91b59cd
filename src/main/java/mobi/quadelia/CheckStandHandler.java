/*
 * Turns check-stand status messages into UI changes by comparing what against the activity's
 * status codes. Failed, processing and timeout show a prompt with the message's "msg" text, and
 * pending shows the success prompt. Cancelled writes msg to lejuanDetail and shows payButton or
 * lessLejuanLayout according to balanceEnough.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;

import mobi.quadelia.widget.ToastDialog;

final class CheckStandHandler extends Handler
{

    final CheckStandActivity activity;

    CheckStandHandler(CheckStandActivity checkstandactivity)
    {
        activity = checkstandactivity;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        // If two status fields share a value, only the first matching branch runs.
        if (message.what == activity.statusFailed)
        {
            (new ToastDialog(activity.context, activity.context.getResources().getString(R.string.j7_prompt), message.getData().getString("msg"))).show();
        } else
        if (message.what == activity.statusProcessing)
        {
            (new ToastDialog(activity.context, activity.context.getResources().getString(R.string.j7_prompt), message.getData().getString("msg"))).show();
        } else
        if (message.what == activity.statusPending)
        {
            (new ToastDialog(activity.context, activity.context.getResources().getString(R.string.j7_prompt), activity.context.getResources().getString(R.string.j7_pay_success))).show();
            activity.lejuanDetail.setText(message.getData().getString("msg"));
        } else
        if (message.what == activity.statusCancelled)
        {
            // CheckStandPayCallback.balanceGot sends this code with lastStatus as text, so
            // lejuanDetail shows that value.
            activity.lejuanDetail.setText(message.getData().getString("msg"));
            if (activity.balanceEnough)
            {
                activity.payButton.setVisibility(0);
                activity.lessLejuanLayout.setVisibility(8);
            } else
            {
                activity.payButton.setVisibility(8);
                activity.lessLejuanLayout.setVisibility(0);
            }
        } else
        if (message.what == activity.statusTimeout)
        {
            (new ToastDialog(activity.context, activity.context.getResources().getString(R.string.j7_prompt), message.getData().getString("msg"))).show();
        }
        // This runs after every message, so while payInFlight is set the pay button stays
        // invisible even where a branch above just showed it.
        if (activity.payInFlight)
            activity.payButton.setVisibility(4);
    }
}
