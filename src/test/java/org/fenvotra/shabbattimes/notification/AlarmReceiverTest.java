/*
 * Exercises AlarmReceiver end to end against the shared API replacement, with exact alarms allowed
 * in ShadowAlarmManager. Tests store places through TestApi, then call the static scheduling entry
 * points or onReceive with an alarm's saved intent. They then read AlarmManager,
 * NotificationManager, the OkHttp cache's request count and the saved preferences to check what
 * was scheduled, posted or downloaded. Robolectric resets the application, preferences and alarms
 * for each test, but the server and RuntimeData persist, which is why setUp calls TestApi.start.
 */
package org.fenvotra.shabbattimes.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Cache;

import org.fenvotra.shabbattimes.Alarms;
import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.RuntimeData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Reminder alarms as the app runs them, against the API replacement: Brooklyn, NY is id 531.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * Today in the device's locale and zone, in the MM/dd/yyyy form that the scheduling calls
     * take; it is computed once when the class loads, so a run that crosses midnight keeps the
     * earlier date.
     */
    private static final String TODAY = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date());
    private Application app;

    @Before
    public void setUp() {
        TestApi.start();
        app = RuntimeEnvironment.getApplication();
        // Lets the app set exact alarms, which the check for a zero window length relies on.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Reads the place from preferences again each time, so fields the receiver has saved, such as
     * the notify id, are seen.
     */
    private static Location stored(String id) {
        return PreferenceUtil.getLocationWithLocationId(id);
    }

    private ScheduledAlarm scheduleBrooklyn() {
        TestApi.storePlace("531", "Brooklyn, NY");
        AlarmReceiver.scheduleAlarmsForLocation(app, TODAY, stored("531"));
        // Scheduling completes after a download, so the looper runs until place 531 has exactly
        // one alarm.
        Ui.waitFor(() -> Alarms.of("531").size() == 1);
        return Alarms.of("531").get(0);
    }

    /**
     * Renders a time as New York clock text in the same "h:mm a" form, because Brooklyn's times
     * are local to that zone; Locale.US keeps "AM" and "PM" matching the message.
     */
    private static String clock(long millis) {
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        clock.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return clock.format(new Date(millis));
    }

    @Test
    public void schedulingSetsOneExactAlarmBeforeTheNextCandleLighting() {
        ScheduledAlarm alarm = scheduleBrooklyn();
        Intent intent = Alarms.intent(alarm);
        String[] lines = intent.getStringExtra("notifyMsg").split("\n");
        assertTrue(lines[0], lines[0].matches("Shabbat( and Holiday)? Times for Brooklyn, NY"));
        assertTrue(lines[1], lines[1].matches("Candle Lighting: \\d{1,2}:\\d\\d [AP]M"));
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].matches("(Shabbat|Holiday) Ends: \\d{1,2}:\\d\\d [AP]M"));

        // six hours before the group's first candle lighting, the first such moment still ahead
        long trigger = alarm.triggerAtTime;
        // Adding the six hours back to the trigger must give the candle lighting time in the
        // message: a trigger at 10:12 AM New York time matches "Candle Lighting: 4:12 PM".
        assertEquals(lines[1].replace("Candle Lighting: ", ""), clock(trigger + 6 * 3600000L));
        assertTrue(trigger > System.currentTimeMillis());
        // The trigger lies ahead, but by less than seven days.
        assertTrue(trigger - 7 * 86400000L < System.currentTimeMillis());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(0, alarm.getWindowLengthMs());

        Location saved = stored("531");
        // The first scheduling gives the place notify id 100; a later rescheduling moves it to
        // 101.
        assertEquals(100, saved.getNotifyId());
        assertTrue(saved.getLastScheduledNotificationTime() > 0);
    }

    @Test
    public void anExistingAlarmDownloadsNothingAndAReminderOffCancelsIt() {
        scheduleBrooklyn();
        Cache cache = RuntimeData.getInstance().getCache();
        // The OkHttp cache's request count grows with every request the app issues, so an
        // unchanged count shows that nothing was downloaded.
        int requests = cache.requestCount();
        AlarmReceiver.scheduleAlarmsForLocation(app, TODAY, stored("531"));
        Ui.settle(300);
        assertEquals(requests, cache.requestCount());
        assertEquals(1, Alarms.of("531").size());

        Location off = stored("531");
        off.setNotifyEnabled(false);
        // The reminder-off Location exists only in memory and is not saved; its alarm is gone at
        // once, without running the looper and without a request.
        AlarmReceiver.scheduleAlarmsForLocation(app, TODAY, off);
        assertEquals(0, Alarms.of("531").size());
        assertEquals(requests, cache.requestCount());
    }

    @Test
    public void theAlarmPostsTheTimesAndTappingOpensThePlace() {
        // A second place is stored so the test can see that the rescheduling after the
        // notification reaches it as well.
        TestApi.storePlace("247", "Jerusalem, Israel");
        Intent fired = Alarms.intent(scheduleBrooklyn());
        String[] lines = fired.getStringExtra("notifyMsg").split("\n");

        // Calls onReceive with the alarm's own saved intent, as AlarmManager would deliver it; the
        // notification's title and text are the message's first two lines.
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(MainActivity.CHANNEL_ID, notification.getChannelId());
        assertEquals(lines[0], shadowOf(notification).getContentTitle().toString());
        assertEquals(lines[1], shadowOf(notification).getContentText().toString());

        // after the delay, everything is rescheduled with the next notify id
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The 61 seconds of looper time run the receiver's delayed rescheduling, which moves place
        // 531 from notify id 100 to 101.
        assertEquals(101, stored("531").getNotifyId());
        // That rescheduling downloads again, so both places' alarms are awaited on the looper.
        Ui.waitFor(() -> AlarmReceiver.alarmExistsForLocation(app, stored("531")) && Alarms.of("247").size() == 1);

        // tapping it opens the main screen on that place's page, started or already running;
        // without location permission there is no current-location page before it
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("531", tap.getStringExtra("startPageLocationId"));
        // Place 247 was stored first and takes index 0, so the tap that names 531 must open index
        // 1.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(1, ((ViewPager2) started.findViewById(R.id.viewpager)).getCurrentItem());

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, ((ViewPager2) running.get().findViewById(R.id.viewpager)).getCurrentItem());
        // For a running activity, the tap arrives through onNewIntent between pause and resume,
        // and it moves the pager from 0 to 1.
        running.pause().newIntent(tap).resume();
        assertEquals(1, ((ViewPager2) running.get().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void anAlarmOfAnotherVersionIsDropped() {
        Intent fired = Alarms.intent(scheduleBrooklyn());
        // With this versionCode extra on the intent, onReceive must post nothing.
        fired.putExtra("versionCode", 2.40517001E08);
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private static Location currentLocation(String name) {
        // Gives the saved current location a name, Jerusalem's coordinates and time zone, then
        // saves it back, so the watchdog treats it as a named place.
        Location current = PreferenceUtil.getCurrentLocation();
        current.setName(name);
        current.setLatlng("31.7683,35.2137");
        current.setTzname("Asia/Jerusalem");
        PreferenceUtil.setCurrentLocation(current);
        return current;
    }

    private static Intent watchdogAlarm() {
        // The watchdog is told apart by its type and not by its extras; this builds the intent
        // that the refresh alarm delivers.
        return new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class).setType(AlarmReceiver.REFRESH_NOTIFICATION_UNIQUE_WORK);
    }

    @Test
    public void mainScreenSetsTheWatchdogWhichReschedulesEveryPlace() {
        TestApi.storePlace("531", "Brooklyn, NY");
        TestApi.storePlace("247", "Jerusalem, Israel");
        assertNull(Alarms.watchdog());
        // Building the main screen is what sets the watchdog, and it also schedules place 531.
        Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitFor(() -> Alarms.watchdog() != null && Alarms.of("531").size() == 1);

        // the watchdog: the current location only once it has a name of its own
        Alarms.clear();
        // Every alarm was cleared just before, so each alarm that reappears must come from this
        // watchdog run.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), watchdogAlarm());
        Ui.waitFor(() -> Alarms.of("531").size() == 1 && Alarms.of("247").size() == 1 && Alarms.watchdog() != null);
        // The current location's alarms carry id "0000"; while it has no name of its own, it gets
        // no reminder.
        assertTrue(Alarms.of("0000").isEmpty());

        currentLocation("Jerusalem, Israel");
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), watchdogAlarm());
        Ui.waitFor(() -> Alarms.of("0000").size() == 1);
        // Once named, the current location gets a reminder whose message uses that name.
        assertTrue(Alarms.intent(Alarms.of("0000").get(0)).getStringExtra("notifyMsg").contains("Times for Jerusalem, Israel\n"));
    }

    @Test
    public void withoutLocationAccessTheWatchdogDownloadsOnlyForTheSavedPlaces() {
        TestApi.storePlace("531", "Brooklyn, NY");
        Cache cache = RuntimeData.getInstance().getCache();
        int requests = cache.requestCount();
        new AlarmReceiver().onReceive(app, watchdogAlarm());
        Ui.waitFor(() -> Alarms.of("531").size() == 1 && Alarms.watchdog() != null);
        Ui.settle(300);
        // Exactly one new request, for Brooklyn's times, and none for the current location,
        // because location permission was never granted.
        assertEquals(requests + 1, cache.requestCount());
    }

    @Test
    public void offlineOrWithoutTheHostTheWatchdogIsSetAgain() {
        TestApi.storePlace("531", "Brooklyn, NY");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network stands for being offline: only the watchdog is set, and no
        // reminder is set for 531.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AlarmReceiver.rescheduleAllAlarms(app);
        Ui.waitFor(() -> Alarms.watchdog() != null);
        assertTrue(Alarms.of("531").isEmpty());

        Alarms.clear();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A host under ".invalid" never resolves, so the download fails even though the device is
        // online.
        System.setProperty("api.base.url", "http://no-such-host.invalid");
        long start = System.currentTimeMillis();
        AlarmReceiver.rescheduleAllAlarms(app);
        Ui.waitFor(() -> Alarms.watchdog() != null);
        assertTrue(Alarms.of("531").isEmpty());
        long retry = Alarms.watchdog().triggerAtTime - start;
        // After that failure the watchdog retries about five minutes later: at least 300000 ms and
        // under 330000 ms after the start.
        assertTrue(retry >= 5 * 60000 && retry < 5 * 60000 + 30000);
    }

    @Test
    public void aFailedDownloadKeepsTheAlarmsAndRetriesWithTheSavedCurrentLocation() {
        scheduleBrooklyn();
        Location current = currentLocation("Jerusalem, Israel");
        current.LastRequestDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        PreferenceUtil.setCurrentLocation(current);
        // The replacement answers place 999 with HTTP 400, as AppHttpCallbackTest shows, so this
        // download fails.
        Location unknown = TestApi.storePlace("999", "Nowhere");

        long start = System.currentTimeMillis();
        AlarmReceiver.scheduleAlarmsForLocationWithTimes(app, TODAY, unknown);
        // The failure keeps Brooklyn's alarm, schedules the saved current location and sets the
        // watchdog about two minutes out, between 120000 and 150000 ms after the start.
        Ui.waitFor(() -> Alarms.of("0000").size() == 1 && Alarms.watchdog() != null);
        assertEquals(1, Alarms.of("531").size());
        long retry = Alarms.watchdog().triggerAtTime - start;
        assertTrue(retry >= 2 * 60000 && retry < 2 * 60000 + 30000);
        // The current location's reminder title marks its name with a leading "*".
        assertTrue(Alarms.intent(Alarms.of("0000").get(0)).getStringExtra("notifyMsg").startsWith("Shabbat Times for *Jerusalem, Israel\n")
                || Alarms.intent(Alarms.of("0000").get(0)).getStringExtra("notifyMsg").startsWith("Shabbat and Holiday Times for *Jerusalem, Israel\n"));
        // The retry leaves the saved name of the current location unchanged.
        assertEquals("Jerusalem, Israel", PreferenceUtil.getCurrentLocation().getName());
    }
}
