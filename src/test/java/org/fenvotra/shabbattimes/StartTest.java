/*
 * Checks the main screen with two stored places and no location permission. The pager and the tab
 * bar must each hold one page per place plus a last one, and the selected tab's glyph must take
 * dot_selected while the others turn white. The pager must end on the second place once that page
 * has loaded.
 */
package org.fenvotra.shabbattimes;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String glyph(TabLayout tabs, int position) {
        // Reads the glyph text of a tab's custom view; a tab without a custom view makes this
        // throw NullPointerException.
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tabname)).getText().toString();
    }

    @Test
    public void firstScreenShowsAPageAndTabForEachStoredPlace() {
        // Runs first so the places' requests go to the local replacement and no cached answers
        // remain from earlier tests.
        TestApi.start();
        TestApi.storePlace("531", "Brooklyn, NY");
        TestApi.storePlace("247", "Jerusalem, Israel");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        TabLayout tabs = activity.findViewById(R.id.tablayout);

        // without location permission: the two places, then Plus
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, tabs.getTabCount());
        assertEquals("\uf111", glyph(tabs, 0));
        assertEquals("\uf111", glyph(tabs, 1));
        assertEquals("\uf055", glyph(tabs, 2));
        TextView first = tabs.getTabAt(0).getCustomView().findViewById(R.id.tabname);
        TextView second = tabs.getTabAt(1).getCustomView().findViewById(R.id.tabname);
        assertEquals(ContextCompat.getColor(activity, R.color.dot_selected), first.getCurrentTextColor());
        // Selecting tab 1 must recolour both tabs: the new one to dot_selected and the old one
        // back to white.
        tabs.selectTab(tabs.getTabAt(1));
        assertEquals(ContextCompat.getColor(activity, R.color.dot_selected), second.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.white), first.getCurrentTextColor());

        // the pager settles on Jerusalem's page, which loads its week and articles
        Ui.waitFor(() -> pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE && activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page.getView() != null && Ui.texts(page.getView()).contains("Jerusalem, Israel")
                        && ((ListView) page.getView().findViewById(R.id.lvfooter)).getAdapter().getCount() > 0));
        // The pager stays on index 1, the page chosen by the tab selection, after that page has
        // loaded its data.
        assertEquals(1, pager.getCurrentItem());
    }
}
