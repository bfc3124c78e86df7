/*
 * Checks that GetTimesRequest reports both an HTTP error status and a connection failure through
 * AppHttpCallback.onError. error() points the app at a base URL, fires a request for one place id
 * and runs the looper until one of the callbacks has stored a value; it returns "success" if
 * onSuccess ran instead.
 */
package org.fenvotra.shabbattimes.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.api.requests.GetTimesRequest;
import org.fenvotra.shabbattimes.api.response.GetTimesResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHttpCallbackTest {

    private static String error(String baseUrl, String placeId) {
        // The base URL is changed before the request is built, and the test relies on the request
        // using it.
        System.setProperty("api.base.url", baseUrl);
        Location location = new Location();
        location.setId(placeId);
        AtomicReference<String> error = new AtomicReference<>();
        new GetTimesRequest("12/13/2026", location, "en", new AppHttpCallback<GetTimesResponse>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(GetTimesResponse response) {
                error.set("success");
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        }).execute();
        Ui.waitFor(() -> error.get() != null);
        return error.get();
    }

    @Test
    public void httpErrorsAndFailuresReachOnError() {
        TestApi.start();
        assertEquals("HTTP 400 Bad Request", error(System.getProperty("api.base.url"), "999"));
        String refused = error("http://127.0.0.1:1", "531");
        assertTrue(refused, refused.contains("Failed to connect"));
    }
}
