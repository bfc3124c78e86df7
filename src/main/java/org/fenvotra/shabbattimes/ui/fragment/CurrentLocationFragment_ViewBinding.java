/*
 * Binds a CurrentLocationFragment to the root view it is given and fills fourteen view fields.
 * These are four subtitle TextViews, a crosshair image, two ListViews, a title, a swipe-refresh
 * container, a status label, two plain View fields, a LinearLayout and the tvnextweek label, whose
 * clicks call onShowNextWeek. There is no constructor that derives the root, so the caller must
 * pass the inflated fragment layout. unbind nulls all fourteen fields and detaches the single
 * listener.
 */
package org.fenvotra.shabbattimes.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.fenvotra.shabbattimes.R;

public class CurrentLocationFragment_ViewBinding implements Unbinder {
  private CurrentLocationFragment target;

  private View viewTvnextweek;

  public CurrentLocationFragment_ViewBinding(final CurrentLocationFragment target, View source) {
    this.target = target;

    View view;
    target.subtitleone = Utils.findRequiredViewAsType(source, R.id.subtitleone, "field 'subtitleone'", TextView.class);
    target.subtitletwo = Utils.findRequiredViewAsType(source, R.id.subtitletwo, "field 'subtitletwo'", TextView.class);
    target.subtitlethree = Utils.findRequiredViewAsType(source, R.id.subtitlethree, "field 'subtitlethree'", TextView.class);
    target.subtitlefour = Utils.findRequiredViewAsType(source, R.id.subtitlefour, "field 'subtitlefour'", TextView.class);
    target.crosshair = Utils.findRequiredViewAsType(source, R.id.crosshair, "field 'crosshair'", ImageView.class);
    target.lvlist = Utils.findRequiredViewAsType(source, R.id.lvlist, "field 'lvlist'", ListView.class);
    target.lvfooter = Utils.findRequiredViewAsType(source, R.id.lvfooter, "field 'lvfooter'", ListView.class);
    // tvnextweek is the only view here with a click handler, so viewTvnextweek is the only
    // listener view kept for unbind.
    view = Utils.findRequiredView(source, R.id.tvnextweek, "field 'tvnextweek' and method 'onShowNextWeek'");
    target.tvnextweek = Utils.castView(view, R.id.tvnextweek, "field 'tvnextweek'", TextView.class);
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
    // findRequiredView returns a plain View, so activityMain and locationHeader need no cast and
    // accept any view type with these ids.
    target.activityMain = Utils.findRequiredView(source, R.id.activity_main, "field 'activityMain'");
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.locationHeader = Utils.findRequiredView(source, R.id.location_header, "field 'locationHeader'");
  }

  @Override
  public void unbind() {
    CurrentLocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw IllegalStateException rather than touch
    // views that are already cleared.
    this.target = null;

    target.subtitleone = null;
    target.subtitletwo = null;
    target.subtitlethree = null;
    target.subtitlefour = null;
    target.crosshair = null;
    target.lvlist = null;
    target.lvfooter = null;
    target.tvnextweek = null;
    target.tvtitle = null;
    target.swipeRefresh = null;
    target.refreshStatus = null;
    target.activityMain = null;
    target.mainLayout = null;
    target.locationHeader = null;

    // Removing the listener drops the view's hold on the fragment that the anonymous class
    // captured.
    viewTvnextweek.setOnClickListener(null);
    viewTvnextweek = null;
  }
}
