package com.daltazo.wifisaver.services;

/*
TimerTask class used to run during specified ticks
*/
class BasicSaverCheckTask extends java.util.TimerTask {

    final BasicSaverScheduleThread thread;

    //Constructor
    BasicSaverCheckTask(final BasicSaverScheduleThread thread) {

        this.thread = thread;
    }

    public void run()//Every tick we call the check method located in our service.
    {

        // Runs on the Timer's own background thread, not the main thread.
        thread.service.runCheck();
    }
}
