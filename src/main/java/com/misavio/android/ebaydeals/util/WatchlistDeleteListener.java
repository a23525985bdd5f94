/*
 * Holds the activity and item captured when the delete confirmation is built, and on Yes passes
 * that item to WatchlistActivity.removeItem.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;

import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.ui.WatchlistActivity;

final class WatchlistDeleteListener implements DialogInterface.OnClickListener {
	final WatchlistActivity activity;
	final DealItem item;

	WatchlistDeleteListener(final WatchlistActivity activity, final DealItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.removeItem(item);
	}
}
