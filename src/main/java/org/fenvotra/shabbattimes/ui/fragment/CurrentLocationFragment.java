/*
 * Finds the device's position, turns it into the saved current-location record, and lists the
 * week's times and the weekly reading for it. readyForLocation checks connectivity, permission and
 * location settings, then uses a last-known fix under five minutes old or waits for a live one
 * from the fused provider or, without Play services, the platform LocationManager. Each fix goes
 * to getData, which fills the record in setupAppLocation and sends GetTimesRequest; the groups
 * returned pass through parseGroups, getUniqueNews and updateDisplay into the list. onShowNextWeek
 * shares currentDate, displayEndDate and newsList with these steps, widening the range and
 * fetching more.
 */
package org.fenvotra.shabbattimes.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.model.Day;
import org.fenvotra.shabbattimes.api.model.Group;
import org.fenvotra.shabbattimes.api.requests.GetParshahDataRequest;
import org.fenvotra.shabbattimes.api.requests.GetTimesRequest;
import org.fenvotra.shabbattimes.api.response.GetParshahDataResponse;
import org.fenvotra.shabbattimes.api.response.GetTimesResponse;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.databinding.FragmentNewsBinding;
import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.ui.activity.MainActivity;
import org.fenvotra.shabbattimes.ui.adapter.ArticlesAdapter;
import org.fenvotra.shabbattimes.ui.adapter.NewsAdapter;
import org.fenvotra.shabbattimes.util.AppUtil;
import org.fenvotra.shabbattimes.util.CommonsCore;
import org.fenvotra.shabbattimes.util.DateUtil;
import org.fenvotra.shabbattimes.util.IntentUtil;
import org.fenvotra.shabbattimes.util.KLog;
import org.fenvotra.shabbattimes.util.PermissionsUtil;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.RuntimeData;
import org.fenvotra.shabbattimes.util.ToastUtil;

/**
 * Relies on the mainActivity reference and the lifecycleAttached, lifecycleViewCreated and
 * lifecycleResumed flags kept by BaseFragment; the lookup is started from several callbacks, and
 * each one checks the flags set by the others so that it runs once the view exists.
 */
public class CurrentLocationFragment extends BaseFragment {

    private static final String TAG = "CurrentLocationFragment";
    /**
     * Request code handed to startResolutionForResult with the hosting activity, so the answer to
     * the location-settings dialog is delivered to that activity rather than to this fragment.
     */
    public static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * The fix in use. A refresh sets it back to null, and readyForLocation also does so when a fix
     * is too old. When offline, setupAppLocation replaces it with a point built from the saved
     * latlng.
     */
    private android.location.Location location;
    private FragmentNewsBinding binding;
    private NewsAdapter newsAdapter;
    private ArticlesAdapter articlesAdapter;
    /**
     * Request parameters that setupAppLocation overwrites once it has an online fix: latlng as
     * "lat,lng" rounded to four decimals, the zone offset from DateUtil, the default zone id, and
     * dstoffset as "60" or "0".
     */
    String latlng = "-47.015,32.315";
    String tz = "2.5";
    String tzname = TimeZone.getDefault().getID();
    String dstoffset = "0";
    String placename = "";
    /**
     * The saved current-location record, read from and written back through PreferenceUtil.
     * Whether its name contains "israel" decides the flag passed to GetParshahDataRequest.
     */
    private org.fenvotra.shabbattimes.api.model.Location appLocation;

    /**
     * Set when the fused callback starts getData and cleared when either times callback fires. A
     * second fix that arrives while a request is pending only shows the already-getting status and
     * does not start another fetch.
     */
    public boolean isAPICalled = false;
    /**
     * Month/day/year pattern used both to write and to parse currentDate and the record's
     * LastRequestDate. Parsing gives midnight of that day in the default zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    /**
     * First day of the requested week in dateFormat. resetCurrentDate moves back DAY_OF_WEEK - 1
     * days, so Wednesday (4) goes back three days to Sunday, and Sunday (1) stays on the same day.
     */
    String currentDate = "";
    /**
     * Days whose group starts after this instant are hidden. The value is now plus 7 - DAY_OF_WEEK
     * days: Wednesday (4) gives three days later at the same clock time, the coming Saturday. On
     * Saturday (7) it gives now, which onCreateView then replaces with one week ahead.
     */
    Date displayEndDate = new Date(offsetDate().getTime() + (long) (7 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) * 24 * 60 * 60 * 1000);
    /**
     * newsList holds every loaded day, sorted and without repeats; displayNewsList is the part of
     * it up to displayEndDate that the adapter shows; groupsList keeps the last times response so
     * that a resume can redraw without a new request.
     */
    List<Day> newsList = new ArrayList<>();
    List<Day> displayNewsList = new ArrayList<>();
    List<Group> groupsList = new ArrayList<>();

    /**
     * Picks which canned screen state the next test-mode refresh shows. Values 1 to 16 each have a
     * case; beyond that nothing changes except that the spinner stops.
     */
    int testCount = 1;
    /** The platform listener of a lookup still waiting for its first fix. */
    private LocationListener mLocationListener;
    /** Waits for location services to be switched on after the disabled dialog was cancelled. */
    private BroadcastReceiver providersChangedReceiver;
    /** Runs the header clock; it holds at most the next tick. */
    private final Handler clockHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the fused updates requested in startTracking. Only the first result is used: the
     * callback unregisters itself, stores the fix in RuntimeData, and fetches unless a fetch is
     * already running.
     */
    LocationCallback locationListener = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Removed before anything else, so that later updates at the 16 s interval cannot
            // start more fetches.
            LocationServices.getFusedLocationProviderClient(mainActivity).removeLocationUpdates(locationListener);
            location = locationResult.getLastLocation();
            RuntimeData.getInstance().setLocation(location);
            KLog.e("onLocationResult: " + location);
            if (!isAPICalled) {
                isAPICalled = true;
                getData();
            } else {
                binding.refreshStatus.setText(R.string.already_getting_times);
                setIsRefreshing(false);
            }
        }
    };

    /**
     * The source of "now" for the week and expiry arithmetic. The fix-age checks in
     * readyForLocation call new Date() directly instead.
     */
    private Date offsetDate() {
        return new Date();
    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();
    }

    /**
     * With groups already loaded, the list is redrawn from them and only the reading data is
     * requested again. Otherwise the reading is requested and, if the fragment is attached and has
     * its view, the location lookup starts. Before any record is loaded, appLocation is null and
     * the israel flag stays false.
     */
    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        boolean israel = false;
        if (appLocation != null) israel = appLocation.getName().toLowerCase().contains("israel");
        if (!groupsList.isEmpty()) {
            parseGroups();
            getParshahData(israel);
        } else {
            getParshahData(israel);
            if (lifecycleAttached && lifecycleViewCreated) readyForLocation();
        }
    }

    /**
     * The label produced by getAddress. It stays empty until setupAppLocation has run with a
     * network connection and a fix.
     */
    @Override
    public String getPlaceName() {
        return placename;
    }

    /**
     * Parsing the result back gives midnight of that Sunday, so it sorts before any time later in
     * the week.
     */
    void resetCurrentDate() {
        currentDate = dateFormat.format(
                new Date(
                        offsetDate().getTime() -
                                ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) * 24L * 60 * 60 * 1000)
                )
        );
    }


    /**
     * Starts the lookup here only when the fragment is both resumed and has its view, because
     * readyForLocation writes to the binding straight away.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (lifecycleResumed && lifecycleViewCreated) {
            readyForLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fix, broadcast or tick that came now would find no view. readyForLocation and
        // parseGroups start them again for the next view.
        LocationServices.getFusedLocationProviderClient(mainActivity).removeLocationUpdates(locationListener);
        // The platform listener exists only after the path without Play services had to wait for a
        // fix.
        if (mLocationListener != null)
            ((LocationManager) CommonsCore.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        if (providersChangedReceiver != null)
            requireContext().unregisterReceiver(providersChangedReceiver);
        providersChangedReceiver = null;
        clockHandler.removeCallbacksAndMessages(null);
        // Callbacks still pending after this point find a null binding. setTime checks for that
        // null before touching the header.
        binding = null;
    }

    public CurrentLocationFragment() {
        // Required empty public constructor
    }

    public static CurrentLocationFragment newInstance() {
        return new CurrentLocationFragment();
    }

    /**
     * Builds both adapters, sets the header placeholders and wires the header, next-week, refresh
     * and title clicks. If the fragment is already attached and resumed, the lookup starts at
     * once.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        binding = FragmentNewsBinding.inflate(inflater, container, false);

        // Each new view starts from the current week, whatever week an earlier view had moved to.
        resetCurrentDate();
        // On a Saturday the range runs to the following Saturday, so the coming week is shown. It
        // is counted from now, so that a recreated view does not add another week.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            displayEndDate = new Date(offsetDate().getTime() + 7 * 24 * 60 * 60 * 1000);
        newsAdapter = new NewsAdapter(this);
        binding.lvlist.setAdapter(newsAdapter);

        articlesAdapter = new ArticlesAdapter(this);
        binding.lvfooter.setAdapter(articlesAdapter);


        // A new view may fetch again even if a request started for an earlier view never answered.
        isAPICalled = false;
        // Placeholders that parseGroups and setTime replace once times have loaded.
        binding.locationHeader.subtitleone.setText(R.string.loading);
        binding.locationHeader.subtitlefour.setText("");
        // With coarse permission the click opens the location screen. Without it, the click shows
        // a rationale that leads to the app settings if the system asks for one (API 23 and up);
        // otherwise it requests the initial permission set, whose result goes to the activity
        // under FOREGROUND_REQUEST_CODE.
        binding.locationHeader.getRoot().setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            Analytics.from(getActivity()).sendEvent("Action", "Click", "LocationHeader");
            if (PermissionsUtil.hasPermission(getContext(), PermissionsUtil.COARSE_PERMISSION)) {
                IntentUtil.startLocationActivity(getActivity());
            } else {
                if (PermissionsUtil.atLeastM() && shouldShowRequestPermissionRationale(PermissionsUtil.COARSE_PERMISSION)) {
                    PermissionsUtil.showRationale(getContext(),
                            getString(R.string.location_title),
                            getString(R.string.foreground_location_rationale),
                            getString(R.string.button_settings),
                            getString(R.string.button_cancel),
                            (dialog, which) -> {
                                PermissionsUtil.navigateToSettings(requireActivity(), dialog);
                            },
                            (dialog, which) -> {
                            });
                } else {
                    String[] permissions = PermissionsUtil.buildInitialPermissionRequest();
                    ActivityCompat.requestPermissions(requireActivity(), permissions, MainActivity.FOREGROUND_REQUEST_CODE);
                }
            }
        });
        binding.tvnextweek.setOnClickListener(v -> onShowNextWeek());
        // The spinner's resting position: 130 dp converted to pixels for this screen's density.
        // The false argument turns off scaling of the indicator.
        final float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        binding.swiperefresh.setProgressViewEndTarget(false, (int) offset);
        // Outside test mode, a pull drops the current fix, rebuilds the week range and empties the
        // list. It then reruns the lookup from the start, clearing the cached HTTP data only while
        // a connection is up.
        binding.swiperefresh.setOnRefreshListener(() -> {

            // testing
            if (((MainActivity) requireActivity()).isRunningTest()) {
                setIsRefreshing(true);
                newsList = new ArrayList<>();
                updateDisplay();
                testScenarios();
                return;
            }
            location = null;
            if (AppUtil.isOnLine())
                RuntimeData.getInstance().clearHttpCache();
            resetCurrentDate();
            // The same rule as the field's initializer. On Saturday, 7 - 7 = 0 gives now, and the
            // next line adds seven days, giving the following Saturday.
            displayEndDate = new Date(offsetDate().getTime() + (long) (7 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) * 24 * 60 * 60 * 1000);
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                displayEndDate = new Date(displayEndDate.getTime() + 7 * 24 * 60 * 60 * 1000);
            newsList = new ArrayList<>();
            updateDisplay();
            // Clears the cancelled state so that readyForLocation tries to get a fix again instead
            // of showing the disabled message.
            mainActivity.locationDisabledDialogCancelled = false;
            if (lifecycleAttached && lifecycleResumed) {
                readyForLocation();
            }
        });

        // Opens the article of the first loaded day in the in-app browser. With nothing loaded,
        // the click does nothing.
        binding.tvtitle.setOnClickListener(v -> {
            if (newsList.isEmpty() || getActivity() == null) {
                return;
            }
            Analytics.from(getActivity()).sendEvent("Action", "Click", "parsha");
            openInBrowser("https://www.parsha-site.example/" + newsList.get(0).getHeaderArticleId() + "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app");


        });

        if (lifecycleAttached && lifecycleResumed) {
            readyForLocation();
        }

        return binding.getRoot();
    }

    /**
     * Each test-mode refresh shows the next canned state picked by testCount: a test notification,
     * a status text, a header message, a toast or a dialog.
     */
    private void testScenarios() {
        switch (testCount) {
            case 1:
                AlarmReceiver.testNotification(getContext());
                break;
            case 2:
                binding.refreshStatus.setText(R.string.getting_location);
                binding.locationHeader.subtitlethree.setVisibility(View.VISIBLE);
                binding.mainLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                binding.refreshStatus.setText(R.string.getting_location_name);
                break;
            case 4:
                binding.refreshStatus.setText(R.string.getting_times);
                break;
            case 5:
                binding.refreshStatus.setText(R.string.error_getting_times);
                break;
            case 6:
                binding.refreshStatus.setText(R.string.error_getting_location);
                break;
            case 7:
                binding.refreshStatus.setText(R.string.location_access_denied);
                break;
            case 8:
                binding.refreshStatus.setText(R.string.already_getting_times);
                break;

            case 9:
                binding.locationHeader.subtitleone.setText(R.string.location_access_denied);
                binding.locationHeader.subtitletwo.setText(R.string.please_allow_or_add_a_location_below);
                binding.locationHeader.subtitlethree.setVisibility(View.GONE);
                binding.mainLayout.setVisibility(View.GONE);
                break;

            case 10:
                binding.locationHeader.subtitleone.setText(R.string.location_services_disabled);
                binding.locationHeader.subtitletwo.setText(R.string.please_enable_or_add_a_location_below);
                binding.locationHeader.subtitlethree.setVisibility(View.GONE);
                binding.mainLayout.setVisibility(View.GONE);
                break;

            case 11:
                binding.locationHeader.subtitleone.setText(R.string.location_services_disabled);
                binding.locationHeader.subtitletwo.setText(R.string.please_enable_or_add_a_location_below);
                binding.locationHeader.subtitlethree.setVisibility(View.GONE);
                binding.mainLayout.setVisibility(View.GONE);
                break;

            case 12:
                ToastUtil.showToast(getString(R.string.could_not_connect_insufficient_saved_data));
                break;

            case 13:
                ToastUtil.showToast(getResources().getString(R.string.no_internet_connection));
                break;

            case 14:
                AlertDialog.Builder foreGroundDialog = new AlertDialog.Builder(getContext());
                foreGroundDialog.setMessage(R.string.foreground_location_rationale);
                foreGroundDialog.setNeutralButton(R.string.button_not_now, (dialog, which) -> {
                });
                foreGroundDialog.setPositiveButton(R.string.button_continue, (dialog, which) -> {

                });
                foreGroundDialog.show();
                break;

            case 15:
                AlertDialog.Builder fineDialog = new AlertDialog.Builder(getContext());
                fineDialog.setMessage(R.string.permission_fine_location_required);
                fineDialog.setNeutralButton(R.string.never_button, (dialog, which) -> {

                });
                fineDialog.setPositiveButton(R.string.show_settings_button, (dialog, which) -> {

                });
                fineDialog.show();
                break;

            case 16:
                AlertDialog.Builder backgroundDialog = new AlertDialog.Builder(getContext());
                backgroundDialog.setMessage(R.string.permission_background_location_required);
                backgroundDialog.setNeutralButton(R.string.button_not_now, (dialog, which) -> {

                });
                backgroundDialog.setPositiveButton(R.string.button_continue, (dialog, which) -> {

                });
                backgroundDialog.show();
                break;
        }
        // testCount is checked before it is increased. Steps 1 to 7 therefore keep the spinner for
        // one second so their status text can be seen, and later steps stop it at once.
        if (testCount > 7) {
            setIsRefreshing(false);
        } else {
            new Handler(Objects.requireNonNull(Looper.getMainLooper())).postDelayed(() -> setIsRefreshing(false), 1000);
        }
        testCount++;
    }

    /**
     * Decides how to reach a fix, in this order: no connection, missing permission, location
     * services refused, then Play services or the platform LocationManager. Each branch either
     * shows a message and returns, or ends in getData or in waiting for a fix.
     */
    private void readyForLocation() {
        // Without a connection no fix is needed. getData then takes the offline branch of
        // setupAppLocation, which uses the saved record's coordinates.
        if (!AppUtil.isOnLine()) {
            getData();
            return;
        }
        // The spinner stops before the checks that may return with only a header message.
        setIsRefreshing(false);
        boolean hasLocationAccess = PermissionsUtil.hasPermission(getContext(), PermissionsUtil.COARSE_PERMISSION);
        if (!hasLocationAccess) {
            binding.locationHeader.subtitleone.setText(R.string.location_access_denied);
            binding.locationHeader.subtitletwo.setText(R.string.please_allow_or_add_a_location_below);
            binding.locationHeader.subtitlethree.setVisibility(View.GONE);
            binding.mainLayout.setVisibility(View.GONE);
            return;
        }

        // The user dismissed the location-disabled dialog, so the list is hidden and the method
        // returns. It is run again only when the system broadcasts a change in location providers.
        if (mainActivity.locationDisabledDialogCancelled) {
            binding.locationHeader.subtitleone.setText(R.string.location_services_disabled);
            binding.locationHeader.subtitletwo.setText(R.string.please_enable_or_add_a_location_below);
            binding.locationHeader.subtitlethree.setVisibility(View.GONE);
            binding.mainLayout.setVisibility(View.GONE);

            if (getContext() == null)
                return;

            // A receiver still waiting from an earlier call is replaced, not joined by another.
            if (providersChangedReceiver != null)
                getContext().unregisterReceiver(providersChangedReceiver);
            // Any providers-changed broadcast counts, whichever way the change went. The receiver
            // clears the flag, unregisters itself, and reruns the whole check only if the view is
            // ready and resumed.
            getContext().registerReceiver(providersChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null && intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        mainActivity.locationDisabledDialogCancelled = false;
                        context.unregisterReceiver(this);
                        providersChangedReceiver = null;

                        if (lifecycleAttached && lifecycleViewCreated && lifecycleResumed) {
                            readyForLocation();
                        }

                    }
                }
            }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            return;
        }

        // The status and list area are shown again, because an earlier call may have hidden them.
        binding.refreshStatus.setText(R.string.getting_location);
        binding.locationHeader.subtitlethree.setVisibility(View.VISIBLE);
        binding.mainLayout.setVisibility(View.VISIBLE);
        if (isGooglePlayServicesAvailable(mainActivity)) {

            setIsRefreshing(true);

            // The cached fix is used only if its age is under 5 * 60 * 1000 = 300000 ms. A fix
            // taken 4 minutes ago is used; a fix taken 6 minutes ago, a null result or a failed
            // task leads to startTracking instead.
            Task<android.location.Location> task = LocationServices.getFusedLocationProviderClient(mainActivity).getLastLocation();
            task.addOnCompleteListener(locationTask -> {
                if (locationTask.isSuccessful()) {
                    if (locationTask.getResult() == null) {
                        location = null;
                        startTracking();
                    } else {
                        location = locationTask.getResult();
                        if (location != null) {
                            Date now = new Date();
                            long diff = now.getTime() - location.getTime();
                            if (diff < 5 * 60 * 1000) {
                                RuntimeData.getInstance().setLocation(location);
                                getData();
                            } else {
                                location = null;
                                startTracking();
                            }
                        } else {
                            startTracking();
                        }
                    }

                } else {
                    startTracking();
                }
            });
            // Only logs. The complete listener above also runs for a failed task, and it has
            // already started tracking.
            task.addOnFailureListener(e -> {
                Log.e("TAG", "error: " + e.getLocalizedMessage());
            });
        } else {
            // Without Play services, the platform LocationManager is used. Location switched off
            // entirely shows the disabled message and ends the lookup.
            final LocationManager locationManager = (LocationManager) CommonsCore.context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null || !LocationManagerCompat.isLocationEnabled(locationManager)) {
                binding.locationHeader.subtitleone.setText(R.string.location_services_disabled);
                binding.locationHeader.subtitletwo.setText(R.string.please_enable_or_add_a_location_below);
                binding.locationHeader.subtitlethree.setVisibility(View.GONE);
                binding.mainLayout.setVisibility(View.GONE);
                return;
            }
            // The last known fix of each enabled provider is read; a disabled provider leaves its
            // fix null.
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            android.location.Location gpsLoc = null;
            android.location.Location netLoc = null;
            if (gps_enabled) {
                gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (network_enabled) {
                netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // Ties go to GPS, because only a strictly larger GPS accuracy radius picks the network
            // fix. GPS at 20 m against network at 50 m keeps GPS.
            if (gpsLoc != null && netLoc != null) {
                // a smaller accuracy value means a more accurate fix
                if (gpsLoc.getAccuracy() > netLoc.getAccuracy()) {
                    location = netLoc;
                } else {
                    location = gpsLoc;
                }
            } else if (gpsLoc != null) {
                location = gpsLoc;
            } else if (netLoc != null) {
                location = netLoc;
            }
            // If neither provider had a fix, location keeps whatever it held before, and that
            // value faces the same five-minute age test.
            if (location != null && new Date().getTime() - location.getTime() < 5 * 60 * 1000) {
                RuntimeData.getInstance().setLocation(location);
                getData();
            } else {
                location = null;
                // Waits on both enabled providers at once. The first delivered fix removes this
                // listener from every provider and fetches. A second delivery already queued finds
                // location set and less than five minutes old, so it is dropped and only one fetch
                // starts.
                mLocationListener = new LocationListener() {
                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {

                    }

                    @Override
                    public void onProviderDisabled(String s) {

                    }

                    @Override
                    public void onLocationChanged(android.location.Location l) {
                        if (location != null) {
                            Date now = new Date();
                            long diff = now.getTime() - location.getTime();
                            if (diff <= 5 * 60 * 1000)
                                return;
                        }
                        locationManager.removeUpdates(this);
                        location = l;
                        RuntimeData.getInstance().setLocation(location);
                        getData();
                    }
                };
                // Zero minimum time and distance ask for a fix as soon as a provider has one.
                // Updates arrive on the calling thread's looper.
                if (gps_enabled) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, mLocationListener);
                if (network_enabled) locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, mLocationListener);
            }
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Any other status, such as missing,
     * disabled or needing an update, sends readyForLocation down the platform LocationManager
     * path.
     */
    public boolean isGooglePlayServicesAvailable(final Context activity) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Asks for high-accuracy updates (16 s interval, 5 s at fastest), but first checks the device
     * settings against that request. A resolvable mismatch shows the system dialog through the
     * activity; an unfixable one shows a toast; any other failure code only changes the status
     * text. After a successful check, permission is checked again before updates go to
     * locationListener, which keeps only the first one.
     */
    private void startTracking() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(16000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(requireActivity());
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnFailureListener(e -> {
                    binding.refreshStatus.setText(R.string.error_getting_location);
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                    "location settings ");
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(requireActivity(), CurrentLocationFragment.REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i(TAG, "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " + "fixed here. Fix in Settings.";
                            Log.e(TAG, errorMessage);
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                })
                .addOnSuccessListener(locationSettingsResponse -> {
                    Log.e("TAG", "error: " + locationSettingsResponse.getLocationSettingsStates());
                    boolean hasLocationAccess = PermissionsUtil.hasPermission(getContext(), PermissionsUtil.COARSE_PERMISSION);
                    if (hasLocationAccess) {
                        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mainActivity);
                        // Success listeners of a Task run on the main thread, so the updates are
                        // delivered on the main looper.
                        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationListener, Looper.myLooper());
                    } else {
                        binding.refreshStatus.setText(R.string.location_access_denied);
                    }
                });
    }

    /**
     * Online with a fix, the method rebuilds and saves the current-location record and reschedules
     * the alarms. Otherwise it loads the saved record, makes location from its latlng and may move
     * currentDate back to the week last requested.
     */
    private void setupAppLocation() {
        boolean isOnline = AppUtil.isOnLine();
        if (isOnline && location != null) {
            appLocation = PreferenceUtil.getCurrentLocation();
            // Rounds to four decimals: 12.345678 becomes 123456.78, which rounds to 123457 and
            // divides back to 12.3457.
            double latitude = (double) Math.round(location.getLatitude() * 10000) / 10000;
            double longitude = (double) Math.round(location.getLongitude() * 10000) / 10000;
            latlng = latitude + "," + longitude;
            Log.e("lat", String.valueOf((long) (Math.round(location.getLatitude() * 10000) / 10000)));
            Log.e("long", String.valueOf((long) (Math.round(location.getLongitude() * 10000) / 10000)));
            tz = DateUtil.getOffset();

            // "60" when the default time zone is in daylight time right now, otherwise "0".
            dstoffset = TimeZone.getDefault().inDaylightTime(offsetDate()) ? "60" : "0";
            // Geocodes the raw coordinates, not the rounded ones, and also changes the status text
            // while it runs.
            placename = getAddress(location.getLatitude(), location.getLongitude());
            KLog.e("latlng: " + latlng);
            KLog.e("tz: " + tz);
            KLog.e("dstoffset: " + dstoffset);
            KLog.e("placename: " + placename);
            KLog.e("currentDate: " + currentDate);
            // The record is marked as the device-location one, with the fixed id "0000".
            appLocation.setCurrentLocationEnabledFlag(true);
            appLocation.setId("0000");
            appLocation.setName(placename);
            appLocation.Latlng = latlng;
            appLocation.Dst = dstoffset;
            appLocation.Tz = tz;
            // Stores currentDate only when no date was stored yet or when currentDate is already
            // in the past. The Sunday of this week is stored, while a future week reached through
            // next-week is not.
            try {
                if (appLocation.LastRequestDate == null || Objects.requireNonNull(dateFormat.parse(currentDate)).before(offsetDate()))
                    appLocation.LastRequestDate = currentDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            appLocation.Tzname = tzname;
            PreferenceUtil.setCurrentLocation(appLocation);
            AlarmReceiver.scheduleAlarmsForLocation(CommonsCore.context, currentDate, appLocation);
        } else {
            // The saved latlng is split on its comma into the latitude and longitude of a
            // synthetic fix with provider name "cached".
            appLocation = PreferenceUtil.getCurrentLocation();
            location = new android.location.Location("cached");
            location.setLatitude(Double.parseDouble(appLocation.Latlng.split(",")[0]));
            location.setLongitude(Double.parseDouble(appLocation.Latlng.split(",")[1]));
            try {
                // A past saved week replaces currentDate when it is less than 21 days before it.
                // If currentDate is this Sunday and the saved date is the Sunday one week earlier,
                // the saved week is requested; a saved date four weeks back is ignored.
                if (appLocation.LastRequestDate != null) {
                    if (Objects.requireNonNull(dateFormat.parse(appLocation.LastRequestDate)).before(offsetDate())) {
                        if (Objects.requireNonNull(dateFormat.parse(currentDate)).getTime() - 3 * 7 * 24L * 60 * 60 * 1000 < Objects.requireNonNull(dateFormat.parse(appLocation.LastRequestDate)).getTime())
                            currentDate = appLocation.LastRequestDate;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Half-up rounding to places decimals; negative places are rejected. round(12.345678, 4) uses
     * factor 10000 and gives 12.3457. Values larger than about 9.2e18 / factor overflow the long
     * factor range.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Builds a short label from the first geocoder result, ordered as region then detail. For a US
     * result with a state code the parts start with the state, sub-locality and locality; other
     * countries start with the country name, locality and admin area. The label is the second
     * part, a comma, then the first part. One part is returned alone, and no parts give the
     * coordinates rounded to four decimals.
     */
    private String getAddress(double latitude, double longitude) {
        ArrayList<String> addressParts = new ArrayList<>();
        List<Address> addresses = null;
        if (Geocoder.isPresent()) {
            binding.refreshStatus.setText(R.string.getting_location_name);
            Geocoder geocoder = new Geocoder(mainActivity, Locale.getDefault());
            try {
                // Up to three results are asked for, but only the first is read. If the call
                // throws, a single result is tried once more; if that also fails, addresses stays
                // null and the label falls back to the coordinates.
                addresses = geocoder.getFromLocation(latitude, longitude, 3);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }


        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            int maxAddressLineIndex = address.getMaxAddressLineIndex();
            String usState = "";
            if (maxAddressLineIndex > -1) {
                // Only the text before "USA" in the first address line is searched, and the loop
                // keeps the last match. In "… City, ST 00000, USA" the state is "ST"; a two-letter
                // word needs a space on both sides to match.
                Pattern pattern = Pattern.compile(" [A-Z]{2} ");
                String fullAddressString = address.getAddressLine(0);
                if (fullAddressString.contains("USA")) {
                    Matcher matcher = pattern.matcher(fullAddressString.substring(0, fullAddressString.indexOf("USA")));
                    while (matcher.find()) {
                        usState = matcher.group().trim();
                    }
                }
            }

            // A result in the United States with no state code found uses "USA" as its first part,
            // so the state-style ordering below still applies.
            if (address.getCountryName() != null && "United States".equals(address.getCountryName()) && usState.isEmpty()) {
                usState = "USA";
            }

            if (address.getCountryName() != null && usState.isEmpty()) {
                addressParts.add(address.getCountryName());
            } else if (!usState.isEmpty()) {
                addressParts.add(usState);
            }

            if (address.getSubLocality() != null && !usState.isEmpty()) {
                addressParts.add(address.getSubLocality());
            }

            if (address.getLocality() != null) {
                addressParts.add(address.getLocality());
            }
            if (address.getAdminArea() != null) {
                addressParts.add(address.getAdminArea());
            }

            if (address.getSubAdminArea() != null) {
                addressParts.add(address.getSubAdminArea());
            }

            if (address.getSubLocality() != null && usState.isEmpty()) {
                addressParts.add(address.getSubLocality());
            }

        }
        if (addressParts.isEmpty()) {
            return round(latitude, 4) + ", " + round(longitude, 4);
        } else if (addressParts.size() == 1) {
            return addressParts.get(0);
        } else {
            // Examples: [ST, Town, …] gives "Town, ST"; for another country, [Country, Town, …]
            // gives "Town, Country". With no locality, the admin area or next part takes the
            // second place.
            return addressParts.get(1) + ", " + addressParts.get(0);
        }
    }

    /**
     * setupAppLocation runs first, because it sets location, appLocation and possibly currentDate,
     * which everything after it reads. The reading data and the times are then requested side by
     * side. Anything thrown while preparing or sending stops the spinner and goes no further.
     */
    private void getData() {
        String languageKey = AppUtil.getLanguageKey();
        try {
            setupAppLocation();
            if (location == null) {
                setIsRefreshing(false);
                isAPICalled = false;
                readyForLocation();
                return;
            }
            boolean israel = appLocation.getName().toLowerCase().contains("israel");
            getParshahData(israel);
            binding.refreshStatus.setText(R.string.getting_times);
            // Times for the week starting at currentDate, in the saved record's place and the
            // app's language.
            new GetTimesRequest(currentDate, appLocation, languageKey, new AppHttpCallback<GetTimesResponse>(mainActivity) {
                @Override
                public void onError(String message) {
                    // The guard is cleared first, even when the fragment has detached, so a later
                    // fix can fetch again.
                    isAPICalled = false;
                    if (getActivity() == null)
                        return;

                    Analytics.from(requireActivity()).sendEvent("Action", "Load Times", "Times unavailable~" + appLocation.getName());

                    setIsRefreshing(false);
                    binding.refreshStatus.setText(R.string.error_getting_times);
                    if (!AppUtil.isOnLine()) {
                        ToastUtil.showToast(getString(R.string.could_not_connect_insufficient_saved_data));
                    } else {
                        ToastUtil.showToast(message);
                    }

                    // Offline, with currentDate in the future after a next-week step, the range is
                    // stepped back: the end date moves back seven days and currentDate becomes
                    // that day, so the same range can be asked for again.
                    try {
                        if (!AppUtil.isOnLine() && Objects.requireNonNull(dateFormat.parse(currentDate)).after(offsetDate())) {
                            displayEndDate = new Date(displayEndDate.getTime() - 7 * 24 * 60 * 60 * 1000);
                            currentDate = dateFormat.format(displayEndDate);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(GetTimesResponse response) {
                    isAPICalled = false;
                    if (getActivity() == null)
                        return;
                    // A success while offline means the response came from saved data, which the
                    // toast tells the user.
                    if (!AppUtil.isOnLine())
                        Toast.makeText(getContext(), "Could not connect. Loading saved data.", Toast.LENGTH_SHORT).show();
                    Analytics.from(requireActivity()).sendEvent("Action", "Load Times", appLocation.getName());

                    // The first group's place name is saved before parseGroups runs, so the stored
                    // record carries it even if rendering fails.
                    Group group = response.getGroupsList().get(0);
                    group.setInfo(group.getInfo(), getActivity());
                    org.fenvotra.shabbattimes.api.model.Location loc = PreferenceUtil.getCurrentLocation();
                    loc.setName(group.getPlaceName());
                    PreferenceUtil.setCurrentLocation(loc);

                    setIsRefreshing(false);
                    groupsList = response.getGroupsList();
                    parseGroups();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
            setIsRefreshing(false);
        }
    }

    /**
     * Shows the time and schedules the next tick at the start of the next minute: at 10:15:42 the
     * delay is (60 - 42) * 1000 = 18000 ms. Once the view is gone the null check ends the chain.
     */
    private void setTime() {
        if (binding == null)
            return;
        binding.locationHeader.subtitlefour.setText(DateUtil.getTimeStr(offsetDate(), true));
        int seconds = Calendar.getInstance().get(Calendar.SECOND);
        int millis = 60 - seconds;
        millis *= 1000;
        // An earlier tick still waiting is replaced, so each view runs one clock.
        clockHandler.removeCallbacksAndMessages(null);
        clockHandler.postDelayed(this::setTime, millis);
    }


    /**
     * The reading is requested for currentDate or, once days are loaded, for the start of the
     * first day's group. That start is taken from its "/Date(N)/" text as N milliseconds. On a
     * Saturday the date moves seven days ahead to the coming week. Errors show a toast chosen from
     * the message text.
     */
    private void getParshahData(boolean israel) {
        try {
            String date = currentDate;
            if (!newsList.isEmpty() && newsList.get(0).GroupGmtStartDate != null) {
                date = dateFormat.format(new Date(Long.parseLong(newsList.get(0).GroupGmtStartDate.replaceAll("/Date\\(|\\)/", ""))));
            }
            // currentDate is normally set, but a null falls back to today.
            if (date == null) {
                date = dateFormat.format(offsetDate());
            }
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                date = dateFormat.format(
                        new Date(Objects.requireNonNull(dateFormat.parse(date)).getTime() +
                                7 * 24L * 60 * 60 * 1000
                        )
                );
            }
            String languageKey = AppUtil.getLanguageKey();
            new GetParshahDataRequest(israel, date, languageKey, new AppHttpCallback<GetParshahDataResponse>(mainActivity) {
                @Override
                public void onError(String message) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (message.contains("Unable to resolve host")) {
                        ToastUtil.showToast(getResources().getString(R.string.no_internet_connection));
                    } else if (message.contains("End of input")) {
                        ToastUtil.showToast("Missing Parshah");
                    } else {
                        ToastUtil.showToast(message);
                    }
                }

                @Override
                public void onSuccess(GetParshahDataResponse response) {
                    if (getActivity() == null)
                        return;
                    // The title template's parshahtitle placeholder is filled with the response
                    // title.
                    binding.tvtitle.setText(AppUtil.withParams(getString(R.string.parsha_title_template), Map.ofEntries(Map.entry("parshahtitle", response.getTitle()))));
                    if (getActivity() != null) {
                        articlesAdapter.setNews(response.getArticlesList());
                        AppUtil.setListViewHeightBasedOnChildren(binding.lvfooter);
                        Log.d(TAG, "articles updated");
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next week: currentDate advances seven days (or resets if it is empty), the end
     * date moves seven days later, and the list is redrawn. If every loaded day is then shown,
     * currentDate becomes the new end date's day and getData fetches the range from there.
     */
    public void onShowNextWeek() {
        try {
            if (currentDate == null || currentDate.isEmpty()) {
                resetCurrentDate();
            } else {
                Calendar c = Calendar.getInstance();
                c.setTime(Objects.requireNonNull(dateFormat.parse(currentDate)));
                c.add(Calendar.DATE, 7);
                currentDate = dateFormat.format(c.getTime());
            }
            displayEndDate = new Date(displayEndDate.getTime() + 7 * 24 * 60 * 60 * 1000);
            updateDisplay();

            Analytics.from(binding.activityMain.getContext()).sendEvent("Action", "Load next week", placename, new HashMap<Integer, String>() {
                {
                    put(Analytics.TOTALWEEKS, "" + getTotalWeeksDisplayed());
                }
            });
            // Equal sizes mean no loaded day lies beyond the new end date, so more must be
            // fetched.
            if (displayNewsList.size() >= newsList.size()) {
                currentDate = dateFormat.format(displayEndDate.getTime());
                getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts distinct header titles among the shown days, which the analytics events report as the
     * number of weeks. Fourteen days under two titles give 2.
     */
    public int getTotalWeeksDisplayed() {
        ArrayList<String> strings = new ArrayList<>();
        for (Day d : displayNewsList) {
            if (!strings.contains(d.getHeaderTitle())) {
                strings.add(d.getHeaderTitle());
            }
        }
        return strings.size();
    }

    /**
     * Merges the new days into newsList and sorts them by GmtDateTime, with "/Date(" and ")/"
     * stripped and the rest compared as strings. A day is dropped if it repeats the raw
     * GmtDateTime of the day before it, or if its group ended more than a day ago. Both newsList
     * and the returned value become the new list.
     */
    private List<Day> getUniqueNews(ArrayList<Day> dayArrayList) {
        Comparator<Day> comparator = (day, day1) -> {
            String date1 = day.getGmtDateTime().replaceAll("/Date\\(|\\)/", "");
            String date2 = day1.getGmtDateTime().replaceAll("/Date\\(|\\)/", "");
            return date1.compareTo(date2);
        };
        newsList.addAll(dayArrayList);
        Collections.sort(newsList, comparator);
        ArrayList<Day> arrayList = new ArrayList<>();
        String previousDate = "";
        for (Day day : newsList) {
            if (arrayList.isEmpty() || !previousDate.equals(day.getGmtDateTime())) {
                // A day whose group ends at instant E is kept while now is before E plus 24 hours.
                if (new Date(Long.parseLong(day.GroupGmtEndDate.replaceAll("/Date\\(|\\)/", "")) + 24L * 60 * 60 * 1000).after(offsetDate())) {
                    arrayList.add(day);
                }
            }
            // Updated for dropped days too, so a run of equal dates is compared against its own
            // first member.
            previousDate = day.getGmtDateTime();
        }
        newsList = arrayList;
        return arrayList;
    }

    /**
     * Expects at least one group, and a first group with at least one day. The first group gives
     * the place name and details; every group's days are flattened, marked first or last in their
     * group, and given the group's start and end. The header, the saved record and the clock are
     * then updated, and the list is merged and redrawn. Run again on the same groups, the days are
     * merged once more and getUniqueNews drops them as repeats.
     */
    private void parseGroups() {
        Group group = groupsList.get(0);
        group.setInfo(group.getInfo(), requireActivity());
        org.fenvotra.shabbattimes.api.model.Location loc = PreferenceUtil.getCurrentLocation();
        loc.setName(group.getPlaceName());
        // Details are reset from the group on each call, so the DST note below is never added
        // twice.
        loc.PlaceDetails = group.getPlaceDetails();
        appLocation = loc;
        ArrayList<Day> arrayList = new ArrayList<>();
        for (int i = 0; i < groupsList.size(); i++) {
            Group g = groupsList.get(i);
            Day[] days = g.getDaysList().toArray(new Day[0]);

            for (int j = 0; j < days.length; j++) {
                Day day = days[j];
                if (j == 0) {
                    day.firstInGroup = true;
                }
                if (j == (days.length - 1)) {
                    day.lastInGroup = true;
                }
                day.GroupGmtStartDate = g.getGmtStartDate();
                day.GroupGmtEndDate = g.getGmtEndDate();
                arrayList.add(day);
            }
            // Only the first day of the first group decides the note, and it matches the exact
            // text "True".
            if (i == 0 && g.getDaysList().get(0).getDst().equals("True")) {
                loc.PlaceDetails = loc.PlaceDetails + " | " + getString(R.string.dst_is_in_effect);
            }
        }
        binding.locationHeader.subtitleone.setText(Html.fromHtml(loc.getName()));
        // Only the first separator becomes a line break: "A | B | C" shows as A, then "B | C" on
        // the next line.
        binding.locationHeader.subtitletwo.setText(Html.fromHtml(loc.PlaceDetails.replaceFirst(" \\| ", "<br />")));
        PreferenceUtil.setCurrentLocation(loc);
        setTime();
        newsList = getUniqueNews(arrayList);
        updateDisplay();
    }

    /**
     * Rebuilds the shown list from newsList, keeping its order and skipping days whose group
     * starts after displayEndDate. A group starting one minute after the end date is hidden, while
     * one starting exactly at it is kept.
     */
    private void updateDisplay() {
        displayNewsList.clear();

        for (Day day : newsList) {
            if (new Date(Long.parseLong(day.GroupGmtStartDate.replaceAll("/Date\\(|\\)/", ""))).after(displayEndDate))
                continue;
            displayNewsList.add(day);
        }
        newsAdapter.setNews(displayNewsList);
        AppUtil.setListViewHeightBasedOnChildren(binding.lvlist);
    }

    public void openInBrowser(String uri) {
        IntentUtil.openInModalBrowserWithContext(getActivity(), uri);
    }


    /**
     * The next-week link is hidden while loading, and the status text is shown only then.
     */
    private void setIsRefreshing(boolean refreshing) {
        binding.swiperefresh.setRefreshing(refreshing);
        binding.tvnextweek.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        binding.refreshStatus.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one image and opens the share chooser. It stacks the header without its local-time
     * row, the rows of the first week (up to the first change of header title) and the app logo,
     * over the stretched background. The PNG is written to images/ShabbatTimes.png in the cache
     * directory, replacing any earlier one.
     */
    @Override
    public void shareScreenshot() {
        List<Bitmap> bitmaps = new ArrayList<>();
        View titleView = binding.locationHeader.getRoot();
        binding.locationHeader.localTimeLayout.setVisibility(View.GONE);
        titleView.setDrawingCacheEnabled(true);
        titleView.buildDrawingCache();
        Bitmap titleBitmap = titleView.getDrawingCache();
        // The total height starts with the header and grows by each part added, and sizes the
        // final bitmap.
        int height = 0;
        if (titleBitmap != null) {
            bitmaps.add(titleBitmap);
            height = titleView.getMeasuredHeight();
        }
        Bitmap listBitmap;


        String dayTitle = "";
        for (int i = 0; i < newsAdapter.getCount(); i++) {
            Day day = newsAdapter.getItem(i);
            // The loop stops at the first row whose title differs from the one before, so only the
            // first week is included.
            if (!dayTitle.isEmpty() && !dayTitle.equals(day.getHeaderTitle())) {
                break;
            }
            dayTitle = day.getHeaderTitle();


            // Fresh row views, unattached to the list, are measured at the list's exact width with
            // unconstrained height and then laid out, so that their drawing cache has a real size.
            View view = newsAdapter.getView(i, null, binding.lvlist);
            view.measure(View.MeasureSpec.makeMeasureSpec(binding.lvlist.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            listBitmap = view.getDrawingCache();
            if (listBitmap != null) {
                bitmaps.add(listBitmap);
                height += view.getMeasuredHeight();
            }
        }
        Bitmap logo = BitmapFactory.decodeResource(CommonsCore.context.getResources(), R.drawable.fenvotra);
        Matrix matrix = new Matrix();
        // Scales the logo to half the layout width with its aspect kept: a 1080 px layout and a
        // 270 px logo give a factor of 2.0, so the logo becomes 540 px wide.
        matrix.postScale(binding.activityMain.getWidth() / 2f / logo.getWidth(), binding.activityMain.getWidth() / 2f / logo.getWidth());
        logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
        bitmaps.add(logo);
        height += logo.getHeight();

        Bitmap bmp = Bitmap.createBitmap(binding.activityMain.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        Bitmap mainbmp = BitmapFactory.decodeResource(CommonsCore.context.getResources(), R.drawable.main_bg);
        matrix = new Matrix();
        // The background is stretched on each axis separately to cover the whole canvas, whatever
        // its own proportions.
        matrix.postScale((float) binding.activityMain.getWidth() / mainbmp.getWidth(), (float) height / mainbmp.getHeight());
        mainbmp = Bitmap.createBitmap(mainbmp, 0, 0, mainbmp.getWidth(), mainbmp.getHeight(), matrix, true);
        canvas.drawBitmap(mainbmp, 0, 0, paint);


        int currentHeight = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            // Each part is centred horizontally: a 540 px part on a 1080 px canvas is drawn at x =
            // 270, directly below the part before it.
            canvas.drawBitmap(bitmap, (binding.activityMain.getWidth() - bitmap.getWidth()) / 2f, currentHeight, paint);
            currentHeight += bitmap.getHeight();
        }
        // Brings the local-time row back, since it was hidden only for the capture.
        titleView.findViewById(R.id.local_time_layout).setVisibility(View.VISIBLE);

        String path = requireContext().getCacheDir().toString();
        File directory = new File(path, "images");
        directory.mkdirs();
        File myPath = new File(directory, "ShabbatTimes.png");

        try (FileOutputStream fos = new FileOutputStream(myPath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            // The authority must match a FileProvider declared for the app, and the file must lie
            // in one of its configured paths.
            Uri contentUri = FileProvider.getUriForFile(requireContext(), "org.fenvotra.shabbattimes.fileprovider", myPath);
            // Lets the app chosen in the share chooser read the content URI without storage
            // permission.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            Analytics.from(binding.activityMain.getContext()).sendEvent("Action", "Share", placename, new HashMap<Integer, String>() {
                {
                    put(Analytics.TOTALWEEKS, "" + getTotalWeeksDisplayed());
                }
            });

            startActivity(Intent.createChooser(share, "Share Times"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
