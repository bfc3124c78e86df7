/*
 * Reads the alarms held by Robolectric's shadow AlarmManager for the application. all() lists
 * them, and intent() recovers the Intent saved in an alarm's PendingIntent. of() and watchdog()
 * pick alarms by that intent's location_id extra or by its type, so a test finds a place's
 * reminder or the refresh alarm without knowing request codes.
 */
package org.fenvotra.shabbattimes;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The alarms the app has set in AlarmManager. */
public final class Alarms {
    private Alarms() {
    }

    public static List<ScheduledAlarm> all() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getScheduledAlarms();
    }

    public static Intent intent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Cancels every alarm, as if the device had restarted. */
    public static void clear() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        all().forEach(a -> {
            // The PendingIntent itself is cancelled as well as the alarm, so the operation is
            // invalidated and not only unscheduled.
            alarms.cancel(a.operation);
            a.operation.cancel();
        });
    }

    /** The reminder alarms of a place. */
    public static List<ScheduledAlarm> of(String locationId) {
        // Alarms without an operation are skipped, because intent() reads the operation.
        return all().stream().filter(a -> a.operation != null && locationId.equals(intent(a).getStringExtra("location_id"))).collect(Collectors.toList());
    }

    /** The watchdog alarm, or null. */
    public static ScheduledAlarm watchdog() {
        return all().stream().filter(a -> a.operation != null && AlarmReceiver.REFRESH_NOTIFICATION_UNIQUE_WORK.equals(intent(a).getType())).findFirst().orElse(null);
    }
}
