/*
 * Checks PreferenceUtil's stored list of places through its static methods, with Robolectric
 * supplying the Android environment. The first test adds, replaces and toggles places by id and
 * compares the saved ids in order. The second checks when hasOneOrMoreLocations is true, given the
 * current location's enabled flag and which places are saved. Both expect to start with no saved
 * places, and the second also expects the current location to start enabled.
 */
package org.fenvotra.shabbattimes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.fenvotra.shabbattimes.api.model.Location;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    /**
     * Only id and name are set, so every other field keeps Location's default.
     */
    private static Location place(String id, String name) {
        Location location = new Location();
        location.setId(id);
        location.setName(name);
        return location;
    }

    /**
     * Gives the ids in stored order, so the assertions check order as well as content.
     */
    private static List<String> ids() {
        return PreferenceUtil.getLocations().stream().map(Location::getId).collect(Collectors.toList());
    }

    @Test
    public void placesAreAddedRemovedAndReplacedById() {
        PreferenceUtil.addLocation(place("531", "Brooklyn, NY"));
        PreferenceUtil.addLocation(place("247", "Jerusalem, Israel"));
        // A second add with an existing id is expected to change nothing: 531 keeps its first name
        // and its place before 247.
        PreferenceUtil.addLocation(place("531", "again"));
        assertEquals(List.of("531", "247"), ids());
        assertEquals("Brooklyn, NY", PreferenceUtil.getLocationWithLocationId("531").getName());

        Location renamed = place("247", "Jerusalem");
        renamed.setBeforeNotifyHour(2);
        PreferenceUtil.setLocation(renamed);
        assertEquals(2, PreferenceUtil.getLocationWithLocationId("247").getBeforeNotifyHour());
        // An id that is not in the list is expected to be ignored rather than appended.
        PreferenceUtil.setLocation(place("999", "unknown"));
        assertEquals(List.of("531", "247"), ids());

        // addRemoveLocation toggles by id: it removes 531 because it is present, then appends 720
        // at the end because it is absent.
        PreferenceUtil.addRemoveLocation(place("531", "Brooklyn, NY"));
        assertEquals(List.of("247"), ids());
        PreferenceUtil.addRemoveLocation(place("720", "London"));
        assertEquals(List.of("247", "720"), ids());
        assertNull(PreferenceUtil.getLocationWithLocationId("531"));
        // "0000" is expected to resolve to a Location with that id even though it is not in the
        // saved list.
        assertEquals("0000", PreferenceUtil.getLocationWithLocationId("0000").getId());
    }

    @Test
    public void oneOrMoreLocationsCountsPlacesAndAnEnabledCurrentLocation() {
        Location current = PreferenceUtil.getCurrentLocation();
        assertTrue(PreferenceUtil.hasOneOrMoreLocations());
        current.setCurrentLocationEnabledFlag(false);
        PreferenceUtil.setCurrentLocation(current);
        // With the current location disabled and no saved places, nothing counts.
        assertFalse(PreferenceUtil.hasOneOrMoreLocations());

        // a sorted list keeps the current location first, which alone does not count
        PreferenceUtil.addLocation(place("0000", "My Location"));
        assertFalse(PreferenceUtil.hasOneOrMoreLocations());
        PreferenceUtil.addLocation(place("531", "Brooklyn, NY"));
        assertTrue(PreferenceUtil.hasOneOrMoreLocations());
        // Toggling "0000" off still leaves 531, so the result stays true.
        PreferenceUtil.addRemoveLocation(place("0000", "My Location"));
        assertTrue(PreferenceUtil.hasOneOrMoreLocations());
    }
}
