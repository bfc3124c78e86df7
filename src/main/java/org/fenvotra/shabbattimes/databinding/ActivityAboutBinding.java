/*
 * View binding for activity_about: both inflate overloads end in bind, which looks up the five
 * child views in field order and hands them, with the cast root, to the private constructor. A
 * missing view stops the lookup at once, so only the first absent id is reported.
 */
package org.fenvotra.shabbattimes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.shabbattimes.R;

/**
 * Typed references to the views of activity_about.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final TextView candletextview;

  @NonNull
  public final ImageView chabadorg;

  @NonNull
  public final TextView loggingtextview;

  @NonNull
  public final TextView versionTextview;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView backButton,
      @NonNull TextView candletextview, @NonNull ImageView chabadorg,
      @NonNull TextView loggingtextview, @NonNull TextView versionTextview) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.candletextview = candletextview;
    this.chabadorg = chabadorg;
    this.loggingtextview = loggingtextview;
    this.versionTextview = versionTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes are ignored, since no parent LayoutParams can
    // be built from them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so the returned root is the layout's own
    // LinearLayout even when it is added to parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block replaces five nested ifs: every null lookup breaks out to the exception
    // below, and a full pass returns from inside.
    missingId: {
      id = R.id.backButton;
      // findChildViewById searches only the root's children and their subtrees, so the root's own
      // id never matches.
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.candletextview;
      TextView candletextview = ViewBindings.findChildViewById(rootView, id);
      if (candletextview == null) {
        break missingId;
      }

      id = R.id.chabadorg;
      ImageView chabadorg = ViewBindings.findChildViewById(rootView, id);
      if (chabadorg == null) {
        break missingId;
      }

      id = R.id.loggingtextview;
      TextView loggingtextview = ViewBindings.findChildViewById(rootView, id);
      if (loggingtextview == null) {
        break missingId;
      }

      id = R.id.version_textview;
      TextView versionTextview = ViewBindings.findChildViewById(rootView, id);
      if (versionTextview == null) {
        break missingId;
      }

      return new ActivityAboutBinding((LinearLayout) rootView, backButton, candletextview,
          chabadorg, loggingtextview, versionTextview);
    }
    // getResourceName gives the full name, ending in id/version_textview when that TextView is
    // missing. A NullPointerException is thrown rather than a null binding being returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
