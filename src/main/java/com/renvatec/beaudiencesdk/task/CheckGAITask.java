package com.renvatec.beaudiencesdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renvatec.beaudiencesdk.BeAudienceImpl;

/**
 * Reads the advertising ID and its limit-ad-tracking flag off the main thread.
 */
public class CheckGAITask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {

    public interface OnGAIDListener {
        void onGoogleAdvID(String gaid, boolean optOut);

        void onError();
    }

    private final Context mContext;
    private final OnGAIDListener mListener;

    public CheckGAITask(Context context, OnGAIDListener listener) {
        // The application context, so the task keeps no activity alive.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Void... params) {
        try {
            // Blocking call, so it must stay in doInBackground, off the main thread.
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext);
        } catch (Throwable e) {
            // Any failure, such as missing Play services, becomes null and then onError.
            BeAudienceImpl.log("BeAudience -> Advertising ID not available: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info info) {
        if (info == null) mListener.onError();
        else mListener.onGoogleAdvID(info.getId(), info.isLimitAdTrackingEnabled());
    }
}
