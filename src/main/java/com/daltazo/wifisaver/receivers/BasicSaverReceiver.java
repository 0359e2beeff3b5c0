/*
 * Maps four broadcast actions onto the basic saver's service and alarm. Unlocking clears the alarm
 * and the service's waiting state and then starts the service. The start and stop actions start or
 * stop BasicSaverService, and a separate action schedules BasicSaverAlarm. Any other action does
 * nothing.
 */
package com.daltazo.wifisaver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltazo.wifisaver.alarms.BasicSaverAlarm;
import com.daltazo.wifisaver.services.BasicSaverService;

/**
 * Basic All Saver Receiver
 */
public class BasicSaverReceiver extends BroadcastReceiver {

    /**
     * Rebuilt on every broadcast, so it always holds the Intent from the most recent onReceive; it
     * is null before the first one.
     */
    public static Intent serviceIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        serviceIntent = new Intent (context, BasicSaverService. class );

        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.i("com.example.wifisaver", "BasicSaverReceiver: " + "Starting Service, Device Is Unlocked");
            BasicSaverAlarm.cancelAlarm();
            BasicSaverService.stopWaiting(context);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.basicstart")) {
            Log.i("com.example.wifisaver", "BasicSaverReceiver: " + "Starting Service, Start Action");
            context.startService(serviceIntent);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.basicstop")) {
            Log.i("com.example.wifisaver", "BasicSaverReceiver: " + "Stopping Service, Stop Action");
            // Besides stopping the service, the stop action also cancels its timer and its waiting
            // state.
            context.stopService(serviceIntent);
            BasicSaverService.cancelTimer();
            BasicSaverService.stopWaiting(context);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.basicstartalarm")) {
            Log.i("com.example.wifisaver", "BasicSaverReceiver: " + "Starting Alarm");
            // Scheduling the alarm neither starts nor stops the service.
            BasicSaverAlarm.scheduleAlarm(context);
        }
    }
}
