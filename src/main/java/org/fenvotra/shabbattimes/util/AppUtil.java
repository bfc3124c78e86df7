/*
 * Static helpers with no shared state: a connectivity check used before network calls, the device
 * language code, placeholder substitution in strings, and sizing a ListView to its full content.
 */
package org.fenvotra.shabbattimes.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Locale;
import java.util.Map;

public class AppUtil {

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isOnLine() {
        // CommonsCore.context must already be set. A missing ConnectivityManager or no active
        // network counts as offline.
        ConnectivityManager manager = (ConnectivityManager) CommonsCore.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The device language, sent to the API as its "language".
     */
    public static String getLanguageKey() {
        // getLanguage gives only the language code, for example "en" for an English locale, with
        // no country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Fills the named placeholders of a template, so "Version {version_name}" with version_name
     * "2.1" gives "Version 2.1".
     */
    public static String withParams(String template, Map<String, String> params) {
        String result = template;
        for (Map.Entry<String, String> param : params.entrySet()) {
            // replace is literal and hits every occurrence. Placeholders with no entry stay as
            // written, so "{name}" remains if params has no name key.
            result = result.replace("{" + param.getKey() + "}", param.getValue());
        }
        return result;
    }

    /**
     * Makes a list as tall as all its rows, for a list inside a scrolling page.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is null, so a fresh row view is built for every item just to be
            // measured.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers: three rows of 40 px with 2 px dividers give 120 + 4 = 124. An
        // empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
