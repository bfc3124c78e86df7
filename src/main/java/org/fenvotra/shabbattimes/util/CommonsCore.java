/*
 * Keeps one process-wide context for static helpers; init stores the application context, so
 * passing an activity does not keep that activity alive.
 */
package org.fenvotra.shabbattimes.util;

import android.content.Context;

/**
 * Holds the application context for the static helpers that have no context of their own.
 */
public class CommonsCore {
    public static Context context;

    public static void init(Context context) {
        CommonsCore.context = context.getApplicationContext();
    }
}
