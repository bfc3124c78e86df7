/*
 * Holds one dated entry of a time set: a Timestamp, a Jewish date string, a time string, text
 * labels, two article ids and a DST flag. Both constructors set every field, so the field
 * initializers below only matter for serialization defaults. The twelve-argument constructor
 * delegates to the full one with timeId fixed at -1. getDisplayDate and getShareDisplayDate format
 * dateTime with the default locale and a zero raw offset. getDisplayDate also appends the month
 * name and the day number parsed from jewishDate.
 */
package org.fenvotra.zmanim;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Time implements Serializable {

	/**
	 * Fixed serial version identifier; changing it makes instances serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -8874780385267995670L;
	
	private int timeId = -1;
	private int timeSetId = -1;
	private Timestamp dateTime = null;
	/**
	 * getDisplayDate expects at least three dash-separated parts here, with an integer as the
	 * third.
	 */
	private String jewishDate = "";
	private String time = "";
	private String jewishMonthName = "";
	
	private String name = "";
	private String note = "";
	private String title = "";

	private String headerTitle = null;
	private int headerArticleId = -1;
	private int helpArticleId = -1;
	private boolean dst;

	/**
	 * Returns an empty string, so logging a Time shows none of its fields.
	 */
	@Override
	public String toString() {
		return "";
	}

	public int getTimeId() {
		return timeId;
	}

	public int getTimeSetId() {
		return timeSetId;
	}

	public Timestamp getDateTime() {
		return dateTime;
	}

	public String getJewishDate() {
		return jewishDate;
	}

	public String getJewishMonthName() {
		return jewishMonthName;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public void setTimeId(int timeId) {
		this.timeId = timeId;
	}

	public void setTimeSetId(int timeSetId) {
		this.timeSetId = timeSetId;
	}

	public void setDateTime(Timestamp dateTime) {
		this.dateTime = dateTime;
	}

	public void setJewishDate(String jewishDate) {
		this.jewishDate = jewishDate;
	}

	public void setJewishMonthName(String jewishMonthName) {
		this.jewishMonthName = jewishMonthName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	public int getHeaderArticleId() {
		return headerArticleId;
	}

	public void setHeaderArticleId(int headerArticleId) {
		this.headerArticleId = headerArticleId;
	}

	public int getHelpArticleId() {
		return helpArticleId;
	}

	public void setHelpArticleId(int helpArticleId) {
		this.helpArticleId = helpArticleId;
	}

	public boolean isDst() {
		return dst;
	}

	public void setDst(boolean dst) {
		this.dst = dst;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Stores every argument as given, with no checks; null strings and timestamps are kept as
	 * null.
	 */
	public Time(int timeId, int timeSetId, Timestamp dateTime, String jewishDate,
			String time, String jewishMonthName, String name, String note, String title,
			String headerTitle, int headerArticleId, int helpArticleId, boolean dst) {
		
		this.timeId = timeId;
		this.timeSetId = timeSetId;
		this.dateTime = dateTime;
		this.jewishDate = jewishDate;
		this.time = time;
		this.jewishMonthName = jewishMonthName;
		this.name = name;
		this.note = note;
		this.title = title;
		
		this.headerTitle = headerTitle;
		this.headerArticleId = headerArticleId;
		this.helpArticleId = helpArticleId;
		this.dst = dst;
	}

	/**
	 * Unboxing dst means a null Boolean throws NullPointerException before any field is set.
	 */
	public Time(int timeSetId, Timestamp dateTime, String jewishDate,
			String time, String jewishMonthName, String name, String note, String title,
			String headerTitle, int headerArticleId, int helpArticleId, Boolean dst) {
		this(-1, timeSetId, dateTime, jewishDate, time, jewishMonthName, name, note, title, 
				headerTitle, headerArticleId, helpArticleId, dst.booleanValue());
	}

	/**
	 * Builds weekday, month abbreviation, day and year followed by a dash, then a space, the
	 * Jewish month name, a space and the Jewish day number.
	 */
	public String getDisplayDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d yyyy -", Locale.getDefault());
		TimeZone timeZone = simpleDateFormat.getTimeZone();
		timeZone.setRawOffset(0);		// the timestamp is in UTC, so the offset is set to 0
		simpleDateFormat.setTimeZone(timeZone);	// to display the correct date
		// dateTime must be set; formatting a null Timestamp throws instead of returning text.
		String returnString = simpleDateFormat.format(dateTime);
		returnString += " " + getJewishMonthName();
		// The third dash-separated part is parsed as an int, so "07" yields 7. Fewer than three
		// parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException.
		return returnString + " " + Integer.parseInt(getJewishDate().split("-")[2]);
	}
	
	/**
	 * Gives the full weekday name, the full month name and the day of month, without year or
	 * Jewish date, using the same zero-offset zone handling as getDisplayDate.
	 */
	public String getShareDisplayDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
		TimeZone timeZone = simpleDateFormat.getTimeZone();
		timeZone.setRawOffset(0);
		simpleDateFormat.setTimeZone(timeZone);
		return simpleDateFormat.format(dateTime);
	}
}
