package com.daltazo.wifisaver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.services.UnlockedEnableService;

public class UnlockedEnable extends BroadcastReceiver {
    boolean enabledPref;
    Context context;
    String logPrefix = "UnlockedEnable: ";
    public static Intent serviceIntent;

    private void updatePreferences() {
        Log.i("com.example.wifisaver", this.logPrefix + "Updating Preferences");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.enabledPref = preferences.getBoolean("UnlockedEnable", false); // disabled by default
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // update references
        this.context = context;

        // update preferences
        updatePreferences();

        // build the intent that is needed for the service
        serviceIntent = new Intent (context, UnlockedEnableService. class );

        // check if its the broadcast is about starting or stopping the service
        if (intent.getAction().equals("android.startunlockedenable")){
            // start the service
            Log.i("com.example.wifisaver", this.logPrefix + "Starting Service, Device Is Unlocked");
            context.startService(serviceIntent);
            return;
        } else if (intent.getAction().equals("android.stopunlockedenable")) {
            // stop the service
            Log.i("com.example.wifisaver", this.logPrefix + "Stopping Service, Stop Action");
            context.stopService(serviceIntent);
            return;
        }

        // check the preferences to enable saver or not
        if ( ! this.enabledPref)
            return;

        // Get an instance of the WifiManager
        WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (! wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
}
