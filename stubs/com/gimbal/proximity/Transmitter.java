/*
 * Stand-in for the Gimbal beacon SDK's transmitter (not on the registries here), read by reflection.
 */
package com.gimbal.proximity;

public class Transmitter {

    private final String ownerId;
    private final String name;
    private final String identifier;

    public Transmitter(String ownerId, String name, String identifier) {
        this.ownerId = ownerId;
        this.name = name;
        this.identifier = identifier;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
