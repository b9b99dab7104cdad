package com.renvatec.beaudiencesdk.model.wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A request of the SDK: who sends it, from which device, and its acquisitions.
 */
public class TrackRequest {

    private Auth auth;
    private Device device;
    /**
     * Starts empty, so addAll works on a fresh request; the list itself is returned, not a copy.
     */
    private List<Information> information = new ArrayList<>();

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public List<Information> getInformation() {
        return information;
    }

    /**
     * Makes the given acquisition the only one of this request.
     */
    public void setInformation(Information information) {
        // A new list, so a list taken earlier from getInformation is not changed.
        this.information = new ArrayList<>();
        this.information.add(information);
    }
}
