/*
 * The location is read once, in the constructor, and the getters return those stored values. GPS
 * is tried first, and the network provider only when GPS has no fix.
 */
package com.melvevia.naaztelecom.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location (GPS, else network); 0,0 when none is known or allowed.
 */
public class GetLocation {
    private double latitude, longitude;

    public GetLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
