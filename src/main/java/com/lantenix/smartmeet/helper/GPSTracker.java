/*
 * Reads the location once, in the constructor. getLocation checks for fine or coarse permission,
 * walks the three providers in order, keeps the fix with the newest timestamp and remembers the
 * first enabled non-passive provider. canGetLocation and the coordinates come from that single
 * reading and do not change later; with no fix, both coordinates are 0. A newer position needs a
 * new instance.
 */
package com.lantenix.smartmeet.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * The device's position for the "my location" buttons: the newest last known fix of the GPS,
 * network or passive provider. canGetLocation() is true only when location access is granted, a
 * provider is on and a fix is known. When no fix is known yet, one update is requested so that a
 * later GPSTracker finds it.
 */
public class GPSTracker {

    /**
     * Order matters for choosing which provider gets the single update request, and GPS is
     * preferred over network. Passive is read for its cached fix but never requested from, since
     * it only relays fixes that others asked for.
     */
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private Location location;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        // The application context is kept so a long-lived tracker does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getLocation();
    }

    private void getLocation() {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Either permission is enough to try; with neither, canGetLocation stays false and no
        // provider is touched.
        if (!fine && !coarse) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        String enabledProvider = null;
        for (String provider : PROVIDERS) {
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                if (enabledProvider == null && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    enabledProvider = provider;
                }
                Location last = manager.getLastKnownLocation(provider);
                // Compares fix times in epoch milliseconds, so a stale GPS fix loses to a newer
                // network one; on equal times the earlier provider in PROVIDERS is kept.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // Provider missing, or only coarse access for the GPS provider.
            }
        }
        canGetLocation = location != null;
        // A single update is requested only when nothing is cached, and the current reading still
        // reports canGetLocation false.
        if (location == null && enabledProvider != null) {
            requestOneUpdate(manager, enabledProvider);
        }
    }

    @SuppressWarnings("deprecation")
    private static void requestOneUpdate(LocationManager manager, String provider) {
        try {
            // The listener ignores every callback, so the new fix is never stored in this
            // instance. Any failure of the request is swallowed, leaving the tracker as it was.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (Exception ignored) {
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Returns 0 when no fix was found, which is also a valid coordinate; canGetLocation tells the
     * two cases apart.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0d;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0d;
    }
}
