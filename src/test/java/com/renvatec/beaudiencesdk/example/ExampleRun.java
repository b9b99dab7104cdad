package com.renvatec.beaudiencesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.renvatec.beaudiencesdk.BeAudienceImplTest;
import com.renvatec.beaudiencesdk.model.Collector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Robolectric as the example app's device: the app starts, Allow is tapped, the alarm fires and the
 * Collector runs. Set the server with -Dbeaudience.api.url=URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BeAudienceImplTest.hostDevice(app);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // awaitDialog gives null when no dialog appeared, and then this line throws.
        BeAudienceImplTest.awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the Allow click posted, so its alarm is scheduled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing only starts the service; Robolectric does not run it, so the Collector is built
        // and run here.
        Robolectric.buildIntentService(Collector.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Nothing awaits the Collector's requests, so this gives them time to reach the server.
        Thread.sleep(1000);
    }
}
