/*
 * Retrofit interface for the parshah content endpoint, asking for a JSON reply.
 */
package org.fenvotra.shabbattimes.api.requests;

import org.fenvotra.shabbattimes.api.response.GetParshahDataResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface GetParshahDataService {

    /**
     * The fixed limit=10 stays in every URL; Retrofit appends israel, date and language after it
     * and drops any that are null.
     */
    @GET("/api/content/parshah?limit=10")
    @Headers({"accept: application/json"})
    public Call<GetParshahDataResponse> request(
            @Query("israel") Boolean israel,
            @Query("date") String date,
            @Query("language") String language
    );

}
