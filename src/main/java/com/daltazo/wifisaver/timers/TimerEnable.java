/*
 * Alarm receiver that switches WiFi on at a chosen wall-clock time. setAlarm stores the display
 * text in MainSettingsFragment, toasts it and schedules a one-shot RTC_WAKEUP broadcast to this
 * class with the start action. When it fires, onReceive enables WiFi through WifiManager. The stop
 * action only cancels the alarm kept in the static fields, which are set only by setAlarm in the
 * same process.
 */
package com.daltazo.wifisaver.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.daltazo.wifisaver.R;
import com.daltazo.wifisaver.settings.MainSettingsFragment;

import java.util.Calendar;

//Alarm class, used to turn on wifi at a scheduled time

public class TimerEnable extends BroadcastReceiver {

    private static PendingIntent pendingIntent;
    private static AlarmManager alarmManager;

    public void cancelAlarm() {

        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
        else
        {
            Log.i("com.example.wifisaver", "Intent Is Null, Did You Start It Correctly ?");
        }
    }

    public void setAlarm(Calendar targetCal, Context context) {

        MainSettingsFragment.basicEnableAlarmText = (context.getResources().getString(R.string.AlarmSetToText)) + " " + targetCal.getTime();

        Toast.makeText(context, MainSettingsFragment.basicEnableAlarmText, Toast.LENGTH_LONG).show();

        Intent myIntent = new Intent(context, TimerEnable.class);
        myIntent.setAction("TimerEnablealarm.startalarm");
        // Request code 1 with flags 0; calling setAlarm again returns an equal PendingIntent, so
        // the new time replaces the pending alarm.
        pendingIntent = PendingIntent.getBroadcast(context, 1, myIntent, 0);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent.getAction().equals("TimerEnablealarm.stoptalarm")) {

            cancelAlarm();

            Log.i("com.example.wifisaver", "TimerEnable Stopped");

        } else if (intent.getAction().equals("TimerEnablealarm.startalarm")) {

            Log.i("com.example.wifisaver", "TimerEnable Started");

            //Enable WiFi

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // Acts only when WiFi is off; if it is already on, nothing changes.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

        }
    }

}
