/*
 * For the card charge form: when a message's what equals the activity's func code, it enlarges
 * amountButton's text and shows the j7_yuan string followed by the activity's amount. Other codes
 * are ignored.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;

final class BalanceHandler extends Handler
{

    final ChargeFormByUserActivity activity;

    BalanceHandler(ChargeFormByUserActivity chargeformbyuseractivity)
    {
        activity = chargeformbyuseractivity;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (message.what == activity.func)
        {
            activity.amountButton.setTextSize(40F);
            activity.amountButton.setText((new StringBuilder(String.valueOf(activity.getString(R.string.j7_yuan)))).append(activity.amount).toString());
        }
    }
}
