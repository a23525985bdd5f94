// Stand-in for the Analytics SDK v2's tracker (the SDK is not served by any registry).
// Each hit is written to android.util.Log instead of being sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** A screen view hit. */
    public void sendView(String screen) {
        Log.i("Analytics", trackingId + " view: " + screen);
    }

    /** An event hit. */
    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Analytics", trackingId + " event: " + category + "/" + action + "/" + label + "/" + value);
    }
}
