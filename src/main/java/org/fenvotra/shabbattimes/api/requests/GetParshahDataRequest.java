/*
 * Builds a Retrofit call for parshah content from the Israel flag, date and language, reporting
 * results to the given callback.
 */
package org.fenvotra.shabbattimes.api.requests;

import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.http.HttpRequest;
import org.fenvotra.shabbattimes.api.response.GetParshahDataResponse;

public class GetParshahDataRequest extends HttpRequest<GetParshahDataResponse, GetParshahDataService> {

    public GetParshahDataRequest(boolean israel, String date, String language,
                                AppHttpCallback<GetParshahDataResponse> callback) {
        super(callback, GetParshahDataService.class);
        // This only prepares the call; `service` is usable here because the superclass constructor
        // has already run.
        response = service.request(israel, date, language);
    }
}
