/*
 * Closes the held Dialog on any click; showHighlightedDialog attaches it to its OK button.
 */
package com.misavio.android.ebaydeals.util;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
	final Dialog dialog;

	DialogDismissListener(final Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
	}
}
