/*
 * Holds one dated schedule entry from the API: Gregorian and Jewish dates, title, time, name,
 * note, an optional header article and a daylight-saving value. All of these are strings except
 * the article id. The group date fields and first/last markers are public and never filled in this
 * class. IsDstActive is derived only inside setDst.
 */
package org.fenvotra.shabbattimes.api.model;

import com.google.gson.annotations.Expose;

public class Day {


    @Expose
    private String GmtDate;
    @Expose
    private String GmtDateTime;
    @Expose
    private String JewishDate;
    @Expose
    private String JewishMonthName;
    @Expose
    private String Title;
    @Expose
    private String Time;
    @Expose
    private String Name;
    @Expose
    private String Note;
    @Expose
    private String HeaderTitle;
    /**
     * A long, so it reads 0 when the API leaves it out.
     */
    @Expose
    private long HeaderArticleId;
    @Expose
    private String Dst;

    public String GroupGmtEndDate;

    public String GroupGmtStartDate;

    boolean IsDstActive;

    public boolean lastInGroup;

    public boolean firstInGroup;

    public String getGmtDate() {
        return GmtDate;
    }

    public void setGmtDate(String gmtDate) {
        this.GmtDate = gmtDate;
    }

    public String getGmtDateTime() {
        return GmtDateTime;
    }

    public void setGmtDateTime(String gmtDateTime) {
        this.GmtDateTime = gmtDateTime;
    }

    public String getJewishDate() {
        return JewishDate;
    }

    public void setJewishDate(String jewishDate) {
        this.JewishDate = jewishDate;
    }

    public String getJewishMonthName() {
        return JewishMonthName;
    }

    public void setJewishMonthName(String jewishMonthName) {
        this.JewishMonthName = jewishMonthName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        this.Time = time;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        this.Note = note;
    }

    public String getHeaderTitle() {
        return HeaderTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        HeaderTitle = headerTitle;
    }

    public long getHeaderArticleId() {
        return HeaderArticleId;
    }

    public void setHeaderArticleId(long headerArticleId) {
        HeaderArticleId = headerArticleId;
    }

    public String getDst() {
        return Dst;
    }

    public void setDst(String dst) {
        Dst = dst;
        // The match is exact and case-sensitive: "True" gives true, while "true" or "TRUE" give
        // false. A null dst throws. Gson fills fields directly without calling this setter, so
        // after parsing IsDstActive stays false until setDst is called.
        IsDstActive = dst.equals("True");
    }
}
