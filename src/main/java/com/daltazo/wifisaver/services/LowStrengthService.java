/*
 * Runs a periodic check that switches WiFi off when WifiInfoHelper reports a signal level below
 * 30, gated by screen state and the shared "Lock" preference. onStartCommand reads preferences,
 * converts the delay to milliseconds, replaces the static Timer and starts
 * LowStrengthScheduleThread. runCheck leads into checkSaverState, which rereads preferences and
 * screen state. With the screen on it tests the signal directly, with no delayed follow-up. With
 * the screen off it broadcasts lowstartalarm when Lock is on, or registers the static receiver for
 * the unlock and stops itself when Lock is off. The flags, screenOn and timer are static and
 * shared across instances.
 */
package com.daltazo.wifisaver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.receivers.LowStrengthReceiver;
import com.daltazo.wifisaver.tasks.WifiInfoHelper;

import java.util.Timer;

public class LowStrengthService extends Service {
    private static boolean screenOn = false;
    private static String logTag = "LowStrengthService: ";
    // Static, so the wait for the unlock outlives the service that stopped itself.
    private static LowStrengthReceiver lowStrengthReceiver = new LowStrengthReceiver();
    /**
     * Rewritten by updatePreferences at each start command and each check.
     */
    private static boolean lowStrengthEnabled, lockEnabled;
    /**
     * Delay in minutes as stored; the default is "5".
     */
    private static String delayPreference;

    int delayMillis;

    /**
     * One Timer for the class; a newer start command replaces it after cancelling the old one.
     */
    public static Timer timer;

    /**
     * Before the first start command timer is null; the exception is caught and printed, so
     * callers need no null check.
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
            context.getApplicationContext().unregisterReceiver(lowStrengthReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only turns WiFi off, never on. Example: level 29 disables WiFi, level 30 leaves it on;
     * setWifiEnabled is skipped when WiFi is already off.
     */
    private void turnOffWifiIfWeak(final Context context) {

        Log.i("com.daltazo.wifisaver", (logTag +
                "Inside Checking For WiFi Status Method"));

        int level = WifiInfoHelper.getSignalStrength(context);

        if (level < 30) {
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

        // Preferences come first, so a switch turned off in the settings ends the service at the
        // next check.
        updatePreferences();
        checkScreenStatus();

        if (lowStrengthEnabled) {
            // Screen on runs the same signal test whether Lock is on or off; Lock changes behavior
            // only while the screen is off.
            if (screenOn && !lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                turnOffWifiIfWeak(getBaseContext());

            } else if (!screenOn && lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                // Explicit intent, so only LowStrengthReceiver gets lowstartalarm; the Timer keeps
                // running in this branch.
                Intent startAlarm = new Intent(
                        LowStrengthService.this, LowStrengthReceiver.class);

                startAlarm
                        .setAction("com.daltazo.wifisaver.android.action.lowstartalarm");

                LowStrengthService.this.sendBroadcast(startAlarm);

            } else if (screenOn && lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                turnOffWifiIfWeak(getBaseContext());
            } else if (!screenOn && !lockEnabled) {
                Log.i("com.daltazo.wifisaver", logTag + "Screen Status: " + screenOn + " - Lock Status: " + lockEnabled);

                // Application context keeps the registration apart from this service; cancelTimer
                // runs here and again in onDestroy.
                getApplicationContext().registerReceiver(lowStrengthReceiver,
                        new IntentFilter(Intent.ACTION_USER_PRESENT));

                cancelTimer();
                stopSelf();

            }
        } else if (!lowStrengthEnabled) {
            cancelTimer();
            stopSelf();
        }
    }

    private void updatePreferences() {
        Log.i("com.daltazo.wifisaver", (logTag + "Updating Preferences"));

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        lockEnabled = (preferences.getBoolean("Lock", false));
        lowStrengthEnabled = (preferences.getBoolean("LowStrength_Saver_Switch", false));
        // Key differs from the basic saver's delay key; the default is also "5".
        delayPreference = preferences.getString("LowStrengthDelay", "5");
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

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.i("com.daltazo.wifisaver", "Service Destroyed!");
        // The wait for the unlock goes on after the service is gone: LowStrengthReceiver ends it.
        // The timer ends with the service.
        cancelTimer();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        updatePreferences();

        // Default "5" gives 5 * 60 * 1000 = 300000 ms. parseInt throws on a string that is not an
        // integer.
        delayMillis = (Integer.parseInt(delayPreference) * 60 * 1000);

        Log.i("com.daltazo.wifisaver", "Delay Value Is: "
                + delayMillis);

        // A Timer from an earlier start command is cancelled before it is replaced.
        cancelTimer();
        timer = new Timer();
        new LowStrengthScheduleThread(this).start();

        // START_NOT_STICKY: a killed service is not recreated without a new start command.
        return START_NOT_STICKY;

    }

}
