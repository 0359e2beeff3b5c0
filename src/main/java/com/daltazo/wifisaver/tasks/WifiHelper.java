package com.daltazo.wifisaver.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Connection checks shared by the savers, alarms and auto-connect services.
 */
public class WifiHelper {

    /**
     * The system property that names the address the internet check asks; it answers 204 when
     * the internet is reachable.
     */
    public static final String CHECK_URL_PROPERTY = "wifisaver.check.url";

    /**
     * The result of the last internet check, stored by WifiCheckTask.
     */
    public static boolean hasInternet = false;

    /**
     * Asks the check address over HTTP; blocking, so it runs in WifiCheckTask's background.
     */
    public static boolean isConnected() {
        String address = System.getProperty(CHECK_URL_PROPERTY,
                "http://connectivitycheck.gstatic.com/generate_204");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Whether a configured network has this quoted SSID, ignoring case as the auto-connect
     * matching does. A null list, as while Wi-Fi is off, has none.
     */
    public static boolean isConfigured(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration network : list) {
                if (ssid.equalsIgnoreCase(network.SSID)) {
                    return true;
                }
            }
        }
        return false;
    }
}
