package org.fenvotra.shabbattimes.util;

import android.widget.Toast;

/**
 * Every method needs CommonsCore.context to be set and, as with any Toast, a thread with a Looper.
 */
public class ToastUtil {
    /**
     * This method shows a toast with text
     *
     * @param textToShow the text to show
     */
    public static void showToast(String textToShow) {
        Toast.makeText(CommonsCore.context, textToShow, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method shows a toast with resid id
     *
     * @param res_id the resource id to show
     */
    public static void showToast(int res_id) {
        Toast.makeText(CommonsCore.context, res_id, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String textToShow) {
        Toast.makeText(CommonsCore.context, textToShow, Toast.LENGTH_LONG).show();
    }

    /**
     * This method shows a toast with resid id
     *
     * @param res_id the resource id to show
     */
    public static void showLongToast(int res_id) {
        Toast.makeText(CommonsCore.context, res_id, Toast.LENGTH_LONG).show();
    }
}
