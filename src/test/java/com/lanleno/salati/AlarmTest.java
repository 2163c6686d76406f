/*
 * Runs the prayer alarm under Robolectric. After a launch or a boot broadcast, PrayerAlarm's
 * schedule must be a single wake-up alarm aimed at MyReceiver. Firing that alarm must start
 * PrayerAlarmService, which reacts according to the stored alarm type and prayer index. The
 * LauncherWidgets shadow captures what the widget service sends to the home screen, so the
 * widget's views can be inflated and read. onlyAlarm is the shared check behind every alarm
 * assertion, and fire depends on it both before and after the service runs.
 */
package com.lanleno.salati;

import static com.lanleno.salati.AppRun.idle;
import static com.lanleno.salati.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lanleno.salati.activity.DialogAdhanActivity;
import com.lanleno.salati.activity.MainActivity;
import com.lanleno.salati.services.MyReceiver;
import com.lanleno.salati.services.PrayerAlarmService;
import com.lanleno.salati.utils.GlobalVariables;
import com.lanleno.salati.widgets.WidgetService4x2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The prayer alarm, from the splash, the alarm itself and boot; the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmTest.LauncherWidgets.class)
public class AlarmTest {
    /**
     * JUnit makes a new instance for each test, so these handles come from that test's
     * application. The preferences are the same default store that PrayerAlarm and the widget read
     * and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The home screen: keeps the last views that the app sent for its widget provider. */
    @Implements(AppWidgetManager.class)
    public static class LauncherWidgets extends ShadowAppWidgetManager {
        /**
         * Static so the test can read it without reaching the shadow of the manager instance the
         * app used. It holds only the most recent views sent.
         */
        static RemoteViews views;

        /**
         * Only this overload is replaced: it records the views instead of passing them on, so the
         * test can apply them itself.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews remoteViews) {
            views = remoteViews;
        }
    }

    /**
     * Exactly one alarm holds because getNextPrayer reuses request code 0 with the same MyReceiver
     * intent and FLAG_UPDATE_CURRENT, so each new schedule replaces the previous one.
     */
    private ScheduledAlarm onlyAlarm() {
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(MyReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    /** Fires the scheduled alarm as prayer index prayer with that alarm type, and runs the service it starts. */
    private void fire(String type, int prayer) {
        // Types "0", "1" and "2" lead to a notification, the adhan dialog and vibration, as the
        // test below checks. The index follows PrayerAlarm's order, 0 fajr to 4 ichae.
        prefs.edit().putString(app.getString(R.string.pref_settings_alarm), type).putInt(GlobalVariables.prefKeyAlarmPrayer, prayer).commit();
        // Cleared so that the next started service read below is the one the receiver starts, not
        // the widget service from the launch.
        shadowOf(app).clearStartedServices();
        shadowOf(alarms).fireAlarm(onlyAlarm());
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PrayerAlarmService.class.getName(), service.getComponent().getClassName());
        // The service is created and given one start command by hand, using the receiver's own
        // intent.
        Robolectric.buildService(PrayerAlarmService.class, service).create().startCommand(0, 1);
        // After the service has run, one alarm must still be scheduled, which the next fire call
        // relies on.
        onlyAlarm();
    }

    @Test
    public void afterTheSplashTheAlarmIsSetAtTheNextPrayerShown() {
        MainActivity main = AppRun.launch(2);
        ScheduledAlarm alarm = onlyAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        int index = prefs.getInt(GlobalVariables.prefKeyAlarmPrayer, -1);
        int[] shown = { R.id.txt_fajr_horaire, R.id.txt_dohr_horaire, R.id.txt_asr_horaire, R.id.txt_maghreb_horaire, R.id.txt_ichae_horaire };
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        // The alarm's time is printed in GMT+1, the zone this test expects for the stored Tunis
        // with daylight saving off.
        clock.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        String at = clock.format(new Date(alarm.getTriggerAtMs()));
        String today = text(main, shown[index]);
        // True when the alarm lies beyond the next GMT+1 midnight. (now + 1 h) mod 24 h is the
        // time since that midnight, so 24 h minus it is what is left of the day. At 22:00 that is
        // 2 h, and a fajr alarm at 05:30 is 7.5 h away, so it counts as tomorrow.
        boolean tomorrow = alarm.getTriggerAtMs() - System.currentTimeMillis() > 24 * 3600000L
                - (System.currentTimeMillis() + 3600000L) % (24 * 3600000L);
        if (tomorrow) {
            // After the day's last prayer only tomorrow's fajr can be chosen, while the page shows
            // today's. The two HHmm numbers may therefore differ by at most 2, e.g. 531 against
            // 530.
            assertEquals(0, index);
            assertTrue(Math.abs(Integer.parseInt(at.replace(":", "")) - Integer.parseInt(today.replace(":", ""))) <= 2);
        } else {
            // Otherwise the alarm's clock time must equal the shown time of the prayer whose index
            // was stored.
            assertEquals(today, at);
        }
        // getNextPrayer ends by starting the widget service, after setting the alarm.
        assertEquals(WidgetService4x2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theAlarmNotifiesOpensTheAdhanOrVibratesWhileItsSwitchIsOn() {
        AppRun.launch(2);
        // Asr, index 2, as a notification: its ticker carries the asr message.
        fire("0", 2);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.message_alarm_asr), notification.tickerText.toString());

        fire("1", 3);
        Intent adhan = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogAdhanActivity.class.getName(), adhan.getComponent().getClassName());
        DialogAdhanActivity dialog = AppRun.start(DialogAdhanActivity.class, adhan);
        assertEquals(app.getString(R.string.message_alarm_maghrib), text(dialog, R.id.txt_adhan_message));
        dialog.findViewById(R.id.btn_adhan_close).performClick();
        assertTrue(dialog.isFinishing());

        fire("2", 4);
        // Vibration mode leaves the shadow vibrator running.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Clearing first makes the later count start at zero. With fajr's switch off, index 0
        // posts nothing, while dohr, index 1, still notifies.
        notifications.cancelAll();
        prefs.edit().putBoolean(GlobalVariables.prefKeyAlarmFajr, false).commit();
        fire("0", 0);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        fire("0", 1);
        assertEquals(app.getString(R.string.message_alarm_dohr), shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
    }

    @Test
    public void bootSetsTheAlarm() {
        // No launch comes before this, so the boot broadcast alone must lead to a schedule and a
        // stored index from 0 to 4.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        onlyAlarm();
        int index = prefs.getInt(GlobalVariables.prefKeyAlarmPrayer, -1);
        assertTrue(index >= 0 && index <= 4);
    }

    @Test
    public void widgetShowsTheCityTheHijriDateTheTimesAndTheNextPrayer() {
        // Index 3 is maghrib, so the widget must title and highlight that row and leave asr's row
        // in the default colour.
        prefs.edit().putInt(GlobalVariables.prefKeyAlarmPrayer, 3).commit();
        // setPackage makes the broadcast explicit for this app, so its widget provider gets it;
        // onUpdate only starts WidgetService4x2.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService4x2.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(WidgetService4x2.class, service).create().startCommand(0, 1);
        assertNotNull(LauncherWidgets.views);
        // apply inflates the captured RemoteViews into real views that can be searched by id.
        View widget = LauncherWidgets.views.apply(app, new FrameLayout(app));
        assertEquals("Tunis - Tunisia", ((TextView) widget.findViewById(R.id.widget_city)).getText().toString());
        assertEquals("Maghrib", ((TextView) widget.findViewById(R.id.widget_prayer_title)).getText().toString());
        // A two-digit day, a capitalised month name, a year of the form 14xx and a trailing space.
        assertTrue(((TextView) widget.findViewById(R.id.widget_date)).getText().toString().matches("\\d\\d [A-Z].* 14\\d\\d "));
        int[] times = { R.id.widget_fajr_time, R.id.widget_dohr_time, R.id.widget_asr_time, R.id.widget_maghrib_time, R.id.widget_ichae_time };
        for (int id : times) {
            assertTrue(((TextView) widget.findViewById(id)).getText().toString().matches("\\d\\d:\\d\\d"));
        }
        assertEquals(app.getResources().getColor(R.color.widget_selected_prayer),
                ((ColorDrawable) widget.findViewById(R.id.widget_ln_prayer_maghrib).getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.widget_default_prayer),
                ((ColorDrawable) widget.findViewById(R.id.widget_ln_prayer_asr).getBackground()).getColor());
    }
}
