/*
 * Looks up the add-location screen's back button, title, search field, progress bar and list in a
 * root view and stores them in an AddLocationActivity. Clicks on the back button are wired to
 * onBackButton. unbind nulls those fields and detaches the listener, and it throws
 * IllegalStateException if it is called again after the first call.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.fenvotra.shabbattimes.R;

public class AddLocationActivity_ViewBinding implements Unbinder {
  private AddLocationActivity target;

  private View viewBackButton;

  public AddLocationActivity_ViewBinding(AddLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddLocationActivity_ViewBinding(final AddLocationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onBackButton'");
    // The same view serves as both the field and the click source; castView fails if the found
    // view is not a TextView.
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", TextView.class);
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackButton();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.etsearch = Utils.findRequiredViewAsType(source, R.id.etsearch, "field 'etsearch'", EditText.class);
    target.progressLoader = Utils.findRequiredViewAsType(source, R.id.progress_loader, "field 'progressLoader'", ProgressBar.class);
    target.lvlist = Utils.findRequiredViewAsType(source, R.id.lvlist, "field 'lvlist'", ListView.class);
  }

  @Override
  public void unbind() {
    AddLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else is what makes a second unbind fail instead of running
    // on null views.
    this.target = null;

    target.backButton = null;
    target.title = null;
    target.etsearch = null;
    target.progressLoader = null;
    target.lvlist = null;

    // The anonymous listener holds target, so removing it stops the view from referencing the
    // activity after unbind.
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
