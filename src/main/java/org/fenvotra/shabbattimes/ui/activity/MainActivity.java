/*
 * Runs the main screen: a swipeable pager of location pages with an icon tab strip, share and
 * settings buttons, and first-run permission prompts. onCreate replaces the logging trees, shows
 * permission rationales, inflates the layout, registers notification channels and builds the
 * pager. The pager's page list comes from resolvePages, which reads the stored locations, the
 * location permissions and the current-location flag; onResume rebuilds that list on every resume
 * and re-arms the refresh alarm when none is pending. Selecting the last (Plus) page opens the
 * location screen and then steps back one page. An intent extra, stored by onNewIntent through
 * setIntent, chooses the page onResume starts on.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.app.FileLoggingTree;
import org.fenvotra.shabbattimes.app.MyFirebaseMessagingService;
import org.fenvotra.shabbattimes.databinding.ActivityMainBinding;
import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.ui.adapter.Page;
import org.fenvotra.shabbattimes.ui.adapter.ViewPagerAdapter;
import org.fenvotra.shabbattimes.ui.fragment.BaseFragment;
import org.fenvotra.shabbattimes.ui.fragment.CurrentLocationFragment;
import org.fenvotra.shabbattimes.util.CommonsCore;
import org.fenvotra.shabbattimes.util.FontUtil;
import org.fenvotra.shabbattimes.util.IntentUtil;
import org.fenvotra.shabbattimes.util.PermissionsUtil;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class MainActivity extends BaseFragmentActivity {

    /**
     * onStop casts the logger with this same name to logback's Logger type, so this class relies
     * on logback being the SLF4J binding.
     */
    private final static Logger mLogger = LoggerFactory.getLogger(MainActivity.class);

    /**
     * ID of the general channel that createNotificationChannel registers on Android 8.0 and later;
     * it is public so code that posts notifications can target it.
     */
    public static final String CHANNEL_ID = "ShabbatTimesNotificationChannelId";

    /**
     * Preference keys recording whether each rationale dialog has been shown; getKeyForRationale
     * maps the ids below onto them.
     */
    private static final String FOREGROUND_RATIONALE_DISPLAYED = "foreground_rationale_displayed";
    private static final String BACKGROUND_RATIONALE_DISPLAYED = "background_rationale_displayed";
    private static final String NOTIFICATION_RATIONALE_DISPLAYED = "notification_rationale_displayed";
    private static final String ALARM_RATIONALE_DISPLAYED = "alarm_rationale_displayed";
    /**
     * Rationale ids, used only as input to getKeyForRationale; any other value maps to an empty
     * key.
     */
    private static final int FOREGROUND_RATIONALE = 0;
    private static final int BACKGROUND_RATIONALE = 1;
    private static final int NOTIFICATION_RATIONALE = 2;
    private static final int ALARM_RATIONALE = 3;
    /**
     * Request codes passed to ActivityCompat.requestPermissions, so a permission result can be
     * matched to the request that produced it.
     */
    public static final int FOREGROUND_REQUEST_CODE = 4423;
    public static final int BACKGROUND_REQUEST_CODE = 4424;
    public static final int NOTIFICATION_REQUEST_CODE = 4425;
    /**
     * Created in initViewPager during onCreate; onResume, the page callback and onShareClick all
     * assume it is already set.
     */
    ViewPagerAdapter adapter;
    private ActivityMainBinding binding;
    /**
     * Null until the first isRunningTest call, which then caches the answer here.
     */
    private AtomicBoolean isRunningTest;
    /**
     * Set when the location-settings dialog (CurrentLocationFragment.REQUEST_CHECK_SETTINGS)
     * returns cancelled; this class only ever sets it to true.
     */
    public boolean locationDisabledDialogCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new tree replaces those planted before, so each message is logged once.
        Timber.uprootAll();
        Timber.plant(new FileLoggingTree(getApplicationContext()));
        // Rationale dialogs are requested before the layout is inflated or set as content.
        ensurePermissions();


        binding = ActivityMainBinding.inflate(getLayoutInflater());
        binding.ivsharing.setOnClickListener(v -> onShareClick());
        binding.ivsettings.setOnClickListener(v -> onSettings());
        binding.mainAddLocationButton.setOnClickListener(v -> {
            // requireNonNull throws if Analytics.from returns null, so the click fails instead of
            // skipping the event.
            Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Click", "Add locations");
            IntentUtil.startAddLocationActivity(MainActivity.this);
        });

        setContentView(binding.getRoot());


        // Runs on every create; creating a channel whose ID already exists only updates its name
        // and description, so repeated calls add no channels.
        createNotificationChannel();


        // Must run before initTabLayout, because TabLayoutMediator.attach throws if the pager has
        // no adapter yet.
        initViewPager(); //ViewPager & Paging
        initTabLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so page events are handled only while the
        // activity is visible.
        binding.viewpager.registerOnPageChangeCallback(pageChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        binding.viewpager.unregisterOnPageChangeCallback(pageChangeListener);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(MainActivity.class)).detachAndStopAllAppenders();



    }


    /**
     * Called by TabLayoutMediator for each position. It fills a custom tab with an icon glyph for
     * the page type and applies the icon font. The switch expression has to cover every PageType,
     * so adding a new type will not compile until it gets a glyph here.
     */
    private void configureTab(@NonNull TabLayout.Tab tab, int position) {
        Page.PageType type = adapter.getPageType(position);
        Context context = CommonsCore.context;
        // Inflated with no parent, so the layout parameters on the XML root are not applied.
        View customTab = LayoutInflater.from(context).inflate(R.layout.view_custom_tab, null);
        TextView tabNameTextView = customTab.findViewById(R.id.tabname);

        tabNameTextView.setText(switch (type) {
            case CurrentLocation -> getString(R.string.fontAwesome_location);
            case SavedLocation -> getString(R.string.fontAwesome_circle);
            case Plus -> CommonsCore.context.getResources().getString(R.string.fontAwesome_plus_circle);
        });
        FontUtil.applyFontAwesome(tabNameTextView);
        tab.setCustomView(customTab);
        // The tab listener only reacts to later selection changes, so the page already showing
        // when the tabs are built is colored here.
        if (binding.viewpager.getCurrentItem() == position) {
            tabNameTextView.setTextColor(ContextCompat.getColor(this, R.color.dot_selected));
        }
    }


    // on page selected - handle tapping or swiping
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        // Position of the previous selection, starting at 0; it is reported as the "from" position
        // of the next switch.
        int lastPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mLogger.debug("onPageSelected:" + position);
            if (adapter.getItemCount() == 0) return;
            Analytics.from(MainActivity.this).setScreenName("Times Screen");
            // Sends both positions as strings; for example, a swipe from page 0 to page 2 sends
            // "0" and "2".
            Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Switch Location",
                    null, new HashMap<Integer, String>() {{
                        put(Analytics.FROMPOSITION, lastPosition + "");
                        put(Analytics.TOPOSITION, position + "");
                    }});
            lastPosition = position;
            // resolvePages always puts the Plus page last. With 3 pages, selecting position 2
            // opens the location screen after 100 ms, then moves the pager to page 1 without
            // animation after 500 ms, so the user does not come back to the Plus page.
            if (position == (adapter.getItemCount() - 1)) {
                // A Handler made with no arguments posts to the looper of the current thread,
                // which here is the main thread.
                new Handler().postDelayed(() -> onAddPlace(), 100);
                new Handler().postDelayed(() -> binding.viewpager.setCurrentItem(position - 1, false), 500);
            }
        }

    };

    /**
     * Also called from onResume when no location is stored.
     */
    public void onAddPlace() {
        Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Click", "locations");
        IntentUtil.startLocationActivity(this);
    }

    public void onShareClick() {
        // Returns early when the adapter has no pages, so no fragment lookup is made.
        if (adapter.getItemCount() == 0) return;

        BaseFragment currentFragment = getCurrentViewPagerFragment();
        if (currentFragment != null) {
            currentFragment.shareScreenshot();
        }
    }

    private BaseFragment getCurrentViewPagerFragment() {
        // Looks up the fragment tagged "f" plus the adapter's item id for the current page.
        // findFragmentByTag returns null when no fragment matches, and onShareClick checks for
        // that.
        return (BaseFragment) getSupportFragmentManager().
                findFragmentByTag("f" + adapter.getItemId(binding.viewpager.getCurrentItem()));

    }

    public void onSettings() {
        // Delegates to onMenu, inherited from BaseFragmentActivity.
        onMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Both extras are only logged here; onResume reads the start-page extra later.
        String startLocationId = intent.getStringExtra("startPageLocationId");
        mLogger.debug("startLocationId: " + startLocationId);
        String notifyMsg = intent.getStringExtra("notifyMsg");
        mLogger.debug("notifyMsg: " + notifyMsg);

        // Without this, getIntent in onResume would keep returning the intent that first launched
        // the activity, not this new one.
        setIntent(intent);
    }

    // on resume - if no saved locations AND no current location
    // take user to location selection screen
    @Override
    protected void onResume() {
        super.onResume();

        // Re-checked on each resume, because locations or permissions may have changed while the
        // activity was away.
        setAddLocationButtonVisibility(); // show or hide add location button

        // Rebuilds the page list on every resume; onActivityResult makes the same call with true
        // after a location is added.
        adapter.setPages(resolvePages(), false);

        // With no locations, the location screen opens and the alarm check and start-page
        // selection are skipped.
        if (!PreferenceUtil.hasOneOrMoreLocations()) {
            onAddPlace();
            return;
        }
        // look up the refresh alarm without creating it
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // A PendingIntent matches on action, data, type, component and request code, so the type
        // and request code 50 must equal the values the alarm was scheduled with, or the lookup
        // finds nothing.
        intent.setType(AlarmReceiver.REFRESH_NOTIFICATION_UNIQUE_WORK);
        int flags;
        // FLAG_IMMUTABLE exists only from API 23, so older releases use FLAG_NO_CREATE alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_NO_CREATE;
        }

        // Because of FLAG_NO_CREATE, this returns null instead of creating a PendingIntent when
        // none matches.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                50, intent, flags);
        if (pendingIntent == null) {
            // alarm is not set
            AlarmReceiver.rescheduleAllAlarms(this);
        }

        // get extra to determine where to start page
        Intent alarmIntent = getIntent();
        // Read from the launch intent, or from the newer intent that onNewIntent stored with
        // setIntent.
        String startLocationId = alarmIntent.getStringExtra("startPageLocationId");

        if (startLocationId != null) {
            // The stored locations may begin with a "0000" entry that is not always shown as a
            // page, so the stored index is shifted to match the pager. Example: with locations
            // [0000, A, B] and the current-location page hidden, B at index 2 becomes page 1.
            // With [A, B] and that page shown, B at index 1 becomes page 2.
            for (int page = 0; page < PreferenceUtil.getLocations().size(); page++) {
                // Reads the stored list again on every pass and compares location ids as strings.
                if (PreferenceUtil.getLocations().get(page).getId().equals(startLocationId)) {
                    int startPage = page;

                    if (PreferenceUtil.getLocations().get(0).getId().equals("0000")
                            && !shouldShowCurrentLocationPage()) {
                        startPage--;
                    } // end if

                    if (!PreferenceUtil.getLocations().get(0).getId().equals("0000")
                            && shouldShowCurrentLocationPage()) {
                        startPage++;
                    } // end if

                    binding.viewpager.setCurrentItem(startPage);

                    // Stops at the first matching location, so later entries cannot change the
                    // chosen page.
                    return;
                } else {
                    // A "0000" id matches no stored location in this loop, so it goes to page 0
                    // when the current-location page is shown. This runs on every non-matching
                    // pass, and the loop keeps going.
                    if (startLocationId.equals("0000") &&
                            shouldShowCurrentLocationPage()) {
                        binding.viewpager.setCurrentItem(0);
                    }
                }
            } // end for (loop through pagers)
        } // end if
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a location is added, the pages are rebuilt with true and the location-changed flag
        // is cleared.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IntentUtil.ADD_LOCATION_ACTIVITY_REQUEST_CODE) {
                adapter.setPages(resolvePages(), true);
                PreferenceUtil.isLocationChanged().set(false);
            } // end if
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // dialog cancelled
            if (requestCode == CurrentLocationFragment.REQUEST_CHECK_SETTINGS) {

                locationDisabledDialogCancelled = true;
            } // end if
        } // end if
    }

    private void setAddLocationButtonVisibility() {
        // show add location button only when there are no locations and no coarse permission
        final boolean hasPermission = PermissionsUtil.hasPermission(this, PermissionsUtil.COARSE_PERMISSION);
        // For example, with an empty location list and coarse location not granted, the button is
        // visible; a stored location or the permission hides it.
        final boolean shouldShow =
                PreferenceUtil.getLocations().isEmpty() && !hasPermission;

        // Same view as binding.mainAddLocationButton, found through its id.
        findViewById(R.id.main_add_location_button)
                .setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    } // end setAddLocationButtonVisibility()

    /**
     * Builds the pages in a fixed order: an optional current-location page, one SavedLocation page
     * for each stored location that is not marked current, and always a Plus page last. For
     * example, two non-current stored locations with the current page shown give four pages, with
     * Plus at index 3. Pages carry only a type, with no location data.
     */
    private ArrayList<Page> resolvePages() {
        ArrayList<Page> pages = new ArrayList<>();
        if (shouldShowCurrentLocationPage()) {
            pages.add(new Page(Page.PageType.CurrentLocation));
        }
        for (Location location : PreferenceUtil.getLocations()) {
            if (!location.isCurrentLocation()) {
                pages.add(new Page(Page.PageType.SavedLocation));
            }
        }
        pages.add(new Page(Page.PageType.Plus));
        return pages;
    }

    private boolean shouldShowCurrentLocationPage() {
        // True when the list holds more entries than a leading "0000" one: [] and [0000] give
        // false, while [A] and [0000, A] give true.
        boolean hasLocations = !PreferenceUtil.getLocations().isEmpty()
                && PreferenceUtil.getLocations().size() > (PreferenceUtil.getLocations().get(0)
                .getId().equals("0000") ? 1 : 0);
        boolean currentLocationFlag = PreferenceUtil.getCurrentLocation().isCurrentLocationEnabledFlag();
        boolean hasPermissions = PermissionsUtil.hasPermission(this, PermissionsUtil.COARSE_PERMISSION) &&
                PermissionsUtil.hasPermission(this, PermissionsUtil.FINE_PERMISSION);
        // The current-location page is shown when the flag is on and both coarse and fine location
        // are granted, or whenever hasLocations is false, so an empty list or only [0000] still
        // gets that page ahead of Plus.
        return (currentLocationFlag && hasPermissions) || !hasLocations;
    }


    private void initViewPager() {
        adapter = new ViewPagerAdapter(this, resolvePages());
        binding.viewpager.setAdapter(adapter);

        reduceHorizontalSwipeSensitivity(binding.viewpager);

    }

    // raise the pager's touch slop via reflection so horizontal swipes need a longer drag
    private void reduceHorizontalSwipeSensitivity(final ViewPager2 viewPager2) {
        try {
            // Reads private fields by name through reflection; if a name is not found, the
            // exception is caught and printed, and the pager keeps its normal swipe sensitivity.
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager2);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);

            // Four times the original slop, so a slop of 10 px becomes 40 px before a horizontal
            // drag counts as a swipe.
            touchSlopField.set(recyclerView, touchSlop * 4);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initTabLayout() {
        // The mediator calls configureTab for each position, and calls it again for every tab when
        // the adapter reports data changes.
        new TabLayoutMediator(binding.tablayout, binding.viewpager, this::configureTab).attach();
        binding.tablayout.addOnTabSelectedListener(tabSelectedListener);
    }

    // color the selected tab
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Every tab gets a custom view in configureTab, so a null here throws.
            TextView textView = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tabname);
            textView.setTextColor(ContextCompat.getColor(
                    MainActivity.this, R.color.dot_selected));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

            View customView =
                    Objects.requireNonNull(tab.getCustomView());
            TextView textView = customView.findViewById(R.id.tabname);
            textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * if oreo or later, create the notification channels
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The TargetApi annotation only affects lint; this runtime check keeps the channel APIs
        // off releases before Android 8.0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mLogger.debug("Creating notification channels");
            // Create the NotificationChannel
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel;
            channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            // separate channel for alerts
            name = getString(R.string.notification_channel_name);
            description = getString(R.string.notification_channel_description);
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Second channel, under the messaging service's channel ID, with its own name and
            // description and the same default importance.
            channel = new NotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

        }
    } // end createNotificationChannel()

    /**
     * Synchronized so that concurrent first calls build the cached value only once; each later
     * call returns the cached result.
     */
    public synchronized boolean isRunningTest() {
        if (isRunningTest == null) {
            boolean val;

            try {
                // The answer is true only when this test class can be loaded by name.
                Class.forName("org.fenvotra.shabbattimes.ui.activity.HomeTest");
                val = true;
            } catch (ClassNotFoundException e) {
                val = false;
            }

            isRunningTest = new AtomicBoolean(val);
        }

        return isRunningTest.get();
    }

    /**
     * Order matters: the alarm prompt appears only once notification permission is granted, and
     * location is handled last.
     */
    private void ensurePermissions() {
        ensureNotificationPermission(this, false);
        ensureAlarmPermission(this, false);
        ensureLocationPermission();
    }

    // ensure the user has granted POST_NOTIFICATIONS permission; if not, ask for it
    public static void ensureNotificationPermission(Activity activity, boolean force) {
        // For example, with force false and the notification rationale already recorded, nothing
        // is shown even if the permission is still missing.
        if (!PermissionsUtil.hasPermission(activity, PermissionsUtil.NOTIFICATION_PERMISSION) &&
                (force || !wasRationaleDialogDisplayed(NOTIFICATION_RATIONALE))) {
            PermissionsUtil.showRationale(activity,
                    activity.getString(R.string.alerts_title),
                    activity.getString(R.string.notification_rationale),
                    activity.getString(R.string.button_continue),
                    activity.getString(R.string.button_not_now),
                    (dialog, which) -> ActivityCompat.requestPermissions(
                            activity,
                            new String[]{
                                    PermissionsUtil.NOTIFICATION_PERMISSION
                            },
                            NOTIFICATION_REQUEST_CODE),
                    (dialog, which) -> {
                        // do nothing
                    });
            // Recorded as soon as the dialog is shown, whatever the user answers, so a later call
            // with force false will not show it again.
            rationaleDisplayed(NOTIFICATION_RATIONALE);
        }
    }

    /**
     * Requires notification permission first; while that is still missing, this prompt waits for a
     * later call.
     */
    public static void ensureAlarmPermission(Context context, boolean force) {
        // ensure that we have notification permission, and if so, prompt for alarm permission
        if (PermissionsUtil.hasPermission(context, PermissionsUtil.NOTIFICATION_PERMISSION) &&
                !PermissionsUtil.hasPermission(context, PermissionsUtil.ALARM_PERMISSION) &&
                (force || !wasRationaleDialogDisplayed(ALARM_RATIONALE))) {
            PermissionsUtil.showRationale(context,
                    context.getString(R.string.alerts_title),
                    context.getString(R.string.alarm_rationale),
                    context.getString(R.string.button_continue),
                    context.getString(R.string.button_not_now),
                    (dialog, which) -> {
                        // Opens the system screen for exact-alarm access; the NEW_TASK flag is set
                        // because the activity is started from the application context rather than
                        // from an activity.
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(intent);
                    },
                    (dialog, which) -> {
                        // do nothing
                    });
            rationaleDisplayed(ALARM_RATIONALE);
        }
    }

    /**
     * Prompt the user to grant location permission.
     * <p>
     * The foreground location rationale is shown once; after that, once coarse location is
     * granted, the background location rationale is shown once.
     */

    private void ensureLocationPermission() {
        // only on SDK 23+ and only when location permission should be requested
        if (PermissionsUtil.atLeastM() && PermissionsUtil.shouldRequestLocationPermission(this)) {
            // The foreground rationale comes first. The background rationale can appear only on a
            // later call, once the foreground one is recorded, coarse location is granted and
            // background location is still missing.
            if (!wasRationaleDialogDisplayed(FOREGROUND_RATIONALE)) {
                PermissionsUtil.showRationale(this,
                        getString(R.string.location_title),
                        getString(R.string.foreground_location_rationale),
                        getString(R.string.button_continue),
                        getString(R.string.button_not_now),
                        (dialog, which) -> ActivityCompat.requestPermissions(
                                this,
                                PermissionsUtil.buildInitialPermissionRequest(),
                                FOREGROUND_REQUEST_CODE),
                        (dialog, which) -> {
                            // do nothing
                        });
                rationaleDisplayed(FOREGROUND_RATIONALE);
            } else {
                if (!wasRationaleDialogDisplayed(BACKGROUND_RATIONALE) &&
                        PermissionsUtil.hasPermission(this, PermissionsUtil.COARSE_PERMISSION) &&
                        !PermissionsUtil.hasPermission(this, PermissionsUtil.BACKGROUND_PERMISSION)){
                    PermissionsUtil.showRationale(this,
                            getString(R.string.location_title),
                            getString(R.string.background_location_rationale),
                            PermissionsUtil.getBackgroundPositiveButton(this,
                                    R.string.button_continue
                            ),
                            getString(R.string.button_not_now),
                            (dialog, which) -> ActivityCompat.requestPermissions(
                                    this,
                                    new String[]{PermissionsUtil.BACKGROUND_PERMISSION},
                                    BACKGROUND_REQUEST_CODE),
                            (dialog, which) -> {
                                // do nothing
                            });
                    // Recorded when shown, like the other rationales, so each location rationale
                    // appears at most once.
                    rationaleDisplayed(BACKGROUND_RATIONALE);
                }
            }
        }
    }

    private static boolean wasRationaleDialogDisplayed(int rationale) {
        // Looks up the stored flag under this rationale's key and reads its current value.
        return PreferenceUtil.wasRationaleDisplayed(getKeyForRationale(rationale)).get();
    }
    private static void rationaleDisplayed(int rationale) {
        PreferenceUtil.setRationaleDisplayed(getKeyForRationale(rationale));
    }


    /**
     * Return the key to check for the value of the given rationale.
     */
    private static String getKeyForRationale(int rationale) {
        // Maps the four rationale ids to their preference keys; any other id returns an empty
        // string.
        if (rationale == FOREGROUND_RATIONALE) {
            return FOREGROUND_RATIONALE_DISPLAYED;
        } else if (rationale == BACKGROUND_RATIONALE) {
            return BACKGROUND_RATIONALE_DISPLAYED;
        } else if (rationale == NOTIFICATION_RATIONALE) {
            return NOTIFICATION_RATIONALE_DISPLAYED;
        } else if (rationale == ALARM_RATIONALE) {
            return ALARM_RATIONALE_DISPLAYED;
        } else {
            return "";
        }
    }

}
