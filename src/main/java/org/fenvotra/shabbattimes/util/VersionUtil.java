/*
 * Decides whether an app update is available by comparing a supplied version string with the
 * installed package's versionName, segment by segment. If the package info can't be read, the
 * comparison is skipped and the answer is false.
 */
package org.fenvotra.shabbattimes.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * checks if the given latest version is newer than the version on the device
     * @param context
     * @param latestVersion
     * @return true if version is out of date
     */
    public static boolean isVersionOutDated(final Context context, final String latestVersion) {
        String currentVersion = "";
        int isOutDated = 0;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionName;
            isOutDated = versionCompare(latestVersion, currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isOutDated > 0;
    }

    /**
     * Returns 1, 0 or -1 as str1 is newer than, equal to or older than str2. Equal leading
     * segments are skipped as text, and the first differing pair is compared as integers, so
     * "1.10" beats "1.9". If one string runs out first, the longer one wins: "1.2.1" against "1.2"
     * gives 1.
     */
    private static Integer versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        while(i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        if(i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        }

        // Reached when one version is a prefix of the other; identical versions give 0.
        return Integer.signum(vals1.length - vals2.length);
    }
}
