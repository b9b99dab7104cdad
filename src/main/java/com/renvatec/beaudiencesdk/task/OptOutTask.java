package com.renvatec.beaudiencesdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;
import com.renvatec.beaudiencesdk.model.wrapper.Auth;
import com.renvatec.beaudiencesdk.model.wrapper.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the user's answer to the opt-in dialog (opt).
 */
public class OptOutTask extends AsyncTask<Void, Void, Void> {

    private final Map<String, Object> mBody = new HashMap<>();

    public OptOutTask(Context context, String optType) {
        mBody.put("optType", optType);
        // Built now, on the calling thread, so the stored app key is read at construction.
        mBody.put("auth", Auth.build(context));
        mBody.put("device", Device.build(context));
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Blocking post on the task's thread; its result is ignored.
        RetrofitManager.post("opt", mBody);
        return null;
    }
}
