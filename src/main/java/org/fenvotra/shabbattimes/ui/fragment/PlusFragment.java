/*
 * Fragment without a place: getPlaceName always returns null.
 */
package org.fenvotra.shabbattimes.ui.fragment;

public class PlusFragment extends BaseFragment {
    @Override
    public String getPlaceName() {
        return null;
    }
}
