/*
 * Exercises, under Robolectric, the logic beneath the screens. This covers DBHelper's city search
 * by name and by GPS, and a stored city surviving createDataBase. It also covers Functions' Hijri
 * month names, Arabic digits and Volley error messages, PrayerAlarm's next alarm, MosqueAdapter's
 * distance text and RouteDirection's parsing of a directions answer. The alarm test shares state
 * through the database and default preferences: cityAt stores a city, nextAlarm has PrayerAlarm
 * schedule from it, and storedPrayer reads the prayer it picked.
 */
package com.lanleno.salati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.android.gms.maps.model.LatLng;
import com.lanleno.salati.activity.MainActivity;
import com.lanleno.salati.adapter.MosqueAdapter;
import com.lanleno.salati.classes.City;
import com.lanleno.salati.classes.Mosque;
import com.lanleno.salati.classes.RouteMap;
import com.lanleno.salati.utils.DBHelper;
import com.lanleno.salati.utils.Functions;
import com.lanleno.salati.utils.GlobalVariables;
import com.lanleno.salati.utils.PrayerAlarm;
import com.lanleno.salati.utils.RouteDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the screens rest on: DBHelper, Functions, PrayerAlarm, MosqueAdapter, RouteDirection. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application, used as the Context for the database, resources, preferences
     * and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reduces search results to names so that a whole result can be compared as one list string.
     */
    private static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getCity());
        }
        return names;
    }

    @Test
    public void cityNameSearchAndGpsSearch() throws Exception {
        DBHelper db = new DBHelper(app);
        // A lower-case fragment and an upper-case full name both match, and results come back
        // alphabetically. A country name finds no city.
        assertEquals("[Madrid, Marrakech, Marseille]", names(db.findCity("ma")).toString());
        assertEquals("[Paris]", names(db.findCity("PARIS")).toString());
        assertTrue(db.findCity("Tunisia").isEmpty());
        // GPS search gives one city near Sfax and four around Tunis, checked with containsAll so
        // their order does not matter. It gives none at a point far from any stored city.
        assertEquals("[Sfax]", names(db.findCityGps(34.75, 10.75)).toString());
        List<String> near = names(db.findCityGps(36.81, 10.18));
        assertEquals(4, near.size());
        assertTrue(near.containsAll(List.of("Tunis", "Ariana", "La Marsa", "Ben Arous")));
        assertTrue(db.findCityGps(10, -30).isEmpty());
    }

    @Test
    public void theStoredCityReplacesTheDefaultAndOutlivesCreateDataBase() throws Exception {
        DBHelper db = new DBHelper(app);
        // Creates the database first. With nothing stored yet, getLocationBD gives the Tunis
        // default with zone 1 and method 3.
        db.createDataBase();
        City tunis = db.getLocationBD();
        assertEquals("Tunisia", tunis.getCountryName());
        assertEquals(1, tunis.getTimeZone(), 0);
        assertEquals(3, tunis.getMethode());
        City cairo = db.findCity("Cairo").get(0);
        // Cairo is stored; a fresh DBHelper and a second createDataBase must not overwrite it. The
        // stored copy keeps its id, method, zone and latitude.
        db.addLocation(cairo);
        new DBHelper(app).createDataBase();
        City stored = new DBHelper(app).getLocationBD();
        assertEquals("Cairo", stored.getCity());
        assertEquals(cairo.getId(), stored.getId());
        assertEquals(5, stored.getMethode());
        assertEquals(2, stored.getTimeZone(), 0);
        assertEquals(cairo.getLatitude(), stored.getLatitude(), 0);
    }

    @Test
    public void hijriMonthsArabicDigitsAndRequestErrors() {
        Functions functions = new Functions();
        // Months are looked up 1-based in the resource array: 1 is the first entry and 12 the
        // last.
        String[] months = app.getResources().getStringArray(R.array.listMoisHijri);
        assertEquals("Muharram", functions.getMonthHijri(months, 1));
        assertEquals("Ramadan", functions.getMonthHijri(months, 9));
        assertEquals("Dhu al-Hijja", functions.getMonthHijri(months, 12));
        // Each Western digit becomes its Arabic-Indic counterpart, while the word and the spaces
        // pass through unchanged.
        assertEquals("\u0660\u0668 \u0631\u062c\u0628 \u0661\u0664\u0664\u0668", functions.getArabicNumber("08 \u0631\u062c\u0628 1448"));
        String connexion = app.getString(R.string.message_error_connexion);
        // Connection loss and timeout share one message. A 500 ServerError gets the server
        // message, and a ParseError gets the HTTP message.
        assertEquals(connexion, functions.getErrorRequest(new NoConnectionError(), app));
        assertEquals(connexion, functions.getErrorRequest(new TimeoutError(), app));
        assertEquals(app.getString(R.string.message_error_server),
                functions.getErrorRequest(new ServerError(new NetworkResponse(500, new byte[0], false, 0, null)), app));
        assertEquals(app.getString(R.string.message_error_http), functions.getErrorRequest(new ParseError(), app));
    }

    /** Stores a city whose clock reads localHour now, at the longitude of its zone. */
    private static void cityAt(double localHour) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Current UTC time as a fractional hour; for example 21:30 gives 21.5.
        double utc = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0;
        // Offset that makes the local clock read localHour, folded into -12..12 and rounded to a
        // quarter hour. The +36 keeps the % operand positive. For localHour 23.25 at UTC 21.5:
        // (23.25-21.5+36)%24-12 = 1.75.
        double zone = Math.round(((localHour - utc + 36) % 24 - 12) * 4) / 4.0;
        City city = new City();
        city.setCity("Test");
        city.setLatitude(30);
        // At 15 degrees of longitude per hour of offset, the city lies at its zone's centre, so
        // solar time matches the clock.
        city.setLongitude(zone * 15);
        city.setTimeZone(zone);
        city.setMethode(3);
        // Stored through addLocation, so PrayerAlarm reads it from the database as it would a
        // chosen city.
        new DBHelper(RuntimeEnvironment.getApplication()).addLocation(city);
    }

    private long nextAlarm() {
        // Schedules on the system AlarmManager. The next line demands exactly one alarm even after
        // repeated calls in one test, so a new call must not add alarms.
        new PrayerAlarm(app).getNextPrayer();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Wait in milliseconds from now until the scheduled trigger.
        return shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
    }

    private int storedPrayer() {
        // The prayer index PrayerAlarm saved, or -1 when nothing was saved.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(GlobalVariables.prefKeyAlarmPrayer, -1);
    }

    @Test
    public void afterIshaTheNextAlarmIsTomorrowsFajrAndMiddayGivesTheAfternoonPrayers() {
        // At 23:15 local time the next alarm is prayer 0 of the next morning, four to eight hours
        // ahead.
        cityAt(23.25);
        long wait = nextAlarm();
        assertEquals(0, storedPrayer());
        assertTrue(wait > 4 * 3600000L && wait < 8 * 3600000L);
        // At 02:45 Fajr is still ahead the same night, less than four hours away.
        cityAt(2.75);
        wait = nextAlarm();
        assertEquals(0, storedPrayer());
        assertTrue(wait > 0 && wait < 4 * 3600000L);
        // Shortly after midday the saved index is 2, and the alarm is less than four hours off.
        cityAt(13.25);
        wait = nextAlarm();
        assertEquals(2, storedPrayer());
        assertTrue(wait > 0 && wait < 4 * 3600000L);
    }

    @Test
    public void mosqueDistancesAboveOneKilometreAreInKm() {
        // An activity that is built but not set up is enough as the adapter's Context for
        // inflating rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        ArrayList<Mosque> mosques = new ArrayList<>();
        for (float distance : new float[] { 1000f, 1000.5f, 2500f }) {
            Mosque mosque = new Mosque();
            mosque.setDistance(distance);
            mosques.add(mosque);
        }
        MosqueAdapter adapter = new MosqueAdapter(activity, mosques);
        ListView parent = new ListView(activity);
        // The change to km happens strictly above 1000 m: exactly 1000 stays in metres, and 1000.5
        // becomes "1.00 km". Both units use two decimals.
        String[] expected = { "1000.00 m", "1.00 km", "2.50 km" };
        for (int i = 0; i < 3; i++) {
            // With no recycled view, getView inflates a new row for each position.
            TextView distance = (TextView) adapter.getView(i, null, parent).findViewById(R.id.txt_mosque_distance);
            assertEquals(expected[i], distance.getText().toString());
        }
    }

    @Test
    public void routeReaderDecodesTheLineAndNeedsEveryKey() throws Exception {
        // A minimal directions answer: the distance and duration text of the first leg, and the
        // encoded overview polyline of the first route.
        JSONObject answer = new JSONObject("{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"1.4 km\"},\"duration\":{\"text\":\"4 mins\"}}],"
                + "\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}");
        RouteMap route = new RouteDirection().getRouteMap(answer);
        assertEquals("1.4 km", route.getDistance());
        assertEquals("4 mins", route.getDuration());
        // The coordinates the encoded line must give, compared to six decimals.
        double[][] points = { { 38.5, -120.2 }, { 40.7, -120.95 }, { 43.252, -126.453 } };
        assertEquals(3, route.getDirection().size());
        for (int i = 0; i < 3; i++) {
            LatLng point = route.getDirection().get(i);
            assertEquals(points[i][0], point.latitude, 1e-6);
            assertEquals(points[i][1], point.longitude, 1e-6);
        }
        // Without overview_polyline, getRouteMap must throw JSONException rather than return a
        // partial route.
        answer.getJSONArray("routes").getJSONObject(0).remove("overview_polyline");
        try {
            new RouteDirection().getRouteMap(answer);
            fail();
        } catch (JSONException expected) {
            // the caller shows message_error_http
        }
    }
}
