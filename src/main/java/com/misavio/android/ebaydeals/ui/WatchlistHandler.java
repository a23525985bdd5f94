package com.misavio.android.ebaydeals.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Receives ticks from PeriodicTickThread and refreshes the watchlist adapter.
 */
final class WatchlistHandler extends Handler {

	final WatchlistActivity activity;

	WatchlistHandler(WatchlistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Refresh on each tick unless the list is being scrolled
		if (msg.what == 1) {
			if (!activity.scrolling) {
				activity.adapter.refresh();
			}
		}
	}
}
