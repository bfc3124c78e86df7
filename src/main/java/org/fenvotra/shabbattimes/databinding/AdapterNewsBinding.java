/*
 * Gives typed access to the views of the adapter_news layout. inflate creates the tree, and bind
 * looks up ten required child views by resource id in a fixed order and stores them in final
 * fields through the private constructor. A missing id ends binding with a NullPointerException
 * that names the first id not found, so no half-filled binding escapes.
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

public final class AdapterNewsBinding implements ViewBinding {
  /**
   * Top-level LinearLayout returned by getRoot; unlike the child fields, it is not found by id but
   * is the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hebrewDate;

  @NonNull
  public final ImageView ivbook;

  @NonNull
  public final ImageView ivplace;

  @NonNull
  public final LinearLayout llfooter;

  @NonNull
  public final LinearLayout llheader;

  /**
   * Typed as a plain View, so bind accepts any widget with this id here without a cast to a
   * narrower type.
   */
  @NonNull
  public final View llheaderSpace;

  @NonNull
  public final TextView secularDate;

  @NonNull
  public final TextView subtitlefour;

  @NonNull
  public final TextView subtitlethree;

  @NonNull
  public final TextView tvtitle;

  /**
   * Private so that only bind, after all lookups succeed, can create instances.
   */
  private AdapterNewsBinding(@NonNull LinearLayout rootView, @NonNull TextView hebrewDate,
      @NonNull ImageView ivbook, @NonNull ImageView ivplace, @NonNull LinearLayout llfooter,
      @NonNull LinearLayout llheader, @NonNull View llheaderSpace, @NonNull TextView secularDate,
      @NonNull TextView subtitlefour, @NonNull TextView subtitlethree, @NonNull TextView tvtitle) {
    this.rootView = rootView;
    this.hebrewDate = hebrewDate;
    this.ivbook = ivbook;
    this.ivplace = ivplace;
    this.llfooter = llfooter;
    this.llheader = llheader;
    this.llheaderSpace = llheaderSpace;
    this.secularDate = secularDate;
    this.subtitlefour = subtitlefour;
    this.subtitlethree = subtitlethree;
    this.tvtitle = tvtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below, so parent supplies only layout params; inflate would
    // otherwise return parent and bind would search it instead of this layout's root.
    View root = inflater.inflate(R.layout.adapter_news, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterNewsBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup so the error path after the block can report which id failed.
    int id;
    // A break from this labeled block skips the return and goes straight to the exception below.
    missingId: {
      id = R.id.hebrew_date;
      TextView hebrewDate = ViewBindings.findChildViewById(rootView, id);
      if (hebrewDate == null) {
        break missingId;
      }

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

      id = R.id.llfooter;
      LinearLayout llfooter = ViewBindings.findChildViewById(rootView, id);
      if (llfooter == null) {
        break missingId;
      }

      id = R.id.llheader;
      LinearLayout llheader = ViewBindings.findChildViewById(rootView, id);
      if (llheader == null) {
        break missingId;
      }

      id = R.id.llheader_space;
      View llheaderSpace = ViewBindings.findChildViewById(rootView, id);
      if (llheaderSpace == null) {
        break missingId;
      }

      id = R.id.secular_date;
      TextView secularDate = ViewBindings.findChildViewById(rootView, id);
      if (secularDate == null) {
        break missingId;
      }

      id = R.id.subtitlefour;
      TextView subtitlefour = ViewBindings.findChildViewById(rootView, id);
      if (subtitlefour == null) {
        break missingId;
      }

      id = R.id.subtitlethree;
      TextView subtitlethree = ViewBindings.findChildViewById(rootView, id);
      if (subtitlethree == null) {
        break missingId;
      }

      id = R.id.tvtitle;
      TextView tvtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvtitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new AdapterNewsBinding((LinearLayout) rootView, hebrewDate, ivbook, ivplace, llfooter,
          llheader, llheaderSpace, secularDate, subtitlefour, subtitlethree, tvtitle);
    }
    // Converts the failing integer id into its package:type/name string for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
