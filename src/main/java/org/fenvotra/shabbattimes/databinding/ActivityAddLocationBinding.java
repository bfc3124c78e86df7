/*
 * View binding for activity_add_location: inflate leads to bind, which finds the search field,
 * list, progress bar and included toolbar by id and stores them through the private constructor.
 * The toolbar is wrapped in its own ToolbarBinding, so its back button and title are reached as
 * toolbarLocation.backButton and toolbarLocation.title.
 */
package org.fenvotra.shabbattimes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.shabbattimes.R;

/**
 * Typed references to the views of activity_add_location. The included toolbar is bound as a whole
 * by ToolbarBinding.
 */
public final class ActivityAddLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etsearch;

  @NonNull
  public final ListView lvlist;

  @NonNull
  public final ProgressBar progressLoader;

  @NonNull
  public final ToolbarBinding toolbarLocation;

  private ActivityAddLocationBinding(@NonNull LinearLayout rootView, @NonNull EditText etsearch,
      @NonNull ListView lvlist, @NonNull ProgressBar progressLoader,
      @NonNull ToolbarBinding toolbarLocation) {
    this.rootView = rootView;
    this.etsearch = etsearch;
    this.lvlist = lvlist;
    this.progressLoader = progressLoader;
    this.toolbarLocation = toolbarLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_add_location, parent, false);
    // parent must be non-null when attachToParent is true. It must also not be an AdapterView,
    // whose addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddLocationBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that view, so the message names the first
    // missing one; later views are not checked.
    missingId: {
      id = R.id.etsearch;
      EditText etsearch = ViewBindings.findChildViewById(rootView, id);
      if (etsearch == null) {
        break missingId;
      }

      id = R.id.lvlist;
      ListView lvlist = ViewBindings.findChildViewById(rootView, id);
      if (lvlist == null) {
        break missingId;
      }

      id = R.id.progress_loader;
      ProgressBar progressLoader = ViewBindings.findChildViewById(rootView, id);
      if (progressLoader == null) {
        break missingId;
      }

      id = R.id.toolbar_location;
      View toolbarLocation = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLocation == null) {
        break missingId;
      }
      // ToolbarBinding.bind repeats the check inside the include and throws its own exception
      // naming backButton or title. It also casts the include's root to LinearLayout.
      ToolbarBinding toolbarLocationBinding = ToolbarBinding.bind(toolbarLocation);

      // The root is cast to LinearLayout only now, after every child was found.
      return new ActivityAddLocationBinding((LinearLayout) rootView, etsearch, lvlist,
          progressLoader, toolbarLocationBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
