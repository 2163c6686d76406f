/*
 * Feeds a list view with one row per Mosque, showing its name, vicinity and a formatted distance
 * in the list_item_mosque layout. The list is kept by reference, so its owner fills or sorts it
 * and then calls notifyDataSetChanged. getView reads the entry at the given position each time it
 * binds a row.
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
import com.lanleno.salati.classes.Mosque;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MosqueAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private final ArrayList<Mosque> data;
    TextView txt_mosque_name, txt_mosque_vicinity, txt_mosque_distance;
    LinearLayout ln_item;
    private Activity activity;

    public MosqueAdapter(Activity a, ArrayList<Mosque> data) {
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
        // Always null, like getItemId's 0, so callers read rows from their own list.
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
            vi = inflater.inflate(R.layout.list_item_mosque, null);
        }

        txt_mosque_name = (TextView) vi.findViewById(R.id.txt_mosque_name);
        txt_mosque_vicinity = (TextView) vi.findViewById(R.id.txt_mosque_vicinity);
        txt_mosque_distance = (TextView) vi.findViewById(R.id.txt_mosque_distance);

        txt_mosque_name.setText(data.get(position).getName());
        txt_mosque_vicinity.setText(data.get(position).getVicinity());
        // Leading # forces no integer digit and .00 forces two decimals: 850 gives "850.00", 0.5
        // gives ".50".
        DecimalFormat df = new DecimalFormat("######.00");
        // Only distances strictly above 1000 are divided by 1000 and shown with the km string, so
        // 2500 shows "2.50". Exactly 1000 stays in the metre string as "1000.00".
        if(data.get(position).getDistance()>1000.0f) {
            txt_mosque_distance.setText(activity.getResources().getString(R.string.title_mosque_dist_km, df.format(data.get(position).getDistance() / 1000.0f)));
        }else{
            txt_mosque_distance.setText(activity.getResources().getString(R.string.title_mosque_dist_m, df.format(data.get(position).getDistance())));

        }
        return vi;
    }
}
