/*
 * Closes the rating dialog without touching stored preferences, so a later launch can prompt
 * again.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;

final class AppRaterLaterListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
