package com.renvatec.beaudiencesdk.model.config;

/**
 * The SDK's configuration, sent with the coverage answer; defaults until then. amvs: lowest Android API
 * level supported; tloo 1: geo stats on app open; tlowo 0: drop events without location; mina, maxa:
 * acquisition interval bounds in ms.
 */
public class BeAudienceConfiguration {

    /**
     * Defaults apply until a coverage answer brings a configuration, and to any fields it leaves
     * out.
     */
    private int amvs = 16;
    private int tloo = 0;
    private int tlowo = 0;
    /**
     * One minute and one hour: 60000 and 3600000 ms.
     */
    private long mina = 60000;
    private long maxa = 3600000;

    public int getAmvs() {
        return amvs;
    }

    public int getTloo() {
        return tloo;
    }

    public int getTlowo() {
        return tlowo;
    }

    public long getMina() {
        return mina;
    }

    public long getMaxa() {
        return maxa;
    }
}
