/*
 * Yes answer to the country confirmation: hands the chosen country to SettingsActivity.setLocale,
 * and the AlertDialog closes itself after the click.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;

import com.misavio.android.ebaydeals.ui.SettingsActivity;

final class SettingsConfirmListener implements DialogInterface.OnClickListener {
	final String country;
	final SettingsActivity activity;

	SettingsConfirmListener(final SettingsActivity activity, final String country) {
		this.activity = activity;
		this.country = country;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.setLocale(country);
	}
}
