package com.renvatec.beaudiencesdk.model.wrapper;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The device that sends a request.
 */
public class Device {

    private String manufacturer;
    private String model;
    private String osVersion;
    private String country;

    public static Device build(Context context) {
        Device device = new Device();
        device.manufacturer = Build.MANUFACTURER;
        device.model = Build.MODEL;
        device.osVersion = Build.VERSION.RELEASE;
        // The default locale's region, which can differ from where the device is.
        device.country = Locale.getDefault().getCountry();
        return device;
    }
}
