/*
 * Adapts Retrofit's two-way callback to a pair of abstract methods: onSuccess with the body and
 * onError with a message. Every outcome, including a successful response without a body, ends in
 * exactly one of them, dispatched through one shared main-looper handler.
 */
package org.fenvotra.shabbattimes.api.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Retrofit result into onSuccess with the body, or onError with a readable message, both
 * on the main thread, where the callers update their views.
 */
public abstract class AppHttpCallback<T> implements Callback<T> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The callers pass their context; the answer goes to the main looper, not to it.
     */
    public AppHttpCallback(Context context) {
    }

    public abstract void onSuccess(T response);

    public abstract void onError(String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // A successful status with a null body, as Retrofit gives for 204 and 205, is reported as
        // an error naming the path, for example "Empty response from /times".
        if (response.isSuccessful() && body != null) {
            onMainThread(() -> onSuccess(body));
        } else if (response.isSuccessful()) {
            onMainThread(() -> onError("Empty response from " + call.request().url().encodedPath()));
        } else {
            onMainThread(() -> onError("HTTP " + response.code() + " " + response.message()));
        }
    }

    /**
     * The exception's own message is passed on, so callers can look for "Unable to resolve host"
     * or "End of input" in it.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        String message = t.getMessage() != null ? t.getMessage() : t.toString();
        onMainThread(() -> onError(message));
    }

    private void onMainThread(Runnable runnable) {
        // On the main thread the callback runs at once, inside onResponse or onFailure. On any
        // other thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
