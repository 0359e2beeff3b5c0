/*
 * Keeps the static LockedDisable receiver registered while the "LockedDisabled" preference is on.
 * onStartCommand registers it for ACTION_SCREEN_OFF, or stops the service when the option is off.
 * onDestroy rereads the preference: if the option is still on, it registers the receiver for the
 * "android.startlockeddisable" action; otherwise it unregisters the receiver.
 */
package com.daltazo.wifisaver.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.receivers.LockedDisable;

/**
 * Locked Disable Service
 */
public class LockedDisableService extends Service {

    // Static, so every instance registers and unregisters the same receiver.
    private static LockedDisable lockedDisableReceiver = new LockedDisable();

    private static String logTag = "LockedDisableService: ";
    /**
     * Static, so the value read in onStartCommand or onDestroy is shared by every instance.
     */
    private static boolean lockedDisabled;

    private void updatePreferences() {
        Log.i("com.daltazo.wifisaver", (logTag + "Updating Preferences"));

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        lockedDisabled = (preferences.getBoolean("LockedDisabled", false));

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy(){
        Log.i("com.daltazo.wifisaver", "Service Destroyed!");

        // Reread at destruction time, so a switch changed after the start command decides whether
        // the receiver stays.
        updatePreferences();

        if (lockedDisabled) {
            Log.i("com.daltazo.wifisaver", "Option Is Still Checked!, Restarting service.");

            // Registered on the application context, so the receiver is still registered after
            // this service is destroyed.
            getApplicationContext().registerReceiver(lockedDisableReceiver,
                    new IntentFilter("android.startlockeddisable"));

        } else if (!lockedDisabled) {

            try {
                // An unregistered receiver makes unregisterReceiver throw
                // IllegalArgumentException, which is only printed.
                getApplicationContext().unregisterReceiver(lockedDisableReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        updatePreferences();

        if (lockedDisabled) {
            Log.i("com.daltazo.wifisaver", (logTag + "Sending Broadcast"));

            getApplicationContext().registerReceiver(lockedDisableReceiver,
                    new IntentFilter(Intent.ACTION_SCREEN_OFF));

        } else if (!lockedDisabled) {
            // With the option off the service stops at once and onDestroy then unregisters the
            // receiver.
            stopSelf();
        }


        return START_NOT_STICKY;
    }
}
