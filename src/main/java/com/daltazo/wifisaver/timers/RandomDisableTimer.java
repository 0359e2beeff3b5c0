/*
 * Alarm receiver that ends the random auto-connect window. setAlarm schedules a one-shot
 * RTC_WAKEUP alarm whose broadcast comes back to this class with the start action. onReceive then
 * sets "AutoConnectIgnore" to false and forwards a randomstop broadcast to
 * RandomAutoConnectReceiver. The stop action instead cancels the stored alarm and stops
 * RandomAutoConnectService directly. The PendingIntent and AlarmManager are static so that the
 * instance handling a later broadcast can cancel what setAlarm scheduled; this holds only while
 * the process that called setAlarm is alive.
 */
package com.daltazo.wifisaver.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.daltazo.wifisaver.R;
import com.daltazo.wifisaver.receivers.RandomAutoConnectReceiver;
import com.daltazo.wifisaver.settings.MainSettingsFragment;
import com.daltazo.wifisaver.services.RandomAutoConnectService;

import java.util.Calendar;

//Timer class, used to make the service run during scheduled times.
public class RandomDisableTimer extends BroadcastReceiver {

    private static PendingIntent pendingIntent;
    private static AlarmManager alarmManager;

    public void cancelAlarm() {

        // Without an earlier setAlarm in this process there is nothing to cancel, so only a log
        // line is written.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
        else
        {
            Log.i("com.example.wifisaver", "Intent Is Null, Did You Start It Correctly ?");
        }

    }

    //Set up an AlarmManager to broadcast an Intent at a scheduled time.
    public void setAlarm(Calendar targetCal, Context context) {

        MainSettingsFragment.randomDisableAlarmText = (context.getResources().getString(R.string.AlarmSetToText)) + " " + targetCal.getTime();

        Toast.makeText(context, MainSettingsFragment.randomDisableAlarmText, Toast.LENGTH_LONG).show();

        Intent myIntent = new Intent(context, RandomDisableTimer.class);
        myIntent.setAction("RandomDisableTimeralarm.startalarm");
        // Request code 6 with flags 0: calling setAlarm again yields a PendingIntent equal to the
        // earlier one, so AlarmManager.set replaces the pending alarm instead of adding a second
        // one.
        pendingIntent = PendingIntent.getBroadcast(context, 6, myIntent, 0);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent randomConnectService = new Intent(context, RandomAutoConnectService.class);

        // Any action other than these two is ignored.
        if (intent.getAction().equals("RandomDisableTimeralarm.stoptalarm")) {

            cancelAlarm();

            Log.i("com.example.wifisaver", "RandomDisableTimer Stopped");

            if (randomConnectService != null) {
                context.stopService(randomConnectService);
            }

        }

        else if (intent.getAction().equals("RandomDisableTimeralarm.startalarm")) {

            Log.i("com.example.wifisaver", "RandomDisableTimer Started");

            //Update the AutoConnect
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously, so "AutoConnectIgnore" is already false when the stop action
            // goes out.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("AutoConnectIgnore" , false);
            editor.commit();

            // The action goes to RandomAutoConnectReceiver, which starts or stops the service.
            randomConnectService.setClass(context, RandomAutoConnectReceiver.class).setAction("com.daltazo.wifisaver.android.action.randomstop");

            context.sendBroadcast(randomConnectService);

        }
    }


}
