/*
 * An OkHttp interceptor that rewrites a request only while the device is offline, leaving online
 * requests untouched so ordinary cache headers decide.
 */
package org.fenvotra.shabbattimes.api.http;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.fenvotra.shabbattimes.util.AppUtil;

/**
 * Offline, requests are answered from the HTTP cache, however old the saved response is. With
 * nothing saved, OkHttp answers 504, which reaches the callback's onError.
 */
public class CachingControlIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!AppUtil.isOnLine()) {
            // FORCE_CACHE means only-if-cached with no limit on staleness, so no network attempt
            // is made.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }
}
