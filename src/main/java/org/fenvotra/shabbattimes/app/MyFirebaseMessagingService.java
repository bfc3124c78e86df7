/*
 * Handles Firebase Cloud Messaging for the app. Each incoming data message is turned into a
 * notification that opens MainActivity. Each new token is posted to the server with the current
 * language through UpdatePushTokenRequest. The outcome is logged as a Push_Registration analytics
 * event whose successful flag says whether the post worked.
 */
package org.fenvotra.shabbattimes.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.requests.UpdatePushTokenRequest;
import org.fenvotra.shabbattimes.api.response.UpdateTokenResponse;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.fenvotra.shabbattimes.util.AppUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = "MyFcmListenerService";
    /**
     * On Android 8 and later a notification is shown only if a channel with this ID has been
     * created.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "ShabbatTimesChannel";
    /**
     * A single fixed ID means each new message replaces the notification that is already shown,
     * rather than stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        // Only the data payload is used; it may carry title and message keys.
        Map data = remoteMessage.getData();
        sendNotification(data);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(LOG_TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // The language is read when the token arrives and sent along with it.
        final String language = AppUtil.getLanguageKey();
        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        new UpdatePushTokenRequest(token, language, new AppHttpCallback<UpdateTokenResponse>(getApplicationContext()) {
            @Override
            public void onError(String message) {
                Bundle params = new Bundle();
                params.putBoolean("successful", false);
                mFirebaseAnalytics.logEvent("Push_Registration", params);
            }

            @Override
            public void onSuccess(UpdateTokenResponse response) {
                Bundle params = new Bundle();
                params.putBoolean("successful", true);
                mFirebaseAnalytics.logEvent("Push_Registration", params);
            }
        }).execute();
    }


    private void sendNotification(Map json) {
        try {
            if(json != null) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // FLAG_IMMUTABLE exists only from API 23, so older devices pass 0.
                int immutable = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    immutable = PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), immutable);

                // The title falls back to the app name when the payload has no title.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setColor(getResources().getColor(R.color.colorPrimary))
                                .setContentTitle(getResources().getString(R.string.app_name));

                if (json.containsKey("title") && json.get("title") != null) {
                    mBuilder.setContentTitle(json.get("title").toString());
                }

                // The message is set both as the text and as big text, so long messages can be
                // expanded rather than cut off.
                if (json.containsKey("message") && json.get("message") != null) {
                    mBuilder.setContentText(json.get("message").toString());
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(json.get("message").toString()));
                }

                mBuilder.setContentIntent(contentIntent);

                // Auto cancel when pressed
                mBuilder.setAutoCancel(true);

                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
            else{
                Log.d(LOG_TAG, "json == null");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "invalid json: ");
        }
    }
}
