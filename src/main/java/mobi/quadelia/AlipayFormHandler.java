package mobi.quadelia;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class AlipayFormHandler extends Handler
{
    final ChargeAlipayFormByUserActivity activity;

    AlipayFormHandler(ChargeAlipayFormByUserActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (msg.what == 1)
        {
            activity.payList.setVisibility(View.VISIBLE);
            activity.bindItemClick();
            activity.payList.setAdapter(new AmountListAdapter(activity, activity.context, activity.moneyList));
            return;
        }
        if (msg.what == 2)
            ChargeAlipayFormByUserActivity.access$1000(activity);
    }
}
