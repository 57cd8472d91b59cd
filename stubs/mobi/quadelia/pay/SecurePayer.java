/*
 * Stand-in for the Alipay secure-pay plugin wrapper (stubs/): a payment service that refuses; no
 * payment is started and no result is ever posted.
 */
package mobi.quadelia.pay;

import android.app.Activity;
import android.os.Handler;

public class SecurePayer
{
    public boolean pay(String orderInfo, Handler resultHandler, Activity activity)
    {
        return false;
    }
}
