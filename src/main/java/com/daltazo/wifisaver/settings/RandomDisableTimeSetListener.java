package com.daltazo.wifisaver.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.daltazo.wifisaver.timers.RandomDisableTimer;

import java.util.Calendar;

// Get time from user and set the alarm for disabling Wi-Fi
class RandomDisableTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final MainSettingsFragment fragment;

    RandomDisableTimeSetListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(final TimePicker timePicker, final int hourOfDay, final int minute) {
        // Seconds and milliseconds are zeroed below, so the current minute counts as past. At
        // 22:30:15, picking 22:30 gives 22:30 tomorrow.
        final Calendar currentTime = Calendar.getInstance();
        final Calendar time = (Calendar) currentTime.clone();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        // If time selected is in past, add one day
        if (time.compareTo(currentTime) <= 0)
            time.add(Calendar.DAY_OF_MONTH, 1);

        // Set the alarm
        final RandomDisableTimer disable = new RandomDisableTimer();
        // Last step of the random setup. No further picker follows.
        disable.setAlarm(time, fragment.getActivity());
    }
}
