/*
 * Follows the WorkManager scheduling path from start to end. oldScheduleNotificationCheck enqueues
 * unique work and stores the time in preferences; once the test driver meets the initial delay,
 * the work starts RefreshNotificationService, and running that service schedules an alarm for the
 * stored place. The synchronous executor runs the work on the calling thread, so its state can be
 * read right after each step.
 */
package org.fenvotra.shabbattimes.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.List;

import org.fenvotra.shabbattimes.Alarms;
import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshNotificationWorkerTest {

    @Test
    public void theDailyWorkStartsTheServiceThatReschedulesAllAlarms() throws Exception {
        // TestApi serves the times; storing Brooklyn as id 531 gives the service exactly one place
        // to schedule.
        TestApi.start();
        TestApi.storePlace("531", "Brooklyn, NY");
        Application app = RuntimeEnvironment.getApplication();
        // The test WorkManager must be set up before any WorkManager.getInstance call.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());

        AlarmReceiver.oldScheduleNotificationCheck(app, false);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(AlarmReceiver.REFRESH_NOTIFICATION_UNIQUE_WORK).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // The stored time of the first enqueue, used below to prove the second call enqueued
        // nothing.
        long scheduled = PreferenceUtil.lastScheduledWorker().get();
        // while it waits, asking again enqueues nothing more
        AlarmReceiver.oldScheduleNotificationCheck(app, false);
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(AlarmReceiver.REFRESH_NOTIFICATION_UNIQUE_WORK).get().size());
        assertEquals(scheduled, PreferenceUtil.lastScheduledWorker().get());

        // Meets the initial delay, so the synchronous executor runs the work at once.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.get(0).getId());
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.get(0).getId()).get().getState());
        // Robolectric only records the started service intent and does not run it, so the test
        // builds the service itself from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RefreshNotificationService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(RefreshNotificationService.class, started).create().startCommand(0, 1);
        // The service schedules in the background, so the test waits for Brooklyn's single alarm
        // instead of asserting at once.
        Ui.waitFor(() -> Alarms.of("531").size() == 1);
    }
}
