/*
 * Adds two headers to each request that passes through the chain: an Authorization signature
 * computed from the full request URL, and a User-Agent made of the platform's http.agent property
 * plus a fixed app identifier. The request is rebuilt from the chain's original, so the caller's
 * request object is left untouched.
 */
package org.fenvotra.shabbattimes.api.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.fenvotra.shabbattimes.api.AuthorizationHeader;

public class AuthHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String authHeader;
        try {
            authHeader = AuthorizationHeader.getSignatureAuthorizationHeader(chain.request().url().toString()).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            authHeader = null;
        }
        // A failed or blank signature sends no Authorization header at all, rather than an empty
        // one.
        if (authHeader != null && !authHeader.equals(""))
            builder.addHeader("Authorization", authHeader);
        // header() replaces any User-Agent already set, where addHeader() would add a second one.
        builder.header("User-Agent", System.getProperty("http.agent") + " org.fenvotra.shabbattimes/2.1.5(240517002)");

        return chain.proceed(builder.build());
    }
}
