package com.renvatec.beaudiencesdk.model;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.renvatec.beaudiencesdk.BeAudienceImpl;
import com.renvatec.beaudiencesdk.model.manager.BeaLocationManager;
import com.renvatec.beaudiencesdk.task.LogTask;
import com.renvatec.beaudiencesdk.utils.Utils;

/**
 * The service that the alarm and activateImmediately start: tracks the device's location.
 */
public class Collector extends IntentService {

    public Collector() {
        super("BeAudienceCollector");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        try {
            // Nothing is collected below the configured lowest API level or after the user denied
            // the opt-in.
            if (!Utils.isAndroidVersionSupported(PersistenceManager.retrieveBeAudienceConfiguration(context).getAmvs())
                    || Utils.isOptedOut(context)) return;

            new BeaLocationManager().getLocation(context, new BeaLocationManager.OnLocationListener() {
                @Override
                public void onLocation(Location location) {
                    // The location may be null without permission, with location off, or with no
                    // known fix.
                    BeAudienceImpl.collectInformation(context, location, null);
                }
            });
        } catch (Throwable e) {
            // Any error is logged and reported, never rethrown.
            e.printStackTrace();
            new LogTask(context, "Error during location collection", e).execute();
        }
    }
}
