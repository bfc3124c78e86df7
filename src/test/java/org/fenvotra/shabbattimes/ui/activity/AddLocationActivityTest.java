/*
 * Runs the place search from the Locations screen to the main pager, with TestApi standing in for
 * the server. Typing is debounced, so each query goes through the type helper before results are
 * awaited. The cache's request count tells which queries reached the network: blank text must not
 * send one.
 */
package org.fenvotra.shabbattimes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import okhttp3.Cache;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.ui.adapter.Page;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.RuntimeData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddLocationActivityTest {

    @Before
    public void setUp() {
        TestApi.start();
    }

    /** Types, then lets the 500 ms debounce pass, on the looper's clock and the wall clock it reads. */
    private static void type(EditText search, String text) throws InterruptedException {
        search.setText(text);
        // Together with the looper time below, this moves both clocks past the debounce, so the
        // search runs once per call.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void searchTapAddsThePlaceAndItsPage() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Before any place is saved, the first page belongs to the current location.
        assertEquals(Page.PageType.CurrentLocation, main.get().adapter.getPageType(0));

        LocationActivity locations = Robolectric.buildActivity(LocationActivity.class).setup().get();
        locations.findViewById(R.id.add_location_button).performClick();
        // The tap only records the intent; Robolectric does not launch it, so the test builds
        // AddLocationActivity itself.
        assertEquals(AddLocationActivity.class.getName(), shadowOf(locations).getNextStartedActivity().getComponent().getClassName());

        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        ListView results = add.findViewById(R.id.lvlist);
        type(add.findViewById(R.id.etsearch), "brook");
        // Results arrive asynchronously; "brook" matches exactly one place.
        Ui.waitFor(() -> results.getAdapter().getCount() == 1);
        Location brooklyn = (Location) results.getAdapter().getItem(0);
        assertEquals("Brooklyn, NY", brooklyn.getName());

        // Tapping the result saves the place, finishes the screen and schedules the place's alarm
        // in the background, hence the wait.
        results.performItemClick(null, 0, 0);
        assertTrue(add.isFinishing());
        assertEquals("531", PreferenceUtil.getLocations().get(0).getId());
        Ui.waitFor(() -> AlarmReceiver.alarmExistsForLocation(add, PreferenceUtil.getLocationWithLocationId("531")));

        // The pause and resume make the main screen reread the saved places: Brooklyn's page now
        // comes first, and there are two pages.
        main.pause().resume();
        assertEquals(Page.PageType.SavedLocation, main.get().adapter.getPageType(0));
        assertEquals(2, main.get().adapter.getItemCount());
    }

    @Test
    public void noMatchShowsNothingAndBlankTextSendsNoRequest() throws InterruptedException {
        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        ListView results = add.findViewById(R.id.lvlist);
        EditText search = add.findViewById(R.id.etsearch);
        type(search, "ISRAEL");
        // The server double returns two matches for "ISRAEL".
        Ui.waitFor(() -> results.getAdapter().getCount() == 2);

        Cache cache = RuntimeData.getInstance().getCache();
        // The OkHttp cache counts every request that passes through it, so the difference in this
        // count is the number of searches sent.
        int requests = cache.requestCount();
        type(search, "zzz");
        // "zzz" costs one request and empties the list.
        Ui.waitFor(() -> cache.requestCount() == requests + 1 && results.getAdapter().getCount() == 0);

        type(search, "isr");
        Ui.waitFor(() -> results.getAdapter().getCount() == 2);
        type(search, "   ");
        // Blank text clears the list without a request; the wait gives any late request time to
        // show, and the count stays at two more than before.
        Ui.settle(300);
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(requests + 2, cache.requestCount());
    }
}
