package com.renvatec.beaudiencesdk.api;

import com.renvatec.beaudiencesdk.model.wrapper.Coverage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The BeAudience API: the coverage check, and a JSON POST to a resource (track, bea, event...).
 */
public interface ApiService {

    /**
     * A relative path, so it resolves against the base URL.
     */
    @GET("coverage")
    Call<Coverage> coverage(@Query("country") String country);

    /**
     * The resource fills the whole relative path, and Gson serialises the body.
     */
    @POST("{resource}")
    Call<Void> post(@Path("resource") String resource, @Body Object body);
}
