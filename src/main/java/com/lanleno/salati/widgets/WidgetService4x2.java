/*
 * Refreshes the 4x2 home-screen prayer widget each time the service is started, then stops itself.
 * onStart first reads the preferences and resources, then has getPrayerTime load the stored city
 * from DBHelper and compute the day's times with PrayTime. It then switches the resource locale to
 * the chosen language, highlights the row of the stored alarm prayer, and writes the city, the
 * Hijri date and five of the computed times into a RemoteViews. That view is pushed to every
 * WidgetProvider4x2 instance. The fields sharedPrefs and res are shared state that onStart must
 * set before either helper runs.
 */
package com.lanleno.salati.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanleno.salati.R;
import com.lanleno.salati.classes.City;
import com.lanleno.salati.utils.ArabicUtilities;
import com.lanleno.salati.utils.DBHelper;
import com.lanleno.salati.utils.Functions;
import com.lanleno.salati.utils.GlobalVariables;
import com.lanleno.salati.utils.PrayTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WidgetService4x2 extends Service {
	/**
	 * Joda pattern for the Hijri date; getHijriDate relies on it producing three space-separated
	 * tokens with the month second.
	 */
	String patternDateHijri = "dd MMM yyyy";

	Resources res;
	Functions fonct = new Functions();
	/**
	 * Replaced by the city that getPrayerTime loads, so it only holds real data after that call.
	 */
	City currentCityPrayer = new City();

	/**
	 * Filled by getPrayerTime; onStart reads positions 0, 2, 3, 5 and 6, so the list must have at
	 * least seven entries.
	 */
	ArrayList<String> prayerTimes = new ArrayList<String>();

	// lifecycle methods
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Set at the start of onStart; getPrayerTime and getHijriDate read it and would fail if called
	 * first.
	 */
	SharedPreferences sharedPrefs;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("on start widget service", "on start widget service");
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// set language pref
		res = getResources();
		// Must run after sharedPrefs and res are assigned, because it reads both.
		getPrayerTime();
		Locale locale = new Locale(sharedPrefs.getString(res.getString(R.string.pref_langue_key),
				GlobalVariables.defaultLanguage));
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		// Applied before the string lookups below so that the prayer titles and the Hijri month
		// names come from the chosen language.
		res.updateConfiguration(conf, dm);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_4x2_layout);

		views.removeAllViews(R.layout.widget_4x2_layout);
		String notificationPrayerTemp = "";
		// prayer alarm
		// -1 means no prayer alarm is stored and leaves the default highlighting untouched.
		int indexAlarmTemp = sharedPrefs.getInt(GlobalVariables.prefKeyAlarmPrayer, -1);
		// Each case resets the previous prayer's row to the default colour and marks the current
		// one; case 0 resets the last row, wrapping around, and only the title and these two rows
		// change.
		switch (indexAlarmTemp) {
		case -1:
			break;
		case 0:
			notificationPrayerTemp = res.getString(R.string.title_pref_settings_prayer_time_fajr);
			views.setTextViewText(R.id.widget_prayer_title, notificationPrayerTemp);
			views.setInt(R.id.widget_ln_prayer_ichae, "setBackgroundResource",
					R.color.widget_default_prayer);
			views.setInt(R.id.widget_ln_prayer_fajr, "setBackgroundResource",
					R.color.widget_selected_prayer);
			break;

		case 1:
			notificationPrayerTemp = res.getString(R.string.title_pref_settings_prayer_time_dohr);
			views.setTextViewText(R.id.widget_prayer_title, notificationPrayerTemp);
			views.setInt(R.id.widget_ln_prayer_fajr, "setBackgroundResource",
					R.color.widget_default_prayer);
			views.setInt(R.id.widget_ln_prayer_dohr, "setBackgroundResource",
					R.color.widget_selected_prayer);
			break;

		case 2:
			notificationPrayerTemp = res.getString(R.string.title_pref_settings_prayer_time_asr);
			views.setTextViewText(R.id.widget_prayer_title, notificationPrayerTemp);
			views.setInt(R.id.widget_ln_prayer_dohr, "setBackgroundResource",
					R.color.widget_default_prayer);
			views.setInt(R.id.widget_ln_prayer_asr, "setBackgroundResource",
					R.color.widget_selected_prayer);
			break;

		case 3:
			notificationPrayerTemp = res.getString(R.string.title_pref_settings_prayer_time_maghrib);
			views.setTextViewText(R.id.widget_prayer_title, notificationPrayerTemp);
			views.setInt(R.id.widget_ln_prayer_asr, "setBackgroundResource",
					R.color.widget_default_prayer);
			views.setInt(R.id.widget_ln_prayer_maghrib, "setBackgroundResource",
					R.color.widget_selected_prayer);
			break;

		case 4:
			notificationPrayerTemp = res.getString(R.string.title_pref_settings_prayer_time_ichae);
			views.setTextViewText(R.id.widget_prayer_title, notificationPrayerTemp);
			views.setInt(R.id.widget_ln_prayer_maghrib, "setBackgroundResource",
					R.color.widget_default_prayer);
			views.setInt(R.id.widget_ln_prayer_ichae, "setBackgroundResource",
					R.color.widget_selected_prayer);
			break;

		default:
			break;
		}

		views.setTextViewText(R.id.widget_city, currentCityPrayer.getCity() + " - "
				+ currentCityPrayer.getCountryName());
		views.setTextViewText(R.id.widget_date, getHijriDate());
		// Slots 1 and 4 of the list are not shown, which matches the zero offsets given to them in
		// getPrayerTime.
		views.setTextViewText(R.id.widget_fajr_time,
				ArabicUtilities.reshape(prayerTimes.get(0)));
		views.setTextViewText(R.id.widget_dohr_time,
				ArabicUtilities.reshape(prayerTimes.get(2)));
		views.setTextViewText(R.id.widget_asr_time,
				ArabicUtilities.reshape(prayerTimes.get(3)));
		views.setTextViewText(R.id.widget_maghrib_time,
				ArabicUtilities.reshape(prayerTimes.get(5)));
		views.setTextViewText(R.id.widget_ichae_time,
				ArabicUtilities.reshape(prayerTimes.get(6)));

		ComponentName thisWidget = new ComponentName(this, WidgetProvider4x2.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Updates every placed instance of the provider with the same views.
		manager.updateAppWidget(thisWidget, views);
		// One refresh per start; nothing is kept running between updates.
		this.stopSelf();
	}

	// methods for binding widget to service
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("onBind MyWidgetService", "onBind MyWidgetService");
		// Binding is not supported; the service is only used through start requests.
		return null;
	}

	// <------------------------------------- Get selected location ---------------------------------->
	public City getDefaultLocation() {
		DBHelper myLocation = new DBHelper(getApplicationContext());
		City myCity = myLocation.getLocationBD();
		currentCityPrayer.setCity(myCity.getCity());
		currentCityPrayer.setCountryName(myCity.getCountryName());
		currentCityPrayer.setCountryCode(myCity.getCountryCode());
		currentCityPrayer.setLatitude(myCity.getLatitude());
		currentCityPrayer.setLongitude(myCity.getLongitude());
		currentCityPrayer.setAltitude(myCity.getAltitude());
		currentCityPrayer.setTimeZone(myCity.getTimeZone());
		// getPrayerTime assigns this returned object to currentCityPrayer, so the field copies
		// above are replaced by it.
		return myCity;
	}

	// <-------------------------------- Get prayer time ------------------------------->
	public void getPrayerTime() {

		// get selected location to fix city in the Interface
		currentCityPrayer = getDefaultLocation();
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		PrayTime prayTime = new PrayTime();
		// When the preference is off, fixed defaults are used; when it is on, the stored choices
		// are read as strings and parsed, with the same defaults as fallbacks, so a non-numeric
		// stored value makes parseInt throw.
		if (!sharedPrefs.getBoolean(res.getString(R.string.pref_settings_prayer_default), false)) {
			prayTime.setTimeFormat(prayTime.getTime24());
			prayTime.setCalcMethod(prayTime.getMWL());
			prayTime.setAsrJuristic(prayTime.getShafii());
			prayTime.setAdjustHighLats(prayTime.getNone());
		} else {
			prayTime.setTimeFormat(prayTime.getTime24());
			prayTime.setCalcMethod(Integer.parseInt(sharedPrefs.getString(res
					.getString(R.string.pref_settings_prayer_calc), "" + prayTime.getMWL())));
			prayTime.setAsrJuristic(Integer.parseInt(sharedPrefs.getString(
					res.getString(R.string.pref_settings_juristic_calc), "" + prayTime.getShafii())));
			prayTime.setAdjustHighLats(Integer
					.parseInt(sharedPrefs.getString(res
							.getString(R.string.pref_settings_latitude_calc), "" + prayTime.getNone())));
		}

		// add fixe minuts offset for each prayer
		int offsetFajr = sharedPrefs.getInt(
				res.getString(R.string.pref_settings_prayer_time_fajr), 0);
		int offsetDohr = sharedPrefs.getInt(
				res.getString(R.string.pref_settings_prayer_time_dohr), 0);
		int offsetAsr = sharedPrefs.getInt(
				res.getString(R.string.pref_settings_prayer_time_asr), 0);
		int offsetMaghrib = sharedPrefs.getInt(res
				.getString(R.string.pref_settings_prayer_time_maghrib), 0);
		int offsetIchae = sharedPrefs.getInt(res
				.getString(R.string.pref_settings_prayer_time_ichae), 0);
		// Seven per-slot minute offsets in the same order as the returned list; slots 1 and 4
		// always get 0.
		int[] offsetPrayer = new int[] { offsetFajr, 0, offsetDohr, offsetAsr, 0, offsetMaghrib,
				offsetIchae };

		// set offset
		prayTime.tune(offsetPrayer);
		// set time zone
		double timezone = currentCityPrayer.getTimeZone();
		// we add (+1) hour if daylight saving is checked
		boolean checkDST = sharedPrefs.getBoolean(res.getString(R.string.pref_settings_dst),
				false);
		// For example a city stored with time zone 1.0 is computed at 2.0 when the daylight-saving
		// preference is checked.
		if (checkDST)
			timezone += 1;

		prayerTimes = prayTime.getPrayerTimes(cal, currentCityPrayer.getLatitude(),
				currentCityPrayer.getLongitude(), timezone);
	}

	// <------------------------------------------- Get current Hijri Date ------------------------->
	public String getHijriDate() {
		String[] arrayMonthHijri = getResources().getStringArray(R.array.listMoisHijri);
		DateTime dtIslamic = new DateTime().withChronology(IslamicChronology.getInstance());
		String language = sharedPrefs.getString(res.getString(R.string.pref_langue_key),
				GlobalVariables.defaultLanguage);
		DateTimeFormatter fmt = DateTimeFormat.forPattern(patternDateHijri).withLocale(
				new Locale(language));
		// The formatted date is split on spaces into day, month and year.
		String[] dateSplit = dtIslamic.toString(fmt).split(" ");
		// The month token is parsed as an integer and replaced by its name from the listMoisHijri
		// array; a non-numeric token makes parseInt throw.
		dateSplit[1] = fonct.getMonthHijri(arrayMonthHijri, Integer.parseInt(dateSplit[1]));
		String dateHijri = "";
		for (int i = 0; i < dateSplit.length; i++) {
			// Each token is followed by one space, so the result ends with a trailing space before
			// reshaping.
			dateHijri += dateSplit[i] + " ";
		}
		return ArabicUtilities.reshape(dateHijri);
	} // end getHijri date

} // end WidgetService
