/*
 * Gives typed access to the six TextViews of the drawer_layout layout. inflate builds the tree and
 * bind looks up each TextView by resource id in a fixed order, then stores them in final fields
 * through the private constructor. The first id not found aborts binding with a
 * NullPointerException that names it, so a returned binding always has all six views.
 */
package org.fenvotra.shabbattimes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.shabbattimes.R;

public final class DrawerLayoutBinding implements ViewBinding {
  /**
   * Top-level LinearLayout that bind receives and casts; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView Blessings;

  @NonNull
  public final TextView MyLocations;

  @NonNull
  public final TextView about;

  @NonNull
  public final TextView contactus;

  @NonNull
  public final TextView donate;

  @NonNull
  public final TextView moreapps;

  private DrawerLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView Blessings,
      @NonNull TextView MyLocations, @NonNull TextView about, @NonNull TextView contactus,
      @NonNull TextView donate, @NonNull TextView moreapps) {
    this.rootView = rootView;
    this.Blessings = Blessings;
    this.MyLocations = MyLocations;
    this.about = about;
    this.contactus = contactus;
    this.donate = donate;
    this.moreapps = moreapps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below, so parent only supplies layout params and bind
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.drawer_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerLayoutBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it names the view that was missing.
    int id;
    missingId: {
      id = R.id.Blessings;
      TextView Blessings = ViewBindings.findChildViewById(rootView, id);
      if (Blessings == null) {
        break missingId;
      }

      // The resource id is My_Locations, while the field is MyLocations; renaming either side
      // means updating this lookup.
      id = R.id.My_Locations;
      TextView MyLocations = ViewBindings.findChildViewById(rootView, id);
      if (MyLocations == null) {
        break missingId;
      }

      id = R.id.about;
      TextView about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.contactus;
      TextView contactus = ViewBindings.findChildViewById(rootView, id);
      if (contactus == null) {
        break missingId;
      }

      id = R.id.donate;
      TextView donate = ViewBindings.findChildViewById(rootView, id);
      if (donate == null) {
        break missingId;
      }

      id = R.id.moreapps;
      TextView moreapps = ViewBindings.findChildViewById(rootView, id);
      if (moreapps == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new DrawerLayoutBinding((LinearLayout) rootView, Blessings, MyLocations, about,
          contactus, donate, moreapps);
    }
    // getResourceName turns the integer id into its package:type/name string, so the exception
    // message shows which of the six views was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
