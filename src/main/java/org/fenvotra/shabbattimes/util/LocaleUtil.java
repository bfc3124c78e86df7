/*
 * Rewrites fenvotra.org links to a language subdomain based on the system's first locale.
 */
package org.fenvotra.shabbattimes.util;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

public class LocaleUtil {

    private static final String[] supportedLocalesForWeb = {"he", "es", "fr", "de", "pt", "ru", "it", "gr"};

    public static String localizeLink(String link){
        String localeStr = "";
        // Resources.getSystem() gives the device-wide configuration, so a per-app locale override
        // set in the app's own resources is not seen here.
        Locale systemLocale = getSystemLocale();
        // The list holds Greek as "gr", the code of its site; the device's language code is "el".
        String language = systemLocale.getLanguage().equals("el") ? "gr" : systemLocale.getLanguage();
        // Hebrew is checked apart because devices may report it as either "he" or "iw". Example:
        // "fr" matches, giving "fr.fenvotra.org". "en" matches nothing, so localeStr stays empty.
        if (!isHebrewLocale()) {
            for (String locale : supportedLocalesForWeb) {
                if (locale.equals(language)) {
                    localeStr = locale;
                    break;
                }
            }
        } else {
            localeStr = supportedLocalesForWeb[0];
        }

        if (!localeStr.isEmpty()) {
            // An empty localeStr leaves the link unchanged. replace swaps every occurrence of the
            // host text, not just the first.
            link = link.replace("www.fenvotra.org", localeStr + ".fenvotra.org");
        }
        return link;
    }

    public static boolean isHebrewLocale(){
        return getSystemLocale().getLanguage().equals("he") || getSystemLocale().getLanguage().equals("iw");
    }

    public static Locale getSystemLocale(){
        Locale currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        return currentLocale;
    }
}
