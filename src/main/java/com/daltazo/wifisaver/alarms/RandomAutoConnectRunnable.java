/*
 * Runnable that has its RandomAutoConnectAlarm disable WiFi, using the context stored statically
 * on that alarm class.
 */
package com.daltazo.wifisaver.alarms;

class RandomAutoConnectRunnable implements Runnable {
    final RandomAutoConnectAlarm alarm;

    RandomAutoConnectRunnable(RandomAutoConnectAlarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public void run() {
        alarm.disableWifi(RandomAutoConnectAlarm.context);
    }
}
