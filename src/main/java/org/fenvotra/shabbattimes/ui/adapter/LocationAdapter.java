/*
 * Drives the list of places: row 0 is the device's own location and every later row is a saved
 * place. Each row shows a name, optional details, an alarm switch, a reminder lead time and a
 * footer that opens on tap. The host activity must implement InterfaceLocationAdapter, and the
 * remove and my-location actions also cast it to LocationActivity. Flipping a switch cancels the
 * place's alarm, bumps its notify id and saves it through PreferenceUtil. When the switch is
 * turned on with notification permission held, the place goes back through the callback to be
 * scheduled. isInSortingMode and currentPositionExpanded are shared with the caller and change how
 * every row is drawn.
 */
package org.fenvotra.shabbattimes.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.databinding.AdapterLocationBinding;
import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.ui.activity.LocationActivity;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.fenvotra.shabbattimes.ui.dialog.ReminderDialogFragment;
import org.fenvotra.shabbattimes.util.AppUtil;
import org.fenvotra.shabbattimes.util.CommonsCore;
import org.fenvotra.shabbattimes.util.PermissionsUtil;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationAdapter extends BaseAdapter {
    private static final Logger mLogger = LoggerFactory.getLogger(LocationAdapter.class);
    public static String TAG = LocationAdapter.class.getSimpleName();
    List<Location> locationList = new ArrayList<>();
    List<Location> filteredFeeds = new ArrayList<>();
    FragmentActivity fragmentActivity;
    /**
     * While true, header taps no longer open footers, and rows after 0 show a sort handle in place
     * of the alarm icon.
     */
    public boolean isInSortingMode;
    /**
     * The index of the one row whose footer is open, or -1 when none is open.
     */
    public int currentPositionExpanded = -1;
    InterfaceLocationAdapter locationAdapterCallback;
    static int startHour;
    static int startMinute;

    public LocationAdapter(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        // Throws ClassCastException unless the activity implements InterfaceLocationAdapter.
        locationAdapterCallback = (InterfaceLocationAdapter) fragmentActivity;
    }


    /**
     * Unlike insert and remove, this redraws the list; those two change only filteredFeeds and
     * leave notifying to the caller.
     */
    public void setLocations(List<Location> locationList) {
        this.locationList = locationList;
        filteredFeeds.clear();
        filteredFeeds.addAll(locationList);
        notifyDataSetChanged();
    }

    /**
     * position must be from 0 to getCount() inclusive, or add throws IndexOutOfBoundsException.
     */
    public void insert(Location location, int position) {
        filteredFeeds.add(position, location);
    }

    public void remove(Location location) {
        // Removes the first element equal to the given place, if any.
        filteredFeeds.remove(location);
    }

    @Override
    public int getCount() {
        return filteredFeeds.size();
    }

    @Override
    public Location getItem(int position) {
        return filteredFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores all of filteredFeeds in its current on-screen order, row 0 included.
     */
    public void saveSort() {
        PreferenceUtil.setLocations(filteredFeeds);
    }

    /**
     * Reads colorAccent from the context's theme; when the attribute does not resolve, getColor
     * returns the default 0, which is fully transparent. recycle hands the TypedArray back, so it
     * must not be read afterwards.
     */
    private int fetchAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();

        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        Context context;

        if (convertView == null) {
            LayoutInflater localInflater = LayoutInflater.from(parent.getContext());
            convertView = localInflater.inflate(R.layout.adapter_location, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Location location = getItem(position);
        // The name is compared as plain text after HTML parsing, and a match shows the localised
        // my-location label instead.
        if (Html.fromHtml(location.getName()).toString().equals("Default Location")) {
            viewHolder.binding.tvname.setText(fragmentActivity.getString(R.string.my_location));
        } else {
            viewHolder.binding.tvname.setText(Html.fromHtml(location.getName()));
        }

        if (location.PlaceDetails != null) {
            viewHolder.binding.tvdetail.setVisibility(View.VISIBLE);
            // Shows the text after the first " | " and keeps any later separators, so "A | B | C"
            // shows "B | C"; details must contain at least one separator.
            viewHolder.binding.tvdetail.setText(Html.fromHtml(location.PlaceDetails.split(" \\| ", 2)[1]));
        } else {
            viewHolder.binding.tvdetail.setVisibility(View.GONE);
        }

        // Each state here is set in both branches because the row view is recycled from another
        // position. The listener bound for the view's last place is dropped first, so setChecked
        // does not run it for that place.
        viewHolder.binding.onOff.setOnCheckedChangeListener(null);
        if (location.isNotifyEnabled()) {
            viewHolder.binding.onOff.setChecked(true);
            viewHolder.binding.ivalarm.setBackgroundResource(R.drawable.alarm_green);
        } else {
            viewHolder.binding.onOff.setChecked(false);
            viewHolder.binding.ivalarm.setBackgroundResource(R.drawable.alarm_black);
        }

        // Row 0 hides the remove button, and every other row hides the my-location block; each
        // shows the other again on a view recycled from the other kind of row.
        if (position != 0) {
            viewHolder.binding.myLocation.setVisibility(View.GONE);
            viewHolder.binding.removeLocation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.binding.removeLocation.setVisibility(View.GONE);
            viewHolder.binding.myLocation.setVisibility(View.VISIBLE);
        }

        // Only the row at currentPositionExpanded shows its footer, so opening one row closes any
        // other on the next redraw.
        viewHolder.binding.llfooter.setVisibility((currentPositionExpanded == position) ? View.VISIBLE : View.GONE);
        context = parent.getContext();

        if (!isInSortingMode) {
            viewHolder.binding.ivalarm.setVisibility(View.VISIBLE);
            // Tapping the open row closes it (-1), and tapping any other row moves the footer
            // there; the bounds change of the whole list is animated across the redraw.
            viewHolder.binding.llheader.setOnClickListener(v -> {
                if (currentPositionExpanded == position) {
                    currentPositionExpanded = -1;
                } else {
                    currentPositionExpanded = position;
                }
                TransitionManager.beginDelayedTransition(parent, new ChangeBounds());
                notifyDataSetChanged();
            });
        } else {
            // Rows after 0 swap the alarm icon for the sorting image; row 0 loses its header
            // listener and hides the icon.
            viewHolder.binding.llheader.setClickable(false);
            if (position > 0) {
                viewHolder.binding.ivalarm.setBackgroundResource(R.drawable.sorting_img);
            } else {
                viewHolder.binding.llheader.setOnClickListener(null);
                viewHolder.binding.ivalarm.setVisibility(View.GONE);
            }
        }

        final Resources resources = fragmentActivity.getResources();

        viewHolder.binding.tvExactNotAllowed.setOnClickListener(view -> new AlertDialog.Builder(fragmentActivity)
                .setMessage(R.string.alarm_rationale)
                .setNeutralButton(R.string.button_not_now, (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(R.string.show_settings_button, (dialogInterface, i) -> showAlarmSettingsPage(dialogInterface, fragmentActivity))
                .show()
        );

        // The warning shows only for a place whose alarm is on while exact alarms are not allowed,
        // and the block grows from 80 dp to 120 dp to fit it.
        boolean canScheduleExactAlarms = PermissionsUtil.hasPermission(CommonsCore.context, Manifest.permission.SCHEDULE_EXACT_ALARM);
        boolean exactNotAllowed = location.isNotifyEnabled() && !canScheduleExactAlarms;
        viewHolder.binding.tvExactNotAllowed.setVisibility(exactNotAllowed ? View.VISIBLE : View.GONE);
        resizeContainerHeight(viewHolder.binding.notify, exactNotAllowed ? 120 : 80, resources.getDisplayMetrics());

        // The order matters: the old alarm is cancelled and the place is saved as disabled with a
        // new notify id, and only then is it turned back on. If notification permission is
        // missing, the permission request starts and the place stays saved as off, so the redraw
        // shows the switch off. With permission, enabled is set after the save above, and
        // lastScheduledNotificationTime is reset to 0 before the callback gets the lead time.
        viewHolder.binding.onOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Objects.requireNonNull(Analytics.from(fragmentActivity))
                    .sendEvent("Action", isChecked ? "Alarm_on" : "Alarm_Off", location.getName() + "~" + location.getId(), new HashMap<>() {{
                        // The lead time in minutes (6 h 0 m gives "360"), the row position and
                        // the row count excluding row 0.
                        put(Analytics.REMINDERMIN, "" + (location.getBeforeNotifyHour() * 60 + location.getBeforeNotifyMinute()));
                        put(Analytics.LOCATIONPOSITION, "" + position);
                        put(Analytics.TOTAL_LOCATIONS, "" + (getCount() - 1));

                    }});
            mLogger.debug(location.debugInfo(fragmentActivity, (isChecked ? "Alarm_on" : "Alarm_Off").concat(" switched, cancelling")));
            new AlarmReceiver().cancelAlarm(fragmentActivity, location.getNotifyId(), location);
            mLogger.debug(location.debugInfo(fragmentActivity, "done cancelling,"));

            viewHolder.binding.ivalarm.setBackgroundResource(R.drawable.alarm_black);
            location.setNotifyEnabled(false);
            location.incrementNotifyId();
            // Row 0 is stored as the current location and every other row as a saved place.
            if (position == 0) {
                PreferenceUtil.setCurrentLocation(location);
            } else {
                PreferenceUtil.setLocation(location);
            }
            if (isChecked) {
                viewHolder.binding.ivalarm.setBackgroundResource(R.drawable.alarm_green);
                if (!PermissionsUtil.hasPermission(fragmentActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                    MainActivity.ensureNotificationPermission(fragmentActivity, true);
                } else {
                    location.setNotifyEnabled(true);
                    location.lastScheduledNotificationTime = 0;
                    locationAdapterCallback.location(location, location.getBeforeNotifyHour(),
                            location.getBeforeNotifyMinute());
                }
            }
            notifyDataSetChanged();
        });


        // my location
        if (position == 0) {
            // A state list with one empty state set matches every state, so the pin gets a single
            // tint: the accent colour when my-location is on, grey when it is off.
            viewHolder.binding.ivplace.setVisibility(View.VISIBLE);
            viewHolder.binding.ivplace.setBackgroundResource(android.R.drawable.ic_menu_mylocation);

            boolean currentEnabled = location.isCurrentLocationEnabledFlag();

            viewHolder.binding.ivplace.setBackgroundTintList(new ColorStateList(
                    new int[][]{new int[]{}},
                    new int[]{
                            currentEnabled ? fetchAccentColor(parent.getContext()) : Color.GRAY
                    }
            ));

            viewHolder.binding.reminderOffset.setTextColor(
                ContextCompat.getColor(fragmentActivity, currentEnabled ? R.color.colorPrimary : R.color.grey));
            viewHolder.binding.onOff.setEnabled(currentEnabled);
            viewHolder.binding.reminderOffset.setEnabled(currentEnabled);

            // When my-location is off, the alarm block fades to 30% and the name to 50%, alongside
            // the disabled controls above.
            viewHolder.binding.notify.setAlpha(currentEnabled ? 1f : 0.3f);
            viewHolder.binding.tvname.setAlpha(currentEnabled ? 1f : 0.5f);
            viewHolder.binding.myLocationOnOff.setOnCheckedChangeListener(null);
            viewHolder.binding.myLocationOnOff.setChecked(currentEnabled);
            // Turning my-location off records whether alerts were on and then turns them off;
            // turning it back on restores that value, so on, off, on leaves alerts on. The
            // analytics label and value state the new state (on is 1, off is 0), read before the
            // flag flips.
            viewHolder.binding.myLocationOnOff.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                Objects.requireNonNull(Analytics.from(fragmentActivity))
                        .sendEvent("Action", "My Location Toggle", location.isCurrentLocationEnabledFlag() ? "off"
                                : "on", location.isCurrentLocationEnabledFlag() ? 0 : 1, new HashMap<>() {{
                            put(Analytics.TOTAL_LOCATIONS, "" + (getCount() - 1));
                        }});

                if (location.isCurrentLocationEnabledFlag()) {
                    location.setCurrentLocationEnabledFlag(false);
                    location.setWasNotifyEnabled(location.isNotifyEnabled());
                    location.setNotifyEnabled(false);
                } else {
                    location.setCurrentLocationEnabledFlag(true);
                    location.setNotifyEnabled(location.isWasNotifyEnabled());
                }
                PreferenceUtil.setCurrentLocation(location);
                // Marks the saved places as changed and lets the activity recheck its back button
                // before the row is redrawn.
                PreferenceUtil.isLocationChanged().set(true);
                ((LocationActivity) fragmentActivity).checkDisableBackButton();
                notifyDataSetChanged();
            });

            viewHolder.binding.tvbgLocationDesc.setVisibility(View.VISIBLE);
            viewHolder.binding.tvbgLocationDesc.setOnClickListener(view -> new AlertDialog.Builder(fragmentActivity)
                    .setMessage(R.string.permission_background_location_required)
                    .setNeutralButton(R.string.button_not_now, (dialogInterface, i) -> dialogInterface.dismiss())
                    .setPositiveButton(R.string.show_settings_button, (dialogInterface, i) -> showSettingsPage(dialogInterface, fragmentActivity))
                    .show()
            );

            boolean backgroundGrantedOrNotNeeded;
            // Before Android 10 (Q), background location is not a separate permission, so the hint
            // is hidden and the block is 90 dp instead of 130 dp.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || PermissionsUtil.hasPermission(CommonsCore.context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                backgroundGrantedOrNotNeeded = true;
            } else {
                backgroundGrantedOrNotNeeded = false;
            }

            viewHolder.binding.tvbgLocationDesc.setVisibility(backgroundGrantedOrNotNeeded ? View.GONE : View.VISIBLE);

            resizeContainerHeight(viewHolder.binding.myLocation, backgroundGrantedOrNotNeeded ? 90 : 130, resources.getDisplayMetrics());
        } else {
            // Only row 0 shows the place pin.
            viewHolder.binding.ivplace.setVisibility(View.GONE);
        }

        // A lead time of 0 h 0 m counts as unset and becomes 6 h 0 m, which is saved straight
        // away, so later binds and the switch listener see 6 h.
        if (location.getBeforeNotifyHour() == 0 && location.getBeforeNotifyMinute() == 0) {
            location.setBeforeNotifyHour(6);
            location.setBeforeNotifyMinute(0);
            PreferenceUtil.setLocation(location);
        }

        String reminderOffset = "";

        // Builds the lead time text from string resources, filling each count and an "s" suffix
        // for counts above 1. For example, 1 h 30 m fills the hour text with "1" and "", adds the
        // "and" text, then fills the minute text with "30" and "s"; 6 h 0 m gives only the hour
        // part, with "s".
        if (location.getBeforeNotifyHour() > 0) {
            reminderOffset += AppUtil.withParams(context.getString(R.string.hour_reminder), Map.ofEntries(
                    Map.entry("numofhours", "" + location.getBeforeNotifyHour()),
                    Map.entry("stopluralize", location.getBeforeNotifyHour()>1?"s":"")
            ));
        }

        if (location.getBeforeNotifyHour() > 0 && location.getBeforeNotifyMinute() > 0) {
            reminderOffset += " " + context.getString(R.string.and) + " ";
        }

        if (location.getBeforeNotifyMinute() > 0) {
            reminderOffset += AppUtil.withParams(context.getString(R.string.minute_reminder), Map.ofEntries(
                    Map.entry("numofminutes", "" + location.getBeforeNotifyMinute()),
                    Map.entry("stopluralize", location.getBeforeNotifyMinute()>1?"s":"")
            ));
        }

        viewHolder.binding.reminderOffset.setText(reminderOffset);

        // The dialog gets this place object and its row position.
        viewHolder.binding.reminderOffset.setOnClickListener(v -> {
            ReminderDialogFragment reminderDialogFragment = new ReminderDialogFragment();
            reminderDialogFragment.location = location;
            reminderDialogFragment.position = position;
            reminderDialogFragment.show(fragmentActivity.getSupportFragmentManager(), ReminderDialogFragment.class.getSimpleName());
        });

        // Cancels the place's alarm, records it for removal, flags the change and rebuilds every
        // row from storage.
        viewHolder.binding.tvremove.setOnClickListener(v -> {
            new AlarmReceiver().cancelAlarm(fragmentActivity, location.getNotifyId(), location);
            PreferenceUtil.addRemoveLocation(location);
            PreferenceUtil.isLocationChanged().set(true);
            reloadListFromPreferences();
        });

        return convertView;
    }

    /**
     * Sets a fixed height in dp, converted with the screen density and cut to an int; at density
     * 2.0, 80 dp becomes 160 px. The view must already have layout params.
     */
    private static void resizeContainerHeight(ViewGroup viewGroup, int newDpHeight, DisplayMetrics metrics) {
        // Convert the desired height from DP to pixels
        newDpHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newDpHeight, metrics );

        // Get the layout parameters of the container
        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();

        // Set the new height and apply the updated layout parameters
        params.height = newDpHeight;
        viewGroup.setLayoutParams(params);
    }

    /**
     * Opens this app's system details page; context must be an Activity because of the cast.
     */
    private static void showSettingsPage(DialogInterface dialogInterface, Context context) {
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ((Activity) context).startActivityForResult(intent, 0);
        dialogInterface.dismiss();
    }

    /**
     * When PermissionsUtil.atLeastS() is false, nothing happens and the dialog stays open.
     */
    private static void showAlarmSettingsPage(DialogInterface dialogInterface, Context context) {
        if (PermissionsUtil.atLeastS()) {
            // On Android 12 (S) and later, opens the system screen where the user can allow exact
            // alarms.
            final Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) context).startActivityForResult(intent, 0);
            dialogInterface.dismiss();
        }
    }
    /**
     * Rebuilds the list from storage and puts the current location at row 0 whenever the stored
     * list is empty or its first id is not "0000". It then closes any open footer and rechecks the
     * activity's back button.
     */
    private void reloadListFromPreferences() {
        List<Location> locations = PreferenceUtil.getLocations();
        if (locations.size() == 0 || !locations.get(0).getId().equals("0000") ) {
            locations.add(0, PreferenceUtil.getCurrentLocation());
        }
        setLocations(locations);
        currentPositionExpanded = -1;
        ((LocationActivity) fragmentActivity).checkDisableBackButton();
        notifyDataSetChanged();
    }
    static class ViewHolder {
        AdapterLocationBinding binding;

        ViewHolder(@NonNull View view) {
            binding = AdapterLocationBinding.bind(view);
        }
    }

    /**
     * Implemented by the host activity; called when a place's alarm is switched on with
     * notification permission held, passing the lead time in hours and minutes.
     */
    public interface InterfaceLocationAdapter {
        void location(Location location, int beforeNotifyHour, int beforeNotifyMinute);
    }
}
