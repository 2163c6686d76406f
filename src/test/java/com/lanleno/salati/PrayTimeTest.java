/*
 * Checks PrayTime's prayer lists against reference sun times, and how the calculation method, Asr
 * rule, per-prayer tuning, time format and high-latitude rule each move the entries. It also
 * checks that City sorts by name and Mosque by distance. Each test mutates one PrayTime between
 * calls to getPrayerTimes and compares the lists. The assertions read the seven entries by
 * position: 0 Fajr, 1 sunrise, 2 Dhuhr, 3 Asr, 4 sunset, 5 Maghrib, 6 Isha. Times are compared in
 * whole minutes through minutes(), mostly with a two-minute tolerance.
 */
package com.lanleno.salati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanleno.salati.classes.City;
import com.lanleno.salati.classes.Mosque;
import com.lanleno.salati.utils.PrayTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/** The calculation rules of PrayTime, and the sort orders of City and Mosque. */
public class PrayTimeTest {
    /**
     * The month index is zero-based. The two days lie near the solstices, giving New York a short
     * day and Oslo a night too bright for twilight angles.
     */
    private static final GregorianCalendar WINTER = new GregorianCalendar(2024, 11, 21);
    private static final GregorianCalendar SUMMER = new GregorianCalendar(2024, 5, 21);

    /**
     * New York's coordinates with a fixed UTC-5 offset on the winter day, so lists differ only by
     * the PrayTime settings.
     */
    private static List<String> nyc(PrayTime p) {
        return p.getPrayerTimes(WINTER, 40.7128, -74.006, -5);
    }

    /**
     * Parses "HH:MM" to minutes since midnight; for example "16:32" gives 16*60+32 = 992. A
     * trailing " pm" would make parseInt fail on parts[1], so only 24-hour strings may reach it.
     */
    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Passes when the two times are at most two minutes apart, absorbing rounding differences; on
     * failure the message shows both times.
     */
    private static void near(String expected, String actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(minutes(expected) - minutes(actual)) <= 2);
    }

    @Test
    public void agreesWithNoaaSunTimesAndTwilightAngles() {
        // reference: NOAA's solar equations, Fajr at 18 and Isha at 17 degrees below the horizon (MWL)
        List<String> t = nyc(new PrayTime());
        near("05:38", t.get(0));
        near("07:17", t.get(1));
        near("11:54", t.get(2));
        // Sunset and Maghrib get the same expected value, so under the default method Maghrib
        // falls at sunset.
        near("16:32", t.get(4));
        near("16:32", t.get(5));
        near("18:05", t.get(6));
        // Mecca at UTC+3 in summer adds a low-latitude case; only sunrise, noon and sunset are
        // compared.
        List<String> mecca = new PrayTime().getPrayerTimes(SUMMER, 21.4225, 39.8262, 3);
        near("05:39", mecca.get(1));
        near("12:23", mecca.get(2));
        near("19:06", mecca.get(4));
    }

    @Test
    public void methodsUseTheirOwnAngles() {
        PrayTime p = new PrayTime();
        List<String> mwl = nyc(p);
        p.setCalcMethod(5); // Egypt: Fajr 19.5, Isha 17.5
        List<String> egypt = nyc(p);
        p.setCalcMethod(2); // ISNA: 15, 15
        List<String> isna = nyc(p);
        // A larger twilight angle means an earlier Fajr and a later Isha. So the order Egypt, MWL,
        // ISNA at index 0 reverses at index 6.
        assertTrue(minutes(egypt.get(0)) < minutes(mwl.get(0)) && minutes(mwl.get(0)) < minutes(isna.get(0)));
        assertTrue(minutes(isna.get(6)) < minutes(mwl.get(6)) && minutes(mwl.get(6)) < minutes(egypt.get(6)));
        p.setCalcMethod(4); // Makkah: Isha 90 minutes after Maghrib
        List<String> makkah = nyc(p);
        // Exact equality: an interval-based Isha must sit exactly 90 minutes after Maghrib, with
        // no rounding drift.
        assertEquals(90, minutes(makkah.get(6)) - minutes(makkah.get(5)));
        p.setCalcMethod(0); // Jafari: Maghrib at 4 degrees, after sunset
        List<String> jafari = nyc(p);
        // Maghrib strictly after sunset shows that Jafari's angle places it below the horizon
        // instead of reusing sunset.
        assertTrue(minutes(jafari.get(5)) > minutes(jafari.get(4)));
    }

    @Test
    public void hanafiAsrIsLaterAndTuneAddsMinutes() {
        PrayTime p = new PrayTime();
        List<String> shafii = nyc(p);
        p.setAsrJuristic(1);
        // Asr rule 1 must push Asr more than 30 minutes past rule 0 on this winter day.
        assertTrue(minutes(nyc(p).get(3)) - minutes(shafii.get(3)) > 30);
        // Reset to 0 so that the tuned list differs from shafii only by the offsets.
        p.setAsrJuristic(0);
        // Minute offsets by position: +5 Fajr, -3 Dhuhr, +60 Maghrib. Isha stays unchanged
        // although Maghrib moved, so Isha is not derived from the tuned Maghrib.
        p.tune(new int[] { 5, 0, -3, 0, 0, 60, 0 });
        List<String> tuned = nyc(p);
        assertEquals(minutes(shafii.get(0)) + 5, minutes(tuned.get(0)));
        assertEquals(minutes(shafii.get(2)) - 3, minutes(tuned.get(2)));
        assertEquals(minutes(shafii.get(5)) + 60, minutes(tuned.get(5)));
        assertEquals(shafii.get(6), tuned.get(6));
    }

    @Test
    public void timeFormats() {
        PrayTime p = new PrayTime();
        // Taken in 24-hour form before the format changes, so that later expected strings can be
        // built from it.
        String maghrib = nyc(p).get(5);
        p.setTimeFormat(1);
        // The 12-hour form subtracts 12 from the hour and keeps ":MM", with no leading zero: 16:32
        // becomes "4:32 pm".
        assertEquals((minutes(maghrib) / 60 - 12) + maghrib.substring(2) + " pm", nyc(p).get(5));
        assertTrue(nyc(p).get(0).endsWith(" am"));
        p.setTimeFormat(2);
        assertEquals((minutes(maghrib) / 60 - 12) + maghrib.substring(2), nyc(p).get(5));
        p.setTimeFormat(3);
        // Format 3 is a decimal hour: 16:32 reads as about 16.53.
        assertEquals(minutes(maghrib) / 60.0, Double.parseDouble(nyc(p).get(5)), 0.01);
    }

    @Test
    public void highLatitudeRulesFillTheMissingTimes() {
        PrayTime p = new PrayTime();
        // At UTC+2 in Oslo in summer, with no adjustment, the test expects Fajr and Isha to come
        // back as the "-----" placeholder.
        List<String> oslo = p.getPrayerTimes(SUMMER, 59.91, 10.75, 2);
        assertEquals("-----", oslo.get(0));
        assertEquals("-----", oslo.get(6));
        p.setAdjustHighLats(1); // middle of the night: Fajr and Isha meet there
        List<String> middle = p.getPrayerTimes(SUMMER, 59.91, 10.75, 2);
        // The middle-of-night rule puts both times at the night's midpoint, so they must be equal.
        assertEquals(middle.get(0), middle.get(6));
        // Night runs from sunset to the next sunrise, wrapping past midnight. For example, sunset
        // 22:00 and sunrise 04:00 give 1440+240-1320 = 360 minutes.
        int night = 24 * 60 + minutes(middle.get(1)) - minutes(middle.get(4));
        // Fajr is expected half the night before sunrise: with a 360-minute night and sunrise at
        // 04:00 that is 01:00, formatted back to "HH:MM".
        near(String.format("%02d:%02d", (minutes(middle.get(1)) - night / 2) / 60, (minutes(middle.get(1)) - night / 2) % 60), middle.get(0));
        p.setAdjustHighLats(3); // angle-based: 18/60 of the night before sunrise
        // Here Fajr is 18/60 of the night before sunrise: 360*18/60 = 108 minutes, so a 04:00
        // sunrise gives 02:12.
        near(String.format("%02d:%02d", (minutes(middle.get(1)) - night * 18 / 60) / 60, (minutes(middle.get(1)) - night * 18 / 60) % 60),
                p.getPrayerTimes(SUMMER, 59.91, 10.75, 2).get(0));
    }

    @Test
    public void citiesSortByNameAndMosquesByDistance() {
        List<City> cities = new ArrayList<>();
        for (String name : new String[] { "versailles", "Paris", "Saint-Denis" }) {
            City city = new City();
            city.setCity(name);
            cities.add(city);
        }
        // The expected order is also alphabetical ignoring case, so it cannot tell a
        // case-sensitive comparison from a case-insensitive one.
        Collections.sort(cities);
        assertEquals(Arrays.asList("Paris", "Saint-Denis", "versailles"),
                Arrays.asList(cities.get(0).getCity(), cities.get(1).getCity(), cities.get(2).getCity()));
        List<Mosque> mosques = new ArrayList<>();
        for (float distance : new float[] { 2500, 300, 1200 }) {
            Mosque mosque = new Mosque();
            mosque.setDistance(distance);
            mosques.add(mosque);
        }
        // Ascending by distance: 300 comes first and 2500 last; the middle entry is not checked.
        Collections.sort(mosques);
        assertEquals(300f, mosques.get(0).getDistance(), 0);
        assertEquals(2500f, mosques.get(2).getDistance(), 0);
    }
}
