/*
 * Yes answer to the GPS warning: opens the system location settings for a result, and request code
 * 6 comes back to that activity's onActivityResult.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;

final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
	final EbayDealsWrapperActivity activity;

	OpenLocationSettingsListener(final EbayDealsWrapperActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.startActivityForResult(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS),
				6);
	}
}
