/*
 * Turns the API number that DummyActivity posts into the matching J7GameCenter call, with the
 * dummy activity as the host screen. After that call returns, if no follow-up API is queued in
 * nextApi, it sets the activity's apiExecuted flag so that a later onResume reports completion and
 * closes the activity.
 */
package mobi.quadelia.sdk;

import android.os.Handler;
import android.os.Message;

final class ApiHandler extends Handler
{
    final DummyActivity activity;
    
    ApiHandler(DummyActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
        // Rebinds the center to this activity before every dispatch, so that callbacks such as
        // login(boolean, String) finish or re-dispatch the screen that is showing now.
        activity.gameCenter.setActivity(activity);
        switch (msg.what)
        {
        case 0: // login
            activity.gameCenter.doLogin(activity);
            break;
        
        case 2: // enterCenter
        case 3: // enterUserAccount
        case 4: // enterAccountCharge
            activity.gameCenter.doEnterCenter(activity, msg.what);
            break;
        
        case 8: // enterGameIntroduce
            activity.gameCenter.doEnterGameIntroduce(activity);
            break;
        
        case 5: // enterPay
            activity.gameCenter.doEnterPay(activity);
            break;
        
        case 6: // logout
            activity.gameCenter.doLogout(activity);
            break;
        
        case 1: // switchAccount
            activity.gameCenter.doSwitchAccount(activity);
            break;
        
        default:
            break;
        }
        
        if (!activity.gameCenter.hasNextApi())
        {
            activity.apiExecuted = true;
        }
        
        super.handleMessage(msg);
    }
}
