/*
 * Tests of the current-location page, each setting up permission, the location-enabled state, a
 * last-known fix and geocoder answers before opening MainActivity and waiting for the
 * CurrentLocationFragment to attach. setUp restarts the test API, clears the shared geocoder list
 * and makes New York the JVM's default zone. tearDown restores the saved zone, so expected times
 * computed here agree with the page's own formatting without leaking the zone into other test
 * classes. Outcomes are read from the header texts, the fragment's day lists, the stored current
 * location, scheduled alarms and the LocationManager's registered listeners.
 */
package org.fenvotra.shabbattimes.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.fenvotra.shabbattimes.GeocoderWithAddresses;
import org.fenvotra.shabbattimes.Places;
import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.api.model.Day;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The current-location page on the platform LocationManager path (Play services are unusable
 * under Robolectric), with the device in New York.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderWithAddresses.class)
public class CurrentLocationFragmentTest {
    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");
    /**
     * Holds the JVM default zone captured before the override; TimeZone.setDefault is
     * process-wide, so this value must be put back.
     */
    private TimeZone deviceZone;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApi.start();
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(NEW_YORK);
        GeocoderWithAddresses.addresses.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Builds a fresh activity into the field, which the Friday-row lookup later needs as a Context
     * for date formatting. It returns the fragment only once the fragment is attached.
     */
    private CurrentLocationFragment open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CurrentLocationFragment));
        return (CurrentLocationFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CurrentLocationFragment).findFirst().get();
    }

    private static String text(CurrentLocationFragment fragment, int id) {
        // The lookup is confined to the location_header, so ids repeated elsewhere on the page are
        // not matched.
        return ((TextView) fragment.requireView().findViewById(R.id.location_header).findViewById(id)).getText().toString();
    }

    private static void waitForName(CurrentLocationFragment fragment, String name) {
        // Waits for both the header name and a non-empty newsList, so row assertions never run on
        // an empty week.
        Ui.waitFor(() -> text(fragment, R.id.subtitleone).equals(name) && !fragment.newsList.isEmpty());
    }

    @Test
    public void showsTheNameTimesAndClockOfTheFix() {
        Places.grantLocation();
        // The third argument, 60000 here, still lets the fix be used directly. With 10 * 60000 in
        // the later tests, the page waits for a fresh update instead.
        Places.lastKnown(Places.fix(40.6782, -73.9442, 60000));
        GeocoderWithAddresses.addresses.add(Places.BROOKLYN);
        CurrentLocationFragment fragment = open();
        waitForName(fragment, "Brooklyn, NY");

        // This week's Friday: the next-or-same Saturday minus one day. On a Saturday that is
        // yesterday; on a Sunday it is five days ahead.
        LocalDate friday = LocalDate.now(NEW_YORK.toZoneId()).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)).minusDays(1);
        // Expected candle lighting is recomputed with the zmanim library at the fix's coordinates,
        // 18 minutes before sunset. The month is reduced by one because Calendar months start at
        // zero.
        ZmanimCalendar zmanim = new ZmanimCalendar(new GeoLocation("fix", 40.6782, -73.9442, NEW_YORK));
        zmanim.getCalendar().set(friday.getYear(), friday.getMonthValue() - 1, friday.getDayOfMonth());
        zmanim.setCandleLightingOffset(18);
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        clock.setTimeZone(NEW_YORK);
        String fridayText = friday.format(DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US));
        // The Friday row is found by formatting each row's date with the app's own DateUtil; get()
        // fails the test if no row matches.
        Day fridayRow = fragment.displayNewsList.stream()
                .filter(d -> org.fenvotra.shabbattimes.util.DateUtil.formatToShabbatTimeSecularDate(activity, d.getGmtDate()).equals(fridayText))
                .findFirst().get();
        assertEquals(clock.format(zmanim.getCandleLighting()), fridayRow.getTime());

        String shown = text(fragment, R.id.subtitlefour);
        // The clock may tick between rendering and this check, so the current minute and the
        // previous one are both accepted.
        assertTrue(shown, shown.equals(clock.format(new Date())) || shown.equals(clock.format(new Date(System.currentTimeMillis() - 60000))));

        // The fix is stored as the current location under id "0000", with its coordinates joined
        // by a comma exactly as given. An alarm for that stored location is then awaited.
        Location current = PreferenceUtil.getCurrentLocation();
        assertEquals("0000", current.getId());
        assertEquals("40.6782,-73.9442", current.getLatlng());
        Ui.waitFor(() -> AlarmReceiver.alarmExistsForLocation(RuntimeEnvironment.getApplication(), PreferenceUtil.getCurrentLocation()));
    }

    @Test
    public void withoutPermissionSaysAccessDenied() {
        // With no permission granted, the header explains the denial and the main layout is gone.
        CurrentLocationFragment fragment = open();
        assertEquals("Location access denied", text(fragment, R.id.subtitleone));
        assertEquals("Please allow location access or add a location below", text(fragment, R.id.subtitletwo));
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void withLocationOffSaysServicesDisabled() {
        Places.grantLocation();
        // Permission is granted but location services are switched off, which gives a different
        // pair of messages.
        shadowOf(Places.locationManager()).setLocationEnabled(false);
        CurrentLocationFragment fragment = open();
        assertEquals("Location services disabled", text(fragment, R.id.subtitleone));
        assertEquals("Please enable location services or add a location below", text(fragment, R.id.subtitletwo));
    }

    @Test
    public void anOldFixIsDroppedForTheNextUpdate() {
        Places.grantLocation();
        Places.lastKnown(Places.fix(40.6782, -73.9442, 10 * 60000));
        GeocoderWithAddresses.addresses.add(Places.JERUSALEM);
        CurrentLocationFragment fragment = open();
        // The old fix is not shown: a GPS update listener is registered and no rows exist yet.
        assertFalse(shadowOf(Places.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(fragment.newsList.isEmpty());

        // The simulated fresh fix reaches that listener, and the page then names it from the
        // Jerusalem address and stores its coordinates.
        shadowOf(Places.locationManager()).simulateLocation(Places.fix(31.7683, 35.2137, 0));
        waitForName(fragment, "Jerusalem, Israel");
        assertEquals("31.7683,35.2137", PreferenceUtil.getCurrentLocation().getLatlng());
    }

    @Test
    public void leavingBeforeAFixStopsTheUpdates() {
        Places.grantLocation();
        Places.lastKnown(Places.fix(40.6782, -73.9442, 10 * 60000));
        // The controller is kept so the lifecycle can be driven past setup.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Ui.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CurrentLocationFragment));
        assertFalse(shadowOf(Places.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // Destroying the activity before any fresh fix arrives must unregister the GPS listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(Places.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void refreshLooksUpTheFixAgain() {
        Places.grantLocation();
        Places.lastKnown(Places.fix(40.6782, -73.9442, 0));
        GeocoderWithAddresses.addresses.add(Places.BROOKLYN);
        CurrentLocationFragment fragment = open();
        waitForName(fragment, "Brooklyn, NY");

        Places.lastKnown(Places.fix(31.7683, 35.2137, 0));
        // set(0) replaces the Brooklyn address instead of adding one, so the geocoder can only
        // answer Jerusalem.
        GeocoderWithAddresses.addresses.set(0, Places.JERUSALEM);
        SwipeRefreshLayout swipe = fragment.requireView().findViewById(R.id.swiperefresh);
        Ui.pullToRefresh(swipe);
        waitForName(fragment, "Jerusalem, Israel");
        // Ui.pending counts work still scheduled for the fragment class; one entry means the
        // refresh did not add a second.
        assertEquals(1, Ui.pending(CurrentLocationFragment.class));
    }
}
