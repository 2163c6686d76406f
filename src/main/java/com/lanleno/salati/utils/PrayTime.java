package com.lanleno.salati.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Prayer times from the sun's position: its declination and the equation of time for the date
 * (the low-precision solar coordinates of the Astronomical Almanac), the hour angle at which the
 * sun stands at a given altitude, and the Asr shadow ratio. getPrayerTimes gives seven times:
 * Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
 */
public class PrayTime {
    // time formats
    private static final int TIME_24 = 0, TIME_12 = 1, TIME_12_NO_SUFFIX = 2, FLOATING = 3;
    // calculation methods, ids as stored by the settings and the city data
    private static final int MWL = 3, MAKKAH = 4;
    // Asr juristic methods: the shadow is the object's length (Shafii) or twice it (Hanafi), plus its noon shadow
    private static final int SHAFII = 0;
    // high-latitude rules
    private static final int NONE = 0, MIDNIGHT = 1, ONE_SEVENTH = 2;

    /**
     * Per method id: Fajr angle, Maghrib angle (0: sunset), Isha angle (0: by minutes), Isha
     * minutes after Maghrib.
     */
    private static final double[][] METHODS = {
            { 16, 4, 14, 0 },     // 0 Jafari
            { 18, 0, 18, 0 },     // 1 Karachi
            { 15, 0, 15, 0 },     // 2 ISNA
            { 18, 0, 17, 0 },     // 3 MWL
            { 18.5, 0, 0, 90 },   // 4 Makkah
            { 19.5, 0, 17.5, 0 }, // 5 Egypt
            { 18, 0, 17, 0 },     // 6 Custom
            { 17.7, 4.5, 14, 0 }, // 7 Tehran
    };
    private static final double SUNRISE_ANGLE = 0.833;
    private static final String INVALID_TIME = "-----";

    private int timeFormat = TIME_24;
    private int calcMethod = MWL;
    private int asrJuristic = SHAFII;
    private int adjustHighLats = NONE;
    private int[] offsets = new int[7];

    public int getTime24() {
        return TIME_24;
    }

    public int getMWL() {
        return MWL;
    }

    public int getShafii() {
        return SHAFII;
    }

    public int getNone() {
        return NONE;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /**
     * Minutes added to each of the seven times.
     */
    public void tune(int[] offsets) {
        this.offsets = offsets;
    }

    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        double julianDay = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        double[] method = METHODS[calcMethod];
        // local hours; each pass computes the sun's position at the previous estimate
        double[] times = { 5, 6, 12, 13, 18, 18, 18 };
        for (int pass = 0; pass < 2; pass++) {
            double[] sun = new double[7];
            for (int i = 0; i < 7; i++) {
                sun[i] = Double.isNaN(times[i]) ? 12 : times[i];
            }
            times = new double[] {
                    sunTime(julianDay, sun[0], latitude, longitude, timeZone, -method[0], -1),
                    sunTime(julianDay, sun[1], latitude, longitude, timeZone, -SUNRISE_ANGLE, -1),
                    sunTime(julianDay, sun[2], latitude, longitude, timeZone, Double.NaN, 0),
                    sunTime(julianDay, sun[3], latitude, longitude, timeZone, Double.NEGATIVE_INFINITY, 1),
                    sunTime(julianDay, sun[4], latitude, longitude, timeZone, -SUNRISE_ANGLE, 1),
                    sunTime(julianDay, sun[5], latitude, longitude, timeZone, method[1] > 0 ? -method[1] : -SUNRISE_ANGLE, 1),
                    sunTime(julianDay, sun[6], latitude, longitude, timeZone, -method[2], 1) };
        }
        if (calcMethod == MAKKAH) {
            times[6] = times[5] + method[3] / 60;
        }
        if (adjustHighLats != NONE) {
            double night = 24 + times[1] - times[4];
            double fajrLimit = times[1] - portion(method[0]) * night;
            if (Double.isNaN(times[0]) || times[0] < fajrLimit) {
                times[0] = fajrLimit;
            }
            if (method[1] > 0) {
                double maghribLimit = times[4] + portion(method[1]) * night;
                if (Double.isNaN(times[5]) || times[5] > maghribLimit) {
                    times[5] = maghribLimit;
                }
            }
            if (calcMethod != MAKKAH) {
                double ishaLimit = times[4] + portion(method[2]) * night;
                if (Double.isNaN(times[6]) || times[6] > ishaLimit) {
                    times[6] = ishaLimit;
                }
            }
        }
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            result.add(format(times[i] + offsets[i] / 60.0));
        }
        return result;
    }

    /**
     * Share of the night that a high-latitude rule gives to the time of that sun angle.
     */
    private double portion(double angle) {
        if (adjustHighLats == MIDNIGHT) {
            return 1 / 2.0;
        } else if (adjustHighLats == ONE_SEVENTH) {
            return 1 / 7.0;
        }
        return angle / 60;
    }

    /**
     * Local time (hours) at which the sun, at its position near the estimate, stands at altitude
     * degrees before (side -1) or after (side 1) noon; NaN altitude gives noon and
     * NEGATIVE_INFINITY the Asr altitude. NaN when the sun never reaches that altitude.
     */
    private double sunTime(double julianDay, double estimate, double latitude, double longitude, double timeZone,
            double altitude, int side) {
        double d = julianDay + (estimate - timeZone) / 24 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l)));
        double declination = Math.asin(Math.sin(e) * Math.sin(l));
        // equation of time in hours, brought into -12..12
        double equation = (q - rightAscension) / 15;
        equation -= 24 * Math.floor(equation / 24 + 0.5);
        double noon = 12 + timeZone - longitude / 15 - equation;
        if (side == 0) {
            return noon;
        }
        double lat = Math.toRadians(latitude);
        if (altitude == Double.NEGATIVE_INFINITY) {
            double factor = asrJuristic + 1;
            altitude = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.abs(lat - declination)))));
        }
        double cosHourAngle = (Math.sin(Math.toRadians(altitude)) - Math.sin(lat) * Math.sin(declination))
                / (Math.cos(lat) * Math.cos(declination));
        if (Math.abs(cosHourAngle) > 1) {
            return Double.NaN;
        }
        return noon + side * Math.toDegrees(Math.acos(cosHourAngle)) / 15;
    }

    private static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double century = Math.floor(year / 100.0);
        double gregorian = 2 - century + Math.floor(century / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + gregorian - 1524.5;
    }

    private String format(double time) {
        if (Double.isNaN(time)) {
            return INVALID_TIME;
        }
        int minutes = (int) Math.round(time * 60);
        minutes = ((minutes % 1440) + 1440) % 1440;
        int hours = minutes / 60;
        if (timeFormat == FLOATING) {
            return String.format(Locale.US, "%.2f", minutes / 60.0);
        } else if (timeFormat == TIME_24) {
            return String.format(Locale.US, "%02d:%02d", hours, minutes % 60);
        }
        String text = String.format(Locale.US, "%d:%02d", (hours + 11) % 12 + 1, minutes % 60);
        return timeFormat == TIME_12 ? text + (hours < 12 ? " am" : " pm") : text;
    }
}
