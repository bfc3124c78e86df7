/*
 * Builds the candle-lighting times call for a date and language, describing the location in one of
 * two ways depending on the location's current-location flag.
 */
package org.fenvotra.shabbattimes.api.requests;

import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.http.HttpRequest;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.api.response.GetTimesResponse;

public class GetTimesRequest extends HttpRequest<GetTimesResponse, GetTimesService> {

    public GetTimesRequest(String date, Location location, String language, AppHttpCallback<GetTimesResponse> callback) {
        // Callers that give no timeout get 30, passed through to the superclass.
        this(date, location, language, callback, 30);
    }

    public GetTimesRequest(String date, Location location, String language, AppHttpCallback<GetTimesResponse> callback, int timeout) {
        super(callback, GetTimesService.class, timeout);
        // A current-location entry has no server place id, so it is sent as coordinates, time zone
        // name and display name instead.
        if (location.isCurrentLocationEnabledFlag()) {
            // Asterisks are stripped from the name, so "*Home" is sent as "Home".
            response = service.request(location.Latlng, location.Tzname, null, location.getName().replace("*", ""), date, language);
        } else {
            // A saved place needs only its id; the other location parameters are null and Retrofit
            // leaves them out of the URL.
            response = service.request(null, null, location.getId(), null, date, language);
        }
    }

}
