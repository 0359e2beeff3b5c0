/*
 * Alarm receiver that ends the specific auto-connect window. setAlarm records the text shown in
 * MainSettingsFragment, toasts it and schedules a one-shot RTC_WAKEUP broadcast to this class with
 * the start action. On that broadcast, onReceive sets "AutoConnect" to false and sends
 * specificstop to SpecificAutoConnectReceiver. The stop action cancels the alarm kept in the
 * static fields and stops SpecificAutoConnectService directly; those fields are set only by
 * setAlarm in the current process.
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
import com.daltazo.wifisaver.receivers.SpecificAutoConnectReceiver;
import com.daltazo.wifisaver.settings.MainSettingsFragment;
import com.daltazo.wifisaver.services.SpecificAutoConnectService;

import java.util.Calendar;

//Timer class, used to make the service run during scheduled times.
public class SpecificDisableTimer extends BroadcastReceiver {

    private static PendingIntent pendingIntent;
    private static AlarmManager alarmManager;

    public void cancelAlarm() {

        // With no earlier setAlarm in this process, only a log line is written.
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

        MainSettingsFragment.specificDisableAlarmText = (context.getResources().getString(R.string.AlarmSetToText)) + " " + targetCal.getTime();

        Toast.makeText(context, MainSettingsFragment.specificDisableAlarmText, Toast.LENGTH_LONG).show();

        Intent myIntent = new Intent(context, SpecificDisableTimer.class);
        myIntent.setAction("SpecificDisableTimeralarm.startalarm");
        // Request code 4 with flags 0; setting the alarm again produces an equal PendingIntent, so
        // AlarmManager.set replaces the earlier trigger time.
        pendingIntent = PendingIntent.getBroadcast(context, 4, myIntent, 0);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent specificConnectService = new Intent(context, SpecificAutoConnectService.class);

        if (intent.getAction().equals("SpecificDisableTimeralarm.stoptalarm")) {

            cancelAlarm();

            Log.i("com.example.wifisaver", "SpecificDisableTimer Stopped");

            if (specificConnectService != null) {
                context.stopService(specificConnectService);
            }

        } else if (intent.getAction().equals("SpecificDisableTimeralarm.startalarm")) {

            Log.i("com.example.wifisaver", "SpecificDisableTimer Started");

            //Update the AutoConnect
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // commit is synchronous, so "AutoConnect" is already false when the specificstop
            // broadcast goes out.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("AutoConnect" , false);
            editor.commit();

            // The action goes to SpecificAutoConnectReceiver, which starts or stops the service.
            specificConnectService.setClass(context, SpecificAutoConnectReceiver.class).setAction("com.daltazo.wifisaver.android.action.specificstop");

            context.sendBroadcast(specificConnectService);

        }
    }


}
