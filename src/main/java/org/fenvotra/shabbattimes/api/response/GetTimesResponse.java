/*
 * Gson model for the times answer. getGroupsList returns null rather than an empty list when
 * "Groups" is missing from the JSON.
 */
package org.fenvotra.shabbattimes.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.fenvotra.shabbattimes.api.model.Group;

/**
 * The times answer: the top-level "Groups" array, one group for each week.
 */
public class GetTimesResponse extends BaseResponseModel {

    @SerializedName("Groups")
    @Expose
    private List<Group> groupsList;

    public List<Group> getGroupsList() {
        return groupsList;
    }
}
