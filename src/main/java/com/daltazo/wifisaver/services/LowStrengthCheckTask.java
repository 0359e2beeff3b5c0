package com.daltazo.wifisaver.services;

    /*
TimerTask class used to run during specified ticks
*/
class LowStrengthCheckTask extends java.util.TimerTask {

    final LowStrengthScheduleThread thread;

    //Constructor
    LowStrengthCheckTask(final LowStrengthScheduleThread thread) {

        this.thread = thread;
    }

    public void run()//Every tick we call the check method located in our service.
    {

        // Runs on the Timer's own background thread, not the main thread or this schedule thread.
        thread.service.runCheck();
    }
}
