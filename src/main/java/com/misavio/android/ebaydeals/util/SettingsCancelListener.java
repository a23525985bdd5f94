/*
 * No answer to the country confirmation: passes null to SettingsActivity.setLocale, then closes
 * the dialog.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;

import com.misavio.android.ebaydeals.ui.SettingsActivity;

final class SettingsCancelListener implements DialogInterface.OnClickListener {

	final SettingsActivity activity;

	SettingsCancelListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.setLocale(null);
		dialog.dismiss();
	}
}
