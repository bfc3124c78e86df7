package org.fenvotra.shabbattimes.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

public class PermissionsUtil {
    public static final String FINE_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static String COARSE_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String BACKGROUND_PERMISSION = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    public static final String ALARM_PERMISSION = Manifest.permission.SCHEDULE_EXACT_ALARM;
    public static final String NOTIFICATION_PERMISSION = Manifest.permission.POST_NOTIFICATIONS;


    /**
     * Two permissions are not checked as runtime grants. Exact alarms use canScheduleExactAlarms
     * and count as granted below SDK 31. Notifications use areNotificationsEnabled, which is also
     * false when the user turns them off in settings.
     */
    public static boolean hasPermission(Context context, final String permission) {
        if (Objects.equals(permission, ALARM_PERMISSION)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            return !atLeastS() || alarmManager != null && alarmManager.canScheduleExactAlarms();
        }

        if (Objects.equals(permission, NOTIFICATION_PERMISSION)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean atLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * From Android 12 (S) on, where the user can deny exact alarms.
     */
    public static boolean atLeastS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isBelowAndroid11() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * show rationale to the user why permission is needed
     *
     * @param context
     * @param title
     * @param message
     * @param positive        positive button text
     * @param negative        negative button text
     * @param positiveHandler click positive handler
     * @param negativeHandler click negative handler
     *
     */
    public static void showRationale(Context context, String title, String message,
                                     String positive, String negative,
                                     DialogInterface.OnClickListener positiveHandler, DialogInterface.OnClickListener negativeHandler) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveHandler)
                .setNegativeButton(negative, negativeHandler)
                .show();

    }

    /**
     * navigate user to the settings' menu
     *
     * @param activity
     * @param dialog
     */
    public static void navigateToSettings(Activity activity, DialogInterface dialog) {
        Intent intent = new Intent();
        intent.setAction(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's details screen in system settings, then dismisses the dialog that led
        // here.
        Uri uri = Uri.fromParts("package",
                activity.getPackageName(), null);
        intent.setData(uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * From Android 11 on, the button uses the system's label for the background-location option,
     * matching the wording on the settings screen. Older versions use the given string resource.
     */
    public static String getBackgroundPositiveButton(Context context, int backgroundRational) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getPackageManager().getBackgroundPermissionOptionLabel().toString();
        } else {
            return context.getString(backgroundRational);
        }
    }

    /**
     * Below Android 11, background location can be requested together with fine location. From 11
     * on, the platform needs a separate request for it, so only fine location is asked for.
     */
    public static String[] buildInitialPermissionRequest() {
        String[] permission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permission = new String[]{FINE_PERMISSION, BACKGROUND_PERMISSION};
        } else {
            permission = new String[]{FINE_PERMISSION};
        }
        return permission;
    }

    /**
     * Always returns true; the context is not consulted.
     */
    public static boolean shouldRequestLocationPermission(Context context){
        return true;
    }
}
