/*
 * Services a screen needs from its host: resource ids, view lookup and inflation, running code on
 * the UI thread, a Handler and the screen size.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

public interface ScreenHost {

    int getResourceId(String name);
    
    <T extends View> T findViewById(int viewId);

    View inflateView(int layoutId);

    void runAndWait(Runnable runnable);

    void runOnUiThread(Runnable runnable);
    
    Handler getHandler();
    
    int getScreenWidth();
    
    int getScreenHeight();
    
}
