/*
 * Handles the decline button of the rating dialog. It commits pref_dontshowagain, which
 * AppRater.promptIfDue checks before anything else, and then cancels the dialog.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AppRaterNoThanksListener implements DialogInterface.OnClickListener {
	final SharedPreferences.Editor editor;

	AppRaterNoThanksListener(final SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		editor.putBoolean("pref_dontshowagain", true);
		editor.commit();
		dialog.cancel();
	}
}
