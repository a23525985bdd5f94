/*
 * Receives either a fix as a GeoPoint or a failure signal from LocationTracker.
 */
package com.misavio.android.ebaydeals.util2;

import com.google.android.maps.GeoPoint;

public interface LocationCallback {
    void onLocation(GeoPoint geoPoint);

    void onLocationFailed();
}
