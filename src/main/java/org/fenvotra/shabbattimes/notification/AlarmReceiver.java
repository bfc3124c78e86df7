/*
 * Schedules and shows the app's timed Shabbat times notifications, one alarm per saved location,
 * plus a watchdog alarm that keeps them refreshed. rescheduleAllAlarms runs on a worker thread and
 * visits every saved location and then the current location. For each one that needs it, it
 * downloads times through GetTimesRequest and arms an AlarmManager broadcast back to this
 * receiver; for the current location it may first get a fresh fix and reverse-geocode a name. When
 * an alarm fires, onReceive posts the notification built by createLNotification, advances the
 * location's notify ID and reschedules everything, while the watchdog broadcast, recognised by its
 * intent type, only triggers a reschedule. setAlarm, cancelAlarm and alarmExistsForLocation build
 * the same intent type and request code from the location ID and a notify ID, so a change to one
 * must be made in all three.
 */
package org.fenvotra.shabbattimes.notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.http.HttpRequest;
import org.fenvotra.shabbattimes.api.model.Day;
import org.fenvotra.shabbattimes.api.model.Group;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.api.requests.GetTimesRequest;
import org.fenvotra.shabbattimes.api.response.GetTimesResponse;
import org.fenvotra.shabbattimes.app.FileLoggingTree;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.fenvotra.shabbattimes.util.AppUtil;
import org.fenvotra.shabbattimes.util.DateUtil;
import org.fenvotra.shabbattimes.util.KLog;
import org.fenvotra.shabbattimes.util.PermissionsUtil;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.RuntimeData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

/**
 * Receives two kinds of broadcast: per-location notification alarms, which carry extras, and the
 * watchdog alarm, which is marked only by its intent type. Most scheduling entry points are
 * static, so they can run from a worker thread or a network callback without a receiver instance.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private final static Logger mLogger = LoggerFactory.getLogger(AlarmReceiver.class);

    /**
     * TIME_UNIT_BETWEEN_NOTIFICATION_CHECKS and TIME_UNITS_BETWEEN_NOTIFICATION_CHECKS together
     * give the one-day initial delay of the WorkManager request in oldScheduleNotificationCheck.
     */
    private static final TimeUnit TIME_UNIT_BETWEEN_NOTIFICATION_CHECKS = TimeUnit.DAYS;
    private static final int TIME_UNITS_BETWEEN_NOTIFICATION_CHECKS = 1;
    private static final int TIME_UNITS_BETWEEN_NOTIFICATION_SCHEDULING = 7;
    /**
     * The value is 86,400, the seconds in a day. Callers multiply it by 1000, so one day is
     * 86,400,000 ms and a sixth of a day is 14,400,000 ms (4 h).
     */
    private static final int TIME_UNIT_SECONDS = 60 * 60 * 24;

    /**
     * This string is used twice: as the intent type of the watchdog broadcast, which onReceive
     * checks, and as the unique work name in oldScheduleNotificationCheck.
     */
    public static String REFRESH_NOTIFICATION_UNIQUE_WORK = "REFRESH_NOTIFICATION_UNIQUE_WORK";
    /**
     * setAlarm and cancelAlarm refresh this field on each call before using it.
     */
    AlarmManager mAlarmManager;
    Context context;
    /**
     * Holds the callback built by setupNewLocationListener, so the callback's stopListening can
     * pass itself to removeLocationUpdates.
     */
    LocationCallback locationListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored on the instance; the delayed runnable below uses the method parameter instead.
        this.context = context;
        // The new tree replaces those planted before, so each message is logged once.
        Timber.uprootAll();
        Timber.plant(new FileLoggingTree(context));
        // The watchdog intent carries no extras, so it is handled before any extra is read. It
        // only reschedules and never posts a notification.
        if (intent.getType() != null && intent.getType().equals(REFRESH_NOTIFICATION_UNIQUE_WORK)) {
            mLogger.debug("watchDog Alarm triggered, rescheduling");
            rescheduleAllAlarms(context);
            return;
        }
        double triggerTime;
        double versionCode;
        String location_id;
        // A missing extra falls back to an empty string or 0.0. An empty location_id still reaches
        // createLNotification, which then gives a random notification code.
        boolean hasBundle = intent.hasExtra("location_id");
        if (hasBundle) {
            location_id = intent.getStringExtra("location_id");
        } else {
            location_id = "";
        }
        String notifyMsg;
        hasBundle = intent.hasExtra("notifyMsg");
        if (hasBundle) {
            notifyMsg = intent.getStringExtra("notifyMsg");
        } else {
            notifyMsg = "";
        }
        hasBundle = intent.hasExtra("triggerTime");
        if (hasBundle) {
            triggerTime = intent.getDoubleExtra("triggerTime", 0.0);
        } else {
            triggerTime = 0.0;
        }
        hasBundle = intent.hasExtra("versionCode");
        if (hasBundle) {
            versionCode = intent.getDoubleExtra("versionCode", 0.0);
        } else {
            versionCode = 0.0;
        }
        mLogger.debug("Alarm Received with location_id:" + location_id + ", versionCode:" + versionCode + " and message: " + notifyMsg);
        // A late delivery is only logged. The notification is still shown however old triggerTime
        // is, and 15 * 60 * 1000 = 900,000 ms is the logging threshold.
        if (triggerTime > 0) {
            if (new Date().getTime() - triggerTime > 15 * 60 * 1000) {
                mLogger.debug("triggerTime older then 15min, but we'll still show notification");
            }
        }

        // Only alarms whose versionCode extra equals the constant written by setAlarm are acted
        // on. Any other value, including the 0.0 default when the extra is absent, ends the
        // broadcast with no notification and no reschedule.
        if (versionCode != 2.40517002E08) {
            mLogger.debug("versionCode:" + versionCode + "!=2.40517002E8, we should have a newer alarm scheduled for this location after updating, won't show or reschedule");
            return;
        }
        Notification notification = createLNotification(context, notifyMsg, location_id);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            // The notification ID comes from PreferenceUtil, not from the request code that
            // createLNotification computes for its PendingIntent.
            mNotifyMgr.notify(PreferenceUtil.getNotificationId(), notification);
        }
        // Handler() with no argument binds to the looper of the calling thread, which is the main
        // thread for onReceive. The delay is a random 0–60,000 ms, so the notify ID increment and
        // the reschedule happen up to a minute after the notification is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The increment must come before rescheduleAllAlarms. Otherwise
                // alarmExistsForLocation would look up the notify ID of the alarm that just fired,
                // and the location might not be scheduled again.
                PreferenceUtil.incrementNotifyIdForLocationWithId(location_id);
                rescheduleAllAlarms(context);
            }
        }, (long) (new Random().nextDouble() * 60000));
    }

    /**
     * Removes a posted notification by the ID it was posted with; this does nothing when the
     * notification service is unavailable.
     */
    public static void cancelNotification(Context context, Integer notificationId) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.cancel(notificationId);
        }
    }

    /**
     * Builds the notification that opens MainActivity at the given location. The first line of
     * notifyMsg becomes the title, the second the collapsed text, and everything after the first
     * line the expanded text.
     */
    static Notification createLNotification(Context context, String notifyMsg, String location_id) {
        Intent browserIntent = new Intent(context, MainActivity.class);
        int notifyId = 0;

        // SINGLE_TOP with CLEAR_TOP makes an existing MainActivity receive the intent instead of
        // stacking a new copy, and the two extras tell it which location page to show.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        browserIntent.putExtra("startPageLocationId", location_id);
        browserIntent.putExtra("notifyMsg", notifyMsg);

        // The prefix is "3" plus the digits of location_id, with any "0000" run replaced by "20".
        // For example, location ID "1234" gives "31234" and ID "0000" gives "320".
        String notifIdPrefix = "3" + location_id.replaceAll("[^0-9]*", "").replace("0000", "20");
        String notifIdcode = notifIdPrefix;
        // The location's notify ID is appended to the prefix. If no saved location matches, a
        // random number below 900,000,000 is appended instead.
        Location location = PreferenceUtil.getLocationWithLocationId(location_id);
        if (location != null) {
            notifIdcode += location.getNotifyId();
        } else {
            notifIdcode += new Random().nextInt(900000000);
        }

        // The combined digits can exceed the int range, for example a 5-digit prefix plus a
        // 9-digit random suffix. parseInt then throws, and a plain random code below 900,000,000
        // replaces it.
        try {
            notifyId = Integer.parseInt(notifIdcode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            notifyId = new Random().nextInt(900000000);
        }
        // PendingIntent matching ignores extras, so this type keeps each notification's content
        // intent separate from the others. Because notifyId already starts with the prefix, the
        // prefix appears twice in the type.
        browserIntent.setType(notifIdPrefix + notifyId);
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        // FLAG_ONE_SHOT makes the content intent usable once. FLAG_IMMUTABLE is added only from
        // API 23 (M), where the flag exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, browserIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
        // For "Title\nCandle: 7pm\nHavdalah: 8pm" the expanded text is "Candle: 7pm\nHavdalah:
        // 8pm" and the collapsed text is "Candle: 7pm". A single-line message uses the whole text
        // for the expanded style and leaves the collapsed text empty.
        String extraText = notifyMsg;
        if (notifyMsg.contains("\n")) {
            extraText = notifyMsg.split("\n", 2)[1];
        }
        if (notifyMsg.equals("")) {
            mLogger.debug("Blank notification text");
        }
        // An empty notifyMsg still builds a notification, with an empty title; only a debug line
        // records it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, MainActivity.CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setLargeIcon(picture)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle(notifyMsg.split("\n")[0])
                .setContentText(notifyMsg.contains("\n") ? notifyMsg.split("\n", 3)[1] : "")
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(extraText))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent);
        mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        return mBuilder.build();

    }

    /**
     * Arms one alarm for a location. The extras carry the message, location ID, trigger time and
     * the version constant that onReceive requires before it will show anything.
     */
    public void setAlarm(Context context, long timeInMillis, Integer alarmId, String notifyMsg, String location_id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notifyMsg", notifyMsg);
        intent.putExtra("location_id", location_id);
        // The time is stored as a double because onReceive reads it back with getDoubleExtra.
        intent.putExtra("triggerTime", ((double) timeInMillis));
        intent.putExtra("versionCode", 2.40517002E08);
        // The type keeps the location ID's non-digit characters, while the request code below
        // keeps only digits. cancelAlarm and alarmExistsForLocation rebuild both values the same
        // way to find this PendingIntent.
        intent.setType(location_id.replace("0000", "20") + alarmId);//unique for every location and notify id
        // For location ID "1234" and alarmId 7, the request code is 12347. FLAG_CANCEL_CURRENT
        // discards any matching PendingIntent, so the new extras always replace older ones. A
        // location ID with non-digit characters only, combined with alarmId, must still parse as
        // an int.
        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(location_id.replaceAll("[^0-9]*", "").replace("0000", "20") + alarmId), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);

        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager == null) {
            return;
        }
        // scheduleExactOrNotAlarm picks the exact or inexact API by SDK level and permission.
        scheduleExactOrNotAlarm(mAlarmManager, timeInMillis, sender);
        mLogger.debug("Alarm scheduled with versionCode:2.40517002E8 for location_id: " + location_id + "#" + alarmId + " at " + new Date(timeInMillis) + "\n" + notifyMsg);
    }

    /**
     * Cancels the alarm for notifyId and for up to four lower IDs. This also covers alarms left
     * under IDs that were incremented since they were set.
     */
    public void cancelAlarm(Context context, int notifyId, Location location) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //cancel current and previous 4
        int alarmId;
        // With notifyId 7 the loop visits 7, 6, 5, 4 and 3. With notifyId 2 it stops at 0 and
        // visits 2, 1 and 0.
        for (int i = notifyId; i > notifyId - 5 && i >= 0; i--) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setType(location.getId().replace("0000", "20") + i);//unique for every location and notify id
            alarmId = Integer.parseInt(location.getId().replaceAll("[^0-9]*", "").replace("0000", "20") + i);
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null
            // result means a matching alarm intent still exists.
            PendingIntent existingAlarm = PendingIntent.getBroadcast(context, alarmId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE);

            if (existingAlarm != null) {
                mLogger.debug(location.debugInfo(context, "Cancelled alarm with ID:" + alarmId + ","));
                mAlarmManager.cancel(existingAlarm);
            } else {
                // A missing alarm is logged only for the current location at the newest ID, which
                // keeps the log short for the older IDs.
                if (location.isCurrentLocation() && i == notifyId) {
                    mLogger.debug(location.debugInfo(context, "Not cancelling alarm with ID:" + alarmId + ", doesn't exist"));
                }
            }
        }
    }


    /**
     * Reschedules with onlyThisWeek false, so offline or DNS failures stop the reschedule after
     * arming the watchdog.
     */
    public static void rescheduleAllAlarms(Context context) {
        rescheduleAllAlarms(context, false);
    }

    /**
     * The lock covers only the creation and start of the worker thread; the body runs on the new
     * thread after this method returns. With onlyThisWeek true, a failed connectivity check moves
     * the request date back to the start of the week and goes on scheduling instead of returning.
     */
    public static synchronized void rescheduleAllAlarms(Context context, boolean onlyThisWeek) {
        new Thread(() -> {

            // The MM/dd/yyyy date is what GetTimesRequest receives, and the onError fallback
            // parses it again in the same pattern.
            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            String todayDate = sdf.format(new Date());

            try {
                // The standby bucket (API 28+) is only logged; it does not change what is
                // scheduled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                    if (usageStatsManager != null) {
                        mLogger.debug("Current Standby Bucket: " + usageStatsManager.getAppStandbyBucket());
                    } else {
                        mLogger.debug("Current Standby Bucket unavailable, usageStatsManager == null");
                    }
                } else {
                    mLogger.debug("Current Standby Bucket unavailable, API < 28");
                }

                if (!AppUtil.isOnLine()) {
                    mLogger.debug("rescheduleAllAlarms " + context.getString(R.string.no_internet_connection));
                    // Forced with inTime 0, the watchdog becomes an inexact repeating alarm whose
                    // first run is 4 h from now.
                    scheduleNotificationCheck(context, true, 0);
                    if (!onlyThisWeek) {
                        return;
                    }
                    // This moves the date back (DAY_OF_WEEK − 1) days, to the Sunday that starts
                    // the Calendar week. On a Wednesday, DAY_OF_WEEK is 4, so the date moves 3 ×
                    // 86,400,000 ms back; the largest shift, 6 days, is 518,400,000 ms and fits in
                    // the int product.
                    todayDate = sdf.format(new Date(new Date().getTime() - ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) * (1000 * TIME_UNIT_SECONDS))));
                } else {
                    try {
                        // Resolving the API host by DNS checks reachability beyond what isOnLine
                        // reports.
                        InetAddress.getByName(HttpUrl.get(HttpRequest.baseUrl()).host());
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        mLogger.debug("rescheduleAllAlarms cannot resolve host: " + HttpUrl.get(HttpRequest.baseUrl()).host() + " " + e.getMessage());
                        // 5 × 60 × 1000 = 300,000 ms is under the 3 h limit, so the watchdog is
                        // set as a one-shot exact alarm for a retry in five minutes.
                        scheduleNotificationCheck(context, true, 5 * 60 * 1000);

                        //Try a well-known host for comparison
                        try {
                            // The result of this lookup is only logged, to tell a failure of the
                            // API host apart from a general DNS failure.
                            InetAddress.getByName("www.google.com");
                        } catch (UnknownHostException ue) {
                            ue.printStackTrace();
                            mLogger.debug("cannot resolve host: www.google.com " + ue.getMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mLogger.debug("some error occurred trying to check if we could resolve host: www.google.com " + ex.getMessage());
                        }

                        if (!onlyThisWeek) {
                            return;
                        }
                        todayDate = sdf.format(new Date(new Date().getTime() - ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) * (1000 * TIME_UNIT_SECONDS))));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLogger.debug("some error occurred trying to check if we could resolve host: " + HttpUrl.get(HttpRequest.baseUrl()).host() + " " + e.getMessage());
                    }
                    mLogger.debug("rescheduleAllAlarms internet connected");
                }

                // The current location is skipped in this loop and handled once below. That
                // happens only when it is enabled and its name has already been resolved away from
                // the "Default Location" placeholder that PreferenceUtil.getCurrentLocation() gives.
                if (PreferenceUtil.getLocations() != null && PreferenceUtil.getLocations().size() > 0) {
                    // Each saved non-current location is scheduled with the same todayDate. Each
                    // decides for itself whether a download is needed.
                    for (Location location : PreferenceUtil.getLocations()) {
                        if (location.isCurrentLocation()) {
                            continue;
                        }
                        scheduleAlarmsForLocation(context, todayDate, location);
                    }
                }

                Location location = PreferenceUtil.getCurrentLocation();
                if (location != null && location.isCurrentLocation() && location.isCurrentLocationEnabledFlag() && currentLocationRetrieved(location)) {
                    scheduleAlarmsForLocation(context, todayDate, location);
                }

                // Unforced unless onlyThisWeek, so a watchdog that is already armed keeps its
                // existing schedule.
                scheduleNotificationCheck(context, onlyThisWeek, 0);
            } catch (Exception e) {
                e.printStackTrace();
                mLogger.error("rescheduleAllAlarms " + e.getLocalizedMessage(), e);
                // After any failure the watchdog is forced to a new daily schedule, first run in 4
                // h.
                scheduleNotificationCheck(context, true, 0);
            }
        }).start();
    }

    /**
     * Schedules the watchdog alarm that reschedules all notification alarms.
     *
     * @param force force rescheduling watchDogAlarm
     */
    public static void scheduleNotificationCheck(Context context, boolean force, long inTime) {
        // The watchdog uses fixed request code 50 and the REFRESH type, so there is at most one
        // watchdog PendingIntent, and each scheduling call replaces the previous alarm.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setType(REFRESH_NOTIFICATION_UNIQUE_WORK);
        PendingIntent existingAlarm = PendingIntent.getBroadcast(context, 50, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE);
        // Without force, an existing watchdog is left alone. FLAG_UPDATE_CURRENT then reuses the
        // same PendingIntent, so AlarmManager replaces the alarm set for it earlier.
        if (existingAlarm == null || force) {
            PendingIntent sender = PendingIntent.getBroadcast(context, 50, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (mAlarmManager == null) {
                mLogger.debug("Unable to scheduleNotificationCheck, alarmManager == null");
                return;
            }
            // The default first trigger is now + 86,400,000 / 6 = 14,400,000 ms, which is 4 hours.
            long timeInMillis = new Date().getTime() + (TIME_UNIT_SECONDS * 1000 / 6);

            if (inTime > 0) {
                timeInMillis = new Date().getTime() + inTime;
                // A delay under 3 h (10,800,000 ms) is set as one exact run and returns without a
                // repeating alarm. A later delay becomes the first trigger of the daily repeating
                // alarm. A zero or negative inTime keeps the 4 h default.
                if (inTime < 3 * 60 * 60 * 1000) {
                    scheduleExactOrNotAlarm(mAlarmManager, timeInMillis, sender);
                    mLogger.debug("scheduleNotificationCheck (<3h), schedule once using setExact instead");
                    return;
                }
            }
            // RTC does not wake the device, so the repeat is delivered when the device is next
            // awake. The interval is one day.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC, timeInMillis, (TIME_UNIT_SECONDS * 1000), sender);
        }
    }

    /**
     * From Android 12 (S) on, exact alarms need canScheduleExactAlarms(), and without it an
     * inexact set() is used. From M, setExactAndAllowWhileIdle lets the alarm fire during Doze.
     */
    public static void scheduleExactOrNotAlarm(AlarmManager mAlarmManager, long timeInMillis, PendingIntent sender) {
        if (PermissionsUtil.atLeastS()) {
            if (mAlarmManager.canScheduleExactAlarms()) {
                mLogger.debug("Has permission to schedule exact Alarm");
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
            } else {
                mLogger.debug("Missing permission to schedule exact Alarm");
                // set() lets the system shift the delivery time, so notifications can arrive late
                // without the exact-alarm permission.
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
            }
        } else if (PermissionsUtil.atLeastM()) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
        }
    }

    /**
     * Schedules the notification check as unique work with WorkManager.
     *
     * @param force force rescheduling workRequest
     */
    public static void oldScheduleNotificationCheck(Context context, boolean force) {
        // Counts the ENQUEUED runs of the unique work. If the lookup fails or is interrupted, the
        // count stays 0 and a new request is enqueued; the KEEP policy still leaves existing work
        // in place.
        int workRequestsRunning = 0;
        try {
            WorkManager instance = WorkManager.getInstance(context);
            Future<List<WorkInfo>> tasksFuture = instance.getWorkInfosForUniqueWork(REFRESH_NOTIFICATION_UNIQUE_WORK);
            // get() blocks the calling thread until WorkManager answers.
            List<WorkInfo> tasksInfo = tasksFuture.get();
            for (WorkInfo workInfo : tasksInfo) {
                if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    workRequestsRunning++;
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mLogger.debug(workRequestsRunning + " scheduled work requests found, " + (new Date().getTime() - PreferenceUtil.lastScheduledWorker().get()) + " since last work request was scheduled");
        if (workRequestsRunning < 1) {
            mLogger.debug("scheduling unique work in " + TIME_UNITS_BETWEEN_NOTIFICATION_CHECKS + " " + TIME_UNIT_BETWEEN_NOTIFICATION_CHECKS.name());
            WorkManager.getInstance(context).enqueueUniqueWork(REFRESH_NOTIFICATION_UNIQUE_WORK, ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(RefreshNotificationWorker.class).setInitialDelay(TIME_UNITS_BETWEEN_NOTIFICATION_CHECKS, TIME_UNIT_BETWEEN_NOTIFICATION_CHECKS).build());

            // The time of enqueueing is stored so the next call can log how long ago the last
            // worker was scheduled.
            PreferenceUtil.lastScheduledWorker().set(new Date().getTime());
        }
    }

    /**
     * Tests only the location's current notify ID, with the same type and request code as
     * setAlarm. An alarm left under an older ID counts as absent.
     */
    public static boolean alarmExistsForLocation(Context context, Location location) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setType(location.getId().replace("0000", "20") + location.getNotifyId());//unique for every location and notify id
        PendingIntent existingAlarm = PendingIntent.getBroadcast(context, Integer.parseInt(location.getId().replaceAll("[^0-9]*", "").replace("0000", "20") + location.getNotifyId()), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE);

        return (existingAlarm != null);
    }

    /**
     * A location is downloaded again only when it has no alarm for its current notify ID. The
     * current location is also downloaded again whenever location permissions allow a new fix;
     * otherwise nothing happens until the alarm fires and the ID advances.
     */
    public static synchronized void scheduleAlarmsForLocation(Context context, String todayDate, Location location) {
        if (location.isCurrentLocation()) {
            mLogger.debug(location.debugInfo(context, "scheduleAlarmsForLocation currentDate: " + todayDate));
        }
        if (!location.isNotifyEnabled()) {
            // Disabling notifications cancels the current ID and the four before it, through a
            // throwaway receiver instance.
            new AlarmReceiver().cancelAlarm(context, location.getNotifyId(), location);
            mLogger.debug(location.debugInfo(context, "notifications are disabled for this location, alarm cancelled."));
            return;
        }

        //download only when no alarm exists yet, or when the current location can be refreshed
        if (!alarmExistsForLocation(context, location) || (location.isCurrentLocation() && canUpdateCurrentLocationAlertWithNewLocation(context))) {
            if (location.isCurrentLocation()) {
                mLogger.debug(location.debugInfo(context, "updating location before downloading."));
                scheduleAlarmsForLocationWithLocationUpdate(context, todayDate, location);
            } else {
                scheduleAlarmsForLocationWithTimes(context, todayDate, location);
            }
        } else {
            mLogger.debug(location.debugInfo(context, "not downloading."));
            return;
        }
    }

    /**
     * "Default Location" is the placeholder name before a current-location name has been resolved.
     * Any other name, including one starting with "*", counts as retrieved.
     */
    public static boolean currentLocationRetrieved(Location location) {
        return !location.getName().equals("Default Location");
    }

    /**
     * True when a name was already resolved, because the saved coordinates can then be used.
     * Otherwise it needs the permissions for a new fix.
     */
    public static boolean canUpdateCurrentLocationAlertWithNewOrPreviousLocation(Context context, Location location) {
        if (!currentLocationRetrieved(location)) {
            return canUpdateCurrentLocationAlertWithNewLocation(context);
        }
        return true;
    }

    /**
     * Needs both coarse and fine location. Background location is also required from API 29 (Q),
     * where that permission was added.
     */
    public static boolean canUpdateCurrentLocationAlertWithNewLocation(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds a one-use LocationCallback that stops after a fix from the last five minutes or after
     * 13 seconds. It then schedules the location's times with whatever coordinates it has. It must
     * be an instance method, because stopListening removes the callback through the
     * locationListener field.
     */
    public LocationCallback setupNewLocationListener(Context context, String todayDate, Location fLocation) {
        mLogger.error(fLocation.debugInfo(context, "setupNewLocationListener"));
        locationListener = new LocationCallback() {

            // Stays 0 until the timer starts. onLocationAvailability uses that to tell the manual
            // start call from later calls by the provider.
            long timeStartedListeningForLocationUpdates = 0;
            final Timer timerTimeout = new Timer();

            // 13 × 1000 = 13,000 ms is the most time the callback waits for a usable fix.
            final int timeOutMS = 13 * 1000;
            android.location.Location location = null;

            void startTimer() {
                timeStartedListeningForLocationUpdates = new Date().getTime();

                timerTimeout.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mLogger.error(fLocation.debugInfo(context, timeOutMS + "ms passed, stopping listening"));
                        // Ends the timer's thread, as the early stop in onLocationResult does.
                        timerTimeout.cancel();
                        stopListening();
                    }
                }, timeOutMS);
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each update replaces the kept fix, so a timeout still uses the newest one
                // received.
                location = locationResult.getLastLocation();
                if (location != null) {
                    long millisAgoLastKnownLocation = new Date().getTime() - location.getTime();

                    mLogger.error(fLocation.debugInfo(context, "currentLocation.getLastLocation() returned location from " + millisAgoLastKnownLocation + "ms ago"));
                    // A fix newer than 300,000 ms stops listening at once. An older one is kept in
                    // case the timer runs out first.
                    if (millisAgoLastKnownLocation < 5 * 60 * 1000) { //if within the last 5 minutes
                        // Cancelling the timer first keeps its task from calling stopListening a
                        // second time.
                        timerTimeout.cancel();
                        stopListening();
                    }
                }
            }

            void stopListening() {
                LocationServices.getFusedLocationProviderClient(context)
                        .removeLocationUpdates(locationListener);

                // With a fix, the location's name, rounded coordinates, DST flag ("60" in daylight
                // time, else "0") and time zone are taken from the device before the download.
                if (location != null) {
                    long millisAgoLastKnownLocation = new Date().getTime() - location.getTime();

                    mLogger.error(fLocation.debugInfo(context, "location is from " + millisAgoLastKnownLocation + "ms ago with lat:" + location.getLatitude() + " long:" + location.getLongitude() + " retrieving name..."));

                    String name = getAddress(context, location.getLatitude(), location.getLongitude());
                    RuntimeData.getInstance().setLocation(location);
                    fLocation.setName(name);
                    // Rounded to 4 decimals: latitude 40.712776 becomes 40.7128.
                    fLocation.Latlng = round(location.getLatitude(), 4) + "," + round(location.getLongitude(), 4);
                    fLocation.Dst = TimeZone.getDefault().inDaylightTime(new Date()) ? "60" : "0";
                    fLocation.Tzname = TimeZone.getDefault().getID();
                    fLocation.Tz = DateUtil.getOffset();

                    mLogger.error(fLocation.debugInfo(context, "updated name to: " + name));
                } else if (new Date().getTime() - timeStartedListeningForLocationUpdates > timeOutMS) {//only after the timeout has passed
                    scheduleNotificationCheck(context, true, 0);
                    mLogger.error(fLocation.debugInfo(context, "location == null, will update with saved location"));
                }

                scheduleAlarmsForLocationWithTimes(context, todayDate, fLocation);
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // Only the manual first call, with null and the timer not yet started, starts the
                // timer. Provider calls are passed to the superclass and logged.
                if (locationAvailability == null && timeStartedListeningForLocationUpdates == 0) {
                    startTimer();
                } else {
                    super.onLocationAvailability(locationAvailability);
                    if (locationAvailability != null) {
                        mLogger.error(fLocation.debugInfo(context, "onLocationAvailability: " + locationAvailability.isLocationAvailable()));
                    }
                }
            }
        };

        // The timer starts here, at creation, before the callback is registered with the provider.
        locationListener.onLocationAvailability(null);//start timer

        return locationListener;
    }

    /**
     * Refreshes the current location's coordinates when it can, then downloads and schedules its
     * times. Without permissions but with a resolved name, it uses the saved coordinates.
     */
    public static void scheduleAlarmsForLocationWithLocationUpdate(Context context, String todayDate, Location location) {
        if (!canUpdateCurrentLocationAlertWithNewOrPreviousLocation(context, location)) {
            mLogger.error(location.debugInfo(context, "canUpdateCurrentLocationAlertWithNewOrPreviousLocation returned false"));
            return;
        }

        if (canUpdateCurrentLocationAlertWithNewLocation(context)) {
            mLogger.error(location.debugInfo(context, "canUpdateCurrentLocationAlertWithNewLocation returned true"));
            //Get last known location first
            Task<android.location.Location> lastKnownLocation = LocationServices.getFusedLocationProviderClient(context)
                    .getLastLocation();

            // Task listeners added without an executor run on the main thread, so
            // Looper.myLooper() further down is the main looper that receives updates.
            lastKnownLocation.addOnCompleteListener(locationTask -> {
                if (locationTask.isSuccessful()) {
                    android.location.Location currentLocation = locationTask.getResult();
                    // A last known fix newer than 300,000 ms is used directly, with no location
                    // request.
                    if (currentLocation != null && new Date().getTime() - currentLocation.getTime() < 5 * 60 * 1000) { //if within the last 5 minutes
                        mLogger.error("updating with last location - lat:" + currentLocation.getLatitude() + " long:" + currentLocation.getLongitude() + " retrieving name...");
                        String name = getAddress(context, currentLocation.getLatitude(), currentLocation.getLongitude());
                        location.setName(name);
                        RuntimeData.getInstance().setLocation(currentLocation);
                        location.Latlng = round(currentLocation.getLatitude(), 4) + "," + round(currentLocation.getLongitude(), 4);
                        location.Dst = TimeZone.getDefault().inDaylightTime(new Date()) ? "60" : "0";
                        location.Tzname = TimeZone.getDefault().getID();
                        location.Tz = DateUtil.getOffset();

                        mLogger.error(location.debugInfo(context, "updated name to: " + name));
                        scheduleAlarmsForLocationWithTimes(context, todayDate, location);
                        return;
                    }
                }


                // Interval 16 s and fastest 5 s at high accuracy. The listener's 13 s timeout ends
                // listening whether or not any update has arrived.
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(16 * 1000);
                locationRequest.setFastestInterval(5 * 1000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                // Create LocationSettingsRequest object using location request
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(locationRequest);
                LocationSettingsRequest locationSettingsRequest = builder.build();

                // Check whether location settings are satisfied
                SettingsClient settingsClient = LocationServices.getSettingsClient(Objects.requireNonNull(context));
                // If location settings are not satisfied, nothing is downloaded. The existing
                // alarm stays, and the watchdog is forced to retry.
                settingsClient.checkLocationSettings(locationSettingsRequest).addOnFailureListener(e -> {
                    scheduleNotificationCheck(context, true, 0);
                    mLogger.error(location.debugInfo(context, "error with location settings, existing alarm not cancelled: " + e.getMessage() + "."));
                }).addOnSuccessListener(locationSettingsResponse -> {
                    // Location Settings has been verified, proceed to get current location
                    mLogger.error(location.debugInfo(context, "location settings ok, proceeding to setup location listener"));
                    // A new receiver instance owns the callback, so its locationListener field
                    // refers to this request only.
                    LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, new AlarmReceiver().setupNewLocationListener(context, todayDate, location), Looper.myLooper());
                });
            });
            // A failed last-location lookup forces the watchdog and leaves the existing alarm as
            // it is.
            lastKnownLocation.addOnFailureListener(e -> {
                scheduleNotificationCheck(context, true, 0);
                mLogger.error(location.debugInfo(context, "error getting last known location, existing alarm not cancelled: " + e.getMessage() + "."));
            });
        } else {
            mLogger.error(location.debugInfo(context, "canUpdateCurrentLocationAlertWithNewLocation returned false"));
            scheduleAlarmsForLocationWithTimes(context, todayDate, location);
        }
    }

    /**
     * Builds a short place label from up to three geocoder results. For US addresses it uses the
     * state abbreviation, otherwise the country name, and falls back to rounded coordinates when
     * nothing is found.
     */
    public static String getAddress(Context context, double lat, double lng) {
        List<Address> addresses = null;
        ArrayList<String> addressParts = new ArrayList<>();
        Geocoder geocoder = null;
        if (android.location.Geocoder.isPresent()) {
            geocoder = new Geocoder(context, Locale.getDefault());
            try {
                // Up to three results are asked for, and on any error one is asked for instead.
                // Only the first result is used.
                addresses = geocoder.getFromLocation(lat, lng, 3);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        if (addresses != null && addresses.size() > 0) {
            Address whole_address = addresses.get(0);
            String state = "";
            String countryCode = "USA";
            if (whole_address.getMaxAddressLineIndex() > -1) {
                // The last " XX " match before "USA" in the first address line wins. "350 5th Ave,
                // New York, NY 10118, USA" is scanned up to "USA", and " NY " gives state "NY".
                Pattern pat = Pattern.compile(" [A-Z]{2} ");
                String addr = whole_address.getAddressLine(0);
                if (addr.contains("USA")) {
                    Matcher m = pat.matcher(addr.substring(0, addr.indexOf("USA")));
                    while (m.find()) {
                        state = m.group().trim();
                    }
                }
            }

            //United States addresses without a state abbreviation fall back to "USA"
            if (whole_address.getCountryName() != null && state.equals("") && whole_address.getCountryName().equals("United States")) {
                countryCode = "USA";
                state = countryCode;
            } else {
                countryCode = state;
            }

            //recreate the required format of whole address - manually
            if (whole_address.getCountryName() != null && countryCode.equals("")) {
                addressParts.add(whole_address.getCountryName());
            } else if (!countryCode.equals("")) {
                addressParts.add(countryCode);
            }

            if (whole_address.getSubLocality() != null && !countryCode.equals("")) {
                addressParts.add(whole_address.getSubLocality());
            }

            if (whole_address.getLocality() != null) {
                addressParts.add(whole_address.getLocality());
            }

            if (whole_address.getAdminArea() != null) {
                addressParts.add(whole_address.getAdminArea());
            }

            if (whole_address.getSubAdminArea() != null) {
                addressParts.add(whole_address.getSubAdminArea());
            }

            if (whole_address.getSubLocality() != null && countryCode.equals("")) {
                addressParts.add(whole_address.getSubLocality());
            }

        }

        // Without any part, the label is the coordinates rounded to 4 places, separated by ", ".
        if (addressParts.size() == 0) {
            return round(lat, 4) + ", " + round(lng, 4);
        }

        String address_str;
        if (addressParts.size() == 1) {
            address_str = addressParts.get(0);
        } else {
            // Only the first two parts are used, in reverse order. ["NY", "Brooklyn", "New York"]
            // gives "Brooklyn, NY", and ["Israel", "Jerusalem"] gives "Jerusalem, Israel".
            address_str = addressParts.get(1) + ", " + addressParts.get(0);
        }

        return address_str;
    }

    /**
     * Scales by 10^places, rounds to a long, and scales back. round(40.712776, 4) is 407127.76
     * rounded to 407128, divided by 10,000, giving 40.7128. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Downloads times for one location and date, arms its next notification alarm and saves the
     * location. On failure it may retry once with the saved current location's last request date.
     */
    public static void scheduleAlarmsForLocationWithTimes(Context context, String todayDate, Location fLocation) {
        // one request object for each location

        WifiManager wmanager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        PowerManager pmanager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        WifiManager.WifiLock wifiLock = null;
        PowerManager.WakeLock wl = null;

        GetTimesRequest getTimesRequest;
        String language = AppUtil.getLanguageKey();

        if (wmanager != null) {
            wifiLock = wmanager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "org.fenvotra.shabbattimes:wifilock");
            wifiLock.setReferenceCounted(false);

            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }

        if (pmanager != null) {
            wl = pmanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "org.fenvotra.shabbattimes:wakelock");
            wl.setReferenceCounted(false);

            if (!wl.isHeld()) {
                wl.acquire(50000);
            }
        }

        WifiManager.WifiLock finalWifiLock = wifiLock;
        PowerManager.WakeLock finalWl = wl;
        getTimesRequest = new GetTimesRequest(todayDate, fLocation, language, new AppHttpCallback<GetTimesResponse>(context) {
            @Override
            public void onSuccess(GetTimesResponse response) {
                // The Wi-Fi lock is released as soon as the response arrives; the wake lock is
                // held until the location has been saved below.
                if (finalWifiLock != null && finalWifiLock.isHeld()) {
                    finalWifiLock.release();
                }

                AlarmReceiver alarmReceiver = new AlarmReceiver();
                int groupsAlarmed = 0;
                if (fLocation.isCurrentLocationEnabledFlag()) {
                    mLogger.debug(fLocation.debugInfo(context, "success downloading " + response.getGroupsList().size() + " groups of times for date:" + todayDate + ", existing alarms will be cancelled."));
                }
                // The first group with a future alarm time gets the alarm, and groups whose time
                // has passed are skipped. More than two days in a group marks it as also a holiday
                // in the title.
                for (Group group : response.getGroupsList()) {
                    if (group.getDaysList().size() != 2) {
                        //log groups with an unusual number of days
                        mLogger.debug("Found " + group.getDaysList().size() + " days in group.");
                    }
                    String shabbosOrHoliday;
                    shabbosOrHoliday = (group.getDaysList().size() > 2) ? " and Holiday" : ("");
                    // A "*" in the location name, set by the onError fallback, is shown before the
                    // place name in the title.
                    String notifyMsg = String.format("Shabbat%s Times for %s%s\n", shabbosOrHoliday, fLocation.getName().startsWith("*") ? "*" : "", Html.fromHtml(group.getPlaceName()));
                    StringBuilder notifyMsgBuilder = new StringBuilder(notifyMsg);
                    for (Day day : group.getDaysList()) {
                        notifyMsgBuilder.append(String.format("%s: %s\n", day.getTitle(), day.getTime()));
                    }
                    // The first day's GmtDateTime has the form "/Date(ms)/". Stripping the wrapper
                    // leaves epoch milliseconds, minus the notify lead time. With 1700000000000, 1
                    // h and 30 min the alarm time is 1700000000000 − 3,600,000 − 1,800,000 =
                    // 1,699,994,600,000.
                    long alarmDateTime = (Long.parseLong(group.getDaysList().get(0).getGmtDateTime().replaceAll("/Date\\(|\\)/", "")) - (fLocation.getBeforeNotifyHour() * 60 * 60 * 1000) - (fLocation.getBeforeNotifyMinute() * 60 * 1000));
                    long alarmDateTimeFuture = alarmDateTime - new Date().getTime();
                    double daysAway = Math.floor((float) alarmDateTimeFuture / (7 * 1000 * TIME_UNIT_SECONDS)); //round down
                    double dayOfWeek = Math.floor((float) alarmDateTimeFuture / (1000 * TIME_UNIT_SECONDS));

                    if (groupsAlarmed >= 1) {
                        //only schedule an alarm for the first upcoming group
                        break;
                    }
                    KLog.e("alarmDateTime->" + alarmDateTime);
                    notifyMsg = notifyMsgBuilder.toString().trim();
                    // A past alarm time or an empty message sets nothing for that group and goes
                    // on to the next one.
                    if (alarmDateTime > new Date().getTime() && !notifyMsg.equals("")) {
                        groupsAlarmed++;
                        // The previous alarm IDs are cancelled before a new one is set under the
                        // ID returned by fLocation.incrementNotifyId().
                        alarmReceiver.cancelAlarm(context, fLocation.getNotifyId(), fLocation);
                        alarmReceiver.setAlarm(context, alarmDateTime, fLocation.incrementNotifyId(), notifyMsg, fLocation.getId());
                        // For an alarm under a day away, the watchdog is aimed 7,560,000 ms before
                        // it. An alarm 4 h out gives 6,840,000 ms, a one-shot exact check; 10 h
                        // out gives 28,440,000 ms, the first run of the daily alarm. At 2 h the
                        // difference is negative and the 4 h default applies.
                        if (alarmDateTimeFuture < (TIME_UNIT_SECONDS * 1000)) { //also schedule a check ahead of the expected notification
                            scheduleNotificationCheck(context, true, alarmDateTimeFuture - 7560000);
                        }
                    } else {
                        if (fLocation.isCurrentLocationEnabledFlag()) {
                            mLogger.debug(fLocation.debugInfo(context, "Won't set alarm with time: " + alarmDateTime + ", text: " + notifyMsg));
                        }
                    }
                }

                // The "*" of a fallback run marks only the titles above; the saved name keeps none.
                if (fLocation.getName().startsWith("*")) {
                    fLocation.setName(fLocation.getName().substring(1));
                }
                fLocation.lastScheduledNotificationTime = new Date().getTime();
                // The current location, and the location with ID "0000", are saved as the current
                // location and record the date requested. Any other location is saved through
                // setLocation.
                if (fLocation.isCurrentLocationEnabledFlag() || fLocation.getId().equals("0000")) { //remember the last request date
                    Locale locale = Locale.getDefault();
                    DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", locale);
                    try {
                        // todayDate parses to midnight, so any date up to today counts as before
                        // now and is recorded. A future date is recorded only when none was
                        // stored.
                        if ((fLocation.LastRequestDate == null) || Objects.requireNonNull(sdf.parse(todayDate)).before(new Date())) {
                            fLocation.LastRequestDate = todayDate;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    PreferenceUtil.setCurrentLocation(fLocation);
                } else {
                    PreferenceUtil.setLocation(fLocation);
                }
                mLogger.debug(fLocation.debugInfo(context, "new alarms scheduled, location saved."));
                if (finalWl != null && finalWl.isHeld()) {
                    finalWl.release();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Both locks are released first, because the request has ended either way.
                if (finalWifiLock != null && finalWifiLock.isHeld()) {
                    finalWifiLock.release();
                }
                if (finalWl != null && finalWl.isHeld()) {
                    finalWl.release();
                }
                DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                Location loc = PreferenceUtil.getCurrentLocation();
                if (loc != null && loc.getLatlng() != null) {
                    try {
                        // A fallback runs only once per failure chain. The saved current location
                        // must have different coordinates, and its LastRequestDate must be in the
                        // past and less than 21 days (1,814,400,000 ms, which still fits in an
                        // int) before todayDate. Its name gets a "*" prefix, so when the retried
                        // request fails too, the startsWith("*") test stops any further retry. A
                        // retry that succeeds saves the name without it.
                        if (!fLocation.getName().startsWith("*") && !loc.getLatlng().equals(fLocation.getLatlng()) && (loc.LastRequestDate != null) && Objects.requireNonNull(sdf.parse(loc.LastRequestDate)).before(new Date()) && (Objects.requireNonNull(sdf.parse(todayDate)).getTime() - (21 * 24 * 60 * 60 * 1000) < Objects.requireNonNull(sdf.parse(loc.LastRequestDate)).getTime())) {
                            loc.setName("*" + loc.getName());
                            // The retry uses the saved current location and its last request date.
                            // Its own success or failure runs this same callback logic.
                            scheduleAlarmsForLocationWithTimes(context, loc.LastRequestDate, loc);//start at the last date and cascade until it's caught up
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Whenever a saved current location has coordinates, the watchdog is forced to
                    // a one-shot exact run in 120,000 ms (2 min), whether or not a fallback was
                    // started.
                    scheduleNotificationCheck(context, true, 2 * 60 * 1000);
                    mLogger.error(fLocation.debugInfo(context, "error downloading times for date:" + todayDate + ", existing alarms not cancelled: " + errorMessage + "."));
                } else {
                    mLogger.error(fLocation.debugInfo(context, "error downloading times for date:" + todayDate + ", existing alarms not cancelled: " + errorMessage + "."));
                }
            }

        }, 45);


        getTimesRequest.execute();
    }

    /**
     * Downloads today's times for the current location and posts a notification at once from the
     * first group. No alarm is involved, and no location is saved or changed.
     */
    public static void testNotification(Context context) {

        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String todayDate = sdf.format(new Date());
        Location fLocation = PreferenceUtil.getCurrentLocation();
        String language = AppUtil.getLanguageKey();
        new GetTimesRequest(todayDate, fLocation, language, new AppHttpCallback<GetTimesResponse>(context) {
            @Override
            public void onSuccess(GetTimesResponse response) {
                // An empty group list makes get(0) throw inside the callback. Only the first group
                // is shown, even if its time has passed.
                Group group = response.getGroupsList().get(0);
                if (group.getDaysList().size() != 2) {
                    //log groups with an unusual number of days
                    mLogger.debug("Found " + group.getDaysList().size() + " days in group.");
                }
                String shabbosOrHoliday;
                shabbosOrHoliday = (group.getDaysList().size() > 2) ? " and Holiday" : ("");
                String notifyMsg = String.format("Shabbat%s Times for %s%s\n", shabbosOrHoliday, fLocation.getName().startsWith("*") ? "*" : "", Html.fromHtml(group.getPlaceName()));
                StringBuilder notifyMsgBuilder = new StringBuilder(notifyMsg);
                for (Day day : group.getDaysList()) {
                    notifyMsgBuilder.append(String.format("%s: %s\n", day.getTitle(), day.getTime()));
                }

                notifyMsg = notifyMsgBuilder.toString().trim();
                Notification notification = createLNotification(context, notifyMsg, fLocation.getId());

                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotifyMgr != null) {
                    mNotifyMgr.notify(PreferenceUtil.getNotificationId(), notification);
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        }).execute();
    }

}
