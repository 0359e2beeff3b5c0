package com.daltazo.wifisaver.services;

    /*
Runnable Used To Turn Off The Wifi If It's Idle
*/
class RandomConnectRunnable implements Runnable {
    final RandomAutoConnectService service;

    RandomConnectRunnable(final RandomAutoConnectService service) {

        this.service = service;
    }


    @Override
    public void run() {

        // Hands over the service as the context; the idle decision is made by the service.
        service.turnOffWifiIfIdle(service);

    }
}
