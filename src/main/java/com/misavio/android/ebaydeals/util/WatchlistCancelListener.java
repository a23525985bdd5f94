/*
 * No answer to the delete confirmation: closes the dialog and leaves the watchlist unchanged.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;

final class WatchlistCancelListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
	}
}
