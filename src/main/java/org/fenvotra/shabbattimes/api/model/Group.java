/*
 * Models one block of schedule days for a place. JSON keys are mapped to fields, such as
 * LocationName to PlaceName and Days to daysList. The end date can be derived from the days when
 * the API omits it. The readable place description is built from the text information and an
 * Android string resource.
 */
package org.fenvotra.shabbattimes.api.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.util.AppUtil;

public class Group {

    @SerializedName("LocationName")
    @Expose
    private String PlaceName;

    @Expose
    private String EndDate;

    @Expose
    private String GmtEndDate;

    @Expose
    private String GmtStartDate;

    @SerializedName("Days")
    @Expose
    List<Day> daysList;

    @SerializedName("TextInformation")
    @Expose
    TextInformation Info;

    /**
     * Not read from JSON; setInfo fills it.
     */
    String PlaceDetails;

    public List<Day> getDaysList() {
        return daysList;
    }

    public void setDaysList(List<Day> daysList) {
        this.daysList = daysList;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getGmtEndDate() {
        // Derived only when unset, and stored in GmtEndDate, so later calls skip the loop. An
        // empty list leaves it null, and each later call scans the list again. A null daysList
        // throws.
        if (GmtEndDate == null) {
            // If Gmt End Date does not exist, calculate it from the days list
            for (Day day : daysList) {
                // The regex strips the "/Date(" prefix and ")/" suffix, so "/Date(1000)/" becomes
                // 1000 milliseconds.
                Date curDate = new Date(Long.parseLong(day.getGmtDate().replaceAll("/Date\\(|\\)/", "")));
                // The comparison is strict, so when two days share the latest time the first one
                // seen is kept.
                if (GmtEndDate == null || curDate.after(new Date(Long.parseLong(GmtEndDate.replaceAll("/Date\\(|\\)/", ""))))) {
                    GmtEndDate = day.getGmtDate();
                }
            }
        }
        return GmtEndDate;
    }

    public void setGmtEndDate(String gmtEndDate) {
        GmtEndDate = gmtEndDate;
    }

    public String getGmtStartDate() {
        return GmtStartDate;
    }

    public void setGmtStartDate(String gmtStartDate) {
        GmtStartDate = gmtStartDate;
    }

    public String getPlaceDetails() {
        return PlaceDetails;
    }

    public void setPlaceDetails(String placeDetails) {
        PlaceDetails = placeDetails;
    }

    public String getPlaceName() {
        return PlaceName;
    }

    public void setPlaceName(String placeName) {
        PlaceName = placeName;
    }

    public TextInformation getInfo() {
        return Info;
    }

    /**
     * Both keys are substituted into the localized template. Map.entry rejects null values, so
     * Minutes and TimeZone must both be non-null, or this throws before PlaceDetails is set.
     */
    public void setInfo(TextInformation info, Context context) {
        Info = info;
        setPlaceDetails(AppUtil.withParams(
                context.getString(R.string.candle_lighting_is_minutes_before_sunset_gmt),
                Map.ofEntries(
                        Map.entry("candlelightingminuteoffset", Info.getMinutes()),
                        Map.entry("timezone", Info.getTimeZone()))));
    }
}
