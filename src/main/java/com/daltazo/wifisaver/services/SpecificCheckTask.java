package com.daltazo.wifisaver.services;

/*
TimerTask class used to run during specified ticks
*/
class SpecificCheckTask extends java.util.TimerTask {

    final SpecificScheduleThread thread;

    //Constructor
    SpecificCheckTask(final SpecificScheduleThread thread) {

        this.thread = thread;
    }

    public void run()//Every tick we call the method located in our service.
    {

        // Runs on the Timer's own background thread, not the main thread.
        thread.service.runCheck();

    }
}
