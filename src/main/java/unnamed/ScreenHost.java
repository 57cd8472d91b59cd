package unnamed;

import android.os.Handler;
import android.view.View;

/**
 * Gives screens access to resources, views, the UI thread, a handler and the screen size.
 */
public interface ScreenHost {

    int getResourceId(String name);
    
    View findViewById(int viewId);

    void runOnUiThread(Runnable runnable);
    
    Handler getHandler();
    
    int getScreenWidth();
    
    int getScreenHeight();
    
}
