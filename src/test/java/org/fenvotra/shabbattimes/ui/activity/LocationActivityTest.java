/*
 * Drives LocationActivity, a reorderable list whose row 0 is the current location and whose later
 * rows are the saved places, with TestApi serving the times. Tests read results three ways: the
 * stored Location through PreferenceUtil, the row views after idling the main looper, and the
 * scheduled alarms through Alarms. Several tests also build MainActivity and pass it
 * onActivityResult with request code 502, to check that its pager follows what was changed here.
 */
package org.fenvotra.shabbattimes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mobeta.android.dslv.DragSortListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.fenvotra.shabbattimes.Alarms;
import org.fenvotra.shabbattimes.Places;
import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.TestApi;
import org.fenvotra.shabbattimes.Ui;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.ui.adapter.Page;
import org.fenvotra.shabbattimes.ui.dialog.ReminderDialogFragment;
import org.fenvotra.shabbattimes.ui.fragment.BaseFragment;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Locations screen, against the API replacement where times are downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    /**
     * Both are set by open(); tests reopen the screen to see stored state drawn afresh.
     */
    private LocationActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestApi.start();
    }

    private void open() {
        // setup runs the activity through create, start and resume, so the list is populated.
        activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        list = activity.findViewById(R.id.lvlist);
    }

    /**
     * Idles first so pending adapter changes are drawn; getChildAt counts visible children only,
     * so the first visible position is subtracted to turn an adapter position into a child index.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private Location stored(String id) {
        return PreferenceUtil.getLocationWithLocationId(id);
    }

    /**
     * The resource the icon background was inflated from tells green, black and sorting icons
     * apart, since the drawables themselves cannot be compared directly.
     */
    private static int alarmIcon(View row) {
        return shadowOf(row.findViewById(R.id.ivalarm).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the adapter the DragSortListView wraps, so the names follow the data order and include
     * rows that are not on screen.
     */
    private List<String> rowNames() {
        DragSortListView sortable = (DragSortListView) list;
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < sortable.getInputAdapter().getCount(); i++) {
            names.add(((Location) sortable.getInputAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void listsMyLocationFirstThenThePlacesWithLoadedDetails() {
        TestApi.storePlace("531", "Brooklyn, NY");
        TestApi.storePlace("247", "Jerusalem, Israel");
        // Brooklyn's week is loaded on the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity downloads Brooklyn's week; the test waits until its details are
        // stored.
        Ui.waitFor(() -> stored("531").PlaceDetails != null);

        open();
        // Row 0 is stored as "Default Location" but shows "My Location".
        assertEquals(List.of("Default Location", "Brooklyn, NY", "Jerusalem, Israel"), rowNames());
        assertEquals("My Location", ((TextView) row(0).findViewById(R.id.tvname)).getText().toString());
        TextView brooklynDetails = row(1).findViewById(R.id.tvdetail);
        assertEquals(View.VISIBLE, brooklynDetails.getVisibility());
        assertEquals("GMT -5", brooklynDetails.getText().toString());
        // Only a place with loaded details shows the zone line; Jerusalem was never loaded, so its
        // line is hidden.
        assertEquals(View.GONE, row(2).findViewById(R.id.tvdetail).getVisibility());

        row(1).findViewById(R.id.llheader).performClick();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.llfooter).getVisibility());
        // A header tap opens only its own row's footer; the second tap closes it.
        assertEquals(View.GONE, row(0).findViewById(R.id.llfooter).getVisibility());
        row(1).findViewById(R.id.llheader).performClick();
        assertEquals(View.GONE, row(1).findViewById(R.id.llfooter).getVisibility());
    }

    @Test
    public void reminderSwitchCancelsOrSchedulesAndIsSaved() {
        TestApi.storePlace("531", "Brooklyn, NY");
        open();
        SwitchCompat reminder = row(1).findViewById(R.id.onOff);
        // A newly stored place starts with its reminder on and a green icon.
        assertTrue(reminder.isChecked());
        assertEquals(R.drawable.alarm_green, alarmIcon(row(1)));

        reminder.performClick();
        assertFalse(stored("531").isNotifyEnabled());
        // Switching off saves the flag and turns the icon black at once.
        assertEquals(R.drawable.alarm_black, alarmIcon(row(1)));

        row(1).findViewById(R.id.onOff).performClick();
        assertTrue(stored("531").isNotifyEnabled());
        assertEquals(R.drawable.alarm_green, alarmIcon(row(1)));
        // Switching on saves at once, but the alarm is scheduled in the background, hence the
        // wait.
        Ui.waitFor(() -> AlarmReceiver.alarmExistsForLocation(activity, stored("531")));

        assertEquals(1, Alarms.of("531").size());
        row(1).findViewById(R.id.onOff).performClick();
        // Switching off cancels the alarm at once, with no wait needed.
        assertEquals(0, Alarms.of("531").size());
        assertFalse(stored("531").isNotifyEnabled());

        // with notifications blocked, turning it on asks for them instead
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        int notifyId = stored("531").getNotifyId();
        // Notifications are blocked, so this tap opens the rationale dialog instead of turning the
        // reminder on.
        row(1).findViewById(R.id.onOff).performClick();
        assertEquals(activity.getString(R.string.notification_rationale), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(((SwitchCompat) row(1).findViewById(R.id.onOff)).isChecked());
        assertFalse(stored("531").isNotifyEnabled());
        // The switch and the stored flag stay off, but the notify id has still moved up by one.
        assertEquals(notifyId + 1, stored("531").getNotifyId());
    }

    @Test
    public void aRecycledRowShowsItsOwnPlaceAndLeavesTheOtherAlone() {
        TestApi.storePlace("531", "Brooklyn, NY");
        open();
        row(1).findViewById(R.id.onOff).performClick();
        int notifyId = stored("531").getNotifyId();
        android.widget.ListAdapter adapter = ((DragSortListView) list).getInputAdapter();

        // the list wraps each row; the adapter is handed the row's own view
        View mine = adapter.getView(0, ((android.view.ViewGroup) row(1)).getChildAt(0), list);
        assertFalse(stored("531").isNotifyEnabled());
        // Redrawing the recycled row changes neither Brooklyn's stored flag nor its notify id.
        assertEquals(notifyId, stored("531").getNotifyId());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.my_location).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.remove_location).getVisibility());

        // Reusing the same view for position 1 swaps which controls are shown.
        View place = adapter.getView(1, mine, list);
        assertEquals(View.VISIBLE, place.findViewById(R.id.remove_location).getVisibility());
        assertEquals(View.GONE, place.findViewById(R.id.my_location).getVisibility());
    }

    @Test
    public void myLocationSwitchDimsTheRowRemembersTheReminderAndChangesThePages() {
        TestApi.storePlace("531", "Brooklyn, NY");
        // Granting location gives the main screen a current-location page first.
        Places.grantLocation();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Page.PageType.CurrentLocation, main.get().adapter.getPageType(0));
        assertEquals(3, main.get().adapter.getItemCount());

        open();
        SwitchCompat mine = row(0).findViewById(R.id.myLocationOnOff);
        assertTrue(mine.isChecked());
        mine.performClick();
        Location current = PreferenceUtil.getCurrentLocation();
        assertFalse(current.isCurrentLocationEnabledFlag());
        assertFalse(current.isNotifyEnabled());
        // Turning My Location off also turns its reminder off, but remembers that the reminder was
        // on, so it can return later.
        assertTrue(current.isWasNotifyEnabled());
        assertEquals(0.5f, row(0).findViewById(R.id.tvname).getAlpha(), 0);
        // The dimmed row is drawn at 0.5 alpha for the name and 0.3 for the reminder part.
        assertEquals(0.3f, row(0).findViewById(R.id.notify).getAlpha(), 0);

        activity.onBackPressed();
        // Back reports RESULT_OK because a setting changed; passed on with code 502, it makes the
        // main screen drop the current-location page.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        main.get().onActivityResult(502, Activity.RESULT_OK, null);
        assertEquals(Page.PageType.SavedLocation, main.get().adapter.getPageType(0));
        assertEquals(2, main.get().adapter.getItemCount());

        open();
        ((SwitchCompat) row(0).findViewById(R.id.myLocationOnOff)).performClick();
        assertTrue(PreferenceUtil.getCurrentLocation().isCurrentLocationEnabledFlag());
        // Turning My Location back on restores its reminder from the remembered flag.
        assertTrue(PreferenceUtil.getCurrentLocation().isNotifyEnabled());
        assertEquals(1f, row(0).findViewById(R.id.tvname).getAlpha(), 0);
    }

    @Test
    public void removeCancelsTheAlarmAndDropsThePlace() {
        TestApi.storePlace("531", "Brooklyn, NY");
        TestApi.storePlace("247", "Jerusalem, Israel");
        Location brooklyn = stored("531");
        // An alarm is scheduled directly, so the removal has one to cancel.
        AlarmReceiver.scheduleAlarmsForLocation(RuntimeEnvironment.getApplication(), "12/13/2026", brooklyn);
        Ui.waitFor(() -> AlarmReceiver.alarmExistsForLocation(RuntimeEnvironment.getApplication(), stored("531")));
        assertEquals(1, Alarms.of("531").size());

        open();
        // The remove control sits in the footer, so the header is tapped first to open it.
        row(1).findViewById(R.id.llheader).performClick();
        row(1).findViewById(R.id.tvremove).performClick();
        // Removal cancels the alarm at once and drops the place from storage and from the list.
        assertEquals(0, Alarms.of("531").size());
        assertEquals(List.of("247"), PreferenceUtil.getLocations().stream().map(Location::getId).collect(Collectors.toList()));
        assertEquals(List.of("Default Location", "Jerusalem, Israel"), rowNames());
    }

    @Test
    public void sortMovesRowsBelowMyLocationAndTheMainPagerFollows() {
        TestApi.storePlace("531", "Brooklyn, NY");
        TestApi.storePlace("247", "Jerusalem, Israel");
        TestApi.storePlace("720", "London, United Kingdom");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        open();
        Button sort = activity.findViewById(R.id.sort_button);
        sort.performClick();
        assertEquals("Done", sort.getText().toString());
        // In sort mode each place row shows the drag icon in place of the alarm icon, while row 0
        // hides it and cannot be dragged.
        assertEquals(R.drawable.sorting_img, alarmIcon(row(1)));
        assertEquals(R.drawable.sorting_img, alarmIcon(row(3)));
        assertEquals(View.GONE, row(0).findViewById(R.id.ivalarm).getVisibility());

        DragSortListView sortable = (DragSortListView) list;
        // Moves London from position 3 to position 1, above Brooklyn.
        sortable.moveItem(3, 1);
        assertEquals(List.of("Default Location", "London, United Kingdom", "Brooklyn, NY", "Jerusalem, Israel"), rowNames());
        // The target is My Location's slot, yet Jerusalem lands at 1, so My Location stays first.
        sortable.moveItem(3, 0);
        assertEquals(List.of("Default Location", "Jerusalem, Israel", "London, United Kingdom", "Brooklyn, NY"), rowNames());
        sort.performClick();
        assertEquals("Sort", sort.getText().toString());
        // Done saves the new order, with the current location's id "0000" kept at the head.
        assertEquals(List.of("0000", "247", "720", "531"), PreferenceUtil.getLocations().stream().map(Location::getId).collect(Collectors.toList()));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        main.get().onActivityResult(502, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The main pager's fragment adapter tags each page "f" plus its item id, which finds the
        // fragment now on page 0.
        BaseFragment first = (BaseFragment) main.get().getSupportFragmentManager().findFragmentByTag("f" + main.get().adapter.getItemId(0));
        assertEquals("Jerusalem, Israel", first.getPlaceName());
    }

    @Test
    public void backIsRefusedWithoutAnyPlaceAndOtherwiseCloses() {
        open();
        ((SwitchCompat) row(0).findViewById(R.id.myLocationOnOff)).performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // With My Location off and no saved place, back is refused with a toast and the screen
        // stays open.
        assertEquals("Please add a location", ShadowToast.getTextOfLatestToast());

        ((SwitchCompat) row(0).findViewById(R.id.myLocationOnOff)).performClick();
        // Clearing the changed flag makes the close report RESULT_CANCELED rather than RESULT_OK.
        PreferenceUtil.isLocationChanged().set(false);
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void noticesShowWhenExactAlarmsOrBackgroundLocationAreMissing() {
        TestApi.storePlace("531", "Brooklyn, NY");
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        open();
        TextView exact = row(1).findViewById(R.id.tv_exact_not_allowed);
        // When exact alarms are not allowed, a notice shows on the place row and opens the alarm
        // rationale when tapped.
        assertEquals(View.VISIBLE, exact.getVisibility());
        exact.performClick();
        assertEquals(activity.getString(R.string.alarm_rationale), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        TextView background = row(0).findViewById(R.id.tvbg_location_desc);
        // Without background location, a notice shows on the My Location row and opens its own
        // rationale.
        assertEquals(View.VISIBLE, background.getVisibility());
        background.performClick();
        assertEquals(activity.getString(R.string.permission_background_location_required), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The screen is reopened so both notices are worked out again with the permissions now
        // granted.
        open();
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_exact_not_allowed).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.tvbg_location_desc).getVisibility());
    }

    /**
     * Tapping the offset label shows the dialog through a fragment transaction, which only commits
     * once the main looper is idled.
     */
    private ReminderDialogFragment openReminderDialog(int position) {
        row(position).findViewById(R.id.reminderOffset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ReminderDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReminderDialogFragment");
    }

    @Test
    public void reminderDialogSavesTheNewOffsetAndReschedules() {
        TestApi.storePlace("531", "Brooklyn, NY");
        open();
        // A new place shows the default offset of 6 hours.
        assertEquals("6 hours", ((TextView) row(1).findViewById(R.id.reminderOffset)).getText().toString());

        ReminderDialogFragment dialog = openReminderDialog(1);
        assertEquals(6, dialog.hours.getValue());
        assertEquals(0, dialog.minutes.getValue());
        dialog.hours.setValue(2);
        dialog.minutes.setValue(30);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button saves the picker values and reschedules the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, stored("531").getBeforeNotifyHour());
        assertEquals(30, stored("531").getBeforeNotifyMinute());
        assertEquals("2 hours and 30 minutes", ((TextView) row(1).findViewById(R.id.reminderOffset)).getText().toString());

        // the alarm comes 2 h 30 min before the first candle lighting in its message
        Ui.waitFor(() -> AlarmReceiver.alarmExistsForLocation(activity, stored("531")));
        Intent alarm = Alarms.intent(Alarms.of("531").get(0));
        // The trigger time is stored as a double extra, so it is read as one and cast.
        long trigger = (long) alarm.getDoubleExtra("triggerTime", 0);
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        clock.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // Takes the message's second line, such as "Candle Lighting: 4:12 PM", and keeps only the
        // time after the last ": ".
        String firstTime = alarm.getStringExtra("notifyMsg").split("\n")[1].replaceAll(".*: ", "");
        // Adding 150 minutes back to the trigger must give that candle time in New York, so the
        // alarm fires exactly 2 h 30 min early.
        assertEquals(firstTime, clock.format(new Date(trigger + (2 * 60 + 30) * 60000L)));

        // Cancel changes nothing
        ReminderDialogFragment again = openReminderDialog(1);
        assertEquals(2, again.hours.getValue());
        again.hours.setValue(9);
        ((AlertDialog) again.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel throws away the picker change to 9 and leaves the stored offset and the label as
        // they were.
        assertEquals(2, stored("531").getBeforeNotifyHour());
        assertEquals("2 hours and 30 minutes", ((TextView) row(1).findViewById(R.id.reminderOffset)).getText().toString());
    }

    @Test
    public void offsetTextNamesHoursAndMinutesAndZeroMeansSixHours() {
        Location[] places = new Location[4];
        int[][] offsets = {{1, 0}, {0, 1}, {1, 5}, {0, 0}};
        String[] ids = {"531", "247", "720", "610"};
        for (int i = 0; i < 4; i++) {
            places[i] = TestApi.storePlace(ids[i], "Place " + i);
            places[i].setBeforeNotifyHour(offsets[i][0]);
            places[i].setBeforeNotifyMinute(offsets[i][1]);
            // setLocation saves the changed offsets, which storePlace does not include.
            PreferenceUtil.setLocation(places[i]);
        }
        open();
        // Each unit is singular at 1 and plural otherwise, and both appear joined by "and"; an
        // offset of 0 hours and 0 minutes shows as 6 hours.
        String[] expected = {"1 hour", "1 minute", "1 hour and 5 minutes", "6 hours"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], ((TextView) row(i + 1).findViewById(R.id.reminderOffset)).getText().toString());
        }
        // After the screen has shown the zero offset, the stored hour is also 6.
        assertEquals(6, stored("610").getBeforeNotifyHour());
    }
}
