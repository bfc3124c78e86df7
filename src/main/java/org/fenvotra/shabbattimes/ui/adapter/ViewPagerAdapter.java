/*
 * Supplies ViewPager2 with one fragment per Page entry, choosing the fragment class from the page
 * type. Saved-location pages are matched to entries of the stored location list. Item ids come
 * from each Page's random id, and containsItem checks them so FragmentStateAdapter can tell which
 * existing fragments still belong after setPages replaces the list. setPages skips the refresh
 * when the new list has the same types in the same order, unless clearList forces it.
 */
package org.fenvotra.shabbattimes.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.ui.fragment.BaseFragment;
import org.fenvotra.shabbattimes.ui.fragment.CurrentLocationFragment;
import org.fenvotra.shabbattimes.ui.fragment.NewsFragment;
import org.fenvotra.shabbattimes.ui.fragment.PlusFragment;
import org.fenvotra.shabbattimes.util.PreferenceUtil;

public class ViewPagerAdapter extends FragmentStateAdapter {
    private ArrayList<Page> pages = new ArrayList<>();

    public ViewPagerAdapter(FragmentActivity fragmentActivity, ArrayList<Page> pages) {
        super(fragmentActivity);
        this.pages = pages;
    }

    @Override
    public Fragment createFragment(int position) {
        BaseFragment fragment;

        switch (pages.get(position).pageType) {
            case Plus:
                fragment = new PlusFragment();
                break;
            case CurrentLocation:
                fragment = CurrentLocationFragment.newInstance();
                break;
            case SavedLocation:
                // Converts the page position into an index in the stored locations. A
                // current-location page is assumed to come first, so its presence subtracts one. A
                // current location at the head of the stored list adds one back. For example,
                // pages [CurrentLocation, SavedLocation, SavedLocation] with stored [current, A,
                // B] map position 1 to A and position 2 to B.
                List<Location> locations = PreferenceUtil.getLocations();

                if (this.containsCurrentLocationPage()) {
                    position--;
                }

                fragment = NewsFragment.newInstance(locations.get(this.listHasCurrentLocation(locations) ? position + 1 : position));
                break;
            default:
                throw new IllegalStateException("Could not find page type for position: '" + position + "'");
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        // Using the Page id keeps each fragment tied to its page even when positions shift.
        return pages.get(position).id;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Page page : this.pages) {
            if (page.id == itemId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pages are compared only by type, so a new list with the same types and ids that differ is
     * dropped unless clearList is true, and the old ids stay in use.
     */
    public void setPages(ArrayList<Page> pages, boolean clearList) {
        //Skip the refresh when the page types are unchanged and no reload is forced
        if (this.pages.size() == pages.size()) {
            boolean identical = true;

            for (int i = 0; i < this.pages.size(); i++) {
                if (this.pages.get(i).pageType != pages.get(i).pageType) {
                    identical = false;
                }
            }

            if (identical && !clearList)
                return;
        }

        this.pages = pages;

        notifyDataSetChanged();
    }

    public Page.PageType getPageType(int position) {
        return pages.get(position).pageType;
    }

    private boolean listHasCurrentLocation(List<Location> locations) {
        // Only the first stored location is checked.
        return !locations.isEmpty() && locations.iterator().next().isCurrentLocation();
    }

    private boolean containsCurrentLocationPage() {
        for (Page page : pages) {
            if (page.pageType == Page.PageType.CurrentLocation) {
                return true;
            }
        }

        return false;
    }
}
