/*
 * Runs a periodic check that switches WiFi off when it is not connected or WifiHelper.hasInternet
 * is false, with behavior chosen by screen state and the shared "Lock" preference. onStartCommand
 * reads preferences, converts the delay to milliseconds, replaces the static Timer and starts
 * BasicSaverScheduleThread. runCheck leads into checkSaverState, which rereads preferences and
 * screen state before picking a branch. The branch either runs WifiCheckTask with a runnable
 * posted 7 s later, broadcasts the basicstartalarm action, or registers the static receiver for
 * the unlock and stops the service. The flags, screenOn, timer and saverReceiver are static, so
 * every instance and the static helpers share them.
 */
package com.daltazo.wifisaver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.receivers.BasicSaverReceiver;
import com.daltazo.wifisaver.tasks.WifiCheckTask;
import com.daltazo.wifisaver.tasks.WifiHelper;

import java.util.Timer;

public class BasicSaverService extends Service {
	/**
	 * Static default false. checkScreenStatus overwrites it before every read in checkSaverState.
	 */
	private static boolean screenOn = false;
	static String logTag = "BasicSaverService: ";

	/**
	 * Built once per instance and holding this service; the handler posts it 7000 ms after
	 * WifiCheckTask is started.
	 */
	private Runnable wifiOffTask = new BasicWifiCheckRunnable(this);

	// Static, so the wait for the unlock outlives the service that stopped itself.
	private static BasicSaverReceiver saverReceiver = new BasicSaverReceiver();

	/**
	 * Rewritten from preferences at each start command and each check, so they always hold the
	 * latest read by any instance.
	 */
	private static boolean basicSaverEnabled, lockEnabled;

	/**
	 * Delay in minutes, kept as the string stored in preferences; the default is "5".
	 */
	private static String delayPreference;

	int delayMillis;
	/**
	 * Public and static, so cancelTimer and code outside this class reach the same Timer whichever
	 * instance created it.
	 */
	public static Timer timer;

	/**
	 * Before the first start command timer is null; the NullPointerException is caught and
	 * printed, so callers need no null check.
	 */
	public static void cancelTimer() {
		try {
			timer.cancel();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the wait for the unlock. A receiver that is not registered is only logged.
	 */
	public static void stopWaiting(Context context) {
		try {
			context.getApplicationContext().unregisterReceiver(saverReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Short-circuit order: when WiFi is not connected, hasInternet is not read. The method only
	 * turns WiFi off and never on, and skips setWifiEnabled when WiFi is already off.
	 */
	final void turnOffWifiIfIdle(Context context) {

		Log.i("com.daltazo.wifisaver", (logTag +
				"Inside Checking For WiFi Status Method"));

		if (!WifiHelper.isWifiConnected(context) || !WifiHelper.hasInternet) {
			WifiManager wm = (WifiManager) context
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			if (wm.isWifiEnabled())
				wm.setWifiEnabled(false);
		}
	}

	/**
	 * Package-private and final, so only classes in this package can start a check.
	 */
	final void runCheck() {
		checkSaverState();
	}

	private void checkSaverState() {

		// Preferences are read first, so a switch turned off in the settings stops the service at
		// the very next check.
		updatePreferences();
		checkScreenStatus();

		// The four branches cover every pair of screen state and "Lock" option.
		if (basicSaverEnabled) {
			// Screen on gives the same action whether Lock is on or off (see the branch below);
			// Lock changes behavior only while the screen is off.
			if (screenOn && !lockEnabled) {
				Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);
				new WifiCheckTask().execute();

				// Follow-up check after 7 seconds
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.postDelayed(wifiOffTask, 7000);

			} else if (!screenOn && lockEnabled) {
				Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);
				// Explicit intent, so only BasicSaverReceiver gets basicstartalarm; the Timer
				// keeps running in this branch.
				Intent startAlarm = new Intent(BasicSaverService.this,
						BasicSaverReceiver.class);
				startAlarm.setAction("com.daltazo.wifisaver.android.action."
						+ "basicstartalarm");
				BasicSaverService.this.sendBroadcast(startAlarm);

			} else if (screenOn && lockEnabled) {
				Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);
				new WifiCheckTask().execute();

				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.postDelayed(wifiOffTask, 7000);
			} else if (!screenOn && !lockEnabled) {
				Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

				// Registered on the application context so the registration is not tied to this
				// service; cancelTimer runs here and again in onDestroy.
				getApplicationContext().registerReceiver(saverReceiver,
						new IntentFilter(Intent.ACTION_USER_PRESENT));

				cancelTimer();
				stopSelf();

			}
		} else if (!basicSaverEnabled) {
			// If option is disabled stop service
			cancelTimer();
			stopSelf();
		}
	}

	private void updatePreferences() {

		Log.i("com.daltazo.wifisaver", (logTag + "Updating Preferences"));

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(BasicSaverService.this);

		// "Lock" is the same key the other saver services read.
		lockEnabled = (preferences.getBoolean("Lock", false));
		basicSaverEnabled = (preferences.getBoolean("Basic_Saver_Switch",
				false));
		delayPreference = preferences.getString("BasicSaverDelay", "5");

	}

	private void checkScreenStatus() {

		Log.i("com.daltazo.wifisaver", (logTag + "Checking Screen Status"));

		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);

		// isInteractive exists from API 20 (KITKAT_WATCH); older devices use isScreenOn. The two
		// conditions together cover every SDK level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			screenOn = powerManager.isInteractive();

		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			screenOn = powerManager.isScreenOn();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Throwing here means the service can only be started, never bound.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy() {
		Log.i("com.daltazo.wifisaver", "Service Destroyed!");
		// The wait for the unlock goes on after the service is gone: BasicSaverReceiver ends it.
		// The timer ends with the service.
		cancelTimer();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		updatePreferences();
		// Minutes to milliseconds: the default "5" gives 5 * 60 * 1000 = 300000. parseInt throws
		// on a string that is not an integer.
		delayMillis = (Integer.parseInt(delayPreference) * 60 * 1000);

		Log.i("com.daltazo.wifisaver", "Delay Value Is: "
				+ delayMillis);

		// A Timer from an earlier start command is cancelled before it is replaced.
		cancelTimer();
		// The new Timer is assigned before the schedule thread starts.
		timer = new Timer();
		new BasicSaverScheduleThread(this).start();

		// START_NOT_STICKY: once the system kills the service it is not recreated unless a new
		// start command arrives.
		return START_NOT_STICKY;
	}

}
