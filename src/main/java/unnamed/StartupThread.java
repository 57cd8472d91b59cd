/*
 * Background thread that waits until the splash view has a width, then creates the midlet,
 * initializes it, registers it with the activity and starts it, printing any exception from start.
 */
package unnamed;

import com.lorlazo.MainActivity;

public class StartupThread extends Thread {

	final MainActivity activity;
	
	public StartupThread(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		// Width stays 0 until the splash view has been laid out, so this checks every 500 ms.
		while (MainActivity.getSplashView(activity).getWidth() == 0)
			try {
				sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		BaseMidlet midlet = MainActivity.createMidlet(activity);
		midlet.init();
		MainActivity.setMidlet(activity, midlet);
		if (midlet != null) {
			try {
				midlet.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
