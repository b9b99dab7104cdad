package com.renvatec.beaudiencesdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.renvatec.beaudiencesdk.model.config.BeAudienceConfiguration;
import com.renvatec.beaudiencesdk.model.wrapper.Coverage;
import com.renvatec.beaudiencesdk.model.wrapper.TrackRequest;

/**
 * Stores the SDK's state in the default SharedPreferences, objects as JSON.
 */
public class PersistenceManager {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gson gives null for a null string, so a missing key reads as null.
     */
    private static <T> T read(Context context, String key, Class<T> type) {
        return new Gson().fromJson(preferences(context).getString(key, null), type);
    }

    private static void write(Context context, String key, Object value) {
        // SharedPreferences treats a null string as removing the key, which persistRequest(null)
        // relies on; apply() writes in the background, but reads see the value at once.
        preferences(context).edit().putString(key, value == null ? null : new Gson().toJson(value)).apply();
    }

    public static void saveAppKey(Context context, String appKey) {
        preferences(context).edit().putString("beaudience_app_key", appKey).apply();
    }

    public static String getAppKey(Context context) {
        return preferences(context).getString("beaudience_app_key", null);
    }

    public static void saveCustomPublisherID(Context context, String customPublisherID) {
        preferences(context).edit().putString("beaudience_custom_publisher_id", customPublisherID).apply();
    }

    public static String getCustomPublisherID(Context context) {
        return preferences(context).getString("beaudience_custom_publisher_id", null);
    }

    /** @return the stored acquisition interval, else the configuration's mina */
    public static long getCurrentAcquisitionMills(Context context) {
        // Falls back to mina until an interval is stored; the configuration is parsed on every
        // call anyway.
        return preferences(context).getLong("beaudience_acquisition_mills", retrieveBeAudienceConfiguration(context).getMina());
    }

    public static void setCurrentAcquisitionMills(Context context, long mills) {
        preferences(context).edit().putLong("beaudience_acquisition_mills", mills).apply();
    }

    public static void setLocationON(Context context, boolean locationOn) {
        preferences(context).edit().putBoolean("beaudience_location_on", locationOn).apply();
    }

    public static boolean isLocationON(Context context) {
        return preferences(context).getBoolean("beaudience_location_on", false);
    }

    /** @return the stored configuration, else one with default values */
    public static BeAudienceConfiguration retrieveBeAudienceConfiguration(Context context) {
        // Gson uses the no-arg constructor, so fields missing from the stored JSON keep their
        // default values.
        BeAudienceConfiguration configuration = read(context, "beaudience_configuration", BeAudienceConfiguration.class);
        return configuration != null ? configuration : new BeAudienceConfiguration();
    }

    /** Stores the covered flag, and the configuration and dialog texts when sent. */
    public static void saveCoverage(Context context, Coverage coverage) {
        // Written on every answer, so a not-covered answer clears an earlier covered one.
        preferences(context).edit().putBoolean("beaudience_coverage_opened", coverage.isCovered()).apply();
        // A null configuration or null texts keep the earlier stored ones.
        if (coverage.getConfiguration() != null) write(context, "beaudience_configuration", coverage.getConfiguration());
        if (coverage.getTexts() != null) write(context, "bea_optin_optout_texts", coverage.getTexts());
    }

    public static boolean isCoverageOpened(Context context) {
        // False until a covered answer is saved.
        return preferences(context).getBoolean("beaudience_coverage_opened", false);
    }

    /** @return the request whose flush has not succeeded yet, or null */
    public static TrackRequest retrieveRequest(Context context) {
        return read(context, "beaudience_request", TrackRequest.class);
    }

    /** @param request the request to keep until it is flushed; null clears it */
    public static void persistRequest(Context context, TrackRequest request) {
        write(context, "beaudience_request", request);
    }
}
