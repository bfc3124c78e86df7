package org.fenvotra.shabbattimes.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.ui.activity.AboutActivity;
import org.fenvotra.shabbattimes.ui.activity.AddLocationActivity;
import org.fenvotra.shabbattimes.ui.activity.LocationActivity;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;

public class IntentUtil {
    /**
     * Request codes for startActivityForResult; they must stay distinct from any other codes the
     * same activity handles in onActivityResult.
     */
    public static final int BASE_REQUEST_MEDIA = 501;
    public static final int ADD_LOCATION_ACTIVITY_REQUEST_CODE = 502;

    public static void startMainActivity(Activity activity){
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
    public static void startLocationActivity(Activity activity){
        // The result reaches the caller's onActivityResult with
        // ADD_LOCATION_ACTIVITY_REQUEST_CODE, even though this opens LocationActivity.
        activity.startActivityForResult(new Intent(activity, LocationActivity.class), ADD_LOCATION_ACTIVITY_REQUEST_CODE);
    }
    public static void startAddLocationActivity(Activity activity){
        activity.startActivity(new Intent(activity, AddLocationActivity.class));
    }
    public static void startAboutActivity(Activity activity){
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    /**
     * open url in Chrome Custom Tabs or Default Browser (If Chrome Custom Tabs is not supported).
     * @param context
     * @param url
     */
    public static void openInModalBrowserWithContext(Context context, String url) {
        // Create and build our Custom Tabs intent
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        CustomTabsIntent customTabsIntent = builder.build();

        try {
            // Try to launch the Url in a Custom Tab
            customTabsIntent.launchUrl(context, Uri.parse(LocaleUtil.localizeLink(url)));
        } catch (android.content.ActivityNotFoundException e) {
            // When the device doesn't support Chrome Custom Tabs, launch the default browser
            e.printStackTrace();
            // The fallback also goes through localizeLink, so both paths open the same localized
            // address.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LocaleUtil.localizeLink(url)));
            try {
                context.startActivity(webIntent);
            } catch (android.content.ActivityNotFoundException activityNotFoundException) {
                // When the device doesn't support a default web browser, show a Toast to the user with the error message.
                ToastUtil.showToast(activityNotFoundException.getMessage());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * choose between take photo fron camera or select from content
     *
     * @param outputFileUri where to save taken photo
     */

    public static Intent getChooseImageIntent(Context context, Uri outputFileUri) {
        // Builds a chooser whose main intent picks any image content. One explicit camera intent
        // per installed camera app is added as an extra choice. With no camera app, the chooser
        // offers only content sources.
        List<Intent> allIntents = new ArrayList<>();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List listCam = context.getPackageManager().queryIntentActivities(
                cameraIntent, 0);

        for (Object allCameraIntent : listCam) {
            ResolveInfo res = (ResolveInfo) allCameraIntent;
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(cameraIntent);
            // Targeting each camera activity explicitly makes it its own chooser entry.
            // EXTRA_OUTPUT makes it write the full-size photo to outputFileUri.
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            allIntents.add(intent);
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent = Intent.createChooser(galleryIntent,
                context.getString(R.string.select_source));

        galleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents
                .toArray(new Parcelable[allIntents.size()]));

        return galleryIntent;
    }
}
