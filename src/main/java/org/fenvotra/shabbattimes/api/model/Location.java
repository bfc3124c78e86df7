/*
 * Holds a saved place: its API id and name, plus locally kept settings such as candle-lighting
 * minutes, coordinates, time-zone and DST strings, a notification lead time, enable flags, the
 * alarm time and a notification id counter. The two current-location flags change through guarded
 * setters, so a call may have no effect depending on the present state. The id "0000" marks the
 * current-location entry. debugInfo appends details only when verbose logging is on.
 */
package org.fenvotra.shabbattimes.api.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.util.PreferenceUtil;

public class Location {

    @Expose
    private String Id;
    @Expose
    private String Name;

    public String CandlelightingMinutes;

    public String PlaceDetails;

    public String LastRequestDate;

    /**
     * Kept separately from alarmDateTime; this class only stores both values.
     */
    public long lastScheduledNotificationTime;

    private boolean isCurrentLocationEnabledFlag;

    private boolean isCurrentLocationFlag;

    private int beforeNotifyHour;

    private int beforeNotifyMinute;

    public String Latlng;

    public String Dst;
    public String Tz;
    public String Tzname;

    /**
     * notifyEnabled is the present choice; wasNotifyEnabled is stored alongside it, and nothing
     * here links the two.
     */
    private boolean notifyEnabled = false;

    private boolean wasNotifyEnabled = false;

    private long alarmDateTime;

    private int notifyId;

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int id) {
        notifyId = id;
    }

    /**
     * Keeps ids at 100 or above. From 0 the counter goes to 1, which is raised to 100; from 150 it
     * goes to 151. At Integer.MAX_VALUE the increment wraps negative and is then reset to 100.
     */
    public int incrementNotifyId() {
        ++notifyId;
        if (notifyId < 100) notifyId = 100;
        return notifyId;
    }

    public long getLastScheduledNotificationTime() {
        return lastScheduledNotificationTime;
    }

    public void setLastScheduledNotificationTime(long lastScheduledNotificationTime) {
        this.lastScheduledNotificationTime = lastScheduledNotificationTime;
    }

    public String getPlaceDetails() {
        return PlaceDetails;
    }

    public void setPlaceDetails(String placeDetails) {
        this.PlaceDetails = placeDetails;
    }

    public String getCandlelightingMinutes() {
        return CandlelightingMinutes;
    }

    public void setCandlelightingMinutes(String candlelightingMinutes) {
        this.CandlelightingMinutes = candlelightingMinutes;
    }

    public String getLatlng() {
        return Latlng;
    }

    public void setLatlng(String latlng) {
        this.Latlng = latlng;
    }

    public String getDst() {
        return Dst;
    }

    public void setDst(String dst) {
        this.Dst = dst;
    }

    public String getTz() {
        return Tz;
    }

    public void setTz(String tz) {
        this.Tz = tz;
    }

    public String getLastRequestDate() {
        return LastRequestDate;
    }

    public void setLastRequestDate(String lastRequestDate) {
        this.LastRequestDate = lastRequestDate;
    }

    public String getTzname() {
        return Tzname;
    }

    public void setTzname(String tzname) {
        Tzname = tzname;
    }

    /**
     * Acts only when called with true while enabling is off. It then turns enabling on and clears
     * the current flag. Passing false, or true when enabling is already on, changes nothing. This
     * is the only assignment to isCurrentLocationFlag in the class.
     */
    public void setIsCurrentLocationFlag(boolean isCurrentLocation) {
        if (isCurrentLocation && !isCurrentLocationEnabledFlag) {
            isCurrentLocationEnabledFlag = true;
            isCurrentLocationFlag = false;
        }
    }

    public boolean isCurrentLocationFlag() {
        return isCurrentLocationFlag;
    }

    public boolean isCurrentLocationEnabledFlag() {
        return isCurrentLocationEnabledFlag;
    }

    /**
     * Assigns without conditions, unlike the package-private guarded variant below.
     */
    public void setCurrentLocationEnabledFlag(boolean isCurrentLocationEnabled) {
        isCurrentLocationEnabledFlag = isCurrentLocationEnabled;
    }

    void setIsCurrentLocationEnabledFlag(boolean isCurrentLocationEnabled) {
        // Assigns in every case except one. When enabling is on, the current flag is false and the
        // argument is false, the call is ignored. For example, with enabled true and current
        // false, passing false leaves enabled true.
        if (!isCurrentLocationEnabledFlag || isCurrentLocationFlag || isCurrentLocationEnabled)
            isCurrentLocationEnabledFlag = isCurrentLocationEnabled;
    }

    public boolean isCurrentLocation() {
        // A null id throws here.
        return getId().equals("0000");
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getBeforeNotifyHour() {
        return beforeNotifyHour;
    }

    public void setBeforeNotifyHour(int beforeNotifyHour) {
        this.beforeNotifyHour = beforeNotifyHour;
    }

    public int getBeforeNotifyMinute() {
        return beforeNotifyMinute;
    }

    public void setBeforeNotifyMinute(int beforeNotifyMinute) {
        this.beforeNotifyMinute = beforeNotifyMinute;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isWasNotifyEnabled() {
        return wasNotifyEnabled;
    }

    public void setWasNotifyEnabled(boolean wasNotifyEnabled) {
        this.wasNotifyEnabled = wasNotifyEnabled;
    }

    public long getAlarmDateTime() {
        return alarmDateTime;
    }

    public void setAlarmDateTime(long alarmDateTime) {
        this.alarmDateTime = alarmDateTime;
    }

    /**
     * With verbose logging on, prefix "X", an existing alarm, name "Home", id "12" and notifyId
     * 100, the result is "X\n(1 alarms exist for Home 12#100) ". With logging off, prefix comes
     * back unchanged and no alarm lookup is done.
     */
    public String debugInfo(Context context, String prefix) {
        if (PreferenceUtil.isVerboseLoggingEnabled().get()) {
            prefix += ("\n(");
            if (AlarmReceiver.alarmExistsForLocation(context, this))
                prefix += ("1");
            else prefix += ("0");

            prefix += (" alarms exist for ");
            prefix += getName();
            prefix += (" ");
            prefix += getId();
            prefix += ("#");
            prefix += notifyId;
            prefix += (") ");
        }
        return prefix;
    }
}
