// Stand-in for the Analytics SDK v2's analytics singleton (the SDK is not served by any registry).
// It sends nothing: the trackers it hands out write each hit to android.util.Log.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class aj {
    private static aj instance;

    /** The one instance for the process. */
    public static aj a(Context context) {
        if (instance == null) {
            instance = new aj();
        }
        return instance;
    }

    /** Debug flag. */
    public void a(boolean debug) {
        Log.i("Analytics", "debug " + debug);
    }

    /** A tracker for the given tracking id. */
    public bf a(String trackingId) {
        return new bf(trackingId);
    }

    /** Makes the tracker the default one. */
    public void a(bf tracker) {
        Log.i("Analytics", "default tracker " + tracker.trackingId);
    }

    /** Closes the tracker. */
    public void b(bf tracker) {
        Log.i("Analytics", "closed tracker " + tracker.trackingId);
    }
}
