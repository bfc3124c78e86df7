/*
 * Holds process-wide runtime state in one singleton: plain string fields for time-zone and
 * location values, the unit setting, the latest day and article data, the device's Android
 * Location, and an OkHttp disk cache. init must run with a Context before getInstance, which
 * otherwise returns null. Later init calls keep the first instance and ignore their Context.
 */
package org.fenvotra.shabbattimes.util;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;

import org.fenvotra.shabbattimes.api.model.Articles;
import org.fenvotra.shabbattimes.api.model.Day;

public class RuntimeData {
    private static RuntimeData instance = null;
    public String Dst;
    public String Tz;
    public String Tzname;
    public String LocationName;
    public String Latlng;
    public String LastRequestDate;
    private boolean meter;
    /**
     * Used only to find the cache directory, and held for the life of the instance.
     */
    private final Context context;
    private Cache cache = null;

    private Day timeItem;
    private Articles articleItem;
    private Location location;

    private RuntimeData(Context context) {

        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Create the instance
            instance = new RuntimeData(context);
        }
    }

    public static RuntimeData getInstance() {
        return instance;
    }

    public boolean isMeter() {
        return meter;
    }

    public void setMeter(int i) {
        // Only 1 means metric; 0, 2 or any other value sets the flag to false.
        meter = (i == 1);
    }

    public Day getTimeItem() {
        return timeItem;
    }

    public void setTimeItem(Day t) {
        timeItem = t;
    }

    public Articles getArticleItem() {
        return articleItem;
    }

    public void setArticleItem(Articles a) {this.articleItem = a;}

    public void setLocation(Location location) {
        this.location = location;
        KLog.e("setting location isNull: " + (location == null));
    }

    public Location getLocation() {
        return this.location;
    }

    public Cache getCache() {
        if(cache == null) {
            // 10 × 1024 × 1024 = 10,485,760 bytes, the most OkHttp keeps in the "http" subfolder
            // of the app's cache directory before evicting entries. The cache is created once, on
            // first use.
            final int cacheSize = 10 * 1024 * 1024; // 10MB
            cache = new Cache(new File(context.getCacheDir(), "http"), cacheSize);
        }
        return cache;
    }

    /**
     * Returns true once every cached response is evicted, and false if eviction throws
     * IOException.
     */
    public boolean clearHttpCache() {
        Cache c = getCache();
        if (c != null) {
            try {
                c.evictAll();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
