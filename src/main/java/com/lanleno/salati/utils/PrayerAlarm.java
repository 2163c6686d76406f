package com.lanleno.salati.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.lanleno.salati.R;
import com.lanleno.salati.classes.City;
import com.lanleno.salati.services.MyReceiver;
import com.lanleno.salati.widgets.WidgetService4x2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Schedules the alarm of the next prayer of the stored city for MyReceiver.
 */
public class PrayerAlarm {
    /**
     * PrayTime's indexes of the five prayers, in the order of the stored index 0 fajr .. 4 ichae.
     */
    private static final int[] PRAYER_INDEXES = { 0, 2, 3, 5, 6 };
    private final Context context;

    public PrayerAlarm(Context context) {
        this.context = context;
    }

    /**
     * Finds the first prayer later than now in the city's own zone (else tomorrow's fajr), stores
     * its index under prefKeyAlarmPrayer, sets the alarm at its time and refreshes the widget.
     */
    public void getNextPrayer() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        City city = new DBHelper(context).getLocationBD();
        // the same settings as the prayer page, in 24-hour form
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(prayTime.getTime24());
        if (!sharedPrefs.getBoolean(res.getString(R.string.pref_settings_prayer_default), false)) {
            prayTime.setCalcMethod(city.getMethode());
            prayTime.setAsrJuristic(prayTime.getShafii());
            prayTime.setAdjustHighLats(prayTime.getNone());
        } else {
            prayTime.setCalcMethod(Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_prayer_calc), "" + prayTime.getMWL())));
            prayTime.setAsrJuristic(Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_juristic_calc), "" + prayTime.getShafii())));
            prayTime.setAdjustHighLats(Integer.parseInt(sharedPrefs.getString(res.getString(R.string.pref_settings_latitude_calc), "" + prayTime.getNone())));
        }
        prayTime.tune(new int[] { sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_fajr), 0), 0,
                sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_dohr), 0),
                sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_asr), 0), 0,
                sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_maghrib), 0),
                sharedPrefs.getInt(res.getString(R.string.pref_settings_prayer_time_ichae), 0) });
        double timeZone = city.getTimeZone();
        if (sharedPrefs.getBoolean(res.getString(R.string.pref_settings_dst), false)) {
            timeZone += 1;
        }

        // the city's date: a UTC calendar moved by the zone reads the city's wall clock
        long offset = Math.round(timeZone * 3600000);
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(System.currentTimeMillis() + offset);
        ArrayList<String> times = prayTime.getPrayerTimes(day, city.getLatitude(), city.getLongitude(), timeZone);
        int next = 0;
        long alarmTime = 0;
        for (int i = PRAYER_INDEXES.length - 1; i >= 0; i--) {
            long time = prayerInstant(times, day, PRAYER_INDEXES[i], offset);
            if (time > System.currentTimeMillis()) {
                next = i;
                alarmTime = time;
            }
        }
        if (alarmTime == 0) {
            day.add(Calendar.DATE, 1);
            times = prayTime.getPrayerTimes(day, city.getLatitude(), city.getLongitude(), timeZone);
            alarmTime = prayerInstant(times, day, 0, offset);
        }
        sharedPrefs.edit().putInt(GlobalVariables.prefKeyAlarmPrayer, next).commit();

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

        context.startService(new Intent(context, WidgetService4x2.class));
    }

    /**
     * The instant of that prayer of the day's times, on the day of the calendar, whose fields
     * read the city's wall clock; 0 when the prayer has no time that day.
     */
    private long prayerInstant(ArrayList<String> times, Calendar day, int index, long offset) {
        String[] hourMinute = times.get(index).split(":");
        if (hourMinute.length != 2) {
            return 0;
        }
        Calendar instant = (Calendar) day.clone();
        instant.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        instant.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        instant.set(Calendar.SECOND, 0);
        instant.set(Calendar.MILLISECOND, 0);
        return instant.getTimeInMillis() - offset;
    }
}
