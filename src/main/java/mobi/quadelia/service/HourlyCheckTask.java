package mobi.quadelia.service;

import java.util.TimerTask;

/**
 * Hourly upkeep: reconnect, refresh custom fee data, fire overdue jobs and arm the reconnect
 * timer.
 */
final class HourlyCheckTask extends TimerTask {

    final PushNotificationService service;

    HourlyCheckTask(PushNotificationService service) {
        this.service = service;
    }

    /**
     * 定时刷新全部任务的计数器，核对有无计数器超时，如已超时，则重启任务
     */
    @Override
    public final void run() {
        try {
            // The first run only sets started; reconnect and fetch begin from the second run.
            if (service.started) {
                service.registered = false;
                PushNotificationService.reconnect(service);
                service.fetchSmsFeeCustom();
            }
            service.started = true;

            // A job fires once its counter plus one hour exceeds its limit; a limit of 0 disables
            // it. Example: limit 10800000, counter 10800000, then 14400000 > 10800000 fires. The
            // counter resets to 0 and becomes 3600000 below.
            if (service.downloadCounter + 3600000L > service.pushCounter && service.pushCounter != 0L) {
                service.downloadCounter = 0L;
                service.handler.obtainMessage(2).sendToTarget();
            }
            if (service.smsCounter + 3600000L > service.retryCounter && service.retryCounter != 0L) {
                service.smsCounter = 0L;
                service.handler.obtainMessage(1).sendToTarget();
            }
            if (service.sessionCounter + 3600000L > service.loginCounter && service.loginCounter != 0L) {
                service.sessionCounter = 0L;
                service.handler.obtainMessage(3).sendToTarget();
            }
            if (service.tickCounter + 3600000L > service.updateCounter && service.updateCounter != 0L) {
                service.tickCounter = 0L;
                service.handler.obtainMessage(4).sendToTarget();
            }
            if (service.resumeCounter + 3600000L > service.periodIndex && service.periodIndex != 0L) {
                service.resumeCounter = 0L;
                service.handler.obtainMessage(5).sendToTarget();
            }
            if (service.totalCounter + 3600000L > service.errorCounter && service.errorCounter != 0L) {
                service.totalCounter = 0L;
                service.handler.obtainMessage(6).sendToTarget();
            }
            if (service.idleCounter + 3600000L > service.activityCounter && service.activityCounter != 0L) {
                service.idleCounter = 0L;
                service.handler.obtainMessage(8).sendToTarget();
            }
            service.downloadCounter += 3600000L;
            service.smsCounter += 3600000L;
            service.sessionCounter += 3600000L;
            service.tickCounter += 3600000L;
            service.resumeCounter += 3600000L;
            service.totalCounter += 3600000L;
            service.idleCounter += 3600000L;

            // Runs on its own thread so the 30 s wait does not hold the timer thread.
            new Thread(new DelayedTimerStarter(this)).start();
        } catch (Exception e) {
        }
    }

}
