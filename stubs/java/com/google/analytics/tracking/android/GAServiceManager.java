// Stand-in for the Analytics SDK v2's dispatcher (the SDK is not served by any registry).
// Nothing is queued, so there is nothing to dispatch; the calls are logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
    private static GAServiceManager instance;

    /** The one instance for the process. */
    public static GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }

    /** Dispatch period in seconds. */
    public void setDispatchPeriod(int seconds) {
        Log.i("Analytics", "dispatch period " + seconds);
    }

    /** Dispatches what is pending. */
    public void dispatch() {
        Log.i("Analytics", "dispatch");
    }
}
