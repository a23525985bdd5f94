/*
 * Sends Google Analytics hits through a tracker kept in static fields, which ensureInitialized
 * builds on first use from resource values: the debug flag, the dispatch period and the tracking
 * ID. sendLoadEvent records a view named after the action. sendButtonEvent records an event with
 * category "uiAction", action "buttonPress", and the given label and value. shutdown flushes
 * pending hits, closes the tracker and clears the fields, so the next call starts over. Each
 * public method catches and ignores any Exception, so a broken analytics setup does not reach the
 * caller.
 */
package com.misavio.android.ebaydeals.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.misavio.android.ebaydeals.R;

public final class AnalyticsTracker {

	/**
	 * Labels that ItemActions passes to sendButtonEvent as the event label.
	 */
	public static final String BUTTON_BID = "BidButtonTouched";
	public static final String BUTTON_LOCATION = "LocationButtonTouched";
	public static final String BUTTON_SHARE = "ShareButtonTouched";

	private static Resources resources;
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	private static GAServiceManager serviceManager;

	public static void shutdown(Context context) {
		try {
			ensureInitialized(context);
			serviceManager.dispatch();
			analytics.closeTracker(tracker);
			// resources is left set, but ensureInitialized reloads it whenever it rebuilds.
			analytics = null;
			tracker = null;
			serviceManager = null;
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
			tracker.sendView(actionName);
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
			tracker.sendEvent("uiAction", "buttonPress", actionName, value);
		} catch (Exception e) {
		}

	}

	private static void ensureInitialized(Context context) {
		if (analytics == null || tracker == null || serviceManager == null) {
			resources = context.getResources();
			analytics = GoogleAnalytics.getInstance(context);
			analytics.setDebug(resources.getBoolean(R.bool.ga_debug));
			serviceManager = GAServiceManager.getInstance();
			serviceManager.setDispatchPeriod(resources.getInteger(R.integer.ga_dispatchPeriod));
			tracker = analytics.getTracker(resources.getString(R.string.ga_trackingId));
			analytics.setDefaultTracker(tracker);
		}
	}

}
