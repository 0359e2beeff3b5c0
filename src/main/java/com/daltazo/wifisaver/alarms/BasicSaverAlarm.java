/*
 * Repeating alarm receiver that, while the screen is off or the keyguard is up, starts a Wi-Fi
 * check and later switches Wi-Fi off unless a connection with internet was found. scheduleAlarm
 * reads preferences and, when "Lock" is set, registers a repeating RTC_WAKEUP broadcast to this
 * class starting now. Each onReceive stores its context, rereads preferences and samples the
 * screen, then either starts WifiCheckTask and posts a BasicSaverRunnable or cancels the alarm.
 * All state is static and shared by scheduleAlarm, onReceive and cancelAlarm; checkScreenStatus
 * needs the context that onReceive stores first.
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
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.tasks.WifiCheckTask;
import com.daltazo.wifisaver.tasks.WifiHelper;

public class BasicSaverAlarm extends BroadcastReceiver {
	
	private static AlarmManager alarmManager;
	private static PendingIntent alarmIntent;
	/**
	 * Passed unchanged as setRepeating's interval; read from "EnteredServiceDelayValueKey",
	 * default 5.
	 */
	private static int alarmDelay;
	private static boolean lockEnabled;
	private static boolean basicSaverEnabled;
	private static boolean screenOn = false;
	/**
	 * Set at the start of every onReceive; checkScreenStatus depends on it and cancelAlarm falls
	 * back to it.
	 */
	static Context context;
	static String logPrefix = "BasicSaverAlarm: ";
	/**
	 * Each receiver instance gets its own runnable, built with that instance.
	 */
	private Runnable wifiOffTask = new BasicSaverRunnable(this);
	
	/**
	 * In a process where scheduleAlarm has not run, the alarm is found again through the context
	 * that onReceive stored; before that, nothing is cancelled.
	 */
	public static void cancelAlarm() {
		if (alarmManager == null && context != null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, BasicSaverAlarm.class), 0);
		}
		if (alarmManager != null)
			alarmManager.cancel(alarmIntent);
	}
	
	/**
	 * Request code 0 and the same explicit intent make this PendingIntent match the one
	 * cancelAlarm builds, so a new setRepeating replaces any earlier alarm for it.
	 */
	public static void scheduleAlarm(Context context) {
		updatePreferences(context);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context,
				BasicSaverAlarm.class), 0);
		// With "Lock" off nothing is scheduled, but the manager and intent are still stored for
		// cancelAlarm.
		if (lockEnabled) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), alarmDelay, BasicSaverAlarm.alarmIntent);
		}
		Log.i("com.example.wifisaver", logPrefix + "Lock Status: " + lockEnabled + " - Setting Alarm Delay To: " + alarmDelay);
	}

	/**
	 * Wi-Fi is left on only when isWifiConnected and WifiHelper.hasInternet are both true. In
	 * every other case an enabled radio is switched off.
	 */
	final void disableWifiIfNeeded(Context context) {
		Log.i("com.example.wifisaver", logPrefix + "Inside Checking For WiFi Status Method");
		boolean isConnected = WifiHelper.isWifiConnected(context);
		if (isConnected) {
			if (WifiHelper.hasInternet) {
				return;
			} else {
				WifiManager wifiManager = (WifiManager) context
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
				}
			}
		} else {
			WifiManager wifiManager = (WifiManager) context
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
		}
	}
	
	/**
	 * Refreshes the static settings; missing keys give lock off, delay 5 and saver off.
	 */
	private static void updatePreferences(Context context) {
		Log.i("com.example.wifisaver", logPrefix + "Updating Preferences");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		lockEnabled = prefs.getBoolean("Lock", false);
		alarmDelay = prefs.getInt(
				"EnteredServiceDelayValueKey", 5);
		basicSaverEnabled = prefs.getBoolean(
				"Basic_Saver_Switch", false);
	}
	
	private static void checkScreenStatus() {
		Log.i("com.example.wifisaver", logPrefix + "Checking Screen Status");
		PowerManager powerManager = (PowerManager)
				context.getSystemService(Context.POWER_SERVICE);
		
		// isInteractive exists from KITKAT_WATCH on; older releases use isScreenOn. The two
		// branches cover every SDK value, so screenOn is always reassigned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			screenOn = powerManager.isInteractive();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			screenOn = powerManager.isScreenOn();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		BasicSaverAlarm.context = context;
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		Log.i("com.example.wifisaver", logPrefix + "Alarm Is Launched!");
		updatePreferences(context);
		checkScreenStatus();
		// Work goes on only when both switches are on and either the screen is off or the keyguard
		// blocks input; for example a locked device with its screen on still qualifies. Any other
		// case, including a switch turned off, cancels the repeating alarm.
		if ((!screenOn && lockEnabled && basicSaverEnabled) ||
				(lockEnabled && km.inKeyguardRestrictedInputMode() && basicSaverEnabled)) {
			Log.i("com.example.wifisaver", logPrefix + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled + " - Keyguard Status: " + km.inKeyguardRestrictedInputMode());
			// The task runs in the background; the delayed runnable below is not chained to its
			// completion.
			new WifiCheckTask().execute();
			// The Handler binds to the receiver's thread: postDelayed runs wifiOffTask on that
			// thread 7000 ms after WifiCheckTask starts.
			Handler handler = new Handler();
			handler.postDelayed(wifiOffTask, 7000);
		} else {
			Log.i("com.example.wifisaver", logPrefix + "Screen Is On, Cancelling Alarm");
			// Cancelling stops further broadcasts until scheduleAlarm runs again.
			cancelAlarm();
		}
	}
}
