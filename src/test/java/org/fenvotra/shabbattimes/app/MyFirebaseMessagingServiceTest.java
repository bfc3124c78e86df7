/*
 * Drives MyFirebaseMessagingService directly, without any delivery from Firebase. A data message
 * must post notification id 1 on the service's channel, with the given title and text and a tap
 * intent for MainActivity, and a message without a title must fall back to "Shabbat Times". A new
 * token must reach the API replacement together with the language.
 */
package org.fenvotra.shabbattimes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        TestApi.start();
        // setupService creates the service and runs onCreate, so it has a context from which to
        // reach NotificationManager.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private Notification posted() {
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages post under id 1, so the second replaces the first and posted() reads the
        // latest one.
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheApp() {
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Chanukah").addData("message", "Light the first candle tonight").build());
        Notification notification = posted();
        assertEquals(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("Chanukah", shadowOf(notification).getContentTitle().toString());
        assertEquals("Light the first candle tonight", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "No title").build());
        assertEquals("Shabbat Times", shadowOf(posted()).getContentTitle().toString());
    }

    @Test
    public void aNewTokenIsRegisteredWithItsLanguage() {
        // The nanoTime suffix makes the token unique, but the filter takes the first registration
        // starting with "token-", and the shared server may hold one from an earlier test.
        service.onNewToken("token-" + System.nanoTime());
        Ui.waitFor(() -> ApiServer.registrations().stream().anyMatch(r -> r[0].startsWith("token-")));
        String[] registration = ApiServer.registrations().stream().filter(r -> r[0].startsWith("token-")).findFirst().get();
        assertEquals("en", registration[1]);
        assertTrue(registration[0].length() > "token-".length());
    }
}
