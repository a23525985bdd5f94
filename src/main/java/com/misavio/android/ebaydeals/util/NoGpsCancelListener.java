/*
 * The No answer to the GPS warning, which only closes the dialog.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;

final class NoGpsCancelListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
