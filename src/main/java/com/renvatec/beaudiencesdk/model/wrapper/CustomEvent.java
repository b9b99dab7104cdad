package com.renvatec.beaudiencesdk.model.wrapper;

/**
 * A developer's custom event.
 */
public class CustomEvent {

    private String label;
    private String model;
    private String info1;
    private String info2;
    private String info3;

    /**
     * Any field may be null; Gson then leaves it out of the posted JSON.
     */
    public CustomEvent(String label, String model, String info1, String info2, String info3) {
        this.label = label;
        this.model = model;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
    }
}
