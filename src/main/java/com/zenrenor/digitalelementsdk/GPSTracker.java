package com.zenrenor.digitalelementsdk;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * The device's last known location, read once when the tracker is made. It never asks for
 * permission: without it, or without a fix, canGetLocation() is false.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context, Activity activity) {
        // A SecurityException ends the loop, and any newer fix found before it is kept.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, so a disabled GPS or network provider contributes
            // no fix.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // This keeps the newest fix across all providers by its timestamp. When two fixes
                // have equal times, the first one seen wins.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // no location permission: no location
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Without a fix this returns 0, which is a real coordinate, so check canGetLocation() first.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * The device's address on the Wi-Fi network, e.g. "192.168.1.20"; "0.0.0.0" when not on Wi-Fi.
     */
    public static String getWiFiIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }
}
