package com.daltazo.wifisaver.services;

    /*
TimerTask class used to run during specified ticks
*/
class RandomCheckTask extends java.util.TimerTask {

    final RandomScheduleThread thread;

    //Constructor
    RandomCheckTask(final RandomScheduleThread thread) {

        this.thread = thread;
    }

    public void run()//Every tick we call the method located in our service.
    {

        // Runs on the Timer's own background thread, not the main thread.
        thread.service.runCheck();


    }
}
