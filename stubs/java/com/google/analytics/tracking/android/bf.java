// Stand-in for the Analytics SDK v2's tracker (the SDK is not served by any registry).
// Each hit is written to android.util.Log instead of being sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class bf {
    final String trackingId;

    bf(String trackingId) {
        this.trackingId = trackingId;
    }

    /** A screen view hit. */
    public void a(String screen) {
        Log.i("Analytics", trackingId + " view: " + screen);
    }

    /** An event hit. */
    public void a(String category, String action, String label, long value) {
        Log.i("Analytics", trackingId + " event: " + category + "/" + action + "/" + label + "/" + value);
    }
}
