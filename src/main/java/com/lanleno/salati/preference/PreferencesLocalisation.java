/*
 * Localisation settings screen that applies the stored language to the resources before inflating
 * its preference XML, so its titles appear in that language. It attaches no handlers of its own,
 * because `initPref` has an empty body. `refreshPref` repeats the same locale, clear and
 * re-inflate sequence.
 */
package com.lanleno.salati.preference;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.lanleno.salati.R;
import com.lanleno.salati.utils.GlobalVariables;

import java.util.Locale;

public class PreferencesLocalisation extends PreferenceActivity{
    SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Must precede the XML load below so the titles resolve in the stored language; it also
        // sets sharedPrefs.
        setLocale();

        addPreferencesFromResource(R.xml.preferences_localisation);

        initPref();
    }

    /**
     * Has an empty body, so the entries inflated from the XML keep only the framework's default
     * behaviour.
     */
    public void initPref(){

    }

    /**
     * Same order as onCreate: locale first, then clear, re-inflate and call initPref on the fresh
     * Preference objects.
     */
    public void refreshPref(){
        setLocale();
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_localisation);
        initPref();
    }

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
