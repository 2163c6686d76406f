/*
 * Handles one alarm per start. It applies the saved language, reads which prayer the alarm is for
 * and which alert type the user chose, and fires that alert only if that prayer's switch is on.
 * Three alert types exist: a notification with a brief screen wake, the DialogAdhanActivity
 * screen, or an SOS vibration. After any outcome it calls PrayerAlarm.getNextPrayer and then stops
 * itself.
 */
package com.lanleno.salati.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanleno.salati.R;
import com.lanleno.salati.activity.DialogAdhanActivity;
import com.lanleno.salati.activity.MainActivity;
import com.lanleno.salati.utils.GlobalVariables;
import com.lanleno.salati.utils.PrayerAlarm;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PrayerAlarmService extends Service {
	/**
	 * Set at the start of onStart after the locale update, and used to fetch the alarm messages in
	 * that language.
	 */
	Resources res;
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Log.e("start service alarm", "start service alarm");

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		res = getResources();
		String languageToLoad = sharedPrefs.getString(
				res.getString(R.string.pref_langue_key),
				GlobalVariables.defaultLanguage);

		Locale locale = new Locale(languageToLoad);
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);

		// The prayer index is read as 0 to 4 by the switch below; -1 when unset falls to default
		// and gives no alert.
		int currentPrayer = sharedPrefs.getInt(
				GlobalVariables.prefKeyAlarmPrayer, -1);

		// The alert type is stored as a string: "0" for notification (the default), "1" for adhan,
		// "2" for vibration. A non-numeric value makes parseInt throw NumberFormatException.
		int typeAlarm = Integer.parseInt(sharedPrefs
				.getString(getResources().getString(R.string.pref_settings_alarm),
						"0"));

		// Indexes 0 to 4 pick the fajr, dohr, asr, maghrib and ichae switch and message. Any other
		// value, for example 5, skips the alert.
		switch (currentPrayer) {
		case 0:
			// check if is fajr alarm is activated
			if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmFajr, true)) {
				switch (typeAlarm) {
				case 0:
					notificationAlarm(res
							.getString(R.string.message_alarm_fajr));
					break;
					
				case 1:
					adhanAlarm(res
							.getString(R.string.message_alarm_fajr));
					break;
					
				case 2:
					vibratorAlarm();
					break;

				// Types outside 0 to 2 give no alert for the prayer.
				default:
					break;
				}
			}
			break;

		case 1:
			if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmDohr, true)) {
				switch (typeAlarm) {
				case 0:
				notificationAlarm(res
						.getString(R.string.message_alarm_dohr));
					break;
					
				case 1:
					adhanAlarm(res
							.getString(R.string.message_alarm_dohr));
						break;
						
				case 2:
					vibratorAlarm();
					break;

				default:
					break;
				}
			}

			break;

		case 2:
			if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmAsr, true)) {
				switch (typeAlarm) {
				case 0:
					notificationAlarm(res
							.getString(R.string.message_alarm_asr));
					break;
					
				case 1:
					adhanAlarm(res
							.getString(R.string.message_alarm_asr));
						break;
						
				case 2:
					vibratorAlarm();
					break;

				default:
					break;
				}
			}

			break;

		case 3:
			if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmMaghrib, true)) {
				switch (typeAlarm) {
				case 0:
					notificationAlarm(res
						.getString(R.string.message_alarm_maghrib));
					break;
					
				case 1:
					adhanAlarm(res
							.getString(R.string.message_alarm_maghrib));
						break;
						
				case 2:
					vibratorAlarm();
					break;

				default:
					break;
				}
			}

			break;

		case 4:

			if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmIchae, true)) {
				Log.e("prefKeyAlarmIchae","true");
				switch (typeAlarm) {
				case 0:
					notificationAlarm(res
							.getString(R.string.message_alarm_ichae));
					break;
					
				case 1:
					adhanAlarm(res
							.getString(R.string.message_alarm_ichae));
						break;
						
				case 2:
					vibratorAlarm();
					break;

				default:
					break;
				}
			}
			
			

			break;

		default:
			break;
		}

		// Reached whether or not an alert fired, including for a disabled prayer or an unknown
		// index.
		PrayerAlarm pr = new PrayerAlarm(getApplicationContext());
		pr.getNextPrayer();
		this.stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
	 */
	public void adhanAlarm(String message) {
		Intent dialogAdthanActivity = new Intent(
				getApplicationContext(), DialogAdhanActivity.class);
		dialogAdthanActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The alarm text reaches the dialog under the extra key "message".
		dialogAdthanActivity.putExtra("message", message);
		startActivity(dialogAdthanActivity);
	}
	
	public void vibratorAlarm(){
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Morse code SOS
		int dot = 200;      // Length of a Morse Code "dot" in milliseconds
		int dash = 500;     // Length of a Morse Code "dash" in milliseconds
		int short_gap = 200;    // Length of Gap Between dots/dashes
		int medium_gap = 500;   // Length of Gap Between Letters
		int long_gap = 1000;    // Length of Gap Between Words
		// The first value is an off delay, then on and off durations alternate. The total is 0 +
		// 1000 + 500 + 1900 + 500 + 1000 = 4900 ms.
		long[] pattern = {
		    0,  // Start immediately
		    dot, short_gap, dot, short_gap, dot,    // s
		    medium_gap,
		    dash, short_gap, dash, short_gap, dash, // o
		    medium_gap,
		    dot, short_gap, dot, short_gap, dot, // s
		    long_gap
		};

		// Only perform this pattern one time (-1 means "do not repeat")
		v.vibrate(pattern, -1);
	}
	public void notificationAlarm(String message) {
		 NotificationManager mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		 
		 Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		 // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
		 // new one.
		 mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 
		 // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		 // extras.
		 PendingIntent pendingNotificationIntent = PendingIntent.getActivity( getApplicationContext(),0, mainIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		 Notification notification  = new Notification(R.drawable.ic_launcher, message,System.currentTimeMillis());
		 notification.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.app_name), message,pendingNotificationIntent);
		 notification.flags |= Notification.FLAG_AUTO_CANCEL;
		//vibrator
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The id is fixed at R.string.app_name, so each new alarm notification replaces the
		// previous one.
		mManager.notify(R.string.app_name, notification);
		
		// Wake Android Device when notification received 
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, not only keeping it
    	// on.
    	final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |  
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
        mWakelock.acquire();
        
        // Timer before putting Android Device to sleep mode.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // Runs once on the Timer's thread after 5000 ms; cancel then ends that thread.
                mWakelock.release();
                timer.cancel();
            }
        };
        // Releases the wake lock after 5000 ms, then ends the Timer's thread.
        timer.schedule(task, 5000);
		
	}
}
