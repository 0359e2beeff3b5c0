/*
 * Starts an asynchronous WifiCheckTask, then schedules the alarm's wifiOffTask to run 7000 ms
 * later.
 */
package com.daltazo.wifisaver.alarms;

import android.os.Handler;

import com.daltazo.wifisaver.tasks.WifiCheckTask;

class RandomAutoConnectScanRunnable implements Runnable {
    final RandomAutoConnectAlarm alarm;

    RandomAutoConnectScanRunnable(RandomAutoConnectAlarm alarm) {
        this.alarm = alarm;
    }

    /**
     * The no-argument Handler posts to the calling thread's Looper, so wifiOffTask runs on that
     * thread; the delay does not wait for the check to finish.
     */
    @Override
    public void run() {
        // check for wifi
        new WifiCheckTask().execute();

        // check for wifi after 7 seconds
        new Handler().postDelayed(this.alarm.wifiOffTask, 7000);
    }
}
