/*
 * Closes the locale chooser; each choice was applied when it was clicked.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;

final class OkDismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
