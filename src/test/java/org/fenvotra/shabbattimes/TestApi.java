/*
 * Shares one ApiServer across the whole test process. start() creates it on port 0 the first time,
 * so the system picks a free port; every call then sets api.base.url to that port and empties the
 * app's HTTP cache. storePlace saves a Location through PreferenceUtil, the same store the app
 * reads places from.
 */
package org.fenvotra.shabbattimes;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.RuntimeData;

import stubs.ApiServer;

/**
 * Starts the API replacement once, on a free port of 127.0.0.1, and points the app at it; and
 * stores places as the add-place screen does.
 */
public final class TestApi {
    private static ApiServer server;

    private TestApi() {
    }

    /**
     * Synchronized so that tests starting at the same time still create only one server.
     */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = new ApiServer(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.start();
        }
        // Set on every call, not only the first, because tests such as AppHttpCallbackTest
        // overwrite the property.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port());
        // RuntimeData is a process singleton: a test starts, like a fresh process, with no saved answers
        RuntimeData.getInstance().clearHttpCache();
    }

    /** Stores a place of stubs/places.tsv with its reminder on, 6 hours before candle lighting. */
    public static Location storePlace(String id, String name) {
        Location location = new Location();
        location.setId(id);
        location.setName(name);
        location.setNotifyEnabled(true);
        location.setBeforeNotifyHour(6);
        PreferenceUtil.addLocation(location);
        return location;
    }
}
