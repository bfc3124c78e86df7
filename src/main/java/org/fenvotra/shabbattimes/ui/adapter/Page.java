/*
 * A pager entry: a page type plus a random Long that ViewPagerAdapter uses as its stable item id.
 */
package org.fenvotra.shabbattimes.ui.adapter;

import java.util.Random;

public class Page {
    public PageType pageType;
    public Long id;

    public Page(PageType pageType) {
        this.pageType = pageType;
        this.id = (new Random()).nextLong();
    }

    public enum PageType {
        Plus,
        SavedLocation,
        CurrentLocation
    }
}
