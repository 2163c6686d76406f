/*
 * Runs the app as Android would, under Robolectric: the maps web API stand-in on 127.0.0.1, the
 * launcher intent to SplashActivity and the activities that it starts. Used by the start
 * (SalatiStart) and by the tests.
 */
package com.lanleno.salati;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.lanleno.salati.activity.MainActivity;
import com.lanleno.salati.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.Supplier;

import mapsapi.MapsApiServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public final class AppRun {
    private static HttpServer mapsApi;

    /** Starts the maps web API stand-in once, on a free port, and points the app at it. */
    public static void startMapsApi() throws IOException {
        if (mapsApi == null) {
            mapsApi = MapsApiServer.start(0, "stubs/maps-api/mosques.csv");
        }
        System.setProperty("salati.maps.url", "http://127.0.0.1:" + mapsApi.getAddress().getPort());
    }

    /**
     * Sends the launcher intent to SplashActivity, picks item languagePosition of the language
     * dialog when it shows, and opens the MainActivity that the splash starts.
     */
    public static MainActivity launch(int languagePosition) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        if (languagePosition >= 0) {
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(languagePosition);
        }
        Intent main = await(() -> shadowOf(splash).getNextStartedActivity());
        return start(MainActivity.class, main);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** Runs the main thread, giving background work real time, until result gives non-null. */
    public static <T> T await(Supplier<T> result) {
        for (int i = 0; i < 400; i++) {
            idle();
            T value = result.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("the app did not get there in time");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * What the city/country ticker shows: the current view's text, or the other view's where
     * Robolectric's ViewAnimator shadow left the text there.
     */
    public static String tickerText(TextSwitcher ticker) {
        CharSequence shown = ((TextView) ticker.getCurrentView()).getText();
        return (shown.length() > 0 ? shown : ((TextView) ticker.getNextView()).getText()).toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
