/*
 * Base for API calls made through Retrofit. The constructor builds an OkHttp client with the
 * shared cache from RuntimeData, an application caching interceptor, a network auth interceptor
 * and a whole-call timeout, then creates the service proxy of type S. A subclass must assign
 * response before execute(), which queues it asynchronously and reports to the stored callback.
 */
package org.fenvotra.shabbattimes.api.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.util.RuntimeData;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class HttpRequest<T, S> {

    protected S service;
    /**
     * Left null here; execute() dereferences it, so a subclass must set it first.
     */
    protected Call<T> response;
    protected Retrofit retrofit;
    private final AppHttpCallback<T> callback;
    protected String auth = null;

    public HttpRequest(AppHttpCallback<T> callback, Class<S> serviceClass,  int timeout) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        clientBuilder.cache(RuntimeData.getInstance().getCache());
        clientBuilder.addInterceptor(new CachingControlIntercepter());
        // As a network interceptor it runs only for requests that reach the server, not for
        // answers served from the cache.
        clientBuilder.addNetworkInterceptor(new AuthHeaderInterceptor());
        // In seconds: 30 through the two-argument constructor.
        clientBuilder.callTimeout(timeout, TimeUnit.SECONDS);

        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build();

        this.callback = callback;
        this.service = retrofit.create(serviceClass);
    }

    /**
     * The API's address: the setting api.base.url, or the production server when it is unset.
     */
    public static String baseUrl() {
        return System.getProperty("api.base.url", "https://api.candle-times.example");
    }

    public HttpRequest(AppHttpCallback<T> callback, Class<S> serviceClass) {
        this(callback, serviceClass, 30);
    }

    public final void execute() {
        response.enqueue(callback);
    }
}
