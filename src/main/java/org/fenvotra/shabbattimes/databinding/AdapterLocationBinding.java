/*
 * Gives typed access to the views of the adapter_location layout so callers don't repeat id
 * lookups. Either inflate overload builds the view tree and passes it to bind. bind finds
 * twenty-one required child views by resource id, reuses the root itself as mainLocationItem, and
 * hands everything to the private constructor. All fields are final and set once, so a binding
 * stays tied to the one view tree it was built from. If any id is absent, binding stops with a
 * NullPointerException that names the first missing id, instead of returning a partly filled
 * object.
 */
package org.fenvotra.shabbattimes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.shabbattimes.R;

public final class AdapterLocationBinding implements ViewBinding {
  /**
   * Top-level LinearLayout returned by getRoot; the same object is also exposed through
   * mainLocationItem.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ivalarm;

  @NonNull
  public final ImageButton ivplace;

  @NonNull
  public final LinearLayout llfooter;

  @NonNull
  public final LinearLayout llheader;

  /**
   * Not looked up by id: bind assigns the root view here, so this field and getRoot() always refer
   * to the same LinearLayout.
   */
  @NonNull
  public final LinearLayout mainLocationItem;

  @NonNull
  public final RelativeLayout myLocation;

  @NonNull
  public final SwitchCompat myLocationOnOff;

  @NonNull
  public final RelativeLayout notify;

  @NonNull
  public final SwitchCompat onOff;

  @NonNull
  public final TextView reminderOffset;

  @NonNull
  public final RelativeLayout removeLocation;

  @NonNull
  public final View spacerOne;

  @NonNull
  public final View spacerTwo;

  @NonNull
  public final TextView tvBeforeShabbat;

  @NonNull
  public final TextView tvExactNotAllowed;

  @NonNull
  public final TextView tvbgLocationDesc;

  @NonNull
  public final TextView tvdetail;

  @NonNull
  public final TextView tvlocationSwitchDesc;

  @NonNull
  public final TextView tvname;

  @NonNull
  public final TextView tvnotify;

  @NonNull
  public final TextView tvremove;

  @NonNull
  public final TextView tvshowTimes;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found; the constructor only stores the references.
   */
  private AdapterLocationBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ivalarm,
      @NonNull ImageButton ivplace, @NonNull LinearLayout llfooter, @NonNull LinearLayout llheader,
      @NonNull LinearLayout mainLocationItem, @NonNull RelativeLayout myLocation,
      @NonNull SwitchCompat myLocationOnOff, @NonNull RelativeLayout notify,
      @NonNull SwitchCompat onOff, @NonNull TextView reminderOffset,
      @NonNull RelativeLayout removeLocation, @NonNull View spacerOne, @NonNull View spacerTwo,
      @NonNull TextView tvBeforeShabbat, @NonNull TextView tvExactNotAllowed,
      @NonNull TextView tvbgLocationDesc, @NonNull TextView tvdetail,
      @NonNull TextView tvlocationSwitchDesc, @NonNull TextView tvname, @NonNull TextView tvnotify,
      @NonNull TextView tvremove, @NonNull TextView tvshowTimes) {
    this.rootView = rootView;
    this.ivalarm = ivalarm;
    this.ivplace = ivplace;
    this.llfooter = llfooter;
    this.llheader = llheader;
    this.mainLocationItem = mainLocationItem;
    this.myLocation = myLocation;
    this.myLocationOnOff = myLocationOnOff;
    this.notify = notify;
    this.onOff = onOff;
    this.reminderOffset = reminderOffset;
    this.removeLocation = removeLocation;
    this.spacerOne = spacerOne;
    this.spacerTwo = spacerTwo;
    this.tvBeforeShabbat = tvBeforeShabbat;
    this.tvExactNotAllowed = tvExactNotAllowed;
    this.tvbgLocationDesc = tvbgLocationDesc;
    this.tvdetail = tvdetail;
    this.tvlocationSwitchDesc = tvlocationSwitchDesc;
    this.tvname = tvname;
    this.tvnotify = tvnotify;
    this.tvremove = tvremove;
    this.tvshowTimes = tvshowTimes;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no container, so the root's layout_* attributes get no parent layout params and
   * the view is attached nowhere; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static AdapterLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below, so parent is used only to build matching
    // layout params; attaching inside inflate would make it return parent rather than the layout's
    // own root, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.adapter_location, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterLocationBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block and reassigned before every lookup, so after a break it
    // still holds the id of the view that was not found.
    int id;
    // Each break leaves this block, skips the constructor call and falls through to the error path
    // below; only a complete set of views reaches the return.
    missingId: {
      id = R.id.ivalarm;
      // findChildViewById returns null when no view with this id is found under rootView. Lookups
      // run in this fixed order, so when several are missing, only the first in the sequence is
      // reported.
      ImageButton ivalarm = ViewBindings.findChildViewById(rootView, id);
      if (ivalarm == null) {
        break missingId;
      }

      id = R.id.ivplace;
      ImageButton ivplace = ViewBindings.findChildViewById(rootView, id);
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

      // The root doubles as this view, so no lookup or null check is needed; the cast throws
      // ClassCastException if bind receives a view that is not a LinearLayout.
      LinearLayout mainLocationItem = (LinearLayout) rootView;

      id = R.id.my_location;
      RelativeLayout myLocation = ViewBindings.findChildViewById(rootView, id);
      if (myLocation == null) {
        break missingId;
      }

      id = R.id.myLocationOnOff;
      SwitchCompat myLocationOnOff = ViewBindings.findChildViewById(rootView, id);
      if (myLocationOnOff == null) {
        break missingId;
      }

      id = R.id.notify;
      RelativeLayout notify = ViewBindings.findChildViewById(rootView, id);
      if (notify == null) {
        break missingId;
      }

      id = R.id.onOff;
      SwitchCompat onOff = ViewBindings.findChildViewById(rootView, id);
      if (onOff == null) {
        break missingId;
      }

      id = R.id.reminderOffset;
      TextView reminderOffset = ViewBindings.findChildViewById(rootView, id);
      if (reminderOffset == null) {
        break missingId;
      }

      id = R.id.remove_location;
      RelativeLayout removeLocation = ViewBindings.findChildViewById(rootView, id);
      if (removeLocation == null) {
        break missingId;
      }

      id = R.id.spacer_one;
      View spacerOne = ViewBindings.findChildViewById(rootView, id);
      if (spacerOne == null) {
        break missingId;
      }

      id = R.id.spacer_two;
      View spacerTwo = ViewBindings.findChildViewById(rootView, id);
      if (spacerTwo == null) {
        break missingId;
      }

      id = R.id.tv_before_shabbat;
      TextView tvBeforeShabbat = ViewBindings.findChildViewById(rootView, id);
      if (tvBeforeShabbat == null) {
        break missingId;
      }

      id = R.id.tv_exact_not_allowed;
      TextView tvExactNotAllowed = ViewBindings.findChildViewById(rootView, id);
      if (tvExactNotAllowed == null) {
        break missingId;
      }

      id = R.id.tvbg_location_desc;
      TextView tvbgLocationDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvbgLocationDesc == null) {
        break missingId;
      }

      id = R.id.tvdetail;
      TextView tvdetail = ViewBindings.findChildViewById(rootView, id);
      if (tvdetail == null) {
        break missingId;
      }

      id = R.id.tvlocation_switch_desc;
      TextView tvlocationSwitchDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvlocationSwitchDesc == null) {
        break missingId;
      }

      id = R.id.tvname;
      TextView tvname = ViewBindings.findChildViewById(rootView, id);
      if (tvname == null) {
        break missingId;
      }

      id = R.id.tvnotify;
      TextView tvnotify = ViewBindings.findChildViewById(rootView, id);
      if (tvnotify == null) {
        break missingId;
      }

      id = R.id.tvremove;
      TextView tvremove = ViewBindings.findChildViewById(rootView, id);
      if (tvremove == null) {
        break missingId;
      }

      id = R.id.tvshow_times;
      TextView tvshowTimes = ViewBindings.findChildViewById(rootView, id);
      if (tvshowTimes == null) {
        break missingId;
      }

      // The root is cast again here for the rootView field, so it and mainLocationItem hold the
      // same reference.
      return new AdapterLocationBinding((LinearLayout) rootView, ivalarm, ivplace, llfooter,
          llheader, mainLocationItem, myLocation, myLocationOnOff, notify, onOff, reminderOffset,
          removeLocation, spacerOne, spacerTwo, tvBeforeShabbat, tvExactNotAllowed, tvbgLocationDesc,
          tvdetail, tvlocationSwitchDesc, tvname, tvnotify, tvremove, tvshowTimes);
    }
    // getResourceName turns the stored integer id into its package:type/name form, so a missing
    // R.id.tvname is reported by name rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
