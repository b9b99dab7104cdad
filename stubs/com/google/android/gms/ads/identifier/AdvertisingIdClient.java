/*
 * Stand-in for the Google Play services advertising-ID client, which no registry here serves: a random
 * advertising ID made once and kept, with limit-ad-tracking off unless a caller turns it on.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String ID = UUID.randomUUID().toString();
    private static boolean sLimitAdTracking;

    public static void setLimitAdTrackingEnabled(boolean limitAdTracking) {
        sLimitAdTracking = limitAdTracking;
    }

    /**
     * Unlike Play services, this performs no main-thread check.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(sLimitAdTracking);
    }

    public static class Info {

        private final boolean limitAdTracking;

        Info(boolean limitAdTracking) {
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return ID;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
