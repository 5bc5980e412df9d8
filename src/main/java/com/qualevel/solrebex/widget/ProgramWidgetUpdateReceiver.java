package com.qualevel.solrebex.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The widget's refresh alarm: redraws the programme list (live, upcoming and VOD states follow
 * the clock; the cached list is fetched again once it expires) and sets the next alarm.
 */
public class ProgramWidgetUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "ProgramWidgetUpdateRcv";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
        ProgramWidgetProvider.updateWidget(context);
        ProgramWidgetProvider.scheduleWidgetUpdateAlarm(context);
    }
}
