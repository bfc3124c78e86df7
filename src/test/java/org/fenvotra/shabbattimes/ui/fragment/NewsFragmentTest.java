/*
 * Tests of the saved-place page. Each stores a place through TestApi, builds MainActivity, finds
 * the NewsFragment by type and waits until the day list no longer holds the placeholder row titled
 * "empty". Expected dates, Hebrew dates, parsha names and candle lighting are computed
 * independently with the zmanim library. The tests cover the shown week, paging to later weeks,
 * the clock's lifecycle, the display window, cache clearing on refresh, offline fallback and link
 * targets. The activity field is shared by fragment() and nextUrl, so openPlace must run before
 * either.
 */
package org.fenvotra.shabbattimes.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Cache;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.api.model.Day;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.RuntimeData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A saved place's week, against the API replacement: Brooklyn, NY (id 531 in stubs/places.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

    private MainActivity activity;

    @Before
    public void setUp() {
        TestApi.start();
    }

    /**
     * Stores the place before building the activity, so the page exists at startup. The new
     * activity replaces the field, which later lookups read.
     */
    private NewsFragment openPlace(String id, String name) {
        TestApi.storePlace(id, name);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> fragment() != null);
        return fragment();
    }

    /**
     * Returns null until the fragment is attached, which lets it serve as a wait condition.
     */
    private NewsFragment fragment() {
        return (NewsFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewsFragment).findFirst().orElse(null);
    }

    private static ListView rows(NewsFragment fragment) {
        return fragment.requireView().findViewById(R.id.lvlist);
    }

    private static void waitForRows(NewsFragment fragment) {
        // Until data arrives, the first item is a Day titled "empty". getItem(0) assumes the
        // adapter always holds at least one item.
        Ui.waitFor(() -> !((Day) rows(fragment).getAdapter().getItem(0)).getTitle().equals("empty"));
    }

    /** The parsha title above the articles; the day rows hold views of the same id. */
    private static TextView parshaTitle(NewsFragment fragment) {
        // The title is the sibling laid out just before the article list. A plain findViewById
        // from the root would hit a day row's tvtitle first.
        View articles = fragment.requireView().findViewById(R.id.lvfooter);
        android.view.ViewGroup page = (android.view.ViewGroup) articles.getParent();
        return page.getChildAt(page.indexOfChild(articles) - 1).findViewById(R.id.tvtitle);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes connectivity checks report offline for the rest of the test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static LocalDate thisFriday() {
        // Uses the system default zone. On a Saturday it returns the day before; on a Wednesday it
        // returns two days ahead.
        return LocalDate.now(ZoneId.systemDefault()).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)).minusDays(1);
    }

    @Test
    public void showsTheWeekOfThePlace() {
        NewsFragment fragment = openPlace("531", "Brooklyn, NY");
        waitForRows(fragment);
        View header = fragment.requireView().findViewById(R.id.location_header);
        assertEquals("Brooklyn, NY", text(header, R.id.subtitleone));
        assertEquals("Candle lighting is 18 minutes before sunset\nGMT -5", text(header, R.id.subtitletwo));
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        clock.setTimeZone(NEW_YORK);
        // The clock may tick between rendering and this check, so the current minute and the
        // previous one are both accepted.
        String now = clock.format(new java.util.Date());
        String minuteAgo = clock.format(new java.util.Date(System.currentTimeMillis() - 60000));
        String shown = text(header, R.id.subtitlefour);
        assertTrue(shown, shown.equals(now) || shown.equals(minuteAgo));

        // Friday's row: its dates and the candle lighting computed for Brooklyn
        LocalDate friday = thisFriday();
        ListView rows = rows(fragment);
        View fridayRow = null;
        // Rows are inflated fresh through getView with a null convertView, so rows outside the
        // ListView's visible children are checked too. The last match wins.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.secular_date).equals(friday.format(java.time.format.DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US)))) {
                fridayRow = row;
            }
        }
        assertTrue("no row for " + friday, fridayRow != null);
        JewishCalendar jewish = new JewishCalendar(friday);
        // The expected Hebrew date is built as month name, day, comma, year, using the library's
        // own month formatting.
        assertEquals(new HebrewDateFormatter().formatMonth(jewish) + " " + jewish.getJewishDayOfMonth() + ", " + jewish.getJewishYear(), text(fridayRow, R.id.hebrew_date));
        assertEquals("Candle Lighting", text(fridayRow, R.id.subtitlethree));
        // Candle lighting is recomputed for Brooklyn at 18 minutes before sunset, the offset the
        // header states. Calendar months start at zero, hence the minus one.
        ZmanimCalendar zmanim = new ZmanimCalendar(new GeoLocation("Brooklyn", 40.6782, -73.9442, NEW_YORK));
        zmanim.getCalendar().set(friday.getYear(), friday.getMonthValue() - 1, friday.getDayOfMonth());
        zmanim.setCandleLightingOffset(18);
        assertEquals(clock.format(zmanim.getCandleLighting()), text(fridayRow, R.id.subtitlefour));

        // the parsha of this Shabbat and its articles, with their images
        String parsha = parshaOf(friday.plusDays(1));
        Ui.waitFor(() -> parshaTitle(fragment).getText().toString().equals("Parshah " + parsha));
        ListView articles = fragment.requireView().findViewById(R.id.lvfooter);
        assertEquals(3, articles.getAdapter().getCount());
        View article = articles.getAdapter().getView(0, null, articles);
        assertEquals(parsha + " at a Glance", text(article, R.id.subtitleone));
        Ui.waitFor(() -> ((ImageView) article.findViewById(R.id.iv)).getDrawable() != null);
    }

    private static String parshaOf(LocalDate saturday) {
        // formatParsha gives an empty string when this Shabbat has no weekly reading; the festival
        // name from formatYomTov stands in the title then.
        JewishCalendar shabbat = new JewishCalendar(saturday);
        String parsha = new HebrewDateFormatter().formatParsha(shabbat);
        return parsha.isEmpty() ? new HebrewDateFormatter().formatYomTov(shabbat) : parsha;
    }

    /**
     * Counts weeks by the Day rows flagged as first in their group among the displayed ones.
     */
    private static int weeksShown(NewsFragment fragment) {
        int weeks = 0;
        for (Day day : fragment.displayNewsList) {
            if (day.firstInGroup) weeks++;
        }
        return weeks;
    }

    @Test
    public void nextWeekAddsWeeksAndFetchesWhenAllLoadedAreShown() {
        NewsFragment fragment = openPlace("531", "Brooklyn, NY");
        waitForRows(fragment);
        int first = weeksShown(fragment);
        View next = fragment.requireView().findViewById(R.id.tvnextweek);
        // four weeks come with the first answer; the fourth press needs a fetch
        for (int press = 1; press <= 4; press++) {
            next.performClick();
            // Each press must show exactly one more week: starting from 1, the counts expected are
            // 2, 3, 4 and 5.
            int expected = first + press;
            Ui.waitFor(() -> weeksShown(fragment) == expected);
        }
        // the fetched weeks merge with the loaded ones: each moment once, in order
        Set<String> moments = new HashSet<>();
        String last = "";
        // Set.add returns false on a repeat. Moments are compared as strings, starting from "",
        // which sorts before any value, so each one must be strictly later as text.
        for (Day day : fragment.newsList) {
            assertTrue("repeated " + day.getGmtDateTime(), moments.add(day.getGmtDateTime()));
            assertTrue(day.getGmtDateTime().compareTo(last) > 0);
            last = day.getGmtDateTime();
        }
    }

    @Test
    public void theClockRunsOnceHoweverOftenThePageResumesAndStopsWithTheView() {
        TestApi.storePlace("531", "Brooklyn, NY");
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Ui.waitFor(() -> fragment() != null);
        waitForRows(fragment());
        // Three pause and resume cycles must still leave one scheduled clock; destroying the
        // activity must leave none.
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
        }
        assertEquals(1, Ui.pending(NewsFragment.class));
        controller.pause().stop().destroy();
        assertEquals(0, Ui.pending(NewsFragment.class));
    }

    @Test
    public void displayEndsThisSaturdayOrNextOnSaturday() {
        NewsFragment fragment = openPlace("531", "Brooklyn, NY");
        // The window ends on the next-or-same Saturday, moved a week on when today is Saturday. On
        // a Wednesday it ends in 3 days, on a Saturday in 7.
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        LocalDate end = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
        if (today.getDayOfWeek() == DayOfWeek.SATURDAY) end = end.plusWeeks(1);
        assertEquals(end, fragment.displayEndDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        // getValue() % 7 maps Sunday to 0 and Monday to Saturday to 1 through 6. A Wednesday (3)
        // therefore steps back three days to Sunday, which currentDate holds as MM/dd/yyyy.
        LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        assertEquals(sunday.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")), fragment.currentDate);
    }

    @Test
    public void pullToRefreshClearsTheCacheAndLoadsAgain() throws java.io.IOException {
        NewsFragment fragment = openPlace("531", "Brooklyn, NY");
        waitForRows(fragment);
        Ui.waitFor(() -> parshaTitle(fragment).length() > 0);
        Cache cache = RuntimeData.getInstance().getCache();
        assertTrue(cache.urls().hasNext());
        SwipeRefreshLayout swipe = fragment.requireView().findViewById(R.id.swiperefresh);

        // with the server out of reach, what the refresh leaves in the cache shows it was cleared
        String api = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        Ui.pullToRefresh(swipe);
        Ui.waitFor(() -> !swipe.isRefreshing());
        assertFalse(cache.urls().hasNext());

        System.setProperty("api.base.url", api);
        // After restoring the URL, a second refresh must reach the network again, which raises
        // networkCount, and repopulate the rows.
        int before = cache.networkCount();
        Ui.pullToRefresh(swipe);
        Ui.waitFor(() -> cache.networkCount() > before && !fragment.displayNewsList.isEmpty() && !swipe.isRefreshing());
    }

    @Test
    public void offlineLoadsSavedDataOrSaysThereIsNone() {
        NewsFragment online = openPlace("531", "Brooklyn, NY");
        waitForRows(online);
        Ui.waitFor(() -> parshaTitle(online).length() > 0);
        // The first load must complete, parsha title included, before going offline, so that saved
        // data exists.
        goOffline();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> fragment() != null);
        NewsFragment offline = fragment();
        waitForRows(offline);
        assertEquals("Could not connect. Loading saved data.", ShadowToast.getTextOfLatestToast());
        // The offline activity loads the saved week: the same number of rows and a toast saying it
        // did so.
        assertEquals(online.newsList.size(), offline.newsList.size());

        // a place never loaded has nothing saved
        PreferenceUtil.setLocations(new java.util.ArrayList<>());
        openPlace("720", "London, United Kingdom");
        Ui.waitFor(() -> "Could not connect. Insufficient saved data.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linksOpenTheBrowserWithTheLocalizedAddress() {
        NewsFragment fragment = openPlace("531", "Brooklyn, NY");
        waitForRows(fragment);
        Ui.waitFor(() -> parshaTitle(fragment).length() > 0);
        JewishCalendar shabbat = new JewishCalendar(thisFriday().plusDays(1));
        // The article id comes from the parshah's ordinal: 30000 + ordinal × 10, so ordinal 3
        // gives 30030, and the second article uses 30031.
        long articleId = 30000 + shabbat.getParshah().ordinal() * 10L;

        // The parsha title and the first day row's title open different sites with the same
        // article id.
        parshaTitle(fragment).performClick();
        assertEquals("https://www.parsha-articles.example/" + articleId + "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app", nextUrl());
        View firstRow = rows(fragment).getAdapter().getView(0, null, rows(fragment));
        firstRow.findViewById(R.id.tvtitle).performClick();
        assertEquals("https://www.publisher.example/" + articleId + "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app", nextUrl());

        ListView articles = fragment.requireView().findViewById(R.id.lvfooter);
        articles.getAdapter().getView(1, null, articles).performClick();
        // The slug lowercases the parsha name and turns each run of non-letters into one hyphen:
        // "Acharei Mot" becomes "acharei-mot".
        String slug = parshaOf(thisFriday().plusDays(1)).toLowerCase(Locale.ROOT).replaceAll("[^a-z]+", "-");
        assertEquals("https://www.fenvotra.org/parshah/" + slug + "/" + (articleId + 1) + "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app", nextUrl());

        // The book icon in a day row opens the same blessings page as the drawer entry.
        firstRow.findViewById(R.id.ivbook).performClick();
        assertEquals("https://www.fenvotra.org/candlelighting/blessings", nextUrl());
    }

    @Test
    @Config(qualifiers = "fr")
    public void linksOpenTheSiteInTheDeviceLanguage() {
        NewsFragment fragment = openPlace("531", "Brooklyn, NY");
        ListView articles = fragment.requireView().findViewById(R.id.lvfooter);
        Ui.waitFor(() -> articles.getAdapter().getCount() > 0);
        articles.getAdapter().getView(0, null, articles).performClick();
        assertTrue(nextUrl().startsWith("https://fr.fenvotra.org/parshah/"));
    }

    /**
     * Fails unless the activity's next started intent is ACTION_VIEW, then returns its URL.
     */
    private String nextUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
