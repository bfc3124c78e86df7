/*
 * Shows a picker list of places in which each row displays only the place name. setLocations takes
 * the caller's list, copies its items into filteredFeeds and redraws, and every count, item and
 * row lookup reads filteredFeeds. Rows are recycled, and the bound layout is kept in a holder
 * stored on the row view's tag.
 */
package org.fenvotra.shabbattimes.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.databinding.AdapterAddLocationBinding;

public class AddLocationAdapter extends BaseAdapter {

    List<Location> locationList = new ArrayList<>();
    /**
     * Backs every adapter lookup, and is reset and refilled on each setLocations call, so it
     * always holds the latest given items in their given order.
     */
    List<Location> filteredFeeds = new ArrayList<>();
    FragmentActivity fragmentActivity;

    public AddLocationAdapter(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public void setLocations(List<Location> locationList) {
        this.locationList = locationList;
        filteredFeeds.clear();
        // An empty list leaves zero rows; a null list throws at size() before anything is cleared
        // or redrawn.
        if(locationList.size()>0) {
            filteredFeeds.addAll(locationList);
        }
        notifyDataSetChanged();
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
        // The id is the row index, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder viewHolder;
        // The row layout is inflated and bound only for a fresh view; a recycled view gets its
        // holder back from the tag, so binding runs once per view.
        if (convertView == null) {
            LayoutInflater localInflater = LayoutInflater.from(paramViewGroup.getContext());
            convertView = localInflater.inflate(R.layout.adapter_add_location, paramViewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Location location = getItem(position);
        viewHolder.binding.tvname.setText(location.getName());
        return convertView;
    }

    static class ViewHolder
    {
        AdapterAddLocationBinding binding;

        ViewHolder(@NonNull View view)
        {
            binding = AdapterAddLocationBinding.bind(view);
        }
    }
}
