/*
 * Handles the accept button of the rating dialog. It stores pref_dontshowagain so promptIfDue
 * stops prompting, then opens the store URL built by AppRater with an ACTION_VIEW intent.
 */
package com.misavio.android.ebaydeals.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class AppRaterOkListener implements DialogInterface.OnClickListener {
	final SharedPreferences.Editor editor;
	final String dealUrl;
	final Context context;

	AppRaterOkListener(final SharedPreferences.Editor editor, final String url, final Context context) {
		this.editor = editor;
		this.dealUrl = url;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The flag is committed before startActivity, so it is kept even if no app can open the
		// URI.
		editor.putBoolean("pref_dontshowagain", true);
		editor.commit();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dealUrl));
		context.startActivity(intent);
		dialog.dismiss();
	}
}
