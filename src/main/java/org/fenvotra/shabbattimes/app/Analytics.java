/*
 * Sends app events to Firebase Analytics. Callers pass small integer keys for dimensions and
 * metrics, and these are turned into Firebase parameter names. Each event carries the last screen
 * name set through setScreenName, plus an optional label and value. The action text becomes the
 * event name, with spaces changed to underscores. All parameters are collected in a map and copied
 * into a Bundle before logging. One instance is shared through the Provider that the Application
 * implements.
 */
package org.fenvotra.shabbattimes.app;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    //Dimension Keys
    public static final int SEARCHTERM = 1;
    /**
     * Dimension keys 1 to 10 are translated by getFirebaseDimensionParamKey into parameter names.
     */
    public static final int LOCATION = 2;
    public static final int FROMLOCATION = 3;
    public static final int TOLOCATION = 4;
    public static final int LOCATIONPOSITION = 5;
    public static final int FROMPOSITION = 6;
    public static final int TOPOSITION = 7;
    public static final int TOTAL_LOCATIONS = 8;
    public static final int TOTALWEEKS = 9;
    public static final int REMINDERMIN = 10;

    //Metric Keys
    public static final int ALARMON = Analytics.SEARCHTERM;

    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Package-private, so instances come from the Application's provider.
     */
    Analytics(FirebaseAnalytics firebaseAnalytics) {
        mFirebaseAnalytics = firebaseAnalytics;
    }

    /**
     * The Application context must implement this, or from(Context) fails with a
     * ClassCastException.
     */
    public interface Provider {
        Analytics getAnalytics();
    }

    public static Analytics from(Context context) {
        // Always goes through the application context, so any Context, whether an Activity or a
        // Service, reaches the same shared instance.
        return ((Provider) context.getApplicationContext()).getAnalytics();
    }

    public static Analytics from(Fragment fragment) {
        // A fragment that is not attached to an activity gives null, so callers must check the
        // result.
        if (fragment.getActivity() == null) return null;
        return from(fragment.getActivity());
    }

    /**
     * Starts empty, so events logged before any screen is set carry screen="".
     */
    String mLastScreenName = "";

    // The last screen name is attached to every event as the "screen" parameter
    public void setScreenName(String screenName) {
        if (!mLastScreenName.equals(screenName))
            mLastScreenName = screenName;
    }

    /**
     * Only String and Long values are copied into the Bundle; values of any other type are
     * silently dropped.
     */
    private Bundle bundleWithHashMap(HashMap<String, Object> paramMap){
        Bundle params = new Bundle();
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            if (entry.getValue().getClass() == String.class)
                params.putString(entry.getKey(), (String)entry.getValue());
            else
            if (entry.getValue().getClass() == Long.class)
                params.putLong(entry.getKey(), (Long)entry.getValue());
        }
        return params;
    }

    public void sendEvent(String category, String action, String label) {
        // Overloads without a value reach the final method with value 0 and skipValue true, so no
        // "value" parameter is added.
        sendEvent(category, action, label, null);
    }

    public void sendEvent(String category, String action, String label, HashMap<Integer, String> dimensions) {
        sendEvent(category, action, label, dimensions, null);
    }

    public void sendEvent(String category, String action, String label, HashMap<Integer, String> dimensions, HashMap<Integer, Long> metrics) {
        sendEvent(category, action, label, 0, true, dimensions, metrics);
    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, null, null);
    }

    public void sendEvent(String category, String action, String label, long value) {
        sendEvent(category, action, label, value,  null);
    }

    public void sendEvent(String category, String action, String label, long value, HashMap<Integer, String> dimensions) {
        sendEvent(category, action, label, value, dimensions, null);
    }

    public void sendEvent(String category, String action, String label, long value, HashMap<Integer, String> dimensions, HashMap<Integer, Long> metrics) {
        // Overloads that take a value pass skipValue false, so for example value 15 is logged as
        // value=15.
        sendEvent(category, action, label, value, false, dimensions, metrics); //false = value is used
    }

    public void sendEvent(String category, String action, String label, long value, boolean skipValue, HashMap<Integer, String> dimensions, HashMap<Integer, Long> metrics) {
        // The screen parameter is always present, even when empty.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>() {{
            put("screen", mLastScreenName);
        }};

        // A null or empty label is omitted, not sent as an empty string.
        if (label != null && !label.isEmpty())paramsMap.put("label", label);
        if (!skipValue)paramsMap.put("value", value);

        // An unknown dimension key maps to "", so two unknown keys overwrite each other under the
        // same empty name.
        if (dimensions != null)
            for (Map.Entry<Integer, String> entry : dimensions.entrySet())
                paramsMap.put(getFirebaseDimensionParamKey(entry.getKey()), entry.getValue());

        if (metrics != null)
            for (Map.Entry<Integer, Long> entry : metrics.entrySet())
                paramsMap.put(getFirebaseMetricParamKey(entry.getKey()), entry.getValue());

        // Example: action "Add Location" with label "Paris" logs event Add_Location with screen,
        // label=Paris and, if not skipped, value.
        mFirebaseAnalytics.logEvent(action.replaceAll(" ", "_"), bundleWithHashMap(paramsMap));
    }

    private String getFirebaseDimensionParamKey(Integer key){
        String name = "";
        // Keys outside 1 to 10 leave the name as "".
        switch (key){
            case SEARCHTERM:
                name = FirebaseAnalytics.Param.SEARCH_TERM;
                break;
            case LOCATION:
                name = "location";
                break;
            case FROMLOCATION:
                name = "from_location";
                break;
            case TOLOCATION:
                name = "to_location";
                break;
            case LOCATIONPOSITION:
                name = "location_position";
                break;
            case FROMPOSITION:
                name = "from_position";
                break;
            case TOPOSITION:
                name = "to_position";
                break;
            case TOTAL_LOCATIONS:
                name = "total_locations";
                break;
            case TOTALWEEKS:
                name = "total_weeks";
                break;
            case REMINDERMIN:
                name = "reminder_minutes";
                break;
        }
        return name;
    }

    private String getFirebaseMetricParamKey(Integer key){
        String name = "";
        // ALARMON is the only metric key; any other key yields "".
        switch (key){
            case ALARMON:
                name = "alarm_on";
                break;
        }
        return name;
    }

}
