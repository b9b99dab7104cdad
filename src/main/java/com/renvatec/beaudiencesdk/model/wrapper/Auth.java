package com.renvatec.beaudiencesdk.model.wrapper;

import android.content.Context;

import com.renvatec.beaudiencesdk.BuildConfig;
import com.renvatec.beaudiencesdk.model.PersistenceManager;

/**
 * Who sends a request: the app key, the custom publisher ID and the SDK version.
 */
public class Auth {

    private String appKey;
    private String customPublisherID;
    private String sdkVersion;

    public static Auth build(Context context) {
        Auth auth = new Auth();
        // Null until saveAppKey is called; Gson then leaves the field out of the JSON.
        auth.appKey = PersistenceManager.getAppKey(context);
        auth.customPublisherID = PersistenceManager.getCustomPublisherID(context);
        // Fixed at build time.
        auth.sdkVersion = BuildConfig.SDK_VERSION;
        return auth;
    }
}
