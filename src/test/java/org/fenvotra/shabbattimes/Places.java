/*
 * Sets up the device side of location for the app under test. It grants both location permissions
 * on the shadow application, builds GPS Location values of a chosen age, installs one as the last
 * known GPS location, and builds geocoder Address values such as the two fixed places.
 */
package org.fenvotra.shabbattimes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/**
 * The device side of a place: location permission, the location fix and the geocoder's address.
 */
public final class Places {
    private Places() {
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix taken ageMillis ago. */
    public static Location fix(double latitude, double longitude, long ageMillis) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy of 5 metres and a time of now minus ageMillis, so a test can make a reading
        // fresh or stale: ageMillis 3600000 dates it one hour back.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() - ageMillis);
        return fix;
    }

    public static void lastKnown(Location fix) {
        // Location and the GPS provider are both enabled before the last known value is set, so
        // code that checks either before reading it finds them switched on.
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    public static Address address(String line, String subLocality, String locality, String adminArea, String country) {
        // Locale.US sets the address locale whatever the device default is; a null subLocality, as
        // for JERUSALEM, leaves that field unset.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setSubLocality(subLocality);
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        address.setCountryName(country);
        return address;
    }

    public static final Address BROOKLYN = address("100 Main St, Brooklyn, NY 11201, USA", "Brooklyn", "New York", "New York", "United States");
    public static final Address JERUSALEM = address("Jaffa St 1, Jerusalem, Israel", null, "Jerusalem", "Jerusalem District", "Israel");
}
