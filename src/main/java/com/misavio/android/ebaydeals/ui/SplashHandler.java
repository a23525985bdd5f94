/*
 * Handler that, on any message, moves from the splash activity to HomeActivity and then finishes
 * the splash activity.
 */
package com.misavio.android.ebaydeals.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {

	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Queued what-0 messages are dropped first.
		removeMessages(0);
		Intent intent = new Intent(activity, HomeActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
