/*
 * Feeds a ListView with Day rows, or with a single placeholder row while no data has arrived.
 * setNews swaps in the list and triggers a redraw. getCount and getItem fall back to one
 * placeholder Day titled "empty" when the list is empty, and getView draws that placeholder as a
 * tall blank spacer. For real rows, getView reuses recycled views through a ViewHolder stored as
 * the view tag. It then shows group headers, shades alternate rows, formats both dates and wires
 * clicks that log analytics and open pages through the host fragment's activity.
 */
package org.fenvotra.shabbattimes.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.model.Day;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.databinding.AdapterNewsBinding;
import org.fenvotra.shabbattimes.util.DateUtil;
import org.fenvotra.shabbattimes.util.IntentUtil;
import org.fenvotra.shabbattimes.util.RuntimeData;

public class NewsAdapter extends BaseAdapter {
    Fragment fragment;
    public static String TAG = "NewsAdapter";
    List<Day> newsList = new ArrayList<>();

    /**
     * Holds the view binding as the row view's tag, so a recycled row skips binding again.
     */
    static class ViewHolder {
        AdapterNewsBinding binding;

        ViewHolder(View view) {
            binding = AdapterNewsBinding.bind(view);
            setFonts();
        }

        private void setFonts() {
        }
    }

    public NewsAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null or empty input keeps the current list, so once rows are loaded this method cannot
     * return the adapter to the placeholder state; the refresh still fires either way.
     */
    public void setNews(List<Day> examples) {
        if(examples != null && !examples.isEmpty()) {

            this.newsList = examples;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports one row when empty so the placeholder is still drawn.
        return !newsList.isEmpty() ? newsList.size() : 1;
    }

    @Override
    public Day getItem(int i) {
        // A fresh placeholder Day is built on every call, whatever index is asked for.
        if(newsList.isEmpty()){
            // Placeholder item shown while there is no data
            Day day = new Day();
            day.setTitle("empty");
            return day;
        }
        return newsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Day example = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every Day whose title equals "empty" takes this path, and every row needs a non-null
        // title for this check.
        if(example.getTitle().equals("empty")){
            holder.binding.llheader.setVisibility(View.GONE);
            holder.binding.llfooter.setVisibility(View.GONE);
            // The placeholder gets a fixed height of 833 pixels for its spacer.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 833);
            holder.binding.llheaderSpace.setLayoutParams(params);
            return convertView;
        }

        // A recycled view may have been the placeholder, so visibility and the 30-pixel spacer
        // height are reset before the row is filled.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
        holder.binding.llheader.setVisibility(View.VISIBLE);
        holder.binding.llfooter.setVisibility(View.VISIBLE);
        holder.binding.llheaderSpace.setLayoutParams(params);

        // Only the first row of a group shows its header, and the spacer above that header is
        // hidden on the very top row.
        if (!example.firstInGroup) {
            holder.binding.llheader.setVisibility(View.GONE);
            holder.binding.llheaderSpace.setVisibility(View.GONE);
        } else {
            if (position != 0) {
                holder.binding.llheaderSpace.setVisibility(View.VISIBLE);
            } else {
                holder.binding.llheaderSpace.setVisibility(View.GONE);
            }
            holder.binding.llheader.setVisibility(View.VISIBLE);
        }


        // Odd rows are shaded; an even row resets the white of a recycled odd one.
        if (position % 2 == 1) {
            holder.binding.llfooter.setBackgroundColor(Color.parseColor("#edf2f5"));
        } else {
            holder.binding.llfooter.setBackgroundColor(Color.WHITE);
        }

        holder.binding.tvtitle.setText(example.getHeaderTitle());

        String secularDate = DateUtil.formatToShabbatTimeSecularDate(fragment.requireContext(), example.getGmtDate());
        // Expects the Jewish date as year-month-day separated by dashes, with at least three
        // parts; for example, month name "Nisan" and "5784-1-15" give "Nisan 15, 5784".
        String[] hebrewDate = example.getJewishDate().split("-");

        String hebrewDateS = String.format("%s %s, %s", example.getJewishMonthName(), hebrewDate[2], hebrewDate[0]);
        holder.binding.secularDate.setText(secularDate);
        holder.binding.hebrewDate.setText(hebrewDateS);

        holder.binding.subtitlethree.setText(example.getTitle());
        holder.binding.subtitlefour.setText(example.getTime());

        // Stores this row's Day in the shared RuntimeData instance before opening the brachot
        // link; requireNonNull throws if no Analytics is found for the fragment.
        holder.binding.ivbook.setOnClickListener(v->{
            Objects.requireNonNull(Analytics.from(fragment)).sendEvent("Action", "Click", "Brachot");
            RuntimeData.getInstance().setTimeItem(example);
            openInBrowser(fragment.getString(R.string.brachot_link));
        });
        // The URL is built from the base, then the header article id, then the UTM fragment; for
        // example, id 123 yields base + "123#utm_source=…".
        holder.binding.tvtitle.setOnClickListener(v->{
            Objects.requireNonNull(Analytics.from(fragment)).sendEvent("Action", "Click", "parsha");
            String baseUrl = "https://www.publisher.example/";
            String rest = String.valueOf(example.getHeaderArticleId());
            String afterLink = "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app";
            String url = baseUrl + rest + afterLink;
            openInBrowser(url);

        });
        convertView.setOnClickListener( v ->{
        } );

        return convertView;
    }

    /**
     * Does nothing while the fragment has no activity, for example after it is detached.
     */
    public void openInBrowser(String url) {
        if (fragment.getActivity() != null) {
            IntentUtil.openInModalBrowserWithContext(fragment.getActivity(), url);
        }
    }

}
