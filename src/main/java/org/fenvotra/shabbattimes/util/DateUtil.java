/*
 * Formats the device's offset, clock text and day-row dates; each call builds its own
 * SimpleDateFormat, so no formatter is shared between calls or threads.
 */
package org.fenvotra.shabbattimes.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * The device's standard GMT offset in hours, such as "2", "-5" or "5.5".
     */
    public static String getOffset() {
        // The raw offset leaves out daylight saving. Dividing milliseconds by 3600000.0 gives
        // hours: 19800000 gives 5.5, which is printed as is, while -18000000 gives -5.0, which
        // equals its rounded value and so is printed as "-5".
        double hours = TimeZone.getDefault().getRawOffset() / 3600000.0;
        return hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
    }

    /**
     * Clock text such as "4:12 PM". With deviceTimeZone the date is read in the device's zone;
     * otherwise in GMT, for a date already shifted by a place's offset.
     */
    public static String getTimeStr(Date date, boolean deviceTimeZone) {
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        format.setTimeZone(deviceTimeZone ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * A day row's secular date, such as "Friday, December 18", from "/Date(ms)/", read in GMT.
     */
    public static String formatToShabbatTimeSecularDate(Context context, String gmtDate) {
        // The regex strips the "/Date(" and ")/" wrappers and leaves the millisecond count;
        // anything other than a plain number between them makes parseLong throw
        // NumberFormatException.
        Date date = new Date(Long.parseLong(gmtDate.replaceAll("/Date\\(|\\)/", "")));
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd");
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
