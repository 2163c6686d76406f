/*
 * Starts PrayerAlarmService on every broadcast it receives, ignoring the intent's contents.
 */
package com.lanleno.salati.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent argIntent) {
    	Log.e("on receive", "on receive");
		 Intent alarmService = new Intent(context, PrayerAlarmService.class);
		 context.startService(alarmService);
    }
}
