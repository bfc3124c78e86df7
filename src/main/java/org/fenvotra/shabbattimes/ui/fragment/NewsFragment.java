/*
 * Shows a saved location's Shabbat times week by week, with the local time and the week's parsha
 * articles, and shares the first week as an image. getData requests times for currentDate, and
 * parseGroups turns the returned groups into days. It then updates the header and saved location,
 * starts the clock, merges the days into newsList through getUniqueNews, filters them with
 * updateDisplay and loads articles through getParshahData. currentDate is the week sent with the
 * next request, and displayEndDate is the cutoff for shown days. Pull-to-refresh resets both and
 * reloads; the next-week button moves the cutoff a week and fetches only once every loaded day is
 * shown.
 */
package org.fenvotra.shabbattimes.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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

import androidx.core.content.FileProvider;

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

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.callback.AppHttpCallback;
import org.fenvotra.shabbattimes.api.model.Day;
import org.fenvotra.shabbattimes.api.model.Group;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.api.requests.GetParshahDataRequest;
import org.fenvotra.shabbattimes.api.requests.GetTimesRequest;
import org.fenvotra.shabbattimes.api.response.GetParshahDataResponse;
import org.fenvotra.shabbattimes.api.response.GetTimesResponse;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.databinding.FragmentNewsBinding;
import org.fenvotra.shabbattimes.ui.adapter.ArticlesAdapter;
import org.fenvotra.shabbattimes.ui.adapter.NewsAdapter;
import org.fenvotra.shabbattimes.util.AppUtil;
import org.fenvotra.shabbattimes.util.CommonsCore;
import org.fenvotra.shabbattimes.util.DateUtil;
import org.fenvotra.shabbattimes.util.IntentUtil;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.fenvotra.shabbattimes.util.RuntimeData;
import org.fenvotra.shabbattimes.util.ToastUtil;

public class NewsFragment extends BaseFragment {

   private FragmentNewsBinding binding;
   /**
    * Set only through newInstance; parseGroups overwrites its name, details and LastRequestDate
    * and saves it.
    */
   private Location location;
   private NewsAdapter newsAdapter;
   private ArticlesAdapter articlesAdapter;
   /** Runs the header clock; it holds at most the next tick. */
   private final Handler clockHandler = new Handler(Looper.getMainLooper());
    /**
     * One format, MM/dd/yyyy, is used for request dates, parsing and LastRequestDate, so all of
     * them compare consistently.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

    /**
     * Week start sent with the next times request; filled by resetCurrentDate and moved by
     * onShowNextWeek and the offline fallbacks.
     */
    String currentDate = "";
    /**
     * Saturday of the current week at the present time of day: on a Wednesday (DAY_OF_WEEK 4) it
     * is now plus (7 - 4) days.
     */
    Date displayEndDate = new Date(new Date().getTime() + (7 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) * 86400000);

    /**
     * Every loaded day, sorted and without duplicates; fetches add to it and refresh empties it.
     */
    List<Day> newsList = new ArrayList<>();
    /**
     * Days of newsList whose group starts on or before displayEndDate; this is what the list
     * shows.
     */
    List<Day> displayNewsList = new ArrayList<>();
    /**
     * Groups of the last times response, kept so onResumeFragment can redraw without a new
     * request.
     */
    List<Group> groupsList = new ArrayList<>();

    @Override
    public String getPlaceName() {
        // Reads location with no null check, so the fragment must come from newInstance.
        return location.getName();
    }

    void resetCurrentDate(){
        // Goes back (DAY_OF_WEEK - 1) days to the week's Sunday: on a Wednesday (4) it steps back
        // 3 days.
        currentDate = dateFormat.format(new Date(new Date().getTime()-(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1)*(86400000)));
    }

    /**
     * The only place location is set; every other method reads it without a null check.
     */
    public  static NewsFragment newInstance(Location location){
        NewsFragment newsFragment = new NewsFragment();
        newsFragment.location = location;
        return newsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentNewsBinding.inflate(inflater, container, false);
        resetCurrentDate();
        // On Saturday the week's end is today, so one more week (604800000 ms) is shown, counted
        // from now so that a recreated view does not add another.
        if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
            displayEndDate = new Date(new Date().getTime() + 604800000L);
        }
        newsAdapter = new NewsAdapter(this);
        binding.lvlist.setAdapter(newsAdapter);

        articlesAdapter = new ArticlesAdapter(this);
        binding.lvfooter.setAdapter(articlesAdapter);

        binding.locationHeader.subtitlefour.setText("");

        // Opens the header article of the earliest loaded day, and does nothing until days are
        // loaded.
        binding.tvtitle.setOnClickListener(v -> {
            if (newsList.size() > 0) {
                if(getActivity() == null) return;
                Objects.requireNonNull(Analytics.from(getActivity())).sendEvent("Action", "Click", "parsha");
                openInBrowser("https://www.parsha-articles.example/" + newsList.get(0).getHeaderArticleId() + "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app");
            }
        });

        binding.tvnextweek.setOnClickListener(v -> onShowNextWeek());

        // Tapping the location header opens the location picker.
        binding.getRoot().findViewById(R.id.location_header).setOnClickListener(view -> {
            if(getActivity() == null) return;
            Objects.requireNonNull(Analytics.from(getActivity())).sendEvent("Action", "Click", "LocationHeader");
            IntentUtil.startLocationActivity(getActivity());
        });

        // The pull spinner stops 130 dp down, converted to pixels for this screen.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        binding.swiperefresh.setProgressViewEndTarget(false,(int) height);
        binding.swiperefresh.setOnRefreshListener(() -> {
            // the HTTP cache is only cleared when online, so offline refreshes still use stored data
            if (AppUtil.isOnLine()) {
                RuntimeData.getInstance().clearHttpCache();
            }

            // A fresh list means getUniqueNews starts empty instead of adding to the old days.
            newsList = new ArrayList<>();
            resetCurrentDate();
            // Same window as the field initializers, so a refresh also drops weeks added by
            // onShowNextWeek.
            displayEndDate = new Date(new Date().getTime() + (7 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) * 86400000);
            if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                displayEndDate = new Date(displayEndDate.getTime() + 604800000L);
            }
            // With newsList empty this clears the shown rows before the reload.
            updateDisplay();
            // Fetches only while attached and resumed; otherwise it just stops the spinner.
            if(!lifecycleAttached || !lifecycleResumed || newsList.size() != 0) {
                setIsRefreshing(false);
            } else {
                getData();
            }
        });
        // Loads at view creation only if attach and resume already happened; onAttach and
        // onResumeFragment cover the other orders.
        if(lifecycleAttached && lifecycleResumed && newsList.size() == 0) {
            getData();
        }

        return binding.getRoot();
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
    public void onPauseFragment() {
        super.onPauseFragment();
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        // Groups in memory are re-rendered without a request; otherwise it fetches once attached
        // with a view, or when the location-changed flag is set.
        if(groupsList.size() != 0) {
            parseGroups();
        } else if ((lifecycleAttached && lifecycleViewCreated) || PreferenceUtil.isLocationChanged().get()) {
           getData();
        }
    }

   @Override public void onAttach(Context context) {
      super.onAttach(context);
      // Covers attaching after the fragment was already resumed with a view and nothing loaded.
      if(lifecycleResumed && lifecycleViewCreated && newsList.size() == 0) {
         getData();
      }
   }

    /**
     * Requests times for currentDate. On success parseGroups runs, and on failure only the parsha
     * articles are requested. Any exception stops the spinner.
     */
    private void getData() {
        String languageKey = AppUtil.getLanguageKey();
        try {
            // times can only be requested for a saved location with an id
            if (location.getId() == null || location.isCurrentLocation()) {
                ToastUtil.showToast(getResources().getString(R.string.no_internet_connection));
                setIsRefreshing(false);
            } else {
                // when offline, fall back to the last stored request date if it lies within the last three weeks
                try {
                    if (!AppUtil.isOnLine() && location.LastRequestDate != null && dateFormat.parse(location.LastRequestDate).before(new Date())
                            && dateFormat.parse(currentDate).getTime() - 1814400000L < dateFormat.parse(location.LastRequestDate).getTime()) {
                        currentDate = location.LastRequestDate;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Spinner and status text show until either callback calls setIsRefreshing(false).
                setIsRefreshing(true);
                if(binding.refreshStatus != null) {
                    binding.refreshStatus.setText(R.string.getting_times);
                }

                new GetTimesRequest(currentDate, location, languageKey, new AppHttpCallback<>(mainActivity) {
                    @Override
                    public void onError(String errorText) {
                        // The location's name and id are logged so failed lookups can be told
                        // apart.
                        Analytics.from(requireActivity()).sendEvent("Action","Load Times","Times unavailable~"+location.getName()+"~"+location.getId());
                        setIsRefreshing(false);

                        try {
                            if (!AppUtil.isOnLine() && dateFormat.parse(currentDate).after(new Date())) {
                                // offline with no data for a future week: step back one week
                                displayEndDate = new Date(displayEndDate.getTime() - 604800000L);
                                currentDate = dateFormat.format(displayEndDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The article list is still requested, dated from any days already loaded
                        // or from currentDate.
                        getParshahData(false);
                    }

                    @Override
                    public void onSuccess(GetTimesResponse response) {
                        if (!AppUtil.isOnLine()) {
                           ToastUtil.showToast(getString(R.string.could_not_connect_loading_saved_data));
                        }
                        Objects.requireNonNull(Analytics.from(requireActivity())).sendEvent("Action", "Load Times", location.getName() + "~" + location.getId());
                        setIsRefreshing(false);

                        // Stored before parseGroups, which reads groupsList and needs it
                        // non-empty.
                        groupsList = response.getGroupsList();
                        parseGroups();
                    }
                }).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setIsRefreshing(false);
        }
    }

    private void setTimeWithGmtOffset(String tzStr, Boolean dst) {
        // The offset is in hours and may be fractional. For "5.5" with dst false: 5 × 3600000 + 30
        // × 60000 = 19800000 ms. Negative offsets keep both parts negative, because the int cast
        // truncates toward zero.
        float tz = Float.parseFloat(tzStr);
        long secs = ((int) tz + (dst ? 1 : 0)) * 3600000 + (int) ((tz - (int) tz)*60) * 60000;
        Date date = new Date(new Date().getTime() + secs);
        binding.locationHeader.subtitlefour.setText(DateUtil.getTimeStr(date, false));

        // update the local time again at the start of the next minute, in place of any tick
        // still waiting from an earlier call
        int millisRemainingInTheMinute = (60 - Calendar.getInstance().get(Calendar.SECOND))*1000;
        clockHandler.removeCallbacksAndMessages(null);
        clockHandler.postDelayed(new Runnable(){
            public void run() {
                setTimeWithGmtOffset(tzStr,dst);
            }
        }, millisRemainingInTheMinute);
    }

    /**
     * Needs a non-empty groupsList whose first group has at least one day. Runs after a successful
     * fetch and from onResumeFragment, and chains to getUniqueNews, updateDisplay and
     * getParshahData.
     */
    private void parseGroups() {

        Group firstGroup = groupsList.get(0);
        firstGroup.setInfo(firstGroup.getInfo(), getActivity());
        binding.locationHeader.subtitleone.setText(Html.fromHtml(firstGroup.getPlaceName()));
        // The response's place name replaces the stored one, with HTML stripped to plain text.
        location.setName(Html.fromHtml(firstGroup.getPlaceName()).toString());
        location.PlaceDetails = firstGroup.getPlaceDetails();

        ArrayList<Day> allDays = new ArrayList<>();
        for (int g = 0; g < groupsList.size(); ++g) {
            Group group = groupsList.get(g);
            Day[] groupDays = group.getDaysList().toArray(new Day[]{});
            for (int i = 0; i < groupDays.length; ++i) {
                Day day = groupDays[i];
                // A one-day group gets both firstInGroup and lastInGroup.
                if (i == 0) {
                    day.firstInGroup = true;
                }
                if (i == (groupDays.length - 1)) {
                    day.lastInGroup = true;
                }
                // Each day carries its group's GMT range, which updateDisplay and getUniqueNews
                // filter by.
                day.GroupGmtStartDate = group.getGmtStartDate();
                day.GroupGmtEndDate = group.getGmtEndDate();
                allDays.add(day);
            }
            // DST is read only from the first day of the first group, so the note is appended at
            // most once per parse.
            if (g == 0 && group.getDaysList().get(0).getDst().equals("True")) {
                location.PlaceDetails += " | " + getString(R.string.dst_is_in_effect);
            }
        }
        // Only the first " | " separator becomes a line break; later ones stay inline.
        binding.locationHeader.subtitletwo.setText(Html.fromHtml(location.PlaceDetails.replaceFirst(" \\| ", "<br />")));
        try {
            // LastRequestDate advances unless currentDate is in the future, so the offline
            // fallback never points ahead of today.
            if (location.LastRequestDate == null || dateFormat.parse(currentDate).before(new Date())) {
               location.LastRequestDate = currentDate;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        PreferenceUtil.setLocation(location);
        // Restarts the minute clock with the first group's time zone and DST flag.
        setTimeWithGmtOffset(firstGroup.getInfo().getTimeZone(), firstGroup.getDaysList().get(0).getDst().equals("True"));
        newsList = getUniqueNews(allDays);
        updateDisplay();
        // Israel is detected by the place name containing "israel" in any case.
        getParshahData(firstGroup.getPlaceName().toLowerCase().contains("israel"));
    }

    private void updateDisplay() {
        displayNewsList.clear();
        for (Day day : newsList) {
            // Dates look like "/Date(1700000000000)/"; the regex leaves the digits, read as epoch
            // milliseconds.
            if (new Date(Long.parseLong(day.GroupGmtStartDate.replaceAll("/Date\\(|\\)/", ""))).after(displayEndDate)) {
                continue;
            }
            displayNewsList.add(day);
        }
        newsAdapter.setNews(displayNewsList);
        AppUtil.setListViewHeightBasedOnChildren(binding.lvlist);
    }

    /**
     * The spinner and status text show together while loading; the next-week button shows only
     * when idle.
     */
    private void setIsRefreshing(boolean refreshing) {
        if (binding.swiperefresh != null) {
            binding.swiperefresh.setRefreshing(refreshing);

            int showNewsBtn = refreshing ? View.GONE : View.VISIBLE;
            binding.tvnextweek.setVisibility(showNewsBtn);

            showNewsBtn = refreshing ? View.VISIBLE : View.GONE;
            binding.refreshStatus.setVisibility(showNewsBtn);
        }
    }

    private void getParshahData(boolean isIsrael) {
        try {
            // Prefers the first loaded day's group start, falling back to currentDate.
            String date = currentDate;
            String languageKey = AppUtil.getLanguageKey();
            if (newsList.size() > 0 && newsList.get(0).GroupGmtStartDate != null)
                date = dateFormat.format(new Date(Long.parseLong(newsList.get(0).GroupGmtStartDate.replaceAll("/Date\\(|\\)/", ""))));
            if (date == null) date = dateFormat.format(new Date());

            //if it's Shabbat, grab next week's article
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                date = dateFormat.format(new Date(dateFormat.parse(date).getTime() + 604800000L));
            new GetParshahDataRequest(isIsrael, date, languageKey, new AppHttpCallback<>(mainActivity) {
                @Override
                public void onError(String errorText) {
                    // The message differs for offline failures; otherwise the server's error text
                    // is shown.
                    if(!AppUtil.isOnLine()) ToastUtil.showToast("Could not connect. Insufficient saved data.");
                    else ToastUtil.showToast(errorText);
                }
                @Override
                public void onSuccess(GetParshahDataResponse response) {
                    // abort if our activity was killed while we were waiting on data
                    if(getActivity() == null) return;
                    // The title template's "parshahtitle" placeholder is filled with the response
                    // title.
                    binding.tvtitle.setText(AppUtil.withParams(getString(R.string.parsha_title_template), Map.ofEntries(
                            Map.entry("parshahtitle", response.getTitle())
                    )));
                    articlesAdapter.setNews(response.getArticlesList());
                    AppUtil.setListViewHeightBasedOnChildren(binding.lvfooter);
                    Log.d("NewsAdapter", "articles updated");
                }            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // parseGroups starts the clock again for the next view
        clockHandler.removeCallbacksAndMessages(null);
    }

   /**
    * Moves currentDate 7 days forward, or resets it if empty, and widens the cutoff by a week. It
    * requests more only when every loaded day is already shown.
    */
   public void onShowNextWeek() {
        try {
            if(currentDate == null || currentDate.isEmpty()){
                resetCurrentDate();
            }else {
                Calendar c = Calendar.getInstance();
                c.setTime(dateFormat.parse(currentDate));
                c.add(Calendar.DAY_OF_MONTH, 7);
                currentDate = dateFormat.format(c.getTime());
            }

            displayEndDate = new Date(displayEndDate.getTime()+604800000L);
            updateDisplay();
            Objects.requireNonNull(Analytics.from(binding.activityMain.getContext())).sendEvent("Action", getString(R.string.load_next_week), location.getName()+"~"+location.getId(),new HashMap<Integer, String>(){{put(Analytics.TOTALWEEKS, getTotalWeeksDisplayed()+"");}});

            // Displayed count equal to loaded count means no loaded day lies beyond the new
            // cutoff, so the next week must be fetched.
            if(displayNewsList.size() >= newsList.size()){
                // The request starts at the new cutoff date, replacing the 7-day step made above.
                currentDate = dateFormat.format(displayEndDate.getTime());
               getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts distinct header titles: shown days titled A, A, B give 2.
     */
    public int getTotalWeeksDisplayed(){
        ArrayList<String> titleList = new ArrayList<>();
        for(Day d:displayNewsList){

            if(!titleList.contains(d.getHeaderTitle())){
                titleList.add(d.getHeaderTitle());
            }
        }

        return titleList.size();
    }

    /**
     * Adds allDays to the existing newsList, sorts by GMT time and keeps unique, unexpired days,
     * then stores and returns the result.
     */
    private List<Day> getUniqueNews(ArrayList<Day> allDays) {
        // Compares the digit strings as text, which matches numeric order while they have equal
        // length.
        Comparator<Day> dayComparator = (day1, day2) -> day1.getGmtDateTime().replaceAll("/Date\\(|\\)/", "").compareTo(day2.getGmtDateTime().replaceAll("/Date\\(|\\)/", ""));

        newsList.addAll(allDays);
        Collections.sort(newsList, dayComparator);

        ArrayList<Day> uniqueNews = new ArrayList<>();
        String lastDate = "";
        for (Day day : newsList) {
            // A day is kept when its time differs from the previous day's and its group ended less
            // than a day ago. A group ending an hour ago still shows; one ending two days ago does
            // not.
            if (((uniqueNews.size() == 0) || !lastDate.equals(day.getGmtDateTime()))
                    && (new Date(Long.parseLong(day.GroupGmtEndDate.replaceAll("/Date\\(|\\)/", "")) + 86400000L)).after(new Date())
            ) {
                uniqueNews.add(day);
            }
            // Updated for skipped days too, so a repeat is dropped even when the earlier copy was
            // expired.
            lastDate = day.getGmtDateTime();
        }
        newsList = uniqueNews;
        return uniqueNews;
    }

   @Override public void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String subject = "test";
        String text = "test";
        // parts[0] is the text before the first ":\n", or the whole subject when there is none.
        String[] parts = subject.split(":\n");


        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, parts[0]);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n" + text);
        sharingIntent.setType("text/plain");

        startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.send_to)));
    }

    public void openInBrowser(String url) {
        IntentUtil.openInModalBrowserWithContext(getActivity(), url);
    }

   /**
    * Stacks the header, the first week's rows and a logo on the background into one PNG, then
    * opens a share chooser for it.
    */
   @Override public void shareScreenshot() {
      List<Bitmap> imageBmps = new ArrayList<>();

      View headerParent = binding.activityMain.findViewById(R.id.location_header);
      View locationHeader = headerParent.findViewById(R.id.local_time_layout);
      // Local time is hidden while the header is captured and restored after drawing.
      locationHeader.setVisibility(View.GONE);
      headerParent.setDrawingCacheEnabled(true);
      imageBmps.add(headerParent.getDrawingCache());
      int totalHeight = headerParent.getMeasuredHeight();

      String weekHeader = "";
      // Stops at the first row whose header title differs from the first row's, so only one week
      // is captured.
      for (int i = 0; i < newsAdapter.getCount(); i++) {
         Day item = newsAdapter.getItem(i);
         if ((!(weekHeader).equals("") && !(weekHeader).equals(item.getHeaderTitle()))) {
            break;
         }
         weekHeader = item.getHeaderTitle();
         View needToMeasure = newsAdapter.getView(i, null, binding.lvlist);
         // Each row is laid out off screen at the list's width with free height, so its full
         // height is drawn.
         needToMeasure.measure(View.MeasureSpec.makeMeasureSpec(binding.lvlist.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
         needToMeasure.layout(0, 0, needToMeasure.getMeasuredWidth(), needToMeasure.getMeasuredHeight());
         needToMeasure.setDrawingCacheEnabled(true);
         needToMeasure.buildDrawingCache();
         imageBmps.add(needToMeasure.getDrawingCache());
         totalHeight += needToMeasure.getMeasuredHeight();
      }

      // add logo
      Bitmap logoBitmap = BitmapFactory.decodeResource(CommonsCore.context.getResources(), R.drawable.fenvotra);
      Matrix matrix = new Matrix();
      // The logo is scaled to half the root width: root 1080 px and logo 540 px give a scale of
      // 1.0.
      matrix.postScale(binding.activityMain.getWidth() / 2f / logoBitmap.getWidth(), binding.activityMain.getWidth() / 2f / logoBitmap.getWidth());
      logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), matrix, true);
      imageBmps.add(logoBitmap);
      totalHeight += logoBitmap.getHeight();

      Bitmap bigBitmap = Bitmap.createBitmap(binding.activityMain.getWidth(), totalHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bigBitmap);
      Paint paint = new Paint();
      Bitmap backgroundBitmap = BitmapFactory.decodeResource(CommonsCore.context.getResources(), R.drawable.main_bg);
      matrix = new Matrix();
      // The background is stretched, without keeping its proportions, to the full image size.
      matrix.postScale(binding.activityMain.getWidth() / (float) backgroundBitmap.getWidth(), totalHeight / (float) backgroundBitmap.getHeight());
      backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), matrix, true);
      canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

      int height = 0;

      for (int i = 0; i < imageBmps.size(); i++) {
         Bitmap bitmap = imageBmps.get(i);
         // Each bitmap is centred horizontally and placed below the previous one: a 540 px logo on
         // 1080 px sits at x = 270.
         canvas.drawBitmap(bitmap, (binding.activityMain.getWidth() - bitmap.getWidth()) / 2, height, paint);
         height += bitmap.getHeight();
      }

      locationHeader.setVisibility(View.VISIBLE);
      String imageInternalPath = requireContext().getCacheDir().toString();
      File directory = new File(imageInternalPath, "images");
      directory.mkdirs();
      // The same cache file is overwritten on every share.
      File mypath = new File(directory, "ShabbatTimes.png");
      try (FileOutputStream fos = new FileOutputStream(mypath)) {
         bigBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
         fos.flush();
         fos.close();

         Intent shareIntent = new Intent();
         shareIntent.setAction(Intent.ACTION_SEND);
         shareIntent.setType("image/png");

         // The authority must match a FileProvider declared for the app, or getUriForFile throws.
         Uri bmpuri = FileProvider.getUriForFile(getContext(), "org.fenvotra.shabbattimes.fileprovider", mypath);
         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         shareIntent.putExtra(Intent.EXTRA_STREAM, bmpuri);

         Objects.requireNonNull(Analytics.from(binding.activityMain.getContext())).sendEvent("Action", "Share", location.getName()+"~"+location.getId(),new HashMap<Integer, String>(){{put(Analytics.TOTALWEEKS, getTotalWeeksDisplayed()+"");}});

        startActivity(Intent.createChooser(shareIntent, "Share Times"));
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

}
