/*
 * Turns WiFi off a set number of minutes after a broadcast, but only if the feature is enabled in
 * preferences and the screen is still locked when the delay ends. Two actions instead start or
 * stop LockedDisableService and return at once. For any other action, onReceive stores the
 * context, reads the preferences and posts LockedDisableRunnable, which reads the context and flag
 * back from this receiver and calls disableWifi.
 */
package com.daltazo.wifisaver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.services.LockedDisableService;

public class LockedDisable extends BroadcastReceiver {
    String delay;
    private long delayMillis;
    String logPrefix = "LockedDisable: ";

    boolean disableEnabled;
    /**
     * Set only on the delayed path of onReceive. disableWifi, updatePreferences and the runnable
     * all read it, so onReceive must store it before any of them run.
     */
    Context context;
    private Runnable checkRunnable = new LockedDisableRunnable(this);
    public static Intent serviceIntent;

    // method to disable WiFi
    final void disableWifi() {

        WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // setWifiEnabled is called only when WiFi is on, so a repeated call does nothing.
        if (wifiManager.isWifiEnabled()) {

            Log.i("com.example.wifisaver", this.logPrefix + "Disabling WiFi");

            // disable wifi
            wifiManager.setWifiEnabled(false);
        }
    }

    private void updatePreferences() {
        Log.i("com.example.wifisaver", this.logPrefix + "Updating Preferences");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.disableEnabled = preferences.getBoolean("LockedDisabled", false); // disabled by default
        this.delay = preferences.getString("LockedDisableDelay", "2"); // default to 2 mins
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // build the intent that is needed for the service
        serviceIntent = new Intent (context, LockedDisableService. class );

        // check if its the broadcast is about starting or stopping the service
        if (intent.getAction().equals("android.startlockeddisable")){
            // start the service
            Log.i("com.example.wifisaver", this.logPrefix + "Starting Service, Device Is Unlocked");
            // The start and stop actions return before the context and preferences are set, so no
            // delayed check is posted for them.
            context.startService(serviceIntent);
            return;
        } else if (intent.getAction().equals("android.stoplockeddisable")) {
            // stop the service
            Log.i("com.example.wifisaver", this.logPrefix + "Stopping Service, Stop Action");
            context.stopService(serviceIntent);
            return;
        }

        // update references
        this.context = context;

        // update preferences
        updatePreferences();

        // Converts minutes to milliseconds: the default "2" gives 2 * 60 * 1000 = 120000 ms. A
        // string that is not a number throws NumberFormatException.
        delayMillis = Integer.parseInt(delay) * 60 * 1000;

        Log.i("com.example.wifisaver", "Delay Value Is: " + delayMillis);

        Handler handler = new Handler();

        // set a delay
        handler.postDelayed(checkRunnable, delayMillis);
    }
}
