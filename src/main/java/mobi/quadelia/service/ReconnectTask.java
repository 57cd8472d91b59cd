package mobi.quadelia.service;

import java.util.TimerTask;

/**
 * 每次运行最多重连3次，注册成功或累计重连9次后停止定时器
 * 
 */
final class ReconnectTask extends TimerTask {

    final PushNotificationService service;

    ReconnectTask(PushNotificationService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // lastPushId counts attempts: at most 3 per run, 9 in all, which is three runs 5 min
        // apart. This task lowers it only on registration.
        if (service.lastPushId < 9) {
            for (int i = 0; i < 3; i++) {
                // Checked before each attempt, so success stops further reconnects and cancels the
                // timer.
                if (service.registered) {
                    service.lastPushId = 0;
                    service.sleepTimer.cancel();
                    break;
                }
                PushNotificationService.reconnect(service);
                service.lastPushId++;
            }
        }
        if (service.lastPushId >= 9) {
            service.sleepTimer.cancel();
        }
    }
}
