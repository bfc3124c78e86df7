/*
 * Gson model holding the "Locations" array of a place search. The list is null, not empty, when
 * the key is absent.
 */
package org.fenvotra.shabbattimes.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.fenvotra.shabbattimes.api.model.Location;

/**
 * The places that match a search.
 */
public class GetPlacesResponse extends BaseResponseModel {

    @SerializedName("Locations")
    @Expose
    private List<Location> locationList;

    public List<Location> getLocationList() {
        return locationList;
    }
}
