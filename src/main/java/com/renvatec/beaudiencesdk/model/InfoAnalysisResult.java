package com.renvatec.beaudiencesdk.model;

import com.renvatec.beaudiencesdk.model.wrapper.TrackRequest;

/**
 * The batch analysis: the request to flush and the next acquisition interval.
 */
public class InfoAnalysisResult {

    /**
     * The request with the stored items merged in, ready to flush.
     */
    private final TrackRequest trackRequest;
    /**
     * Milliseconds until the next acquisition.
     */
    private final long nextAcquisitionMills;

    public InfoAnalysisResult(TrackRequest trackRequest, long nextAcquisitionMills) {
        this.trackRequest = trackRequest;
        this.nextAcquisitionMills = nextAcquisitionMills;
    }

    public TrackRequest getTrackRequest() {
        return trackRequest;
    }

    public long getNextAcquisitionMills() {
        return nextAcquisitionMills;
    }
}
