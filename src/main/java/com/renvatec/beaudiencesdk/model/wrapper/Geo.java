package com.renvatec.beaudiencesdk.model.wrapper;

import android.location.Location;

/**
 * A location's coordinates and accuracy.
 */
public class Geo {

    private double latitude;
    private double longitude;
    private float accuracy;

    public static Geo build(Location location) {
        Geo geo = new Geo();
        geo.latitude = location.getLatitude();
        geo.longitude = location.getLongitude();
        // Accuracy in metres; 0.0 when the fix has none.
        geo.accuracy = location.getAccuracy();
        return geo;
    }
}
