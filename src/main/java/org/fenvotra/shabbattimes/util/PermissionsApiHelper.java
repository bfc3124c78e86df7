/*
 * Thin static wrappers in a package-private class that cannot be instantiated. One builds a
 * NotificationChannel, which exists only from API 26, and the other looks up a system service by
 * class through a MainActivity.
 */
package org.fenvotra.shabbattimes.util;

import android.app.NotificationChannel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.fenvotra.shabbattimes.ui.activity.MainActivity;

final class PermissionsApiHelper {
    private PermissionsApiHelper() {
    }

    @NonNull
    public static NotificationChannel newNotificationChannel(@NonNull String notificationChannelId, CharSequence name, int importance) {
        return new NotificationChannel(notificationChannelId, name,
                importance);
    }

    @Nullable
    public static Object getSystemService(@NonNull MainActivity context, @NonNull Class serviceClass) {
        // Typed lookup: the class object selects the service, which is returned as a plain Object
        // for the caller to cast.
        return context.getSystemService(serviceClass);
    }
}
