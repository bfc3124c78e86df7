/*
 * Builds a Retrofit call that looks up places matching a free-text query and reports the parsed
 * result to the callback.
 */
package org.fenvotra.shabbattimes.api.requests;

import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.http.HttpRequest;
import org.fenvotra.shabbattimes.api.response.GetPlacesResponse;

public class GetPlacesRequest extends HttpRequest<GetPlacesResponse, GetPlacesService> {

    public GetPlacesRequest(String query, AppHttpCallback<GetPlacesResponse> callback) {
        super(callback, GetPlacesService.class);
        // The call is only created here and is not sent yet.
        response = service.request(query);
    }
}
