/*
 * Logs through android.util.Log under one shared static tag. Each level method checks the static
 * writeLogs flag first, so setEnabled(false) silences d, e and i together until it is turned back
 * on.
 */
package org.fenvotra.shabbattimes.util;

import android.util.Log;

/**
 * Custom logger
 */
public class KLog {
    private static boolean writeLogs = true;
    /**
     * setTAG changes this tag for every later call from any caller.
     */
    private static String TAG = "TAG";

    public static void setEnabled(boolean enabled) {
        writeLogs = enabled;
    }

    public static void setTAG(String TAG) {
        KLog.TAG = TAG;
    }

    public static void d(String message) {
        if (writeLogs) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if (writeLogs) {
            Log.e(TAG, message);
        }
    }

    public static void i(String message) {
        if (writeLogs) {
            Log.i(TAG, message);
        }
    }
}
