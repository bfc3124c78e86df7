/*
 * Runs the refresh as a foreground IntentService. onCreate creates a notification channel on
 * Android O and later and moves the service to the foreground with a minimal, ongoing
 * notification. onHandleIntent then registers a local receiver for ACTION_DOWNLOAD_FINISHED,
 * switches logging to a file tree and reschedules every alarm through AlarmReceiver. When that
 * broadcast arrives, the receiver unregisters itself, detaches this class's logback appenders and
 * removes the foreground notification. onDestroy also detaches the appenders, so either path
 * leaves the logger without them.
 */
package org.fenvotra.shabbattimes.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.qos.logback.classic.Logger;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.app.FileLoggingTree;
import org.fenvotra.shabbattimes.util.CommonsCore;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class RefreshNotificationService extends IntentService {

    /**
     * Action matched by the filter in onHandleIntent; a local broadcast carrying it triggers
     * downloadFinishedReceiver.
     */
    public final static String ACTION_DOWNLOAD_FINISHED = "actionDownloadFinished";
    private static final org.slf4j.Logger mLogger = LoggerFactory.getLogger(RefreshNotificationService.class);
    private static final String TAG = "RefreshNotificationService";

    public RefreshNotificationService() {
        super("RefreshNotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLogger.debug("onCreate");

        String NOTIFICATION_CHANNEL_ID = "";
        // Notification channels exist only from Android O on, so older versions skip channel
        // creation and the platform ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createNotificationChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        // Calling startForeground in onCreate meets the rule that a service started with
        // startForegroundService must enter the foreground soon after starting, which is how
        // RefreshNotificationWorker starts it on Android O and later.
        startForeground(19272, notification);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        mLogger.debug("Creating service notification channel");
        String channelId = "shabbat_notifications_service";
        String channelName = "ShabbatTimes Notification Service";
        // With IMPORTANCE_NONE, notifications on this channel are not shown in the notification
        // shade.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // If the system returns no NotificationManager, the channel is not created, but its ID is
        // still returned and passed to the builder.
        if (manager != null) {
            manager.createNotificationChannel(chan);
        }
        return channelId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger logger = (Logger) LoggerFactory.getLogger(RefreshNotificationService.class);
        logger.detachAndStopAllAppenders();
    }

    private final BroadcastReceiver downloadFinishedReceiver = new BroadcastReceiver() {
        // Unregistering first means it runs at most once per registration; stopForeground(true)
        // also removes the notification.
        @Override
        public void onReceive(Context context, Intent intent) {
            //Unregister this receiver.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            //Stop logging
            Logger logger = (Logger) LoggerFactory.getLogger(RefreshNotificationService.class);
            logger.detachAndStopAllAppenders();

            //Stop service
            stopForeground(true);
        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        mLogger.debug("onHandleIntent");

        //Register receiver for download finished broadcasts
        IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_FINISHED);
        // The receiver is registered before the alarms are rescheduled, so a finished broadcast
        // sent while rescheduling is running still reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadFinishedReceiver, filter);

        //Enable file logging
        CommonsCore.init(this);
        Logger logger = (Logger) LoggerFactory.getLogger(RefreshNotificationService.class);
        logger.detachAndStopAllAppenders();
        // The new tree replaces those planted before, so each message is logged once.
        Timber.uprootAll();
        Timber.plant(new FileLoggingTree(this));

        //Reschedule all alarms
        AlarmReceiver.rescheduleAllAlarms(getApplicationContext());

        mLogger.debug("started update service");
    }
}
