/*
 * Persists app settings and the user's saved locations through typed preference wrappers inherited
 * from the base class. Saved locations are kept as one Gson JSON array under "location_list". The
 * current-location entry is stored separately under "current_location" and uses the reserved id
 * "0000". Every list edit follows the same read-modify-write cycle: getLocations deserializes a
 * fresh list, the caller changes it, and setLocations writes the whole list back, so nothing is
 * cached between calls.
 */
package org.fenvotra.shabbattimes.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.metadude.android.typedpreferences.BooleanPreference;
import info.metadude.android.typedpreferences.IntPreference;
import info.metadude.android.typedpreferences.LongPreference;
import info.metadude.android.typedpreferences.StringPreference;

import java.util.ArrayList;
import java.util.List;

import org.fenvotra.shabbattimes.api.model.Location;

public class PreferenceUtil extends BasePreferenceUtil {

  /**
   * The permission string itself is the preference key, so each permission gets its own
   * independent flag.
   */
  public static BooleanPreference wasRationaleDisplayed(String permission) {
    return booleanPreference(permission, false);
  }

  public static void setRationaleDisplayed(String permission) {
    booleanPreference(permission).set(true);
  }

  public static StringPreference locale() {
    return stringPreference("locale", "en");
  }

  public static StringPreference userCode() {
    return stringPreference("user_code");
  }

  public static StringPreference lastUpdateTime() {
    return stringPreference("last_update_time", "");
  }

  public static StringPreference pushToken() {
    return stringPreference("push_token", "push_token");
  }

  public static StringPreference token() {
    return stringPreference("token", "token");
  }

  public static BooleanPreference tokenSent() {
    return booleanPreference("token_sent", false);
  }

  public static BooleanPreference isStayLoggedIn() {
    return booleanPreference("is_stay_logged_in", false);
  }

  public static BooleanPreference isLocationChanged() {
    return booleanPreference("is_location_changed", false);
  }

  public static BooleanPreference isVerboseLoggingEnabled() {
    return booleanPreference("is_verbose_logging_enabled", false);
  }

  public static IntPreference notificationCount() {
    return intPreference("notification_count", 0);
  }

  public static LongPreference lastScheduledWorker() {
    return longPreference("last_scheduled_worker", 0);
  }

  /**
   * Reads the last issued id, or 100 when none is stored, then saves it plus one and returns that.
   * The first call therefore yields 101, and each later call yields one more.
   */
  public static int getNotificationId() {
    int id = intPreference("notification_id", 100).get();
    id++;
    intPreference("notification_id").set(id);
    return id;
  }


  /**
   * The current location counts only when its enabled flag is set. Example: a single saved entry
   * with id "0000" and a stored current location whose flag is off gives false. With nothing
   * stored at all, getCurrentLocation returns its default, whose flag is true, so the result is
   * true.
   */
  public static boolean hasOneOrMoreLocations() {
    if (getLocations().size() >= 2) {
      return true;
    } else if (getLocations().size() >= 1) {
      //if only the one and it isn't the current location default
      if (!getLocations().get(0).getId().equals("0000")) {
        return true;
      } else {
        if (getCurrentLocation().isCurrentLocationEnabledFlag()) {
          return true;
        } else {
          return false;
        }
      }
    } else {
      if (getCurrentLocation().isCurrentLocationEnabledFlag()) {
        return true;
      } else {
        return false;
      }
    }
  }

  public static IntPreference dataVersion() {
    return intPreference("data_version", -1);
  }

  /**
   * Serializes the entire list and replaces whatever was stored. If Gson throws, the error is
   * printed and the previous value is left in place.
   */
  public static void setLocations(List<Location> locations) {
    Gson gson = new Gson();
    String json;
    try {
      json = gson.toJson(locations);
      stringPreference("location_list").set(json);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns an empty, mutable list when nothing is stored or the JSON can't be parsed, so callers
   * can add to it and hand it back to setLocations.
   */
  public static List<Location> getLocations() {
    String json = stringPreference("location_list").get();
    if (!json.isEmpty()) {
      Gson gson = new Gson();
      List<Location> locations;
      try {
        locations = gson.fromJson(json, new TypeToken<ArrayList<Location>>() {
        }.getType());
        return locations;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return new ArrayList<>();
  }

  /**
   * retrieve Location by locationId
   * @param locationId - the id of the location search
   * @return Location - returns the location if found else returns null
   */
  public static Location getLocationWithLocationId (String locationId) {
    //handle location is current location
    String ZERO_CODE = "0000";
    // The reserved id resolves to the separately stored current location. getCurrentLocation
    // always builds a default when needed, so this branch never yields null.
    if (locationId.equals(ZERO_CODE)) {
      return PreferenceUtil.getCurrentLocation();
    }
    List<Location> locations = PreferenceUtil.getLocations();
    for (Location l: locations) {
      // Ids are compared exactly here, and null comes back when no saved entry matches.
      if (l.getId().equals(locationId)) {
        return l;
      }
    }
    return null;
  }


  /**
   * Increment the notify id of the location with the given id and store it
   * @param locationId
   */
  public static void incrementNotifyIdForLocationWithId(String locationId) {
    Location l = getLocationWithLocationId(locationId);
    if (l == null) {
      return;
    }
    l.incrementNotifyId();
    //the current location is stored separately from the list
    if (l.isCurrentLocationEnabledFlag() || l.getId().equals("0000")){
      setCurrentLocation(l);
    } else {
      setLocation(l);
    }
  }

  /**
   * Increment notification ID of all locations
   */
  public static void incrementNotifyIdForAllLocations() {
    Location l = PreferenceUtil.getCurrentLocation();
    // The current location is incremented and saved even when it is only the built-in default, so
    // that default is persisted from then on.
    l.incrementNotifyId();
    PreferenceUtil.setCurrentLocation(l);
    List<Location> locations= PreferenceUtil.getLocations();
    for(Location sl : locations) {
      sl.incrementNotifyId();
    }
    PreferenceUtil.setLocations(locations);
  }


  public static void addLocation(Location location) {
    if (location != null) {
      List<Location> locations = PreferenceUtil.getLocations();
      boolean found = false;
      for (Location l: locations) {
        // Ids match case-insensitively, so "abc" and "ABC" count as the same location, and the new
        // one is dropped without a write.
        if (location.getId().equalsIgnoreCase(l.getId())){
          found = true;
        }
      }
      if (!found) {
        //no stored location has this id
        locations.add(location);
        PreferenceUtil.setLocations(locations);
      }
    }
  }

  /**
   * Update a single recurring location
   * @param location - location to update
   */
  public static void setLocation(Location location) {
    if (location != null) {
      List<Location> locations = PreferenceUtil.getLocations();
      // Replaces every entry whose id matches case-insensitively. When none matches, the list is
      // rewritten unchanged and the location is not added.
      for (int i = 0; i < locations.size(); i++) {
        Location l = locations.get(i);
        if (location.getId().equalsIgnoreCase(l.getId())){
          locations.set(i, location); //update existing location
        }
      }
      PreferenceUtil.setLocations(locations);
    }
  }

  public static void setCurrentLocation(Location location) {
    Gson gson = new Gson();
    String json;
    try {
      json = gson.toJson(location);
      stringPreference("current_location").set(json);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static Location getCurrentLocation() {
    String json = stringPreference("current_location").get();
    if (!json.isEmpty()) {
      Gson gson = new Gson();
      Location location;
      try {
        location = gson.fromJson(json, Location.class);
        return location;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Fallback when nothing is stored or parsing fails: a fresh default with id "0000", the
    // enabled flag and notifications on, and a before-notify time of 6:00. It isn't saved, so each
    // call builds a new one.
    Location location = new Location();
    location.setCurrentLocationEnabledFlag(true);
    location.setName("Default Location");
    location.setId("0000");
    location.setNotifyEnabled(true);
    location.setBeforeNotifyHour(6);
    location.setBeforeNotifyMinute(0);
    return location;
  }

  /**
   * We check if the location is in the local list and if not
   * we add it, otherwise we remove it
   * @param location - the location to swap
   */
  public static void addRemoveLocation(Location location) {
    if (location == null) {
      return;
    }
    List<Location> ll = PreferenceUtil.getLocations();
    boolean found = false;
    Location locationToRemove = new Location();
    for (Location l: ll) {
      // Stops at the first case-insensitive id match. The stored entry, not the argument, is what
      // gets removed, so the toggle works even when the two objects differ in other fields.
      if (location.getId().equalsIgnoreCase(l.getId())){
        found = true;
        locationToRemove = l;
        break;
      }
    }
    if (!found) { //this location didn't appear in our current location list so let's add it
      ll.add(location);
    } else {
      ll.remove(locationToRemove);
    }
    PreferenceUtil.setLocations(ll);
    return;
  }



}
