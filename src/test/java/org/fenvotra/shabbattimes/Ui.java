/*
 * Waits by polling: waitFor and settle idle Robolectric's main looper, then check the condition or
 * the deadline, then sleep 20 ms so other threads such as the HTTP client can deliver answers that
 * post back to the looper. texts walks the visible view tree, and pullToRefresh and pending reach
 * private framework fields by reflection.
 */
package org.fenvotra.shabbattimes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: run the main looper while answers from the API replacement arrive, and read the
 * texts a view tree shows.
 */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so a condition that already-queued work
            // satisfies passes without any sleep; the deadline counts wall-clock time, not looper
            // time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            sleep(20);
        }
    }

    /** Runs the main looper for the given time, so pending requests and posts complete. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Unlike waitFor, this always runs for the whole time: settle(300) idles about 15 times.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** What a pull on the page does: the refresh layout's listener runs. */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) {
        try {
            // SwipeRefreshLayout keeps its listener in the private field mListener; if that lookup
            // fails, the reflective error is rethrown as an AssertionError.
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many posts of the given class's own code wait on the main looper. */
    public static int pending(Class<?> owner) {
        int count = 0;
        // Walks the main looper's MessageQueue as a linked list through its private mMessages and
        // next fields. A posted callback counts when its class name starts with the owner's name
        // plus "$", which is how anonymous and lambda classes nested in the owner are named; a
        // callback of class "AlarmReceiver$1" counts for AlarmReceiver.
        android.os.Message message = org.robolectric.util.ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = org.robolectric.util.ReflectionHelpers.getField(message, "next")) {
            if (message.getCallback() != null && message.getCallback().getClass().getName().startsWith(owner.getName() + "$")) count++;
        }
        return count;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children; empty texts are
        // left out, and texts are collected depth first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
