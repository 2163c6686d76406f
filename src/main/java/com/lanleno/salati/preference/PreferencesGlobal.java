/*
 * Main settings screen. It applies the stored language to the app resources before inflating its
 * XML, then attaches handlers to entries found by their key strings. Two entries open the
 * prayer-adjust and localisation screens, the version entry shows the package version name, a
 * contact entry opens an email chooser, and a rate entry opens the store with a web fallback.
 * Changing the language writes the value itself and rebuilds the whole screen through
 * `refreshPref` (locale, clear, re-inflate, re-attach). `setLocale` also sets the `sharedPrefs`
 * field the language handler writes to, so it must run before any handler can fire.
 */
package com.lanleno.salati.preference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.lanleno.salati.R;
import com.lanleno.salati.utils.GlobalVariables;

import java.util.Locale;

public class PreferencesGlobal extends PreferenceActivity{
    SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this
        // precedes addPreferencesFromResource.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Runs before inflation so titles resolve in the chosen language; it also initialises
        // sharedPrefs, which the language listener needs.
        setLocale();
        addPreferencesFromResource(R.xml.preferences_global);
        initPref();
    }

    public void initPref(){

        // Lookups use key strings from resources, so these must match the keys in the XML or
        // findPreference finds nothing.
        Preference pref_prayer_time = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer));
        pref_prayer_time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), PreferencesPrayerTimeAdjust.class);
                startActivity(intent);

                return true;
            }
        });

        Preference pref_localisation = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_localisation));
        pref_localisation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent localisationIntent = new Intent(getApplicationContext(), PreferencesLocalisation.class);
                startActivity(localisationIntent);

                return true;
            }
        });

        ListPreference language = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_langue_key));
        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is saved by hand with a synchronous commit, so the setLocale inside
                // refreshPref reads the new language at once. Returning false then tells the
                // framework not to store the change itself.
                sharedPrefs.edit().putString(getResources().getString(R.string.pref_langue_key), newValue.toString()).commit();
                Log.e("onPreferenceChange", "onPreferenceChange " + newValue);
                refreshPref();
                return false;
            }
        });

        Preference pref_version = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_version_app_key));
        String versionName = "";
        try {
            // If the package lookup fails, versionName keeps its empty initial value and the
            // summary is blank.
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            pref_version.setSummary(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            pref_version.setSummary(versionName);
        }

        Preference pref_dev = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_dev_app_key));
        pref_dev.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"developer@mail.example"});
                // The message/rfc822 type limits the chooser to apps that handle email-style
                // messages; the recipient is preset through EXTRA_EMAIL.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, "Choose an Email client"));
                return true;
            }
        });

        Preference pref_rate = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_rate_key));
        pref_rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market URI opens a store app; if no activity can handle it,
                    // ActivityNotFoundException falls through to the web URL for the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return false;
            }
        });



    }

    /**
     * Clearing before re-inflating replaces every Preference object, so initPref must run again to
     * attach listeners to the new ones. setLocale comes first so the new titles use the new
     * language.
     */
    public void refreshPref(){
        setLocale();
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_global);
        initPref();
    }

    /**
     * Reads the language key, falling back to GlobalVariables.defaultLanguage when nothing is
     * stored. It applies that language to the Resources configuration, so all later getString
     * calls and inflated XML in this activity use it.
     */
    public void setLocale(){
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources res = getResources();
        String language = sharedPrefs.getString(res.getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage);
        Log.e("current language", language);

        // change locale
        Locale locale = new Locale(language);
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }
}
