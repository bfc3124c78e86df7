/*
 * Base for the pager fragments. It records attach, view-creation and resume state in
 * package-visible flags and keeps the attaching context as MainActivity. It also forwards onResume
 * and onPause to onResumeFragment and onPauseFragment. The class is abstract, so concrete
 * subclasses must supply getPlaceName from FragmentLifecycle, and they may override the no-op
 * share hooks.
 */
package org.fenvotra.shabbattimes.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.fenvotra.shabbattimes.ui.activity.MainActivity;

public abstract class BaseFragment extends Fragment implements FragmentLifecycle {
    protected MainActivity mainActivity;
    public String title;

    boolean lifecycleAttached;
    boolean lifecycleViewCreated;
    boolean lifecycleResumed;

    private long id;

    public void setId(long id) {
        this.id = id;
    }

    public void share() {
        //No-op by default; subclasses may override.
    }

    public void shareScreenshot() {
        //No-op by default; subclasses may override.
    }

    /**
     * Subclasses that override this hook should call super, or the resumed flag goes stale.
     */
    public void onResumeFragment() {
        lifecycleResumed = true;
    }

    public void onPauseFragment() {
        lifecycleResumed = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is anything other than MainActivity.
        mainActivity = (MainActivity) context;

        lifecycleAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        lifecycleAttached = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lifecycleViewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.onResumeFragment();
    }

    @Override
    public void onPause() {
        super.onPause();

        this.onPauseFragment();
    }
}
