/*
 * Builds typed preference wrappers over the default SharedPreferences of the context that
 * CommonsCore holds. Every factory calls preferences() afresh, so CommonsCore.init must have run
 * before any wrapper is built. Each wrapper then reads and writes its key, falling back to the
 * default value passed in, or to the library's own default when none is given.
 */
package org.fenvotra.shabbattimes.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.metadude.android.typedpreferences.BooleanPreference;
import info.metadude.android.typedpreferences.IntPreference;
import info.metadude.android.typedpreferences.LongPreference;
import info.metadude.android.typedpreferences.StringPreference;

/**
 * Typed preferences kept in the app's default SharedPreferences.
 */
public class BasePreferenceUtil {

    /**
     * Looks the store up on every call instead of caching it, so the static context is read only
     * when a wrapper is built.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(CommonsCore.context);
    }

    public static BooleanPreference booleanPreference(String key) {
        return new BooleanPreference(preferences(), key);
    }

    public static BooleanPreference booleanPreference(String key, boolean defaultValue) {
        return new BooleanPreference(preferences(), key, defaultValue);
    }

    /**
     * Reads "" when unset, so callers can test get().isEmpty().
     */
    public static StringPreference stringPreference(String key) {
        return stringPreference(key, "");
    }

    public static StringPreference stringPreference(String key, String defaultValue) {
        return new StringPreference(preferences(), key, defaultValue);
    }

    public static IntPreference intPreference(String key) {
        return new IntPreference(preferences(), key);
    }

    public static IntPreference intPreference(String key, int defaultValue) {
        return new IntPreference(preferences(), key, defaultValue);
    }

    public static LongPreference longPreference(String key, long defaultValue) {
        return new LongPreference(preferences(), key, defaultValue);
    }
}
