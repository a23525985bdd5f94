/*
 * Acts on a DealItem from an activity: it formats the price, opens the listing, opens
 * LocationActivity with the map, or shares the item through a chooser. Each action first returns
 * on a null item, then sends a button event to AnalyticsTracker, then starts the activity.
 */
package com.misavio.android.ebaydeals.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.ui.LocationActivity;

import java.text.NumberFormat;

public final class ItemActions {

	public static String formatPrice(final double price) {
		final StringBuffer sb = new StringBuffer();
		final double trunc = price % 1.0;
		// price % 1.0 is 0.0 only for whole values: 25.0 gives 0.0, so the result is the symbol
		// followed by "25". 25.5 gives 0.5 and takes the else branch.
		if (trunc == 0.0) {
			sb.append(EbayDealsApplication.currencySymbol).append((int) price);
		} else {
			// Non-whole prices use the locale's currency format; for example, 25.5 under Locale.UK
			// gives "£25.50".
			sb.append(NumberFormat.getCurrencyInstance(EbayDealsApplication.locale).format(price));
		}

		return sb.toString();
	}

	public static void openEbayPage(final EbayDealsWrapperActivity activity, final DealItem item) {
		if (item == null || item.url == null) {
			return;
		}

		final PackageManager packageManager = activity.getPackageManager();
		try {
			// try to see if ebay app is installed
			packageManager.getPackageInfo("com.ebay.mobile", PackageManager.GET_ACTIVITIES);
		} catch (final PackageManager.NameNotFoundException e) {
		}

		// openEbayPage also returns on a null url. The event is sent before the launch, so it is
		// recorded even if startActivity throws.
		AnalyticsTracker.sendButtonEvent(activity, AnalyticsTracker.BUTTON_BID, 0);

		final Uri uri = Uri.parse(item.url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	public static void openLocation(final EbayDealsWrapperActivity activity, final DealItem item) {
		if (item == null) {
			return;
		}

		AnalyticsTracker.sendButtonEvent(activity, AnalyticsTracker.BUTTON_LOCATION, 0);

		final Intent detailsIntent = new Intent(activity, LocationActivity.class);
		// The map link goes under the extra key "url"; item.map itself is not null-checked.
		detailsIntent.putExtra("url", item.map);
		activity.startActivity(detailsIntent);
	}

	public static void share(final EbayDealsWrapperActivity activity, final DealItem item) {
		if (item == null) {
			return;
		}

		AnalyticsTracker.sendButtonEvent(activity, AnalyticsTracker.BUTTON_SHARE, 0);

		final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, item.title);
		// Prefers the short link from JsonParser; it is null when the URL has no digits between
		// "/" and "?", and then the full URL is shared.
		if(item.shortLink != null) {
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, item.shortLink);
		} else {
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, item.url);
		}
		activity.startActivity(Intent.createChooser(sharingIntent, EbayDealsApplication.resources.getString(R.string.dialog_share)));
	}
}
