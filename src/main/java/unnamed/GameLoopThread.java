/*
 * Runs a polling loop for its PlayerManager: while owner.running is true it calls updateLoadState
 * and sleeps 100 ms, then sleeps in 300 ms steps for as long as owner.ready is set. Interrupts are
 * printed and the loop continues.
 */
package unnamed;

class GameLoopThread extends Thread {
    final PlayerManager owner;

    GameLoopThread(PlayerManager playerManager) {
        this.owner = playerManager;
    }

    @Override // java.lang.Runnable
    public void run() {
        while (this.owner.running) {
            this.owner.updateLoadState();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Idle while the owner reports ready
            while (this.owner.ready) {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
