/*
 * Checks how AlarmReceiver.getAddress names a fixed coordinate pair, using a shadow geocoder whose
 * static address list each test fills with at most one address. It also checks the half-up
 * rounding helpers that AlarmReceiver and CurrentLocationFragment each provide.
 */
package org.fenvotra.shabbattimes.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.fenvotra.shabbattimes.GeocoderWithAddresses;
import org.fenvotra.shabbattimes.Places;
import org.fenvotra.shabbattimes.ui.fragment.CurrentLocationFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * How a fix becomes a place name: "place, ST" in the US, "place, country" elsewhere, and rounded
 * coordinates without an address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderWithAddresses.class)
public class GetAddressTest {

    @Before
    public void setUp() {
        // The shadow's address list is static, so it outlives a test; clearing it here keeps an
        // address from an earlier test from reaching the next one.
        GeocoderWithAddresses.addresses.clear();
    }

    /**
     * The point is always 31.76834, 35.21371, so only the supplied address decides the name; a
     * null address leaves the list empty, which takes the coordinate fallback.
     */
    private static String name(android.location.Address address) {
        GeocoderWithAddresses.addresses.clear();
        if (address != null) GeocoderWithAddresses.addresses.add(address);
        return AlarmReceiver.getAddress(RuntimeEnvironment.getApplication(), 31.76834, 35.21371);
    }

    @Test
    public void usAddressesPutTheStateSecond() {
        assertEquals("Brooklyn, NY", name(Places.BROOKLYN));
        // The state code comes from the address line ("IL"), not from the admin area "Illinois",
        // as the next case shows by dropping it from the line.
        assertEquals("Springfield, IL", name(Places.address("1 Main St, Springfield, IL 62701, USA", null, "Springfield", "Illinois", "United States")));
        // no state code in the line: USA stands for it
        assertEquals("Springfield, USA", name(Places.address("Springfield", null, "Springfield", "Illinois", "United States")));
    }

    @Test
    public void otherAddressesPutTheCountrySecond() {
        assertEquals("Jerusalem, Israel", name(Places.JERUSALEM));
        // The sub-locality "1er" and the region do not appear; only locality and country name do.
        assertEquals("Paris, France", name(Places.address("1 Rue de Rivoli, 75001 Paris, France", "1er", "Paris", "Ile-de-France", "France")));
    }

    @Test
    public void withoutAnAddressTheCoordinatesAreRounded() {
        // Traced: 31.76834 to four places is 31.7683, because the next digit is 4; 35.21371 is
        // 35.2137, because the next digit is 1.
        assertEquals("31.7683, 35.2137", name(null));
    }

    @Test
    public void roundHalfUpToThePlaces() {
        // 40.712776 becomes 40.7128 and 31.76549 becomes 31.7655, since the fifth decimal is 7 and
        // 9; a delta of 0 demands exact double equality, and negative places must throw.
        assertEquals(40.7128, AlarmReceiver.round(40.712776, 4), 0);
        assertEquals(31.7655, CurrentLocationFragment.round(31.76549, 4), 0);
        assertThrows(IllegalArgumentException.class, () -> AlarmReceiver.round(1.5, -1));
        assertThrows(IllegalArgumentException.class, () -> CurrentLocationFragment.round(1.5, -1));
    }
}
