/*
 * View binding for activity_location: inflate feeds bind, which resolves the two buttons, the
 * DragSortListView, the empty-state layout and the included toolbar, then passes them with the
 * root to the private constructor. Lookups run in field order and stop at the first missing id,
 * which the thrown exception names.
 */
package org.fenvotra.shabbattimes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mobeta.android.dslv.DragSortListView;

import org.fenvotra.shabbattimes.R;

/**
 * Typed references to the views of activity_location. The included toolbar is bound as a whole by
 * ToolbarBinding.
 */
public final class ActivityLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addLocationButton;

  @NonNull
  public final DragSortListView lvlist;

  @NonNull
  public final LinearLayout noLocationFound;

  @NonNull
  public final Button sortButton;

  @NonNull
  public final ToolbarBinding toolbarLocation;

  private ActivityLocationBinding(@NonNull LinearLayout rootView, @NonNull Button addLocationButton,
      @NonNull DragSortListView lvlist, @NonNull LinearLayout noLocationFound,
      @NonNull Button sortButton, @NonNull ToolbarBinding toolbarLocation) {
    this.rootView = rootView;
    this.addLocationButton = addLocationButton;
    this.lvlist = lvlist;
    this.noLocationFound = noLocationFound;
    this.sortButton = sortButton;
    this.toolbarLocation = toolbarLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument inflate passes no parent, so the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind gets the inflated LinearLayout itself; inflating with
    // attachment would return parent instead.
    View root = inflater.inflate(R.layout.activity_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_location_button;
      Button addLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (addLocationButton == null) {
        break missingId;
      }

      id = R.id.lvlist;
      // The generic findChildViewById takes its type from the variable, so a view with this id of
      // another type fails here with ClassCastException rather than a missing-view error.
      DragSortListView lvlist = ViewBindings.findChildViewById(rootView, id);
      if (lvlist == null) {
        break missingId;
      }

      id = R.id.noLocationFound;
      LinearLayout noLocationFound = ViewBindings.findChildViewById(rootView, id);
      if (noLocationFound == null) {
        break missingId;
      }

      id = R.id.sort_button;
      Button sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.toolbar_location;
      View toolbarLocation = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLocation == null) {
        break missingId;
      }
      // The include must itself hold backButton and title, or ToolbarBinding.bind throws its own
      // NullPointerException naming that inner id.
      ToolbarBinding toolbarLocationBinding = ToolbarBinding.bind(toolbarLocation);

      return new ActivityLocationBinding((LinearLayout) rootView, addLocationButton, lvlist,
          noLocationFound, sortButton, toolbarLocationBinding);
    }
    // If, say, sort_button is absent, id still holds R.id.sort_button and the message ends in
    // id/sort_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
