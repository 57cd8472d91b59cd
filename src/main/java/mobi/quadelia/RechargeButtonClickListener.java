/*
 * Tapping the recharge button row submits the charge through the Alipay form's submitCharge.
 */
package mobi.quadelia;

import android.view.View;

final class RechargeButtonClickListener
    implements android.view.View.OnClickListener
{

    final AmountListAdapter adapter;

    RechargeButtonClickListener(AmountListAdapter amountlistadapter)
    {
        adapter = amountlistadapter;
    }

    public final void onClick(View view)
    {
        ChargeAlipayFormByUserActivity.submitCharge(adapter.activity);
    }
}
