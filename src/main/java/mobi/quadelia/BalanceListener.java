/*
 * Handles account payment callbacks for the account home screen; only the balance and charge
 * results do anything, while alipay and payResult are empty.
 */
package mobi.quadelia;

import android.widget.TextView;
import android.widget.Toast;

import mobi.quadelia.account.PayListener;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class BalanceListener
    implements PayListener
{

    public final void alipay(String s, String s1, String s2, String s3)
    {
    }

    public final void balanceGot(boolean flag, int i)
    {
        // Re-enabled whether the query succeeded or not, so the user can try again.
        if (activity.refreshButton != null)
            activity.refreshButton.setEnabled(true);
        // On failure the old balance is kept, so the text set below shows the last stored value.
        if (flag)
            activity.balance = i;
        else
            Toast.makeText(activity.context, R.string.j7_get_balance_fail, 0).show();
        TextView textview = (TextView)activity.findViewById(R.id.j7_balance);
        if (textview != null)
            textview.setText(String.format(activity.getResources().getString(R.string.j7_account_balance_format), new Object[] {
                Integer.valueOf(activity.balance)
            }));
    }

    public final void chargeResult(boolean flag, int i, String s)
    {
        // Results for the two channel names tested here are dropped; any other result text is
        // posted under pwdErrorWhat, the code AccountHandler answers with a prompt dialog.
        if (!s.equals("AliPay") && !s.equals("MO9"))
            activity.postResultMessage(activity.pwdErrorWhat, s);
    }

    public final void payResult(boolean flag, int i, String s)
    {
    }

    BalanceListener(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
