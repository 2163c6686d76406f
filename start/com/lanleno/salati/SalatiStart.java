/*
 * The app's start (README): launches SplashActivity under Robolectric with the maps web API
 * stand-in running, answers the first-launch language dialog with English and prints what the
 * first page of MainActivity shows. Not a test: run it with
 *   mvn -q test -Dtest=SalatiStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.lanleno.salati;

import static com.lanleno.salati.AppRun.text;

import android.widget.TextSwitcher;

import com.lanleno.salati.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalatiStart {

    @Test
    public void start() throws Exception {
        AppRun.startMapsApi();
        MainActivity main = AppRun.launch(2);
        TextSwitcher city = (TextSwitcher) main.findViewById(R.id.txt_city);
        int[][] rows = { { R.id.txt_title_fajr, R.id.txt_fajr_horaire }, { R.id.txt_title_sunrise, R.id.txt_sunrise_horaire },
                { R.id.txt_title_dohr, R.id.txt_dohr_horaire }, { R.id.txt_title_asr, R.id.txt_asr_horaire },
                { R.id.txt_title_maghreb, R.id.txt_maghreb_horaire }, { R.id.txt_title_ichae, R.id.txt_ichae_horaire } };
        StringBuilder page = new StringBuilder("\nSalati, first page (language picked: English)\n");
        // the ticker shows the city, then (a second later) the country
        final String cityName = AppRun.tickerText(city);
        String country = AppRun.await(() -> {
            String shown = AppRun.tickerText(city);
            return shown.equals(cityName) ? null : shown;
        });
        page.append(cityName).append(" - ").append(country).append('\n');
        page.append(text(main, R.id.txt_date)).append('\n').append(text(main, R.id.txt_dateHijri)).append('\n');
        for (int[] row : rows) {
            page.append(String.format("%-10s %s%n", text(main, row[0]), text(main, row[1])));
        }
        page.append(text(main, R.id.txt_prayer_calc)).append('\n').append(text(main, R.id.txt_dst)).append('\n');
        System.out.println(page);
    }
}
