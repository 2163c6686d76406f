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
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13, 14 and 15: the settings screens, opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static Preference pref(PreferenceActivity screen, int key) {
        return screen.findPreference(screen.getString(key));
    }

    private static Intent click(PreferenceActivity screen, int key) {
        Preference preference = pref(screen, key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void change(PreferenceActivity screen, int key, String value) {
        Preference preference = pref(screen, key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return AppRun.start(screen, intent);
    }

    private PreferencesGlobal global() {
        MainActivity main = AppRun.launch(2);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return open(shadowOf(main).getNextStartedActivity(), PreferencesGlobal.class);
    }

    @Test
    public void globalSettingsSaveTheLanguageAndOpenTheOtherScreens() {
        PreferencesGlobal global = global();
        assertEquals("1.0", pref(global, R.string.pref_version_app_key).getSummary());
        assertEquals("0", ((ListPreference) pref(global, R.string.pref_settings_alarm)).getValue());
        assertEquals(3, ((ListPreference) pref(global, R.string.pref_settings_alarm)).getEntries().length);
        change(global, R.string.pref_langue_key, "De");
        assertEquals("De", prefs.getString(global.getString(R.string.pref_langue_key), null));
        assertEquals("Sprache", pref(global, R.string.pref_langue_key).getTitle());

        Intent mail = click(global, R.string.pref_dev_app_key);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals("market://details?id=com.lanleno.salati", click(global, R.string.pref_rate_key).getData().toString());
        open(click(global, R.string.pref_settings_prayer), PreferencesPrayerTimeAdjust.class);
        open(click(global, R.string.pref_settings_localisation), PreferencesLocalisation.class);
    }

    @Test
    public void calculationSettingsShowTheirEntryAndDriveThePrayerPage() {
        PreferencesPrayerTimeAdjust calc = open(click(global(), R.string.pref_settings_prayer), PreferencesPrayerTimeAdjust.class);
        assertEquals("Muslim World League", pref(calc, R.string.pref_settings_prayer_calc).getSummary());
        change(calc, R.string.pref_settings_prayer_calc, "5");
        change(calc, R.string.pref_settings_juristic_calc, "1");
        change(calc, R.string.pref_settings_time_format, "1");
        assertEquals("5", prefs.getString(calc.getString(R.string.pref_settings_prayer_calc), null));
        assertEquals("Egyptian General Authority of Survey", pref(calc, R.string.pref_settings_prayer_calc).getSummary());
        assertEquals("Hanafi", pref(calc, R.string.pref_settings_juristic_calc).getSummary());
        assertEquals("12 hours (am/pm)", pref(calc, R.string.pref_settings_time_format).getSummary());
        ((SwitchPreference) pref(calc, R.string.pref_settings_prayer_default)).setChecked(true);
        ((SwitchPreference) pref(calc, R.string.pref_settings_dst)).setChecked(true);
        open(click(calc, R.string.pref_settings_prayer_time), PreferencesPrayerTime.class);

        MainActivity main = AppRun.launch(-1);
        assertEquals("Method: Egyptian General Authority of Survey", text(main, R.id.txt_prayer_calc));
        assertEquals("Daylight saving time: on", text(main, R.id.txt_dst));
        City tunis = new DBHelper(app).getLocationBD();
        PrayTime expected = new PrayTime();
        expected.setCalcMethod(5);
        expected.setAsrJuristic(1);
        expected.setTimeFormat(1);
        List<String> times = expected.getPrayerTimes(Calendar.getInstance(), tunis.getLatitude(), tunis.getLongitude(), 2);
        assertEquals(times.get(0), text(main, R.id.txt_fajr_horaire));
        assertEquals(times.get(3), text(main, R.id.txt_asr_horaire));
        assertTrue(times.get(3).endsWith(" pm"));
    }

    @Test
    public void minuteAdjustmentsStayWithinAnHourAndMoveTheTime() {
        PreferencesPrayerTime adjust = AppRun.start(PreferencesPrayerTime.class, new Intent(app, PreferencesPrayerTime.class));
        Preference fajr = pref(adjust, R.string.pref_settings_prayer_time_fajr);
        fajr.getOnPreferenceClickListener().onPreferenceClick(fajr);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Fajr", ((TextView) dialog.findViewById(R.id.prayer_time_name)).getText().toString());
        for (int i = 0; i < 70; i++) {
            dialog.findViewById(R.id.btn_plus).performClick();
        }
        dialog.findViewById(R.id.btn_moins).performClick();
        assertEquals("59 min", ((TextView) dialog.findViewById(R.id.prayer_time_adjust)).getText().toString());
        dialog.findViewById(R.id.popup_btn_valider).performClick();
        assertEquals(59, prefs.getInt(adjust.getString(R.string.pref_settings_prayer_time_fajr), 0));
        assertEquals("59 min", pref(adjust, R.string.pref_settings_prayer_time_fajr).getSummary());

        fajr = pref(adjust, R.string.pref_settings_prayer_time_fajr);
        fajr.getOnPreferenceClickListener().onPreferenceClick(fajr);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_plus).performClick();
        dialog.findViewById(R.id.popup_btn_cancel).performClick();
        assertEquals(59, prefs.getInt(adjust.getString(R.string.pref_settings_prayer_time_fajr), 0));

        MainActivity main = AppRun.launch(2);
        City tunis = new DBHelper(app).getLocationBD();
        String fajrTime = new PrayTime().getPrayerTimes(Calendar.getInstance(), tunis.getLatitude(), tunis.getLongitude(), 1).get(0);
        int shown = Integer.parseInt(text(main, R.id.txt_fajr_horaire).replace(":", ""));
        int plain = Integer.parseInt(fajrTime.replace(":", ""));
        assertEquals(59, (shown / 100 * 60 + shown % 100) - (plain / 100 * 60 + plain % 100));
    }
}
