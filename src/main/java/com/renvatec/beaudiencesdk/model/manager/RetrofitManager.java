package com.renvatec.beaudiencesdk.model.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.renvatec.beaudiencesdk.BeAudienceImpl;
import com.renvatec.beaudiencesdk.api.ApiConfiguration;
import com.renvatec.beaudiencesdk.api.ApiService;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the BeAudience API and posts the SDK's requests.
 */
public class RetrofitManager {

    /**
     * Built lazily by getApiService or by setupRetrofit; a later setupRetrofit replaces it for
     * later calls.
     */
    private static ApiService mApiService;

    /**
     * The app key goes as a header with every request; a null baseUrl means ApiConfiguration's.
     * Callbacks of enqueued calls run on the main thread.
     */
    public static void setupRetrofit(final String appKey, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // header() replaces any appKey header already set on the request.
                return chain.proceed(chain.request().newBuilder().header("appKey", appKey).build());
            }
        }).build();

        mApiService = new Retrofit.Builder()
                .baseUrl(baseUrl != null ? baseUrl : ApiConfiguration.getBaseUrl())
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable callback) {
                        // Each callback is posted to the main looper, so listeners may touch
                        // views.
                        new Handler(Looper.getMainLooper()).post(callback);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /** @return the API, set up with an empty app key before initialize */
    public static ApiService getApiService() {
        if (mApiService == null) setupRetrofit("", null);
        return mApiService;
    }

    /** Posts a body and waits for the answer: true on a 2xx answer. */
    public static boolean post(String resource, Object body) {
        try {
            // Blocking call: it must not run on the main thread, where Android throws
            // NetworkOnMainThreadException.
            return getApiService().post(resource, body).execute().isSuccessful();
        } catch (Throwable e) {
            // Network errors and serialisation failures both end here and count as failed.
            BeAudienceImpl.log("BeAudience -> POST " + resource + " failed: " + e);
            return false;
        }
    }

    /** Posts a body off the main thread. */
    public static void postAsync(final String resource, final Object body) {
        // Runs on AsyncTask's shared serial executor, so posts go one after another.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                post(resource, body);
            }
        });
    }
}
