/*
 * Reads the current Wi-Fi connection for display. Each public method fetches a fresh WifiInfo
 * through getInfo and converts one field of it, so two calls in a row may see different connection
 * states.
 */
package com.daltazo.wifisaver.tasks;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Details of the current Wi-Fi connection, read from WifiManager's connection info.
 */
public class WifiInfoHelper {

    private static WifiInfo getInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    public static String getIpAddress(Context context) {
        int ip = getInfo(context).getIpAddress();
        // The address is stored with its first byte lowest.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
                + ((ip >> 24) & 0xff);
    }

    public static int getLinkSpeed(Context context) {
        return getInfo(context).getLinkSpeed();
    }

    public static int getFrequency(Context context) {
        return getInfo(context).getFrequency();
    }

    public static String getMacAddress(Context context) {
        return getInfo(context).getMacAddress();
    }

    /**
     * The signal level from 0 to 100.
     */
    public static int getSignalStrength(Context context) {
        return WifiManager.calculateSignalLevel(getInfo(context).getRssi(), 101);
    }

    public static String getNetworkName(Context context) {
        // Every double quote is removed, so a quoted SSID such as "HomeNet" is returned as
        // HomeNet.
        return getInfo(context).getSSID().replace("\"", "");
    }
}
