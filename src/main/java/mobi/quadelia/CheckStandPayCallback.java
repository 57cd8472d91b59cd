/*
 * PayListener for the check stand. Balance and pay results update lastStatus, show a toast and
 * forward a status code with text through sendUiMessage. The alipay callback does nothing.
 */
package mobi.quadelia;

import android.widget.Toast;

import mobi.quadelia.account.PayListener;

final class CheckStandPayCallback
    implements PayListener
{

    final CheckStandActivity activity;

    CheckStandPayCallback(CheckStandActivity checkstandactivity)
    {
        activity = checkstandactivity;
    }

    public final void alipay(String s, String s1, String s2, String s3)
    {
    }

    public final void balanceGot(boolean flag, int i)
    {
        // Each balance reply closes the loading dialog and re-enables the pay and refresh buttons,
        // whether it succeeded or not.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
            activity.loadingDialog.dismiss();
        activity.payButton.setEnabled(true);
        activity.refreshButton.setEnabled(true);
        // On failure the previous lastStatus is kept and sent again, so the UI still refreshes.
        if (flag)
            activity.lastStatus = i;
        else
            Toast.makeText(activity.context, R.string.j7_get_balance_fail, 0).show();
        CheckStandActivity.updateBalanceState(activity, activity.lastStatus, activity.productPrice);
        CheckStandActivity.sendUiMessage(activity, activity.statusCancelled, new StringBuilder(String.valueOf(activity.lastStatus)).toString());
    }

    public final void chargeResult(boolean flag, int i, String s)
    {
        if (s.equals("") || s.equals(""))
            return;
        // Text that passes the check above is sent as a statusFailed message; flag and i are not
        // used.
        CheckStandActivity.sendUiMessage(activity, activity.statusFailed, s);
    }

    public final void payResult(boolean flag, int i, String s)
    {
        if (flag)
        {
            activity.lastStatus = i;
            // cancelled receives flag, which is true in this branch.
            activity.cancelled = flag;
            Toast.makeText(activity.context, R.string.j7_pay_success, 0).show();
            CheckStandActivity.sendUiMessage(activity, activity.statusPending, new StringBuilder(String.valueOf(activity.lastStatus)).toString());
            return;
        } else
        {
            Toast.makeText(activity.context, R.string.j7_pay_fail, 0).show();
            CheckStandActivity.sendUiMessage(activity, activity.statusProcessing, s);
            return;
        }
    }
}
