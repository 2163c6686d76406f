/*
 * Finds mosques near the device and lists them, sorted, with their distance from it. onCreateView
 * first applies the stored language and wires the views, then reads a position from GPSTracker.
 * With a fix it builds a nearby-search URL from the stored language and radius and queues a Volley
 * JSON request; otherwise it shows a toast and the refresh button. The response fills the shared
 * listMosques that MosqueAdapter displays, and tapping a row passes the mosque's and the device's
 * coordinates to MapMosqueActivity. The refresh button and the menu refresh repeat the same
 * location-then-request path, and onDestroy cancels pending requests by tag.
 */
package com.lanleno.salati.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleno.salati.AppController;
import com.lanleno.salati.R;
import com.lanleno.salati.activity.MapMosqueActivity;
import com.lanleno.salati.adapter.MosqueAdapter;
import com.lanleno.salati.classes.Mosque;
import com.lanleno.salati.utils.Functions;
import com.lanleno.salati.utils.GPSTracker;
import com.lanleno.salati.utils.GlobalVariables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosqueFragment extends Fragment{
    /**
     * The same tag is used for queuing and for cancelAll in onDestroy, so both must stay in step.
     */
    String tag_json_load_mosque = "tag_json_load_mosque";
    MosqueAdapter mosqueAdapter;
    /**
     * Last fix from getLocation; it is also sent to the map screen as the device position.
     */
    double myLat, myLon;
    /**
     * True only after a fix that is not exactly 0,0; every load is gated on it.
     */
    boolean gps = false;
    Functions functions=new Functions();
    /**
     * This same list instance is given to MosqueAdapter, so rows change only by clearing or adding
     * here and then calling notifyDataSetChanged. Assigning a new list would leave the adapter
     * showing the old one.
     */
    ArrayList<Mosque> listMosques=new ArrayList<>();
    ListView listView;
    Button btnRefresh;
    SharedPreferences sharedPrefs;
    Resources res;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and the refresh menu item are never used.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mosque,  container, false);

        // Must run first: it sets res, sharedPrefs, listView and btnRefresh, which the lines below
        // and the request rely on.
        initLayout(rootView);
        mosqueAdapter = new MosqueAdapter(getActivity(), listMosques);
        listView.setAdapter(mosqueAdapter);
        getLocation();
        if (gps){
            loadMosqueRequest();
        }else{
            Toast.makeText(getActivity(), res.getString(R.string.message_gps_localisation), Toast.LENGTH_LONG).show();
            btnRefresh.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Needs listView and btnRefresh already found, which is why initComponents calls it after the
     * lookups.
     */
    public void initAction() {

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                if(gps){
                    loadMosqueRequest();
                }else{
                    Toast.makeText(getActivity(), res.getString(R.string.message_gps_localisation), Toast.LENGTH_LONG).show();
                    btnRefresh.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MosqueAdapter.getItem returns null, so the row is read from listMosques by
                // position; this works because the adapter displays this very list.
                Mosque mosque=listMosques.get(position);
                Intent i =new Intent(getActivity(),MapMosqueActivity.class);
                i.putExtra(GlobalVariables.keylat, mosque.getLatitude());
                i.putExtra(GlobalVariables.keylng, mosque.getLongitude());
                i.putExtra(GlobalVariables.keyName, mosque.getName());
                i.putExtra(GlobalVariables.keyLatitude,myLat);
                i.putExtra(GlobalVariables.keyLongitude,myLon);
                startActivity(i);
            }
        });
    }

    public void initComponents(View v){
        listView=(ListView)v.findViewById(R.id.list_view_mosque);
        btnRefresh=(Button) v.findViewById(R.id.btn_refresh_mosque);
        initAction();
    }

    /**
     * A fix of exactly 0,0 counts as none: lat 0 and lon 0 give gps false, while lat 0 and lon 5
     * give true. gps is reset on every call, so a failed retry clears an earlier success.
     */
    private void getLocation() {
        GPSTracker locator = new GPSTracker(getActivity());
        if (locator.canGetLocation()) {
            myLat = locator.getLatitude();
            myLon = locator.getLongitude();
            gps = myLat != 0 || myLon != 0;
        } else {
            gps = false;
        }
    }

    /**
     * Sets the stored language, defaulting to GlobalVariables.defaultLanguage, on the Resources
     * configuration before anything reads strings. Texts fetched through res afterwards follow
     * that language.
     */
    public void initLayout(View v){
        sharedPrefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        res = getResources();
        String langpref = sharedPrefs.getString(res.getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage);
        Locale locale = new Locale(langpref);
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, displayMetrics);
        initComponents(v);
    }

    /**
     * Parameters are joined with '&', so url_mosque must already hold a query string. With lat
     * 36.8, lng 10.18, radius 3000 and language fr it appends
     * &location=36.8,10.18&radius=3000&language=fr.
     */
    public String getLienPlace(double lat, double lng, int rayonSearch, String language)
    {
        // nearby search url for the given position, radius and language
        return GlobalVariables.url_mosque+"&location="+lat+","+lng+"&radius="+rayonSearch+"&language="+language;
    }

    private void loadMosqueRequest() {
        // The dialog opened here is closed on every response path, on error, and in onDestroy.
        functions.showPDIALOG(getActivity(), getString(R.string.message_loading_mosque), true);
        String language = sharedPrefs.getString(res.getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage);
        // The radius is stored as text with 3000 as the default; a value that is not an integer
        // makes parseInt throw before any request is sent.
        int rayonSearch =Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_localisation_mosque), "3000"));
        String url = getLienPlace(myLat, myLon, rayonSearch, language);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("loadMosqueRequest", response.toString());



                try {
                    // OK parses the results, ZERO_RESULTS empties the list with a not-found toast,
                    // and any other status empties it with a service toast.
                    String status = response.getString(GlobalVariables.keyStatus);
                    if (status.equals("OK")) {
                        // Cleared first so a refresh replaces the old results instead of appending
                        // to them.
                        listMosques.clear();
                        JSONArray arrayMosque = response.getJSONArray(GlobalVariables.keyResults);
                        // on parseArray les mosque
                        for (int i = 0; i < arrayMosque.length(); ++i) {
                            JSONObject objetMosque = arrayMosque.getJSONObject(i);
                            Mosque mosque = new Mosque();
                            mosque.setId(objetMosque.getString(GlobalVariables.keyId));
                            mosque.setName(objetMosque.getString(GlobalVariables.keyName));
                            mosque.setVicinity(objetMosque.getString(GlobalVariables.keyVicinity));
                            double latMosque = objetMosque.getJSONObject(GlobalVariables.keyGeometry).getJSONObject(GlobalVariables.keylocation).getDouble(GlobalVariables.keylat);
                            mosque.setLatitude(latMosque);
                            double lngMosque = objetMosque.getJSONObject(GlobalVariables.keyGeometry).getJSONObject(GlobalVariables.keylocation).getDouble(GlobalVariables.keylng);
                            mosque.setLongitude(lngMosque);
                            float[] results = {0};
                            // distanceBetween writes the distance in metres into results[0]; one
                            // slot is enough because the bearings are not needed.
                            Location.distanceBetween(myLat, myLon, latMosque, lngMosque, results);
                            mosque.setDistance(results[0]);
                            listMosques.add(mosque);
                        }
                        // sort by the natural order of Mosque
                        Collections.sort(listMosques);
                        // Notified only after sorting, so the list redraws once in its final
                        // order.
                        mosqueAdapter.notifyDataSetChanged();
                        // A successful load hides the retry button; every failing path shows it.
                        btnRefresh.setVisibility(View.INVISIBLE);

                    }else if(status.equals("ZERO_RESULTS")) {
                        listMosques.clear();
                        mosqueAdapter.notifyDataSetChanged();
                        btnRefresh.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), res.getString(R.string.message_mosque_not_found), Toast.LENGTH_LONG).show();
                    }else{
                        listMosques.clear();
                        mosqueAdapter.notifyDataSetChanged();
                        btnRefresh.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), res.getString(R.string.message_service_not_found), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key aborts the loop: like the other failing paths, the list is
                    // emptied, the adapter notified and the error shown.
                    listMosques.clear();
                    mosqueAdapter.notifyDataSetChanged();
                    btnRefresh.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), res.getString(R.string.message_error_http), Toast.LENGTH_LONG).show();

                }
                functions.hidePDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures land here. functions.getErrorRequest turns the error
                // into the toast text, and the old list is cleared.
                VolleyLog.d("loadMosqueRequest", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), functions.getErrorRequest(error, getActivity()),
                        Toast.LENGTH_LONG).show();
                listMosques.clear();
                mosqueAdapter.notifyDataSetChanged();
                btnRefresh.setVisibility(View.VISIBLE);
                functions.hidePDialog();
            }
        });

        // Tagged so onDestroy can cancel it.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_load_mosque);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mosque, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                getLocation();
                if(gps){
                    loadMosqueRequest();
                }else{
                    Toast.makeText(getActivity(), res.getString(R.string.message_gps_localisation), Toast.LENGTH_LONG).show();
                    btnRefresh.setVisibility(View.VISIBLE);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        functions.hidePDialog();
        // Cancelling by tag stops Volley from delivering a queued response to a fragment that no
        // longer has its views.
        AppController.getInstance().getRequestQueue().cancelAll(tag_json_load_mosque);
    }
}
