package mobi.quadelia.service;

import java.util.Timer;

/**
 * After a delay, starts the reconnect timer if the hourly reconnect has not registered.
 */
final class DelayedTimerStarter implements Runnable {
    final HourlyCheckTask parent;

    DelayedTimerStarter(HourlyCheckTask result) {
        parent = result;
    }

    @Override
    public final void run() {
        try {
            // Gives the reconnect from HourlyCheckTask 30 s to set registered. An interrupt ends
            // the wait early.
            Thread.sleep(30000);
        } catch (InterruptedException ignore) {
        }
        if (!parent.service.registered) {
            // Daemon timer; first run at once, then every 5 min. Any earlier timer is cancelled
            // before the field is overwritten.
            if (parent.service.sleepTimer != null) {
                parent.service.sleepTimer.cancel();
            }
            parent.service.sleepTimer = new Timer(true);
            parent.service.sleepTask = new ReconnectTask(parent.service);
            parent.service.sleepTimer.schedule(parent.service.sleepTask, 0, 300000);
        }
    }
}
