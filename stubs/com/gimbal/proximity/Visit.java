/*
 * Stand-in for the Gimbal beacon SDK's visit (not on the registries here), read by reflection.
 */
package com.gimbal.proximity;

public class Visit {

    private final Transmitter transmitter;

    public Visit(Transmitter transmitter) {
        this.transmitter = transmitter;
    }

    public Transmitter getTransmitter() {
        return transmitter;
    }
}
