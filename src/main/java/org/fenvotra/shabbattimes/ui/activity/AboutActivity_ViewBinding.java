/*
 * Binds the about screen's views from a root view into fields of an AboutActivity, and sends
 * clicks on the back button to its onbackButton method; unbind reverses this. The constructor must
 * run after the layout is inflated, because each lookup throws if its id is absent. unbind may be
 * called only once: it clears target first and throws on a second call.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.fenvotra.shabbattimes.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View viewBackButton;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.version = Utils.findRequiredViewAsType(source, R.id.version_textview, "field 'version'", TextView.class);
    target.candle = Utils.findRequiredViewAsType(source, R.id.candletextview, "field 'candle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onbackButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", TextView.class);
    // Kept so that unbind can detach the listener, which captures target.
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onbackButton();
      }
    });
    target.chabadorg = Utils.findRequiredViewAsType(source, R.id.chabadorg, "field 'chabadorg'", ImageView.class);
    target.loggingtextview = Utils.findRequiredViewAsType(source, R.id.loggingtextview, "field 'loggingtextview'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;
    target.candle = null;
    target.backButton = null;
    target.chabadorg = null;
    target.loggingtextview = null;

    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
