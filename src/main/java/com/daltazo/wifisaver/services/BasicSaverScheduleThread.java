package com.daltazo.wifisaver.services;

/*
Thread class to manage our TimerTask
*/
class BasicSaverScheduleThread extends Thread {

    final BasicSaverService service;

    //Constructor
    BasicSaverScheduleThread(final BasicSaverService service) {

        this.service = service;
    }

    public void run()//Called when the thread is started.
    {
        // Fixed-delay repeat: the first check comes after delayMillis, then delayMillis after each
        // run; for example, 60000 gives one-minute spacing.
        service.timer.schedule(new BasicSaverCheckTask(this), service.delayMillis, service.delayMillis); //Delay time in milliseconds
    }
}
