/*
 * Shows article rows, each with a title and an image fetched through Universal Image Loader, on
 * backgrounds that alternate between rows. setNews swaps in a new list only when it has items, and
 * clearList empties the rows. Each getView call binds a fresh click handler for that row's
 * article. The handler reaches the browser through the owning fragment's activity, so it needs the
 * fragment to still be attached.
 */
package org.fenvotra.shabbattimes.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.model.Articles;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.databinding.AdapterArticlesBinding;
import org.fenvotra.shabbattimes.util.IntentUtil;

/**
 * List adapter for article rows. Tapping a row logs an analytics event and opens the article on
 * fenvotra.org in a modal browser.
 */
public class ArticlesAdapter extends BaseAdapter {

    List<Articles> newsList = new ArrayList<>();
    Fragment fragment;
    private AdapterArticlesBinding binding;
    public static String TAG = ArticlesAdapter.class.getSimpleName();

    public ArticlesAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setNews(List<Articles> newsList) {
        // A null or empty list keeps the rows already shown, but the view is still told to redraw;
        // clearList is the only way to empty the adapter.
        if (newsList != null && newsList.size() > 0) {
            this.newsList = newsList;
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        // A fresh list is assigned instead of clearing in place, because setNews keeps the
        // caller's list object as is and clearing it would empty the caller's data too.
        this.newsList = new ArrayList<>();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Articles getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater localInflater = LayoutInflater.from(paramViewGroup.getContext());
            convertView = localInflater.inflate(R.layout.adapter_articles, paramViewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Articles news = getItem(position);
        viewHolder.binding.subtitleone.setText(news.getTitle());


        // The row's ImageView is wrapped for the loader, which fetches news.getImage()
        // asynchronously and sets it when done.
        ImageViewAware imageViewAware = new ImageViewAware(viewHolder.binding.iv);
        ImageLoader.getInstance().displayImage(news.getImage(), imageViewAware);

        convertView.setOnClickListener(v -> {
            Analytics.from(fragment).sendEvent("Action", "Click", "Parsha-" + news.getArticleid());
            String url = "https://www.fenvotra.org" + news.getLink() + "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app";
            openInBrowser(url);
        });
        // Even rows get white and odd rows get the resource colour; both branches set a colour
        // because a recycled view keeps the colour of its last row.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.location_adapter_bg));
        }
        return convertView;
    }

    public void openInBrowser(String url) {
        // When the fragment has no activity, the tap does nothing.
        if (fragment.getActivity() != null) {
            IntentUtil.openInModalBrowserWithContext(fragment.getActivity(), url);

        }
    }

    static class ViewHolder {
        AdapterArticlesBinding binding;

        ViewHolder(@NonNull View view) {
            binding = AdapterArticlesBinding.bind(view);
            setFonts();
        }

        private void setFonts() {

        }
    }
}
