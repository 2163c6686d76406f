/*
 * Screen of six prayer-time offsets in minutes. `initLayout` applies the stored language and
 * caches `sharedPrefs` and `res`, which every later method uses, so it runs before `initPref`.
 * `initPref` reads each offset (default 0), shows a minutes summary for nonzero values, and makes
 * each entry open `showConfigDialog` with an index from 0 to 5 and the current value. The dialog
 * steps the shared `time` field within −60..60. Validation passes it to `savePref`, whose switch
 * maps the index to the same key, then `refreshPref` rebuilds the screen so summaries and captured
 * values show the saved number.
 */
package com.lanleno.salati.preference;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanleno.salati.R;
import com.lanleno.salati.utils.GlobalVariables;

import java.util.Locale;

public class PreferencesPrayerTime extends PreferenceActivity{
    SharedPreferences sharedPrefs;
    /**
     * Working value of the open dialog; it is a single field, reseeded by every showConfigDialog
     * call, so it tracks one dialog at a time.
     */
    int time = 0;
    /**
     * Set in initLayout and read by initPref, savePref and the dialog listeners, so it is null
     * until initLayout has run.
     */
    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The locale is applied before the XML is inflated, so titles load in the chosen language.
        initLayout();
        addPreferencesFromResource(R.xml.preferences_prayer_time_adjust);
        initPref();
    }

    public void refreshPref(){
        initLayout();
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_prayer_time_adjust);
        initPref();
    }

    /**
     * Despite the name, this touches no layout: it caches sharedPrefs and res and applies the
     * stored language to the resource configuration.
     */
    public void initLayout(){
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        res = getResources();
        String language = sharedPrefs.getString(res.getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage);
        Locale locale = new Locale(language);
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public void initPref(){
        // Define listener for each item of the menu
        Preference pref_prayer_time_fajr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_time_fajr));
        Preference pref_prayer_time_sunrise = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_time_sunrise));
        Preference pref_prayer_time_dohr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_time_dohr));
        Preference pref_prayer_time_asr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_time_asr));
        Preference pref_prayer_time_maghrib = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_time_maghrib));
        Preference pref_prayer_time_ichae = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_time_ichae));

        // get these values; if not available, set def value 0
        final int fajrConfig = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_fajr), 0);
        final int sunriseConfig = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_sunrise), 0);
        final int dohrConfig = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_dohr), 0);
        final int asrConfig = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_asr), 0);
        final int maghribConfig = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_maghrib), 0);
        final int ichaeConfig = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_ichae), 0);

        // if value !=0, update summary accordingly
        if(fajrConfig != 0){
            // Only nonzero offsets replace the summary from the XML; negative values are formatted
            // the same way, for example −3.
            pref_prayer_time_fajr.setSummary(res.getString(R.string.title_time_min, fajrConfig));
        }

        if(sunriseConfig != 0){
            pref_prayer_time_sunrise.setSummary(res.getString(R.string.title_time_min, sunriseConfig));
        }

        if(dohrConfig != 0){
            pref_prayer_time_dohr.setSummary(res.getString(R.string.title_time_min, dohrConfig));
        }

        if(asrConfig != 0){
            pref_prayer_time_asr.setSummary(res.getString(R.string.title_time_min, asrConfig));
        }

        if(maghribConfig != 0){
            pref_prayer_time_maghrib.setSummary(res.getString(R.string.title_time_min, maghribConfig));
        }

        if(ichaeConfig != 0){
            pref_prayer_time_ichae.setSummary(res.getString(R.string.title_time_min, ichaeConfig));
        }


        // The offsets are captured as final values when the screen is built. Validating a change
        // calls refreshPref, which re-runs initPref, so the recreated listeners open the dialog on
        // the newly saved number. Cancelling saves nothing, so the old captured value stays
        // correct.
        pref_prayer_time_fajr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 // The index is the only link to the key written later: 0 here must match case 0
                 // in savePref.
                 showConfigDialog(0, res.getString(R.string.title_pref_settings_prayer_time_fajr), fajrConfig);
                return false;
            }
        });

        pref_prayer_time_sunrise.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showConfigDialog(1, res.getString(R.string.title_pref_settings_prayer_time_sunrise), sunriseConfig);
                return false;
            }
        });

        pref_prayer_time_dohr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showConfigDialog(2, res.getString(R.string.title_pref_settings_prayer_time_dohr), dohrConfig);
                return false;
            }
        });

        pref_prayer_time_asr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showConfigDialog(3, res.getString(R.string.title_pref_settings_prayer_time_asr), asrConfig);
                return false;
            }
        });

        pref_prayer_time_maghrib.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showConfigDialog(4, res.getString(R.string.title_pref_settings_prayer_time_maghrib), maghribConfig);
                return false;
            }
        });

        pref_prayer_time_ichae.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showConfigDialog(5, res.getString(R.string.title_pref_settings_prayer_time_ichae), ichaeConfig);
                return false;
            }
        });
    }

    // save prayer with the adjustment to the differents pref
    public void savePref(int pref, int time){
        // Maps the dialog index to a key; an index outside 0..5 writes nothing. commit is
        // synchronous, so the refreshPref that follows reads the new value.
        switch (pref){
            case 0:
                sharedPrefs.edit().putInt(res.getString(R.string.pref_settings_prayer_time_fajr), time).commit();
                break;
            case 1:
                sharedPrefs.edit().putInt(res.getString(R.string.pref_settings_prayer_time_sunrise), time).commit();
                break;
            case 2:
                sharedPrefs.edit().putInt(res.getString(R.string.pref_settings_prayer_time_dohr), time).commit();
                break;
            case 3:
                sharedPrefs.edit().putInt(res.getString(R.string.pref_settings_prayer_time_asr), time).commit();
                break;
            case 4:
                sharedPrefs.edit().putInt(res.getString(R.string.pref_settings_prayer_time_maghrib), time).commit();
                break;
            case 5:
                sharedPrefs.edit().putInt(res.getString(R.string.pref_settings_prayer_time_ichae), time).commit();
                break;
            default:
                break;
        }
    }

    // on click
    public void showConfigDialog(final int pref, String title, final int time){
        // pref  == 0 fajr, pref == 1 sunrise, pref == 2 dohr, pref == 3 asr, pref == 4, maghrib, pref == 5 ichae
        this.time = time;
        // A new dialog is built on every click; its value comes from the time field seeded just
        // above, not from the stored preference.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_adjust_prayer);

        // Replaces the dialog window's default background with a transparent one, so only what the
        // popup layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        final TextView txt_titre = (TextView) dialog.findViewById(R.id.prayer_time_name);
        final TextView txt_value = (TextView) dialog.findViewById(R.id.prayer_time_adjust);

        txt_titre.setText(title);
        txt_value.setText(res.getString(R.string.title_time_min, this.time));

        Button btn_plus = (Button) dialog.findViewById(R.id.btn_plus);
        Button btn_moins = (Button) dialog.findViewById(R.id.btn_moins);

        Button btn_valider = (Button) dialog.findViewById(R.id.popup_btn_valider);
        Button btn_cancel = (Button) dialog.findViewById(R.id.popup_btn_cancel);

        btn_plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // increment data
                if(PreferencesPrayerTime.this.time < 60){
                    PreferencesPrayerTime.this.time += 1;
                    txt_value.setText(res.getString(R.string.title_time_min, PreferencesPrayerTime.this.time));
                }
            }
        });

        btn_moins.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // decrement data
                if(PreferencesPrayerTime.this.time > -60){
                    PreferencesPrayerTime.this.time -= 1;
                    txt_value.setText(res.getString(R.string.title_time_min, PreferencesPrayerTime.this.time));
                }
            }
        });

        btn_valider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //save setting
                savePref(pref, PreferencesPrayerTime.this.time);

                dialog.dismiss();

                // Rebuilding after dismissal refreshes the summaries and rebinds the listeners
                // with the committed value.
                refreshPref();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel leaves the edited value in the time field, but the next showConfigDialog
                // reseeds it, so discarded edits never reach another entry.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
