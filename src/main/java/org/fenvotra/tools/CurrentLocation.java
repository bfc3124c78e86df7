package org.fenvotra.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenvotra.shabbattimes.COApplication;

/**
 * Runs one location lookup and reports the result once to its listeners, then clears them, so a
 * later update reaches nobody.
 */
public class CurrentLocation implements LocationListener {
  private List<LocationChangedListener> listeners = new ArrayList<LocationChangedListener>();
  private LocationManager locationManager;
  private Location currentBestLocation;
  private static final int TWO_MINUTES = 1000 * 60 * 2;
  /**
   * Passed to requestLocationUpdates as milliseconds and meters: at most one update per 3000 ms
   * and per 10 m of movement.
   */
  private static final long MIN_DISTANCE_FOR_UPDATE = 10, MIN_TIME_FOR_UPDATE = 3000;
  private boolean gpsResponse = false, otherProviderDisabled = false;
  private Location currentBestGpsLocation;
  private int gpsCounter = 0;

  public CurrentLocation(Context context, LocationChangedListener listener) {
    this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    this.currentBestLocation = null;
    this.addListener(listener);
    // Must run before the check below, because getLastLocation also fills currentBestGpsLocation
    // as a side effect.
    this.currentBestLocation = this.getLastLocation();
    
    if (currentBestGpsLocation != null) {
      // A GPS fix at most 15000 ms old is reported at once, and no providers or timer are set up.
      if (new Date().getTime() - this.currentBestGpsLocation.getTime() <= 15000) {
        this.onLocationChanged(currentBestGpsLocation);
        return;
      }
      else {
        COApplication.gpsOnly = false;
      }
    }
    
    Handler h = new Handler();
    // After 7000 ms, reports the best last-known fix, or failure if there is none. Listeners
    // already notified by then were cleared, so this reaches nobody.
    h.postDelayed(new Runnable() {
      public void run() {
        if (currentBestLocation != null) 
        {
          onLocationChanged(currentBestLocation);
        }
        else if (!gpsResponse) {
          locationManager.removeUpdates(CurrentLocation.this);
          updateListeners(null);
          removeListeners();
        }
      }
    }, 7000);

    boolean oneProviderEnabled = false;

    // Register the listener with the Location Manager to receive location updates
    List<String> providers = locationManager.getProviders(true);
    for (String provider : providers) {

      // While gpsOnly is set, every provider other than GPS is skipped.
      if (COApplication.gpsOnly && !provider.equals(LocationManager.GPS_PROVIDER))
        continue;

      try {
        if (locationManager.isProviderEnabled(provider)) {
          locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
          oneProviderEnabled = true;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    // If no provider could be registered, the last-known fix is reported at once. With no fix
    // either, only the timer above reports.
    if (!oneProviderEnabled && currentBestLocation != null) {
      this.onLocationChanged(currentBestLocation);
    }
  }

  public Location getLastLocation() {
    Location locationBest = null;
    // Passing false includes disabled providers, since their cached fixes can still be read.
    List<String> providers = locationManager.getProviders(false);
    for (String provider : providers) {
      Location locationNew = locationManager.getLastKnownLocation(provider);
      if (locationNew != null) {

        if (isBetterLocation(locationNew, locationBest))
          locationBest = locationNew;

        if (locationNew.getProvider().equals(LocationManager.GPS_PROVIDER))
          currentBestGpsLocation = locationNew;
      }
    }

    return locationBest;
  }

  /** Determines whether one Location reading is better than the current Location fix
   * @param location  The new Location that you want to evaluate
   * @param currentBestLocation  The current Location fix, to which you want to compare the new one
   */
  protected boolean isBetterLocation(Location location, Location currentBestLocation) {
    boolean isBetterLocation = false;

    if (currentBestLocation == null) {
      // A new location is always better than no location
      isBetterLocation = true;
    }
    else {
      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
      boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
      boolean isNewer = timeDelta > 0;

      // If it's been more than two minutes since the current location, use the new location
      // because the user has likely moved
      if (isSignificantlyNewer) {
        isBetterLocation = true;
      }
      // If the new location is more than two minutes older, it must be worse
      else if (isSignificantlyOlder) {
        isBetterLocation = false;
      }
      else {

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
          isBetterLocation = true;
        }
        else if (isNewer && !isLessAccurate) {
          isBetterLocation = true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
          isBetterLocation = true;
        }
      }
    }
    return isBetterLocation;
  }

  /** Checks whether two providers are the same */
  private boolean isSameProvider(String provider1, String provider2) {
    if (provider1 == null) {
      return provider2 == null;
    }
    return provider1.equals(provider2);
  }

  public void addListener(LocationChangedListener listener) {
    listeners.add(listener);
  }

  public void updateListeners(Location location) {
    Exception ex = new Exception("Timer Elapsed, no location found");
    if (location == null) {
      for (LocationChangedListener hl : listeners) {
        hl.locationFailed(this, ex);
      }
    }
    else {
      for (LocationChangedListener hl : listeners) {
        hl.newLocation(location, this);
      }
    }

    this.removeListeners();
  }

  @Override
  public void onLocationChanged(Location location) {
    // Called when a new location is found by the location provider.
    if (isBetterLocation(location, currentBestLocation)) {
      this.currentBestLocation = location;
    }
    
    // Updates stop after the first callback, so only one fix is ever reported.
    locationManager.removeUpdates(this);
    this.updateListeners(currentBestLocation);
  }

  public void onStatusChanged(String provider, int status, Bundle extras) {
  }
  public void onProviderEnabled(String provider) {
  }

  public void onProviderDisabled(String provider) {
    // The first disabled provider is only recorded; a second one reports failure.
    if (!this.otherProviderDisabled) {
      this.otherProviderDisabled = true;
    }
    else {
      this.gpsResponse = false;
      // As after a fix, no further updates are wanted once failure is reported.
      locationManager.removeUpdates(this);
      this.updateListeners(null);
    }
  }

  public void removeListeners() {
    this.listeners = new ArrayList<LocationChangedListener>();
  }

  public interface LocationChangedListener {
    public void newLocation(Location location, CurrentLocation cl);
    public void locationFailed(CurrentLocation cl, Exception ex);
  }
}
