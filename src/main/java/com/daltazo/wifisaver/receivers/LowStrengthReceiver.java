/*
 * Handles the low-strength feature's broadcasts. On unlock it cancels LowStrengthAlarm, clears the
 * service's waiting state and starts LowStrengthService. The start and stop actions start or stop
 * the service, and stop also cancels its timer and waiting state. Another action schedules the
 * alarm, and unrecognised actions do nothing.
 */
package com.daltazo.wifisaver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltazo.wifisaver.alarms.LowStrengthAlarm;
import com.daltazo.wifisaver.services.LowStrengthService;

/**
 * Low Strength Receiver
 */
public class LowStrengthReceiver extends BroadcastReceiver {

    /**
     * Rebuilt on each onReceive, so it refers to the latest broadcast's Intent; it is null until
     * one arrives.
     */
    public static Intent serviceIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        serviceIntent = new Intent (context, LowStrengthService. class );

        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.i("com.example.wifisaver", "LowStrengthReceiver: " + "Starting Service, Device Is Unlocked");
            LowStrengthAlarm.cancelAlarm();
            LowStrengthService.stopWaiting(context);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.lowstart")) {
            Log.i("com.example.wifisaver", "LowStrengthReceiver: " + "Starting Service, Start Action");
            context.startService(serviceIntent);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.lowstop")) {
            Log.i("com.example.wifisaver", "LowStrengthReceiver: " + "Stopping Service, Stop Action");
            context.stopService(serviceIntent);
            // Stopping is followed by cancelling the service's timer and waiting state.
            LowStrengthService.cancelTimer();
            LowStrengthService.stopWaiting(context);
        } else if (intent.getAction().equals("com.daltazo.wifisaver.android.action.lowstartalarm")) {
            Log.i("com.example.wifisaver", "LowStrengthReceiver: " + "Starting Alarm");
            // The alarm action neither starts nor stops the service.
            LowStrengthAlarm.scheduleAlarm(context);
        }
    }
}
