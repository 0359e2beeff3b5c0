/*
 * Runnable that has its SpecificAutoConnectAlarm disable WiFi, using the context stored statically
 * on that alarm class.
 */
package com.daltazo.wifisaver.alarms;

class SpecificAutoConnectRunnable implements Runnable {
    final SpecificAutoConnectAlarm alarm;

    SpecificAutoConnectRunnable(SpecificAutoConnectAlarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public void run() {
        alarm.disableWifi(SpecificAutoConnectAlarm.context);
    }
}
