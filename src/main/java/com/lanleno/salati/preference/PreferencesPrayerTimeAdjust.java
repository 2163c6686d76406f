/*
 * Shows the prayer-time settings screen: a link that opens PreferencesPrayerTime and four list
 * preferences whose summaries show the selected entry. intiLayout applies the saved language to
 * the app resources and fills the shared sharedPrefs and res fields before the screen is inflated.
 * Each list's change listener saves the new value itself, refuses the framework's own save, and
 * calls refreshPref. refreshPref repeats the whole sequence: locale, removal of every preference,
 * reinflation and initPref. This keeps the labels in the chosen language and the summaries
 * current.
 */
package com.lanleno.salati.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.lanleno.salati.R;
import com.lanleno.salati.utils.GlobalVariables;

import java.util.Locale;

public class PreferencesPrayerTimeAdjust extends PreferenceActivity {

	/**
	 * Assigned in intiLayout; the change listeners write through it, so intiLayout must run before
	 * any change arrives.
	 */
	SharedPreferences sharedPrefs;
	/**
	 * Also set in intiLayout; the prayer-calc listener reads its key through this field rather
	 * than getResources().
	 */
	Resources res;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set, and
		// PreferenceActivity sets it during super.onCreate, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The locale is applied before inflation so preference titles and entries resolve in the
		// saved language.
		intiLayout();
		addPreferencesFromResource(R.xml.preferences_prayer_time);
		// Must follow inflation, because initPref finds each preference by its key on the inflated
		// screen.
		initPref();

	}

	/**
	 * Finds each preference by a key taken from string resources; if a key is absent from the XML,
	 * findPreference returns null and the calls below throw NullPointerException.
	 */
	@SuppressWarnings("deprecation")
	public void initPref() {
		// paramétres de prière

		Preference prefAdjustTimeing = getPreferenceScreen()
				.findPreference(
						getResources().getString(
								R.string.pref_settings_prayer_time));
		prefAdjustTimeing
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {

						Intent localIntent = new Intent(
								getApplicationContext(),
								PreferencesPrayerTime.class);
						startActivity(localIntent);

						// Returning true marks the click as handled.
						return true;
					}
				});

		ListPreference calcPrayer = (ListPreference) getPreferenceScreen()
				.findPreference(
						getResources().getString(
								R.string.pref_settings_prayer_calc));
		// getEntry gives the label of the stored value, or null if the value matches no entry,
		// which leaves the summary empty.
		calcPrayer.setSummary(calcPrayer.getEntry());

		ListPreference juristicCalc = (ListPreference) getPreferenceScreen()
				.findPreference(
						getResources().getString(
								R.string.pref_settings_juristic_calc));
		juristicCalc.setSummary(juristicCalc.getEntry());

		ListPreference timeForm = (ListPreference) getPreferenceScreen()
				.findPreference(
						getResources().getString(
								R.string.pref_settings_time_format));
		timeForm.setSummary(timeForm.getEntry());

		ListPreference latitudeCalc = (ListPreference) getPreferenceScreen()
				.findPreference(
						getResources().getString(
								R.string.pref_settings_latitude_calc));
		latitudeCalc.setSummary(latitudeCalc.getEntry());

		calcPrayer
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The value is written manually under the same key the list uses, so the
						// list still reads it after the rebuild.
						sharedPrefs
								.edit()
								.putString(
										res.getString(R.string.pref_settings_prayer_calc),
										newValue.toString()).apply();
						// Rebuilds the screen so the new preference objects show the updated entry
						// as their summary.
						refreshPref();
						// False stops the framework from persisting the value and updating the
						// widget; the write above and the rebuild do both.
						return false;
					}
				});

		juristicCalc
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						sharedPrefs
								.edit()
								.putString(
										getResources()
												.getString(
														R.string.pref_settings_juristic_calc),
										newValue.toString()).apply();
						refreshPref();
						return false;
					}
				});

		timeForm
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						sharedPrefs
								.edit()
								.putString(
										getResources()
												.getString(
														R.string.pref_settings_time_format),
										newValue.toString()).apply();
						refreshPref();

						return false;
					}
				});

		latitudeCalc
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						sharedPrefs
								.edit()
								.putString(
										getResources()
												.getString(
														R.string.pref_settings_latitude_calc),
										newValue.toString()).apply();
						refreshPref();
						return false;
					}
				});

	}

	/**
	 * Rebuilds the whole screen from scratch after any list change, reapplying the locale first.
	 */
	@SuppressWarnings("deprecation")
	public void refreshPref() {
		intiLayout();
		// Clears the old preferences first; otherwise reinflating would add a second copy of every
		// item.
		getPreferenceScreen().removeAll();
		addPreferencesFromResource(R.xml.preferences_prayer_time);
		// The rebuilt preferences are new objects, so summaries and listeners must be attached
		// again.
		initPref();
	}

	/**
	 * Reads the language code saved under pref_langue_key, falling back to
	 * GlobalVariables.defaultLanguage, and sets it as the locale.
	 */
	public void intiLayout() {
		// set local language
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		res = getResources();
		String languageToLoad = sharedPrefs
					.getString(res.getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage);

		Locale locale = new Locale(languageToLoad);
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		// Updates the shared Resources object, so later getString calls in this process use the
		// new locale.
		res.updateConfiguration(conf, dm);

	}

}
