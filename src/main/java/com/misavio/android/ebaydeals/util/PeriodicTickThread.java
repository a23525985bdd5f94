/*
 * Sends what=1 messages to the handler every 1000 ms until stopTicking clears running. The flag is
 * checked after each sleep, so one more tick may arrive. Thread.start allows only one startTicking
 * call.
 */
package com.misavio.android.ebaydeals.util;

import android.os.Handler;

public final class PeriodicTickThread extends Thread {

	private Handler handler;
	private int intervalMillis;
	private boolean running;

	public PeriodicTickThread(final Handler handler) {
		this.handler = handler;
		this.intervalMillis = 1000;
	}

	public final void startTicking() {
		running = true;
		start();
	}

	public final void stopTicking() {
		running = false;
	}

	@Override
	public final void run() {
		while (running) {
			try {
				Thread.sleep(intervalMillis);

				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			} catch (final Exception e) {
				ClassNameLogger.logClassTag(this);
			}
		}
	}
}
