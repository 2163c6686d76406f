/*
 * Shows a map with markers at the user's position and at a mosque, both read from the launching
 * intent, and draws the route between them. onCreate sets up the map and markers, then calls
 * getRouteRequest, which queues a Volley GET to the Directions web service under one tag. The
 * response listener redraws the two markers and a polyline and shows distance and duration. The
 * menu requests the route again in driving or walking mode depending on isDriving, which each
 * successful response flips. The progress dialog opens with each request and closes in both
 * callbacks and in onDestroy, which also cancels requests still queued under the tag.
 */
package com.lanleno.salati.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanleno.salati.AppController;
import com.lanleno.salati.R;
import com.lanleno.salati.classes.RouteMap;
import com.lanleno.salati.utils.Functions;
import com.lanleno.salati.utils.GlobalVariables;
import com.lanleno.salati.utils.RouteDirection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class MapMosqueActivity
 */
public class MapMosqueActivity extends ActionBarActivity {

    /**
     * Null until initializeMap gets it from the map fragment; every later use dereferences it
     * directly.
     */
    private GoogleMap googleMap;
    /**
     * Destination (latitude, longitude) and start (myLatitude, myLongitude); each becomes 0 when
     * its intent extra is absent.
     */
    double latitude, longitude,myLatitude,myLongitude;
    TextView map_mosque,map_desc;
    /**
     * Built once in onCreate and reused by every route request made from the menu.
     */
    LatLng fromPosition, toPosition;
    private InterstitialAd interstitial;
    /**
     * Attached to every route request so that onDestroy can cancel them all at once.
     */
    final String tag_load_route = "load_route";
    String nameMosque = "";
    /**
     * Flips after each successful route response; it picks the line color and decides which menu
     * item may request a route.
     */
    Boolean isDriving = true;
    RouteDirection routeDirection = new RouteDirection();
    Functions functions = new Functions();
    /**
     * Kept as fields because googleMap.clear() in the response removes the drawn markers, so the
     * same options are added again each time a route is drawn.
     */
    MarkerOptions markerStart=new MarkerOptions();
    MarkerOptions markerEnd=new MarkerOptions();

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_mosque);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        map_mosque = (TextView) findViewById(R.id.map_titre_dest);
        map_desc = (TextView) findViewById(R.id.map_dist_dest);
        // A missing name extra gives null, and a missing coordinate gives 0, which puts that point
        // at 0,0.
        nameMosque = getIntent().getStringExtra(GlobalVariables.keyName);
        latitude = getIntent().getDoubleExtra(GlobalVariables.keylat, 0);
        longitude = getIntent().getDoubleExtra(GlobalVariables.keylng, 0);
        myLatitude = getIntent().getDoubleExtra(GlobalVariables.keyLatitude, 0);
        myLongitude = getIntent().getDoubleExtra(GlobalVariables.keyLongitude, 0);

        map_mosque.setText(nameMosque);

        // Any exception here, including the one thrown when initializeMap left googleMap null,
        // stops the setup and shows a generic toast.
        try {
            initializeMap();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            markerStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marke_fromr));
            markerEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_to));
            fromPosition = new LatLng(myLatitude, myLongitude);
            toPosition = new LatLng(latitude, longitude);

            markerEnd.position(toPosition);
            markerEnd.draggable(true);
            markerStart.position(fromPosition);
            markerStart.draggable(true);

            // Centers on the start position at zoom 15, not on the destination, so a distant
            // destination marker can be off screen.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(fromPosition).zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


            if (fromPosition != null && toPosition != null) {
                googleMap.addMarker(markerStart);
                googleMap.addMarker(markerEnd);
                // The first request always uses driving; its successful response draws a blue line
                // and sets isDriving to false.
                getRouteRequest(fromPosition, toPosition, "driving");
            } else {
                Toast.makeText(getApplicationContext(), "Unable to trace route!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Sorry!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * function to load maps.
     */
    private void initializeMap() {
        // Fetches the map only when none is held yet, so the call from onResume does nothing after
        // a successful onCreate.
        if (googleMap == null) {
            // If this yields null, the toast below is shown and googleMap stays null, so
            // onCreate's next map call throws into its catch.
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Shows the progress dialog, builds the query from the two coordinates and the mode, and
     * queues the request; results arrive later on the listeners below. Example: start 36.8,10.1,
     * destination 36.9,10.2 and mode walking give origin=36.8,10.1, destination=36.9,10.2 and
     * mode=walking.
     */
    public void getRouteRequest(LatLng fromPosition, LatLng toPosition, String typeMode) {
        functions.showPDIALOG(this, getString(R.string.message_loading_route), true);

        String urlRoute = GlobalVariables.url_route
                + "origin=" + fromPosition.latitude + "," + fromPosition.longitude + "&destination="
                + toPosition.latitude + "," + toPosition.longitude
                + "&sensor=false&units=metric&mode=" + typeMode;
        Log.e("urlRoute", urlRoute);

        JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.GET, urlRoute, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObjectResponse) {
                        PolylineOptions rectLine;
                        try {
                            // getString throws JSONException when the status key is missing; the
                            // catch below then shows the HTTP error message.
                            String statusResult = jsonObjectResponse.getString(GlobalVariables.keyStatus);

                            // Any status other than OK draws nothing and leaves the previous route
                            // on screen.
                            if (statusResult.equals("OK")) {
                                // Clearing also removes both markers, which is why they are added
                                // again below before the new line.
                                googleMap.clear();

                                RouteMap result = routeDirection.getRouteMap(jsonObjectResponse);

                                map_desc.setText(result.getDistance() + " | " + result.getDuration());

                                // Points are added in the order RouteMap returns them, and the
                                // line is 10 pixels wide.
                                ArrayList<LatLng> directionPoint = result.getDirection();
                                rectLine = new PolylineOptions().width(10);
                                for (LatLng directedPoint : directionPoint) {
                                    rectLine.add(directedPoint);
                                }

                                googleMap.addMarker(markerStart);
                                googleMap.addMarker(markerEnd);

                                // Colors alternate on each successful response: blue, then green,
                                // then blue, because each branch flips isDriving.
                                if (isDriving) {
                                    rectLine.color(Color.BLUE);
                                    isDriving = false;
                                } else {
                                    isDriving = true;
                                    rectLine.color(Color.GREEN);
                                }

                                googleMap.addPolyline(rectLine);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_error_http), Toast.LENGTH_LONG).show();
                        }
                        // Placed after the try so that both the success path and the JSONException
                        // path close the dialog.
                        functions.hidePDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast text comes from functions.getErrorRequest for this error; the dialog
                // is hidden here because the success listener does not run.
                Toast.makeText(getApplicationContext(), functions.getErrorRequest(error, getApplicationContext()), Toast.LENGTH_LONG).show();

                functions.hidePDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq, tag_load_route);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Driving requests again only while isDriving is true, and walking only while it is false.
        // After the first blue route, only walking responds; after the green walking route, only
        // driving does. Neither responds when the map setup failed before the positions were built.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_map_driving:
                if (isDriving && fromPosition != null)
                    getRouteRequest(fromPosition, toPosition, "driving");
                break;
            case R.id.action_map_walking:
                if (!isDriving)
                    getRouteRequest(fromPosition, toPosition, "walking");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads an interstitial for the configured ad unit and shows it from onAdLoaded once loading
     * ends.
     */
    public void addInterstitialAd() {
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(GlobalVariables.ad_unit_id_interstitiel);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("2CEA1CFD937E4E87E38B258C4195B9DD")
                .build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (interstitial.isLoaded())
                    interstitial.show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tries again to get the map if onCreate could not, but does not rerun the map setup or
        // the route request.
        initializeMap();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hiding the dialog and cancelling tagged requests keeps a late response from updating the
        // views of a destroyed activity.
        functions.hidePDialog();
        AppController.getInstance().getRequestQueue().cancelAll(tag_load_route);
    }
}
