/*
 * Periodically turns WiFi on and connects to one of three user-entered networks, gated by the
 * "AutoConnect" switch, screen state, the shared "Lock" preference and the airplane option.
 * onStartCommand either waits for an airplane mode change and stops, or calls startTimer, which
 * converts the delay, replaces the static Timer and starts SpecificScheduleThread. runCheck leads
 * into checkSaverState. With the screen on it calls connectToSavedNetwork and posts
 * connectCheckTask 10000 ms later. With the screen off it broadcasts specificstartalarm when Lock
 * is on, or registers the static receiver for the unlock and stops when Lock is off.
 * connectToSavedNetwork switches WiFi back off when the configured list has none of the three
 * names.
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

import com.daltazo.wifisaver.receivers.SpecificAutoConnectReceiver;
import com.daltazo.wifisaver.tasks.WifiHelper;

import java.util.List;
import java.util.Timer;

/**
 * Specific AutoConnect Service
 */
public class SpecificAutoConnectService extends Service {
    private static boolean screenOn = false;
    private static String logTag = "SpecificAutoConnectService: ";
    // Static, so the wait for the unlock or the airplane mode change outlives the service that
    // stopped itself.
    private static SpecificAutoConnectReceiver specificConnectReceiver = new SpecificAutoConnectReceiver();

    /**
     * Instance field, refreshed by updatePreferences before each use in checkSaverState.
     */
    boolean autoConnectEnabled;

    private static boolean lockEnabled;

    /**
     * Delay in minutes as stored; the default is "30".
     */
    private static String delayPreference;

    /**
     * Static here, so every instance shares the last computed value.
     */
    static int delayMillis;

    public static Timer timer;

    /**
     * Raw names without quotes; connectToSavedNetwork wraps each one in double quotes before
     * comparing.
     */
    String savedSsid1, savedSsid2, savedSsid3;

    boolean airplaneOption;

    /**
     * Package-private and built per instance with this service; this class does not post it.
     */
    Runnable wifiOffTask = new SpecificConnectRunnable(this);
    private Runnable connectCheckTask = new SpecificWifiDisableRunnable(this);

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
            context.getApplicationContext().unregisterReceiver(specificConnectReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private and final; this class does not call it. hasInternet is read only when WiFi
     * is connected, and WiFi is only ever turned off here.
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
        new SpecificScheduleThread(this).start();
    }

    @Override
    public void onDestroy() {

        Log.i("com.daltazo.wifisaver", "Service Destroyed!");
        // The wait for the unlock or the airplane mode change goes on after the service is gone:
        // SpecificAutoConnectReceiver ends it. The timer ends with the service.
        cancelTimer();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        updatePreferences();

            // The airplane test runs only at start; with the option off the timer always starts.
            if (airplaneOption) {

                if (WifiHelper.isAirplaneModeOn(this)) {

                    // While airplane mode is on, the service registers for the mode change on the
                    // application context and stops without a timer.
                    getApplicationContext().registerReceiver(specificConnectReceiver,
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

    final void runCheck() {
        checkSaverState();
    }

    private void checkSaverState() {

        // Preferences are reread first, so a switch turned off in the settings ends the service at
        // the next check.
        updatePreferences();
        checkScreenStatus();

        if (autoConnectEnabled) {
            if (screenOn && !lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                connectToSavedNetwork(this);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The handler runs the check on the main looper 10000 ms after the connect attempt.
                mainHandler.postDelayed(connectCheckTask, 10000);

            } else if (!screenOn && lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                // Explicit intent, so only SpecificAutoConnectReceiver gets the specificstartalarm action.
                Intent startAlarm = new Intent(
                        SpecificAutoConnectService.this, SpecificAutoConnectReceiver.class);

                startAlarm
                        .setAction("com.daltazo.wifisaver.android.action.specificstartalarm");

                SpecificAutoConnectService.this.sendBroadcast(startAlarm);

            } else if (screenOn && lockEnabled) {
                // Screen on gives the same connect-and-check sequence whether Lock is on or off.
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                connectToSavedNetwork(this);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(connectCheckTask, 10000);
            } else if (!screenOn && !lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);
                // Application context keeps this registration apart from the stopping service;
                // cancelTimer runs here and again in onDestroy.
                getApplicationContext().registerReceiver(specificConnectReceiver,
                        new IntentFilter(Intent.ACTION_USER_PRESENT));

                cancelTimer();
                stopSelf();

            }

        } else if (!autoConnectEnabled) {
            // If option is disabled stop service
            cancelTimer();
            stopSelf();
        }
    }

    private void updatePreferences() {
        Log.i("com.daltazo.wifisaver", (logTag + "Updating Preferences"));

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        lockEnabled = (preferences.getBoolean("Lock", false));

        delayPreference = preferences.getString("SpecificAutoConnectDelay", "30");

        autoConnectEnabled = (preferences.getBoolean("AutoConnect",
                false));

        // Each of the three names is read separately; they are compared in connectToSavedNetwork.
        savedSsid1 = (preferences.getString("EnteredNetworkSSIDKey1",
                ""));
        savedSsid2 = (preferences.getString("EnteredNetworkSSIDKey2",
                ""));
        savedSsid3 = (preferences.getString("EnteredNetworkSSIDKey3",
                ""));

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

    public void connectToSavedNetwork(final Context context) {
        // Rereads preferences so names edited since the last check are used, even when called from
        // outside checkSaverState.
        updatePreferences();
        boolean connected = false;

        WifiConfiguration wifiConfigFirst = new WifiConfiguration();

        // Configured SSIDs are stored in double quotes, so an entered name like Home becomes
        // "Home" with the quotes.
        wifiConfigFirst.SSID = "\"" + savedSsid1 + "\"";

        Log.d("com.daltazo.wifisaver", "Saved Networks: "
                + savedSsid1 + " " + savedSsid2 + " " + savedSsid3);

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        // WiFi is switched on before the scan and before the configured list is read.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        wifiManager.startScan();
        wifiManager.getScanResults();

        // Only the first saved SSID is added to the configured list, and only while no configured
        // network has that name, so no duplicate is added on each check.
        if (!WifiHelper.isConfigured(wifiManager, wifiConfigFirst.SSID)) {
            wifiManager.addNetwork(wifiConfigFirst);
        }

        // Read after addNetwork, so the first saved network, if just added, is in the list.
        List<WifiConfiguration> networkList = wifiManager
                .getConfiguredNetworks();

        // getConfiguredNetworks may return null, as while WiFi is still turning on. Then WiFi is
        // left to the idle check that follows.
        if (networkList != null) {
            // The list order decides the match, not the order of the saved names: with configured
            // networks [name2, name1], name2 is matched first. Each comparison ignores case.
            for (WifiConfiguration network : networkList) {
                if ((network.SSID != null)
                        && network.SSID.equalsIgnoreCase("\"" + savedSsid1 + "\"")) {
                    wifiManager.disconnect();
                    // attemptConnect true disables the other configured networks; connected is set
                    // and the loop ends at the first match.
                    wifiManager.enableNetwork(network.networkId, true);
                    wifiManager.reconnect();
                    connected = true;
                    break;
                } else if ((network.SSID != null)
                        && network.SSID.equalsIgnoreCase("\"" + savedSsid2 + "\"")) {
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(network.networkId, true);
                    wifiManager.reconnect();
                    connected = true;
                    break;
                } else if ((network.SSID != null)
                        && network.SSID.equalsIgnoreCase("\"" + savedSsid3 + "\"")) {
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(network.networkId, true);
                    wifiManager.reconnect();
                    connected = true;
                    break;
                }
            }
        }

        // None of the saved networks is configured: switch WiFi off again
        if (!connected && networkList != null) {
            // Runs only when the list was read and nothing matched, undoing the WiFi switch-on
            // made above.
            wifiManager.setWifiEnabled(false);
        }
    }
}
