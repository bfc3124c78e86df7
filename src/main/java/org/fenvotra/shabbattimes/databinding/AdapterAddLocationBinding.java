/*
 * View binding for one search-result row: inflate produces the row, bind finds its single TextView
 * tvname, and the private constructor stores it with the LinearLayout root.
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
 * Binding for one row of the place search results.
 */
public final class AdapterAddLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvname;

  private AdapterAddLocationBinding(@NonNull LinearLayout rootView, @NonNull TextView tvname) {
    this.rootView = rootView;
    this.tvname = tvname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterAddLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterAddLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // For a list row, pass the list as parent with attachToParent false. The row's layout_
    // attributes are then resolved, and addView, which an AdapterView rejects, is never called.
    View root = inflater.inflate(R.layout.adapter_add_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterAddLocationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvname;
      // findChildViewById looks only below the root, so tvname must be a descendant, not the root
      // itself.
      TextView tvname = ViewBindings.findChildViewById(rootView, id);
      if (tvname == null) {
        break missingId;
      }

      return new AdapterAddLocationBinding((LinearLayout) rootView, tvname);
    }
    // A missing tvname ends in a NullPointerException naming it, never in a binding with a null
    // field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
