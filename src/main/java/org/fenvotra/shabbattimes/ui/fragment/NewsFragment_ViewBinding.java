/*
 * Binds a NewsFragment to a supplied root view in the same way as the current-location binding,
 * but with fewer views. These are three subtitle TextViews, two ListViews, tvnextweek, a title, a
 * swipe-refresh container, a status label and a plain View. The root must be passed in, and each
 * required id must exist in it or binding throws. unbind nulls these ten fields and then removes
 * the tvnextweek listener.
 */
package org.fenvotra.shabbattimes.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.fenvotra.shabbattimes.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  private View viewTvnextweek;

  public NewsFragment_ViewBinding(final NewsFragment target, View source) {
    this.target = target;

    View view;
    target.subtitleone = Utils.findRequiredViewAsType(source, R.id.subtitleone, "field 'subtitleone'", TextView.class);
    target.subtitletwo = Utils.findRequiredViewAsType(source, R.id.subtitletwo, "field 'subtitletwo'", TextView.class);
    // There is no subtitlethree lookup, so binding does not fail if the layout lacks that id.
    target.subtitlefour = Utils.findRequiredViewAsType(source, R.id.subtitlefour, "field 'subtitlefour'", TextView.class);
    target.lvlist = Utils.findRequiredViewAsType(source, R.id.lvlist, "field 'lvlist'", ListView.class);
    target.lvfooter = Utils.findRequiredViewAsType(source, R.id.lvfooter, "field 'lvfooter'", ListView.class);
    // A click on tvnextweek here calls onShowNextWeek(), so NewsFragment must declare that method.
    view = Utils.findRequiredView(source, R.id.tvnextweek, "field 'tvnextweek' and method 'onShowNextWeek'");
    target.tvnextweek = Utils.castView(view, R.id.tvnextweek, "field 'tvnextweek'", TextView.class);
    // Kept separately because unbind must still reach this view after target.tvnextweek has been
    // nulled.
    viewTvnextweek = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowNextWeek();
      }
    });
    target.tvtitle = Utils.findRequiredViewAsType(source, R.id.tvtitle, "field 'tvtitle'", TextView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.refreshStatus = Utils.findRequiredViewAsType(source, R.id.refreshStatus, "field 'refreshStatus'", TextView.class);
    // Stored as a plain View, so any view type with this id is accepted.
    target.activityMain = Utils.findRequiredView(source, R.id.activity_main, "field 'activityMain'");
  }

  @Override
  public void unbind() {
    NewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this line, a second unbind throws IllegalStateException.
    this.target = null;

    target.subtitleone = null;
    target.subtitletwo = null;
    target.subtitlefour = null;
    target.lvlist = null;
    target.lvfooter = null;
    target.tvnextweek = null;
    target.tvtitle = null;
    target.swipeRefresh = null;
    target.refreshStatus = null;
    target.activityMain = null;

    viewTvnextweek.setOnClickListener(null);
    viewTvnextweek = null;
  }
}
