package com.renvatec.beaudiencesdk;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;

import com.renvatec.beaudiencesdk.api.ApiConfiguration;
import com.renvatec.beaudiencesdk.api.Environment;
import com.renvatec.beaudiencesdk.model.BatchManager;
import com.renvatec.beaudiencesdk.model.BeAnalytics;
import com.renvatec.beaudiencesdk.model.Collector;
import com.renvatec.beaudiencesdk.model.CoverageManager;
import com.renvatec.beaudiencesdk.model.InfoAnalysisResult;
import com.renvatec.beaudiencesdk.model.PersistenceManager;
import com.renvatec.beaudiencesdk.model.config.BeAudienceConfiguration;
import com.renvatec.beaudiencesdk.model.helper.BeAudienceCustomResourcesHelper;
import com.renvatec.beaudiencesdk.model.helper.BeAudienceResource;
import com.renvatec.beaudiencesdk.model.listener.OptinListener;
import com.renvatec.beaudiencesdk.model.manager.BeaLocationManager;
import com.renvatec.beaudiencesdk.model.manager.CustomEventManager;
import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;
import com.renvatec.beaudiencesdk.model.wrapper.Auth;
import com.renvatec.beaudiencesdk.model.wrapper.Device;
import com.renvatec.beaudiencesdk.model.wrapper.Geo;
import com.renvatec.beaudiencesdk.model.wrapper.GimbalBeacon;
import com.renvatec.beaudiencesdk.model.wrapper.Information;
import com.renvatec.beaudiencesdk.model.wrapper.OptType;
import com.renvatec.beaudiencesdk.model.wrapper.TextLanguages;
import com.renvatec.beaudiencesdk.model.wrapper.TrackRequest;
import com.renvatec.beaudiencesdk.task.CheckGAITask;
import com.renvatec.beaudiencesdk.task.LogTask;
import com.renvatec.beaudiencesdk.task.OptOutTask;
import com.renvatec.beaudiencesdk.utils.BeaLog;
import com.renvatec.beaudiencesdk.utils.Utils;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BeAudienceImpl {

    private static boolean mLogEnabled = false;

    /**
     * Public method to initialise the SDK. Call it in your Aplication's onCreate
     *
     * @param context         a valid Context reference
     * @param appKey          the appKey
     * @param environment     the environment
     */
    public static void initialize(final Context context, final String appKey, Environment environment) {

        // This reads the stored configuration before context is null-checked, so the version gate
        // runs first. On an unsupported version the method returns without validating or saving
        // anything.
        if(!Utils.isAndroidVersionSupported(retrieveConfiguration(context).getAmvs())) return;

        if (context == null) {
            throw new IllegalStateException("Initialize params mustn't be null.");
        }

        //when the device's advertising ID is opted out, count this app open
        new CheckGAITask(context, new CheckGAITask.OnGAIDListener() {
            @Override
            public void onGoogleAdvID(String gaid, boolean optOut) {
                if (optOut) {
                    log("Device with GoogleAdvertisingID with opt out. Increase app open.");
                    new BeAnalytics().pingCoverageAfterXAppOpenFromOptout(context, gaid);
                }
            }

            @Override
            public void onError() {
            }
        }).execute();

        // The app key is validated only after the advertising-ID task has already been started, so
        // an empty key still lets that task run before the exception is thrown.
        if (appKey != null && !appKey.isEmpty())
            PersistenceManager.saveAppKey(context, appKey);
        else {
            throw new IllegalStateException("AppKey must not be null or empty.");
        }

        ApiConfiguration.setEnvironment(environment);
        RetrofitManager.setupRetrofit(appKey, null);

        if (!Utils.isOptedOut(context)) {
            // Re-arms the alarm with the last stored acquisition interval on every launch, as long
            // as coverage was already open and the device has not opted out.
            if (CoverageManager.get().isCoverageOpened(context)) {
                activate(context, PersistenceManager.getCurrentAcquisitionMills(context));
            }
        }

    }

    /**
     * Public method to handle when onCreate is called no matter where.
     *
     * @param context         a valid Context reference
     * @param showOptInDialog should be initialised when app launch for the first time
     */
    public static void onCreate(final Context context, final boolean showOptInDialog, final OptinListener listener) {

        if (!Utils.isAndroidVersionSupported(retrieveConfiguration(context).getAmvs())) return;

        CoverageManager.get().checkCoverage(context, false, new CoverageManager.CoverageListener() {
            @Override
            public void onCountryCovered() {
                if (context == null) {
                    log("Country covered but context is null.");
                } else {
                    initSDKAfterCoverage(context, showOptInDialog, listener);
                    // Geo statistics are tracked only when the stored getTloo() flag equals 1. The
                    // location-enabled state is saved before that tracking call.
                    if (BeAudienceImpl.retrieveConfiguration(context).getTloo() == 1) {
                        PersistenceManager.setLocationON(context, Utils.isLocationEnabled(context.getApplicationContext()));
                        BeAudienceCustomResourcesHelper.get().trackGeoStats(context.getApplicationContext(), true);
                    }
                    // "be1" is sent as a custom event on every covered onCreate, and is subject to
                    // the same version, opt-out and location rules as any other custom event.
                    collectCustomEvents(context.getApplicationContext(), "be1", null, null, null, null);
                }
            }

            @Override
            public void onCountryNotCovered() {
                // A missing or failed coverage check is handled the same way as a country that is
                // not covered: tracking is switched off.
                if (context != null) {
                    BeAudienceImpl.disableTracking(context);
                }
            }

            @Override
            public void onError(String error) {
                if (context != null) {
                    BeAudienceImpl.disableTracking(context);
                }
            }
        });


    }

    private static void initSDKAfterCoverage(final Context context, boolean showOptInDialog, final OptinListener listener) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // show dialog only for 1st launch

        if (!preferences.getBoolean("beaudience_optin_dialog_shown", false) && showOptInDialog) {

            log("BeAudience -> Dialog SHOW");

            showOptInDialog(context, new OptinListener() {
                @Override
                public void optinAllowed() {
                    try {
                        if (listener != null) listener.optinAllowed();

                        // Both flags are written only after the caller's listener returns. If the
                        // listener throws, the dialog flag is not saved, so the dialog can appear
                        // again on the next launch.
                        preferences.edit().putBoolean("beaudience_optin_dialog_shown", true).apply();
                        preferences.edit().putBoolean("beaudience_optin_agreed", true).apply();

                        log("BeAudience -> Optin Allowed! Tracking started.");

                        // After a fresh opt-in, scheduling starts at the minimum interval rather
                        // than at the stored acquisition interval.
                        activate(context, getBeAudienceConfiguration(context).getMina());

                    } catch (Throwable e) {
                        e.printStackTrace();
                        new LogTask(context, "OnCreate -> OptinAllowed", e).execute();
                    }
                }

                @Override
                public void optinDenied() {
                    try {
                        if (listener != null) listener.optinDenied();

                        preferences.edit().putBoolean("beaudience_optin_dialog_shown", true).apply();
                        preferences.edit().putBoolean("beaudience_optin_agreed", false).apply();

                        log("BeAudience -> Optin Denied! No action needed.");

                    } catch (Throwable e) {
                        e.printStackTrace();
                        new LogTask(context, "OnCreate -> OptinDenied", e).execute();
                    }
                }
            });
        } else { //When dialog has been already shown just activate SDK
            log("BeAudience -> Dialog ALREADY shown. Start tracking");
            activate(context, PersistenceManager.getCurrentAcquisitionMills(context));
        }
    }


    /**
     * Getter for retrieving a stored configuration
     *
     * @param context a valid Context reference
     * @return return what has been set or getted when sdk has been initialised
     */
    private static BeAudienceConfiguration retrieveConfiguration(Context context) {
        return PersistenceManager.retrieveBeAudienceConfiguration(context);
    }

    /**
     * Public method used to Log some activities.
     *
     * @param message the message to log
     */
    public static void log(String message) {
        if (mLogEnabled) BeaLog.log(message);
    }

    /**
     * When true, all logs are enabled
     */
    public static void enableLogging() {
        mLogEnabled = true;
    }

    /**
     * Public getter for BeAudienceConfiguration
     *
     * @param context a valid Context reference
     * @return rerturns stored BeAudieceConfiguration
     */
    public static BeAudienceConfiguration getBeAudienceConfiguration(Context context) {
        return retrieveConfiguration(context);
    }

    /**
     * Public method to reload BeAudienceConfiguration
     *
     * @param context a valid Context reference
     */

    public static void reloadBeAudienceConfiguration(Context context) {
        try {
            BeAudienceImpl.log("BeAudience -> Reload configuration!");
            activateLocationTracking(context, getBeAudienceConfiguration(context).getMina());
        } catch (Throwable e) {
            e.printStackTrace();
            new LogTask(context, "Error during reloading BeAudience Configuration", e).execute();
        }
    }


    /**
     * Every path that schedules collection goes through here, so the Android version check and the
     * opt-out check apply to all of them. When the device is opted out, the existing alarm is
     * cancelled instead of being scheduled. Any failure is sent to LogTask rather than thrown back
     * to the caller.
     */
    private static void activate(Context context, long mills) {
        try {
            if (!Utils.isAndroidVersionSupported(retrieveConfiguration(context).getAmvs())) return;

            if (!Utils.isOptedOut(context)) {
                log("BeAudience -> SDK Opteduot DISABLE, continue tracking... Mills: " + mills);
                Calendar cal = Calendar.getInstance();

                Intent intent = new Intent(context, Collector.class);
                intent.putExtra("requestCode", 111);
                // Request code 111, the Collector component and the "requestCode" extra must match
                // in activate, disableTracking and the Deny handler. Extras take no part in
                // PendingIntent matching, but a different request code or target would give a
                // separate PendingIntent and cancel would no longer reach the scheduled alarm.
                PendingIntent pending = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // First alarm fires after 'mills' ms, then it is repeated every 'mills' ms
                alarm.cancel(pending);
                // The first trigger is now plus mills and later triggers repeat every mills.
                // Example: mills 900000 fires 15 minutes from now and then every 15 minutes.
                // Cancelling first removes any schedule left over from an earlier interval.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + mills, mills, pending);
            } else {
                log("BeAudience -> SDK Opteduot ENABLE, shutdown tracking...");
                disableTracking(context);
            }
        } catch (Throwable e) {
            new LogTask(context, "Error during BeAudience Activation: " + e.getMessage(), e).execute();
        }
    }


    /**
     * Public method used to dissable location tracking by disabling the AlarmManager
     *
     * @param context a valid Context reference
     */
    public static void disableTracking(Context context) {
        try {
            Intent intent = new Intent(context, Collector.class);
            intent.putExtra("requestCode", 111);
            PendingIntent pending = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pending);
        } catch (Throwable e) {
            e.printStackTrace();
            new LogTask(context, "Error during BeAudience Shutdown", e).execute();
        }
    }


    /**
     * Clamps the requested interval into [getMina(), getMaxa()], stores it as the current
     * acquisition interval and schedules it. Example: with mina 60000 and maxa 3600000, a request
     * of 10000 stores and schedules 60000, 5000000 stores and schedules 3600000, and 900000 stores
     * and schedules 900000.
     */
    public static void activateLocationTracking(Context context, long nextActivationMills) {
        BeAudienceConfiguration configuration = getBeAudienceConfiguration(context);

        // The lower bound is checked first, so if mina is not below maxa every request ends up at
        // mina.
        if (nextActivationMills <= configuration.getMina()) {
            PersistenceManager.setCurrentAcquisitionMills(context, configuration.getMina());
            activate(context, configuration.getMina());
        } else if (nextActivationMills >= configuration.getMaxa()) {
            PersistenceManager.setCurrentAcquisitionMills(context, configuration.getMaxa());
            activate(context, configuration.getMaxa());
        } else {
            PersistenceManager.setCurrentAcquisitionMills(context, nextActivationMills);
            activate(context, nextActivationMills);
        }

    }

    private static void showOptInDialog(final Context context, final OptinListener listener) {

        TextLanguages popupOptTexts;
        try {
            // With no stored texts, "{}" parses to an object with no English entry, which leads to
            // the built-in defaults below. Unparseable JSON also falls back to the defaults,
            // through the null assignment in the catch.
            String optTexts = PreferenceManager.getDefaultSharedPreferences(context).getString("bea_optin_optout_texts", "{}");
            popupOptTexts = new Gson().fromJson(optTexts, TextLanguages.class);
        } catch (Throwable e) {
            e.printStackTrace();
            popupOptTexts = null;
        }

        String message, posBtnLabel, negBtnLabel;

        if (popupOptTexts != null && popupOptTexts.getEn() != null && popupOptTexts.getEn().getPopup() != null) {
            message = popupOptTexts.getEn().getPopup().getMessage();
            posBtnLabel = popupOptTexts.getEn().getPopup().getConfirmButton();
            negBtnLabel = popupOptTexts.getEn().getPopup().getCancelButton();
        } else {
            posBtnLabel = "<b>Allow</b>";
            negBtnLabel = "Deny";
            message = "Do you want to help us improving your experience? We will use your location data to provide you personalized recommendations and offers.";
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(null);
        // The dialog cannot be dismissed without a choice, so one of the two listener callbacks
        // always runs.
        alert.setCancelable(false);
        alert.setMessage(message);
        // Only the positive label is rendered as HTML, which is why the default "Allow" label can
        // carry bold tags.
        alert.setPositiveButton(Html.fromHtml(posBtnLabel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) listener.optinAllowed();
                dialog.dismiss();

                new OptOutTask(context, OptType.POPUP_OPTIN.toString()).execute();
            }
        });

        alert.setNegativeButton(negBtnLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) listener.optinDenied();
                //If i have denied in first launch, unschedule alarm mills
                try {
                    Intent intent = new Intent(context, Collector.class);
                    intent.putExtra("requestCode", 111);
                    PendingIntent pending = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarm.cancel(pending);
                } catch (Throwable e) {
                    e.printStackTrace();
                    new LogTask(context, "Error on Deny button tapped", e).execute();
                }

                new OptOutTask(context, OptType.POPUP_OPTOUT.toString()).execute();
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Will collect beacon information after a Gimbal Proximity SDK trigger
     */
    public static void collectGimbalBeaconInfo(final Context context, Object visit, boolean visible) {
        try {
            if (!Utils.isAndroidVersionSupported(retrieveConfiguration(context).getAmvs())) return;

            if (context == null || visit == null)
                throw new IllegalStateException("Params cannot be null.");

            if (Utils.isOptedOut(context)) {
                log("BeAudience -> SDK is outeduot, gimbal beacons will not be tracked.");
                return;
            }

            // Before API 23 the permission is granted at install time, so the runtime check is
            // skipped. On later versions, without fine location permission nothing is tracked and
            // the schedule is left untouched.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                log("BeAudience -> Permission about LOCATION is not granted. Unable to acquire location data.");
                return;
            }

            log("Gimbal Proximity -> Track visit...");

            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            GimbalBeacon gimbalBeacon = new GimbalBeacon();
            gimbalBeacon.setVisible(visible);

            // The Visit class is looked up by name, so this works without a compile-time
            // dependency on the Gimbal library. If the class or a method is missing, the beacon
            // keeps only its visible flag and is still sent.
            try {
                Class clazz = Class.forName("com.gimbal.proximity.Visit");
                if (clazz.isInstance(visit)) {

                    Method getTransmitterMethod = visit.getClass().getDeclaredMethod("getTransmitter");
                    Object transmitterObject = getTransmitterMethod.invoke(visit);

                    Method getOwnerIdMethod = transmitterObject.getClass().getDeclaredMethod("getOwnerId");
                    Object ownerIdObject = getOwnerIdMethod.invoke(transmitterObject);

                    Method getNameMethod = transmitterObject.getClass().getDeclaredMethod("getName");
                    Object nameObject = getNameMethod.invoke(transmitterObject);

                    Method getIdentifierMethod = transmitterObject.getClass().getDeclaredMethod("getIdentifier");
                    Object identifierObject = getIdentifierMethod.invoke(transmitterObject);

                    // These casts assume the reflected methods return strings. A different type
                    // throws, and the catch below takes over, leaving uuid, name and identifier
                    // unset.
                    String uuid = (String) ownerIdObject;
                    String name = (String) nameObject;
                    String identifier = (String) identifierObject;

                    gimbalBeacon.setUuid(uuid);
                    gimbalBeacon.setName(name);
                    gimbalBeacon.setIdentifier(identifier);

                }
            } catch (Throwable e) {
                e.printStackTrace();
                new LogTask(context, "Gimbal Visit class not available", e).execute();
            }

            List<GimbalBeacon> gimbalBeacons = new ArrayList<>();
            gimbalBeacons.add(gimbalBeacon);

            collectInformation(context, location, gimbalBeacons);

        } catch (Throwable e) {
            e.printStackTrace();
            new LogTask(context, "Gimbal SDK not available", e).execute();
        }
    }

    /**
     * Tracks one acquisition (location and beacons, each may be null) for a beacon visit or the
     * Collector, and reschedules.
     */
    public static void collectInformation(Context context, Location location, List<GimbalBeacon> gimbalBeacons) {
        TrackRequest request = new TrackRequest();

        request.setDevice(Device.build(context));
        request.setAuth(Auth.build(context));

        Information in = new Information();
        if (location != null) in.setGeo(Geo.build(location));

        in.setGimbalBeacons(gimbalBeacons);
        in.setBeacons(null);
        in.setBatteryLevel(Utils.getBatteryLevel(context));
        in.setTimestamp(System.currentTimeMillis());
        in.setIpAddressV4(Utils.getIPAddressV4());
        in.setIpAddressV6(Utils.getIPAddressV6());

        request.setInformation(in);

        BeAudienceConfiguration beAudienceConfiguration = getBeAudienceConfiguration(context);

        TrackRequest oldRequest = PersistenceManager.retrieveRequest(context);
        // The battery level is truncated to an int before it is passed to the batch analysis.
        InfoAnalysisResult result = BatchManager.analyzeRequest(oldRequest, request, (int) Utils.getBatteryLevel(context), beAudienceConfiguration);

        // The request is persisted before the flush is tried, so a failed flush leaves it
        // stored for the next analysis. Only after a successful flush is the stored request
        // cleared and the data handed to BeAudienceResource.
        if (result.getTrackRequest() != null) {
            //persist if not a batch
            PersistenceManager.persistRequest(context, result.getTrackRequest());

            if (BatchManager.flush(result.getTrackRequest(), beAudienceConfiguration)) {
                //request has been flushed --> now we have to delete persisted request
                PersistenceManager.persistRequest(context, null);
                BeAudienceResource.get().bea(context.getApplicationContext(), result.getTrackRequest());
            }
        }

        // The next acquisition interval proposed by the batch analysis is clamped and
        // rescheduled, even when no request was produced.
        activateLocationTracking(context, result.getNextAcquisitionMills());
    }

    /**
     * Public method to allow developers to send into BEA some kind of Location Based events.
     *
     * @param context      a valid Context reference
     * @param eventLabel   an event's label e.g. movement, click, view, eventFromGimbal, whatever...
     * @param eventModel   an event's model to diversify a simple event e.g. "view, webview" or a zone id like "in, store:12323q3", etc..
     * @param eventInfo1   A first extra piece of information
     * @param eventInfo2   A second extra piece of information
     * @param eventInfo3   A third extra piece of information
     */
    public static void collectCustomEvents(final Context context, final String eventLabel, final String eventModel, final String eventInfo1, final String eventInfo2, final String eventInfo3) {
        try {

            // retrieveConfiguration is called with context before the null check below, so a null
            // context may fail here first. The catch then passes that error to LogTask.
            if (!Utils.isAndroidVersionSupported(retrieveConfiguration(context).getAmvs())) return; //Android version not supported

            if (context == null)
                throw new IllegalStateException("You must provide a description for your custom event.");

            if (Utils.isOptedOut(context)) {
                log("BeAudience -> SDK is opted-out, events will not be tracked.");
                return;
            }

            log("Custom Event -> Track custom event...");

            BeaLocationManager manager = new BeaLocationManager();
            manager.getLocation(context, new BeaLocationManager.OnLocationListener() {
                @Override
                public void onLocation(Location location) {

                    // When getTlowo() is 0, events without a location are dropped. Any other value
                    // lets them through with a null location.
                    if (BeAudienceImpl.getBeAudienceConfiguration(context).getTlowo() == 0 && location == null) {
                        BeAudienceImpl.log("BeAudience -> Location not available. Skip tracking.");
                        return;
                    }

                    CustomEventManager.gatherCustomEvent(context, location, eventLabel, eventModel, eventInfo1, eventInfo2, eventInfo3);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            new LogTask(context, e.getMessage(), e).execute();
        }
    }

    /**
     * Stores a custom publisher ID.
     *
     * @param context           a valid Context reference
     * @param customPublisherID a valid custom PublisherID
     */
    public static void collectCustomPublisherID(Context context, String customPublisherID) {
        PersistenceManager.saveCustomPublisherID(context, customPublisherID);
    }

    /**
     * Fire activation immediatly
     *
     * @param context a valid Context reference
     */
    public static void activateImmediately(Context context) {
        // Runs the collector once right away, without waiting for the alarm or changing its
        // schedule.
        context.startService(new Intent(context, Collector.class));
    }

    /*
     * Runtime permission result (Android 6.x): re-runs onCreate without the opt-in dialog
     * */
    public static void onRequestPermissionsResult(final Context context, int requestCode, String[] permissions, int[] grantResults) {

        // Passing false and null means this call never shows the opt-in dialog and has no
        // listener, whatever the permission result was.
        onCreate(context, false, null);

    }

}
