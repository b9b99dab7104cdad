package com.renvatec.beaudiencesdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the app opens of an opted-out advertising ID.
 */
public class BeAnalytics {

    /**
     * Counts this app open; every 10th open posts ping with the advertising ID and the count.
     */
    public void pingCoverageAfterXAppOpenFromOptout(Context context, String gaid) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One counter per advertising ID, so a new ID starts counting again from zero.
        String key = "beaudience_optout_app_opens_" + gaid;
        int appOpens = preferences.getInt(key, 0) + 1;
        preferences.edit().putInt(key, appOpens).apply();

        // Opens 10, 20, 30 and so on post; apply() has already queued the new count.
        if (appOpens % 10 == 0) {
            Map<String, Object> body = new HashMap<>();
            body.put("gaid", gaid);
            body.put("appOpens", appOpens);
            RetrofitManager.postAsync("ping", body);
        }
    }
}
