package com.renvatec.beaudiencesdk.utils;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under one tag.
 */
public class BeaLog {

    public static void log(String message) {
        // Debug level under the one tag, so the SDK's messages can be filtered together.
        Log.d("BeAudience", message);
    }
}
