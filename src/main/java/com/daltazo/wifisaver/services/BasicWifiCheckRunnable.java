package com.daltazo.wifisaver.services;

import android.util.Log;

/*
Runnable that asks the service to check the WiFi state.
 */
class BasicWifiCheckRunnable implements Runnable {

    final BasicSaverService service;

    //Constructor
    BasicWifiCheckRunnable(final BasicSaverService service) {

        this.service = service;
    }

    @Override
    public void run() {

        Log.i("com.example.wifisaver", BasicSaverService.logTag + "Inside The Runnable, Checking For WiFi Now");

        // Hands over the service's base context; the service decides whether WiFi is idle.
        service.turnOffWifiIfIdle(service.getBaseContext());

    }
}
