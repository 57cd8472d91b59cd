package mobi.quadelia.sdk;

import android.util.Log;

import com.garvotor.sdk.protocols.IDispatcherCallback;

final class LoginCallback implements IDispatcherCallback
{
    final J7GameCenter center;
    
    LoginCallback(J7GameCenter center)
    {
        this.center = center;
    }
    
    @Override
    public final void onFinished(String data)
    {
        Log.d("SdkUserBaseActivity", "mLoginCallback, data received: " + (data != null));
        String code = J7GameCenter.parseAuthCode(data);
        // A missing code or a failed parse is a failed login for the game's listener. loginFlow
        // starts without waiting for send360Code.
        if (code != null)
        {
            this.center.send360Code(code);
            this.center.loginFlow();
        }
        else if (this.center.loginListener != null)
        {
            this.center.loginListener.finishLoginProcess(J7ErrorCode.ERROR_LOGIN_FAIL, 0, null, null);
        }
    }
}
