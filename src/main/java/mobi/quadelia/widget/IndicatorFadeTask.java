/*
 * Background counter that starts the indicator's fade-out after fadeDelay steps of a
 * one-millisecond sleep. resetCounter restarts the count, which postpones the fade.
 */
package mobi.quadelia.widget;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

/**
 * Fades out the indicator after a delay.
 * 
 */
final class IndicatorFadeTask extends AsyncTask {
	private int elapsed = 0;
	final CircleFlowIndicator indicator;
	boolean running = true;

	private IndicatorFadeTask(CircleFlowIndicator indicator) {
		super();
		this.indicator = indicator;
	}

	IndicatorFadeTask(CircleFlowIndicator indicator, byte b) {
		this(indicator);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.countUp();
	}

	/**
	 * elapsed is incremented before the equality check, so the loop ends on its own only when
	 * fadeDelay is at least 1. Clearing running from outside also ends it, and the fade still
	 * follows unless the task is cancelled. The increment and the reset both hold the task's lock.
	 */
	private Void countUp() {
		while (this.running) {
			try {
				Thread.sleep(1L);
				synchronized (this) {
					elapsed++;
					if (elapsed == indicator.fadeDelay) {
						this.running = false;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public final synchronized void resetCounter() {
		elapsed = 0;
	}

	@Override
	protected final void onPostExecute(Object result) {
		indicator.fadeOut = AnimationUtils.loadAnimation(indicator.getContext(),
				android.R.anim.fade_out);
		indicator.fadeOut.setAnimationListener(indicator.animationListener);
		indicator.startAnimation(indicator.fadeOut);
	}
}
