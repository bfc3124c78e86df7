/*
 * Carries two strings the API sends for a place, candle-lighting minutes and a time-zone label.
 * Group.setInfo reads both to build the place description.
 */
package org.fenvotra.shabbattimes.api.model;

import com.google.gson.annotations.Expose;

public class TextInformation {

    @Expose
    private String Minutes;

    @Expose
    private String TimeZone;

    public String getMinutes() {
        return Minutes;
    }

    public void setMinutes(String minutes) {
        Minutes = minutes;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String timeZone) {
        TimeZone = timeZone;
    }
}
