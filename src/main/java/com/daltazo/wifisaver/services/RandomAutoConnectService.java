/*
 * Periodically turns WiFi on and connects to a network configured under a fixed SSID, gated by the
 * "AutoConnectIgnore" switch, screen state, the shared "Lock" preference and the airplane option.
 * onStartCommand either waits for an airplane mode change and stops, or calls startTimer, which
 * converts the delay, replaces the static Timer and starts RandomScheduleThread. runCheck leads
 * into checkSaverState. With the screen on it calls connectToAnyNetwork and posts connectCheckTask
 * 10000 ms later. With the screen off it broadcasts randomstartalarm when Lock is on, or registers
 * the static receiver for the unlock and stops when Lock is off. lockEnabled, delayPreference,
 * screenOn and timer are static; the other flags belong to each instance.
 */
package com.daltazo.wifisaver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.receivers.RandomAutoConnectReceiver;
import com.daltazo.wifisaver.tasks.WifiHelper;

import java.util.List;
import java.util.Timer;

/**
 * Random AutoConnect Service
 */
public class RandomAutoConnectService extends Service {

    private static boolean screenOn = false;
    private static String logTag = "RandomAutoConnectService: ";
    // Static, so the wait for the unlock or the airplane mode change outlives the service that
    // stopped itself.
    private static RandomAutoConnectReceiver randomConnectReceiver = new RandomAutoConnectReceiver();

    /**
     * Instance field, refreshed by updatePreferences before each use in checkSaverState.
     */
    boolean randomAutoConnectEnabled;

    private static boolean lockEnabled;

    /**
     * Delay in minutes as stored; the default is "30".
     */
    private static String delayPreference;

    int delayMillis;

    public static Timer timer;

    /**
     * Read from "AirplaneKey"; only onStartCommand consults it.
     */
    boolean airplaneOption;

    /**
     * Package-private and built per instance with this service; this class does not post it.
     */
    Runnable wifiOffTask = new RandomConnectRunnable(this);
    private Runnable connectCheckTask = new RandomWifiDisableRunnable(this);

    /**
     * Before the first startTimer timer is null; the exception is caught and printed, so callers
     * need no null check.
     */
    public static void cancelTimer() {
        try {
            timer.cancel();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the wait for the unlock or the airplane mode change. A receiver that is not registered
     * is only logged.
     */
    public static void stopWaiting(Context context) {
        try {
            context.getApplicationContext().unregisterReceiver(randomConnectReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void startTimer() {
        // Default "30" gives 30 * 60 * 1000 = 1800000 ms. parseInt throws on a string that is not
        // an integer.
        delayMillis = (Integer.parseInt(delayPreference) * 60 * 1000);

        Log.i("com.daltazo.wifisaver", "Delay Value Is: "
                + delayMillis);

        // The static field holds only the newest Timer, so the one before it is cancelled first.
        cancelTimer();
        timer = new Timer();
        new RandomScheduleThread(this).start();
    }


    @Override
    public void onDestroy() {

        Log.i("com.daltazo.wifisaver", "Service Destroyed!");
        // The wait for the unlock or the airplane mode change goes on after the service is gone:
        // RandomAutoConnectReceiver ends it. The timer ends with the service.
        cancelTimer();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        updatePreferences();

        // The airplane mode test runs only at start; with the option off the timer always starts.
        if (airplaneOption) {

            if (WifiHelper.isAirplaneModeOn(this)) {

                // While airplane mode is on, the service registers for the mode change on the
                // application context and stops, instead of starting a timer.
                getApplicationContext().registerReceiver(randomConnectReceiver,
                        new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

                cancelTimer();
                stopSelf();

            } else {

                startTimer();
            }

        } else if (!airplaneOption) {
            startTimer();
        }

        return START_NOT_STICKY;

    }

    private void checkSaverState() {

        updatePreferences();
        checkScreenStatus();

        // Preferences are reread just above, so turning the switch off in the settings ends the
        // service at the next check.
        if (randomAutoConnectEnabled) {
            if (screenOn && !lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                connectToAnyNetwork(this);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The handler runs the check on the main looper 10000 ms after the connect attempt.
                mainHandler.postDelayed(connectCheckTask, 10000);

            } else if (!screenOn && lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                // Explicit intent, so only RandomAutoConnectReceiver gets the randomstartalarm action.
                Intent startAlarm = new Intent(
                        RandomAutoConnectService.this, RandomAutoConnectReceiver.class);

                startAlarm
                        .setAction("com.daltazo.wifisaver.android.action.randomstartalarm");

                RandomAutoConnectService.this.sendBroadcast(startAlarm);

            } else if (screenOn && lockEnabled) {
                // Screen on gives the same connect-and-check sequence whether Lock is on or off.
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                connectToAnyNetwork(this);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(connectCheckTask, 10000);
            } else if (!screenOn && !lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);
                // Application context keeps this registration apart from the stopping service;
                // cancelTimer runs here and again in onDestroy.
                getApplicationContext().registerReceiver(randomConnectReceiver,
                        new IntentFilter(Intent.ACTION_USER_PRESENT));

                cancelTimer();
                stopSelf();

            }

        } else if (!randomAutoConnectEnabled) {
            // If option is disabled stop service
            cancelTimer();
            stopSelf();
        }
    }

    private void updatePreferences() {
        Log.i("com.daltazo.wifisaver", (logTag + "Updating Preferences"));

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // "Lock" and "AirplaneKey" are the same keys the specific auto-connect service reads.
        lockEnabled = (preferences.getBoolean("Lock", false));

        delayPreference = preferences.getString("RandomAutoConnectDelay", "30");

        randomAutoConnectEnabled = (preferences.getBoolean("AutoConnectIgnore",
                false));

        airplaneOption = (preferences.getBoolean("AirplaneKey", false));
    }

    private void checkScreenStatus() {
        Log.i("com.daltazo.wifisaver", (logTag + "Checking Screen Status"));

        PowerManager powerManager = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);

        // isInteractive from API 20 (KITKAT_WATCH), isScreenOn below it; the pair covers every SDK
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isInteractive();

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isScreenOn();
        }

    }

    final void runCheck() {
        checkSaverState();
    }

    /**
     * Package-private and final; this class does not call it. Short-circuit: hasInternet is read
     * only when WiFi is connected, and WiFi is only ever turned off here.
     */
    final void turnOffWifiIfIdle(final Context context) {

        if (!WifiHelper.isWifiConnected(context) || !WifiHelper.hasInternet) {
            WifiManager wm = (WifiManager) context
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
            if (wm.isWifiEnabled())
                wm.setWifiEnabled(false);
        }
    }

    /**
     * WiFi is switched on before the scan and before the configured list is read.
     */
    public void connectToAnyNetwork(Context context) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"\"";

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        wifiManager.startScan();
        wifiManager.getScanResults();

        // Added once: a network that is already configured under this name is not added again.
        if (!WifiHelper.isConfigured(wifiManager, wifiConfig.SSID)) {
            wifiManager.addNetwork(wifiConfig);
        }

        // Read after addNetwork, so a network added just above is in the list.
        List<WifiConfiguration> networkList = wifiManager
                .getConfiguredNetworks();

        if (networkList != null) {
            for (WifiConfiguration network : networkList) {
                // SSID comparison ignores case and checks null first, since a configured entry may
                // carry a null SSID.
                if ((network.SSID != null)
                        && network.SSID.equalsIgnoreCase("\"\"")) {
                    Log.d("In", "In!");
                    wifiManager.disconnect();
                    // With attemptConnect true, enableNetwork disables the other configured
                    // networks before reconnect; the loop stops at the first match.
                    wifiManager.enableNetwork(network.networkId, true);
                    wifiManager.reconnect();
                    break;
                }
            }
        }
    }
}
