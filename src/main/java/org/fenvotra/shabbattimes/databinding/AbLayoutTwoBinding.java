/*
 * View binding for the ab_layout_two layout: inflate builds the view tree, bind finds each
 * required child by id, and the private constructor only stores what bind found. bind checks every
 * child before building anything, so a binding either holds all five views or is never created.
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

/**
 * Binding for the place header that fragment_news includes as location_header.
 */
public final class AbLayoutTwoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout localTimeLayout;

  @NonNull
  public final TextView subtitlefour;

  @NonNull
  public final TextView subtitleone;

  @NonNull
  public final TextView subtitlethree;

  @NonNull
  public final TextView subtitletwo;

  private AbLayoutTwoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout localTimeLayout,
      @NonNull TextView subtitlefour, @NonNull TextView subtitleone,
      @NonNull TextView subtitlethree, @NonNull TextView subtitletwo) {
    this.rootView = rootView;
    this.localTimeLayout = localTimeLayout;
    this.subtitlefour = subtitlefour;
    this.subtitleone = subtitleone;
    this.subtitlethree = subtitlethree;
    this.subtitletwo = subtitletwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AbLayoutTwoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to be resolved against and are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AbLayoutTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards means bind always receives the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.ab_layout_two, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AbLayoutTwoBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the lookup in progress, so after a break it names the view that was not
    // found, for example R.id.subtitleone when only that TextView is absent.
    missingId: {
      id = R.id.local_time_layout;
      LinearLayout localTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (localTimeLayout == null) {
        break missingId;
      }

      id = R.id.subtitlefour;
      TextView subtitlefour = ViewBindings.findChildViewById(rootView, id);
      if (subtitlefour == null) {
        break missingId;
      }

      id = R.id.subtitleone;
      TextView subtitleone = ViewBindings.findChildViewById(rootView, id);
      if (subtitleone == null) {
        break missingId;
      }

      id = R.id.subtitlethree;
      TextView subtitlethree = ViewBindings.findChildViewById(rootView, id);
      if (subtitlethree == null) {
        break missingId;
      }

      id = R.id.subtitletwo;
      TextView subtitletwo = ViewBindings.findChildViewById(rootView, id);
      if (subtitletwo == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout throws ClassCastException
      // only after all children were found.
      return new AbLayoutTwoBinding((LinearLayout) rootView, localTimeLayout, subtitlefour,
          subtitleone, subtitlethree, subtitletwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
