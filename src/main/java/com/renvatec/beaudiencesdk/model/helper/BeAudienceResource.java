package com.renvatec.beaudiencesdk.model.helper;

import android.content.Context;

import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;
import com.renvatec.beaudiencesdk.model.wrapper.TrackRequest;

/**
 * Hands a flushed request on to BeAudience (bea).
 */
public class BeAudienceResource {

    private static final BeAudienceResource INSTANCE = new BeAudienceResource();

    public static BeAudienceResource get() {
        return INSTANCE;
    }

    public void bea(Context context, TrackRequest request) {
        // Fire and forget: a failed post is logged, not retried or stored.
        RetrofitManager.postAsync("bea", request);
    }
}
