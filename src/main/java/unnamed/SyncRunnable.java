/*
 * Wraps a task so it runs while holding the activity's lock, then notifies one thread waiting on
 * that lock, so a caller can block until the task is done.
 */
package unnamed;

import com.lorlazo.MainActivity;

public class SyncRunnable implements Runnable {

	final MainActivity activity;
	private final Runnable task;
	
    public SyncRunnable(MainActivity activity, Runnable originalRunnable) {
        this.activity = activity;
    	this.task = originalRunnable;
    }

    public void run() {
        synchronized (MainActivity.getLock(activity)) {
            task.run();
            // notify must be called while holding the lock, which the synchronized block
            // guarantees.
            MainActivity.getLock(activity).notify();
        }
    }
}
