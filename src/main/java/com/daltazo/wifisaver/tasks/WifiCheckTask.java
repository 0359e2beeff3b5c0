/*
 * AsyncTask that reads WifiHelper.isConnected() on a background thread, then copies that value
 * into the static WifiHelper.hasInternet on the main thread.
 */
package com.daltazo.wifisaver.tasks;

import android.os.AsyncTask;
import android.util.Log;

public class WifiCheckTask extends AsyncTask {
    /**
     * Carries the connection result from doInBackground to onPostExecute; the returned string is
     * not what gets stored.
     */
    boolean wifiConnected = false;

    protected String checkWifi( String... args ) {

        // check for wifi connection
        wifiConnected = WifiHelper.isConnected();

        Log.d("com.example.wifisaver", String.valueOf(wifiConnected));

        return "Something";
    }

    protected void storeResult( String result ) {

        // store the connection state
        WifiHelper.hasInternet = wifiConnected;

        Log.d("com.example.wifisaver", String.valueOf(WifiHelper.hasInternet));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkWifi();
    }

    @Override
    protected void onPostExecute(Object result) {
        storeResult((String) result);
    }
}
