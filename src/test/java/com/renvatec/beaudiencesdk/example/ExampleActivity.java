package com.renvatec.beaudiencesdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.renvatec.beaudiencesdk.BeAudienceImpl;

/**
 * The example app's launch activity.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every launch of this activity passes through the SDK; the tests rely on it to trigger
        // the coverage check and dialog.
        BeAudienceImpl.onCreate(this, true, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base call runs first, then the SDK receives the same arguments.
        BeAudienceImpl.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
