package com.renvatec.beaudiencesdk.model.manager;

import android.content.Context;
import android.location.Location;

import com.renvatec.beaudiencesdk.model.wrapper.Auth;
import com.renvatec.beaudiencesdk.model.wrapper.CustomEvent;
import com.renvatec.beaudiencesdk.model.wrapper.Device;
import com.renvatec.beaudiencesdk.model.wrapper.Geo;
import com.renvatec.beaudiencesdk.model.wrapper.Information;
import com.renvatec.beaudiencesdk.model.wrapper.TrackRequest;
import com.renvatec.beaudiencesdk.utils.Utils;

/**
 * Sends the developers' custom events.
 */
public class CustomEventManager {

    /**
     * Posts event with the custom event, the location's geo when there is one, the battery level and the time.
     */
    public static void gatherCustomEvent(Context context, Location location, String eventLabel, String eventModel, String eventInfo1, String eventInfo2, String eventInfo3) {
        Information in = new Information();
        in.setCustomEvent(new CustomEvent(eventLabel, eventModel, eventInfo1, eventInfo2, eventInfo3));
        if (location != null) in.setGeo(Geo.build(location));
        // -1 when the battery level is unknown.
        in.setBatteryLevel(Utils.getBatteryLevel(context));
        // Wall-clock milliseconds since the epoch.
        in.setTimestamp(System.currentTimeMillis());

        TrackRequest request = new TrackRequest();
        request.setAuth(Auth.build(context));
        request.setDevice(Device.build(context));
        // The event goes alone, not batched with stored acquisitions, and is not stored when the
        // post fails.
        request.setInformation(in);
        // Sent at once, off the main thread.
        RetrofitManager.postAsync("event", request);
    }
}
