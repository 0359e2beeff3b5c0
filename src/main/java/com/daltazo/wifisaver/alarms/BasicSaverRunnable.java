/*
 * Runnable that logs a message and then has its BasicSaverAlarm disable WiFi if needed, passing
 * the context stored statically on BasicSaverAlarm.
 */
package com.daltazo.wifisaver.alarms;

import android.util.Log;

class BasicSaverRunnable implements Runnable {
    final BasicSaverAlarm alarm;

    BasicSaverRunnable(BasicSaverAlarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public void run() {
        Log.i("com.example.wifisaver", BasicSaverAlarm.logPrefix + "Inside The Runnable, Checking For WiFi Now");
        alarm.disableWifiIfNeeded(BasicSaverAlarm.context);
    }
}
