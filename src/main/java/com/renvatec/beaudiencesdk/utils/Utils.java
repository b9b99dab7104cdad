package com.renvatec.beaudiencesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device checks and readings shared by the SDK.
 */
public class Utils {

    public static boolean isAndroidVersionSupported(int amvs) {
        return Build.VERSION.SDK_INT >= amvs;
    }

    /**
     * @return true when the user denied the opt-in dialog; never asked is not opted out
     */
    public static boolean isOptedOut(Context context) {
        // The key defaults to true, so a missing answer counts as agreed.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("beaudience_optin_agreed", true);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being enabled counts as on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return the battery level in percent from the sticky battery broadcast, -1 when unknown
     */
    public static float getBatteryLevel(Context context) {
        // A null receiver reads the sticky intent without registering anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 of scale 50 gives 90.0; a missing or non-positive scale gives -1.
        return level < 0 || scale <= 0 ? -1 : level * 100f / scale;
    }

    public static String getIPAddressV4() {
        // 4 bytes match IPv4 addresses, 16 bytes IPv6 ones.
        return getIPAddress(4);
    }

    public static String getIPAddressV6() {
        return getIPAddress(16);
    }

    /** @return the first non-loopback address of that many bytes, or null */
    private static String getIPAddress(int length) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The first match wins, in the interface order the system gives.
                    if (!address.isLoopbackAddress() && address.getAddress().length == length) return address.getHostAddress();
                }
            }
        } catch (Throwable e) {
            BeaLog.log("Unable to read the IP addresses: " + e);
        }
        return null;
    }
}
