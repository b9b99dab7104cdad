package com.renvatec.beaudiencesdk.model;

import android.content.Context;

import com.renvatec.beaudiencesdk.model.manager.RetrofitManager;
import com.renvatec.beaudiencesdk.model.wrapper.Coverage;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server whether the device's country is covered, and keeps the answer.
 */
public class CoverageManager {

    /**
     * Eager singleton; it holds no state, because the answer lives in PersistenceManager.
     */
    private static final CoverageManager INSTANCE = new CoverageManager();

    public interface CoverageListener {
        void onCountryCovered();

        void onCountryNotCovered();

        void onError(String error);
    }

    public static CoverageManager get() {
        return INSTANCE;
    }

    /**
     * Checks the coverage off the main thread, stores the answer and gives it on the main thread;
     * useStored answers at once from a stored covered result.
     */
    public void checkCoverage(final Context context, boolean useStored, final CoverageListener listener) {
        // Only a stored covered answer short-circuits; a stored not-covered answer, or none, still
        // asks the server.
        if (useStored && isCoverageOpened(context)) {
            listener.onCountryCovered();
            return;
        }

        // Callbacks run on the main thread through RetrofitManager's callback executor.
        RetrofitManager.getApiService().coverage(Locale.getDefault().getCountry()).enqueue(new Callback<Coverage>() {
            @Override
            public void onResponse(Call<Coverage> call, Response<Coverage> response) {
                Coverage coverage = response.body();
                // Retrofit gives no body for a non-2xx answer; then nothing is stored and the
                // listener gets onError.
                if (coverage == null) {
                    listener.onError("Coverage check failed: HTTP " + response.code());
                    return;
                }
                PersistenceManager.saveCoverage(context, coverage);
                if (coverage.isCovered()) listener.onCountryCovered();
                else listener.onCountryNotCovered();
            }

            @Override
            public void onFailure(Call<Coverage> call, Throwable e) {
                listener.onError("Coverage check failed: " + e);
            }
        });
    }

    public boolean isCoverageOpened(Context context) {
        return PersistenceManager.isCoverageOpened(context);
    }
}
