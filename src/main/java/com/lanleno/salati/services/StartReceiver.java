/*
 * On any broadcast, builds a PrayerAlarm with the receiver's context and calls getNextPrayer, the
 * same call the service makes after an alert.
 */
package com.lanleno.salati.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanleno.salati.utils.PrayerAlarm;

public class StartReceiver extends BroadcastReceiver  {
	@Override
	public void onReceive(Context context, Intent intent){
		Log.e("onReceive", "onReceive");
		
		PrayerAlarm pr = new PrayerAlarm(context);
		pr.getNextPrayer();
	}
}
