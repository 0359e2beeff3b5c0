package com.daltazo.wifisaver.services;

import android.os.Handler;
import android.util.Log;

import com.daltazo.wifisaver.tasks.WifiCheckTask;

/*
Runnable Used To Turn Off The Wifi
*/
class RandomWifiDisableRunnable implements Runnable{

    final RandomAutoConnectService service;

    RandomWifiDisableRunnable(RandomAutoConnectService service){
        this.service = service;
    }

    @Override
    public void run(){

        Log.d("com.example.wifisaver", "WiFiDisableDelay");

        new WifiCheckTask().execute();

        // new Handler() needs a Looper on this thread; wifiOffTask runs 7000 ms later, whether or
        // not the check has finished.
        new Handler().postDelayed(service.wifiOffTask, 7000);

    }
}
