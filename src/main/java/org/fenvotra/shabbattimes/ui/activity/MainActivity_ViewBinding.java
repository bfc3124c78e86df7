/*
 * Binds a MainActivity's ViewPager, TabLayout and footer layout, plus two ImageViews whose clicks
 * go to onSharing and onSettings. Each of the two clickable views is stored both in the activity
 * and in a private field here. The private copy is what unbind uses to remove the listener after
 * it has nulled the activity fields.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.fenvotra.shabbattimes.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewIvsharing;

  private View viewIvsettings;

  public MainActivity_ViewBinding(MainActivity target) {
    // Takes the window's decor view as the root, which holds these ids only once setContentView
    // has run.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.llfooter = Utils.findRequiredViewAsType(source, R.id.llfooter, "field 'llfooter'", LinearLayout.class);
    // The description string names both the field and the method, and it appears in the exception
    // if R.id.ivsharing is not in the layout.
    view = Utils.findRequiredView(source, R.id.ivsharing, "field 'ivsharing' and method 'onSharing'");
    target.ivsharing = Utils.castView(view, R.id.ivsharing, "field 'ivsharing'", ImageView.class);
    viewIvsharing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSharing();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivsettings, "field 'ivsettings' and method 'onSettings'");
    target.ivsettings = Utils.castView(view, R.id.ivsettings, "field 'ivsettings'", ImageView.class);
    viewIvsettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettings();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Guards against a double unbind, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.tablayout = null;
    target.llfooter = null;
    target.ivsharing = null;
    target.ivsettings = null;

    viewIvsharing.setOnClickListener(null);
    viewIvsharing = null;
    viewIvsettings.setOnClickListener(null);
    viewIvsettings = null;
  }
}
