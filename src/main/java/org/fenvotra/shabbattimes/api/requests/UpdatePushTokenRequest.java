/*
 * Builds a call that registers a device push token with the server together with the user's
 * language.
 */
package org.fenvotra.shabbattimes.api.requests;

import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.http.HttpRequest;
import org.fenvotra.shabbattimes.api.response.UpdateTokenResponse;

public class UpdatePushTokenRequest extends HttpRequest<UpdateTokenResponse, UpdatePushTokenService> {

    public UpdatePushTokenRequest(String deviceToken, String language, AppHttpCallback<UpdateTokenResponse> callback) {
        super(callback, UpdatePushTokenService.class);
        // The call is sent only when the caller runs execute() on this request, as the messaging
        // service does.
        response = service.request(deviceToken, language);
    }
}
