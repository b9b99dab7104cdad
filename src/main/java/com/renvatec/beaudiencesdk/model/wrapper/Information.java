package com.renvatec.beaudiencesdk.model.wrapper;

import java.util.List;

/**
 * One acquisition: where the device was, what it saw and its state.
 */
public class Information {

    private Geo geo;
    /**
     * Lists and objects left null are left out of the posted JSON by Gson.
     */
    private List<GimbalBeacon> gimbalBeacons;
    private List<Object> beacons;
    /**
     * Percent, or -1 when unknown; it is a primitive, so it is always sent.
     */
    private float batteryLevel;
    /**
     * Wall-clock ms, 0 when never set.
     */
    private long timestamp;
    private String ipAddressV4;
    private String ipAddressV6;
    private CustomEvent customEvent;

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setGimbalBeacons(List<GimbalBeacon> gimbalBeacons) {
        this.gimbalBeacons = gimbalBeacons;
    }

    public void setBeacons(List<Object> beacons) {
        this.beacons = beacons;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIpAddressV4(String ipAddressV4) {
        this.ipAddressV4 = ipAddressV4;
    }

    public void setIpAddressV6(String ipAddressV6) {
        this.ipAddressV6 = ipAddressV6;
    }

    public void setCustomEvent(CustomEvent customEvent) {
        this.customEvent = customEvent;
    }
}
