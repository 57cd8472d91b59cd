/*
 * Forwards each message posted to an Android Handler on to the activity's midlet, and only logs
 * the message when no midlet has been created yet.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lorlazo.MainActivity;

public class ActivityMessageHandler implements Handler.Callback {

	final MainActivity activity;
	
	public ActivityMessageHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message m) {
		Tools.debugLog("main activity ---- will call back  ");
		if (MainActivity.getMidlet(activity) != null) {
			MainActivity.getMidlet(activity).handleMessage(m);
		} else {
			Tools.debugLog("midlet is null , " + m);
		}
		// Returning false means the Handler still runs its own handleMessage after this callback.
		return false;
	}
}
