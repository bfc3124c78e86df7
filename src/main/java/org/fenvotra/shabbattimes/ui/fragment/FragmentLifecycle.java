/*
 * Contract for pager pages: resume and pause hooks plus a place-name getter.
 */
package org.fenvotra.shabbattimes.ui.fragment;

public interface FragmentLifecycle {
    void onResumeFragment();

    void onPauseFragment();

    String getPlaceName();
}
