/*
 * Hosts each game-center API in a transparent activity with no content. On creation it posts the
 * center's current API to ApiHandler, which opens the platform screen or starts login on top of
 * it. When the user comes back after a call with no follow-up, onResume reports completion to
 * AppUtils and to the center's background step, then closes the activity. The apiExecuted flag is
 * saved and restored with the instance state, so this handoff still works if the activity is
 * recreated.
 */
package mobi.quadelia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import mobi.quadelia.util.AppUtils;

public class DummyActivity extends Activity
{
    public static final int PROGRESS_ID = 1;
    
    J7GameCenter gameCenter;
    /**
     * ApiHandler sets this once the dispatched API has nothing parked after it, and onResume
     * consumes it.
     */
    boolean apiExecuted = false;
    
    private Handler handler = new ApiHandler(this);
    
    /**
     * Runs from onCreate, and again from J7GameCenter after a login, a failed login or a logout
     * picks the next API. A current API of -1 just closes the activity.
     */
    public void doingApiCall()
    {
        // -1 means no API is pending
        if (gameCenter.getCurrentApi() != -1)
            handler.sendMessage(handler.obtainMessage(gameCenter.getCurrentApi()));
        else
            finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.initActivity(this);
        
        View view = new View(this);
        view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        setContentView(view);
        
        gameCenter = J7GameCenter.getInstance();
        
        if (savedInstanceState != null) {
            apiExecuted = savedInstanceState.getBoolean("apiExecuted", false);
        }
        doingApiCall();
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == PROGRESS_ID) {
            return ProgressDialog.show(this, "请稍候", "正在登录...");
        }
        else {
            return super.onCreateDialog(id);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        removeDialog(PROGRESS_ID);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        View view = new View(this);
        view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        setContentView(view);
        
        if (apiExecuted) {
            // The flag is reset before reporting, so a later resume does not report the same call
            // again. The background step clears inProcess, which lets the next API start.
            apiExecuted = false;
            String tag = "api:" + gameCenter.getCurrentApi();
            
            AppUtils.onApiFinished();
            gameCenter.background(this);
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here. It only dismisses the progress dialog and does not close the
        // activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            removeDialog(PROGRESS_ID);
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("apiExecuted", apiExecuted);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        apiExecuted = savedInstanceState.getBoolean("apiExecuted");
        super.onRestoreInstanceState(savedInstanceState);
    }
}
