package com.renvatec.beaudiencesdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvatec.beaudiencesdk.BuildConfig;
import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an error of the SDK to the server (log). Works without a context.
 */
public class LogTask extends AsyncTask<Void, Void, Void> {

    private final Map<String, Object> mBody = new HashMap<>();

    public LogTask(Context context, String message, Throwable e) {
        mBody.put("message", message);
        // The full stack trace as text, so the server sees the cause.
        mBody.put("error", Log.getStackTraceString(e));
        mBody.put("sdkVersion", BuildConfig.SDK_VERSION);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The result is ignored; a failed report is not retried.
        RetrofitManager.post("log", mBody);
        return null;
    }
}
