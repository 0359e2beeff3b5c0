/*
 * Repeating alarm receiver that, while the screen is off or the keyguard is up, switches Wi-Fi off
 * when WifiInfoHelper reports a signal strength below 30. scheduleAlarm registers a repeating
 * RTC_WAKEUP broadcast to this class when "Lock" is set. Each onReceive stores its context,
 * rereads preferences and samples the screen before deciding, and a failed condition cancels the
 * alarm. The check runs inline in onReceive, with no background task or delayed runnable.
 */
package com.daltazo.wifisaver.alarms;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.tasks.WifiInfoHelper;

public class LowStrengthAlarm extends BroadcastReceiver {
	
	private static AlarmManager alarmManager;
	private static PendingIntent alarmIntent;
	private static int alarmDelay;
	private static boolean lockEnabled;
	private static boolean lowStrengthEnabled;
	private static boolean screenOn = false;
	/**
	 * Set at the start of every onReceive; checkScreenStatus depends on it and cancelAlarm falls
	 * back to it.
	 */
	private static Context context;
	private static String logPrefix = "LowStrengthAlarm: ";
	
	/**
	 * In a process where scheduleAlarm has not run, the alarm is found again through the context
	 * that onReceive stored; before that, nothing is cancelled.
	 */
	public static void cancelAlarm() {
		if (alarmManager == null && context != null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LowStrengthAlarm.class), 0);
		}
		if (alarmManager != null)
			alarmManager.cancel(alarmIntent);
	}
	
	/**
	 * Request code 0 and the same explicit intent make this PendingIntent match cancelAlarm's, so
	 * rescheduling replaces any earlier alarm.
	 */
	public static void scheduleAlarm(Context context) {
		updatePreferences(context);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(
						context, LowStrengthAlarm.class), 0);
		// With "Lock" off nothing is scheduled, though the manager and intent are still stored for
		// cancelAlarm.
		if (lockEnabled) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), alarmDelay, LowStrengthAlarm.alarmIntent);
		}
		Log.i("com.example.wifisaver", logPrefix + "Lock Status: " + lockEnabled + " - Setting Alarm Delay To: " + alarmDelay);
	}
	
	private static void checkScreenStatus() {
		Log.i("com.example.wifisaver", logPrefix + "Checking Screen Status");
		PowerManager powerManager = (PowerManager)
				context.getSystemService(Context.POWER_SERVICE);
		
		// isInteractive exists from KITKAT_WATCH on; older releases use isScreenOn, and every SDK
		// value lands in one branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			screenOn = powerManager.isInteractive();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			screenOn = powerManager.isScreenOn();
		}
	}
	
	private void disableWifiIfWeak(Context context) {
		Log.i("com.example.wifisaver", logPrefix + "Inside Checking For WiFi Status Method");
		int signalStrength = WifiInfoHelper.getSignalStrength(context);
		// Strict threshold: a reading of 29 turns an enabled radio off, while 30 or more leaves
		// it; the scale of the value comes from WifiInfoHelper.
		if (signalStrength < 30) {
			WifiManager wifiManager = (WifiManager) context
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
		}
	}
	
	/**
	 * Shares "Lock" and "EnteredServiceDelayValueKey" with BasicSaverAlarm; only the enable
	 * switch, default off, differs.
	 */
	private static void updatePreferences(Context context) {
		Log.i("com.example.wifisaver", logPrefix + "Updating Preferences");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		lockEnabled = prefs.getBoolean("Lock", false);
		alarmDelay = prefs.getInt(
				"EnteredServiceDelayValueKey", 5);
		lowStrengthEnabled = prefs.getBoolean(
				"LowStrength_Saver_Switch", false);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LowStrengthAlarm.context = context;
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		Log.i("com.example.wifisaver", logPrefix + "Alarm Is Launched!");
		updatePreferences(context);
		checkScreenStatus();
		// Both switches must be on, plus either screen off or keyguard blocking input; anything
		// else, including a switch turned off, cancels.
		if ((!screenOn && lockEnabled && lowStrengthEnabled) ||
				(lockEnabled && km.inKeyguardRestrictedInputMode() && lowStrengthEnabled)) {
			Log.i("com.example.wifisaver", logPrefix + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled + " - Keyguard Status: " + km.inKeyguardRestrictedInputMode());
			disableWifiIfWeak(context);
		} else {
			Log.i("com.example.wifisaver", logPrefix + "Screen Is On, Cancelling Alarm");
			// Only this class's alarm is cancelled, since the intent names LowStrengthAlarm.
			cancelAlarm();
		}
	}
}
