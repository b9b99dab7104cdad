package com.renvatec.beaudiencesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.gimbal.proximity.Transmitter;
import com.gimbal.proximity.Visit;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.renvatec.beaudiencesdk.api.Environment;
import com.renvatec.beaudiencesdk.example.ExampleActivity;
import com.renvatec.beaudiencesdk.model.Collector;
import com.renvatec.beaudiencesdk.model.PersistenceManager;
import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;
import com.renvatec.beaudiencesdk.model.wrapper.Coverage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

/**
 * Each test starts with location granted, a fresh ApiServer and an initialized SDK, then stops the
 * server and clears the URL property afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class BeAudienceImplTest {

    /**
     * Nothing listens on port 1 of loopback, so every request to it fails. This is how the tests
     * make a flush or a coverage check fail.
     */
    private static final String DEAD_URL = "http://127.0.0.1:1/";
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        hostDevice(app);
        // Port 0 picks a free port. Only US is covered; the country test swaps in a server
        // covering IT to get an uncovered answer.
        server = new ApiServer(0, "US");
        // Set before initialize so the SDK's requests go to this server.
        System.setProperty("beaudience.api.url", server.getUrl());
        BeAudienceImpl.initialize(app, "test-key", Environment.DEVELOPMENT);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so a later test class does not inherit this test's server URL.
        System.clearProperty("beaudience.api.url");
    }

    /** The host device: location permission and a last known location. */
    public static void hostDevice(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.46);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Polls at most 500 rounds of at least 10 ms each, since the dialog follows a background
     * coverage request. Returns null if no dialog appeared.
     */
    public static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Runs queued main-looper tasks, then sleeps so background request threads can progress.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Matches on the resource plus a space, so "opt" cannot match a longer resource name. Fails
     * after 500 rounds, listing everything received.
     */
    private String await(String resource) throws InterruptedException {
        for (int i = 0; i < 500; i++, idle()) {
            for (String line : server.getReceived()) if (line.startsWith(resource + " ")) return line;
        }
        throw new AssertionError("No " + resource + " in " + server.getReceived());
    }

    /**
     * A fixed wait for checks that nothing arrives. "[]" means no request was recorded.
     */
    private String settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) idle();
        return server.getReceived().toString();
    }

    /**
     * -1 means no alarm is scheduled, whether it was cancelled or never set.
     */
    private long scheduledInterval() {
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        return alarm == null ? -1 : alarm.getIntervalMs();
    }

    private boolean stored(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
    }

    /**
     * Robolectric does not run started services, so the intent the SDK started is taken and
     * handled here.
     */
    private void runCollector() {
        BeAudienceImpl.activateImmediately(app);
        Robolectric.buildIntentService(Collector.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    private void click() {
        BeAudienceImpl.collectCustomEvents(app, "click", null, null, null, null);
    }

    @Test
    public void unsupportedVersionMakesPublicCallsDoNothing() throws Exception {
        // With this stored configuration every later call does nothing, even initialize with an
        // empty key, which otherwise throws.
        PersistenceManager.saveCoverage(app, new Gson().fromJson("{configuration:{amvs:99}}", Coverage.class));
        BeAudienceImpl.initialize(app, "", Environment.DEVELOPMENT);
        BeAudienceImpl.onCreate(app, true, null);
        click();
        BeAudienceImpl.activateLocationTracking(app, 900000);
        assertEquals("[]", settle());
        assertEquals(-1, scheduledInterval());
    }

    @Test
    public void initializeStoresKeyRearmsAlarmAndCountsOptedOutOpens() throws Exception {
        assertThrows(IllegalStateException.class, () -> BeAudienceImpl.initialize(app, "", Environment.DEVELOPMENT));
        assertEquals(-1, scheduledInterval());

        // 120000 is the stored interval that initialize must re-arm.
        PersistenceManager.saveCoverage(app, new Gson().fromJson("{covered:true}", Coverage.class));
        PersistenceManager.setCurrentAcquisitionMills(app, 120000);
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        try {
            // With limit-ad-tracking on, nine opens send no ping and the tenth sends one with a
            // count of 10.
            for (int i = 0; i < 9; i++) BeAudienceImpl.initialize(app, "key-2", Environment.DEVELOPMENT);
            assertFalse(settle().contains("ping"));
            BeAudienceImpl.initialize(app, "key-2", Environment.DEVELOPMENT);
            assertTrue(await("ping").contains("\"appOpens\":10"));
        } finally {
            // The stub's flag is static, so it is reset for the tests that follow.
            AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        }
        assertEquals(120000, scheduledInterval());
        click();
        assertTrue(await("event").contains("\"appKey\":\"key-2\""));
    }

    @Test
    public void allowOnFirstCoveredLaunchShowsServerTextsAndStartsTracking() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        AlertDialog dialog = awaitDialog();
        assertEquals("Share your location to get offers near you?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(await("opt").contains("POPUP_OPTIN"));
        assertTrue(stored("beaudience_optin_dialog_shown") && stored("beaudience_optin_agreed"));
        // Allowing schedules 60000 ms, the lower bound shown by the clamp test.
        assertEquals(60000, scheduledInterval());
        assertTrue(await("event").contains("\"label\":\"be1\""));
        assertTrue(await("geostats").contains("\"appOpen\":true"));
    }

    @Test
    public void denyOptsOutSoNoEventIsSentAndActivationCancels() throws Exception {
        // Arms an alarm first, so the deny is seen to cancel it.
        BeAudienceImpl.activateLocationTracking(app, 900000);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertTrue(await("opt").contains("POPUP_OPTOUT"));
        assertTrue(stored("beaudience_optin_dialog_shown") && !stored("beaudience_optin_agreed"));
        assertEquals(-1, scheduledInterval());

        // Cleared so that settle shows only what is sent after the deny.
        server.getReceived().clear();
        click();
        BeAudienceImpl.activateLocationTracking(app, 900000);
        assertEquals("[]", settle());
        assertEquals(-1, scheduledInterval());
    }

    @Test
    public void laterLaunchAndPermissionResultScheduleStoredIntervalWithoutDialog() throws Exception {
        // The dialog counts as already shown, so this launch goes straight to the stored 300000 ms
        // interval.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("beaudience_optin_dialog_shown", true).apply();
        PersistenceManager.setCurrentAcquisitionMills(app, 300000);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        assertTrue(await("event").contains("\"label\":\"be1\""));
        assertEquals(300000, scheduledInterval());

        // With preferences cleared, the permission result schedules 60000 and still shows no
        // dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().apply();
        BeAudienceImpl.onRequestPermissionsResult(app, 1, new String[0], new int[0]);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(60000, scheduledInterval());
    }

    @Test
    public void countryNotCoveredOrFailedCheckCancelsAlarm() throws Exception {
        server.stop();
        server = new ApiServer(0, "IT");
        // The first pass gets an uncovered answer and the second gets no answer at all. Both must
        // leave no alarm and no dialog.
        for (String url : new String[]{server.getUrl(), DEAD_URL}) {
            RetrofitManager.setupRetrofit("test-key", url);
            BeAudienceImpl.activateLocationTracking(app, 900000);
            BeAudienceImpl.onCreate(app, true, null);
            settle();
            assertEquals(-1, scheduledInterval());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void collectorTracksLocationAndReschedules() throws Exception {
        runCollector();
        assertTrue(await("track").contains("{\"geo\":{\"latitude\":45.46"));
        assertTrue(await("bea").contains("\"appKey\":\"test-key\""));
        // Null means nothing was left stored: the batch was flushed.
        assertNull(PersistenceManager.retrieveRequest(app));
        assertEquals(60000, scheduledInterval());
    }

    @Test
    public void failedFlushIsSentWithTheNextInABackedOffBatch() throws Exception {
        RetrofitManager.setupRetrofit("test-key", DEAD_URL);
        runCollector();
        // The failed flush keeps its one item stored.
        assertEquals(1, PersistenceManager.retrieveRequest(app).getInformation().size());

        RetrofitManager.setupRetrofit("test-key", server.getUrl());
        runCollector();
        // Three parts means two timestamps: the kept item and the new one.
        assertEquals(3, await("track").split("timestamp").length);
        assertNull(PersistenceManager.retrieveRequest(app));
        // After the failure the interval is 120000, double the 60000 seen after a successful run.
        assertEquals(120000, scheduledInterval());
    }

    @Test
    public void activateClampsStoresAndSchedulesAndDisableCancels() {
        // Pairs of requested and expected values: 10000 is raised to 60000, 900000 is kept, and
        // 5000000 is lowered to 3600000.
        for (long[] requestedAndExpected : new long[][]{{10000, 60000}, {900000, 900000}, {5000000, 3600000}}) {
            BeAudienceImpl.activateLocationTracking(app, requestedAndExpected[0]);
            assertEquals(requestedAndExpected[1], PersistenceManager.getCurrentAcquisitionMills(app));
            assertEquals(requestedAndExpected[1], scheduledInterval());
        }
        BeAudienceImpl.reloadBeAudienceConfiguration(app);
        assertEquals(60000, scheduledInterval());
        BeAudienceImpl.disableTracking(app);
        assertEquals(-1, scheduledInterval());
    }

    @Test
    public void beaconVisitIsTrackedAndNullVisitIsLogged() throws Exception {
        BeAudienceImpl.collectGimbalBeaconInfo(app, new Visit(new Transmitter("owner-1", "Door", "A1")), true);
        assertTrue(await("track").contains("[{\"uuid\":\"owner-1\",\"name\":\"Door\",\"identifier\":\"A1\",\"visible\":true}]"));
        server.getReceived().clear();
        BeAudienceImpl.collectGimbalBeaconInfo(app, null, false);
        // A null visit is reported to the server's log resource and sends no track.
        assertTrue(await("log").contains("Params cannot be null."));
        assertFalse(settle().contains("track"));
    }

    @Test
    public void customEventCarriesItsFieldsLocationAndPublisherId() throws Exception {
        BeAudienceImpl.collectCustomPublisherID(app, "pub-42");
        BeAudienceImpl.collectCustomEvents(app, "click", "view", "one", "two", "three");
        String event = await("event");
        assertTrue(event.contains("{\"label\":\"click\",\"model\":\"view\",\"info1\":\"one\",\"info2\":\"two\",\"info3\":\"three\"}"));
        assertTrue(event.contains("\"latitude\":45.46") && event.contains("\"customPublisherID\":\"pub-42\""));
    }

    @Test
    public void eventWithoutLocationIsDroppedWhenTlowoIsZero() throws Exception {
        // Without the permission the click has no location, so nothing is sent.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click();
        assertEquals("[]", settle());
    }
}
