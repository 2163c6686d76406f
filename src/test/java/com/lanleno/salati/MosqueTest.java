/*
 * Checks the mosque page of MainActivity and the route shown by MapMosqueActivity, using the maps
 * web API that AppRun.startMapsApi runs before each test. The fixed counts, names and error cases
 * come from that server's answers for the positions used. mosquePage sets a GPS position before
 * launch and opens page 2. mosques waits until the list has enough rows. distance and metres turn
 * row texts into numbers so the order can be compared.
 */
package com.lanleno.salati;

import static com.lanleno.salati.AppTest.awaitToast;
import static com.lanleno.salati.AppTest.fix;
import static com.lanleno.salati.AppTest.page;
import static com.lanleno.salati.AppRun.await;
import static com.lanleno.salati.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.lanleno.salati.activity.MainActivity;
import com.lanleno.salati.activity.MapMosqueActivity;
import com.lanleno.salati.preference.PreferencesLocalisation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mosques nearby from the maps web API stand-in, the route to one, the search radius. */
@RunWith(RobolectricTestRunner.class)
public class MosqueTest {

    @Before
    public void startMapsApi() throws Exception {
        AppRun.startMapsApi();
    }

    /** MainActivity's mosque page, opened with a GPS fix at that position. */
    private static MainActivity mosquePage(double latitude, double longitude) {
        // The position is set before launch, so the page's first search already uses it.
        fix(latitude, longitude);
        MainActivity main = AppRun.launch(2);
        page(main, 2);
        return main;
    }

    private static ListView mosques(MainActivity main, int atLeast) {
        final ListView list = (ListView) main.findViewById(R.id.list_view_mosque);
        // The list fills only after the server's answer arrives, so this waits for at least
        // atLeast rows.
        await(() -> list.getAdapter().getCount() >= atLeast);
        return list;
    }

    private static String distance(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.txt_mosque_distance)).getText().toString();
    }

    private static double metres(String distance) {
        String[] parts = distance.split(" ");
        // "850 m" gives 850 and "1.2 km" gives 1200. Any unit other than "km" counts as metres.
        return Double.parseDouble(parts[0]) * (parts[1].equals("km") ? 1000 : 1);
    }

    @Test
    public void mosquesWithinTheStoredRadiusAreListedNearestFirst() {
        MainActivity main = mosquePage(36.8065, 10.1815);
        ListView list = mosques(main, 1);
        int count = list.getAdapter().getCount();
        // Eight mosques within the default radius, ordered by non-decreasing distance. The nearest
        // is given in metres, the farthest in kilometres.
        assertEquals(8, count);
        for (int row = 1; row < count; row++) {
            assertTrue(metres(distance(list, row - 1)) <= metres(distance(list, row)));
        }
        assertTrue(distance(list, 0).endsWith(" m"));
        assertTrue(distance(list, count - 1).endsWith(" km"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_refresh_mosque).getVisibility());

        // The localisation settings read the same stored radius, whose default is "3000". Setting
        // "1000" persists it, so the menu refresh keeps only the two nearest.
        PreferencesLocalisation settings = Robolectric.buildActivity(PreferencesLocalisation.class).setup().get();
        ListPreference radius = (ListPreference) settings.findPreference(settings.getString(R.string.pref_settings_localisation_mosque));
        assertEquals("3000", radius.getValue());
        radius.setValue("1000");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Mosque El Fath", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_mosque_name)).getText());
    }

    @Test
    public void noFixNoMosqueOrABadAnswerShowsTheRefreshButton() {
        // No mosque near this position: a toast, and the refresh button becomes visible.
        MainActivity main = mosquePage(10, -30);
        awaitToast(R.string.message_mosque_not_found);
        View refresh = main.findViewById(R.id.btn_refresh_mosque);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        fix(36.8065, 10.1815);
        refresh.performClick();
        ListView list = mosques(main, 8);
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        // The server answers this position with a failure, giving the HTTP error toast, an emptied
        // list and the button back.
        fix(33.8760, 10.8575);
        refresh.performClick();
        awaitToast(R.string.message_error_http);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the menu refresh reports the missing location and keeps the
        // button shown.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        awaitToast(R.string.message_gps_localisation);
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }

    @Test
    public void aMosqueRowOpensItsRouteAndTheModeMenuAsksAgain() {
        MainActivity main = mosquePage(36.8065, 10.1815);
        ListView list = mosques(main, 1);
        // Row 1 opens the map activity with the mosque's coordinates in the "lat" and "lng"
        // extras.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        MapMosqueActivity map = AppRun.start(MapMosqueActivity.class, intent);
        String name = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_mosque_name)).getText().toString();
        assertEquals(name, text(map, R.id.map_titre_dest));
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The route is drawn after the activity starts, so its single polyline is awaited. Driving
        // draws it blue.
        await(() -> googleMap.getPolylines().size() == 1);
        assertEquals(2, googleMap.getMarkers().size());
        Polyline line = googleMap.getPolylines().get(0);
        assertEquals(Color.BLUE, line.getColor());
        // The route must run from the user's position to the mosque given in the extras.
        LatLng start = line.getPoints().get(0), end = line.getPoints().get(line.getPoints().size() - 1);
        assertEquals(36.8065, start.latitude, 1e-5);
        assertEquals(10.1815, start.longitude, 1e-5);
        assertEquals(intent.getDoubleExtra("lat", 0), end.latitude, 1e-5);
        assertEquals(intent.getDoubleExtra("lng", 0), end.longitude, 1e-5);
        String driving = text(map, R.id.map_dist_dest);
        // Distance and duration joined by " | ", e.g. "1.2 km | 5 mins".
        assertTrue(driving, driving.matches("[\\d.]+ k?m \\| \\d+ mins?"));

        // Choosing driving again and then walking must end with one green line and the same two
        // markers. The distance text must differ from the driving one.
        shadowOf(map).clickMenuItem(R.id.action_map_driving);
        shadowOf(map).clickMenuItem(R.id.action_map_walking);
        await(() -> googleMap.getPolylines().get(0).getColor() == Color.GREEN);
        assertEquals(1, googleMap.getPolylines().size());
        assertEquals(2, googleMap.getMarkers().size());
        assertTrue(!driving.equals(text(map, R.id.map_dist_dest)));
    }
}
