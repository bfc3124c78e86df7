/*
 * Binds the view_custom_tab layout, a LinearLayout root holding one TextView named tabname, to a
 * typed holder. Both inflate overloads inflate the layout and hand the root to bind, which looks
 * up the child and either builds the holder or throws if the child is absent.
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

public final class ViewCustomTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tabname;

  private ViewCustomTabBinding(@NonNull LinearLayout rootView, @NonNull TextView tabname) {
    this.rootView = rootView;
    this.tabname = tabname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCustomTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCustomTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attachment happens only below, when
    // attachToParent is true, while parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.view_custom_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCustomTabBinding bind(@NonNull View rootView) {
    // Look up the required child view; report its resource name if it is missing.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error path,
    // which names the missing ID.
    missingId: {
      id = R.id.tabname;
      TextView tabname = ViewBindings.findChildViewById(rootView, id);
      if (tabname == null) {
        break missingId;
      }

      return new ViewCustomTabBinding((LinearLayout) rootView, tabname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
