package com.daltazo.wifisaver.services;

/*
Runnable Used To Turn Off The Wifi If It's Idle
*/
class SpecificConnectRunnable implements Runnable {

    final SpecificAutoConnectService service;

    //Constructor
    SpecificConnectRunnable(final SpecificAutoConnectService service) {

        this.service = service;
    }


    @Override
    public void run() {

        // Hands over the service as the context; the decision whether WiFi is idle is made by the
        // service.
        service.turnOffWifiIfIdle(service);

    }
}
