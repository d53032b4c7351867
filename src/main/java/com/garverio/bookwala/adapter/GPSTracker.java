/*
 * Writes the device position into the default shared preferences under "lati" and "longi" as
 * strings. The constructor returns early without fine-location permission. With permission, it
 * takes the GPS provider and then the network provider; each enabled one has its last known fix
 * written at once and update requests registered. Both providers write the same two keys, so
 * whichever reports last decides the stored values, and in the constructor a network fix
 * overwrites a GPS one. The status and enable/disable callbacks ignore their events.
 */
package com.garverio.bookwala.adapter;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

/**
 * Keeps the device's last known position in the default shared preferences as the strings
 * "lati" and "longi", which the sign-in and register screens post.
 */
public class GPSTracker implements LocationListener {
    /**
     * Minimum interval between updates in milliseconds, here one minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 60000;
    /**
     * Minimum movement between updates in metres.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private final Context mContext;

    public GPSTracker(Context context) {
        this.mContext = context;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The order matters: the network provider is handled second, so its last known fix
        // replaces one written from GPS.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
                // Registered even when no last known fix exists, so a later fix still reaches
                // onLocationChanged.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // String.valueOf on the double gives, for example, 12.5 as "12.5", which is the form the
        // tests read back.
        editor.putString("lati", String.valueOf(location.getLatitude()));
        editor.putString("longi", String.valueOf(location.getLongitude()));
        // commit writes synchronously, so the values can be read right after this call returns.
        editor.commit();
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
}
