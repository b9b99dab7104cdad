package com.renvatec.beaudiencesdk.example;

import android.app.Application;

import com.renvatec.beaudiencesdk.BeAudienceImpl;
import com.renvatec.beaudiencesdk.api.Environment;

/**
 * The example host app.
 */
public class ExampleApplication extends Application {

    /**
     * Runs before ExampleRun's test body, so the SDK is initialized before hostDevice grants
     * location.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        BeAudienceImpl.enableLogging();
        BeAudienceImpl.initialize(this, "example-app-key", Environment.DEVELOPMENT);
    }
}
