/*
 * Lets the user search for places and add one as a saved location. Typing in the search field is
 * debounced through a Handler: each edit reposts input_finish_checker, which clears the list for
 * empty text or calls getData to run GetPlacesRequest. A successful response replaces both
 * locationList and the adapter's data, so tapping a position picks the place shown there. The tap
 * saves the place with notifications on, schedules its alarms, records an analytics event, flags
 * the location change and closes the screen.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.api.requests.GetPlacesRequest;
import org.fenvotra.shabbattimes.api.response.GetPlacesResponse;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.databinding.ActivityAddLocationBinding;
import org.fenvotra.shabbattimes.notification.AlarmReceiver;
import org.fenvotra.shabbattimes.ui.adapter.AddLocationAdapter;
import org.fenvotra.shabbattimes.util.AppUtil;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.ToastUtil;

public class AddLocationActivity extends BaseActivity {
    public static String TAG = AddLocationActivity.class.getSimpleName();
    private ActivityAddLocationBinding binding;
    InputMethodManager inputMethodManager;
    private AddLocationAdapter locationAdapter;
    List<Location> locationList = new ArrayList<>();
    /**
     * Stays false until the first non-empty search; getData uses the search text as the query only
     * when it is true, and a fixed default query otherwise.
     */
    boolean isFilterApply = false;
    long delay = 500; // half a second after user stops typing
    /**
     * Time in milliseconds of the latest edit, set in afterTextChanged and compared in
     * input_finish_checker.
     */
    long last_text_edit = 0;
    /**
     * Created on the main thread along with the activity, so posted checks run on the UI thread
     * and can touch the views.
     */
    Handler handler = new Handler();
    String currentDate = "";
    /**
     * Formats dates as two-digit month, two-digit day and four-digit year separated by slashes;
     * currentDate is formatted once in onCreate and passed to alarm scheduling.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddLocationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
            currentDate = dateFormat.format(new Date());
            locationAdapter = new AddLocationAdapter(this);
            binding.lvlist.setAdapter(locationAdapter);
            binding.lvlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes locationList, which holds the same list last passed to the
                    // adapter.
                    Location location = locationList.get(position);
                    location.setNotifyEnabled(true);
                    location.setBeforeNotifyHour(6); // Default 6 hours before candle lighting to notify
                    PreferenceUtil.addRemoveLocation(location);

                    // Alarms are scheduled from the date captured in onCreate, not from the time
                    // of the tap.
                    AlarmReceiver.scheduleAlarmsForLocation(AddLocationActivity.this, currentDate, location);

                    Objects.requireNonNull(Analytics.from(getApplicationContext())).
                            sendEvent("Action",
                                    getString(R.string.location_added),
                                    location.getName() + "~" + location.getId(),
                                    new HashMap<Integer, String>() {{
                                        put(Analytics.LOCATIONPOSITION, position + "");
                                        put(Analytics.SEARCHTERM, binding.etsearch.getText().toString().trim());
                                        // Read after addRemoveLocation, so the count reflects the
                                        // saved list after this change.
                                        put(Analytics.TOTAL_LOCATIONS, PreferenceUtil.getLocations().size() + "");
                                    }});

                    PreferenceUtil.isLocationChanged().set(true);
                    finish();
                }
            });

        binding.toolbarLocation.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButton();
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


            binding.etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Hides the keyboard on the search action and consumes the event; the
                        // search itself is driven by the text watcher, not by this action.
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    }
                    return false;
                }
            });
            binding.etsearch.addTextChangedListener(new Filter());


    }

    private void getData() {
        try {
            PreferenceUtil.getCurrentLocation();
            // When offline, no request is sent and only a toast is shown, leaving the current list
            // in place.
            if (AppUtil.isOnLine()) {
                // The loader is shown before the request and hidden in both onSuccess and onError.
                binding.progressLoader.setVisibility(View.VISIBLE);
                new GetPlacesRequest(!isFilterApply ? "jeru" : binding.etsearch.getText().toString().trim(),
                        new AppHttpCallback<GetPlacesResponse>(this) {
                            @Override
                            public void onSuccess(GetPlacesResponse response) {
                                locationList = response.getLocationList();
                                binding.lvlist.setVisibility(View.VISIBLE);
                                locationAdapter.setLocations(locationList);

                                binding.progressLoader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(String error) {
                                binding.progressLoader.setVisibility(View.GONE);
                                ToastUtil.showToast(error);
                            }
                        }).execute();
            } else {
                ToastUtil.showToast(getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
            // Any exception while starting the request is printed, and the screen is left as it
            // was.
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.from(this).setScreenName("Add Location Screen");
        reDraw();
    }

    private void reDraw() {
        // set title
        binding.toolbarLocation.title.setText(getResources().getString(R.string.add_location));
    }

    /**
     * Invoked from the back button
     */
    public void onBackButton() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private class Filter implements TextWatcher {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each keystroke cancels the pending check, so with keystrokes 200 ms apart no check
            // runs until 500 ms after the last one.
            handler.removeCallbacks(input_finish_checker);

        }

        public void afterTextChanged(Editable s) {
            last_text_edit = System.currentTimeMillis();
            handler.postDelayed(input_finish_checker, delay);

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
    }

    private final Runnable input_finish_checker = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                // Text made only of whitespace counts as empty and clears the list without a
                // request; any other text turns on filtering and fetches matching places.
                if (binding.etsearch.getText().toString().trim().length() == 0) {
                    locationList.clear();
                    locationAdapter.setLocations(locationList);
                } else {
                    if (binding.etsearch.getText().toString().trim().length() > 0) {
                        isFilterApply = true;
                        getData();
                    }
                }
            }
        }
    };
}
