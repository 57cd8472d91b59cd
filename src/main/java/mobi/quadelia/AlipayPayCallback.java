/*
 * PayListener for the Alipay charge form. Its alipay method takes an order number out of the
 * returned parameter string and passes it, with the parameters, to the activity to start payment.
 * The balance, pay and charge callbacks do nothing.
 */
package mobi.quadelia;

import java.net.URLEncoder;

import mobi.quadelia.account.PayListener;

/*
    实现支付回调接口的方法
 */

final class AlipayPayCallback
    implements PayListener
{
    AlipayPayCallback(ChargeAlipayFormByUserActivity activity)
    {
        this.activity = activity;
    }
    final ChargeAlipayFormByUserActivity activity;

    public final void alipay(String payChannel, String params, String orderId, String errorMsg)
    {
        if (errorMsg.equals(""))
        {
            int i = -1;
            // The order number is the text between "invoice=" and "&notify_url". For example,
            // "...invoice=123&notify_url=..." gives 123. If either marker is missing, -1 is kept,
            // and non-numeric text makes parseInt throw.
            if (params.indexOf("invoice=") != -1 && params.indexOf("&notify_url") != -1)
            {
                i = Integer.parseInt(params.substring(params.indexOf("invoice=") + "invoice=".length(), params.indexOf("&notify_url")));
            }

            ChargeAlipayFormByUserActivity.startMokreditPay(activity, params, i);
        } else
        {
            if (errorMsg.equals(""))
                ChargeAlipayFormByUserActivity.startAlipay(activity, (new StringBuilder(String.valueOf(params))).append("&sign=\"").append(URLEncoder.encode(orderId)).append("\"&").append(ChargeAlipayFormByUserActivity.getSignType()).toString());
        }
    }

    public final void balanceGot(boolean success, int balance) { }
    public final void payResult(boolean success, int accountId, String msg) { }
    public final void chargeResult(boolean success, int accountId, String msg) { }
}
