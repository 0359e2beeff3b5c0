/*
 * Keeps a receiver for screen-unlock events registered while the "UnlockedEnable" preference is
 * on. onStartCommand and onDestroy each re-read the preference into the static optionEnabled
 * before acting, so both follow its current value. On start, the shared UnlockedEnable receiver is
 * registered for ACTION_USER_PRESENT on the application context, or the service stops itself when
 * the option is off. Because the registration is made on the application context, it is not tied
 * to this service's lifetime.
 */
package com.daltazo.wifisaver.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.receivers.UnlockedEnable;

public class UnlockedEnableService extends Service {

    private static String logTag = "UnlockedEnableService: ";

    /**
     * Last value read by updatePreferences; false when the key is absent.
     */
    private static boolean optionEnabled;

    // Static, so every instance registers and unregisters the same receiver.
    private static UnlockedEnable unlockReceiver = new UnlockedEnable();

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.i("com.example.wifisaver", "Service Destroyed!");

        updatePreferences();

        if(optionEnabled)
        {

            Log.i("com.example.wifisaver", "Option Is Still Checked!, Restarting service.");
            getApplicationContext().registerReceiver(unlockReceiver, new IntentFilter("android.startunlockedenable"));

        } else if(!optionEnabled){

            try{

                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example when the option was already off at start; that case only
                // prints the stack trace.
                getApplicationContext().unregisterReceiver(unlockReceiver);

            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }

        }

        super.onDestroy();
    }

    private void updatePreferences()
    {
        Log.i("com.example.wifisaver", logTag + "Updating Preferences");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        optionEnabled = sharedPref.getBoolean("UnlockedEnable", false);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        updatePreferences();

        if(optionEnabled){

            Log.i("com.example.wifisaver", logTag + "Sending Broadcast");
            getApplicationContext().registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        } else if(!optionEnabled)
        {

            stopSelf();

        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }
}
