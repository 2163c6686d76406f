package com.lanleno.salati.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The 4x2 home-screen widget: each update is drawn by WidgetService4x2.
 */
public class WidgetProvider4x2 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, WidgetService4x2.class));
    }
}
