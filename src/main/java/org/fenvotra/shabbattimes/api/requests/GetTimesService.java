/*
 * Retrofit interface for the candle-lighting times endpoint, always asking for four weeks.
 */
package org.fenvotra.shabbattimes.api.requests;

import org.fenvotra.shabbattimes.api.response.GetTimesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface GetTimesService {

    /**
     * Either coords with tzname and placename, or placeid alone, are expected; null values are not
     * sent.
     */
    @GET("/api/calendar/times/candlelighting?weeks=4")
    @Headers({"accept: application/json"})
    Call<GetTimesResponse> request(@Query("coords") String coords, @Query("tzname") String tzname, @Query("placeid") String placeId, @Query("placename") String placeName, @Query("date") String date, @Query("language") String language);

}
