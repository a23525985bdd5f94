package com.misavio.android.ebaydeals.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.analytics.tracking.android.aj;
import com.google.analytics.tracking.android.bf;
import com.google.analytics.tracking.android.q;
import com.misavio.android.ebaydeals.R;

public final class AnalyticsTracker {

	public static final String BUTTON_BID = "BidButtonTouched";
	public static final String BUTTON_LOCATION = "LocationButtonTouched";
	public static final String BUTTON_SHARE = "ShareButtonTouched";

	private static Resources resources;
	private static aj analytics;
	private static bf tracker;
	private static q easyTracker;

	/**
	 * Sets up first if needed, then clears all three references so the next event sets up again.
	 */
	public static void shutdown(Context context) {
		try {
			ensureInitialized(context);
			easyTracker.c();
			analytics.b(tracker);
			analytics = null;
			tracker = null;
			easyTracker = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Sends a "loadEvent" to GA to track when an action has been performed, eg.
	 * Home activity was loaded
	 * 
	 * @param actionName
	 */
	public static void sendLoadEvent(Context context, String actionName) {
		try {
			ensureInitialized(context);
			tracker.a(actionName);
		} catch (Exception e) {
		}

	}

	/**
	 * Sends a "buttonEvent" to GA to track when a button is pressed
	 * 
	 * @param actionName
	 * @param value
	 */
	public static void sendButtonEvent(Context context, String actionName, long value) {
		try {
			ensureInitialized(context);
			// Category "uiAction" and action "buttonPress", with the button name as the label.
			tracker.a("uiAction", "buttonPress", actionName, value);
		} catch (Exception e) {
		}

	}

	/**
	 * Sets up all three again if any one of them is null, reading debug flag, dispatch period and
	 * tracking id from resources.
	 */
	private static void ensureInitialized(Context context) {
		if (analytics == null || tracker == null || easyTracker == null) {
			resources = context.getResources();
			analytics = aj.a(context);
			analytics.a(resources.getBoolean(R.bool.ga_debug));
			easyTracker = q.a();
			easyTracker.a(resources.getInteger(R.integer.ga_dispatchPeriod));
			tracker = analytics.a(resources.getString(R.string.ga_trackingId));
			analytics.a(tracker);
		}
	}

}
