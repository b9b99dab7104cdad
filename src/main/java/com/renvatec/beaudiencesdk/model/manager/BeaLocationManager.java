package com.renvatec.beaudiencesdk.model.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.renvatec.beaudiencesdk.utils.Utils;

/**
 * Gives the device's last known location.
 */
public class BeaLocationManager {

    public interface OnLocationListener {
        void onLocation(Location location);
    }

    /**
     * Answers the newest last known location of the GPS and network providers; null without location
     * permission, with location off, or with none known.
     */
    public void getLocation(Context context, OnLocationListener listener) {
        Location newest = null;
        // Fine location only; a coarse-only permission also gives null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && Utils.isLocationEnabled(context)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the last known fixes are read; no new fix is requested, so the answer comes at
            // once.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = lm.getLastKnownLocation(provider);
                // The newer fix by time wins; on equal times the GPS fix is kept.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
            }
        }
        listener.onLocation(newest);
    }
}
