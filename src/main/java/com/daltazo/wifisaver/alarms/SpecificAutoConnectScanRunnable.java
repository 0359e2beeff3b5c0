/*
 * Starts an asynchronous WifiCheckTask, then schedules the SpecificAutoConnectAlarm's wifiOffTask
 * to run 7000 ms later.
 */
package com.daltazo.wifisaver.alarms;

import android.os.Handler;

import com.daltazo.wifisaver.tasks.WifiCheckTask;

 class SpecificAutoConnectScanRunnable implements Runnable {
    final SpecificAutoConnectAlarm alarm;

     SpecificAutoConnectScanRunnable(SpecificAutoConnectAlarm alarm) {
        this.alarm = alarm;
    }

    /**
     * The no-argument Handler posts wifiOffTask to the calling thread's Looper; the delay does not
     * wait for the check to finish.
     */
    @Override
    public void run() {
        // check for wifi
        new WifiCheckTask().execute();

        // check for wifi after 7 seconds
        new Handler().postDelayed(this.alarm.wifiOffTask, 7000);
    }
}
