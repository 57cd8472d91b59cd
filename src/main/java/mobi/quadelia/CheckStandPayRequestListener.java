/*
 * Starts a check-stand payment for the given request string. The activity is marked in flight
 * before the pay service starts, then the in-progress text is set, the pay button removed and a
 * short toast shown.
 */
package mobi.quadelia;

import android.widget.Toast;

import mobi.quadelia.widget.PayRequestListener;

final class CheckStandPayRequestListener
    implements PayRequestListener
{

    final CheckStandActivity activity;

    CheckStandPayRequestListener(CheckStandActivity checkstandactivity)
    {
        activity = checkstandactivity;
    }

    public final void onPayRequest(String s)
    {
        CheckStandActivity.markPayInFlight(activity);
        CheckStandActivity.startPayService(activity, s);
        activity.payGoingText.setText(activity.getResources().getString(R.string.j7_pay_go));
        activity.payButton.setVisibility(8);
        Toast.makeText(activity.context, R.string.j7_pay_request_processing, 0).show();
    }
}
