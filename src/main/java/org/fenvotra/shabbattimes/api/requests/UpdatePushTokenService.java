/*
 * Retrofit interface for device registration, sending the token and language as a form-encoded
 * POST body.
 */
package org.fenvotra.shabbattimes.api.requests;

import org.fenvotra.shabbattimes.api.response.UpdateTokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UpdatePushTokenService {

    /**
     * FormUrlEncoded is needed for the Field parameters to become body fields such as
     * device_token=... .
     */
    @FormUrlEncoded
    @Headers({"accept: application/json"})
    @POST("/api/utils/deviceregistration")
    Call<UpdateTokenResponse> request(
            @Field("device_token") String deviceToken,
            @Field("language") String language);

}
