/*
 * Repeating alarm receiver that, while the screen is off or the keyguard is up, tries to join one
 * of up to three saved network names from preferences and checks the result later. onReceive
 * stores the context and reads preferences; if the airplane option is on and airplane mode is
 * active it cancels the alarm, otherwise handleAlarm applies the screen and lock test. On success
 * connectToSavedNetwork turns Wi-Fi on, makes sure ssid1 is configured, and connects to the first
 * matching configured network or switches Wi-Fi off. A SpecificAutoConnectScanRunnable is then
 * posted for 10 s later, and a SpecificAutoConnectRunnable is held in wifiOffTask.
 */
package com.daltazo.wifisaver.alarms;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.tasks.WifiHelper;

import java.util.List;

public class SpecificAutoConnectAlarm extends BroadcastReceiver {
	
	private static AlarmManager alarmManager;
	private static PendingIntent alarmIntent;
	private static int alarmDelay;
	private static boolean lockEnabled;
	private static boolean autoConnectEnabled;
	/**
	 * Saved network names from "EnteredNetworkSSIDKey1" to "EnteredNetworkSSIDKey3", reread on
	 * every preference update.
	 */
	private static String ssid1;
	private static String ssid2;
	private static String ssid3;
	private static boolean screenOn = false;
	private static String logPrefix = "SpecificAutoConnectAlarm: ";
	/**
	 * Set at the start of every onReceive; checkScreenStatus depends on it and cancelAlarm falls
	 * back to it.
	 */
	static Context context;
	/**
	 * Mirrors "AirplaneKey", default off; when set, airplane mode is checked before any alarm
	 * work.
	 */
	static boolean airplaneOption;
	Runnable wifiOffTask = new SpecificAutoConnectRunnable(this);
	private Runnable connectCheckTask = new SpecificAutoConnectScanRunnable(this);

	/**
	 * In a process where scheduleAlarm has not run, the alarm is found again through the context
	 * that onReceive stored; before that, nothing is cancelled.
	 */
	public static void cancelAlarm() {
		if (alarmManager == null && context != null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, SpecificAutoConnectAlarm.class), 0);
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
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context,
				SpecificAutoConnectAlarm.class), 0);
		if (lockEnabled) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), alarmDelay, SpecificAutoConnectAlarm.alarmIntent);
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

	/**
	 * Kept apart from onReceive so the airplane check can choose between this and cancelAlarm.
	 */
	private void handleAlarm(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		Log.i("com.example.wifisaver", logPrefix + "Alarm Is Launched!");
		updatePreferences(context);
		checkScreenStatus();
		// Both switches must be on, plus either screen off or keyguard blocking input; anything
		// else, including a switch turned off, cancels.
		if ((!screenOn && lockEnabled && autoConnectEnabled) ||
				(lockEnabled && km.inKeyguardRestrictedInputMode() && autoConnectEnabled)) {
			Log.i("com.example.wifisaver", logPrefix + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled + " - Keyguard Status: " + km.inKeyguardRestrictedInputMode());
			connectToSavedNetwork(context);
			Handler handler = new Handler(Looper.getMainLooper());
			// Posted on the main looper and run 10000 ms after the connect attempt.
			handler.postDelayed(connectCheckTask, 10000);
		} else {
			Log.i("com.example.wifisaver", logPrefix + "Screen Is On, Cancelling Alarm");
			cancelAlarm();
		}
	}
	
	/**
	 * Keeps Wi-Fi only when connected and WifiHelper.hasInternet is set; connected without
	 * internet, or not connected, turns an enabled radio off.
	 */
	final void disableWifi(Context context) {
		boolean isConnected = WifiHelper.isWifiConnected(context);
		if (isConnected) {
			if (WifiHelper.hasInternet) {
				return;
			} else {
				Log.i("com.example.wifisaver", logPrefix + "Disabling WiFI");
				WifiManager wifiManager = (WifiManager) context
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
				}
			}
		} else {
			Log.i("com.example.wifisaver", logPrefix + "Disabling WiFI");
			WifiManager wifiManager = (WifiManager) context
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
		}
	}
	
	/**
	 * Missing keys give lock off, delay 30, switch off, empty names and airplane option off.
	 */
	private static void updatePreferences(Context context) {
		Log.i("com.example.wifisaver", logPrefix + "Updating Preferences");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		lockEnabled = prefs.getBoolean("Lock", false);
		alarmDelay = prefs.getInt(
				"AutoConnectEnteredServiceDelayValueKey", 30);
		autoConnectEnabled = prefs.getBoolean(
				"AutoConnect", false);
		ssid1 = prefs.getString("EnteredNetworkSSIDKey1", "");
		ssid2 = prefs.getString("EnteredNetworkSSIDKey2", "");
		ssid3 = prefs.getString("EnteredNetworkSSIDKey3", "");
		airplaneOption = prefs.getBoolean("AirplaneKey", false);
	}
	
	public void connectToSavedNetwork(Context context) {
        // The method is public, so it rereads the names itself instead of relying on handleAlarm's
        // earlier read.
        updatePreferences(context);
		WifiConfiguration wifiConfig = new WifiConfiguration();
		// Only ssid1 is added to the configured networks when missing; ssid2 and ssid3 can match
		// only if they are already configured.
		wifiConfig.SSID = '\"' + ssid1 + '\"';
		Log.d("com.example.wifisaver", "Saved Networks: " + ssid1 + ' ' + ssid2 + ' ' + ssid3);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
		wifiManager.startScan();
		wifiManager.getScanResults();
		// Added once: a network that is already configured under this name is not added again.
		if (!WifiHelper.isConfigured(wifiManager, wifiConfig.SSID))
			wifiManager.addNetwork(wifiConfig);
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list != null) {
			for (WifiConfiguration network : list) {
				// Each configured network is tested against ssid1, then ssid2, then ssid3, and the
				// first network in list order that matches any name wins: with ssid1 "A", ssid2
				// "B" and a list ordered B then A, B is joined. Each branch returns, so no further
				// match is tried.
				if (network.SSID != null && network.SSID.equalsIgnoreCase('\"' + ssid1 + '\"')) {

					wifiManager.disconnect();
					wifiManager.enableNetwork(network.networkId, true);
					wifiManager.reconnect();
					return;

				} else if (network.SSID != null && network.SSID.equalsIgnoreCase('\"' + ssid2 + '\"')) {

					wifiManager.disconnect();
					wifiManager.enableNetwork(network.networkId, true);
					wifiManager.reconnect();
					return;

				} else if (network.SSID != null && network.SSID.equalsIgnoreCase('\"' + ssid3 + '\"')) {

					wifiManager.disconnect();
					wifiManager.enableNetwork(network.networkId, true);
					wifiManager.reconnect();
					return;

				}
			}
		}
		// Reached only when no match returned early or the list was null. With no match Wi-Fi is
		// switched off, even if it was turned on above; a null list, as while the radio is still
		// turning on, leaves it to the idle check that follows.
		if (list != null) {
			wifiManager.setWifiEnabled(false);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SpecificAutoConnectAlarm.context = context;
		// The preferences are read first, so airplaneOption holds the current "AirplaneKey", also
		// in a new process.
		updatePreferences(context);
		if (airplaneOption) {
			boolean isAirplaneOn = WifiHelper.isAirplaneModeOn(context);
			// Airplane mode on cancels the repeating alarm, so no broadcasts arrive until
			// scheduleAlarm runs again.
			if (isAirplaneOn) {
				Log.i("com.example.wifisaver", logPrefix + "Airplane: " + airplaneOption + " It's Enabled");
				cancelAlarm();
			} else if (!isAirplaneOn) {
				Log.i("com.example.wifisaver", logPrefix + "Airplane: " + airplaneOption + "It's Not Enabled");
				handleAlarm(context);
			}
		} else if (!airplaneOption) {
			Log.i("com.example.wifisaver", logPrefix + "Airplane: " + airplaneOption);
			handleAlarm(context);
		}
	}

}
