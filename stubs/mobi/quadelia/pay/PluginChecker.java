/*
 * Stand-in for the Alipay secure-pay plugin wrapper (stubs/): Alipay cannot be had here, so the
 * plugin always counts as not installed and no Alipay payment starts.
 */
package mobi.quadelia.pay;

import android.app.Activity;

public class PluginChecker
{
    public PluginChecker(Activity activity)
    {
    }
    
    public boolean checkInstalled()
    {
        return false;
    }
}
