/*
 * View binding for activity_main, whose root is a DrawerLayout. inflate hands the new tree to
 * bind, which resolves the settings and sharing icons, the add-location button, the tab layout and
 * the ViewPager2, then stores them through the private constructor. bind checks all five before
 * constructing, so a returned binding never holds a null view.
 */
package org.fenvotra.shabbattimes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.fenvotra.shabbattimes.R;

/**
 * Typed references to the views of activity_main that MainActivity uses. The drawer entries come
 * from the included drawer_layout and are looked up by BaseFragmentActivity.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Typed as DrawerLayout rather than View, so getRoot exposes the drawer methods without a cast.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageView ivsettings;

  @NonNull
  public final ImageView ivsharing;

  @NonNull
  public final Button mainAddLocationButton;

  @NonNull
  public final TabLayout tablayout;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull ImageView ivsettings,
      @NonNull ImageView ivsharing, @NonNull Button mainAddLocationButton,
      @NonNull TabLayout tablayout, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.ivsettings = ivsettings;
    this.ivsharing = ivsharing;
    this.mainAddLocationButton = mainAddLocationButton;
    this.tablayout = tablayout;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are dropped during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false here keeps the returned view the DrawerLayout itself; when attaching is
    // asked for, it is done by hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any missing view jump straight to the exception, with id telling
    // which lookup failed.
    missingId: {
      id = R.id.ivsettings;
      ImageView ivsettings = ViewBindings.findChildViewById(rootView, id);
      if (ivsettings == null) {
        break missingId;
      }

      id = R.id.ivsharing;
      ImageView ivsharing = ViewBindings.findChildViewById(rootView, id);
      if (ivsharing == null) {
        break missingId;
      }

      id = R.id.main_add_location_button;
      Button mainAddLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (mainAddLocationButton == null) {
        break missingId;
      }

      id = R.id.tablayout;
      TabLayout tablayout = ViewBindings.findChildViewById(rootView, id);
      if (tablayout == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The cast to DrawerLayout is the last step, so binding a root of another type fails with
      // ClassCastException after all children were found.
      return new ActivityMainBinding((DrawerLayout) rootView, ivsettings, ivsharing,
          mainAddLocationButton, tablayout, viewpager);
    }
    // For a missing viewpager the message ends in id/viewpager; the exception takes the place of
    // any null result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
