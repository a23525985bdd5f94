// Stand-in for the Analytics SDK v2's analytics singleton (the SDK is not served by any registry).
// It sends nothing: the trackers it hands out write each hit to android.util.Log.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** The one instance for the process. */
    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Debug flag. */
    public void setDebug(boolean debug) {
        Log.i("Analytics", "debug " + debug);
    }

    /** A tracker for the given tracking id. */
    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Makes the tracker the default one. */
    public void setDefaultTracker(Tracker tracker) {
        Log.i("Analytics", "default tracker " + tracker.trackingId);
    }

    /** Closes the tracker. */
    public void closeTracker(Tracker tracker) {
        Log.i("Analytics", "closed tracker " + tracker.trackingId);
    }
}
