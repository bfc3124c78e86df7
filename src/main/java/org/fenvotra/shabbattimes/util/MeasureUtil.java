/*
 * Returns the full display size in pixels as {width, height}. getRealMetrics includes the areas
 * taken by system decorations, unlike the app window's own size.
 */
package org.fenvotra.shabbattimes.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class MeasureUtil {
    public static int[] getScreenSize(Activity context){
        Display display = context.getWindowManager().getDefaultDisplay();
        int[] widthHeight = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        widthHeight[0] = metrics.widthPixels;
        widthHeight[1] = metrics.heightPixels;
        return widthHeight;
    }
}
