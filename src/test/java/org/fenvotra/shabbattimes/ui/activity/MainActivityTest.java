/*
 * Robolectric tests that drive MainActivity as a whole. Each test seeds stored places, location
 * permission, a last-known fix and geocoder answers through the shared test helpers, then builds
 * the activity and waits on the main looper until pages load. It then checks the intents the
 * activity started, the dialogs it showed and the notification channels it created. The helpers
 * turn those effects into values: pageLoaded is a wait condition, shareAndCheck decodes the
 * written PNG, nextUrl pops the next ACTION_VIEW intent and rationalesShown collects dialog
 * messages.
 */
package org.fenvotra.shabbattimes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.fenvotra.shabbattimes.GeocoderWithAddresses;
import org.fenvotra.shabbattimes.Places;
import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.ui.fragment.BaseFragment;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Geocoder is shadowed by GeocoderWithAddresses, which answers from its static address list.
 * Native graphics mode makes window drawing produce real pixels, which the shared picture and the
 * drawer's frame-driven slide both depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderWithAddresses.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Suffix the drawer's feedback and donate links carry; the store and blessings links carry
     * none.
     */
    private static final String UTM = "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app";

    @Before
    public void setUp() {
        TestApi.start();
        // The address list is static and so shared across tests; clearing it keeps one test's
        // geocoder answers from reaching the next.
        GeocoderWithAddresses.addresses.clear();
    }

    /**
     * True once any BaseFragment has a view whose footer list has at least one item and whose
     * subtitlefour text is non-empty. Both conditions must hold, so a share is never taken of a
     * half-filled page.
     */
    private static boolean pageLoaded(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BaseFragment && f.getView() != null && ((android.widget.ListView) f.getView().findViewById(R.id.lvfooter)).getAdapter().getCount() > 0
                        && ((android.widget.TextView) f.getView().findViewById(R.id.subtitlefour)).length() > 0);
    }

    private static void shareAndCheck(MainActivity activity) {
        // The old image is deleted first, so the read below can only succeed on a file written by
        // this click. Otherwise the second round would pass on the first round's picture.
        File png = new File(activity.getCacheDir(), "images/ShabbatTimes.png");
        png.delete();
        activity.findViewById(R.id.ivsharing).performClick();

        // The click must start a chooser whose EXTRA_INTENT carries the actual share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        // The stream is a content URI under the file provider for images/ShabbatTimes.png, and the
        // read-permission flag lets the chosen app open it.
        assertEquals(Uri.parse("content://org.fenvotra.shabbattimes.fileprovider/images/ShabbatTimes.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        java.awt.image.BufferedImage image;
        try {
            // ImageIO decodes the PNG on the JVM; an IOException is rethrown as an AssertionError
            // so the test fails rather than declaring the exception.
            image = javax.imageio.ImageIO.read(png);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The picture is as wide as the pager and taller than the location header alone, so it
        // holds the header plus page content.
        assertEquals(activity.findViewById(R.id.viewpager).getWidth(), image.getWidth());
        int header = activity.findViewById(R.id.location_header).getHeight();
        assertTrue(image.getHeight() > header);
    }

    @Test
    public void shareSavesAPictureOfEitherPageKind() {
        // First round: only a saved place exists, so the page shared is a saved-place page.
        TestApi.storePlace("531", "Brooklyn, NY");
        MainActivity saved = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> pageLoaded(saved));
        shareAndCheck(saved);

        // Second round: with no saved places and a granted permission, a fresh fix at Brooklyn and
        // a matching geocoder address, the page shared is the current-location one.
        PreferenceUtil.setLocations(new java.util.ArrayList<>());
        Places.grantLocation();
        Places.lastKnown(Places.fix(40.6782, -73.9442, 0));
        GeocoderWithAddresses.addresses.add(Places.BROOKLYN);
        MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> pageLoaded(current));
        shareAndCheck(current);
    }

    /** The drawer slides as frames are drawn: a second of them. */
    private static void drawFrames(Activity activity) {
        android.view.View window = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 60 frames × 16 ms is 960 ms of looper time. Each frame also draws the whole window, and
        // that drawing is what moves the drawer.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /**
     * Fails unless the next started intent is ACTION_VIEW, then returns its URL for comparison.
     */
    private static String nextUrl(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void drawerOpensAtTheRightAndItsEntriesOpenTheirScreensAndLinks() {
        TestApi.storePlace("531", "Brooklyn, NY");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // The settings icon toggles the right-hand drawer. isDrawerOpen after the first click, and
        // isDrawerVisible being false after the second, require the slide to have fully finished
        // both ways.
        activity.findViewById(R.id.ivsettings).performClick();
        drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        activity.findViewById(R.id.ivsettings).performClick();
        drawFrames(activity);
        assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));

        // About is started plainly, while My_Locations is started for a result so the activity can
        // rebuild its pages on return.
        activity.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.My_Locations).performClick();
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity.findViewById(R.id.contactus).performClick();
        assertEquals("https://www.publisher.example/tools/feedback_cdo/subject/ShabbatTimes%20Android%20ver.%202.1.5%20(240517002)%20Feedback" + UTM, nextUrl(activity));
        activity.findViewById(R.id.donate).performClick();
        assertEquals("https://www.publisher.example/tools/donate/donate_cdo/aid/161548/sc/ShabbatTimes_Android/jewish/Donate.htm" + UTM, nextUrl(activity));
        activity.findViewById(R.id.moreapps).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher", nextUrl(activity));
        activity.findViewById(R.id.Blessings).performClick();
        assertEquals("https://www.fenvotra.org/candlelighting/blessings", nextUrl(activity));
    }

    @Test
    public void plusPageOpensLocationsAndReturnsToThePageBefore() {
        TestApi.storePlace("531", "Brooklyn, NY");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        // Two pages with the single stored place; by the test's name, item 1 is the plus page.
        assertEquals(2, activity.adapter.getItemCount());

        // The 600 ms idle lets the page change settle. Landing on the plus page launches
        // LocationActivity for a result and moves the pager back to 0.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        org.robolectric.shadows.ShadowActivity.IntentForResult locations = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), locations.intent.getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());

        // a place added there gives a page when the user comes back
        TestApi.storePlace("247", "Jerusalem, Israel");
        // The result only rebuilds pages when the location-changed flag is set. The rebuild raises
        // the count from 2 to 3 and clears the flag again.
        PreferenceUtil.isLocationChanged().set(true);
        shadowOf(activity).receiveResult(locations.intent, Activity.RESULT_OK, null);
        assertEquals(3, activity.adapter.getItemCount());
        assertFalse(PreferenceUtil.isLocationChanged().get());
    }

    /**
     * Collects the shown dialogs' messages as a set, so order and repeats don't matter. Each
     * dialog is cast to AlertDialog, so any other dialog kind would fail the test.
     */
    private static Set<String> rationalesShown() {
        Set<String> messages = new HashSet<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        return messages;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void firstStartAsksEachRationaleOnceAndMakesTheChannels() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // First start: notifications are off and location is not granted, so exactly the
        // notification and foreground-location rationales appear. Both channels are made
        // regardless.
        shadowOf(notifications).setNotificationsEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Set.of(string(R.string.notification_rationale), string(R.string.foreground_location_rationale)), rationalesShown());
        assertNotNull(notifications.getNotificationChannel(MainActivity.CHANNEL_ID));
        assertNotNull(notifications.getNotificationChannel("ShabbatTimesChannel"));

        // next start: notifications now allowed, exact alarms not, coarse location granted
        ShadowDialog.reset();
        shadowOf(notifications).setNotificationsEnabled(true);
        // Second start: notifications are on, exact alarms are refused and coarse location is
        // granted. The expected rationales switch to the alarm and background-location ones.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Places.grantLocation();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Set.of(string(R.string.alarm_rationale), string(R.string.background_location_rationale)), rationalesShown());
        AlertDialog alarm = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> shadowOf((AlertDialog) d).getMessage().toString().equals(string(R.string.alarm_rationale))).findFirst().get();
        // Accepting the alarm rationale starts the exact-alarm settings screen. That intent is
        // read from the application's shadow rather than the activity's, after idling the looper.
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // and none again
        ShadowDialog.reset();
        // Third start: the notification condition is back, yet no dialog appears, so each
        // rationale is asked at most once across starts.
        shadowOf(notifications).setNotificationsEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(rationalesShown().isEmpty());
    }
}
