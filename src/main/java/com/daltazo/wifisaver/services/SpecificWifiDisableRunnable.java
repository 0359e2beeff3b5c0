package com.daltazo.wifisaver.services;

import android.os.Handler;
import android.util.Log;

import com.daltazo.wifisaver.tasks.WifiCheckTask;

class SpecificWifiDisableRunnable implements Runnable{

    final SpecificAutoConnectService service;

    SpecificWifiDisableRunnable(final SpecificAutoConnectService service){
        this.service = service;
    }

    @Override
    public void run(){

        Log.d("com.example.wifisaver", "WiFiDisableDelay");

        new WifiCheckTask().execute();

        // new Handler() needs a Looper on this thread; wifiOffTask runs 7000 ms later, even if the
        // check is still running.
        new Handler().postDelayed(service.wifiOffTask, 7000);

    }
}
