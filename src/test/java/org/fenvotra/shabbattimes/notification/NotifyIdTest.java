/*
 * Checks the numbers that keep one place's alarms and notifications apart: the Location notify
 * counter and how it wraps, and the request code and intent type that createLNotification builds
 * from a "3" prefix, the place's digits and its notify id. It then uses Robolectric's alarm
 * shadow, read through the Alarms helpers, to check which alarms cancelAlarm reaches and how
 * scheduleNotificationCheck picks, keeps or replaces its single watchdog alarm.
 */
package org.fenvotra.shabbattimes.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.fenvotra.shabbattimes.Alarms;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The numbers that tell one place's alarms and notifications apart, and the watchdog's timing.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyIdTest {
    /**
     * One application context shared by every call; Robolectric gives each test a fresh one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a Location that is not stored; tests that need it saved pass it to
     * PreferenceUtil.addLocation.
     */
    private static Location place(String id, int notifyId) {
        Location location = new Location();
        location.setId(id);
        location.setName("Place " + id);
        location.setNotifyId(notifyId);
        return location;
    }

    @Test
    public void notifyIdsStayAtOrAbove100() {
        Location location = place("531", 0);
        // Starting from 0, the first increment gives 100, so ids never fall below 100; at
        // Integer.MAX_VALUE the increment wraps back to 100 instead of overflowing to a negative
        // number.
        assertEquals(100, location.incrementNotifyId());
        assertEquals(101, location.incrementNotifyId());
        location.setNotifyId(Integer.MAX_VALUE);
        assertEquals(100, location.incrementNotifyId());
    }

    @Test
    public void theNotificationIdIs3ThePlaceDigitsAndItsNotifyId() {
        PreferenceUtil.addLocation(place("531", 7));
        Notification saved = AlarmReceiver.createLNotification(app, "Shabbat Times for Brooklyn\nCandle Lighting: 4:12 PM", "531");
        // Traced: prefix 3, id 531 and notify id 7 give the request code 35317, and the intent
        // type is "3531" followed by that code, 353135317.
        assertEquals(35317, shadowOf(saved.contentIntent).getRequestCode());
        assertEquals("353135317", shadowOf(saved.contentIntent).getSavedIntent().getType());

        Location current = PreferenceUtil.getCurrentLocation();
        current.setNotifyId(104);
        PreferenceUtil.setCurrentLocation(current);
        Notification mine = AlarmReceiver.createLNotification(app, "Shabbat Times for Here", "0000");
        // The current location, stored with id "0000", gives 3 followed by 20104 for notify id
        // 104; the same 20 form appears in its alarm types below.
        assertEquals(320104, shadowOf(mine.contentIntent).getRequestCode());

        // too many digits for an int: a random id, the prefix kept
        PreferenceUtil.addLocation(place("987654321", 100));
        // "3", "987654321" and "100" make 13 digits, too many for an int, so the request code is
        // random and below 900000000 while the type still begins with the prefix and id.
        Notification random = AlarmReceiver.createLNotification(app, "Shabbat Times for Far", "987654321");
        int code = shadowOf(random.contentIntent).getRequestCode();
        assertTrue(code >= 0 && code < 900000000);
        assertTrue(shadowOf(random.contentIntent).getSavedIntent().getType().startsWith("3987654321"));
    }

    /**
     * Sorting makes the comparison independent of the order in which the alarms were set.
     */
    private static List<String> alarmTypes(String locationId) {
        return Alarms.of(locationId).stream().map(a -> Alarms.intent(a).getType()).sorted().collect(Collectors.toList());
    }

    @Test
    public void cancelReachesTheCurrentIdAndTheFourBefore() {
        Location location = place("531", 107);
        AlarmReceiver receiver = new AlarmReceiver();
        // Seven alarms one hour ahead, with notify ids 101 to 107; each type is the place id
        // followed by its notify id.
        for (int id = 101; id <= 107; id++) {
            receiver.setAlarm(app, System.currentTimeMillis() + 3600000L, id, "Shabbat Times for 531", "531");
        }
        // Cancelling at 107 reaches 107 and the four ids before it, 103 to 107, so only 101 and
        // 102 are left.
        receiver.cancelAlarm(app, 107, location);
        assertEquals(List.of("531101", "531102"), alarmTypes("531"));

        Location current = place("0000", 101);
        receiver.setAlarm(app, System.currentTimeMillis() + 3600000L, 101, "Shabbat Times for here", "0000");
        receiver.setAlarm(app, System.currentTimeMillis() + 3600000L, 100, "Shabbat Times for here", "0000");
        assertEquals(List.of("20100", "20101"), alarmTypes("0000"));
        // Cancelling at 101 reaches 97 to 101, which covers both 100 and 101, so nothing is left.
        receiver.cancelAlarm(app, 101, current);
        assertTrue(alarmTypes("0000").isEmpty());
    }

    @Test
    public void theWatchdogIsOneShortAlarmOrADailyOne() {
        // The start time is taken before any scheduling, so each trigger offset is at least the
        // delay; the 5000 ms margin absorbs the time the test itself takes.
        long start = System.currentTimeMillis();
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AlarmReceiver.scheduleNotificationCheck(app, true, 2 * 60000);
        // Without permission for exact alarms, the watchdog gets a nonzero window, so it is
        // inexact.
        assertTrue(Alarms.watchdog().getWindowLengthMs() != 0);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmReceiver.scheduleNotificationCheck(app, true, 2 * 60000);
        ScheduledAlarm soon = Alarms.watchdog();
        assertEquals(0, soon.getWindowLengthMs());
        assertEquals(AlarmManager.RTC_WAKEUP, soon.type);
        assertEquals(0, soon.interval);
        // A two-minute delay with exact alarms allowed gives one exact wake-up alarm that does not
        // repeat.
        assertTrue(soon.triggerAtTime - start >= 2 * 60000 && soon.triggerAtTime - start < 2 * 60000 + 5000);

        // an existing watchdog stays unless forced
        AlarmReceiver.scheduleNotificationCheck(app, false, 10 * 60 * 60000);
        // With force false, the pending two-minute watchdog is kept and the ten-hour request is
        // ignored.
        assertEquals(soon.triggerAtTime, Alarms.watchdog().triggerAtTime);

        AlarmReceiver.scheduleNotificationCheck(app, true, 10 * 60 * 60000);
        ScheduledAlarm daily = Alarms.watchdog();
        assertEquals(AlarmManager.RTC, daily.type);
        assertEquals(24 * 60 * 60000L, daily.interval);
        // A forced ten-hour delay gives a non-waking RTC alarm that repeats every 24 hours.
        assertTrue(daily.triggerAtTime - start >= 10 * 60 * 60000L && daily.triggerAtTime - start < 10 * 60 * 60000L + 5000);

        AlarmReceiver.scheduleNotificationCheck(app, true, 0);
        // A delay of 0 is scheduled four hours out, and only one alarm exists in all, so each
        // forced call replaces the watchdog instead of adding one.
        assertTrue(Alarms.watchdog().triggerAtTime - start >= 4 * 60 * 60000L && Alarms.watchdog().triggerAtTime - start < 4 * 60 * 60000L + 5000);
        assertEquals(1, Alarms.all().size());
    }
}
