/*
 * Gives typed access to the views of the fragment_news layout, including a nested binding for the
 * layout found at location_header. inflate builds the tree and bind reuses the root as
 * activityMain, then looks up eleven child views by resource id in a fixed order. The
 * location_header view is handed to AbLayoutTwoBinding.bind, and its result, not the raw view, is
 * stored. Any missing id ends binding with a NullPointerException that names the first one not
 * found.
 */
package org.fenvotra.shabbattimes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.shabbattimes.R;

public final class FragmentNewsBinding implements ViewBinding {
  /**
   * Top-level LinearLayout returned by getRoot; the same object is also exposed as activityMain.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not found by id: bind assigns the root view here, so it and getRoot() are the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout activityMain;

  @NonNull
  public final ImageView ivbook;

  @NonNull
  public final ImageView ivplace;

  @NonNull
  public final LinearLayout llheader;

  /**
   * Holds a binding object rather than a View; callers reach that header's views through this
   * binding's own fields.
   */
  @NonNull
  public final AbLayoutTwoBinding locationHeader;

  @NonNull
  public final ListView lvfooter;

  @NonNull
  public final ListView lvlist;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView refreshStatus;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  @NonNull
  public final TextView tvnextweek;

  @NonNull
  public final TextView tvtitle;

  private FragmentNewsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityMain,
      @NonNull ImageView ivbook, @NonNull ImageView ivplace, @NonNull LinearLayout llheader,
      @NonNull AbLayoutTwoBinding locationHeader, @NonNull ListView lvfooter,
      @NonNull ListView lvlist, @NonNull LinearLayout mainLayout, @NonNull TextView refreshStatus,
      @NonNull SwipeRefreshLayout swiperefresh, @NonNull TextView tvnextweek,
      @NonNull TextView tvtitle) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.ivbook = ivbook;
    this.ivplace = ivplace;
    this.llheader = llheader;
    this.locationHeader = locationHeader;
    this.lvfooter = lvfooter;
    this.lvlist = lvlist;
    this.mainLayout = mainLayout;
    this.refreshStatus = refreshStatus;
    this.swiperefresh = swiperefresh;
    this.tvnextweek = tvnextweek;
    this.tvtitle = tvtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below, so parent only provides layout params and bind searches
    // this layout's own root.
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so the error path can name the view that was not found.
    int id;
    missingId: {
      // Taken from the root before any lookup; the cast throws ClassCastException if the root is
      // not a LinearLayout, so that failure comes before any missing-id check.
      LinearLayout activityMain = (LinearLayout) rootView;

      id = R.id.ivbook;
      ImageView ivbook = ViewBindings.findChildViewById(rootView, id);
      if (ivbook == null) {
        break missingId;
      }

      id = R.id.ivplace;
      ImageView ivplace = ViewBindings.findChildViewById(rootView, id);
      if (ivplace == null) {
        break missingId;
      }

      id = R.id.llheader;
      LinearLayout llheader = ViewBindings.findChildViewById(rootView, id);
      if (llheader == null) {
        break missingId;
      }

      id = R.id.location_header;
      // Looked up as a plain View because it is only passed on to the nested binding below, never
      // stored directly.
      View locationHeader = ViewBindings.findChildViewById(rootView, id);
      if (locationHeader == null) {
        break missingId;
      }
      // Runs as soon as the header view is found, before the remaining lookups, so if a later id
      // is missing, this nested binding is built and then discarded.
      AbLayoutTwoBinding locationHeaderBinding = AbLayoutTwoBinding.bind(locationHeader);

      id = R.id.lvfooter;
      ListView lvfooter = ViewBindings.findChildViewById(rootView, id);
      if (lvfooter == null) {
        break missingId;
      }

      id = R.id.lvlist;
      ListView lvlist = ViewBindings.findChildViewById(rootView, id);
      if (lvlist == null) {
        break missingId;
      }

      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.refreshStatus;
      TextView refreshStatus = ViewBindings.findChildViewById(rootView, id);
      if (refreshStatus == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      id = R.id.tvnextweek;
      TextView tvnextweek = ViewBindings.findChildViewById(rootView, id);
      if (tvnextweek == null) {
        break missingId;
      }

      id = R.id.tvtitle;
      TextView tvtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvtitle == null) {
        break missingId;
      }

      // Reached only when every lookup, plus the nested header binding, completed.
      return new FragmentNewsBinding((LinearLayout) rootView, activityMain, ivbook, ivplace,
          llheader, locationHeaderBinding, lvfooter, lvlist, mainLayout, refreshStatus,
          swiperefresh, tvnextweek, tvtitle);
    }
    // getResourceName turns the failing integer id into its package:type/name string, giving a
    // readable exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
