/*
 * Shows one day's prayer times for a chosen city, lets the user step through days, change the city
 * by name search or GPS, and share the app. onCreateView loads the stored city into
 * currentCityPrayer, wires the buttons, and calls getPrieres, which feeds PrayTime from either the
 * city's own method or the user's preferences and then calls afficherLesHoraires to fill the
 * views, restart the city/country ticker and format the Gregorian and Hijri dates. Every location
 * change, from either dialog or the GPS task, goes through relaodPrayerTime: it rewrites
 * switcherText, stores the city, recomputes the times and refreshes the next alarm. Background
 * tasks replace the shared locsFound list, and the dialogs' item clicks index into it.
 */
package com.lanleno.salati.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanleno.salati.R;
import com.lanleno.salati.adapter.LocationAdapter;
import com.lanleno.salati.classes.City;
import com.lanleno.salati.classes.RequeteReponse;
import com.lanleno.salati.utils.ArabicUtilities;
import com.lanleno.salati.utils.ConnectionDetector;
import com.lanleno.salati.utils.DBHelper;
import com.lanleno.salati.utils.Functions;
import com.lanleno.salati.utils.GPSTracker;
import com.lanleno.salati.utils.GlobalVariables;
import com.lanleno.salati.utils.JSONParser;
import com.lanleno.salati.utils.PrayTime;
import com.lanleno.salati.utils.PrayerAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;

public class PrayerFragment extends Fragment
{

	/**
	 * Reassigned in onCreateView after the locale override, so strings read through it follow the
	 * chosen language.
	 */
	Resources res;
	SharedPreferences sharedPrefs;
	TextView txt_date, txt_date_hijri;
	TextSwitcher switcher_city;
	/**
	 * A single mutable instance that is always updated field by field and never replaced, so every
	 * reference to it sees the latest city.
	 */
	City currentCityPrayer = new City();
	TextView txt_fajr, txt_fajr_h, txt_sunrise, txt_sunrise_h, txt_dohr, txt_dohr_h, txt_asr, txt_asr_h, txt_maghrib, txt_maghrib_h, txt_ichae, txt_ichae_h, txt_prayer_calc;
	TextView txt_dst;
	Button btn_left, btn_right;
	ListView lv_search;
	ProgressBar progressBarSearch;
	PrayerAlarm prayerAlarm;
	// Gps
	double myLon, myLat;

	// multiples
	ArrayList<City> locsFound = new ArrayList<City>();
	/**
	 * Rebuilt on every getPrieres call; its indexes match prayerTimes one to one.
	 */
	ArrayList<String> prayerNames = new ArrayList<String>();
	/**
	 * Replaced by PrayTime's result each time; afficherLesHoraires reads indexes 0 to 6 but never
	 * index 4.
	 */
	ArrayList<String> prayerTimes = new ArrayList<String>();
	/**
	 * Holds exactly two entries, city then country name, which the ticker alternates between.
	 */
	ArrayList<String> switcherText = new ArrayList<String>();

	private InterstitialAd interstitial;

	// Json parser
	JSONParser jParser = new JSONParser();
	EditText edit_search;
	TextView txt_result_search;
	Timer timer;
	MyTimerTask myTimerTask;
	// Class
	Functions fonct = new Functions();
	/**
	 * Kept as fields so afficherLesHoraires can format the same shifted day that getPrieres
	 * computed.
	 */
	DateTime dtIslamic = new DateTime();
	Date now = new Date();
	String patternDate = "EEEE dd MMM yyyy";
	String patternDateHijri = "dd MMM yyyy";
	/**
	 * Day offset from today, changed by the arrow buttons: -1 is yesterday and 2 is the day after
	 * tomorrow.
	 */
	int currentDay = 0;
	/**
	 * Which switcherText entry the ticker shows; it survives recomputation, so the ticker does not
	 * jump back to the city name.
	 */
	int currentSwitcherIndex = 0;
	// global variables
	boolean gps = false;

	/**
	 * Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
	 * fragment.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	// Management de menu de l'activité
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each handled item runs its action and still falls through to the super call, so the
		// return value always comes from the base class.
		switch (item.getItemId()) {
		case R.id.action_share:
			partager();
			break;
		case R.id.action_gps:
			gpsLocalisation();
			break;
		case R.id.action_search:
			showSearchDialog();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.prayer, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Partager l'application
	 */
	public void partager()
	{
		// Shares plain text: the app name as subject and a store page address built from this
		// package name as body.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Lancer le Gps
	 */
	public void gpsLocalisation()
	{
		// detect internet first
		ConnectionDetector conDect = new ConnectionDetector(getActivity());
		// The GPS lookup runs only when a connection is detected; otherwise the user gets a toast
		// and nothing else changes.
		if (conDect.isConnectingToInternet()) {
			new Load_loc_from_gps().execute();
		} else {
			Toast.makeText(getActivity(), res.getString(R.string.message_gps_connexion), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Afficher la pub Interstitiel
	 */
	public void addInterstitialAd()
	{
		// The ad shows as soon as it finishes loading, through the listener below; if loading
		// fails, nothing is shown.
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId(GlobalVariables.ad_unit_id_interstitiel);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The saved language overrides the resources' locale before the layout is inflated, so
		// every string resource, including the date and prayer-name arrays, comes out in that
		// language.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		res = getResources();
		Locale locale = new Locale(sharedPrefs.getString(res.getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage));
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		Configuration configuration = res.getConfiguration();
		configuration.locale = locale;
		res.updateConfiguration(configuration, displayMetrics);
		// inflate view
		View rootView = inflater.inflate(R.layout.fragment_prayer, container, false);
		// timer date
		txt_date = (TextView) rootView.findViewById(R.id.txt_date);
		txt_date_hijri = (TextView) rootView.findViewById(R.id.txt_dateHijri);
		// prayer time
		txt_fajr = (TextView) rootView.findViewById(R.id.txt_title_fajr);
		txt_fajr_h = (TextView) rootView.findViewById(R.id.txt_fajr_horaire);
		txt_sunrise = (TextView) rootView.findViewById(R.id.txt_title_sunrise);
		txt_sunrise_h = (TextView) rootView.findViewById(R.id.txt_sunrise_horaire);
		txt_dohr = (TextView) rootView.findViewById(R.id.txt_title_dohr);
		txt_dohr_h = (TextView) rootView.findViewById(R.id.txt_dohr_horaire);
		txt_asr = (TextView) rootView.findViewById(R.id.txt_title_asr);
		txt_asr_h = (TextView) rootView.findViewById(R.id.txt_asr_horaire);
		txt_maghrib = (TextView) rootView.findViewById(R.id.txt_title_maghreb);
		txt_maghrib_h = (TextView) rootView.findViewById(R.id.txt_maghreb_horaire);
		txt_ichae = (TextView) rootView.findViewById(R.id.txt_title_ichae);
		txt_ichae_h = (TextView) rootView.findViewById(R.id.txt_ichae_horaire);
		// single
		switcher_city = (TextSwitcher) rootView.findViewById(R.id.txt_city);
		btn_left = (Button) rootView.findViewById(R.id.btn_left);
		btn_right = (Button) rootView.findViewById(R.id.btn_right);
		txt_dst = (TextView) rootView.findViewById(R.id.txt_dst);
		txt_prayer_calc = (TextView) rootView.findViewById(R.id.txt_prayer_calc);
		// get current location
		getDefaultLocation();
		// init action
		initAction();
		// get the prayer time
		getPrieres();
		// PRAYER ALARM INSTACE
		prayerAlarm = new PrayerAlarm(getActivity());
		// Created only after getPrieres has run; relaodPrayerTime calls getNextPrayer on this
		// instance again, so it must exist before any location change.
		prayerAlarm.getNextPrayer();
		return rootView;
	}

	/**
	 * Must run before getPrieres, because it fills currentCityPrayer and the two ticker entries
	 * that afficherLesHoraires reads.
	 */
	private void getDefaultLocation()
	{
		// The stored city is copied into the existing currentCityPrayer instance rather than
		// replacing it.
		City city = new DBHelper(getActivity()).getLocationBD();
		currentCityPrayer.setCity(city.getCity());
		currentCityPrayer.setCountryName(city.getCountryName());
		currentCityPrayer.setCountryCode(city.getCountryCode());
		currentCityPrayer.setLatitude(city.getLatitude());
		currentCityPrayer.setLongitude(city.getLongitude());
		currentCityPrayer.setAltitude(city.getAltitude());
		currentCityPrayer.setTimeZone(city.getTimeZone());
		currentCityPrayer.setMethode(city.getMethode());
		// set to array
		switcherText.add(city.getCity());
		switcherText.add(city.getCountryName());
	}

	/**
	 * Must run before getPrieres: afficherLesHoraires calls switcher_city.setText, and that needs
	 * the view factory set here.
	 */
	public void initAction()
	{
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Each arrow moves currentDay by one and recomputes everything, so the date labels
				// and the times always move together.
				currentDay = currentDay - 1;
				getPrieres();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				currentDay = currentDay + 1;
				getPrieres();
			}
		});
		// Fade in and fade out give the city/country swaps a cross-fade.
		Animation annimationIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		Animation animationOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		switcher_city.setInAnimation(annimationIn);
		switcher_city.setOutAnimation(animationOut);
		switcher_city.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView()
			{
				TextView cityName = new TextView(getActivity());
				cityName.setGravity(Gravity.CENTER);
				cityName.setTextColor(getResources().getColor(android.R.color.black));
				return cityName;
			}
		});
	}

	/**
	 * Computes the times for today plus currentDay. For example, currentDay = -2 moves both the
	 * Calendar passed to PrayTime and the Joda Hijri date two days back.
	 */
	public void getPrieres()
	{
		res = getResources();
		now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.add(Calendar.DATE, currentDay);
		now = calendar.getTime();

		dtIslamic = new DateTime().plusDays(currentDay).withChronology(IslamicChronology.getInstance());
		PrayTime prayTime = new PrayTime();
		// Indexed by method number in both branches, so the array order must match PrayTime's
		// method ids.
		String[] listPrayerCal = getResources().getStringArray(R.array.listCalculationMethod);
		// set prayer setting
		// check if we defaut value
		if (!sharedPrefs.getBoolean(res.getString(R.string.pref_settings_prayer_default), false)) {
			// format de l'heure
			prayTime.setTimeFormat(prayTime.getTime24());
			// calcul method
			prayTime.setCalcMethod(currentCityPrayer.getMethode());
			// JURISTIC ASR
			prayTime.setAsrJuristic(prayTime.getShafii());
			// adjusting method for higher latitudes
			prayTime.setAdjustHighLats(prayTime.getNone());

			// When the default-settings preference is off, the city's own method is used with a
			// fixed 24-hour format, Shafii Asr and no high-latitude adjustment, and the label
			// names that method.
			txt_prayer_calc.setText(getResources().getString(R.string.message_prayer_calc_activate, listPrayerCal[currentCityPrayer.getMethode()]));

		} else {
			// format de l'heure
			prayTime.setTimeFormat(Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_time_format), "" + prayTime.getTime24())));
			// calcul method
			int prayer_cal = Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_prayer_calc), "" + prayTime.getMWL()));
			// ListPreference values are stored as strings and parsed here; a non-numeric value
			// makes parseInt throw NumberFormatException. The MWL id is the fallback when nothing
			// is saved.
			txt_prayer_calc.setText(getResources().getString(R.string.message_prayer_calc_activate, listPrayerCal[prayer_cal]));
			// Reads and parses the same preference again, so the label and the method in use
			// always agree.
			prayTime.setCalcMethod(Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_prayer_calc), "" + prayTime.getMWL())));
			// JURISTIC ASR
			prayTime.setAsrJuristic(Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_juristic_calc), "" + prayTime.getShafii())));
			// adjusting method for higher latitudes
			prayTime.setAdjustHighLats(Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_latitude_calc), "" + prayTime.getNone())));
			
		}
		// time offset
		int offsetFajr = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_fajr), 0);
		int offsetSunrise = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_sunrise), 0);
		int offsetDohr = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_dohr), 0);
		int offsetAsr = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_asr), 0);
		int offsetMaghrib = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_maghrib), 0);
		int offsetIchae = sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_ichae), 0);
		// Seven slots passed to tune: the user's offsets for the five prayers and Sunrise (slot 1),
		// and 0 for slot 4, which has no setting.
		int[] offsets = { offsetFajr, offsetSunrise, offsetDohr, offsetAsr, 0, offsetMaghrib, offsetIchae };
		prayTime.tune(offsets);
		// check if DST activate
		double tZone = currentCityPrayer.getTimeZone();
		// DST adds one hour to the city's zone: a zone of 1.0 becomes 2.0 before the times are
		// computed.
		if (sharedPrefs.getBoolean(res.getString(R.string.pref_settings_dst), false)) {
			tZone += 1;
			txt_dst.setText(getResources().getString(R.string.message_dst_activate));
		} else
			txt_dst.setText(getResources().getString(R.string.message_dst_desactivate));
		// The shifted Calendar is passed along, so the times belong to the day selected with the
		// arrows, not always today.
		prayerTimes = prayTime.getPrayerTimes(calendar, currentCityPrayer.getLatitude(), currentCityPrayer.getLongitude(), tZone);
		String[] arrayPrayerName = res.getStringArray(R.array.listPrayerName);
		// Cleared first so that repeated calls, one per arrow click, do not make the list grow.
		prayerNames.clear();
		for (String anArrayPrayerName : arrayPrayerName) {
			prayerNames.add(anArrayPrayerName);
		}
		// AFFICHER LES HORAIRES
		afficherLesHoraires();
	}

	/**
	 * Depends on prayerTimes and prayerNames having been filled by getPrieres; it is only called
	 * from there.
	 */
	public void afficherLesHoraires()
	{
		String[] arrayMonthHijri = getResources().getStringArray(R.array.listMoisHijri);
		// set views
		txt_fajr_h.setText(prayerTimes.get(0));
		txt_fajr.setText(prayerNames.get(0));
		txt_sunrise_h.setText(prayerTimes.get(1));
		txt_sunrise.setText(prayerNames.get(1));
		txt_dohr_h.setText(prayerTimes.get(2));
		txt_dohr.setText(prayerNames.get(2));
		txt_asr_h.setText(prayerTimes.get(3));
		txt_asr.setText(prayerNames.get(3));
		txt_maghrib_h.setText(prayerTimes.get(5));
		txt_maghrib.setText(prayerNames.get(5));
		txt_ichae_h.setText(prayerTimes.get(6));
		txt_ichae.setText(prayerNames.get(6));
		// Shows the current ticker entry at once instead of waiting for the first timer tick.
		switcher_city.setText(switcherText.get(currentSwitcherIndex));

		// Cancels the previous timer so only one ticker ever runs; the new one first fires after 1
		// s and then every 6 s.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		myTimerTask = new MyTimerTask();
		timer.schedule(myTimerTask, 1000, 6000);

		// Date
		String language = sharedPrefs.getString(res.getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage);
		// The Hijri date is formatted as day, month and year separated by spaces, then split;
		// parseInt assumes the month token is numeric.
		DateTimeFormatter formatter = DateTimeFormat.forPattern(patternDateHijri).withLocale(new Locale(language));
		String[] dateSplit = dtIslamic.toString(formatter).split(" ");
		/**
		 * base arabe 0:day 1:month 2:year
		 */
		dateSplit[1] = fonct.getMonthHijri(arrayMonthHijri, Integer.parseInt(dateSplit[1]));
		// The join loop leaves a trailing space after the year.
		String dateHijri = "";
		// join date
		for (int i = 0; i < dateSplit.length; i++) {
			dateHijri += dateSplit[i] + " ";
		}
		// The comparison is case-sensitive, so only the exact code "Ar" gets Arabic shaping
		// (reshape) and, for the Hijri line, Arabic digits.
		if (language.equals("Ar")) {
			// on applique la langue "Arabe" en même temps
			txt_date.setText(ArabicUtilities.reshape(new SimpleDateFormat(patternDate, new Locale(language)).format(now)));
			txt_date_hijri.setText(fonct.getArabicNumber(ArabicUtilities.reshape(dateHijri)));
		} else {
			txt_date.setText(new SimpleDateFormat(patternDate, new Locale(language)).format(now));
			txt_date_hijri.setText(dateHijri);
		}
	}

	/**
	 * Afficher le dialog
	 */
	public void showSearchDialog()
	{
		// Touching outside does not close it; it closes only when a result is picked, or through
		// the default back-key cancel.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.pop_up_search);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		Button btn_search = (Button) dialog.findViewById(R.id.btn_search);
		// Stored in fields so Load_search_city can update this dialog's views; they are reassigned
		// each time the dialog opens.
		txt_result_search = (TextView) dialog.findViewById(R.id.txt_result_search);
		progressBarSearch = (ProgressBar) dialog.findViewById(R.id.progressBarSearch);
		lv_search = (ListView) dialog.findViewById(R.id.list_view_search);
		// listener sur la liste des resultat pour choisir un item
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes locsFound as the last search left it; copying the fields
				// keeps currentCityPrayer the same instance.
				City loc = locsFound.get(position);
				currentCityPrayer.setId(loc.getId());
				currentCityPrayer.setAltitude(loc.getAltitude());
				currentCityPrayer.setLatitude(loc.getLatitude());
				currentCityPrayer.setLongitude(loc.getLongitude());
				currentCityPrayer.setCity(loc.getCity());
				currentCityPrayer.setCountryCode(loc.getCountryCode());
				currentCityPrayer.setCountryName(loc.getCountryName());
				currentCityPrayer.setTimeZone(loc.getTimeZone());
				currentCityPrayer.setMethode(loc.getMethode());
				// on recharge
				relaodPrayerTime(currentCityPrayer);
				dialog.dismiss();
			}
		});
		// btn search
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// recuperer le texte entrer
				edit_search = (EditText) dialog.findViewById(R.id.edit_text_search);
				// Hide keyboard after btn click
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);

				// Empty input is ignored, and no search task starts.
				if (edit_search.getText().toString().length() > 0) {
					new Load_search_city().execute(edit_search.getText().toString());
				}
			}
		});
		dialog.show();
	}

	/**
	 * Order matters: the ticker text, the stored city, the times and then the alarm.
	 * currentSwitcherIndex is not reset, but with two new entries 0 and 1 both stay valid.
	 */
	public void relaodPrayerTime(City city)
	{
		switcherText.clear();
		// set to array
		switcherText.add(city.getCity());
		switcherText.add(city.getCountryName());
		// set default city
		setDefaultLocation(city);
		// reload prayer time
		getPrieres();
		// update alarm
		prayerAlarm.getNextPrayer();
	}

	/**
	 * Function update default position
	 */
	private void setDefaultLocation(City loc)
	{
		// Stores the city through DBHelper; getDefaultLocation reads the stored location back with
		// getLocationBD.
		new DBHelper(getActivity()).addLocation(loc);
	}

	/**
	 * Afficher le dialog
	 */
	public void showSearchGpsDialog()
	{
		// Lists locsFound as Load_loc_from_gps left it, already sorted; a click applies that city
		// like the name search does.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.pop_up_search_gps);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		ListView lv_search_gps = (ListView) dialog.findViewById(R.id.list_view_search_gps);
		LocationAdapter adapter = new LocationAdapter(getActivity(), locsFound);
		lv_search_gps.setAdapter(adapter);
		// listener sur la liste des resultat pour choisir un item
		lv_search_gps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				City loc = locsFound.get(position);
				currentCityPrayer.setId(loc.getId());
				currentCityPrayer.setAltitude(loc.getAltitude());
				currentCityPrayer.setLatitude(loc.getLatitude());
				currentCityPrayer.setLongitude(loc.getLongitude());
				currentCityPrayer.setCity(loc.getCity());
				currentCityPrayer.setCountryCode(loc.getCountryCode());
				currentCityPrayer.setCountryName(loc.getCountryName());
				currentCityPrayer.setTimeZone(loc.getTimeZone());
				currentCityPrayer.setMethode(loc.getMethode());
				// on recharge
				relaodPrayerTime(currentCityPrayer);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Fonction pour recuper GPS
	 */
	private void getGpsLocation()
	{
		// Sets gps and the coordinates; a reading of exactly (0.0, 0.0) is treated the same as
		// having no fix.
		GPSTracker gpsTracker = new GPSTracker(getActivity());
		// check if GPS enabled
		if (gpsTracker.canGetLocation()) {
			myLat = gpsTracker.getLatitude();
			myLon = gpsTracker.getLongitude();
			if (myLat == 0.0 && myLon == 0.0) {
				gps = false;
			} else {
				gps = true;
			}
		} else {
			gps = false;
		}
	}

	public String getLienPlace(double lat, double lng, String language)
	{
		// Adds latlng and language query parameters to the base address held in GlobalVariables.
		return GlobalVariables.url_localisation + "&latlng=" + lat + "," + lng + "&language=" + language;
	}

	/**
	 * Chargement des resultat
	 */
	class Load_adress_Localisation extends AsyncTask<String, String, String>
	{
		ProgressDialog pDialog;
		/**
		 * Filled by doInBackground and read in onPostExecute; when gps is false it keeps its
		 * default value.
		 */
		RequeteReponse requetteReponse = new RequeteReponse();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before the background step, so the gps flag and the
			// coordinates are already set when doInBackground reads them.
			getGpsLocation();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(res.getString(R.string.message_loading_localisation));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args)
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// appel requete http
			if (gps) {
				String lienComplet = getLienPlace(myLat, myLon, "En");
				// Makes the HTTP request only when a fix exists; otherwise onPostExecute shows the
				// GPS toast.
				requetteReponse = jParser.makeHttpRequest(lienComplet, "POST", params);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// afficher les resultat
			if (!gps) {
				Toast.makeText(getActivity(), res.getString(R.string.message_gps_localisation), Toast.LENGTH_LONG).show();
			} else if (requetteReponse.getSuccess() == 0) {
				Toast.makeText(getActivity(), res.getString(R.string.message_error_http), Toast.LENGTH_LONG).show();
			} else if (requetteReponse.getJson().equals(null)) {
				Toast.makeText(getActivity(), res.getString(R.string.message_error_http), Toast.LENGTH_LONG).show();
			} else {
				try {
					String status = requetteReponse.getJson().getString(GlobalVariables.keyStatus);
					// "OK" continues to the city lookup, "ZERO_RESULTS" reports that nothing was
					// found, and any other status gives a service error toast.
					if (status.equals("OK")) {
						/* [0:city][1:countryName] */
						String formatedAdress = requetteReponse.getJson().getJSONArray(GlobalVariables.keyResults).getJSONObject(0).getString(GlobalVariables.KeyFormattedAddress);
						// Takes the first two comma-separated parts of the address; "A, B, C"
						// gives "A" and "B" (spaces removed). An address with no comma makes the
						// index 1 lookup throw.
						new Load_loc_from_gps().execute(formatedAdress.split(",")[0], formatedAdress.split(",")[1].replace(" ", ""));
					} else if (status.equals("ZERO_RESULTS")) {
						Toast.makeText(getActivity(), res.getString(R.string.message_localisation_not_found), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), res.getString(R.string.message_service_not_found), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					Toast.makeText(getActivity(), res.getString(R.string.message_error_http), Toast.LENGTH_LONG).show();
				}
			}
			// Dismissed on every branch, so the progress dialog never stays on screen.
			pDialog.dismiss();
		}
	}

	/**
	 * Chargement des resultat
	 */
	class Load_loc_from_gps extends AsyncTask<String, String, String>
	{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Reads the fix on the UI thread before the database lookup; gps then decides both the
			// lookup and the message shown.
			getGpsLocation();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(res.getString(R.string.message_loading_localisation));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// get location from bd
			if (gps) {
				DBHelper dbHelper = new DBHelper(getActivity());
				// Replaces the locsFound reference rather than filling the old list, so adapters
				// built earlier keep showing the old results.
				locsFound = dbHelper.findCityGps(myLat, myLon);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// afficher les resultat
			if (!gps) {
				Toast.makeText(getActivity(), res.getString(R.string.message_gps_localisation), Toast.LENGTH_LONG).show();
			} else {
				// One match is applied directly, several are sorted (City's natural order) and
				// shown for choice, and none gives a not-found toast.
				if (locsFound.size() > 0) {
					//si l'objet contient un seul resultat
					if (locsFound.size() == 1) {
						currentCityPrayer.setId(locsFound.get(0).getId());
						currentCityPrayer.setCity(locsFound.get(0).getCity());
						currentCityPrayer.setCountryName(locsFound.get(0).getCountryName());
						currentCityPrayer.setCountryCode(locsFound.get(0).getCountryCode());
						currentCityPrayer.setLatitude(locsFound.get(0).getLatitude());
						currentCityPrayer.setLongitude(locsFound.get(0).getLongitude());
						currentCityPrayer.setAltitude(locsFound.get(0).getAltitude());
						currentCityPrayer.setTimeZone(locsFound.get(0).getTimeZone());
						currentCityPrayer.setMethode(locsFound.get(0).getMethode());
						// on recharge
						relaodPrayerTime(currentCityPrayer);
					} else {
						/*trier les villes par ordre alphabétique*/
						Collections.sort(locsFound);
						/*Afficher la liste*/
						showSearchGpsDialog();
					}
				} else {
					Toast.makeText(getActivity(), res.getString(R.string.message_localisation_not_found), Toast.LENGTH_LONG).show();
				}
			}

			pDialog.dismiss();
		}
	}

	/**
	 * Chargement des resultat
	 */
	class Load_search_city extends AsyncTask<String, String, String>
	{
		ArrayList<City> found;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shown before the search starts and hidden again in onPostExecute, whatever the
			// result.
			progressBarSearch.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// get bd
			DBHelper dbHelper = new DBHelper(getActivity());
			// Runs off the UI thread; only onPostExecute touches the views and locsFound, so a
			// click during a later search still indexes the list on screen.
			found = dbHelper.findCity(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			locsFound = found;
			LocationAdapter adapter = new LocationAdapter(getActivity(), locsFound);
			// A new adapter is set in both branches, so an empty result also clears the old list,
			// and the empty-result text is shown.
			if (locsFound.size() > 0) {
				lv_search.setAdapter(adapter);
				txt_result_search.setVisibility(View.INVISIBLE);
			} else {
				adapter.notifyDataSetChanged();
				lv_search.setAdapter(adapter);
				txt_result_search.setVisibility(View.VISIBLE);
			}
			progressBarSearch.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs on the Timer's background thread, so the view change is posted to the UI thread.
	 */
	class MyTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			getActivity().runOnUiThread(new Runnable() {
				public void run()
				{
					// Wraps back to 0 at the end of the list: with two entries the ticker shows 0,
					// 1, 0, 1 and so on.
					currentSwitcherIndex += 1;
					if (currentSwitcherIndex == switcherText.size())
						currentSwitcherIndex = 0;
					switcher_city.setText(switcherText.get(currentSwitcherIndex));
				}

			});
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the ticker so no further tasks are posted after the fragment is destroyed.
		timer.cancel();
	}
}
