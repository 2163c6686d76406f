/*
 * Drives the settings screens the way a user reaches them from MainActivity's menu, with AppRun
 * launching the app under Robolectric. Helpers find a preference by its string-resource key, fire
 * its click or change listener directly, check which activity the click started and open it.
 * back() then replays the settings result on the main screen. Changes to language, method, Asr
 * rule, time format, daylight saving and minute offsets are read off the rebuilt views and
 * compared with a PrayTime set up the same way. Within a test, every screen shares the default
 * SharedPreferences, so a value saved on one screen shows up on the others.
 */
package com.lanleno.salati;

import static com.lanleno.salati.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanleno.salati.activity.MainActivity;
import com.lanleno.salati.classes.City;
import com.lanleno.salati.preference.PreferencesGlobal;
import com.lanleno.salati.preference.PreferencesLocalisation;
import com.lanleno.salati.preference.PreferencesPrayerTime;
import com.lanleno.salati.preference.PreferencesPrayerTimeAdjust;
import com.lanleno.salati.utils.DBHelper;
import com.lanleno.salati.utils.PrayTime;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens, opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the settings screens write to, read back to check what a listener saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Keys are string resources, so the lookup goes through the screen's getString.
     */
    private static Preference pref(PreferenceActivity screen, int key) {
        return screen.findPreference(screen.getString(key));
    }

    /**
     * Calls the click listener directly rather than clicking a view, then returns the intent the
     * screen started, or null when it started none.
     */
    private static Intent click(PreferenceActivity screen, int key) {
        Preference preference = pref(screen, key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Calls only the change listener, so a value found saved afterwards was saved by the listener
     * itself.
     */
    private static void change(PreferenceActivity screen, int key, String value) {
        Preference preference = pref(screen, key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * Checks that the intent targets the expected class before starting it, so a click that opens
     * the wrong screen fails here.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return AppRun.start(screen, intent);
    }

    private static PreferencesGlobal global(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return open(shadowOf(main).getNextStartedActivity(), PreferencesGlobal.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controller(T screen) {
        return (ActivityController<T>) ReflectionHelpers.getField(shadowOf(screen), "controller");
    }

    /** Back from the settings: the main screen as the app shows it then. */
    private static MainActivity back(MainActivity main) {
        // Delivers a cancelled result as if PreferencesGlobal had returned, then runs the main
        // looper. The controller's current instance is returned because the main screen's views
        // may now belong to a new instance.
        shadowOf(main).receiveResult(new Intent(main, PreferencesGlobal.class), Activity.RESULT_CANCELED, null);
        AppRun.idle();
        return controller(main).get();
    }

    private static int minutes(String time) {
        // Reads fixed character positions, so the hour must have two digits; a 12-hour string like
        // "4:32 pm" would fail here.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    @Test
    public void globalSettingsSaveTheLanguageAndOpenTheOtherScreens() {
        // Picks item 2 in the splash screen's language dialog.
        MainActivity main = AppRun.launch(2);
        PreferencesGlobal global = global(main);
        assertEquals("1.0", pref(global, R.string.pref_version_app_key).getSummary());
        assertEquals("0", ((ListPreference) pref(global, R.string.pref_settings_alarm)).getValue());
        assertEquals(3, ((ListPreference) pref(global, R.string.pref_settings_alarm)).getEntries().length);
        // The change listener saves the language code and retitles this screen at once, as the
        // German title shows.
        change(global, R.string.pref_langue_key, "De");
        assertEquals("De", prefs.getString(global.getString(R.string.pref_langue_key), null));
        assertEquals("Sprache", pref(global, R.string.pref_langue_key).getTitle());

        // Developer contact opens a chooser wrapping an email-type intent. The rate item opens the
        // store page for this package.
        Intent mail = click(global, R.string.pref_dev_app_key);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals("market://details?id=com.lanleno.salati", click(global, R.string.pref_rate_key).getData().toString());
        PreferencesPrayerTimeAdjust calc = open(click(global, R.string.pref_settings_prayer), PreferencesPrayerTimeAdjust.class);
        // A system configuration in English is applied to the next two screens. Their titles stay
        // German, so the saved language wins over the system locale.
        Configuration system = new Configuration(calc.getResources().getConfiguration());
        system.setLocale(Locale.ENGLISH);
        calc = controller(calc).configurationChange(system).get();
        assertEquals("Berechnungsmethode", pref(calc, R.string.pref_settings_prayer_calc).getTitle());
        PreferencesPrayerTime adjust = open(click(calc, R.string.pref_settings_prayer_time), PreferencesPrayerTime.class);
        adjust = controller(adjust).configurationChange(system).get();
        assertEquals("Sonnenaufgang", pref(adjust, R.string.pref_settings_prayer_time_sunrise).getTitle());
        // The localisation screen only has to open; nothing on it is checked.
        open(click(global, R.string.pref_settings_localisation), PreferencesLocalisation.class);

        main = back(main);
        // German page titles and DST text on the main screen show that it picked up the language
        // change after returning.
        assertEquals("Gebete", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        assertEquals("Sommerzeit: aus", text(main, R.id.txt_dst));
    }

    @Test
    public void calculationSettingsShowTheirEntryAndDriveThePrayerPage() {
        MainActivity main = AppRun.launch(2);
        PreferencesPrayerTimeAdjust calc = open(click(global(main), R.string.pref_settings_prayer), PreferencesPrayerTimeAdjust.class);
        // Before any change, the summary shows the default method's label.
        assertEquals("Muslim World League", pref(calc, R.string.pref_settings_prayer_calc).getSummary());
        // Values are the list entries' stored strings: method 5, Asr rule 1, time format 1.
        change(calc, R.string.pref_settings_prayer_calc, "5");
        change(calc, R.string.pref_settings_juristic_calc, "1");
        change(calc, R.string.pref_settings_time_format, "1");
        assertEquals("5", prefs.getString(calc.getString(R.string.pref_settings_prayer_calc), null));
        // Each summary follows the label of the chosen entry and is updated by its change
        // listener.
        assertEquals("Egyptian General Authority of Survey", pref(calc, R.string.pref_settings_prayer_calc).getSummary());
        assertEquals("Hanafi", pref(calc, R.string.pref_settings_juristic_calc).getSummary());
        assertEquals("12 hours (am/pm)", pref(calc, R.string.pref_settings_time_format).getSummary());
        ((SwitchPreference) pref(calc, R.string.pref_settings_prayer_default)).setChecked(true);
        ((SwitchPreference) pref(calc, R.string.pref_settings_dst)).setChecked(true);
        // Only the link to the minute-adjustment screen is checked here.
        open(click(calc, R.string.pref_settings_prayer_time), PreferencesPrayerTime.class);

        main = back(main);
        // The main screen's labels reflect the saved method and the DST switch.
        assertEquals("Method: Egyptian General Authority of Survey", text(main, R.id.txt_prayer_calc));
        assertEquals("Daylight saving time: on", text(main, R.id.txt_dst));
        City tunis = new DBHelper(app).getLocationBD();
        PrayTime expected = new PrayTime();
        expected.setCalcMethod(5);
        expected.setAsrJuristic(1);
        expected.setTimeFormat(1);
        // Expected times use the same settings with offset 2. Tunis is stored with zone 1, so the
        // page matching these times shows the DST switch adds one hour.
        List<String> times = expected.getPrayerTimes(Calendar.getInstance(), tunis.getLatitude(), tunis.getLongitude(), 2);
        assertEquals(times.get(0), text(main, R.id.txt_fajr_horaire));
        assertEquals(times.get(3), text(main, R.id.txt_asr_horaire));
        // Confirms the 12-hour format reached the page, since Asr carries "pm".
        assertTrue(times.get(3).endsWith(" pm"));
    }

    @Test
    public void minuteAdjustmentsStayWithinAnHourAndMoveTheTime() {
        // Started directly by intent, without going through the main menu.
        PreferencesPrayerTime adjust = AppRun.start(PreferencesPrayerTime.class, new Intent(app, PreferencesPrayerTime.class));
        Preference fajr = pref(adjust, R.string.pref_settings_prayer_time_fajr);
        fajr.getOnPreferenceClickListener().onPreferenceClick(fajr);
        // Clicking Fajr opens an adjustment dialog titled with the prayer's name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Fajr", ((TextView) dialog.findViewById(R.id.prayer_time_name)).getText().toString());
        // Seventy presses followed by one minus leave 59, not 69, so the adjustment is capped at
        // 60 minutes.
        for (int i = 0; i < 70; i++) {
            dialog.findViewById(R.id.btn_plus).performClick();
        }
        dialog.findViewById(R.id.btn_moins).performClick();
        assertEquals("59 min", ((TextView) dialog.findViewById(R.id.prayer_time_adjust)).getText().toString());
        dialog.findViewById(R.id.popup_btn_valider).performClick();
        // Validate saves the minutes as an int and writes them into the preference summary.
        assertEquals(59, prefs.getInt(adjust.getString(R.string.pref_settings_prayer_time_fajr), 0));
        assertEquals("59 min", pref(adjust, R.string.pref_settings_prayer_time_fajr).getSummary());

        fajr = pref(adjust, R.string.pref_settings_prayer_time_fajr);
        fajr.getOnPreferenceClickListener().onPreferenceClick(fajr);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_plus).performClick();
        // Cancel discards the extra minute, so the saved value stays 59.
        dialog.findViewById(R.id.popup_btn_cancel).performClick();
        assertEquals(59, prefs.getInt(adjust.getString(R.string.pref_settings_prayer_time_fajr), 0));
        Preference sunrise = pref(adjust, R.string.pref_settings_prayer_time_sunrise);
        sunrise.getOnPreferenceClickListener().onPreferenceClick(sunrise);
        dialog = ShadowDialog.getLatestDialog();
        // Sunrise gets +5 minutes, saved the same way.
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.btn_plus).performClick();
        }
        dialog.findViewById(R.id.popup_btn_valider).performClick();

        // A fresh launch applies the saved offsets. Against an untuned PrayTime at Tunis's zone 1,
        // Fajr moves 59 minutes and sunrise 5.
        MainActivity main = AppRun.launch(2);
        City tunis = new DBHelper(app).getLocationBD();
        List<String> plain = new PrayTime().getPrayerTimes(Calendar.getInstance(), tunis.getLatitude(), tunis.getLongitude(), 1);
        assertEquals(59, minutes(text(main, R.id.txt_fajr_horaire)) - minutes(plain.get(0)));
        assertEquals(5, minutes(text(main, R.id.txt_sunrise_horaire)) - minutes(plain.get(1)));
    }
}
