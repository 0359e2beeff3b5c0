/*
 * Repeating alarm receiver that, while the screen is off or the keyguard is up, turns Wi-Fi on,
 * makes sure a network with a fixed SSID literal is configured, and asks to connect to it. After
 * that attempt onReceive posts a RandomAutoConnectScanRunnable on the main looper; a
 * RandomAutoConnectRunnable is also held in wifiOffTask. disableWifi keeps Wi-Fi only when
 * WifiHelper reports a connection and hasInternet is set. Interval, lock and switch are reread on
 * every schedule and broadcast, and a failed condition cancels the alarm.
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

public class RandomAutoConnectAlarm extends BroadcastReceiver {
	
	private static AlarmManager alarmManager;
	private static PendingIntent alarmIntent;
	/**
	 * Defaults to 30 from "AutoConnectEnteredServiceDelayValueKey", a different key from the saver
	 * alarms; passed unchanged to setRepeating.
	 */
	private static int alarmDelay;
	private static boolean lockEnabled;
	private static boolean randomAutoConnectEnabled;
	private static boolean screenOn = false;
	private static String logPrefix = "RandomAutoConnectAlarm: ";
	/**
	 * Set at the start of every onReceive; checkScreenStatus depends on it and cancelAlarm falls
	 * back to it.
	 */
	static Context context;
	/**
	 * Package-visible, unlike connectCheckTask; both runnables are built with this receiver
	 * instance.
	 */
	Runnable wifiOffTask = new RandomAutoConnectRunnable(this);
	private Runnable connectCheckTask = new RandomAutoConnectScanRunnable(this);

	/**
	 * In a process where scheduleAlarm has not run, the alarm is found again through the context
	 * that onReceive stored; before that, nothing is cancelled.
	 */
	public static void cancelAlarm() {
		if (alarmManager == null && context != null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, RandomAutoConnectAlarm.class), 0);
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
				RandomAutoConnectAlarm.class), 0);
		if (lockEnabled) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), alarmDelay, RandomAutoConnectAlarm.alarmIntent);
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
	 * Keeps Wi-Fi only when connected and WifiHelper.hasInternet is set; connected without
	 * internet, or not connected, turns an enabled radio off.
	 */
	final void disableWifi(Context context) {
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
	 * The enable switch is "AutoConnectIgnore", default off, and "Lock" is shared with the other
	 * receivers.
	 */
	private static void updatePreferences(Context context) {
		Log.i("com.example.wifisaver", logPrefix + "Updating Preferences");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		lockEnabled = prefs.getBoolean("Lock", false);
		alarmDelay = prefs.getInt(
				"AutoConnectEnteredServiceDelayValueKey", 30);
		randomAutoConnectEnabled = prefs.getBoolean(
				"AutoConnectIgnore", false);
	}
	
	/**
	 * Runs synchronously inside onReceive; it requests a connection but does not wait for it to
	 * complete.
	 */
	public void connectToAnyNetwork(Context context) {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		// The same literal is passed to isConfigured and matched in the loop below, so all three
		// must stay equal.
		wifiConfig.SSID = "\"\"";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Enabling the radio is asynchronous, so the scan and configuration calls below may run
		// while it is still turning on.
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
		// startScan only requests a scan; its results arrive later.
		wifiManager.startScan();
		wifiManager.getScanResults();
		// Added once: a network that is already configured under this name is not added again.
		if (!WifiHelper.isConfigured(wifiManager, wifiConfig.SSID))
			wifiManager.addNetwork(wifiConfig);
		// The list may be null, in which case no connection is attempted.
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list != null) {
			for (WifiConfiguration network : list) {
				// Case-insensitive match on the quoted SSID; the break means only the first
				// matching configured network is used.
				if (network.SSID != null && network.SSID.equalsIgnoreCase("\"\"")) {
					Log.d("In", "In!");
					wifiManager.disconnect();
					// enableNetwork with true also disables the other configured networks, so the
					// reconnect that follows associates with this one.
					wifiManager.enableNetwork(network.networkId, true);
					wifiManager.reconnect();
					break;
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		RandomAutoConnectAlarm.context = context;
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		Log.i("com.example.wifisaver", logPrefix + "Alarm Is Launched!");
		updatePreferences(context);
		checkScreenStatus();
		// Both switches must be on, plus either screen off or keyguard blocking input; anything
		// else, including a switch turned off, cancels.
		if ((!screenOn && lockEnabled && randomAutoConnectEnabled) ||
				(lockEnabled && km.inKeyguardRestrictedInputMode() && randomAutoConnectEnabled)) {
			Log.i("com.example.wifisaver", logPrefix + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled + " - Keyguard Status: " + km.inKeyguardRestrictedInputMode());
			connectToAnyNetwork(context);
			// connectCheckTask runs on the main looper 10000 ms after connectToAnyNetwork.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(connectCheckTask, 10000);
		} else {
			Log.i("com.example.wifisaver", logPrefix + "Screen Is On, Cancelling Alarm");
			// Only this class's alarm is cancelled, since the intent names RandomAutoConnectAlarm.
			cancelAlarm();
		}
	}
}
