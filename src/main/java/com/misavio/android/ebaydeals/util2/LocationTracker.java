/*
 * Registers itself with the system LocationManager for network and GPS updates and forwards each
 * fix to a LocationCallback as a GeoPoint in microdegrees. intervalMs and networkEnabled are read
 * only when start() registers, so later changes take effect on the next start; mode is read on
 * each fix. In SINGLE mode it unregisters after a qualifying fix, while in REPEAT mode updates
 * continue until stop(). Exceptions while registering or handling a fix are reported through
 * onLocationFailed.
 */
package com.misavio.android.ebaydeals.util2;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.misavio.android.ebaydeals.util.ClassNameLogger;

import java.util.Iterator;

public final class LocationTracker implements LocationListener {
    private Context context;
    private LocationManager manager;
    private LocationCallback listener;
    private UpdateMode mode;
    private long intervalMs;
    private boolean networkEnabled;
    private boolean gpsEnabled;

    public LocationTracker(Context context, LocationCallback listener) {
        this.context = context;
        this.listener = listener;
        // Defaults: at least 5000 ms between updates, repeating updates, both providers allowed.
        this.intervalMs = 5000;
        this.mode = UpdateMode.REPEAT;
        this.networkEnabled = true;
        this.gpsEnabled = true;
    }

    public void start() {
        try {
            this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            Iterator<String> providers = this.manager.getAllProviders().iterator();
            ClassNameLogger.logClassName(this);
            while (providers.hasNext()) {
                String provider = providers.next();
                ClassNameLogger.logClassName(this);
                if ((provider.equals(LocationManager.NETWORK_PROVIDER) && this.networkEnabled) || provider.equals(LocationManager.GPS_PROVIDER)) {
                    // A minimum distance of 0 means updates are limited only by intervalMs.
                    this.manager.requestLocationUpdates(provider, this.intervalMs, 0.0f, this);
                }
            }
        } catch (Exception e) {
            this.listener.onLocationFailed();
        }
    }

    public void setMode(UpdateMode mode) {
        this.mode = mode;
    }

    public void stop() {
        if (this.manager != null) {
            this.manager.removeUpdates(this);
            // Clearing the manager makes a second stop() do nothing until start() runs again.
            this.manager = null;
        }
    }

    public void resetInterval() {
        // Only affects registrations made by a later start(); with 0 the provider may deliver
        // updates as often as it produces them.
        this.intervalMs = 0;
    }

    public void enableNetwork() {
        this.networkEnabled = true;
    }

    public void enableGps() {
        this.gpsEnabled = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        ClassNameLogger.logClassName(this);
        try {
            // Degrees become integer microdegrees, truncated toward zero: latitude 51.5074 gives
            // 51507400 and longitude -0.1278 gives -127800. An exception thrown by the callback
            // itself also ends in onLocationFailed.
            this.listener.onLocation(new GeoPoint((int) (1000000.0d * location.getLatitude()), (int) (1000000.0d * location.getLongitude())));
            // A SINGLE tracker stops on the first GPS fix, or on any fix when GPS is not enabled,
            // so a network fix alone does not end it while GPS is on.
            if (this.mode.equals(UpdateMode.SINGLE) && (location.getProvider().equals(LocationManager.GPS_PROVIDER) || !this.gpsEnabled)) {
                stop();
            }
        } catch (Exception e) {
            this.listener.onLocationFailed();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        ClassNameLogger.logClassName(this);
    }

    @Override
    public void onProviderEnabled(String provider) {
        ClassNameLogger.logClassName(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        ClassNameLogger.logClassName(this);
    }
}
