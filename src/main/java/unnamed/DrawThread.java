package unnamed;

/**
 * Paints the canvas every 100 ms while the account link is open (MainCanvas.startDrawThread),
 * until drawActive is cleared or the canvas drops this thread (stopDrawThread).
 */
class DrawThread extends Thread {
    final MainCanvas canvas;

    DrawThread(MainCanvas canvas, byte[] data) {
        this.canvas = canvas;
    }

    @Override
    public void run() {
        while (this.canvas.drawActive && this.canvas.animThread == this) {
            this.canvas.updateFrame();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
