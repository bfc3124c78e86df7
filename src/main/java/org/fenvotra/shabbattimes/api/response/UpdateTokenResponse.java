/*
 * Gson model for the device registration reply, reading its status and data strings.
 */
package org.fenvotra.shabbattimes.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateTokenResponse extends BaseResponseModel {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("data")
    @Expose
    private String data;

}
