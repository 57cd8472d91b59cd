/*
 * Updates the Alipay charge form's amount list: message 1 shows listView2, calls bindItemClick and
 * sets a new AmountListAdapter over the activity's data, and message 2 only redraws the rows
 * already shown.
 */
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
            activity.listView2.setVisibility(View.VISIBLE);
            activity.bindItemClick();
            // A new adapter is built on every message 1, so the rows are rebuilt from the current
            // data list.
            activity.listView2.setAdapter(new AmountListAdapter(activity, activity.context, activity.data));
            return;
        }
        if (msg.what == 2)
            activity.listView2.invalidateViews();
    }
}
