/*
 * Screen for managing saved locations. On each resume it reloads the stored list, puts the current
 * location in row 0 and hands the list to the drag-sort adapter. The drop and remove listeners
 * reorder or delete rows and set a preference flag that onBackPressed later turns into RESULT_OK.
 * Back navigation is blocked while no location is saved, and the back button's alpha shows that
 * state. Reminder changes arrive from the dialog or the adapter and end in getTimeData, which
 * saves the location and schedules alarms only when the device is online.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.mobeta.android.dslv.DragSortListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.databinding.ActivityLocationBinding;
import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.ui.adapter.LocationAdapter;
import org.fenvotra.shabbattimes.ui.dialog.ReminderDialogFragment;
import org.fenvotra.shabbattimes.util.AppUtil;
import org.fenvotra.shabbattimes.util.IntentUtil;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.ToastUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that lists the saved locations and lets the user add, sort and remove them.
 */

public class LocationActivity extends BaseActivity implements LocationAdapter.InterfaceLocationAdapter,
        ReminderDialogFragment.ReminderDialogListener
{
    private static final Logger mLogger = LoggerFactory.getLogger(LocationActivity.class);
    List<Location> locationList = new ArrayList<>();
    InputMethodManager inputMethodManager;
    long alarmDateTime;
    boolean isFilterApply = false;
    long delay = 500;
    long last_text_edit = 0;
    Handler handler = new Handler();
    /**
     * Filled once in onCreate. getTimeData formats a fresh date instead, so alarm scheduling does
     * not rely on this value.
     */
    String currentDate = "";

    /**
     * MM/dd/yyyy is the format of the date string passed to
     * AlarmReceiver.scheduleAlarmsForLocation.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    private ActivityLocationBinding binding;

    private LocationAdapter locationAdapter;

    //region Drop Listener
    private final DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(final int fFrom, int fTo) {
            // Row 0 always holds the current location that getData inserts, so a drop on row 0 is
            // moved to row 1. For example, dragging row 3 to the top places it at row 1.
            if (fTo == 0) fTo = 1; // Don't allow to move an item to the top position given that it is the current location.

            // After the clamp, dragging row 1 to row 0 gives 1 == 1, so nothing changes and no
            // event is sent.
            if (fFrom != fTo) {
                final Location current_location = locationAdapter.getItem(fFrom);
                final int final_fTo = fTo;
                Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Sort", current_location.getName() + "~" + current_location.getId(),
                        new HashMap<Integer, String>() {{
                            put(Analytics.FROMPOSITION, fFrom + "");
                            put(Analytics.TOPOSITION, final_fTo + "");
                            // The count leaves out the current-location row, so a list of 4 rows
                            // reports "3".
                            put(Analytics.TOTAL_LOCATIONS, locationAdapter.getCount() - 1 + "");
                        }});
                // The item is removed before it is inserted, so fTo indexes the shortened list.
                // Moving row 1 to row 3 leaves the item at row 3 of the final list.
                locationAdapter.remove(current_location);
                locationAdapter.insert(current_location, fTo);
                locationAdapter.notifyDataSetChanged();
                // onBackPressed reads this flag to decide whether to return RESULT_OK.
                PreferenceUtil.isLocationChanged().set(true);
            }
        }
    };
    //endregion

    //region Remove Listener
    private final DragSortListView.RemoveListener mRemoveListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(final int which) {
            Location current_location = locationAdapter.getItem(which);
            // The analytics total is computed before the removal, so it still counts the row being
            // deleted (minus the current-location row).
            Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Delete", current_location.getName() + "~" + current_location.getId(), new HashMap<Integer, String>() {{
                put(Analytics.LOCATIONPOSITION, which + "");
                put(Analytics.TOTAL_LOCATIONS, locationAdapter.getCount() - 1 + "");
            }});
            locationAdapter.remove(current_location);
            locationAdapter.notifyDataSetChanged();
            PreferenceUtil.isLocationChanged().set(true);
            // Deleting the last saved location has to dim the back button at once, because back is
            // then refused.
            checkDisableBackButton();
        }
    };
    //endregion

    //region back button state
    public void checkDisableBackButton()
    {
        // Full alpha means back is allowed, and half alpha means it is refused. onBackPressed
        // applies the same test.
        binding.toolbarLocation.backButton.setAlpha(PreferenceUtil.hasOneOrMoreLocations() ? 1.0f : 0.5f);
    }
    //endregion

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityLocationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        //set currentDate in string format
        currentDate = dateFormat.format(new Date());
        // The adapter stays empty until onResume calls getData.
        locationAdapter = new LocationAdapter(this);
        binding.lvlist.setAdapter(locationAdapter);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // These listeners receive drag-sort reorders and swipe removals from the list view.
        binding.lvlist.setDropListener(this.mDropListener);
        binding.lvlist.setRemoveListener(this.mRemoveListener);
        binding.toolbarLocation.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) { onBackButton(); }
        });

        binding.addLocationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) { onAddPlace(); }
        });
        binding.sortButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {toggleSort(); }
        });
    }

    public void onAddPlace() {
        Objects.requireNonNull(Analytics.from(this)).sendEvent("Action", "Click", "Add Locations", new HashMap<Integer, String>() {{
            // The minus 1 drops the current-location row from the total, as in the sort and delete
            // events.
            put(Analytics.TOTAL_LOCATIONS, locationAdapter.getCount() - 1 + "");
        }});
        IntentUtil.startAddLocationActivity(this);
    }

    /**
     * Leaving sort mode persists the adapter's order through saveSort, while entering it only logs
     * an event. Setting the expanded position to -1 collapses any open row, so sorting starts with
     * every row collapsed.
     */
    public void toggleSort() {
        locationAdapter.isInSortingMode = !locationAdapter.isInSortingMode;
        locationAdapter.currentPositionExpanded = -1;
        locationAdapter.notifyDataSetChanged();
        Button sortBtn = findViewById(R.id.sort_button);
        sortBtn.setText(getString(locationAdapter.isInSortingMode ? R.string.done : R.string.sort));
        if (!locationAdapter.isInSortingMode) {
            locationAdapter.saveSort();
        }
        else {
            Objects.requireNonNull(Analytics.from(this)).sendEvent("Action", "Click", "Sort", new HashMap<Integer, String>() {{
                put(Analytics.TOTAL_LOCATIONS, locationAdapter.getCount() - 1 + "");
            }});
        }
    }

    /**
     * The stored list may already begin with the entry whose id is "0000". That entry is dropped
     * and replaced by PreferenceUtil.getCurrentLocation(), so index 0 always holds the current
     * location exactly once. This holds on an empty list too, which ends up with just the current
     * location.
     */
    private void getData() {
        binding.noLocationFound.setVisibility(View.GONE);
        binding.lvlist.setVisibility(View.VISIBLE);
        List<Location> locations = PreferenceUtil.getLocations();
        if(locations.size() > 0 && locations.get(0).getId().equals("0000")){
            locations.remove(0);
        }
        locations.add(0, PreferenceUtil.getCurrentLocation());
        locationAdapter.setLocations(locations);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDisableBackButton();
        Analytics.from(this).setScreenName("Locations Screen");
        // Reloading on every resume makes locations saved by the add-location screen appear when
        // the user returns here.
        reDraw();
    }

    private void reDraw() {
        binding.toolbarLocation.title.setText(getResources().getString(R.string.location_management));
        getData();
    }

    public void onBackButton() {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // While no location is saved, the user must stay on this screen. A toast explains why, and
        // the activity does not finish.
        if (!PreferenceUtil.hasOneOrMoreLocations()) {
            ToastUtil.showToast(getString(R.string.please_add_a_location));
            return;
        }

        if (PreferenceUtil.isLocationChanged().get()) {
            // The caller gets RESULT_OK only when a sort, delete or other change set the flag.
            // Otherwise it gets the default result.
            setResult(RESULT_OK); // the locations were changed
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void location(final Location location, final int beforeNotifyHour, final int beforeNotifyMinute) {
        checkDisableBackButton();
        getTimeData(location, beforeNotifyHour, beforeNotifyMinute);
    }

    /**
     * Nothing is saved while offline: the reminder offset is applied and stored only inside the
     * online branch. Any exception is caught and logged, so a failed save or scheduling attempt
     * does not end the activity.
     */
    private void getTimeData(Location location, int beforeNotifyHour, int beforeNotifyMinute) {
        try {
            if (AppUtil.isOnLine()) {

                location.setBeforeNotifyHour(beforeNotifyHour);

                location.setBeforeNotifyMinute(beforeNotifyMinute);

                // OK to reset lastScheduledNotificationTime because we'll be downloading fresh times.
                location.lastScheduledNotificationTime = 0;

                // A location marked as current, or one with id "0000", is stored through the
                // current-location setter. Every other location goes through setLocation.
                if (location.isCurrentLocationEnabledFlag() || location.getId().equals("0000")) {
                    PreferenceUtil.setCurrentLocation(location);
                }
                else {
                    PreferenceUtil.setLocation(location);
                }

                mLogger.debug(location.debugInfo(this,"Internet available, calling AlarmReceiver.scheduleAlarmsForLocation to download fresh times and schedule notifications due to user change."));

                // Today's date at call time, also when the screen was opened the day before.
                AlarmReceiver.scheduleAlarmsForLocation(this, dateFormat.format(new Date()), location);
            }else {
                ToastUtil.showToast(getResources().getString(R.string.no_internet_connection));
                mLogger.debug(location.debugInfo(this,"No internet while attempting to download fresh times and schedule notifications due to user change."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.debug(location.debugInfo(this,"An error occurred while attempting to download fresh times and schedule notifications due to user change: " + e.getLocalizedMessage() + "."));
        }
    }

    @Override
    public void onDialogPositiveClick(final ReminderDialogFragment dialog) {
        final int hours = dialog.hours.getValue();
        final int minutes = dialog.minutes.getValue();

        Objects.requireNonNull(Analytics.from(this)).sendEvent("Action", "Alarm_Time_Change", dialog.location.getName() + "~" + dialog.location.getId(), new HashMap<Integer, String>() {{
            put(Analytics.LOCATIONPOSITION, dialog.position + "");
            // The reminder is sent as total minutes, so 1 hour 30 minutes is sent as "90".
            put(Analytics.REMINDERMIN, (60 * hours + minutes) + "");
            put(Analytics.TOTAL_LOCATIONS, locationAdapter.getCount() - 1 + "");
        }}, new HashMap<Integer, Long>() {{
            // Sent as 1 when notifications are enabled for the location and 0 otherwise.
            put(Analytics.ALARMON, dialog.location.isNotifyEnabled() ? 1L : 0L);
        }});

        mLogger.debug(dialog.location.debugInfo(this,"Alarm_Time_Change " + hours + ":" + minutes + " resetting lastScheduledNotificationTime."));

        dialog.location.setBeforeNotifyHour(hours);
        dialog.location.setBeforeNotifyMinute(minutes);

        // OK to reset lastScheduledNotificationTime because based on these parameters we'll be downloading fresh times.
        dialog.location.lastScheduledNotificationTime = 0;

        dialog.location.incrementNotifyId();

        // Saving and scheduling happen only when notifications are enabled. Otherwise the new
        // values stay on the dialog's location object, and the list is only redrawn.
        if (dialog.location.isNotifyEnabled()) {
            location(dialog.location, hours, minutes);
        }
        locationAdapter.notifyDataSetChanged();

        mLogger.debug("onDialogPositiveClick");
    }

    @Override
    public void onDialogNegativeClick(final ReminderDialogFragment dialog) {
        // Cancelling the dialog changes nothing. It is only logged.
        mLogger.debug("onDialogNegativeClick");
    }
}
