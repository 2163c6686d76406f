/*
 * Feeds a list view with one row per City, showing its city and country names in the search_item
 * layout. The constructor keeps the given list by reference and takes the layout inflater from the
 * activity. getCount and getView then read that list on each call, so a caller that changes it
 * must call notifyDataSetChanged for the rows to follow.
 */
package com.lanleno.salati.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleno.salati.R;
import com.lanleno.salati.classes.City;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {
    /**
     * The inflater of the activity that built this adapter.
     */
    private LayoutInflater inflater = null;
    private final ArrayList<City> data;
    TextView txt_search_city, txt_search_country;
    LinearLayout ln_item;
    private Activity activity;

    public LocationAdapter(Activity a, ArrayList<City> data) {
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId always 0, so click handlers must index their own list instead
        // of asking the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)

        {
            vi = inflater.inflate(R.layout.search_item, null);
        }

        txt_search_city = (TextView) vi.findViewById(R.id.txt_search_city);
        txt_search_country = (TextView) vi
                .findViewById(R.id.txt_search_country);

        txt_search_city.setText(data.get(position).getCity());
        txt_search_country.setText(data.get(position).getCountryName());
        return vi;
    }
}
