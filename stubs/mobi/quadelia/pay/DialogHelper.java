/*
 * Stand-in for the Alipay secure-pay plugin wrapper (stubs/): the progress dialog shown while the
 * plugin works.
 */
package mobi.quadelia.pay;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper
{
    public static ProgressDialog showProgress(Context context, String message)
    {
        return ProgressDialog.show(context, null, message, false, true);
    }
}
