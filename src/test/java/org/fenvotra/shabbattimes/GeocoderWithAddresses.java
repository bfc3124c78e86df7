/*
 * Robolectric shadow for Geocoder: isPresent always reports a geocoder, and getFromLocation
 * ignores the coordinates and answers from the shared list.
 */
package org.fenvotra.shabbattimes;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives every Geocoder the app creates the addresses a test sets, as the device's geocoder would
 * for the fix.
 */
@Implements(Geocoder.class)
public class GeocoderWithAddresses {
    /**
     * Static and shared by every test in the process, so entries stay from one test to the next
     * unless a test clears them.
     */
    public static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy of the first maxResults entries, so the caller cannot change the shared
        // list; with maxResults 1 and two entries, only the first is returned.
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
