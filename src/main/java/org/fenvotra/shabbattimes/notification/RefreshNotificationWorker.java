/*
 * A WorkManager worker that does no refresh itself: doWork switches the process to file logging
 * and starts RefreshNotificationService, which does the rescheduling, then reports success at once
 * without waiting for the service. onStopped detaches the logback appenders from this class's
 * logger.
 */
package org.fenvotra.shabbattimes.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.fenvotra.shabbattimes.app.FileLoggingTree;
import org.fenvotra.shabbattimes.util.CommonsCore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class RefreshNotificationWorker extends Worker {

    private static final Logger mLogger = LoggerFactory.getLogger(RefreshNotificationWorker.class);

    public RefreshNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mLogger.debug("Worker initialized");
    }

    @NonNull
    @Override
    public Result doWork() {

        //Enable file logging
        CommonsCore.init(getApplicationContext());
        // The cast needs logback to be the SLF4J binding; detaching here removes appenders
        // attached to this class's logger before the file tree is planted.
        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(RefreshNotificationWorker.class);
        logger.detachAndStopAllAppenders();
        // The new tree replaces those planted before, so each message is logged once.
        Timber.uprootAll();
        Timber.plant(new FileLoggingTree(getApplicationContext()));

        mLogger.debug("Worker started, starting service RefreshNotificationService");

        //Start Service RefreshNotificationService
        Intent intent = new Intent(getApplicationContext(), RefreshNotificationService.class);
        // From Android O on, services started from the background must be foreground services, so
        // startForegroundService is used and the service calls startForeground in its onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(getApplicationContext(), intent);
        } else {
            getApplicationContext().startService(intent);
        }

        mLogger.debug("Worker finished with result success");
        // Worker does not do anything besides starting IntentService which does actual update work.
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // WorkManager calls onStopped when it cancels or interrupts the work, not after doWork
        // returns normally.
        mLogger.debug("Worker stopped");
        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(RefreshNotificationWorker.class);
        logger.detachAndStopAllAppenders();
    }
}
