package com.daltazo.wifisaver.services;

    /*
Thread class to manage our TimerTask
*/
class LowStrengthScheduleThread extends Thread {

    final LowStrengthService service;

    //Constructor
    LowStrengthScheduleThread(final LowStrengthService service) {

        this.service = service;
    }

    public void run()//Called when the thread is started.
    {
        // Fixed-delay repeat: the first check comes after delayMillis, then delayMillis after each
        // run; for example, 30000 gives 30 s spacing.
        service.timer.schedule(new LowStrengthCheckTask(this), service.delayMillis, service.delayMillis); //Delay time in milliseconds
    }
}
