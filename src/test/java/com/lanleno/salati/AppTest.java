/*
 * Drives MainActivity from launch under Robolectric. It covers the first-launch language choice
 * and the prayer page, checked against PrayTime's own results for the stored city. It also covers
 * the search and location menus that replace that city and reschedule its alarm, sharing, the
 * qibla compass, the offline mosque page and the alarm switches. AppRun supplies launch, start,
 * text, idle and await. The static helpers here are also used by MosqueTest. State is checked
 * through Robolectric shadows, the default preferences and the city DBHelper stores.
 */
package com.lanleno.salati;

import static com.lanleno.salati.AppRun.await;
import static com.lanleno.salati.AppRun.idle;
import static com.lanleno.salati.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanleno.salati.activity.MainActivity;
import com.lanleno.salati.classes.City;
import com.lanleno.salati.utils.DBHelper;
import com.lanleno.salati.utils.GlobalVariables;
import com.lanleno.salati.utils.PrayTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The first launch, the prayer page and its menu, the qibla, the offline page and the alarm switches, from the launcher intent on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A fresh pair of handles for each test; the preferences are the store the app writes its
     * settings to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** What the city/country ticker shows: the city, or its country a tick later. */
    static String ticker(MainActivity main) {
        return AppRun.tickerText((TextSwitcher) main.findViewById(R.id.txt_city));
    }

    /**
     * The toast can appear after the triggering call returns, so the latest toast text is polled
     * until it equals that string resource.
     */
    static void awaitToast(int message) {
        String expected = RuntimeEnvironment.getApplication().getString(message);
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Turns the GPS provider on and makes this position its last known location; the network
     * provider is left untouched. A test that disabled both providers gets GPS back by calling
     * this.
     */
    static void fix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static void page(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        // idle lets the pager build the selected page before its views are looked up.
        idle();
    }

    @Test
    public void firstLaunchStoresTheLanguageAndLaterLaunchesSkipTheDialog() {
        // This launch must end with French stored, marked as chosen, and French labels and page
        // titles on screen.
        MainActivity main = AppRun.launch(1);
        assertEquals("Fr", prefs.getString(app.getString(R.string.pref_langue_key), null));
        assertTrue(prefs.getBoolean(GlobalVariables.keyDefaultLanguage, false));
        assertEquals("Lever du soleil", text(main, R.id.txt_title_sunrise));
        assertEquals("Prières", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        assertTrue(ticker(main).matches("Tunis|Tunisia"));
        // After the reset, any dialog found must have been shown by the second launch; none is
        // expected.
        ShadowDialog.reset();
        main = AppRun.launch(-1);
        assertNull(ShadowDialog.getLatestDialog());
        // The French choice carries over into the second launch.
        assertEquals("Heure d'été : désactivée", text(main, R.id.txt_dst));
    }

    @Test
    public void arabicShowsTheHijriDateInArabicDigits() {
        MainActivity main = AppRun.launch(0);
        assertEquals("الفجر", text(main, R.id.txt_title_fajr));
        // Arabic-Indic digits (U+0660 to U+0669) for the day, a month word, a four-digit year and
        // a trailing space.
        assertTrue(text(main, R.id.txt_dateHijri).matches("[\u0660-\u0669]+ \\S.* [\u0660-\u0669]{4} "));
    }

    @Test
    public void prayerPageShowsTheTimesOfTheStoredCityAndStepsDays() {
        MainActivity main = AppRun.launch(2);
        City tunis = new DBHelper(app).getLocationBD();
        // Built with only the city's method and PrayTime's other defaults, so its strings match
        // the page only while no other setting is stored.
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(tunis.getMethode());
        Calendar day = Calendar.getInstance();
        List<String> times = prayTime.getPrayerTimes(day, tunis.getLatitude(), tunis.getLongitude(), tunis.getTimeZone());
        // Laid out like PrayTime's seven results, where index 1 is sunrise. The 0 at index 4 skips
        // the one time the page has no view for.
        int[] views = { R.id.txt_fajr_horaire, R.id.txt_sunrise_horaire, R.id.txt_dohr_horaire, R.id.txt_asr_horaire, 0,
                R.id.txt_maghreb_horaire, R.id.txt_ichae_horaire };
        for (int i = 0; i < 7; i++) {
            if (views[i] != 0) {
                assertEquals(times.get(i), text(main, views[i]));
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMM yyyy", Locale.ENGLISH);
        // Dates are compared in the English long form the page shows, using the device's current
        // day.
        assertEquals(format.format(day.getTime()), text(main, R.id.txt_date));
        assertEquals("Method: Muslim World League", text(main, R.id.txt_prayer_calc));
        assertEquals("Daylight saving time: off", text(main, R.id.txt_dst));
        String hijri = text(main, R.id.txt_dateHijri);
        assertTrue(hijri, hijri.matches("\\d\\d [A-Z][a-z].* 14\\d\\d "));

        main.findViewById(R.id.btn_right).performClick();
        day.add(Calendar.DATE, 1);
        assertEquals(format.format(day.getTime()), text(main, R.id.txt_date));
        // The next day's fajr, computed with the zone offset 1 written out for the stored city.
        assertEquals(prayTime.getPrayerTimes(day, tunis.getLatitude(), tunis.getLongitude(), 1).get(0), text(main, R.id.txt_fajr_horaire));
        // The hijri date must move along with the day step.
        assertFalse(hijri.equals(text(main, R.id.txt_dateHijri)));
        main.findViewById(R.id.btn_left).performClick();
        // Two steps back from tomorrow land on yesterday, hence the -2.
        main.findViewById(R.id.btn_left).performClick();
        day.add(Calendar.DATE, -2);
        assertEquals(format.format(day.getTime()), text(main, R.id.txt_date));
    }

    @Test
    public void searchListsMatchingCitiesAndAPickBecomesTheCity() {
        MainActivity main = AppRun.launch(2);
        // Kept to prove later that choosing a new city reschedules the alarm.
        long tunisAlarm = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().getTriggerAtMs();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit_text_search);
        final ListView list = dialog.findViewById(R.id.list_view_search);
        // An empty query leaves the list with no adapter at all.
        dialog.findViewById(R.id.btn_search).performClick();
        idle();
        assertNull(list.getAdapter());
        edit.setText("zz");
        dialog.findViewById(R.id.btn_search).performClick();
        // The adapter is set only after the search returns, so it is awaited. "zz" matches
        // nothing, giving an empty list and a visible no-result label.
        await(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_result_search).getVisibility());
        edit.setText("ma");
        dialog.findViewById(R.id.btn_search).performClick();
        await(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Madrid", ((TextView) row.findViewById(R.id.txt_search_city)).getText().toString());
        assertEquals("Spain", ((TextView) row.findViewById(R.id.txt_search_country)).getText().toString());
        // "ma" yields three cities with Madrid, Spain first, and hides the no-result label again.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.txt_result_search).getVisibility());
        // Picking a row closes the dialog, stores Madrid as the city and leaves a single alarm at
        // a different time.
        list.performItemClick(row, 0, 0);
        assertFalse(dialog.isShowing());
        assertTrue(ticker(main).matches("Madrid|Spain"));
        assertEquals("Madrid", new DBHelper(app).getLocationBD().getCity());
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() != tunisAlarm);
    }

    @Test
    public void gpsAppliesOneNearbyCityListsSeveralAndReportsNone() {
        MainActivity main = AppRun.launch(2);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be put back after the offline case.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the GPS menu only shows the connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.action_gps);
        awaitToast(R.string.message_gps_connexion);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the menu reports that no location is available.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(main).clickMenuItem(R.id.action_gps);
        awaitToast(R.string.message_gps_localisation);

        // A position near Sfax has a single nearby city, which is applied at once without a
        // dialog.
        fix(34.75, 10.75);
        shadowOf(main).clickMenuItem(R.id.action_gps);
        await(() -> "Sfax".equals(new DBHelper(app).getLocationBD().getCity()));
        assertTrue(ticker(main).matches("Sfax|Tunisia"));

        // Near Paris several cities match. await polls until the dialog and its list exist, then
        // returns the list, whose rows must be in this order.
        fix(48.86, 2.35);
        shadowOf(main).clickMenuItem(R.id.action_gps);
        final ListView list = await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null ? null : (ListView) dialog.findViewById(R.id.list_view_search_gps);
        });
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_search_city)).getText().toString();
        }
        assertEquals("Paris,Saint-Denis,Versailles", String.join(",", names));
        // Row 2 is Versailles, which becomes the stored city.
        list.performItemClick(null, 2, 0);
        assertEquals("Versailles", new DBHelper(app).getLocationBD().getCity());

        // A position with no city nearby gives the not-found toast and keeps Versailles.
        fix(10, -30);
        shadowOf(main).clickMenuItem(R.id.action_gps);
        awaitToast(R.string.message_localisation_not_found);
        assertTrue(ticker(main).matches("Versailles|France"));
    }

    @Test
    public void shareOffersTheAppsStoreAddress() {
        MainActivity main = AppRun.launch(2);
        // The menu must open a chooser around a plain-text send. Its subject is the app name and
        // its text is the store page of this package.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Salati", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://play.google.com/store/apps/details?id=com.lanleno.salati", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void qiblaShowsTheCityAndTurnsWithTheSensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Added before launch so the sensor exists when the qibla page looks for it.
        shadowOf(sensors).addSensor(orientation);
        MainActivity main = AppRun.launch(2);
        assertEquals("Tunis", text(main, R.id.qibla_city));
        assertEquals("Tunisia", text(main, R.id.qibla_country));
        ImageView compass = (ImageView) main.findViewById(R.id.imageViewCompass);
        assertNotNull(compass.getDrawable());
        // An azimuth of 90 degrees (values[0] of an orientation event) must start a
        // RotateAnimation on the compass.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 90, 0, 0 }).build());
        assertTrue(compass.getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void offlineMosquePageRestartsTheScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before launch, so the mosque page builds its offline layout
        // without the list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = AppRun.launch(2);
        page(main, 2);
        assertNull(main.findViewById(R.id.list_view_mosque));
        // The offline page's button finishes the screen and restarts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        main.findViewById(R.id.btn_actu).performClick();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void alarmSwitchesShowAndStoreTheirSetting() {
        MainActivity main = AppRun.launch(2);
        page(main, 3);
        // Fajr to ichae, all checked on a fresh install.
        int[] toggles = { R.id.toggle_fajr, R.id.toggle_dohr, R.id.toggle_asr, R.id.toggle_maghrib, R.id.toggle_ichae };
        for (int id : toggles) {
            assertTrue(((ToggleButton) main.findViewById(id)).isChecked());
        }
        main.findViewById(R.id.toggle_asr).performClick();
        assertFalse(prefs.getBoolean(GlobalVariables.prefKeyAlarmAsr, true));
        // Turning asr off must leave dohr's setting alone, either true or never written.
        assertTrue(prefs.getBoolean(GlobalVariables.prefKeyAlarmDohr, false) || !prefs.contains(GlobalVariables.prefKeyAlarmDohr));
        main.findViewById(R.id.toggle_asr).performClick();
        assertTrue(prefs.getBoolean(GlobalVariables.prefKeyAlarmAsr, false));
    }
}
