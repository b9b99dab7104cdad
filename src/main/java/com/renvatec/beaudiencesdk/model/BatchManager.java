package com.renvatec.beaudiencesdk.model;

import com.renvatec.beaudiencesdk.model.config.BeAudienceConfiguration;
import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;
import com.renvatec.beaudiencesdk.model.wrapper.TrackRequest;

/**
 * Batches the acquisitions whose flush failed with the current one, and flushes them.
 */
public class BatchManager {

    /**
     * Puts the stored (unflushed) request's items before the current one's. The next interval is maxa
     * on a known battery level of 20% or less, else mina times the batch size: it backs off while flushes fail.
     */
    public static InfoAnalysisResult analyzeRequest(TrackRequest stored, TrackRequest current, int batteryLevel, BeAudienceConfiguration configuration) {
        // Index 0 keeps the stored, older items first; current is changed in place and returned.
        if (stored != null) current.getInformation().addAll(0, stored.getInformation());

        // Example: mina 60000 and 3 items give 180000 ms; a level of -1 means unknown and takes
        // the mina path.
        long next = batteryLevel >= 0 && batteryLevel <= 20 ? configuration.getMaxa() : configuration.getMina() * current.getInformation().size();
        return new InfoAnalysisResult(current, next);
    }

    /** Posts the request to track: true on a 2xx answer. */
    public static boolean flush(TrackRequest request, BeAudienceConfiguration configuration) {
        return RetrofitManager.post("track", request);
    }
}
