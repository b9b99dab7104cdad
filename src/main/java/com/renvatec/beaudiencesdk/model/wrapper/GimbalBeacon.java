package com.renvatec.beaudiencesdk.model.wrapper;

/**
 * A beacon seen in a Gimbal visit.
 */
public class GimbalBeacon {

    private String uuid;
    private String name;
    private String identifier;
    /**
     * Gson writes false when this is never set, since a primitive has no null.
     */
    private boolean visible;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
