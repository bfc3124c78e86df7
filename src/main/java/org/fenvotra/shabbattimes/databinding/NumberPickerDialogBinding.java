/*
 * Gives typed access to the number_picker_dialog layout, whose root is a RelativeLayout holding
 * two NumberPickers and three TextViews. inflate creates the tree and bind looks up each of those
 * five views by resource id in order, storing them through the private constructor. The first
 * missing id aborts binding with a NullPointerException that names it.
 */
package org.fenvotra.shabbattimes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.shabbattimes.R;

public final class NumberPickerDialogBinding implements ViewBinding {
  /**
   * Top-level RelativeLayout passed to bind and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Picker found under the hours id; its range and value are left to callers, since the binding
   * only stores the reference.
   */
  @NonNull
  public final NumberPicker hours;

  @NonNull
  public final NumberPicker minutes;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView title;

  private NumberPickerDialogBinding(@NonNull RelativeLayout rootView, @NonNull NumberPicker hours,
      @NonNull NumberPicker minutes, @NonNull TextView textView, @NonNull TextView textView3,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.hours = hours;
    this.minutes = minutes;
    this.textView = textView;
    this.textView3 = textView3;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NumberPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NumberPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below, so parent only supplies layout params and bind receives
    // this layout's root rather than parent.
    View root = inflater.inflate(R.layout.number_picker_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NumberPickerDialogBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it holds the id that was missing.
    int id;
    missingId: {
      id = R.id.hours;
      NumberPicker hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
        break missingId;
      }

      id = R.id.minutes;
      NumberPicker minutes = ViewBindings.findChildViewById(rootView, id);
      if (minutes == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views; the cast throws ClassCastException if
      // the root is not a RelativeLayout.
      return new NumberPickerDialogBinding((RelativeLayout) rootView, hours, minutes, textView,
          textView3, title);
    }
    // Converts the failing integer id into its package:type/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
