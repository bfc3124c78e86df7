/*
 * Retrofit interface for the place search endpoint, sending the user's text as the query parameter
 * and expecting JSON.
 */
package org.fenvotra.shabbattimes.api.requests;

import org.fenvotra.shabbattimes.api.response.GetPlacesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface GetPlacesService {

    @GET("/api/utils/places/find")
    @Headers({"accept: application/json"})
    Call<GetPlacesResponse> request(@Query("query") String query);

}
