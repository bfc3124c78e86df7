/*
 * Connects a LocationActivity to its layout. The back button, title, a DragSortListView list and
 * an empty-state layout go into activity fields, and three views get debounced click listeners
 * that call onBackButton, onAddPlace and toggleSort. The add and sort buttons are held only here,
 * not in the activity. unbind clears the four fields and then detaches all three listeners, and a
 * second unbind throws.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobeta.android.dslv.DragSortListView;

import org.fenvotra.shabbattimes.R;

public class LocationActivity_ViewBinding implements Unbinder {
  private LocationActivity target;

  private View viewBackButton;

  private View viewAddLocationButton;

  private View viewSortButton;

  public LocationActivity_ViewBinding(LocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocationActivity_ViewBinding(final LocationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onBackButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", TextView.class);
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackButton();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The lookup fails at bind time if the lvlist view is not a DragSortListView.
    target.lvlist = Utils.findRequiredViewAsType(source, R.id.lvlist, "field 'lvlist'", DragSortListView.class);
    target.noLocationFound = Utils.findRequiredViewAsType(source, R.id.noLocationFound, "field 'noLocationFound'", LinearLayout.class);
    // Only the click method is bound for this id, so the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.add_location_button, "method 'onAddPlace'");
    viewAddLocationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddPlace();
      }
    });
    view = Utils.findRequiredView(source, R.id.sort_button, "method 'toggleSort'");
    // Each listener's view is kept in its own field, because the local view variable is reused and
    // would otherwise lose the earlier ones before unbind.
    viewSortButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toggleSort();
      }
    });
  }

  @Override
  public void unbind() {
    LocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.title = null;
    target.lvlist = null;
    target.noLocationFound = null;

    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewAddLocationButton.setOnClickListener(null);
    viewAddLocationButton = null;
    viewSortButton.setOnClickListener(null);
    viewSortButton = null;
  }
}
