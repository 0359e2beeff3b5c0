/*
 * Dispatches broadcasts for the specific auto-connect feature. Unlock and airplane-mode broadcasts
 * first cancel SpecificAutoConnectAlarm and the service's waiting state, then start
 * SpecificAutoConnectService. Dedicated start and stop actions start or stop the service, and stop
 * also cancels the timer and waiting state. One more action schedules the alarm, and anything else
 * is left untouched.
 */
package com.daltazo.wifisaver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltazo.wifisaver.alarms.SpecificAutoConnectAlarm;
import com.daltazo.wifisaver.services.SpecificAutoConnectService;

public class SpecificAutoConnectReceiver extends BroadcastReceiver {

    /**
     * Holds the service Intent built by the latest onReceive, replacing the previous one; it is
     * null before any broadcast.
     */
    public static Intent serviceIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        serviceIntent = new Intent (context, SpecificAutoConnectService. class );

        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Starting Service, Device Is Unlocked");
            SpecificAutoConnectAlarm.cancelAlarm();
            SpecificAutoConnectService.stopWaiting(context);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Starting Service, Device Is Unlocked 2");
            SpecificAutoConnectAlarm.cancelAlarm();
            SpecificAutoConnectService.stopWaiting(context);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.specificstart")) {
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Starting Service, Start Action");
            context.startService(serviceIntent);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.specificstop")) {
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Stopping Service, Stop Action");
            context.stopService(serviceIntent);
            SpecificAutoConnectService.cancelTimer();
            SpecificAutoConnectService.stopWaiting(context);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.specificstartalarm")) {
            // Only schedules the alarm; the service is left as it is.
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Starting Alarm");
            SpecificAutoConnectAlarm.scheduleAlarm(context);
        }
    }
}
