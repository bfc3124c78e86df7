/*
 * View binding for one article row: inflate builds it, bind finds the ImageView iv and the
 * TextView subtitleone, and the private constructor stores both with the LinearLayout root.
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
 * Binding for one article row: its image and title.
 */
public final class AdapterArticlesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final TextView subtitleone;

  private AdapterArticlesBinding(@NonNull LinearLayout rootView, @NonNull ImageView iv,
      @NonNull TextView subtitleone) {
    this.rootView = rootView;
    this.iv = iv;
    this.subtitleone = subtitleone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterArticlesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterArticlesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true the row is added by hand, so the
    // returned binding still wraps the row and not parent.
    View root = inflater.inflate(R.layout.adapter_articles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterArticlesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv;
      // The lookups run in order, so if both views are missing only iv is reported.
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.subtitleone;
      TextView subtitleone = ViewBindings.findChildViewById(rootView, id);
      if (subtitleone == null) {
        break missingId;
      }

      // A row root that is not a LinearLayout fails this cast only after both children were found.
      return new AdapterArticlesBinding((LinearLayout) rootView, iv, subtitleone);
    }
    // getResourceName turns the failing id into its full resource name, so the message ends in
    // id/iv or id/subtitleone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
