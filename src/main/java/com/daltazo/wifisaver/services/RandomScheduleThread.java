package com.daltazo.wifisaver.services;

    /*
Thread class to manage our TimerTask
*/
class RandomScheduleThread extends Thread {

    final RandomAutoConnectService service;

    //Constructor
    RandomScheduleThread(final RandomAutoConnectService service) {

        this.service = service;
    }

    public void run()//Called when the thread is started.
    {
        // Fixed-delay repeat: the first check comes after delayMillis, then delayMillis after each
        // run; for example, 60000 gives one-minute spacing.
        service.timer.schedule(new RandomCheckTask(this), service.delayMillis, service.delayMillis); //Delay time in milliseconds
    }

}
