package mobi.quadelia.service;

import java.util.TimerTask;

final class MinuteTickTask extends TimerTask {

    final PushNotificationService service;

    MinuteTickTask(PushNotificationService service) {
        this.service = service;
    }

    /**
     * pushRound grows by 60000 per run. Each threshold fires once, and only if it is a multiple of
     * 60000. The check comes before the increment, so a threshold of 0 fires on the first run.
     */
    @Override
    public final void run() {
        if (service.pushRound == service.shortIntervalMs) {
            service.handler.obtainMessage(3).sendToTarget();
        }
        if (service.pushRound == service.mediumIntervalMs) {
            service.handler.obtainMessage(7).sendToTarget();
        }
        if (service.pushRound == service.longIntervalMs) {
            service.handler.obtainMessage(5).sendToTarget();
        }
        // At the hour threshold the account stops and sleeping is set; the same run cancels this
        // timer.
        if (service.pushRound == service.hourIntervalMs) {
            service.account.stop();
            service.sleeping = true;
        }
        if (service.sleeping) {
            service.updateTimer.cancel();
        }
        service.pushRound += 60000L;
    }
}
