/*
 * Routes broadcasts to RandomAutoConnectService and RandomAutoConnectAlarm. Unlocking and an
 * airplane-mode change both cancel the alarm, clear the service's waiting state and start the
 * service. The start and stop actions start or stop the service, and stop also cancels its timer
 * and waiting state. A fifth action only schedules the alarm, and unmatched actions are ignored.
 */
package com.daltazo.wifisaver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltazo.wifisaver.alarms.RandomAutoConnectAlarm;
import com.daltazo.wifisaver.services.RandomAutoConnectService;

/**
 * Random Auto Connect Receiver
 */

public class RandomAutoConnectReceiver extends BroadcastReceiver {

    /**
     * Replaced on every broadcast with an Intent for RandomAutoConnectService; it is null until
     * the first onReceive.
     */
    public static Intent serviceIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        serviceIntent = new Intent (context, RandomAutoConnectService. class );

        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Starting Service, Device Is Unlocked");
            RandomAutoConnectAlarm.cancelAlarm();
            RandomAutoConnectService.stopWaiting(context);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Starting Service, Device Is Unlocked 2");
            RandomAutoConnectAlarm.cancelAlarm();
            RandomAutoConnectService.stopWaiting(context);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.randomstart")) {
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Starting Service, Start Action");
            context.startService(serviceIntent);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.randomstop")) {
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Stopping Service, Stop Action");
            context.stopService(serviceIntent);
            RandomAutoConnectService.cancelTimer();
            RandomAutoConnectService.stopWaiting(context);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.randomstartalarm")) {
            // Scheduling the alarm does not start or stop the service here.
            Log.i("com.example.wifisaver", "SpecificAutoConnectReceiver: " + "Starting Alarm");
            RandomAutoConnectAlarm.scheduleAlarm(context);
        }
    }
}
