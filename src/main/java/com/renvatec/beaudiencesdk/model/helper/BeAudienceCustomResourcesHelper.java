package com.renvatec.beaudiencesdk.model.helper;

import android.content.Context;

import com.renvatec.beaudiencesdk.model.PersistenceManager;
import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;
import com.renvatec.beaudiencesdk.model.wrapper.Auth;
import com.renvatec.beaudiencesdk.model.wrapper.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's statistics.
 */
public class BeAudienceCustomResourcesHelper {

    /**
     * Eager singleton without state.
     */
    private static final BeAudienceCustomResourcesHelper INSTANCE = new BeAudienceCustomResourcesHelper();

    public static BeAudienceCustomResourcesHelper get() {
        return INSTANCE;
    }

    /**
     * Posts geostats: whether location is on, and whether this is an app open.
     */
    public void trackGeoStats(Context context, boolean appOpen) {
        Map<String, Object> body = new HashMap<>();
        // The stored flag, false until setLocationON is called, not the provider's current state.
        body.put("locationOn", PersistenceManager.isLocationON(context));
        body.put("appOpen", appOpen);
        body.put("auth", Auth.build(context));
        body.put("device", Device.build(context));
        // Posted off the main thread; a failure is only logged, never retried.
        RetrofitManager.postAsync("geostats", body);
    }
}
